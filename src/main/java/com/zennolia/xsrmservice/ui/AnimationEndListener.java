package com.zennolia.xsrmservice.ui;

import android.view.animation.Animation;

import com.zennolia.xsrmservice.XSRMService;

/**
 * Runs when the answer-feedback animation ends and moves on to the next question or finishes the
 * page.
 */
class AnimationEndListener implements Animation.AnimationListener {
    final NoteLearningSingle questionPage;

    @Override
    public void onAnimationEnd(Animation animation) {
        this.questionPage.correctIndicator.setVisibility(4);
        this.questionPage.keyboardView.setHighlightedKeys(null, null);
        this.questionPage.answered = false;
        // A question count (trackCount) of 0 or 1 also counts as finished.
        boolean finished = this.questionPage.startIndex >= this.questionPage.trackCount - 1;
        int nextQuestion = this.questionPage.startIndex + 1;
        if (finished) {
            NoteLearningSingle page = this.questionPage;
            // The index is advanced only while updateProgress runs, then restored, so it stays
            // on the last question.
            page.startIndex = nextQuestion;
            page.updateProgress();
            page.startIndex = page.startIndex - 1;
            page.showFinishDialog();
            // The tuning samples are saved only while XSRMService is running, as PracticeHost
            // saves them after its finish dialog.
            if (XSRMService.isRunning()) {
                page.midiRecorder.save(page.getContext());
                return;
            }
            return;
        }
        NoteLearningSingle page2 = this.questionPage;
        page2.goToPhrase(nextQuestion);
        page2.updateProgress();
        page2.animateView(page2.scoreView);
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }

    AnimationEndListener(final NoteLearningSingle questionPage) {
        this.questionPage = questionPage;
    }
}
