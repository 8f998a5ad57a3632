/*
 * Runs a full-screen reward screen. It reads the names and coin count from the launching intent,
 * copies 25 particle effect folders from assets into app-specific external storage, loads three
 * sounds, registers two broadcast receivers and starts an endless rotation of mDatabind.sg. Once
 * the AHSJBID sample has loaded, it waits 2000 ms, plays that sound and has a coroutine fire the
 * gift effect through m_libgdxFgm. Particle-over broadcasts close the screen one second later once
 * the coroutine's playIndex has reached playNum. A back-key broadcast only finishes the activity
 * when it arrives twice within 2000 ms.
 */
package com.sysavan.stugroup.ui.ac.gdx

import android.animation.ObjectAnimator
import android.animation.ValueAnimator
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.media.AudioAttributes
import android.media.AudioManager
import android.media.SoundPool
import android.os.Bundle
import android.os.Environment
import android.util.Log
import android.view.animation.LinearInterpolator
import android.widget.Toast

import com.badlogic.gdx.backends.android.AndroidFragmentApplication
import com.badoo.mobile.util.WeakHandler
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.GdxPlayLayoutBinding
import com.sysavan.stugroup.gdx.GDXutils
import com.sysavan.stugroup.gdx.GiftParticleEffectView
import com.sysavan.stugroup.gdx.GiftParticleFragment
import com.sysavan.stugroup.util.UI_Utility

import java.io.File

import kotlinx.coroutines.GlobalScope
import kotlinx.coroutines.async
import kotlinx.coroutines.delay

import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.util.LogUtils

class GdxPlayActivity : BaseActivity<BaseViewModel, GdxPlayLayoutBinding>(), AndroidFragmentApplication.Callbacks {
    lateinit var m_libgdxFgm: GiftParticleFragment
    private var m_exitTime = 0L
    lateinit var m_receiveBroadCast: ReceiveBroadCast
    lateinit var m_systemreceiveBroadCast:SystemReceiveBroadCast
    lateinit var imageFileDirctoryPath: String
    var linecount = 0
    private val m_weakHandler = WeakHandler()
    /**
     * Required by AndroidFragmentApplication.Callbacks and intentionally does nothing here.
     */
    override fun exit() {

    }

