package com.zennolia.xsrmservice.ui;

import android.view.View;

/**
 * "确定" in the clear-notes query: every doodle on the score is cleared and the doodle buttons
 * follow (as ScorePlayView.clearDoodles does).
 */
class ClearDoodleConfirmListener implements View.OnClickListener {
    final ScorePlayView2 owner;

    ClearDoodleConfirmListener(ScorePlayView2 owner) {
        this.owner = owner;
    }

    @Override
    public void onClick(View view) {
        owner.queryDialog.dismiss();
        owner.scoreView.doodleLayout.clearDoodle();
        owner.updateDoodleButtons();
    }
}
