/*
 * Shows the crash details captured by CustomActivityOnCrash and reports them as a bug through
 * RequestRankingViewModel. initView fills mInfo with app version, OS, device and login identity,
 * displays the error text, then passes device, version and error fields to addBug.
 */
package com.sysavan.stugroup.ui.ac

import android.os.Build
import android.os.Bundle
import cat.ereza.customactivityoncrash.CustomActivityOnCrash
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.databinding.ErrorLayoutBinding
import com.sysavan.stugroup.viewmodel.home.RequestRankingViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

class ErrorActivity: BaseActivity<RequestRankingViewModel, ErrorLayoutBinding>() {
    /**
     * LinkedHashMap keeps the keys in the order they are put, and each value is read back by key
     * below.
     */
    private val  mInfo: MutableMap<String,String> = LinkedHashMap()
    override fun layoutId()= R.layout.error_layout

    override fun initView(savedInstanceState: Bundle?) {
        // The !! throws if the intent carries no crash details, so this screen depends on being
        // opened by the crash handler.
        val errorInfo = CustomActivityOnCrash.getAllErrorDetailsFromIntent(this, intent)!!

        mInfo.put("versionName","1.3.0")
        mInfo.put("versionCode","13000")
        mInfo.put("phoneVersion","android" + Build.VERSION.RELEASE)
        var phoneBrand = Build.BRAND//手机厂商

        mInfo.put("phoneBrand",phoneBrand)
        var phoneModel = Build.MODEL//手机型号

        mInfo.put("phoneModel",phoneModel)

        // When logged in, userName and phone are never put, so their lookups below return null.
        if(CacheUtil.isLogin()){
            val loginInfo = CacheUtil.getUserSmart() as LoginInfo
            mInfo.put("uid",loginInfo.userId.toString()+"")
            mInfo.put("loginCode",loginInfo.loginCode)

        }else{
            mInfo.put("uid","-1")
            mInfo.put("loginCode","未登陆")
            mInfo.put("userName","未登陆")
            mInfo.put("phone","未登陆")
        }

        val loginCode = mInfo.get("loginCode")
        val userName = mInfo.get("userName")
        val phone = mInfo.get("phone")
        // The !! is applied only to keys that are put on both branches, so these lookups never
        // throw.
        val versionName = mInfo.get("versionName")!!
        val versionCode = mInfo.get("versionCode")
        val phoneVersion = mInfo.get("phoneVersion")!!
        val phoneBrand1 = mInfo.get("phoneBrand")!!
        val phoneModel1 = mInfo.get("phoneModel")!!
        mDatabind.errorContent.text=errorInfo
        // Only brand, model, OS, version name and the error text come from collected data; the
        // numeric arguments are fixed.
        mViewModel.addBug(phoneBrand1,phoneModel1,phoneVersion,1,0,versionName,0,3, errorInfo.toString())
    }

}