    /**
     * setAssetes must run first because getRandomGift reads the lateinit imageFileDirctoryPath.
     * m_libgdxFgm is assigned within this same call, while play only runs at least 2000 ms after a
     * sound finishes loading.
     */
    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra is inserted by the string template as the text "null", not as an empty
        // name.
        names = "${intent.getStringExtra("stus")}"
        coinsNum = intent.getIntExtra("glodnum", 0)
        mDatabind.names.setText(names)
        mDatabind.jbNum.setText("+ $coinsNum 个金币")
        setAssetes()
        initSoundPool()
        initBroadCastReceiver()
        m_libgdxFgm = supportFragmentManager.findFragmentById(R.id.libgdxFrag) as GiftParticleFragment
        startAnimator()
    }


    /**
     * maxStreams of 1 lets only one sound play at a time, so starting another stream stops the one
     * already playing.
     */
    fun initSoundPool() {
        var build5 = SoundPool.Builder();
        build5.setMaxStreams(1);
        var attrBuilder = AudioAttributes.Builder();
        attrBuilder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
        build5.setAudioAttributes(attrBuilder.build());
        soundPool = build5.build();
        // Each load returns a sample ID at once, but the sample can only be played after
        // onLoadComplete reports it.
        comeInId = soundPool.load(this, R.raw.come_in, 0);
        SJBID = soundPool.load(this, R.raw.sjb, 0);
        AHSJBID = soundPool.load(this, R.raw.an_bbb, 0);

        soundPool.setOnLoadCompleteListener(object : SoundPool.OnLoadCompleteListener {

            override fun onLoadComplete(pool: SoundPool?, sampleId: Int, status: Int) {
                // A status of 0 means the sample loaded successfully.
                if (status == 0 && sampleId == AHSJBID) {
                    sondpoolIsLoad = true
                    mDatabind.sg.postDelayed({
                        // Arguments are left and right volume 1, priority 0, loop 0 (play once)
                        // and normal rate 1.
                        soundPool.play(AHSJBID, 1f, 1f, 0, 0, 1f)
                        // plays the gift effect playNum + 1 times, 300 ms apart
                        GlobalScope.async {
                            // Each successful sample load calls this listener; only the load of
                            // AHSJBID, the sample played here, schedules the play sequence after 2000 ms.
                            for (index in 0..playNum) {
                                delay(300)
                                play()
                                // playIndex is set after each play, so it equals playNum (5) only
                                // after the sixth and last call has been issued.
                                playIndex = index
                            }
                        }


                    }, 2000)

                }
            }
        })
    }
    /**
     * These stay -1 until initSoundPool stores the IDs returned by load.
     */
    var comeInId = -1
    var SJBID = -1
    var AHSJBID = -1
    var names = ""
    val playNum=5

    suspend fun play() {

        m_libgdxFgm.PlayAdd(0, getRandomGift(), 0, 200)
    }

    var coinsNum=0
    var sondpoolIsLoad = false
    lateinit var soundPool: SoundPool
    override fun layoutId(): Int = R.layout.gdx_play_layout
    /**
     * Turns the view from 0 to -360 degrees every 2000 ms, repeating forever. The linear
     * interpolator keeps the speed steady at 180 degrees per second.
     */
    private fun startAnimator(){
        ani= ObjectAnimator.ofFloat(mDatabind.sg, "rotation", 0f, -360f);
        ani.duration=2*1000
        ani.repeatCount = ValueAnimator.INFINITE
        ani.interpolator = LinearInterpolator()
        ani.start()
    }
    private lateinit var ani:ObjectAnimator;
    /**
     * Both receivers use priority 800, which orders them against other receivers only for ordered
     * broadcasts.
     */
    private fun initBroadCastReceiver() {
        m_receiveBroadCast = ReceiveBroadCast()
        var filter = IntentFilter()
        filter!!.priority = 800
        filter!!.addAction("youku.laifeng.broadcast.particleover")
        filter!!.addAction("youku.laifeng.broadcast.particlebegin")
        registerReceiver(m_receiveBroadCast, filter)

        m_systemreceiveBroadCast= SystemReceiveBroadCast()
        filter= IntentFilter()
        filter.priority = 800
        filter.addAction("youku.laifeng.broadcast.giftparticle.backkey")
        registerReceiver(m_systemreceiveBroadCast,filter)
    }



    inner class SystemReceiveBroadCast: BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            if (intent.action.equals("youku.laifeng.broadcast.giftparticle.backkey")) {
                checkquit()
            }
        }
    }

    /**
     * Two-press exit. With m_exitTime at 0, a press at t=10000 shows the toast and stores 10000. A
     * press at 11500 is 1500 ms later, not over 2000, so the activity finishes. The result is
     * always true.
     */
    private fun checkquit(): Boolean {
        var lastclick = System.currentTimeMillis()
        if (lastclick - m_exitTime > 2000) {
            Toast.makeText(this, "再次点击退出", Toast.LENGTH_SHORT).show()
            m_exitTime = System.currentTimeMillis()
        } else {
            finish()
        }
        return true
    }


    var  playIndex=0;
    /**
     * linecount counts every broadcast this receiver gets, of either action, for the debug logs.
     */
    inner class ReceiveBroadCast : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) {
            linecount++
            if (intent.action.equals("youku.laifeng.broadcast.particleover")) {
                LogUtils.debugInfo("line:$linecount" + "    broadcast_particle_OVER\n")
                // Particle-over broadcasts that arrive before the last play has been issued are
                // only logged.
                if (playIndex==playNum){
                    mDatabind.names.postDelayed({
                        finish()
                    },1000)

                }
            } else if (intent.action.equals("youku.laifeng.broadcast.particlebegin")) {
                LogUtils.debugInfo("line:$linecount" + "    broadcast_particle_BEGIN\n")
            }

            m_weakHandler!!.post { }
        }
    }

    private fun getRandomGift(): String {
        // i ranges from 0 to 22 and is only logged, as 1 to 23.
        val i = (23 * Math.random()).toInt()
        Log.d("MainActivity", "gift index:" + (i + 1))
        // the effect directory "25" is always used
        var gift = "$imageFileDirctoryPath/25"
        Log.i("gdxplay", "permission -------------> 0$gift")
        // A missing folder is only logged, and the path is returned anyway.
        if (!GiftParticleEffectView.fileIsExist(gift)) {
            LogUtils.debugInfo("图片资源文件不存在或者路径不正确，请查看测试代码:")
        }
        return gift
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        // Runs before super.onCreate, so the full-screen setting is applied ahead of the base
        // class setup.
        UI_Utility.setFullScreen(this,false)
         super.onCreate(savedInstanceState)


    }

    private fun setAssetes() {
        // If getExternalFilesDir returns null, the string template yields a relative path starting
        // with "null".
        val externalFilesDir = this!!.getExternalFilesDir(Environment.DIRECTORY_PICTURES)
        val file = File("$externalFilesDir/libgdxDemo/particle.gifts")
        imageFileDirctoryPath = file.absolutePath
        Log.i("gdxplay", "permission -------------> 0$imageFileDirctoryPath")
        val exists = file.exists()
        if (exists) {
            Log.i("gdxplay", "permission -------------> 1" + file.absolutePath)
            // The 25 folders are copied again on every launch, even when the target directory
            // already exists.
            for (i in 1..25) {
                GDXutils.copy("particle/gifts/$i", "$file/$i")
            }
        } else {
            if (file.mkdirs()) {
                Log.i("gdxplay", "permission -------------> 2" + file.absolutePath)
                for (i in 1..25) {
                    GDXutils.copy("particle/gifts/$i", "$file/$i")
                }
            } else {
                // The path is still stored in imageFileDirctoryPath when mkdirs fails, but nothing
                // is copied into it.
                Log.i("gdxplay", "permission -------------fail to make file ")
            }
        }
    }


}
