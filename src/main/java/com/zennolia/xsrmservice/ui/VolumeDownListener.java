/*
 * Lowers the music stream volume by a tenth of its maximum on each click, clamped at zero, and
 * mirrors the new level in the seek bar and text.
 */
package com.zennolia.xsrmservice.ui;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.view.View;
import android.widget.SeekBar;
import android.widget.TextView;

class VolumeDownListener implements View.OnClickListener {

  final Activity activity; // 页面
  final SeekBar seekBar;   // 调节条
  final TextView volumeText; // 值文本

    VolumeDownListener( ScorePlayView2 host, Activity activity, SeekBar seekBar, TextView volumeText) {

        this.activity = activity;
        this.seekBar = seekBar;
        this.volumeText = volumeText;
    }

    @Override
    public void onClick(View view) {

        // 取得音量控制管理器
        AudioManager manager = (AudioManager)activity.getSystemService(Context.AUDIO_SERVICE);
        int max = manager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);  // 取最大值
        // The step uses integer division: a maximum of 15 gives a step of 1, so a volume of 7
        // becomes 6, and a maximum below 10 gives a step of 0.
        int target = manager.getStreamVolume(AudioManager.STREAM_MUSIC) - ((int)max / 10);  // 取目标值

        // 校准目标值
        if (target < 0) {
            target = 0;
        }

        // 更新进度
        int ratio = (int)((double) target / max * 100);
        seekBar.setProgress(ratio);
        volumeText.setText("" + target);

        // 设置目标值
        manager.setStreamVolume(AudioManager.STREAM_MUSIC, target, 0);
    }
}
