/*
 * Shows the signed-in user's profile screen and lets the user change their avatar, account name
 * and password through centered popups. initView wires the click listeners and requests the user
 * info, and createObserver reacts to each view-model result. A loaded profile fills the name and
 * round avatar and stores the phone number. Avatar and name edits call updateUser, and a
 * successful update fetches the profile again so the screen refreshes. A password change runs as a
 * chain: validate locally, then check the old password, then call updatePasswordCode with the new
 * password and the stored phone.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.os.Bundle
import android.text.TextUtils
import android.view.Gravity
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartPersonBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.ui.impl.OPThreeArgImpl
import com.sysavan.stugroup.ui.popup.SelectHeaderPopup
import com.sysavan.stugroup.ui.popup.UpdateNamePopup
import com.sysavan.stugroup.ui.popup.UpdatePwdPopup
import com.sysavan.stugroup.util.MyTextUtils
import com.sysavan.stugroup.viewmodel.home.RequestSettingViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState
import net.lucode.hackware.magicindicator.buildins.UIUtil

class SmartPersonActivity : BaseActivity<RequestSettingViewModel, ActSmartPersonBinding>() {
    /**
     * Passed to the avatar popup as its default choice. Nothing in this class reassigns it.
     */
    var headerType = "1@2x.png"

    override fun initView(savedInstanceState: Bundle?) {
        oprateBtn()
        // Its result arrives through the userInfoData observer, which is also what sets phoneStr.
        mViewModel.getUserInfo()
        setNetStatus(mDatabind.imgWifiStatus)
    }

    private fun oprateBtn() {
        mDatabind.imgForgetBack.setOnClickListener {
            finish()
        }
        mDatabind.rlUserInfo.setOnClickListener {
            var headerPopup = SelectHeaderPopup(this)
            headerPopup.popupGravity = Gravity.CENTER
            headerPopup.showPopupWindow()
            // Outside taps are turned off, so the popup closes only through its own controls or
            // the calls below.
            headerPopup.setOutSideDismiss(false)
            headerPopup.setDefaultHeader(headerType)
            headerPopup.setCallBack(object : OPInterface {
                override fun <T> clickOP(ob: T) {
                    var url = ob as String
                    // Only the picked avatar value is sent. The nickname argument is passed as an
                    // empty string.
                    mViewModel.updateUser("", url)
                }
            })
        }
        mDatabind.rlAccoutName.setOnClickListener {
            var namePopup = UpdateNamePopup(this)
            namePopup.popupGravity = Gravity.CENTER
            namePopup.showPopupWindow()
            namePopup.setOutSideDismiss(false)
            namePopup.op = (object : OPInterface {
                override fun <T> clickOP(ob: T) {
                    var nickName = ob as String
                    // Invalid input only shows a toast and returns before dismiss, so the popup
                    // stays open for correction.
                    if (TextUtils.isEmpty(nickName)) {
                        showToastPopup("账号名称不能胃为空")
                        return
                    }
                    // The allowed length is 2 to 12 inclusive. For example, "A" (length 1) is
                    // rejected and a 12-character name is accepted.
                    if (nickName.length < 2 || nickName.length > 12) {
                        showToastPopup("账号名称需要在2-12个字符内")
                        return
                    }
                    namePopup.dismiss()
                    mViewModel.updateUser(nickName, "")
                }
            })
        }
        mDatabind.rlUpdatePwd.setOnClickListener {
            var popup = UpdatePwdPopup(this)
            popup.popupGravity = Gravity.CENTER
            popup.showPopupWindow()
            popup.setOutSideDismiss(false)
            popup.setClickArgBack(object : OPThreeArgImpl {
                override fun <T> clickOP(ob: T, arg1: String, arg2: String) {
                    var oldPwd = ob as String
                    pwd1Str = arg1
                    pwd2Str = arg2

                    // The checks run in order and stop at the first failure. The new password must
                    // be 5 to 16 characters, contain no Chinese characters and match the
                    // confirmation. For example, "abcd" fails the minimum-length check before the
                    // match is ever compared.
                    if (TextUtils.isEmpty(oldPwd)){
                        showToastPopup("请输入旧密码")
                        return
                    }
                    if (TextUtils.isEmpty(pwd1Str) || TextUtils.isEmpty(pwd2Str)) {
                        showToastPopup("请输入新密码和确认密码")
                        return
                    }
                    if (pwd1Str.length < 5) {
                        showToastPopup("密码最少5位")
                        return
                    }
                    if (pwd1Str.length >16) {
                        showToastPopup("密码最大16位")
                        return
                    }
                    if (MyTextUtils.isContainChinese(pwd1Str)) {
                        showToastPopup("密码中不能包含汉字")
                        return
                    }
                    if (pwd1Str != pwd2Str) {
                        showToastPopup("密码两次输入不一致")
                        return
                    }

                    popup.dismiss()
                    // The new password is not sent yet. The checkOldpwd observer sends it only
                    // after this check succeeds.
                    mViewModel.checkOldPassword(oldPwd)
                }
            })
        }
    }

    /**
     * These are lateinit. phoneStr must already be set by a user-info result before the
     * checkOldpwd observer reads it, and pwd1Str must be set by the password popup.
     */
    lateinit var phoneStr: String
    lateinit var pwd1Str: String
    lateinit var pwd2Str: String

    override fun layoutId(): Int {
        return R.layout.act_smart_person
    }

    override fun createObserver() {

        mViewModel.userInfoData.observe(this) { resultState ->
            parseState(resultState, { it ->
                mDatabind.tvUserName.setText(it.nickname)
                phoneStr = it.phone
                var headerUrl = it.avatar
                // An avatar value containing "http" is used as given. Any other value, such as a
                // relative path, is prefixed with a fixed base address.
                if (headerUrl.contains("http")) {
                    GlideUtil.disPlayRoundPic(
                        this,
                        mDatabind.imgHeader,
                        UIUtil.dip2px(this, 27.0),
                        it.avatar
                    )
                } else {
                    GlideUtil.disPlayRoundPic(
                        this,
                        mDatabind.imgHeader,
                        UIUtil.dip2px(this, 27.0),
                        "https://oss-bucket.example/" + it.avatar
                    )
                }
            }, {
                showToastPopup(it.message)
            })
        }

        mViewModel.updateUserInfoData.observe(this) { resultState ->
            parseState(resultState, { it ->
                showToastPopup("修改成功")
                //修改成功 要获取一下接口信息
                mViewModel.getUserInfo()
            }, {
                showToastPopup(it.message)
            })
        }
        mViewModel.checkOldpwd.observe(this) { resultState ->
            parseState(resultState, { it ->
                mViewModel.updatePasswordCode(pwd1Str, phoneStr)
            }, {
                showToastPopup(it.message.toString())
            })
        }
        mViewModel.updatepwdData.observe(this) { resultState ->
            parseState(resultState, { it ->
                dealErrorCode(-1)
            }, {
                showToastPopup(it.message.toString())
            })
        }
    }
}
