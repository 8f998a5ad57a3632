/*
 * Lets the user choose between voice input and MIDI keyboard input, and lists the MIDI devices
 * reported by XSRMService. The mode lives in isVoiceStatus. It is read at start from the
 * "midi_status_tag" cache and changes only after the user confirms a TwoButtonPopup. Confirming
 * updates the service, the cache and the shared view model, and dismissing the popup re-syncs both
 * switches and the device list visibility. devicesListData rebuilds midiList in place for the
 * adapter, at start and on every MIDI connection status change. createObserver separately shows an
 * update popup when a newest-version result arrives.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.pm.PackageManager
import android.media.midi.MidiDeviceInfo
import android.os.Bundle
import android.os.Looper
import android.view.Gravity
import android.view.View

import androidx.lifecycle.Observer

import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.MidiDeviceBean
import com.sysavan.stugroup.databinding.ActSSetInputBinding
import com.sysavan.stugroup.ui.adapter.group.MidiDevicesInfoAdapter
import com.sysavan.stugroup.ui.impl.OPInterface
import com.sysavan.stugroup.ui.impl.PopupCallBack
import com.sysavan.stugroup.ui.popup.ShowVersionPopup
import com.sysavan.stugroup.ui.popup.TwoButtonPopup
import com.sysavan.stugroup.util.UpdateAppUtil
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.zennolia.xsrmservice.XSRMService

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.util.LogUtils

import razerdp.basepopup.BasePopupWindow

class SetInputActivity : BaseActivity<RequestSmartHomeViewModel, ActSSetInputBinding>() {


    /**
     * The same list instance is handed to MidiDevicesInfoAdapter. devicesListData clears and
     * refills it rather than replacing it, so the adapter keeps seeing the current entries.
     */
    var midiList = arrayListOf<MidiDeviceBean>()

    //当前选中的midi
    var currentDeviceInfo: MidiDeviceInfo? = null

    //true表示声音输入,false表示midi输入
    var isVoiceStatus = true

    override fun layoutId(): Int = R.layout.act_s_set_input

    override fun initView(savedInstanceState: Bundle?) {
        oprateBtn()

        setNetStatus(mDatabind.imgWifiStatus)

        //midi设备列表
        val midiDeviceAdapter = MidiDevicesInfoAdapter(midiList)
        mDatabind.recyclerDevicesList.adapter = midiDeviceAdapter

        // The cache holds true for MIDI mode and false for voice mode, and defaults to true, so a
        // first launch starts in MIDI mode with the device list shown.
        isMidiStatus = CacheUtil.getBooleanCache("midi_status_tag", true)
        showLog("midi状态 is isMidiStatus = ${isMidiStatus}")
        isVoiceStatus = !isMidiStatus
        mDatabind.scVoiceSetting.isChecked = isVoiceStatus
        mDatabind.scMidiSetting.isChecked = isMidiStatus
        // Must come after isVoiceStatus is set, because it hides or shows rlMidiList based on that
        // flag.
        updateMidiListView()
        //初始化获取是否开启midi状态
        XSRMService.getUseMidiKeyboard()
        devicesListData()

        // When MIDI mode is restored from the cache, the service is told again to use the MIDI
        // keyboard, passing true as the negation of isVoiceStatus.
        if (isMidiStatus) {
            XSRMService.setUseMidiKeyboard(!isVoiceStatus, this@SetInputActivity)
        }

        //midi连接监听
        onMidiStatusListener()
    }

    private fun oprateBtn() {
        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        // Both switch handlers only pick the popup text, because confirming in setVoiceMidiStatus
        // flips the mode whatever the type. Without the FEATURE_MIDI system feature, neither
        // switch can change the mode.
        mDatabind.scVoiceSetting.setOnClickListener {
            //判断是否支持midi
            if ((packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI))) {
                if (isVoiceStatus) {//当前是声音模式
                    setVoiceMidiStatus(4)
                } else {
                    setVoiceMidiStatus(3)
                }
            } else {
                showToastPopup("设备不支持MIDI功能")
            }
        }
        mDatabind.scMidiSetting.setOnClickListener {
            if ((packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI))) {
                if (!isVoiceStatus) {//当前是midi模式
                    setVoiceMidiStatus(1)
                } else {//当前是声音模式
                    setVoiceMidiStatus(0)
                }
            } else {
                showToastPopup("设备不支持MIDI功能")
            }
        }
    }


    /**
     * midi模式的接收   连接状态    0断开  1连接
     */
    private fun onMidiStatusListener() {
        // Every emitted value refreshes the device list, but only 0 and 1 show a toast, so the -1
        // posted when switching to voice mode refreshes silently.
        appViewModel.midiStatusType.observeInActivity(this@SetInputActivity, Observer {
            when (it) {
                0 -> {
                    showToastPopup("midi断开连接")
                }

                1 -> {
                    showToastPopup("midi已经连接")
                }
            }
            devicesListData()
        })
    }

    /**
     *  获取当前的Midi  列表   更新状态
     */
    fun devicesListData() {
        // Both the device list and the current device are read fresh on each call, so the
        // selection mark reflects the service's latest state.
        val deviceInfos = XSRMService.getMidiDeviceInfos()
        currentDeviceInfo = XSRMService.getCurrMidiDeviceInfo()
        midiList.clear()

        if (deviceInfos.isNullOrEmpty()) {
            //空列表布局
            mDatabind.recyclerDevicesList.visibility = View.GONE
            mDatabind.rlMidiEmpty.visibility = View.VISIBLE
        } else {
            var deviceManufacturer = ""
            var deviceProduct: String? = ""
            // The current device's manufacturer is normalized the same way as each listed device
            // below, with null or empty becoming empty, so the equality test compares like with
            // like.
            currentDeviceInfo?.let {
                //选中的设备
                deviceManufacturer = if (it.properties.getString("manufacturer").isNullOrEmpty()) {
                    ""
                } else {
                    it.properties.getString("manufacturer")!!
                }
                deviceProduct = it.properties.getString("product")
            }
            for (info in deviceInfos) {
                val manufacturer = if (info.properties.getString("manufacturer").isNullOrEmpty()) {
                    ""
                } else {
                    info.properties.getString("manufacturer")!!
                }
                val product = info.properties.getString("product")
                // A device is marked selected when both its manufacturer and product equal those
                // of the current device; two devices sharing both values would both be marked.
                val status = deviceManufacturer == manufacturer && deviceProduct == product

                // Example: manufacturer "Acme" and product "Keys 61" give the name "Acme - Keys
                // 61".
                val midiName = "${manufacturer}" + " - " + product
                showLog("midi 设备  = $midiName" + "   ....  ")
                val bean = MidiDeviceBean()
                bean.name = midiName
                bean.isSelected = status
                midiList.add(bean)
            }

            mDatabind.recyclerDevicesList.visibility = View.VISIBLE
            mDatabind.rlMidiEmpty.visibility = View.GONE
        }
        // Runs in both branches, so the adapter also drops old rows when the list has become
        // empty.
        mDatabind.recyclerDevicesList.adapter?.notifyDataSetChanged()
    }


    /**
     * type only chooses the confirmation text: 0 and 4 describe switching from voice to MIDI, and
     * 1 and 3 describe switching from MIDI to voice. Cancelling changes no state.
     */
    private fun setVoiceMidiStatus(type: Int) {
        val strPopup = TwoButtonPopup(this, object : PopupCallBack {
            override fun btnCall(btnType: Int, obj: Any) {
                if (btnType == 1) {
                    //点击确认
                    isVoiceStatus = !isVoiceStatus
                    XSRMService.setUseMidiKeyboard(!isVoiceStatus, this@SetInputActivity)
                    CacheUtil.setBooleanCache("midi_status_tag", !isVoiceStatus)
                    if (isVoiceStatus) {//声音模式
                        appViewModel.setMidiStatusType(-1)//重置状态
                    }

                    if (!isVoiceStatus) {
                        // On entering MIDI mode, the service's current device is read and selected
                        // again.
                        currentDeviceInfo = XSRMService.getCurrMidiDeviceInfo()
                        XSRMService.selectMidiDeviceInfo(currentDeviceInfo)
                    }
                }
            }
        })
        strPopup.setTitle("提示")
        when (type) {
            0 -> {//判断当前是声音,点击设置,需要判断是否要开启midi,
                strPopup.setContent("您将开启midi输入,同时关闭声音输入")
            }

            1 -> {//判断当前是midi,点击设置,需要判断是否要开启声音
                strPopup.setContent("您将关闭midi输入,同时开启声音输入")
            }

            3 -> {//判断当前是midi,点击设置,需要判断是否要开启声音,
                strPopup.setContent("您将开启声音输入,同时关闭midi输入")
            }

            4 -> {
                strPopup.setContent("您将关闭声音输入,同时开启midi输入")
            }
        }
        strPopup.setBtnLeft("取消")
        strPopup.setBtnRight("确认")

        strPopup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                // Runs after both confirm and cancel. A click has already changed the tapped
                // switch's checked state, so setting both switches from isVoiceStatus here
                // restores them after a cancel and keeps them mutually exclusive after a confirm.
                updateMidiListView()
                val isMainThread = Looper.myLooper() == Looper.getMainLooper()
                showLog(" -- 是否为主线程  = $isMainThread")
                mDatabind.scMidiSetting.isChecked = !isVoiceStatus
                mDatabind.scVoiceSetting.isChecked = isVoiceStatus
            }
        })
        strPopup.setPopupGravity(Gravity.CENTER)
        strPopup.setOutSideTouchable(false)
        strPopup.showPopupWindow()
    }

    private fun updateMidiListView() {
        mDatabind.rlMidiList.visibility = if (isVoiceStatus) {
            View.GONE
        } else {
            View.VISIBLE
        }
    }

    override fun createObserver() {


        //检查版本更新
        mViewModel.newestVersionData.observe(this) {
            parseState(it, {
                //这里可以拿到意图拿到的数据
                val upDateAppPopup = ShowVersionPopup(this)
                upDateAppPopup.setPopupGravity(Gravity.CENTER)
                upDateAppPopup.showPopupWindow()
                val url = it.url
                LogUtils.e("update ... url $url")
                // The update action is wired only when versionCode exceeds 13000. For example,
                // 13001 shows the update button, whose click calls downLoadApk with the url and
                // isForce, while 13000 or lower hides it.
                if (it.versionCode > 13000) {
                    upDateAppPopup.setUpdateVisible(true)

                    upDateAppPopup.op = (object : OPInterface {
                        override fun <T> clickOP(ob: T) {
                            UpdateAppUtil.downLoadApk(this@SetInputActivity, url, it.isForce)
                        }
                    })
                } else {
                    upDateAppPopup.setUpdateVisible(false)
                }
            })
        }
    }

}
