/*
 * Dialog list handler that selects the MIDI device at the tapped position. If the service rejects
 * that device, it cancels the dialog, shows an error popup and leaves practice.
 */
package com.zennolia.xsrmservice.ui;

import android.content.DialogInterface;
import android.media.midi.MidiDeviceInfo;

import com.zennolia.xsrmservice.XSRMService;

import java.util.List;

class MidiDeviceClickListener implements DialogInterface.OnClickListener {
    final ScorePracticeView presenter;
    final List devices;

    @Override
    public void onClick(DialogInterface dialog, int which) {
        // The value of which indexes devices, so the list must match the dialog's items in the
        // same order.
        if (!XSRMService.selectMidiDeviceInfo((MidiDeviceInfo) devices.get(which))) {
            dialog.cancel();
            presenter.showDownloadFailedPopup("错误", "MIDI设备未连接", ",请退出练习后重新进入吧");
            presenter.exitPractice();
        }
    }

    MidiDeviceClickListener(ScorePracticeView presenter, List devices) {
        this.presenter = presenter;
        this.devices = devices;
    }
}
