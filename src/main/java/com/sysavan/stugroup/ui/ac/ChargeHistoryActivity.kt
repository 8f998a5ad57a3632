/*
 * Lists charge history records in a one-level list layout with pull-to-refresh and load-more.
 * Every fetch goes through getData: the first load, retry and pull-to-refresh pass true, while the
 * list footer passes false. The observer either hands each result to loadListData, which updates
 * the adapter, load state and refresh views, or shows the error page when the result asks for
 * login.
 */
package com.sysavan.stugroup.ui.ac

import android.os.Bundle

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager

import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.adapter.ChargeHistoryAdapter
import com.sysavan.stugroup.viewmodel.ChargeHistoryViewModel
import com.kingja.loadsir.core.LoadService

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showLoading

class ChargeHistoryActivity : BaseActivity<ChargeHistoryViewModel, ActSmartOneLevelBinding>() {

    private lateinit var loadsir: LoadService<Any>
    /**
     * Starts empty, and rows arrive only through loadListData in the observer.
     */
    private val twoLevelAdapter = ChargeHistoryAdapter(arrayListOf())

    override fun layoutId(): Int {
        return R.layout.act_smart_one_level
    }

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)
        loadsir = loadServiceInit(mDatabind.swipeRefreshOneLevel) {
            //点击重试时触发的操作
            showLoading(loadsir)
            mViewModel.getData(true)
        }
        //下拉刷新
        mDatabind.swipeRefreshOneLevel.init {
            mViewModel.getData(true)
        }

        mDatabind.rcOneLevel.init(LinearLayoutManager(this), twoLevelAdapter).initFooter {
            mViewModel.getData(false)
        }
        // The title and the rounded white body background are set from code on the list layout.
        mDatabind.tvOneLevelName.text = "明细记录"
        mDatabind.rlRcBody.background = getDrawable(R.drawable.round_white_bg)
        mDatabind.imgBack.setOnClickListener { finish() }
        setNetStatus(mDatabind.imgWifiStatus)
        // The loading state is shown before the first fetch so that the observer's result replaces
        // it.
        showLoading(loadsir)
        mViewModel.getData(true)
    }

    override fun createObserver() {
        mViewModel.data.observe(this, Observer {
            // A login-required result skips the list update: the error page is shown and -1 is
            // passed to dealErrorCode in place of a server code.
            if (it.toLogin) {
                showError(loadsir)
                dealErrorCode(-1)
            } else {
                loadListData(
                    it,
                    twoLevelAdapter,
                    loadsir,
                    mDatabind.rcOneLevel,
                    mDatabind.swipeRefreshOneLevel
                )
            }
        })
    }

}
