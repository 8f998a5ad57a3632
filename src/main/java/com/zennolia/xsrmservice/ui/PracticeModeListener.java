/*
 * Routes option-selector picks for the ControlBar. Indexes 3 and 4 both toggle the metronome, and
 * index 6 asks the result delegate, when set, to show popup 10. Every other index does nothing.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.XSRMPracticeResultDelegate;
import com.zennolia.xsrmservice.option.OptionSelector;

class PracticeModeListener implements OptionSelector.IndexListener {
    final ControlBar controlBar;

    PracticeModeListener(ControlBar controlBar) {
        this.controlBar = controlBar;
    }

    @Override
    public void onIndex(int index) {
        if (3 == index || 4 == index) {
            this.controlBar.toggleMetronome();
        } else if (6 == index) {
            XSRMPracticeResultDelegate xSRMPracticeResultDelegate = this.controlBar.resultDelegate;
            if (xSRMPracticeResultDelegate != null) {
                xSRMPracticeResultDelegate.showPopup(10);
            }
        }
    }
}
