/*
 * Shows a paged message list in which back, retry, pull-to-refresh and load-more all route to
 * mViewModel.getNewsPages, with true used for the first page and false for the next one.
 * createObserver passes each page result to loadListData, which drives the adapter, the loadsir
 * status view and the refresh layout. Tapping an unread item reports it through saveNewsMsg and
 * opens a centered popup with its title and content. A successful save reloads the first page so
 * the list reflects the new read state.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.os.Bundle
import android.view.Gravity
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.NewsMsgInfo
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.adapter.NewsMsgAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.ui.popup.NewsMsgPopup
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.parseState

/**
 *description:消息中心
 */
class NewsMsgActivity : BaseActivity<RequestSmartHomeViewModel,ActSmartOneLevelBinding>(){
    private val adapter = NewsMsgAdapter(arrayListOf())
    private lateinit var footView: DefineLoadMoreView
    private lateinit var loadsir: LoadService<Any>
    override fun layoutId(): Int {
		return R.layout.act_smart_one_level
    }

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvOneLevelName.text="消息中心"
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        // The retry lambda refers to loadsir itself, so it only works once this assignment has
        // completed; retry shows the loading state and restarts from the first page.
        loadsir = mDatabind.swipeRefreshOneLevel.loadServiceInit {
            // 点击重试时触发的操作
            loadsir.showLoading()
            mViewModel.getNewsPages(true)
        }
        val manager = LinearLayoutManager(this, RecyclerView.VERTICAL, false)
        // Load-more passes false, so the view model fetches the following page instead of
        // restarting the list.
        footView = mDatabind.rcOneLevel.init(manager, adapter, true).initFooter {
            //触发加载更多时
            mViewModel.getNewsPages(false)
        }
		adapter.setClickBack(object :AdapterOPInterface{
			override fun <T> clickOP(ob: T) {
				val item = ob as NewsMsgInfo
				Gson().toJson(item)
				//判断是否已读 未读则需要setread 已读则不用
				if(item.isSee==0){
					mViewModel.saveNewsMsg(item.id)
				}
				showPop(item)
			}
		})
        mDatabind.swipeRefreshOneLevel.isEnabled=true
        mDatabind.swipeRefreshOneLevel.init {
            mViewModel.getNewsPages(true)
        }
		mDatabind.rlRcBody.background = getDrawable(R.drawable.shape_white_r12_bg)
        //请求第一页数据
        mViewModel.getNewsPages(true)
        setNetStatus(mDatabind.imgWifiStatus)

    }
	private  fun showPop(item: NewsMsgInfo){
		val popup = NewsMsgPopup(this)
		popup.setTitle(item.title)
		popup.setContent(item.content)
		popup.setPopupGravity(Gravity.CENTER)
		popup.showPopupWindow()
	}
    override fun createObserver() {
        mViewModel.newsPagesList.observe(this){
            // dealErrorCode is not followed by a return, so loadListData still runs on the same
            // result.
            if(it.toLogin){
				dealErrorCode(-1)
            }
            it.loadListData(adapter,loadsir,mDatabind.rcOneLevel,mDatabind.swipeRefreshOneLevel)
        }
		mViewModel.newsSaveData.observe(this){
			// A failed save only shows its errorMsg as a toast and leaves the list unchanged.
			parseState(it,{
				mViewModel.getNewsPages(true)
			},{
				showToastPopup(it.errorMsg)
			})
		}
    }
}
