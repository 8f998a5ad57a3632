/*
 * Sets up the main screen: on start it requests a fixed set of permissions, fetches version info
 * from the API, and lays two overlay views, a movable button and a cycling image, over the root
 * layout. The version result travels through the appVersion LiveData to createObserver, which
 * shows an update popup when the server's versionCode is above 13000. If the user denies a
 * permission, checkAndroidInstall runs; on API 26+ it can offer a dialog that leads to the
 * unknown-sources settings. When the movable button calls onSpeakListener, both overlays hide and
 * a doodle screen opens with request code 666, and its result shows them again.
 */
package com.sysavan.stugroup

import android.Manifest
import android.app.Activity
import android.app.AlertDialog
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.net.Uri
import android.os.Build
import android.os.Bundle
import android.provider.Settings
import android.view.Gravity
import android.view.View
import android.view.WindowManager
import android.widget.RelativeLayout
import androidx.annotation.RequiresApi
import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.Observer
import com.sysavan.stugroup.data.bean.AppVersion
import com.sysavan.stugroup.databinding.ActivityMainBinding
import com.sysavan.stugroup.ui.ac.DoodleLayoutActivity
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.custom.CustomeMoveButton
import com.sysavan.stugroup.ui.custom.TestCycleImageView
import com.sysavan.stugroup.ui.custom.back.OnSpeakListener
import com.sysavan.stugroup.ui.popup.UpDataVersionPopup
import com.sysavan.stugroup.util.CommonTools
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.UpdateAppUtil
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.network.apiService
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.state.ResultState
import razerdp.basepopup.BasePopupWindow

@Deprecated(message = "disuse")
class MainActivity : BaseActivity<BaseViewModel, ActivityMainBinding>(), OnSpeakListener, TestCycleImageView.CallBack {
    /**
     * Holds this same instance, set first in initView; the observer and the update popup use it as
     * their context.
     */
    lateinit var activity: Activity
    private val REQUEST_CODE_CONTACT = 101
    lateinit var customeMovebutton: CustomeMoveButton
    private var wmParams: WindowManager.LayoutParams? = null
    lateinit var glodImageView: TestCycleImageView
    /**
     * Copied from the server response in the observer; popwindowUpdate has a parameter of the same
     * name, which shadows this field inside it.
     */
    var isForce = 0
    /**
     * Receives the ResultState of the version request started in initView; only the observer
     * registered in createObserver acts on it.
     */
    val appVersion = MutableLiveData<ResultState<AppVersion>>()
    private lateinit var upDataVersionPopup: UpDataVersionPopup
    val radiusCustomeMovebutton = 40f
    /**
     * Width and height of the movable button in dp, converted to pixels in initFloatButton, so the
     * button is an 80dp square.
     */
    val customeMovebuttonWDp = 80f

    /**
     * Server text with "@@" turned into line breaks; popwindowUpdate reads it when building the
     * popup, so it must be set before that call.
     */
    var versionContents = ""
    /**
     * Order: permissions are requested, then the version request starts, then the overlays are
     * added to the layout.
     */
    override fun initView(savedInstanceState: Bundle?) {
        activity = this
        requestNecessaryPermissions()
        mViewModel.request({ apiService.getSsDpVersionUp() }, appVersion)
        initFloatButton()

    }

    override fun createObserver() {
        appVersion.observe(this, Observer { resultState ->
            parseState(resultState, {
                // A strict threshold: a versionCode of 13001 shows the popup, and 13000 or lower
                // does nothing.
                if (it.versionCode > 13000) {
                    isForce = it.isForce
                    // For example, "fix@@speed" becomes two lines, "fix" and "speed".
                    versionContents = it.contents.replace("@@", "\n");
                    if (activity != null) {
                        popwindowUpdate(it.isForce, it.url);
                    }
                }
            }, {
                // Any failed request only shows its error message; no popup is built.
                showMessage(it.errorMsg)
            })
        })
    }

