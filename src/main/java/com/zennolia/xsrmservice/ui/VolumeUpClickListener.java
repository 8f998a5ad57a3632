/*
 * Raises the music stream volume by a tenth of its maximum, capped at the maximum, and mirrors the
 * result as a seek bar percentage and a text label.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class VolumeUpClickListener implements View.OnClickListener {
	final Activity activity;
	final SeekBar seekBar;
	final TextView volumeText;

	@Override
	public void onClick(View view) {
		AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
		int maxVolume = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
		// The step uses integer division: a maximum of 15 gives a step of 1, and a maximum below
		// 10 gives 0.
		int volume = manager.getStreamVolume(AudioManager.STREAM_MUSIC)+maxVolume/10;
		if(volume>=maxVolume) {
			volume = maxVolume;
		}

		// For example, volume 7 of 15 gives 46.67, truncated to 46.
		int progress = (int)((double)volume/maxVolume*100);
		seekBar.setProgress(progress);
		volumeText.setText("" + volume);
		
		manager.setStreamVolume(AudioManager.STREAM_MUSIC, volume, 0);
	}

	VolumeUpClickListener(ScorePlayView2 downloadAdapter, Activity activity, SeekBar seekBar, TextView volumeText) {
		this.activity = activity;
		this.seekBar = seekBar;
		this.volumeText = volumeText;
	}
}
