/*
 * Runs a WeChat QR-code login. It fetches signing parameters from the server and starts a
 * diff-device OAuth session with them. The session publishes the QR image and then the
 * authorization code through LiveData, and that code is exchanged for login info. Callers run
 * getWXParams, pass its WXParams result to getLoginCodeURL, then pass the wxCode value to wxLogin.
 * All sessions share one wxAuth instance, which each getLoginCodeURL call resets before starting a
 * new one.
 */
package com.sysavan.stugroup.viewmodel.login

import android.graphics.Bitmap
import android.graphics.BitmapFactory
import androidx.lifecycle.MutableLiveData
import com.sysavan.stugroup.app.wxID
import com.sysavan.stugroup.data.bean.LoginInfo
import com.sysavan.stugroup.data.bean.WXParams
import com.tencent.mm.opensdk.diffdev.DiffDevOAuthFactory
import com.tencent.mm.opensdk.diffdev.IDiffDevOAuth
import com.tencent.mm.opensdk.diffdev.OAuthErrCode
import com.tencent.mm.opensdk.diffdev.OAuthListener
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.request
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.state.ResultState
import me.hgj.jetpackmvvm.state.paresException
import me.hgj.jetpackmvvm.state.paresResult
import me.hgj.jetpackmvvm.util.LogUtils

class LoginSmartCodeViewModel: BaseViewModel() {
    var wxParams = MutableLiveData<ResultState<WXParams>>()
    var qrBitmap = MutableLiveData<ResultState<Bitmap>>()
    var wxCode = MutableLiveData<ResultState<String>>()
    var loginResult =MutableLiveData<ResultState<LoginInfo>>()
    val wxAuth: IDiffDevOAuth = DiffDevOAuthFactory.getDiffDevOAuth()

    fun getWXParams() {
        request({ httpRequestCoroutine.getWXParams() }, wxParams, true, "获取微信参数")
    }

    fun getLoginCodeURL(wxParams: WXParams) {
        // Clearing listeners, stopping and detaching any earlier session keeps an old listener
        // from still writing into qrBitmap or wxCode after a repeat call.
        wxAuth.removeAllListeners()
        wxAuth.stopAuth()
        wxAuth.detach()
        wxAuth.auth(wxID, "snsapi_userinfo", wxParams.noncestr, wxParams.timestamp, wxParams.signature, object : OAuthListener {
            override fun onQrcodeScanned() {
                LogUtils.debugInfo("已扫描二维码")
            }

            override fun onAuthFinish(errCode: OAuthErrCode?, message: String?) {
                LogUtils.debugInfo("授权结束")
                // On success the message is published as the authorization code. A null message
                // publishes nothing, so wxCode observers get no update.
                if (errCode == OAuthErrCode.WechatAuth_Err_OK) {
                    LogUtils.debugInfo("微信认证成功")
                    message?.let { paresResult(wxCode, it) }
                }
                else {
                    LogUtils.debugInfo("微信认证失败${errCode?.code}")
                    // A null error code becomes -1, so the exception always carries a code.
                    val e = AppException(errCode?.code?:-1, message)
                    paresException(wxCode, e)
                }

            }

            override fun onAuthGotQrcode(url: String?, bytes: ByteArray?) {
                LogUtils.debugInfo("得到二维码")
                // Non-null bytes are decoded as a whole into a Bitmap. If bytes is null, the elvis
                // branch publishes an error to qrBitmap instead.
                bytes?.let { byteArray ->
                    paresResult(qrBitmap, BitmapFactory.decodeByteArray(byteArray, 0, byteArray.size))
                }?: paresException(qrBitmap, AppException(-1, "获取微信二维码失败"))
            }

        })
    }

    /**
     * The code normally comes from wxCode, and the server's reply is published to loginResult.
     */
    fun wxLogin(code: String) {
        request({ httpRequestCoroutine.wxLogin(code) }, loginResult, true, "登录中")
    }
}
