/*
 * Shows the saved search history as tappable tags and passes a typed query on to the result
 * screen. The history is a single JSON array string kept through CacheUtil. This screen reads it
 * once in initView, fills the input from a tapped tag, and clears the history by storing an empty
 * string. New entries are written by SmartSearchResultActivity.searchBook.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActSmartSearchBinding
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.login.SmartSearchViewModel
import com.google.gson.Gson

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.util.CacheUtil

/**
 * 原由：用于搜索页面
 */
class SmartSearchActivity : BaseActivity<SmartSearchViewModel, ActSmartSearchBinding>() {

    //初始化View
    override fun initView(savedInstanceState: Bundle?) {
        //标题栏返回键
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        //绑定VM
        mDatabind.viewmodel = mViewModel
        //读取搜索历史
        var dataList: MutableList<String>? = null
        // An empty or missing cache string means there is no history, so the tag cloud is hidden
        // and the no-history text is shown instead.
        val cacheString = CacheUtil.getHistory()
        if (TextUtils.isEmpty(cacheString)) {
            mDatabind.cloudSearchHistory.visibility = View.GONE
            mDatabind.tvNoHistory.visibility = View.VISIBLE
        } else {
            //数据base
            dataList = Gson().fromJson(cacheString, List::class.java) as MutableList<String>?
            mDatabind.cloudSearchHistory.visibility = View.VISIBLE
            // The parsed list is kept for the tag click listener, which looks up the tapped
            // position in it and copies that term into the view model's searchContent.
            mDatabind.tvNoHistory.visibility = View.GONE
            //tag数据传入
            mDatabind.cloudSearchHistory.setTags(dataList)
            //tag 点击监听
            mDatabind.cloudSearchHistory.setOnTagClickListener { position ->
                val tagStr = dataList!![position]
                //搜索框自动填充
                mViewModel.searchContent.set(tagStr)
            }
        }

        //搜索按钮
        mDatabind.tvSubmitSearch.setOnClickListener {
            // The query goes over exactly as typed, without trimming. Trimming and saving it to
            // history happen on the result screen. This screen then finishes, so going back skips
            // it.
            val intent = Intent(this@SmartSearchActivity, SmartSearchResultActivity::class.java)
            val inputContent = mDatabind.clearEtSeacher.text.toString()
            intent.putExtra(Constants.SEARCH_CONTENT, inputContent)
            startActivity(intent)
            //kill掉当前页
            finish()
        }
        //删除历史按钮
        mDatabind.imgDeleteHistory.setOnClickListener {
            // The next initView reads the empty string stored here and shows the no-history text.
            mDatabind.cloudSearchHistory.visibility = View.GONE
            mDatabind.tvNoHistory.visibility = View.VISIBLE
            CacheUtil.setHistory("")
        }
        setNetStatus(mDatabind.imgWifiStatus)
    }

    override fun layoutId(): Int = R.layout.act_smart_search
}
