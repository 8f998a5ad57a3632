/*
 * Favorites list screen that shows collected books in a pull-to-refresh list with load-more
 * paging, and uses a LoadService for loading and retry states. Requests go through getCollectList:
 * true for the refresh and first-load paths, false for the load-more footer. Responses arrive on
 * collectInfoList, where loadListData feeds the adapter and updates the list, the refresh view and
 * the load state. Tapping an item marks it as the only selected row. Then, depending on statusType
 * read from the shared appViewModel, it either shows the buy popup or opens the resource detail
 * with the book name and id.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.ac.level.ResourceListDetailActivity
import com.sysavan.stugroup.ui.adapter.MyCollectAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.kingja.loadsir.core.LoadService
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView

class SmartMyCollectActivity :
    BaseActivity<RequestSmartResourcesViewModel, ActSmartOneLevelBinding>() {
    /**
     * Starts empty; rows appear only once loadListData receives a response.
     */
    private val collectAdapter: MyCollectAdapter = MyCollectAdapter(arrayListOf())
    override fun initView(savedInstanceState: Bundle?) {
        val topRes: String = "我的收藏"
        mDatabind!!.tvOneLevelName.text = topRes
        // loadsir must be assigned here, because onStart runs after initView and calls showLoading
        // on it. A retry shows loading again and requests the first page.
        loadsir = loadServiceInit(mDatabind!!.swipeRefreshOneLevel) {
            //点击重试时触发的操作
            loadsir.showLoading()
            mViewModel.getCollectList(true)
        }
        val linearLayoutManager = LinearLayoutManager(this@SmartMyCollectActivity)
        linearLayoutManager.orientation = LinearLayoutManager.VERTICAL
        // The load-more listener passes false, which separates a follow-up page request from the
        // refresh paths that pass true.
        footView = mDatabind!!.rcOneLevel.init(
            linearLayoutManager,
            collectAdapter,
            true
        ).initFooter(SwipeRecyclerView.LoadMoreListener {
            mViewModel.getCollectList(false)
        })
        collectAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                var collectInfo = ob as CollectInfo
                // The tapped item's position decides the selection. Tapping the item at index 2,
                // for example, sets isSelect true only at index 2 and false everywhere else.
                // notifyDataSetChanged then redraws every row so the old highlight clears.
                var position = collectAdapter.getItemPosition(collectInfo)
                collectAdapter.data.forEachIndexed { index, collectInfo ->
                    collectInfo.isSelect = position == index
                }
                collectAdapter.notifyDataSetChanged()
                // Users with status 0 get the buy popup instead of the detail screen.
                if (statusType == 0) {
                    showBuyPop()
                } else {
                    var intent = Intent(
                        this@SmartMyCollectActivity,
                        ResourceListDetailActivity::class.java
                    )
                    // The detail screen receives bookName under ACTIVITY_INTENT_TAG and bookId
                    // under SOURCE_INFO.
                    intent?.putExtra(
                        Constants.ACTIVITY_INTENT_TAG,
                        collectInfo.bookName
                    )
                    intent?.putExtra(
                        Constants.SOURCE_INFO,
                        collectInfo.bookId
                    )
                    startActivity(intent)
                }
            }
        })
        // The status is read once here, and the !! throws if userStatusType holds no value yet.
        // The adapter gets the same 0 or 1 so its rows match the click behaviour.
        statusType = appViewModel.userStatusType.value!!
        if (statusType == 0){
           collectAdapter.setStatusTypes(0)
        }else{
            collectAdapter.setStatusTypes(1)//已开通VIP情况
        }
        mDatabind!!.swipeRefreshOneLevel.isEnabled = true

        // Pull-to-refresh reloads from the first page, like the retry path.
        mDatabind!!.swipeRefreshOneLevel.init {
            mViewModel.getCollectList(true)
        }
        mDatabind!!.rlRcBody.background = getDrawable(R.drawable.shape_blue_r8_bg)


        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        setNetStatus(mDatabind.imgWifiStatus)
    }

    /**
     * Runs each time the screen becomes visible, including on return from the detail screen, so
     * the list is reloaded from the first page every time.
     */
    override fun onStart() {
        super.onStart()
        loadsir.showLoading()
        mViewModel.getCollectList(true)
    }

    /**
     * Stays 0 until initView overwrites it from appViewModel.
     */
    var statusType = 0 //会员状态  0,未登录 1，已开通vip
    override fun createObserver() {
        mViewModel.collectInfoList.observe(this, Observer{
            // A login request triggers the -1 handling, but the response is still passed to
            // loadListData afterwards.
            if (it.toLogin){
                dealErrorCode(-1)
            }
            loadListData(it, collectAdapter!!, loadsir, mDatabind!!.rcOneLevel, mDatabind!!.swipeRefreshOneLevel)
        })
    }

    /**
     * Both fields are lateinit and assigned in initView; reading them earlier throws.
     */
    private lateinit var footView: DefineLoadMoreView
    private lateinit var loadsir: LoadService<Any>
    override fun layoutId(): Int {
        return R.layout.act_smart_one_level
    }

}
