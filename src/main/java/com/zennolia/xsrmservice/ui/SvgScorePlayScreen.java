/*
 * Runs the SVG score play page on ScorePracticeView2 with auto play, looping, click sound,
 * countdown and background music turned on. When background music is on and a sing background
 * index exists, playback first downloads one "sc" mp3. That download's completion starts a second
 * download of phraseCount sound files, using the page's own name suffix and file type. Every other
 * completion and every other playback case goes to the parent.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;

import com.zennolia.xsrmservice.XSServiceEnums;
import com.zennolia.xsrmservice.model.SoloPiece;

public class SvgScorePlayScreen extends ScorePracticeView2 {
    /**
     * @param parentRef the parent activity
     */
    public SvgScorePlayScreen(Activity parentRef){
        super(parentRef);
        autoPlayEnabled = true;
        loopEnabled = true;
        clickSoundOn = true;
        showCountdown = true;
        bgmEnabled = true;
    }

    @Override
    protected void playScoreAudio() {
        // A sing background index of -1 sends playback straight to the parent path.
        boolean canPlaySingBg = bgmEnabled && (getSingBgIndex() != -1);
        if (canPlaySingBg) {
            verifyTask = new ResourceDownloadTask();
            verifyTask.courseId = bookId;
            verifyTask.itemId = pieceId;
            verifyTask.suffix = "sc";
            verifyTask.fileType = "mp3";

            verifyTask.count = 1;
            verifyTask.setListener(this);
            verifyTask.execute();
        } else {
            super.playScoreAudio();
        }
    }

    @Override
    protected void updatePopupMetrics() {
        super.updatePopupMetrics();
        // The popup size is 80% of the parent's value; for example, 500 becomes 400.
        layoutMetrics.popupSize *= 0.8;
    }

    /**
     * 单曲初始化
     * @param piece 单曲对象
     */
    @Override
    public void onPieceLoaded(SoloPiece piece) {
        super.onPieceLoaded(piece);
        // The play state is reset only after the parent has taken in the piece.
        resetPlayState();
    }

    @Override
    public void onComplete(String type, String directory, String tag) {
        // Only the single "sc" mp3 started by playScoreAudio chains into the phrase download.
        if (type.equals("mp3") && tag.equals("sc")){
            verifyTask = new ResourceDownloadTask();
            verifyTask.courseId = bookId;
            verifyTask.itemId = pieceId;
            verifyTask.suffix = getSoundFileNameAppend();
            verifyTask.fileType = getSoundFileSuffix();

            verifyTask.count = phraseCount;
            verifyTask.setListener(this);
            verifyTask.execute();
        }else{
            super.onComplete(type,directory,tag);
        }
    }

    @Override
    protected XSServiceEnums.PracticeMode getPlayMode() {
        return XSServiceEnums.PracticeMode.SCORE_PLAY_SVG_20AUG;
    }

    @Override
    protected String getPlayModeName() {
        return "ScorePlaySvg20Aug";
    }

    /**
     * Staff size for this page: 10.5 wide and 7 high.
     */
    @Override
    protected double getStaffWidth() {
        return 10.5;
    }

    @Override
    protected double getStaffHeight() {
        return 7;
    }


}
