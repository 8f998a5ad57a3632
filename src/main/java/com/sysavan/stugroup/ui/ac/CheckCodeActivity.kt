/*
 * Collects a new password twice and, depending on a mode passed in the intent, either registers a
 * user or resets that user's password through LoginViewModel. initView reads the mode and phone
 * number from the intent, switches the heading, button text and top bars for that mode, then wires
 * the click handlers in btnOprate. The confirm button checks the input locally before it calls
 * addUser or updatePassword. createObserver watches the two result LiveData and closes the screen
 * on success, or shows the server's error message and stays open so the user can retry.
 */
package com.sysavan.stugroup.ui.ac

import android.os.Bundle
import android.text.TextUtils
import android.view.View
import androidx.lifecycle.Observer
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartCheckPwdBinding
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.MyTextUtils
import com.sysavan.stugroup.viewmodel.login.LoginViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState

class CheckCodeActivity:BaseActivity<LoginViewModel, ActSmartCheckPwdBinding>() {
    /**
     * 0 selects registration and 1 selects password reset; any other value keeps the layout
     * defaults, and the confirm button then sends nothing even when the input is valid.
     */
    var pagerType:Int=0
    var phone:String=""

    override fun layoutId()= R.layout.act_smart_check_pwd

    override fun initView(savedInstanceState: Bundle?) {
        pagerType = intent.getIntExtra(Constants.LOGIN_TAG,0)
        // Calling toString() on a missing extra gives the text "null", so phone is never a Kotlin
        // null here.
        phone = intent.getStringExtra(Constants.PHONE_TAG).toString()

        if(pagerType==0){
            mDatabind.tvWelcomeTag.text="注册账号"
            mDatabind.llRigesterCounter.visibility=View.VISIBLE
            mDatabind.tvLoginApp.text="完成"

            mDatabind.rlLoginTop.visibility=View.VISIBLE
            mDatabind.rlForgetTop.visibility=View.GONE
        }else if(1==pagerType){
            mDatabind.tvWelcomeTag.text="忘记密码"
            mDatabind.llRigesterCounter.visibility=View.GONE
            mDatabind.tvLoginApp.text="完成设置"

            mDatabind.rlLoginTop.visibility=View.GONE
            mDatabind.rlForgetTop.visibility=View.VISIBLE
        }
        setNetStatus(mDatabind.imgWifiStatus)
        setNetStatus(mDatabind.imgForgetStatus)
        btnOprate()
    }
    fun btnOprate(){
        mDatabind.imgForgetBack.setOnClickListener(){
            finish()
        }
        mDatabind.llRigesterCounter.setOnClickListener(){
            finish()
        }
        mDatabind.tvLoginApp.setOnClickListener(){
            var pwd = mDatabind.clearEtCounter.text.toString()
            var repeatPwd = mDatabind.clearEtPwd.text.toString()
            // Checks run in order (length, Chinese characters, then match), and the first one that
            // fails shows a toast and returns from this lambda only; for example "abcd" stops at 4
            // < 5 before the match is checked.
            if(!TextUtils.isEmpty(pwd) && !TextUtils.isEmpty(repeatPwd)){
                if(pwd.length<5){
                    showToastPopup("密码最少5位")
                    return@setOnClickListener
                }
                if(pwd.length>16){
                    showToastPopup("密码最大16位")
                    return@setOnClickListener
                }
               // Only pwd is checked for Chinese characters, and this is enough because repeatPwd
               // must equal it in the next check.
               if(MyTextUtils.isContainChinese(pwd)){
                   showToastPopup("密码中不能包含汉字")
                   return@setOnClickListener
               }
               if(!pwd.equals(repeatPwd)){
                   showToastPopup("密码两次输入不一致")
                   return@setOnClickListener
               }
               // Each request's outcome arrives later through the LiveData observed in
               // createObserver, not as a return value here.
               if(pagerType==0){
                   mViewModel.addUser(phone,pwd)
               }else if(1==pagerType){
                   mViewModel.updatePassword(phone,pwd)
               }
            }else{
                showToastPopup("请输密码和确认密码")
            }


        }
    }

    /**
     * parseState sends each result to its success or error lambda, so finish() runs only after the
     * server accepts the change.
     */
    override fun createObserver() {
        mViewModel.addUserData.observe(this, Observer { resultState ->
            parseState(resultState,{
                showToastPopup("注册成功")
                finish()
            },{
                showToastPopup(it.errorMsg)
            })
        })
        mViewModel.updatePwdData.observe(this, Observer { resultState ->
            parseState(resultState,{
                showToastPopup("密码修改成功")
                finish()
            },{
                showToastPopup(it.errorMsg)
            })
        })
    }
}