    /**
     * 更新弹框
     * @param isForce Int
     * @param url String
     */
    fun popwindowUpdate(isForce: Int, url: String) {
        // 定义popuWindow
        upDataVersionPopup = UpDataVersionPopup(activity, versionContents)
        // The upgrade button downloads the APK from url with the force flag and then closes the
        // popup.
        upDataVersionPopup.setUpVersionClickListener(object :
            View.OnClickListener {
            override fun onClick(v: View?) {
                UpdateAppUtil.downLoadApk(activity, url, isForce)
                upDataVersionPopup.dismiss()
            }
        })
        //控制弹出窗体的消失事件
        upDataVersionPopup.setOutSideDismiss(false)
        //控制弹出窗体的位置
        upDataVersionPopup.setPopupGravity(Gravity.CENTER)
        //控制是否隐藏窗体关闭按钮
        upDataVersionPopup.setCloseHideOrShow(isForce)
        upDataVersionPopup.showPopupWindow()
        upDataVersionPopup.onDismissListener = object :
            BasePopupWindow.OnDismissListener() {
            // Here isForce is the method parameter, not the field; when it equals 1, any dismissal
            // finishes the activity.
            override fun onDismiss() {
                // 监听弹框消失事件
                if (1 == isForce) {
                    finish()
                }
                return
            }
        }

    }

    override fun onBackPressed() {
        super.onBackPressed()
    }

