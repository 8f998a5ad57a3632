/*
 * Base fragment for the app's screens. Before the parent's view setup runs, it copies the cached
 * user's id and login code into uid and token, or hands the activity to appViewModel.toLogin when
 * no logged-in user is cached. It routes loading calls to the loading extensions and hides the
 * soft keyboard on pause. It also maps result codes to success or re-login and shows centred toast
 * popups. Subclasses must supply layoutId and initView.
 */
package me.hgj.jetpackmvvm.demo.app.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.databinding.ViewDataBinding
import com.sysavan.stugroup.MainActivity
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.ui.custom.popup.ToastPopup
import kotlin.properties.Delegates
import me.hgj.jetpackmvvm.base.fragment.BaseVmDbFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.ext.dismissLoadingExt
import me.hgj.jetpackmvvm.demo.app.ext.hideSoftKeyboard
import me.hgj.jetpackmvvm.demo.app.ext.showLoadingExt
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

/**
 * 描述　: Fragment基类
 */
abstract class BaseFragment<VM : BaseViewModel, DB : ViewDataBinding> : BaseVmDbFragment<VM, DB>() {

    /**
     * Delegates.notNull throws if these are read before assignment, and they are only assigned in
     * onViewCreated when a logged-in user is cached.
     */
    var uid by Delegates.notNull<Int>()
    var token by Delegates.notNull<String>()

    abstract override fun layoutId():Int

    /**
     * 读取已登录用户的信息，未登录时跳转登录
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        // This check runs before super.onViewCreated, so uid and token are already set when the
        // parent's onViewCreated runs.
        if (CacheUtil.isLogin()&&CacheUtil.getUserSmart()!=null) {
            uid = CacheUtil.getUserSmart()!!.userId
            token = CacheUtil.getUserSmart()!!.loginCode
        }else{
            activity?.let { appViewModel.toLogin(it) }
        }
        super.onViewCreated(view, savedInstanceState)
    }

    abstract override fun initView(savedInstanceState: Bundle?)

    override fun showLoading(message: String) {
        showLoadingExt(message)
    }

    override fun dismissLoading() {
        dismissLoadingExt()
    }

    override fun createObserver() {
    }

    override fun initData() {
    }

    //离开页面时收起软键盘
    override fun onPause() {
        super.onPause()
        activity.hideSoftKeyboard()
    }

    //-1 需要重新登录，0 成功
    fun dealErrorCode(error: Int) = when (error) {
        -1 -> {
            // For -1 the user is sent back to MainActivity and false is returned. dealErrorCode(0)
            // returns true, and dealErrorCode(5) returns false with no navigation.
            activityToLogin()
            false
        }
        0 -> true
        else -> false
    }

    fun activityToLogin() {
        // The login_tag extra of "-1" goes to the new MainActivity, and finishing the hosting
        // activity keeps the current screen from staying behind it.
        val intent = Intent(context, MainActivity::class.java)
        intent.putExtra("login_tag","-1")
        startActivity(intent)
        activity?.finish()
    }

    protected fun showToastPopup(msg: String) {
        val toastPopup = ToastPopup(
                context,
                1500, resources.getDrawable(R.drawable.toast_popup_bg, null),
                msg,
                14
        )
        // The popup is centred, drawn on a transparent background and not dismissed by touches
        // outside it.
        toastPopup.setPopupGravity(Gravity.CENTER)
        toastPopup.setBackgroundColor(Color.TRANSPARENT)
        toastPopup.setOutSideDismiss(false)
        toastPopup.showPopupWindow()
    }

    /**
     * This is empty here, so subclasses override it to load their data lazily.
     */
    override fun lazyLoadData() {}

    override fun lazyLoadTime(): Long {return 300}
}
