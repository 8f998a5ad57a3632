/*
 * Groups the enums shared across the practice code: actions, play modes, report mark types, report
 * outcomes, service messages, instrument modes, user roles and state types. LessonPracticeInfo
 * writes PlayMode to a parcel by ordinal. ReportMarkTypeToString turns a mark type into a short
 * English label.
 */
package com.sysavan.stugroup.data.sdk;

public class XSServiceEnums {
    public enum XSPracticeAction {
        XS_ACT_START,
        XS_ACT_NEXT,
        XS_ACT_SCORE_LIST,
        XS_ACT_UPGRAGEAPP,
        XS_ACT_CONFIRM,
    }

	/**
	 * LessonPracticeInfo parcels this enum by ordinal, so each constant's position is its value in
	 * the parcel: UNKNOWN_MODE is 0, RHYTHM_PRACTICE is 1, and so on. Inserting or reordering
	 * constants changes what every later number decodes to, so new constants go at the end to keep
	 * existing numbers.
	 */
	public enum PlayMode {
		UNKNOWN_MODE,
		RHYTHM_PRACTICE, // 练习模式：节奏模式
		LEARN_NOTES, // 练习模式：音准模式
		PHRASE_PRACTICE, //练习模式：分句练习
		SOLO_PRACTICE, // 自由演奏模式
		SOLO_CHALLENGE, //挑战模式
		SCORE_PLAY, // 曲谱模式
		SCORE_PLAY_FOR_SYN, // 曲谱模式+衔接
		SCORE_PLAY_FOR_TEACH, // 曲谱模式+简谱
		SOLO_PRACTICE_GDX, // libgdx 自由演奏模式
		SOLO_CHALLENGE_GDX, //libgdx 挑战模式
		INTELLI_ECHO, // 老师上传的智能跟踪演练曲谱
		SCORE_PLAY_SVG, // 老师批改
		PHRASE_PRACTICE_20AUG,
		SOLO_PRACTICE_20AUG,
		SOLO_CHALLENGE_20AUG,
		SCORE_PLAY_SVG_20AUG,
		NOTE_LEARNING_AI, // 音准教学
		PHRASE_PROMOTE_AI, // 分句提升（曲库）
		MUSIC_PERFORM_AI, //分手演奏（曲库）
		SCORE_VIEWER, // 成绩列表
		SCORE_PLAY_SVG_21JAN, // 老师批改
		SCORE_PLAY_SVG_21JAN_TASK, // 老师布置任务
		MUSIC_PERFORM_TASK, //分手演奏布置任务
		MUSIC_PERFORM_RANGE, //分手演奏 限定范围
		PRACTICE_SERVICE, // 练习服务模式（练习曲谱，音准，智能跟踪）
		SERVICE_FOR_HANDMODE, // 分手单手演奏模式
		NOTE_TEACHING, //老师端个人模式（语音教学）
		TEACHING_PHRASE_PROMOTE_AI, // 老师端分句提升（语音教学）
		TEACHING_MUSIC_PERFORM_AI, // 老师端分手演奏（语音教学）
		TEACHING_SCORE_PLAY_SVG_21JAN, //分手超链接（语音教学）
		NOTE_LEARNING_RANGE_AI, //音准教学限定声音范围
		NOTE_LEARNING_AI_TASK, // 音准教学任务布置
		NOTE_TEACHER_BIG_SCREEN_AI, // 老师端中央大屏音准练习
		SOLO_PRACTICE_WATERFALL, // 个人练习：水波瀑布流演奏
		NOTE_LEARNING_WATERFALL, // 音准教学：水波流
		FREESTYLE_BUBBLE_RISE, // 水波流：自由演（气泡升）
		SCORE_PLAY_SVG_REAL, // 老师批改-钢琴-大屏
		PHRASE_ADVANCE_AI,
		SCORE_PLAY_SVG_UNISON,
		SCORE_PLAY_SVG_UNISON_TEACH, // 齐奏老师批改
		TEA_ANNOTATE_UNISON, // 齐奏老师标注
		STU_ANNOTATE_UNISON, // 齐奏学生标注
		NOTE_TEACHING_UNISON, // 齐奏教学模式
		NOTE_LEARNING_UNISON, // 齐奏音准练习
		MIDI_ADJUSTMENT, // 齐奏校准练习
		NOTE_LEARNING_SINGLE, // 单独一个音准练习（无老师端布置任务）
	}

	/**
	 * Each constant up to PITCH_DROP_TO_CORRECT has its own label in ReportMarkTypeToString below.
	 * The speed and segment constants at the end do not.
	 */
	public enum ReportMarkType {
		MATCHED,
		START_NOTE,
		END_NOTE,
		FASTER_THAN_BEAT,
		SLOWER_THAN_BEAT,
		MISSING_BEAT,
		ERROR_INPUT,
		EXTRA_INPUT,
		PAUSED,
		PITCH_HIGHER,
		PITCH_LOWER,
		PITCH_RISE_TO_CORRECT,
		PITCH_DROP_TO_CORRECT,
		SPEED_UP,
		SLOW_DOWN,
		NEW_SEGMENT,
	};

	/**
	 * Maps a mark type to a one-word label: for example, FASTER_THAN_BEAT gives "Faster" and
	 * PAUSED gives "Pause". A null argument throws NullPointerException when the switch reads it.
	 */
	public static String ReportMarkTypeToString(ReportMarkType markType) {
		switch (markType) {
		case MATCHED:
			return "Matched";
		case START_NOTE:
			return "Start";
		case END_NOTE:
			return "End";
		case FASTER_THAN_BEAT:
			return "Faster";
		case SLOWER_THAN_BEAT:
			return "Slower";
		case MISSING_BEAT:
			return "Missing";
		case ERROR_INPUT:
			return "Error";
		case EXTRA_INPUT:
			return "Extra";
		case PAUSED:
			return "Pause";
		case PITCH_HIGHER:
			return "Higher";
		case PITCH_LOWER:
			return "Lower";
		case PITCH_RISE_TO_CORRECT:
			return "Rise";
		case PITCH_DROP_TO_CORRECT:
			return "Drop";
		}
		// Returned for SPEED_UP, SLOW_DOWN and NEW_SEGMENT, the three constants without a case, so
		// their labels cannot be told apart.
		return "Unknown";
	}

	public enum GenReportResult {
		NOT_GENERATED,
		LOW_CREDIT,
		GENERATED_CORRECTLY,
		GENERATED_BADLY
	}

	public enum ServiceMsg {
		UNKNOWN_MSG,
		USER_LOGIN_MSG,
		SELECT_PIECE_MSG,
		LOAD_PIECE_MSG,
		SET_PLAY_INFO_MSG,
		START_LISTEN_MSG,
		STOP_LISTEN_MSG,
		USER_LOGOUT_MSG,
	}

    public enum XSInstrumentMode {
        XS_NO_INSTRUMENT,
        XS_Electronic_Piano_POST,
        XS_Acoustic_Piano_REAL,
        XS_Acoustic_FolkGuitar_REAL,
        XS_Acoustic_Voice_POST,
        XS_Acoustic_Piano_POST,
        XS_Electronic_Piano_REAL
    }

	public enum XSUserRole {
	    XS_NoRole,
        XS_Stuent,
        XS_Teacher
    }

    public enum XSStateType {
        XS_PS_UNKNOWN,
        XS_PS_MESSAGE,
        XS_PS_DOWNLOADING,
        XS_PS_DOWNLOADED,
        XS_PS_ERROR,
        XS_PS_DATA_READY
    }
}
