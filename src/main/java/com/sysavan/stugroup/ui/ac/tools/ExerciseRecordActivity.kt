/*
 * Shows the user's recent practice list in a paged RecyclerView with pull-to-refresh, footer
 * load-more and a retry view. Every fetch goes through mViewModel.getPracticeList: it passes true
 * on the first load, on swipe refresh and on retry, and false from the footer. Each result comes
 * back through practiceInfoList, and createObserver hands it to loadListData. Tapping a row marks
 * it selected, then statusType decides between showBuyPop and opening ResourceListDetailActivity.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.ac.level.ResourceListDetailActivity
import com.sysavan.stugroup.ui.adapter.ExerciseRecordAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView

class ExerciseRecordActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartOneLevelBinding>() {
    private val recordAdapter: ExerciseRecordAdapter = ExerciseRecordAdapter(arrayListOf())
    /**
     * Load-state wrapper around swipeRefreshOneLevel; it is assigned in initView before any result
     * can arrive, since createObserver passes it to loadListData.
     */
    private lateinit var loadsir: LoadService<Any>
    private var footView: DefineLoadMoreView? = null
    /**
     * Copied once from appViewModel.userStatusType in initView; 0 sends clicks to showBuyPop and
     * any other value opens the detail screen, so a later change to userStatusType is not seen
     * here.
     */
    var statusType: Int = 0
    override fun layoutId(): Int = R.layout.act_smart_one_level

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvOneLevelName.text = "最近练习"
        // On retry from the load-state view, show the loading state and request with true again.
        loadsir = loadServiceInit(mDatabind.swipeRefreshOneLevel) {
            showLoading(loadsir)
            mViewModel.getPracticeList(true)
        }
        val manager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        recordAdapter.apply {
            setClickBack(object : AdapterOPInterface {
                override fun <T> clickOP(ob: T) {
                    val practiceInfo = ob as CollectInfo
                    //选中当前选择位置数据
                    val index: Int = recordAdapter.getItemPosition(practiceInfo)
                    recordAdapter.data.forEachIndexed { i, any ->
                        (any as CollectInfo).isSelect = index == i
                    }
                    // The whole list is redrawn so the previously selected row also loses its
                    // highlight.
                    recordAdapter.notifyDataSetChanged()
                    if (statusType == 0) {
                        showBuyPop()
                    } else {
                        startActivity(Intent(
                            this@ExerciseRecordActivity,
                            ResourceListDetailActivity::class.java
                        ).apply {
                            putExtra(Constants.ACTIVITY_INTENT_TAG, practiceInfo.name)
                            putExtra(Constants.SOURCE_INFO, practiceInfo.resourceId)
                        })
                    }
                }
            })
            statusType = appViewModel.userStatusType.value!!
            // The adapter only ever gets 0 or 1, because any non-zero status becomes 1.
            if (statusType == 0) {
                recordAdapter.setStatusTypes(0)  //默认
            } else {
                recordAdapter.setStatusTypes(1)  //已购
            }
        }
        mDatabind.swipeRefreshOneLevel.isEnabled = true
        //初始化 SwipeRefreshLayout
        mDatabind.swipeRefreshOneLevel.init {
            //触发刷新监听时请求数据
            mViewModel.getPracticeList(true)
        }
        footView = mDatabind.rcOneLevel.init(manager, recordAdapter, true).initFooter {
            mViewModel.getPracticeList(false)
        }
        mDatabind.rlRcBody.setBackground(
            getDrawable(R.drawable.shape_blue_r8_bg)
        )
        // The time is formatted once with DateTypeEnum.HHMM when the screen opens; nothing in this
        // class updates it afterwards.
        val now = DateUtils.getTodayDateString(DateTypeEnum.HHMM)
        mDatabind.tvOneTime.text = now
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        //请求列表数据
        mViewModel.getPracticeList(true)
        setNetStatus(mDatabind.imgWifiStatus)
    }

    /**
     * 创建liveData观察者
     */
    override fun createObserver() {
        mViewModel.practiceInfoList.observe(this) {
            // A toLogin result is passed to dealErrorCode(-1) and still goes on to loadListData
            // below.
            if (it.toLogin) {
                dealErrorCode(-1)
            }
            loadListData(it, recordAdapter, loadsir, mDatabind.rcOneLevel, mDatabind.swipeRefreshOneLevel)
        }
    }
}
