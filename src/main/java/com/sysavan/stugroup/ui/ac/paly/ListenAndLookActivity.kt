/*
 * Shows a paged set of cover images with one audio track per page, and plays the track of the page
 * in view. When resource data arrives, createObserver fills the image list pis and the
 * page-to-audio map, then sets the current position and picks that page's audio URL. changepic
 * does the same lookup on every page change and also stops playback. playAudio and stopAudio share
 * audioPlayer and isPlayComplete: a player whose track has not ended is resumed, and otherwise a
 * fresh AudioPlayer is built and started from zero.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.media.MediaPlayer
import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.databinding.PicLookLayoutBinding
import com.sysavan.stugroup.util.AudioPlayer
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

class ListenAndLookActivity : PicLookActivity<BaseViewModel, PicLookLayoutBinding>() {
    /**
     * Set only by getCurrentPosUrl, which must run before playAudio builds a new player, because
     * playAudio reads this lateinit.
     */
    lateinit var currentAudioUrl: String
    lateinit var mMediaPlayer: MediaPlayer
    val map: MutableMap<String, String> = mutableMapOf()//key为页面序号 vaues为audio

    override fun initView(savedInstanceState: Bundle?) {
        super.initView(savedInstanceState)
        mDatabind.timeY.visibility = View.INVISIBLE
        // The play image and the animated view form one toggle: playAudio and stopAudio each hide
        // the tapped view and show the other.
        mDatabind.palyImg.setOnClickListener {
            mDatabind.playStates.text = "暂停"
            playAudio()
        }
        mDatabind.platAudioGif.setOnClickListener {
            mDatabind.playStates.text = "开始"
            stopAudio()
        }
    }

    //简单加载一下mp3文件
    fun playAudio() {
        mDatabind.palyImg.visibility = View.GONE
        mDatabind.platAudioGif.visibility = View.VISIBLE
        // Resume only while a player exists and its track has not ended. Completion, changepic and
        // initAudio all set isPlayComplete to true, so the next tap builds a new player and
        // restarts at position 0.
        if (audioPlayer != null && !isPlayComplete) {
            audioPlayer!!.resume()
        } else {
            audioPlayer = AudioPlayer(this)
            audioPlayer?.setTarget(currentAudioUrl)
            LogUtils.debugInfo(currentAudioUrl)

            // The views are updated through runOnUiThread, so the progress callback may arrive on
            // any thread.
            audioPlayer?.setTextProgressCall { progress, time ->
                this.runOnUiThread {
                    mDatabind.progress.progress = progress
                    mDatabind.time.text = time
                }
            }
            // On completion the UI returns to its idle state. isPlayComplete is marked so the next
            // tap creates a new player instead of resuming this one.
            audioPlayer?.setOnCompletionListener {
                it.stop()
                isPlayComplete = true
                mDatabind.palyImg.visibility = View.VISIBLE
                mDatabind.platAudioGif.visibility = View.GONE
                mDatabind.playStates.text = "开始"
                mDatabind.progress.progress = 0
            }
            audioPlayer?.start(0)
            isPlayComplete = false
        }
    }

    fun stopAudio() {
        mDatabind.palyImg.visibility = View.VISIBLE
        mDatabind.platAudioGif.visibility = View.GONE
        if (audioPlayer != null) {
            audioPlayer!!.pause()
        }
        mDatabind.playStates.text = "开始"
    }

    override fun changepic() {
        super.changepic()
        getCurrentPosUrl()
        // The old track is stopped and marked complete, so the next play builds a player for the
        // URL that getCurrentPosUrl has just stored for the new page.
        audioPlayer?.stop()
        isPlayComplete = true
        mDatabind.palyImg.visibility = View.VISIBLE
        mDatabind.platAudioGif.visibility = View.GONE
        mDatabind.playStates.text = "开始"
        mDatabind.progress.progress = 0
        mDatabind.time.text = "0"
        getUrlDur()
    }

    override fun createObserver() {
        requestBookResourcesViewModel.exData.observe(this, Observer { resultState ->
            parseState(resultState, {
                // Both collections are cleared so a repeated emission replaces the pages rather
                // than appending to them.
                map.clear()
                pis.clear()
                it[0].sresourceAudiovisuals.forEachIndexed { index, it ->
                    val s = it.cover
                    val s2 = it.video


                    val pngurl = "https://storage.example/" + s
                    val mp3url = "https://storage.example/" + s2
                    // Each key is the item's index as a string, which is the form getCurrentPosUrl
                    // looks up.
                    map.put(index.toString(), mp3url)
                    //变成pis给图片 和 音频的map
                    var url = "https://storage.example/"
                    // A cover that is empty or holds the literal text "null" falls back to the
                    // bare base URL.
                    if (!TextUtils.isEmpty(it.cover)&&"null"!=it.cover) {
                        url = "https://storage.example/" + it.cover
                    }
                    // Only the first item is flagged true in its PicBean.
                    if (index == 0) {
                        pis.add(PicBean(url, true))
                    } else {
                        pis.add(PicBean(url, false))
                    }
                }
                showPic()
                // Discards any player left over from earlier data before the current page's URL is
                // chosen.
                initAudio()
                // showPic's post shows the first page, at pis index 4 once the padding is in.
                mCurrentItemPos = 4
                getCurrentPosUrl()
                getUrlDur()
            }, {
                showMessage(it.errorMsg)
                // An errCode of -1 sends the user to login after the message is shown.
                if (it.errCode == -1) {
                    appViewModel.toLogin(this)
                }
            })
        })
    }

    fun getCurrentPosUrl() {
        // Page k sits at pis index k + 4, after the four padding items.
        currentAudioUrl = map!!.get((mCurrentItemPos - 4).toString()) ?: "https://storage.example/"
        // The bare base URL means there is no audio, so the audio controls are hidden with
        // INVISIBLE and keep their space.
        if ("https://storage.example/".equals(currentAudioUrl)) {
            mDatabind.llAudioView.visibility = View.INVISIBLE
        } else {
            mDatabind.llAudioView.visibility = View.VISIBLE
        }
    }

    fun initAudio() {
        // Stops any previous track and marks it complete, so playAudio will create a new player
        // rather than resume this one.
        audioPlayer?.stop()
        isPlayComplete = true
        audioPlayer = AudioPlayer(this)
    }

    fun getUrlDur() {
    }
}
