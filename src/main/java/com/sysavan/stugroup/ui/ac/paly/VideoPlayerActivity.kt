/*
 * Plays one video whose address arrives in the launching intent, routing it through a local
 * HttpProxyCacheServer so the stream is cached while it plays. initView reads the path and title
 * extras, gets the proxy URL and registers this activity as its cache listener, and only then
 * calls initVideo to set up the player. Lifecycle callbacks forward resume and pause to the
 * player's static helpers, and onDestroy unregisters the listener and releases all Jzvd players.
 * The player's click callback either goes back or toggles the loading overlay.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.view.View
import android.widget.Toast

import com.bumptech.glide.Glide
import com.danikula.videocache.CacheListener
import com.danikula.videocache.HttpProxyCacheServer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.App
import com.sysavan.stugroup.databinding.VideoPlayerLayoutBinding
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.ui.custom.back.OnSpeakListener
import com.sysavan.stugroup.util.Constants
import com.example.videomodule.video.BigTeacherVideoPlayer
import cn.jzvd.Jzvd

import java.io.File
import java.io.FileNotFoundException

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.util.LogUtils

class VideoPlayerActivity : BaseActivity<BaseViewModel, VideoPlayerLayoutBinding>(),
    BigTeacherVideoPlayer.ClickCall, OnSpeakListener, TestCycleImageView.CallBack,
    CacheListener {
    private  var mPath: String=""
    private var firstFrame: Bitmap? = null
     private  var  mTitle: String=""
    lateinit var glodImageView: TestCycleImageView
    lateinit var customeMovebutton: CustomeMoveButton
    lateinit var proxy: HttpProxyCacheServer
    var proxyUrl: String = ""
    val radiusCustomeMovebutton: Float = 40F  //customer  半头像
    val customeMovebuttonWDp: Float = 80F   //damp view 宽高
    override fun layoutId(): Int = R.layout.video_player_layout
    override fun initView(savedInstanceState: Bundle?) {
        // A missing path extra becomes an empty string, so the single isEmpty check below covers
        // both an absent and an empty extra.
        mPath = intent.getStringExtra(Constants.PATH_TAG) ?: ""
        // A missing title extra becomes an empty string.
        mTitle = intent.getStringExtra(Constants.MTITLE_TAG) ?: ""
        if(mPath.isEmpty()){
            Toast.makeText(this,"获取资源错误",Toast.LENGTH_SHORT).show()
            // Returning here leaves proxy unassigned, which is why onDestroy checks isInitialized
            // before unregistering.
            return
        }
        // Only spaces are encoded, for example "a b.mp4" becomes "a%20b.mp4"; every other
        // character is passed on as given.
        mPath=mPath.replace(" ","%20")
        proxy = App.getProxy(this)!!
        try {
            // The player receives proxyUrl, not mPath, so playback goes through the cache server,
            // and the listener is registered against that same URL.
            proxyUrl=proxy.getProxyUrl(mPath).toString()
            proxy.registerCacheListener(this,proxyUrl)
            initVideo()
        }catch (e: FileNotFoundException){
            showMessage("获取资源错误")
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        if (requestCode == 666) {
            customeMovebutton.visibility = View.VISIBLE
            glodImageView.visibility = View.VISIBLE
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    override fun onSpeakListener() {
    }

         /**
          * Moves glodImageView by setting its translation to the given x and y offsets.
          */
         override fun onViewMove(x: Int, y: Int) {
             glodImageView.translationX = x.toFloat()
             glodImageView.translationY = y.toFloat()
    }

    private fun initVideo() {
        mDatabind.player.setClickCall(this)
        LogUtils.debugInfo("videoUrl-->$mPath" )
        mDatabind.player.setUp(proxyUrl,mTitle, 1);
        mDatabind.player.setBtnText(mTitle)
        // SAVE_PROGRESS is a static Jzvd flag, so turning it off affects every Jzvd player in the
        // process, not just this one.
        Jzvd.SAVE_PROGRESS = false
        Glide.with(this).load(R.mipmap.video_bg)
            .into(mDatabind.player.posterImageView)

    }

    override fun onResume() {
        super.onResume()
        BigTeacherVideoPlayer.goOnPlayOnResume()
    }

    override fun onPause() {
        super.onPause()
        BigTeacherVideoPlayer.goOnPlayOnPause()
    }

    override fun onDestroy() {
        // The guard covers the early return in initView, where proxy is never assigned.
        if (::proxy.isInitialized) {
            proxy.unregisterCacheListener(this)
        }
        super.onDestroy()
        Jzvd.releaseAllVideos()
    }

    override fun onCacheAvailable(cacheFile: File?, url: String?, percentsAvailable: Int) {
    }

    // 0: 返回, 3: 显示加载, 4: 隐藏加载
    override fun clickcall(type: Int) {
        // Any other type value is ignored.
        when (type) {
            0 -> onBackPressed()
            3 -> mDatabind.rlLoading.visibility = View.VISIBLE
            4 -> mDatabind.rlLoading.visibility = View.GONE
        }
    }

    override fun click() {
    }
}
