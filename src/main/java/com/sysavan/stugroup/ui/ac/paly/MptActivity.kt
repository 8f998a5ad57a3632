/*
 * Plays one media address with a MediaPlayer and mirrors its state in the layout. initView wires
 * the buttons, volume bar, seek bar and surface, then prepares the player asynchronously. The
 * prepared listener sets the seek bar range from the duration and starts playback. prepared guards
 * every call that needs a prepared player. Once a path is present, tick repeats every 500 ms to
 * update the bar and elapsed time, until onDestroy removes it and releases the player.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Context
import android.media.AudioManager
import android.media.MediaPlayer
import android.os.Bundle
import android.view.SurfaceHolder
import android.widget.SeekBar
import androidx.core.view.isVisible
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.MpfPalyerLayoutBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.TimeUtil
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity

/**
 * 音频播放: plays the address under PATH_TAG (title MTITLE_TAG, optional cover COVER_TAG) with
 * play/pause, a seek bar with elapsed/total time and an upright volume bar. A file with pictures
 * shows them on the surface.
 */
class MptActivity : BaseActivity<BaseViewModel, MpfPalyerLayoutBinding>() {

    private val player = MediaPlayer()
    /**
     * Becomes true in the prepared listener and is never reset, so it holds back start, seekTo and
     * the tick's position reads until preparation ends.
     */
    private var prepared = false
    private lateinit var audioManager: AudioManager

    private val tick = object : Runnable {
        override fun run() {
            if (prepared) {
                mDatabind.progressBarH.progress = player.currentPosition
                // Positions are in milliseconds. Example: 75000 ms passes 75 seconds to the
                // formatter.
                mDatabind.mp3TimeCur.text = TimeUtil.getMinTimeType00(player.currentPosition / 1000)
            }
            // Reschedules itself on every run, even before preparation, so the bar starts moving
            // as soon as prepared turns true.
            mDatabind.progressBarH.postDelayed(this, 500)
        }
    }

    override fun layoutId(): Int = R.layout.mpf_palyer_layout

    override fun initView(savedInstanceState: Bundle?) {
        title = intent.getStringExtra(Constants.MTITLE_TAG) ?: ""
        val cover = intent.getStringExtra(Constants.COVER_TAG)
        mDatabind.ivFirstFrame.isVisible = !cover.isNullOrEmpty()
        if (!cover.isNullOrEmpty()) GlideUtil.display(mDatabind.ivFirstFrame, cover)
        mDatabind.back.setOnClickListener { finish() }
        mDatabind.play.setOnClickListener { if (player.isPlaying) pause() else play() }
        mDatabind.mp3Voice.setOnClickListener {
            mDatabind.progressBarVoice.isVisible = !mDatabind.progressBarVoice.isVisible
        }
        initVolume()
        mDatabind.progressBarH.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // fromUser skips the tick's own progress updates, which would otherwise seek the
                // player to where it already is every 500 ms.
                if (fromUser && prepared) player.seekTo(progress)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
        mDatabind.videoPlaySurfaceview.holder.addCallback(object : SurfaceHolder.Callback {
            // The player draws pictures only while the surface exists; the display is detached
            // when the surface is destroyed.
            override fun surfaceCreated(holder: SurfaceHolder) = player.setDisplay(holder)
            override fun surfaceChanged(holder: SurfaceHolder, format: Int, width: Int, height: Int) {}
            override fun surfaceDestroyed(holder: SurfaceHolder) = player.setDisplay(null)
        })
        val path = intent.getStringExtra(Constants.PATH_TAG)
        if (path.isNullOrEmpty()) {
            showToastPopup("暂无音频")
            // Returning here skips the listeners, preparation and tick, leaving the controls
            // inert.
            return
        }
        player.setOnPreparedListener {
            prepared = true
            // The bar's max is the duration in milliseconds, the same unit as currentPosition, so
            // a progress value maps straight to a seek position.
            mDatabind.progressBarH.max = player.duration
            mDatabind.mp3TimeTotal.text = TimeUtil.getMinTimeType00(player.duration / 1000)
            play()
        }
        player.setOnCompletionListener {
            // On completion the controls reset to the start. tick keeps running and, while
            // playback is stopped, keeps reporting the player's position.
            mDatabind.play.isSelected = false
            mDatabind.progressBarH.progress = 0
            mDatabind.mp3TimeCur.text = TimeUtil.getMinTimeType00(0)
        }
        player.setOnErrorListener { _, _, _ ->
            showToastPopup("播放失败")
            // Returning true marks the error as handled, so MediaPlayer does not go on to call the
            // completion listener.
            true
        }
        try {
            // Example: " a b.mp3 " becomes "a%20b.mp3". trim runs first, so spaces at the ends are
            // dropped rather than encoded.
            player.setDataSource(path.trim().replace(" ", "%20"))
            player.prepareAsync()
        } catch (e: Exception) {
            showToastPopup("播放失败")
        }
        mDatabind.progressBarH.post(tick)
    }

    private fun initVolume() {
        audioManager = getSystemService(Context.AUDIO_SERVICE) as AudioManager
        // The bar's range is the music stream's own volume steps, so its progress is a volume
        // index as it stands.
        mDatabind.progressBarVoice.max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC)
        mDatabind.progressBarVoice.progress = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC)
        mDatabind.progressBarVoice.setOnSeekBarChangeListener(object : SeekBar.OnSeekBarChangeListener {
            override fun onProgressChanged(seekBar: SeekBar, progress: Int, fromUser: Boolean) {
                // Flag 0 changes the volume without showing the system volume panel.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0)
            }

            override fun onStartTrackingTouch(seekBar: SeekBar) {}
            override fun onStopTrackingTouch(seekBar: SeekBar) {}
        })
    }

    private fun play() {
        // A tap on play before preparation ends does nothing.
        if (!prepared) return
        player.start()
        mDatabind.play.isSelected = true
    }

    private fun pause() {
        if (prepared && player.isPlaying) player.pause()
        mDatabind.play.isSelected = false
    }

    override fun onPause() {
        // Leaving the screen stops the sound. Nothing restarts it on return; the user taps play
        // again.
        pause()
        super.onPause()
    }

    override fun onDestroy() {
        // tick is removed before release, so no scheduled run can query a released player.
        mDatabind.progressBarH.removeCallbacks(tick)
        player.release()
        super.onDestroy()
    }
}
