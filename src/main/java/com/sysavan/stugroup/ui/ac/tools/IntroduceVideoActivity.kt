/*
 * Plays one of four bundled raw video clips in an overlay panel. Each of the four rows passes an
 * index from 0 to 3 to setVideoUri, which shows the overlay, hides the OK button and background
 * image, and starts playback. When a clip finishes, the OK button and background reappear, and OK
 * or close hides the overlay again. stopPlaybackVideo is shared by close, completion, error and
 * onDestroy.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.net.Uri
import android.os.Bundle
import android.view.View
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActIntroduceVideoBinding
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState

class IntroduceVideoActivity : BaseActivity<RequestSmartHomeViewModel, ActIntroduceVideoBinding>() {

    override fun layoutId(): Int {
        return R.layout.act_introduce_video
    }

    override fun initView(savedInstanceState: Bundle?) {
        oprateBtn()
        initVideo()
    }

    private fun oprateBtn() {
        mDatabind.imgForgetBack.setOnClickListener {
            finish()
        }
        mDatabind.rlItemDetailBody1.setOnClickListener {
            setVideoUri(0)
        }
        mDatabind.rlItemDetailBody2.setOnClickListener {
            setVideoUri(1)
        }
        mDatabind.rlItemDetailBody3.setOnClickListener {
            setVideoUri(2)
        }
        mDatabind.rlItemDetailBody4.setOnClickListener {
            setVideoUri(3)
        }
    }

    /**
     * Called once from initView, so these listeners are in place before any row can start a clip.
     */
    fun initVideo(){
        mDatabind.tvCloseVideo.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            stopPlaybackVideo()
        }
        // Only hides views, because the completion listener has already stopped playback by the
        // time this button is visible.
        mDatabind.btnOk.setOnClickListener {
            mDatabind.rlVideoPager.visibility = View.GONE
            mDatabind.btnOk.visibility = View.GONE
            mDatabind.imgGuideBg.visibility = View.GONE
        }
        mDatabind.videoView.setOnPreparedListener {
        }
        mDatabind.videoView.setOnCompletionListener {
            mDatabind.btnOk.visibility = View.VISIBLE
            mDatabind.imgGuideBg.visibility = View.VISIBLE
            stopPlaybackVideo()
        }

        // Returning true marks the error handled, so VideoView shows no error dialog of its own.
        mDatabind.videoView.setOnErrorListener { mp, what, extra ->
            stopPlaybackVideo()
            true
        }
    }

    /**
     * The isPlaying check leaves a finished clip alone, and the catch keeps a player in a bad
     * state from crashing the screen.
     */
    private fun stopPlaybackVideo() {
        try {
            if (mDatabind.videoView.isPlaying){
                mDatabind.videoView.stopPlayback();
            }
        }
        catch ( e:Exception) {
            e.printStackTrace();
        }
    }

    fun setVideoUri(type:Int) {
        mDatabind.rlVideoPager.visibility = View.VISIBLE
        mDatabind.btnOk.visibility = View.GONE
        mDatabind.imgGuideBg.visibility = View.GONE
        // The default equals case 0, so an out-of-range type such as 7 falls through the empty
        // else and still plays the first clip; the path ends in the numeric resource id.
        var uri = Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.diffusingzh)
        when(type){
            0->{
                uri =  Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.diffusingzh)
            }
            1->{
                uri =   Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.guzhuxianyunph)
            }
            2->{
                uri =  Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.guzhuzdh)
            }
            3->{
                uri =  Uri.parse("android.resource://" + packageName + "/raw/" + R.raw.jiedaxuanfupip)
            }
            else->{

            }
        }
        // Replaces any clip already loaded, so tapping another row mid-playback switches clips
        // directly.
        mDatabind.videoView.setVideoURI(uri)
        mDatabind.videoView.start()
    }

    override fun onDestroy() {
        super.onDestroy()
        stopPlaybackVideo()
    }

    override fun createObserver() {
        mViewModel.newestVersionData.observe({ lifecycle }) { resultState ->
            parseState(resultState, {

            })
        }
    }


}
