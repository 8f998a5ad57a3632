/*
 * Dialog button listener that cancels its dialog; the view passed to the constructor is ignored.
 */
package com.zennolia.xsrmservice.ui;

import android.content.DialogInterface;

class CancelOnClickListener implements DialogInterface.OnClickListener
{
    CancelOnClickListener(ScorePracticeView practiceView)
    {
    }

    @Override
    public void onClick(DialogInterface dialog, int which)
    {
        dialog.cancel();
    }
}
