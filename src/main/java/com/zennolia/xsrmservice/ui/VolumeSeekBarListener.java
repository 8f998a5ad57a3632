/*
 * Sets the music stream volume from a seek bar and shows the result in a label; it needs the
 * owner's parent activity to reach the AudioManager.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.widget.SeekBar;
import android.widget.TextView;

class VolumeSeekBarListener implements SeekBar.OnSeekBarChangeListener {

    final ScorePlayView2 owner;
    final TextView volumeLabel;

    VolumeSeekBarListener(ScorePlayView2 adapter, TextView textView) {
        this.owner = adapter;
        volumeLabel = textView;
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
        // Only drags by the user set the volume; programmatic changes are ignored here.
        if (fromUser) {
            Activity parent = owner.getParentRef();

            if (parent == null)
                return;

            AudioManager audioManager = (AudioManager) parent.getSystemService(Context.AUDIO_SERVICE);
            int maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
            // progress is treated as a percentage of the stream maximum and truncated. For
            // example, progress 50 with a maximum of 15 gives 7.5, which becomes 7; the label then
            // shows that stream level, not the percentage.
            int targetVolume = (int)(progress / 100.0 * maxVolume);
            // Flags 0 change the volume without asking the system for any visible or audible
            // feedback.
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, targetVolume, 0);
            volumeLabel.setText("" + targetVolume);
        }
    }

    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {
    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {
    }
}
