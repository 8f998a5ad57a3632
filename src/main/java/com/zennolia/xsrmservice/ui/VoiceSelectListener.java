/*
 * Handles a voice pick by reading entry selectIndex from host.voices, which must be a valid index,
 * and calling selectNote with its b and p only when they differ from the host's bookId or pieceId,
 * so picking the current voice again does nothing.
 */
package com.zennolia.xsrmservice.ui;

import com.zennolia.xsrmservice.holy.popupdialog.SelectVoicePopup;
import com.zennolia.xsrmservice.json.USN;

class VoiceSelectListener implements SelectVoicePopup.OnVoiceSelectListener {
    final ScorePracticeView2 host;

    VoiceSelectListener(ScorePracticeView2 host) {
        this.host = host;
    }

    @Override
    public void onVoiceSelected(int selectIndex, String voiceName) {
        USN entry = this.host.voices.get(selectIndex);
        int desiredBeat = entry.b;
        if (desiredBeat != this.host.bookId || entry.p != this.host.pieceId) {
            this.host.selectNote(desiredBeat, entry.p);
        }
    }
}