    /**
     * 获得权限
     */
    @RequiresApi(Build.VERSION_CODES.LOLLIPOP_MR1)
    private fun requestNecessaryPermissions() {
        // The whole array is requested again whenever any single entry is missing.
        val needPermissions: Array<String> = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.SYSTEM_ALERT_WINDOW,
        )
        // The break makes sure the request is sent at most once, however many permissions are
        // missing.
        for (perm in needPermissions) {
            if (this.checkSelfPermission(perm) != PackageManager.PERMISSION_GRANTED) {
                this.requestPermissions(needPermissions, REQUEST_CODE_CONTACT)
                break
            }
        }
    }

    override fun onRequestPermissionsResult(
        requestCode: Int,
        permissions: Array<out String>,
        grantResults: IntArray
    ) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Only responses to this request code are checked. The first -1 (PERMISSION_DENIED) starts
        // the install check once and stops the scan.
        if (requestCode == REQUEST_CODE_CONTACT) {
            var i = 0
            val size = grantResults.size
            while (i < size) {
                val result = grantResults[i]
                i++

                if (result == -1) {
                    checkAndroidInstall();
                    return
                }
            }
        }
    }


    /**
     * 打开权限设置界面 Android8.0
     */
    @RequiresApi(Build.VERSION_CODES.KITKAT)
    private fun nomal() {
        val dialogClickListener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_POSITIVE -> {
                        // The "package:" URI opens the settings page for this app only.
                        // onActivityResult handles only 666, so the result for code 100 goes
                        // straight to super.
                        val packageURI: Uri = Uri.parse("package:" + getPackageName())
                        //注意这个是8.0新API
                        val intent: Intent = Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, packageURI)
                        startActivityForResult(intent, 100);
                    }
                    DialogInterface.BUTTON_NEGATIVE -> dialog.dismiss()
                }
            }
        val builder: AlertDialog.Builder = AlertDialog.Builder(this)
        builder.setIcon(R.mipmap.ic_launcher_round)
        builder.setTitle("权限")
        builder.setMessage(
            "版本更新·\u0020" +
                    "陪练功能·\u0020" +
                    "图片下载·"
                    + "需要开启相关权限后才能使用"
        ).setNegativeButton("取消", dialogClickListener)
            .setPositiveButton("去设置", dialogClickListener)
        val dialog: AlertDialog = builder.create()
        dialog.show()
        // The button can be fetched only after show(), because an AlertDialog creates its buttons
        // when it is shown.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).setTextColor(Color.BLACK)
    }

    /**
     * 获取软件详细情节
     */
    fun getAppDetailSettingIntent(context: Context): Intent {
        // On SDK 9 and above this builds the standard app-details action with a package URI. On
        // older versions it builds an explicit settings component with the package name as an
        // extra. NEW_TASK lets a context that is not an Activity start it.
        val intent: Intent = Intent()
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= 9) {
            intent.setAction("android.settings.APPLICATION_DETAILS_SETTINGS")
            intent.setData(Uri.fromParts("package", context.packageName, null))
        } else if (Build.VERSION.SDK_INT <= 8) {
            intent.setAction(Intent.ACTION_VIEW)
            intent.setClassName(
                "com.android.settings",
                "com.android.settings.InstalledAppDetails"
            )
            intent.putExtra("com.android.settings.ApplicationPkgName", context.packageName)
        }
        return intent
    }

    /**
     * 初始化按钮
     */
    private fun initFloatButton() {
        CommonTools.dip2px(this, radiusCustomeMovebutton)
        customeMovebutton = CustomeMoveButton(this)
        val params: RelativeLayout.LayoutParams = RelativeLayout.LayoutParams(
            CommonTools.dip2px(this, customeMovebuttonWDp),
            CommonTools.dip2px(this, customeMovebuttonWDp)
        )

        glodImageView = TestCycleImageView(this)
        customeMovebutton.setImageResource(R.mipmap.icon_pizhu)
        glodImageView.setImageResource(R.mipmap.bbbb)
        // The image is added after the button, so in the RelativeLayout it is drawn on top of it.
        mDatabind.rlAll.addView(customeMovebutton, params)
        mDatabind.rlAll.addView(glodImageView)
        // Posting delays the work until after layout, when width and height are measured; before
        // that they would be 0. For example, on a layout 1080 px wide, translationX becomes 780
        // px.
        mDatabind.rlAll.post({
            customeMovebutton.translationX = mDatabind.rlAll.width.toFloat() - 300
            customeMovebutton.translationY = mDatabind.rlAll.height.toFloat() - 300

            glodImageView.translationX = mDatabind.rlAll.width.toFloat() - 300
            glodImageView.translationY = mDatabind.rlAll.height.toFloat() - 300
        })

        customeMovebutton.setOnSpeakListener(this)
        // Tapping the image through DoubleClickHelper opens FFGlodActivity, the same screen that
        // click() opens.
        DoubleClickHelper.click(glodImageView, {
            startActivity(
                Intent(this, FFGlodActivity::class.java)
            )
        })

        // Registers this activity as the image's CallBack, which routes events into the overridden
        // methods.
        glodImageView.setCallBack(this)
    }

    /**
     * 检查安卓版本
     */
    fun checkAndroidInstall() {
        //先判断SDK版本是否是8.0以上的
        if (Build.VERSION.SDK_INT >= 26) {
            // Only when the system reports that this app may not install packages is the settings
            // dialog shown.
            if (!packageManager.canRequestPackageInstalls()) {
                //跳转到设置-允许安装应用
                nomal()
            }
        }

    }

    override fun layoutId(): Int {
        return R.layout.activity_main
    }

    companion object {
        const val LOGIN_TAG = "login_tag"

    }

    override fun onSpeakListener() {
        // Both overlays stay hidden while the doodle screen is open; onActivityResult restores
        // them for code 666.
        customeMovebutton.visibility = View.GONE
        glodImageView.visibility = View.GONE
        startActivityForResult(
            Intent(this, DoodleLayoutActivity::class.java),
            666,
        );
    }

    override fun onViewMove(x: Int, y: Int) {
        // The coordinates set the image's translation directly as absolute pixel offsets, not as
        // deltas.
        glodImageView.translationX = x.toFloat();
        glodImageView.translationY = y.toFloat();
    }

    override fun click() {
        startActivity(
            Intent(this, FFGlodActivity::class.java)
        )
    }

    /**
     * 页面回调
     * @param requestCode Int
     * @param resultCode Int
     * @param data Intent?
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Only code 666 is handled, and resultCode and data are ignored, so the overlays reappear
        // however the doodle screen ended.
        when (requestCode) {
            666 -> {
                customeMovebutton.visibility = View.VISIBLE
                glodImageView.visibility = View.VISIBLE
            }
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

}
