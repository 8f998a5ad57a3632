/*
 * Holds shared String keys and Int values in one companion object, so every caller reads the same
 * literal. Members marked const are inlined at compile time. Plain val members are read through a
 * generated getter, which Java sees as Constants.Companion.getBOOK_TAG().
 */
package com.sysavan.stugroup.util

class Constants {


    /**
     * Each String value here is distinct across all groups, so no two keys collide when stored in
     * the same key-value store; keep that true when adding one. Case matters: WEB_URL is
     * "WEB_URL", while WEB_TITLE_STATUE is lowercase.
     */
    companion object {
        //app_config
        val ACTIVITY_INTENT_TAG = "activity_intent_tag"
        val BOOK_TAG = "book_tag"
        val LOGIN_TAG = "login_tag"
        val IMAGE_PATH = "image_path"
        val SOURCE_INFO = "source_info"
        val SOURCE_ID = "source_id"
        val PRACTICE_INFO = "practice_info"
        val SEARCH_CONTENT = "search_content"
        val PARENT_ID = "parent_id"
        val SDK_TYPE = "sdk_type"
        const val INTENT_BACK_TAG = "intent_back_tag"
        val NAME_TAG = "name_tag"
        val AMOUNT_TAG = "amount_tag"

        val TITLE_NAME = "title_name"
        val PID_TAG = "pid_tag"
        val IMAGE_LIST = "image_list"
        val IMAGE_TAG = "image_tag"
        val VIDEO_TAG = "video_tag"
        val MAX_SCORE_TAG = "max_score_tag"


        val PATH_TAG = "path"
        val MTITLE_TAG = "mTitle"
        val COVER_TAG = "cover"
        const val AGREE_POLICY = "agree_policy"
        val PHONE_TAG = "phone_tag"
        val APP_TAG = "app"
        val USER_TAG = "user"
        val CACHE_TAG = "cache"
        val FIRST_TAG = "first"
        val HISTORY_TAG = "history"
        val EXPIRE_TAG = "expire"

        const val PUSH_STATUS = "push_status"
        const val ALERT_LAST_TAG = "alert_last"

        val SELECT_DURATION_TAG = "select_duration"
        val WEB_URL = "WEB_URL"
        val WEB_title = "WEB_title"
        const val WEB_TITLE_STATUE="web_title_statue"


        //result_code

        val RESULT_CODE = 20000
        /**
         * Only RESULT_CODE_201 and RESULT_CODE_202 below are const, so only those of the result
         * codes can serve as annotation arguments.
         */
        val RESULT_CODE_20001 = 20001
        val RESULT_CODE_20002 = 20002
        val RESULT_CODE_20003 = 20003

        const val RESULT_CODE_201 = 201
        const val RESULT_CODE_202 = 202

        // resid
        val image = "image"
        val pimage = "pimage"
        val notes = "notes"
        val video = "video"
        val audio = "audio"
        val know = "know"
        val promote = "promote"
        val enhance = "enhance"
        val evaluating = "evaluating"
        val free = "free"
        val single = "single"
        const val MIDI_STATUS_TAG = "midi_status_tag"

        //number
        const val one_hundred = 100
        /**
         * Each value equals its name, such as TWENTY_ONE is 21 and ELVEN is 11; one_hundred and
         * one_thousand follow the same rule.
         */
        const val ONE = 1
        const val TWO = 2
        const val THREE = 3
        const val FOUR = 4
        const val FIVE = 5
        const val SIX = 6
        const val SEVEN = 7
        const val EIGHT = 8
        const val NINE = 9
        const val TEN = 10
        const val ELVEN = 11
        const val TWELVE = 12
        const val THIRTEEN = 13
        const val FIFTEEN = 15
        const val TWENTY_ONE = 21
        const val TWENTY = 20
        const val THIRTY = 30
        const val FORTY = 40
        const val one_thousand = 1000

    }

}
