package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.media.AudioManager;
import android.widget.SeekBar;

/**
 * 音量 SeekBar 的 OnSeekBarChangeListener：
 * 用户拖动进度时，按比例设置媒体音量（stream 3）。
 */
class VolumeSeekListener implements SeekBar.OnSeekBarChangeListener {
    final ScorePlayView host;

    VolumeSeekListener(ScorePlayView dialogHost) {
        this.host = dialogHost;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int i, boolean z) {
        // Only changes made by the user, not in code, set the volume. Progress is read as a
        // percentage.
        if (z) {
            Activity parentRef = this.host.getParentRef();
            if (parentRef == null) {
                return;
            }
            AudioManager audioManager = (AudioManager) parentRef.getSystemService("audio");
            // Truncates, for example progress 50 with a maximum of 15 gives 7. Stream 3 is the
            // music stream, and flag 0 shows no system volume UI.
            int streamMaxVolume = (int) (i / 100.0 * audioManager.getStreamMaxVolume(3));
            audioManager.setStreamVolume(3, streamMaxVolume, 0);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
