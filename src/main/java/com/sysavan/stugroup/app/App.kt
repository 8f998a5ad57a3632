/*
 * Sets up process-wide state when the application starts and exposes it through companion fields.
 * onCreate initializes MMKV, stores the instance and two application-scoped ViewModels, and
 * installs crash handling and LoadSir page states. It then runs XSRMService validation and
 * registers the IWXAPI with wxID. The companion lateinit fields can only be read after onCreate
 * has assigned them. The XSRMService delegate callbacks push a MIDI status into the shared
 * ViewModel. The video cache proxy is built on the first getProxy call and reused after that.
 */
package com.sysavan.stugroup.app

import android.content.Context
import android.os.Environment
import android.util.Log
import android.view.WindowManager
import com.danikula.videocache.HttpProxyCacheServer
import com.sysavan.stugroup.util.CrashHandler
import com.sysavan.stugroup.util.RootCmdUtil
import com.kingja.loadsir.callback.SuccessCallback
import com.kingja.loadsir.core.LoadSir
import com.tencent.bugly.crashreport.CrashReport
import com.tencent.mm.opensdk.openapi.IWXAPI
import com.tencent.mm.opensdk.openapi.WXAPIFactory
import com.tencent.mmkv.MMKV
import com.zennolia.xsrmservice.XSRMService
import com.zennolia.xsrmservice.XSRMServiceAppDelegate
import com.zennolia.xsrmservice.XSValidateListener
import androidx.multidex.MultiDex
import java.io.File
import kotlin.properties.Delegates
import me.hgj.jetpackmvvm.base.BaseApp
import me.hgj.jetpackmvvm.demo.app.event.AppSmartViewModel
import me.hgj.jetpackmvvm.demo.app.event.EventViewModel
import me.hgj.jetpackmvvm.demo.app.ext.getProcessName
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.EmptyCallback
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.ErrorCallback
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.LoadingCallback
import me.hgj.jetpackmvvm.ext.util.logd
import me.hgj.jetpackmvvm.ext.util.setJetpackMvvmLog
import me.hgj.jetpackmvvm.util.LogUtils

class App : BaseApp(), XSRMServiceAppDelegate {


    /****************** 伴生对象 */
    companion object {
        /**
         * Assigned from densityDpi in onCreate; reading it earlier throws, because
         * Delegates.notNull holds no initial value.
         */
        var sDens: Int by Delegates.notNull()
        lateinit var appViewModelInstance: AppSmartViewModel
        lateinit var instance: App
        lateinit var eventViewModelInstance: EventViewModel
        fun getProxy(context: Context): HttpProxyCacheServer {
            // The cast requires the application context to be this App class; the first call
            // builds the proxy and stores it in the private field, and later calls return that
            // same instance.
            val app = context.applicationContext as App
            return app.proxy ?: app.newProxy().also {
                app.proxy = it
            }
        }
    }

    /****************** 全局变量 */
    /** 视频缓存全局变量*/
    private var proxy: HttpProxyCacheServer? = null

    /** MIDI全局悬浮窗参数 */
    private val wmParams =  WindowManager.LayoutParams()


    override fun attachBaseContext(base: Context) {
        super.attachBaseContext(base)
        // MultiDex.install runs in attachBaseContext so secondary dex files are loaded before
        // onCreate or any other code needs their classes.
        MultiDex.install(this)
    }

    override fun onCreate() {
        super.onCreate()
        // MMKV is rooted under filesDir/mmkv and must be initialized before any MMKV instance is
        // opened elsewhere.
        MMKV.initialize(this.filesDir.absolutePath + "/mmkv")
        /**当前应用的状态  全局ViewModel*/
        instance = this
        // Both ViewModels come from the application-wide provider, so every reader of these
        // companion fields shares one instance for the whole process lifetime.
        eventViewModelInstance = getAppViewModelProvider().get(EventViewModel::class.java)
        appViewModelInstance = getAppViewModelProvider().get(AppSmartViewModel::class.java)

        //奔溃拦截
        CrashHandler.getInstance()?.init(this)

        //设置缺省加载页面
        LoadSir.beginBuilder()
            .addCallback(LoadingCallback())
            .addCallback(ErrorCallback())
            .addCallback(EmptyCallback())
            .setDefaultCallback(SuccessCallback::class.java)
            .commit()

        //-------------修改Bugly崩溃日志记录-----------------
        val context = this.getApplicationContext()
        val packageName = context.packageName
        val processName = getProcessName(android.os.Process.myPid())
        var strategy = CrashReport.UserStrategy(context)
        // Crash reports upload only when running in the main process, where the process name
        // equals the package name, or when the name cannot be determined.
        strategy.setUploadProcess(processName == null || processName == packageName)

        logd("")
        // 关闭框架日志
        setJetpackMvvmLog(false)


        /** 添加的校验 */
        // 创建SDK对象
        XSRMService.create(this)
        // 设置app代理
        XSRMService.setAppDelegate(this)
        //sdk校验
        XSRMService.validate("YOUR_XSRM_APP_KEY", object : XSValidateListener {
            // Success and failure are both only logged, under the same tag and at error level;
            // startup continues either way.
            override fun onSuccess(successMessage: String) {
                Log.e("BWServiceSDK", successMessage)
            }

            override fun onFailure(failureMessage: String) {
                Log.e("BWServiceSDK", failureMessage)
            }
        })

        sDens = resources.displayMetrics.densityDpi
        /** 微信注册 */
        val api: IWXAPI = WXAPIFactory.createWXAPI(applicationContext, wxID, true)
        // registerApp returns false when registration fails; that is only logged, and startup
        // continues.
        val flag = api.registerApp(wxID)
        if (!flag) LogUtils.e("微信注册失败!!!!!!!")

    }


    private fun setSysAudio() {
        RootCmdUtil.runADB()
    }

    /**
     * 返回视频缓存代理
     */
    private fun newProxy(): HttpProxyCacheServer {

        // The cache limit is 1024 * 1024 * 1024 = 1,073,741,824 bytes, and the cache directory
        // comes from cachedDirs under the external movies directory.
        return HttpProxyCacheServer.Builder(this)

            .cacheDirectory(File(cachedDirs))

            .maxCacheSize((1024 * 1024 * 1024).toLong())

            .build()
    }

    /**
     * 获取缓存目录
     */
    val cachedDirs: String

        get() = File("${getExternalFilesDir(Environment.DIRECTORY_MOVIES)}/cache/movies").absolutePath

    /**
     * MIDI全局悬浮窗
     */
    val mywmParams: WindowManager.LayoutParams
        get() =wmParams

    /**
     * MIDI連接
     */
    override fun onMidiInputDeviceAttached() {
        LogUtils.e("-------midi 发生了连接---------------")
        // Status 1 marks an attached MIDI input device; the detach callback below sets 0.
        appViewModel.setMidiStatusType(1)
    }

    /**
     * MIDI断开
     */
    override fun onMidiInputDeviceDetached() {
        LogUtils.e("-------midi 断开了********************")
        appViewModel.setMidiStatusType(0)
    }
}
