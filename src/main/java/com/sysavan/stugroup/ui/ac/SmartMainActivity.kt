/*
 * Drives the app's home screen. initView builds two horizontal lists: category titles, and below
 * them the themes of the chosen category. The theme list carries an inflated header with date,
 * user, statistics and recent-practice sections. initView also wires the navigation rows and
 * checks MIDI support. Each onStart calls lazyLoadData, which shows the loading state and fires
 * five view-model requests; the observers in createObserver then fill the header, restore the
 * chosen title and push its themes through setClassBodyData. selectedTitleIndex and userStatusType
 * are shared by the click handlers and the observers, so a chosen title survives a reload and the
 * derived status gates recent-practice clicks.
 */
package com.sysavan.stugroup.ui.ac

import android.Manifest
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
import android.text.TextUtils
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import androidx.recyclerview.widget.LinearLayoutManager
import com.blankj.utilcode.util.LogUtils
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.OldClassBean
import com.sysavan.stugroup.data.bean.ThemeInfo
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.databinding.ActSmartMainBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.ac.group.PriceVipCenterActivity
import com.sysavan.stugroup.ui.ac.level.ResourceListDetailActivity
import com.sysavan.stugroup.ui.ac.level.SmartOneLevelActivity
import com.sysavan.stugroup.ui.ac.qz.GroupClassQZActivity
import com.sysavan.stugroup.ui.ac.tools.ExerciseRecordActivity
import com.sysavan.stugroup.ui.ac.tools.GuidePagerActivity
import com.sysavan.stugroup.ui.ac.tools.IntroduceListActivity
import com.sysavan.stugroup.ui.ac.tools.SettingActivity
import com.sysavan.stugroup.ui.ac.tools.SmartMyCollectActivity
import com.sysavan.stugroup.ui.ac.tools.SmartSearchActivity
import com.sysavan.stugroup.ui.ac.tools.SmartWorkCollectionActivity
import com.sysavan.stugroup.ui.adapter.group.ClassTitleAdapter
import com.sysavan.stugroup.ui.adapter.group.SmartMainGroupAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.popup.NewUserPopup
import com.sysavan.stugroup.ui.popup.UpDataVersionPopup
import com.sysavan.stugroup.util.CommonTools
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.util.UpdateAppUtil
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.util.date.TimeAndDateUtils
import com.sysavan.stugroup.util.date.TimeChangeDateFormatUtils
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import com.zennolia.xsrmservice.XSRMService
import io.reactivex.disposables.CompositeDisposable
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil
import me.hgj.jetpackmvvm.ext.parseState
import net.lucode.hackware.magicindicator.buildins.UIUtil
import razerdp.basepopup.BasePopupWindow
import java.util.ArrayList

class SmartMainActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartMainBinding>() {
    /**
     * Load-state wrapper around swipeRefreshMain. Its retry callback reruns lazyLoadData. It is
     * switched to success when a theme list is empty or the theme request fails with a code other
     * than -1.
     */
    private lateinit var loadsir: LoadService<Any>
    /**
     * Set to true when the class-status row asks for user info again, and reset when any
     * successful user-info result arrives.
     */
    var isCheckClassStatus = false

    /**
     * Position in titleAdapter of the chosen category. Index 0 shows the header and MIDI row and
     * sends type 0 to SmartOneLevelActivity; any other index hides them and sends type 1.
     */
    var selectedTitleIndex = 0
    /**
     * Last value passed to setUserType: 1 while the expiration time is still ahead, otherwise 0
     * when classStatus is 0 and 2 for other values. While it is 0, recent-practice rows open the
     * buy popup instead of the resource detail.
     */
    var userStatusType = 0

    var compsiteDispose = CompositeDisposable()

