/*
 * Click listener that resets delay calibration to zero delay and zero offset, rechecks the service
 * sample rate, and clears the owner's error count and error sum.
 */
package com.zennolia.xsrmservice.ui;

import android.view.View;

import com.zennolia.xsrmservice.XSRMService;
import com.zennolia.xsrmservice.calibration.DelayCalibrator;

class ThrottledResetClickListener implements View.OnClickListener
{
    final ScorePlaySvgUnison target;
    @Override
    public void onClick(View view)
    {
        ScorePlaySvgUnison owner = target;
        long now = System.currentTimeMillis();
        // The click is ignored within 3000 ms of the owner's last seek time, and also while the
        // owner is seeking.
        if (now - owner.lastSeekTimeMs < 3000)
            return;

        if (owner.seeking)
            return;
        owner.flashIcon(view);

        DelayCalibrator dc = DelayCalibrator.getInstance();
        dc.setDelay(0);
        dc.setOffset(0);
        XSRMService.checkSampleRate(true);

        owner.seeking = true;
        owner.errorCount = 0;
        owner.errorSum = 0.0;
        owner.seeking = false;
    }

    ThrottledResetClickListener(ScorePlaySvgUnison target)
    {
        this.target = target;
    }
}
