/*
 * Runs a book search for the term received from the search screen and lists the results, and the
 * user can search again from its own input field. searchBook records each non-blank term in the
 * JSON history kept by CacheUtil, shows the loading layout and asks RequestSearchViewModel for
 * results. createObserver then feeds each searchList result into the adapter and the LoadSir
 * layout. initView must set loadsir before its first searchBook call, because searchBook shows
 * loading on it. Tapping a result opens either a purchase popup or SmartDetailActivity, depending
 * on the user status read at start.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils

import androidx.recyclerview.widget.LinearLayoutManager

import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.CollectInfo
import com.sysavan.stugroup.databinding.ActSmartSearchResultBinding
import com.sysavan.stugroup.ui.ac.level.SmartDetailActivity
import com.sysavan.stugroup.ui.adapter.RecentExerciseAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSearchViewModel
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

/**
 * 原由：用于搜索结果页面
 */
class SmartSearchResultActivity : BaseActivity<RequestSearchViewModel, ActSmartSearchResultBinding>() {
    //搜索结果适配器
    private val oneLevelAdapter = RecentExerciseAdapter(arrayListOf())

    /**
     * Holds the term from the intent. Later searches read the input field instead, so this keeps
     * only the first term.
     */
    var searchContent = ""
    /**
     * Read once in initView. A value of 0 makes result taps show the purchase popup instead of the
     * detail page.
     */
    var statusType = 0
    //缺省布局管理
    private lateinit var loadsir : LoadService<Any>

    //初始化View
    override fun initView(savedInstanceState: Bundle?) {
        //获取intent传参
        searchContent = intent.getStringExtra(Constants.SEARCH_CONTENT).toString()
        // The !! throws if the app-wide status has no value yet when this screen opens.
        statusType = appViewModel.userStatusType.value!!
        //加载内容
        mDatabind.clearEtCounter.setContentText(searchContent)
        //缺省布局加载
        loadsir = mDatabind.swipeRefreshSearchResult.loadServiceInit {
            //重试,重新加载请求
            //key为输入框输入的搜索内容
            val key  =mDatabind.clearEtCounter.text.toString()
            //发起请求
            searchBook(key)

        }
        //适配器添加
        val layoutManager = LinearLayoutManager(this@SmartSearchResultActivity, LinearLayoutManager.VERTICAL, false)
        mDatabind.rcSearchResult.init(layoutManager, oneLevelAdapter,true)
        oneLevelAdapter.setClickBack(object : AdapterOPInterface{
            override fun <T : Any?> clickOP(ob: T) {
                if (statusType == 0){
                    showBuyPop()
                }else{
                    //跳转详情页
                    val entity = ob as CollectInfo
                    // The item is cast to CollectInfo, so the adapter must hold that type. The
                    // detail screen receives the item's top-level book name and id.
                    val intent = Intent(this@SmartSearchResultActivity, SmartDetailActivity::class.java)
                    intent.putExtra(Constants.ACTIVITY_INTENT_TAG, entity.topLevelBookName)
                    intent.putExtra(Constants.SOURCE_INFO, entity.id)
                    startActivity(intent)
                }
            }
        })

        //默认xml控件禁用下拉刷新
        mDatabind.swipeRefreshSearchResult.isEnabled = false

        //[点击事件区]
        //标题栏返回键
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        //搜索按钮
        mDatabind.tvSubmitSearch.setOnClickListener {
            searchBook(mDatabind.clearEtCounter.text.toString())
        }

        //发起搜索
        searchBook(searchContent)
        //挂载网络异常布局
        setNetStatus(mDatabind.imgWifiStatus)
    }

    /**
     * Called for the first search, the search button and the LoadSir retry. The blank check uses
     * the raw text, but the trimmed text is what gets saved and sent. So a term of only spaces is
     * searched as empty and is not recorded.
     */
    fun searchBook(contentStr:String){
       //去空格
        val contentStrReal = contentStr.trim()
        //搜索历史记录,允许为空，但是不记录
        if (!contentStr.isBlank()){
            val cacheString = CacheUtil.getHistory()
            var dataList: MutableList<String> = mutableListOf()
            // A history above 20 entries is cut to its first 20 before the new term is prepended,
            // so the stored list can hold up to 21. For example, 20 saved terms plus one new term
            // are written back as 21.
            if(!TextUtils.isEmpty(cacheString))  {
                //数据base
                dataList = Gson().fromJson(cacheString, List::class.java) as MutableList<String>
                //超过段落20个 则进行截取
                if (dataList.size > 20){
                    dataList = removeListCotnent(dataList)
                }
            }
            //判断有无重复历史，无，则放入
            if (!dataList.contains(contentStrReal)){
                //头插
                dataList.add(0,contentStrReal)
            }
            //重新选入record
            val str = Gson().toJson(dataList)
            // History is saved before the request, so a term stays recorded even if the search
            // fails. A term already in the list keeps its position instead of moving to the front.
            CacheUtil.setHistory(str)
        }
        // Loading is shown before each request. The searchList observer then updates this LoadSir
        // layout through loadListData.
        loadsir.showLoading()
        //加载数据
        mViewModel.getSearchBook(contentStrReal)
    }

    override fun createObserver() {
        //搜索结果集列表，可以假定为所有集合
        mViewModel.searchList.observe(this,{
            // A toLogin result triggers dealErrorCode(-1), and the same result is still passed to
            // loadListData afterward.
            if (it.toLogin) {
                dealErrorCode(-1)
            }
            //rv初始化相关
            it.loadListData(oneLevelAdapter, loadsir, mDatabind.rcSearchResult, mDatabind.swipeRefreshSearchResult)
        })

    }

    /**
     * 只保留前20项历史
     */
    fun removeListCotnent(array:List<String>):MutableList<String>{
        val stringArray = ArrayList<String>()
        // Copies indices 0 to 19, so the input needs at least 20 entries. searchBook calls this
        // only when there are more than 20.
        for (i in 0..19){
            stringArray.add(array[i])
        }
        return stringArray
    }


    override fun layoutId(): Int = R.layout.act_smart_search_result
}