    /**
     * Theme list shown in recyclerView behind the header; created on first use in initView.
     */
    private val smartAdatper: SmartMainGroupAdapter by lazy { SmartMainGroupAdapter(arrayListOf()) }
    val titleAdapter: ClassTitleAdapter = ClassTitleAdapter(arrayListOf())
    var isForce = 0
    /**
     * Inflated once in initView. The observers and initPracticeView look up child views inside it,
     * and being lateinit, any access before initView throws.
     */
    lateinit var headerView: View

    override fun layoutId(): Int {
        return R.layout.act_smart_main
    }


    override fun initView(savedInstanceState: Bundle?) {
        // A retry from the load-state view reloads every home request, not just the failed one.
        loadsir = loadServiceInit(mDatabind.swipeRefreshMain) {
            lazyLoadData()
        }
        val smartManager = LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false)
        requestNecessaryPermissions()
        addLoadingObserve(mViewModel)
        mDatabind.recyclerView.init(smartManager, smartAdatper)
        // Inflated without a parent and then registered as the adapter header, so it scrolls
        // together with the themes in the same horizontal recycler.
        headerView = layoutInflater.inflate(R.layout.view_smart_main_top, null)
        smartAdatper.addHeaderView(headerView, -1, 0)
        // Pull-to-refresh is off; reloading happens through onStart and the load-state retry
        // instead.
        mDatabind.swipeRefreshMain.isEnabled=false
        // Sends the number 13000, and the newestVersionData observer compares the server's
        // versionCode against the same number.
        mViewModel.getNewestVersion("13000")
        val tvMoreExercise = headerView.findViewById<TextView>(R.id.tv_more_exercise)
        // Title click: the clicked bean's position becomes selectedTitleIndex, header and MIDI
        // visibility follow it, and only that bean keeps isSelect. Its themes then replace the
        // theme list. For example, clicking the third title sets index 2, hides the header and
        // MIDI row, and marks only item 2.
        titleAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                val bean = ob as OldClassBean
                val index = titleAdapter.getItemPosition(bean)
                selectedTitleIndex = index
                onTitleSelectedChanged(selectedTitleIndex)
                titleAdapter.data.forEachIndexed { index, oldClassBean ->
                    oldClassBean.isSelect = index == selectedTitleIndex
                }
                titleAdapter.notifyDataSetChanged()
                setClassBodyData(bean.themeList)
            }
        })

        mDatabind.recyclerClassTitle.adapter = titleAdapter
        val layoutManager = LinearLayoutManager(
            this,
            LinearLayoutManager.HORIZONTAL,
            false
        )
        mDatabind.recyclerClassTitle.layoutManager = layoutManager
        // On devices reporting the MIDI feature, a cached flag that is true (also true when never
        // stored) turns the MIDI keyboard on; a stored false leaves it untouched here. Devices
        // without the feature get a toast and the flag saved as false.
        if (packageManager.hasSystemFeature(PackageManager.FEATURE_MIDI)) {
            val cBack = CacheUtil.getBooleanCache("midi_status_tag", true)
            if (cBack) {
                XSRMService.setUseMidiKeyboard(cBack, this)
            }
        } else {
            showToastPopup("设备不支持MIDI功能")
            CacheUtil.setBooleanCache("midi_status_tag", false)
        }
        // The header date reads as today's date, two spaces, then its weekday, both in YYYYMMDD
        // form as input.
        val date = DateUtils.getTodayDateString(DateTypeEnum.YYYYMMDD)
        val weekDay = DateUtils.getWeekDateString(date, DateTypeEnum.YYYYMMDD)
        val tvDate = headerView.findViewById<TextView>(R.id.tv_date)
        tvDate?.text = "$date  $weekDay"
        DoubleClickHelper.click(tvMoreExercise) {
            startActivity(Intent(this, ExerciseRecordActivity::class.java))
        }
        // Theme click: marks only the clicked theme, then opens SmartOneLevelActivity with the
        // theme name and id. It adds a type of 0 when the first category is selected and 1 for any
        // other.
        smartAdatper.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                val bean = ob as ThemeInfo
                val index = smartAdatper.getItemPosition(bean)
                smartAdatper.data.forEachIndexed { i, item ->
                    item.isSelect = i == index
                }
                smartAdatper.notifyDataSetChanged()
                val type = if (selectedTitleIndex == 0) 0 else 1
                val intent = Intent(this@SmartMainActivity, SmartOneLevelActivity::class.java)
                intent.putExtra(Constants.ACTIVITY_INTENT_TAG, bean.themeName)
                intent.putExtra(Constants.PARENT_ID, bean.themeId)
                intent.putExtra(Constants.TITLE_NAME, type)
                startActivity(intent)
            }
        })
        // Each row below starts its own screen with no extras.
        mDatabind.rlWrokCollection.setOnClickListener {
            startActivity(Intent(this, SmartWorkCollectionActivity::class.java))
        }
        mDatabind.rlMyPurchase.setOnClickListener {
            startActivity(Intent(this, MyPurchaseActivity::class.java))
        }
        mDatabind.rlMyCollect.setOnClickListener {
            startActivity(Intent(this, SmartMyCollectActivity::class.java))
        }
        mDatabind.rlGuidePager.setOnClickListener {
            startActivity(Intent(this, IntroduceListActivity::class.java))
        }
        mDatabind.rlSmartSetting.setOnClickListener {
            startActivity(Intent(this, SettingActivity::class.java))
        }
        mDatabind.rlChargeCenter.setOnClickListener {
            startActivity(Intent(this, PriceVipCenterActivity::class.java))
        }
        mDatabind.rlSearchSmart.setOnClickListener {
            startActivity(Intent(this, SmartSearchActivity::class.java))
        }
        // Requests user info again; the userInfoData observer then recomputes the status and the
        // header.
        mDatabind.rlClassStatus.setOnClickListener {
            isCheckClassStatus = true
            mViewModel.getUserInfo()
        }
        mDatabind.imgQZplay.setOnClickListener {
            startActivity(Intent(this, GroupClassQZActivity::class.java))
        }
    }

    /**
     * Index 0 shows both the header and the MIDI row. Any other index hides them, touching each
     * view only when it is currently visible.
     */
    fun onTitleSelectedChanged(titleType: Int) {
        if (titleType == 0) {
            mDatabind.rlMidiStatus.visibility = View.VISIBLE
            headerView.visibility = View.VISIBLE
        } else {
            if (headerView.visibility == View.VISIBLE) {
                headerView.visibility = View.GONE
            }
            if (mDatabind.rlMidiStatus.visibility == View.VISIBLE) {
                mDatabind.rlMidiStatus.visibility = View.GONE
            }
        }
    }

    /**
     * Opens the guide at most once: the first-run flag is cleared right after GuidePagerActivity
     * starts, so later calls do nothing.
     */
    fun checkFristGuideStatus() {
        if (CacheUtil.isFirst()) {
            startActivity(Intent(this, GuidePagerActivity::class.java))
            CacheUtil.setFirst(false)
        }
    }


    /**
     * Kept so that a call to alertGetNewUserCoin while this popup is still showing returns early
     * instead of stacking popups.
     */
    private var userPopup: NewUserPopup? = null
    /**
     * Builds a fresh popup whenever none is showing. Its getCoin callback claims the coin. On
     * success it reloads user info so the header and status refresh; on failure it shows the error
     * message and hands the code to dealErrorCode.
     */
    override fun alertGetNewUserCoin() {
        if (userPopup?.isShowing == true) return
        userPopup = NewUserPopup(this)
        userPopup?.getCoin = {
            mViewModel.getNewUserCoin({//领取成功刷新状态
                mViewModel.getUserInfo()
            }, {
                showToastPopup(it.errorMsg)
                dealErrorCode(it.errCode)
            })
        }
        userPopup?.showPopupWindow()
    }

    override fun updateUserCoin() {
        super.updateUserCoin()
    }

    /**
     * Shows loading, then issues five independent requests. Each result is handled by its own
     * observer in createObserver, and only the theme-list observer ends the loading state.
     */
    fun lazyLoadData() {
        loadsir.showLoading()
        mViewModel.getDpThemeList()
        mViewModel.getUserInfo()
        mViewModel.checkStudentRole()
        mViewModel.getPracticeStatistics()
        mViewModel.getHomePracticeList()
    }

    // BaseQuickAdapter.data has an internal setter
    @Suppress("INVISIBLE_MEMBER", "INVISIBLE_SETTER")
    override fun createObserver() {
        // Results of this request are parsed, but success and errors are not acted on here.
        mViewModel.newStatusData.observe(this) { resultState ->
            parseState(resultState, {})
        }
        // On success, fills the header name and a round avatar with 20dp corners and a default
        // image. It then publishes the user to appViewModel and derives the status from the
        // expiration time.
        mViewModel.userInfoData.observe(this) { resultState ->
            parseState(resultState, {
                val imgUserHeader = headerView.findViewById<ImageView>(R.id.img_user_header)
                headerView.findViewById<TextView>(R.id.tv_user_name).text = it.nickname
                GlideUtil.disPlayRoundPic(
                    this,
                    imgUserHeader,
                    UIUtil.dip2px(this, 20.0),
                    it.avatar,
                    R.mipmap.header_login_1
                )
                appViewModel.userData.value = it
                isCheckClassStatus = false
                val guide = it.guide
                LogUtils.e("指导 .. guidie = $guide  ")
                // Any guide value other than 1 runs the first-run guide check and calls
                // updateUser.
                if (guide != 1) {
                    checkFristGuideStatus()
                    mViewModel.updateUser()
                }
                // The status is only derived when expirationTime is present and parses as
                // YYYYMMDD_HHMMSS. Otherwise setUserType is not called and the previous status
                // stays.
                if (!it.expirationTime.isNullOrBlank()) {
                    val expirationDate = TimeAndDateUtils.dateStringToDate(
                        it.expirationTime,
                        DateTypeEnum.YYYYMMDD_HHMMSS
                    )
                    if (expirationDate != null) {
                        // A positive number of seconds from today to the expiration means still
                        // valid, giving status 1; for example, an expiration a day ahead gives
                        // about 86400. An expiration already passed falls back to classStatus: 0
                        // gives status 0, any other value 2.
                        if (TimeUtil.secondsBetween(DateUtils.getTodayDate(), expirationDate) > 0) {
                            // The date range is only written when both timestamps have at least
                            // ten characters. Both are reformatted to YYYYMMDD_NODE and shown as
                            // created-expiration.
                            if (it.expirationTime.length > 9 && it.stuRoleCreatedAt.length > 9) {
                                it.expirationTime.substring(0, 10)
                                it.stuRoleCreatedAt.substring(0, 10)
                                val expiration = TimeChangeDateFormatUtils.changeDateStringFormat(
                                    it.expirationTime,
                                    DateTypeEnum.YYYYMMDD_HHMMSS,
                                    DateTypeEnum.YYYYMMDD_NODE
                                )
                                val created = TimeChangeDateFormatUtils.changeDateStringFormat(
                                    it.stuRoleCreatedAt,
                                    DateTypeEnum.YYYYMMDD_HHMMSS,
                                    DateTypeEnum.YYYYMMDD_NODE
                                )
                                showLog("过期时间 =$expiration  ; 创建时间 =$created")
                                headerView.findViewById<TextView>(R.id.tv_vip_wait_tag).text =
                                    "$created-$expiration"
                            }
                            setUserType(1)
                        } else if (it.classStatus == 0) {
                            setUserType(0)
                        } else {
                            setUserType(2)
                        }
                    }
                }
            })
        }
        mViewModel.practiceHomeData.observe(this) { resultState ->
            parseState(resultState, {
                // The recent-practice block is rebuilt from a copy of the result's records.
                initPracticeView(it.copy().records)
            })
        }
        mViewModel.newestVersionData.observe(this) { resultState ->
            parseState(resultState, {
                // The update popup appears only when the server's versionCode exceeds 13000.
                // Contents equal to the text null keep the previous versionContents, and otherwise
                // they replace it.
                if (it.versionCode > 13000) {
                    it.contents?.let { contents ->
                        if ("null" != contents) {
                            versionContents = contents
                        }
                    }
                    popwindowUpdate(it.isForce, it.url)
                }
            })
        }
        mViewModel.statisticsData.observe(this) { resultState ->
            parseState(resultState, {
                // Today's and all-time practice counts go into the header as plain numbers.
                val tvTodayNumber = headerView.findViewById<TextView>(R.id.tv_today_number)
                val tvTotalNumber = headerView.findViewById<TextView>(R.id.tv_total_number)
                tvTodayNumber.text = it.todayCount.toString()
                tvTotalNumber.text = it.allCount.toString()
            })
        }
        // Restores the previous selection: an index past the new list's end resets to 0, and the
        // bean at that index is marked and its themes shown. For example, index 3 with a 2-item
        // list resets to 0. An empty list only ends the loading state.
        mViewModel.themeListData.observe(this) { resultState ->
            parseState(resultState, {
                val list = it as MutableList<OldClassBean>
                if (list.isNotEmpty() && list.size > 0) {
                    if (selectedTitleIndex >= list.size) {
                        selectedTitleIndex = 0
                    }
                    val bean = list[selectedTitleIndex]
                    bean.isSelect = true
                    setClassBodyData(bean.themeList)
                } else {
                    loadsir.showSuccess()
                }
                // Assigned after marking, so the adapter already holds the marked bean when it is
                // notified.
                titleAdapter.data = list
                // The title bar only appears with two or more categories; a single category hides
                // it.
                if (list.size > 1) {
                    mDatabind.rlClassTitle.visibility = View.VISIBLE
                } else {
                    mDatabind.rlClassTitle.visibility = View.GONE
                }
                titleAdapter.notifyDataSetChanged()
            }, {
                // Error code -1 sends the user to login. Other errors just end the loading state
                // and leave the old titles.
                if (it.errCode == -1) {
                    appViewModel.toLogin(this)
                } else {
                    loadsir.showSuccess()
                }
            })
        }
    }

    /**
     * Release notes kept from the last version response. popwindowUpdate reads them and turns each
     * @@ into a line break.
     */
    var versionContents = ""
    /**
     * Keeps the status locally for click checks and also shares it through appViewModel.
     */
    fun setUserType(statusType: Int) {
        userStatusType = statusType
        appViewModel.setUserStatus(statusType)
    }

    /**
     * An empty list shows the empty block. Otherwise the recent-exercise rows are cleared and
     * rebuilt, with at most three rows.
     */
    fun initPracticeView(practiceList: ArrayList<CollectInfo>) {
        val lengthReset = practiceList.size
        val relEmpty: RelativeLayout = headerView.findViewById(R.id.rl_practice_empty)
        val relBody = headerView.findViewById<RelativeLayout>(R.id.rl_practice_body)
        if (lengthReset < 1) {
            relEmpty.visibility = View.VISIBLE
            relBody.visibility = View.GONE
        } else {
            relEmpty.visibility = View.GONE
            relBody.visibility = View.VISIBLE
            val llPracticeRecent = headerView.findViewById<LinearLayout>(R.id.ll_recent_exercise)
            llPracticeRecent.removeAllViews()
            // maxSize is the last index shown: three or more items give 2 (three rows), two items
            // give 1, and one item gives 0.
            val maxSize = if (lengthReset >= 3) 2 else lengthReset - 1
            for (i in 0..maxSize) {
                val item = practiceList[i]
                val strGson = Gson().toJson(item)
                val item_layout =
                    layoutInflater.inflate(R.layout.item_recent_exercise_main, null)
                val tvSongName = item_layout.findViewById<TextView>(R.id.tv_song_name)
                val tv_bookName = item_layout.findViewById<TextView>(R.id.tv_book_name)
                tvSongName.text = item.name
                tv_bookName.text = item.topLevelBookName
                // Row index 1 gets no top margin; rows 0 and 2 get a 2dp top margin.
                if (i == 1) {
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    llPracticeRecent.addView(item_layout, params)
                } else {
                    val topDip = CommonTools.dip2px(this@SmartMainActivity, 2f)
                    val params = LinearLayout.LayoutParams(
                        LinearLayout.LayoutParams.MATCH_PARENT,
                        LinearLayout.LayoutParams.WRAP_CONTENT
                    )
                    params.topMargin = topDip
                    llPracticeRecent.addView(item_layout, params)
                }
                item_layout.setOnClickListener {
                    // Status 0 opens the buy popup. Any other status opens
                    // ResourceListDetailActivity with the item's name and resourceId.
                    if (userStatusType == 0) {
                        showBuyPop()
                    } else {
                        val info =
                            SmartHomeInfo()
                        info.topLevelBookName = item.topLevelBookName
                        info.presource = item.resource
                        info.name = item.bookName
                        info.presource.collectionStatus = 0
                        val toStr = Gson().toJson(info)
                        val intent = Intent(this, ResourceListDetailActivity::class.java)
                        intent.putExtra(Constants.ACTIVITY_INTENT_TAG, item.name)
                        intent.putExtra(Constants.SOURCE_INFO, item.resourceId)
                        startActivity(intent)
                    }
                }
            }
        }
    }

    /**
     * Runs on every return to this screen, so all home data is reloaded and the MIDI row is
     * refreshed each time.
     */
    override fun onStart() {
        super.onStart()
        lazyLoadData()
        val rl = mDatabind.rlMidiStatus
        val imgMidi = mDatabind.imgMidiStatus
        val tvMidi = mDatabind.tvMidiStatus
        setMidiStatus(rl, imgMidi, tvMidi)
    }

    /**
     * A non-empty list goes to loadListData as a successful, refreshing page with no more pages to
     * load. An empty list only ends the loading state and leaves the adapter contents untouched.
     */
    fun setClassBodyData(themeList: ArrayList<ThemeInfo>) {
        if (themeList.isNotEmpty()) {
            val listDataUiState = ListDataUiState(
                isSuccess = true,
                isRefresh = true,
                isEmpty = false,
                hasMore = false,
                isFirstEmpty = false,
                listData = themeList,
                listSize = themeList.size
            )
            loadListData(
                listDataUiState,
                smartAdatper,
                loadsir,
                mDatabind.recyclerView,
                mDatabind.swipeRefreshMain
            )
        } else {
            loadsir.showSuccess()
        }
    }

    /**
     * Shows the update popup with versionContents, or a default title when that is empty. Tapping
     * update downloads the APK from url and dismisses the popup, and outside taps do not dismiss
     * it. isForce decides whether the close control is shown; when it is 1, any dismissal,
     * including the one after the update tap, finishes this activity.
     */
    fun popwindowUpdate(isForce: Int, url: String) {
        val context = if (!TextUtils.isEmpty(versionContents)) {
            if (versionContents.contains("@@")) {
                versionContents.replace("@@", "\n")
            } else {
                versionContents
            }
        } else {
            "版本更新"
        }
        val updateView =
            UpDataVersionPopup(this, context)
        updateView.setUpVersionClickListener {
            UpdateAppUtil.downLoadApk(this, url, isForce)
            updateView.dismiss()
        }
        updateView.setOutSideDismiss(false)
        updateView.setPopupGravity(Gravity.CENTER)
        updateView.setCloseHideOrShow(isForce)
        updateView.showPopupWindow()
        // The listener is attached after showing, but it still covers the update-button dismissal,
        // since that can only happen later.
        updateView.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
            override fun onDismiss() {
                if (1 == isForce) {
                    finish()
                }
            }
        })
    }


    /**
     * Matches the request in requestNecessaryPermissions with its result in
     * onRequestPermissionsResult.
     */
    private val REQUEST_CODE_CONTACT = 101
    private fun requestNecessaryPermissions() {
        val permissions = arrayOf(
            Manifest.permission.READ_EXTERNAL_STORAGE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.INTERNET,
            Manifest.permission.RECORD_AUDIO,
            Manifest.permission.ACCESS_NETWORK_STATE,
            Manifest.permission.REQUEST_INSTALL_PACKAGES,
            Manifest.permission.SYSTEM_ALERT_WINDOW
        )
        // As soon as any one permission is missing, the whole set is requested in a single call,
        // and break stops further checks.
        for (str in permissions) {
            if (checkSelfPermission(str) != PackageManager.PERMISSION_GRANTED) {
                //申请权限
                this.requestPermissions(permissions, REQUEST_CODE_CONTACT)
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
        // Only the first denied entry matters: checkAndroidInstall runs once and the remaining
        // results are not examined.
        if (requestCode == REQUEST_CODE_CONTACT) {
            for (index in grantResults.indices) {
                if (grantResults[index] == PackageManager.PERMISSION_DENIED) {
                    checkAndroidInstall()
                    return
                }
            }
        }
    }

    fun checkAndroidInstall() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) { //8.0以上
            packageManager.canRequestPackageInstalls()
        }
    }


    private fun nomal() {
        // Cancel dismisses the dialog. The settings button starts the unknown-app-sources settings
        // screen with request code 100.
        val listener =
            DialogInterface.OnClickListener { dialog, which ->
                when (which) {
                    DialogInterface.BUTTON_NEGATIVE -> {
                        dialog.dismiss()
                    }
                    DialogInterface.BUTTON_POSITIVE -> {
                        val packageURI: Uri = Uri.parse("package:$packageName")
                        val intent: Intent = Intent(
                            Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES
                        )
                        startActivityForResult(intent, 100)
                    }
                }
            }
        val dialog: AlertDialog.Builder = AlertDialog.Builder(this)
        dialog.setIcon(R.mipmap.group_student_logo)
        dialog.setTitle("权限")
        dialog.setMessage("版本更新· 陪练功能· 图片下载·需要开启相关权限后才能使用")
        dialog.setNegativeButton("取消", listener)
        dialog.setPositiveButton("去设置", listener)
        val show = dialog.create()
        show.show()
        // The positive button is recoloured only after show(), since AlertDialog returns its
        // buttons once the dialog is shown.
        show.getButton(AlertDialog.BUTTON_POSITIVE).setTextColor(Color.BLACK)
    }

    /**
     * Builds an intent for this app's page in system settings. NEW_TASK lets it start from any
     * context. API 9 and above use the details action with a package URI; older levels name the
     * settings activity by class and pass the package as an extra.
     */
    fun getAppDetailSettingIntent(context: Context): Intent {
        val localIntent = Intent()
        localIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (Build.VERSION.SDK_INT >= 9) {
            localIntent.action = "android.settings.APPLICATION_DETAILS_SETTINGS"
            localIntent.data = Uri.fromParts("package", context.packageName, null)
        } else if (Build.VERSION.SDK_INT <= 8) {
            localIntent.action = Intent.ACTION_VIEW
            localIntent.setClassName(
                "com.android.settings",
                "com.android.settings.InstalledAppDetails"
            )
            localIntent.putExtra(
                "com.android.settings.ApplicationPkgName",
                context.packageName
            )
        }
        return localIntent
    }
}
