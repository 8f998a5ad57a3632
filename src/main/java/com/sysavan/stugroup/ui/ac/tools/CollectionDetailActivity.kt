/*
 * Shows one saved work read from the Intent extra: its creation time, its cover image loaded with
 * Glide, and its audio, which one button plays and stops through a MediaPlayer. initView prepares
 * the player asynchronously, and isPrepared blocks any start until the prepared listener fires.
 * isPlaying decides which action and icon the next tap uses. A share popup built from uid and the
 * work's shareId opens on entry and again from the share button. onDestroy stops and releases the
 * player.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.media.AudioManager
import android.media.MediaPlayer
import android.net.Uri
import android.os.Bundle
import android.view.Gravity
import com.bumptech.glide.Glide
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.WorkCollectInfo
import com.sysavan.stugroup.databinding.ActWorkCollectDetailBinding
import com.sysavan.stugroup.ui.popup.ShowWechatImagePopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.util.LogUtils

class CollectionDetailActivity :
    BaseActivity<RequestSmartResourcesViewModel, ActWorkCollectDetailBinding>() {
    lateinit var  mediaPlay: MediaPlayer
     lateinit var collectInfo: WorkCollectInfo
     var isPlaying = false
    private var isPrepared = false
    override fun initView(savedInstanceState: Bundle?) {
        // The extra under Constants.SOURCE_INFO is required; if it is absent, the !! throws before
        // any view is set up.
        collectInfo = intent.getParcelableExtra<WorkCollectInfo>(Constants.SOURCE_INFO)!!
        mDatabind.tvCollectTime.text = "时间 ： ${collectInfo.createdAt}"
        mDatabind.imgTitleBack.setOnClickListener {
            finish()
        }
        mDatabind.imgMusicSwift.setOnClickListener {
            LogUtils.e("isPlaying = ${isPlaying}")
            // While playing, a tap stops playback, shows the play icon, starts a new preparation
            // and flips isPlaying to false. While stopped, a tap before preparation ends returns
            // early and leaves isPlaying unchanged. Otherwise the tap starts playback and sets
            // isPlaying to true.
            if (isPlaying){
                mediaPlay.stop()
                mDatabind.imgMusicSwift.setImageResource(R.mipmap.sdk_icon_ks_zj)
                // stop() leaves the player unprepared, so prepare it again for the next start
                isPrepared = false
                mediaPlay.prepareAsync()
            }else{
                if (!isPrepared) return@setOnClickListener
                mediaPlay.start()
                mDatabind.imgMusicSwift.setImageResource(R.mipmap.sdk_icon_zt_zj)
            }
            isPlaying = !isPlaying
        }
        mDatabind.tvSaveCollect.setOnClickListener {
        }

        mDatabind.tvShareCollect.setOnClickListener {
            shareImagePop()
        }
        // The audio and cover fields hold paths relative to the media host and are joined onto it
        // here.
        val path = "https://media.example/"+collectInfo.audio
        val cover = "https://media.example/"+collectInfo.cover
        Glide.with(this)
            .asBitmap()
            .load(cover)
            .into(mDatabind.imgMusicContent)
         // Preparation starts here, before any tap; start() waits until the source has loaded.
         mediaPlay = MediaPlayer();
        val uri = Uri.parse(path)
        mediaPlay.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlay.setDataSource(this, uri)
        mediaPlay.setOnPreparedListener { isPrepared = true }
        mediaPlay.prepareAsync()
        shareImagePop()
    }

    fun shareImagePop(){
        val sharePopup  = ShowWechatImagePopup(this)
         // The two %s slots are filled in order with uid and then the work's shareId.
         val path = "http://share.example/h5/#/sg?uid=%s&shareId=%s".format(uid.toString(),collectInfo.shareId)
       LogUtils.e("share path = ${path}")
        sharePopup.setWechatCode(path)
        sharePopup.setPopupGravity(Gravity.CENTER)
        sharePopup.showPopupWindow()
    }

    override fun layoutId() = R.layout.act_work_collect_detail

    override fun createObserver() {

    }

    /**
     * The player is stopped only when it is playing, and it is released in every case.
     */
    override fun onDestroy() {
        super.onDestroy()
        if (mediaPlay !=null){
            if(mediaPlay.isPlaying){
                mediaPlay.stop()
            }
            mediaPlay.release()
        }
    }

}
