/*
 * Shows a two-column, paged list of books under the parent id passed in the intent, and sends a
 * tapped book either to SmartTwoLevelActivity or to a buy popup. initView reads the intent extras
 * and wires the load-state service, footer paging, pull-to-refresh and item clicks, then calls
 * lazyLoadData for the first page. Every load calls RequestSmartHomeViewModel.getPageBookData with
 * parentId as the second argument: true for a first page and false for the next page. Results come
 * back through bookData, which createObserver hands to loadListData.
 */
package com.sysavan.stugroup.ui.ac.level

import android.content.Intent
import android.os.Bundle
import android.view.View
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.data.smart.SmartMainItem
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.adapter.SmartOneLevelAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.util.LogUtils

class SmartOneLevelActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartOneLevelBinding>() {


    /**
     * Set from the PARENT_ID extra in initView, or -1 when the extra is absent; every page request
     * from this screen sends it.
     */
    var parentId = -1

    private val oneLevelAdapter = SmartOneLevelAdapter(arrayListOf())
    /**
     * Created in initView over the refresh layout, and used by both lazyLoadData and the observer,
     * so it must be assigned before either runs.
     */
    private lateinit var loadsir: LoadService<Any>

    private var footView: DefineLoadMoreView? = null

    override fun initView(savedInstanceState: Bundle?) {
        // Retry callback from the load-state view, which shows loading and reloads the first page.
        loadsir = mDatabind.swipeRefreshOneLevel.loadServiceInit {
            loadsir.showLoading()
            lazyLoadData()
        }


        addLoadingObserve(mViewModel)

        mDatabind.rlMidiStatus.visibility = View.VISIBLE

        val titleName = intent.getStringExtra(Constants.ACTIVITY_INTENT_TAG)
        parentId = intent.getIntExtra(Constants.PARENT_ID, -1)

        val titleType = intent.getIntExtra(Constants.TITLE_NAME, 0)

        mDatabind.tvOneLevelName.text = titleName.toString()
        val layoutManager = GridLayoutManager(this, 2, RecyclerView.VERTICAL, false)
        footView = mDatabind.rcOneLevel.init(layoutManager, oneLevelAdapter, true)
            .initFooter{
                // Footer load-more sends false with the same parentId, unlike the true that
                // lazyLoadData sends for a first page.
                mViewModel.getPageBookData(false,this.parentId,null)
            }

        oneLevelAdapter.op = object :AdapterOPInterface{
            override fun <T> clickOP(ob: T) {
                ob as OneLevelInfo
                // Example: tapping the third item gives 2, so only index 2 gets isSelect true. If
                // the position matches no index, nothing stays selected.
                val clickPosition = oneLevelAdapter.getItemPosition(ob)

                // Only the clicked item stays selected
                for ((index,data) in oneLevelAdapter.data.withIndex()){
                    data as OneLevelInfo
                    data.isSelect = clickPosition == index
                }
                // Redraws every row so the item that was selected before loses its highlight.
                oneLevelAdapter.notifyDataSetChanged()

                // When bookStatus equals 1, the next level opens with this book's name, cover,
                // count and its bookId as the new parent id. Any other value shows the buy popup
                // instead.
                if(ob.bookStatus == 1){
                    val intent = Intent(this@SmartOneLevelActivity, SmartTwoLevelActivity::class.java)
                    intent.putExtra(Constants.ACTIVITY_INTENT_TAG, ob.bookName)
                    intent.putExtra(Constants.IMAGE_PATH, ob.cover)
                    intent.putExtra(Constants.PARENT_ID, ob.bookId)
                    intent.putExtra(Constants.AMOUNT_TAG, ob.bookCount)
                    startActivity(intent)
                }else{
                    showBuyPop()
                }
            }
        }

        // The TITLE_NAME extra, or 0 if absent, becomes the adapter's type.
        oneLevelAdapter.type = titleType

        mDatabind.swipeRefreshOneLevel.run {

            isEnabled = true

            init {
                lazyLoadData()
            }
        }

        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        // The first load runs only after loadsir is assigned above, because lazyLoadData calls
        // showLoading on it.
        lazyLoadData()
        mDatabind.imgWifiStatus.run {
            setNetStatus(this)
        }
    }


    fun lazyLoadData(){
        LogUtils.e("...lazy load data ... ")
        loadsir.showLoading()
        mViewModel.getPageBookData(true,parentId,null)
    }



    fun initData() {
        val dataList = ArrayList<SmartMainItem>()
        for (dd in 1 until 8) {
            dataList.add(SmartMainItem(dd.toString(), dd))
        }

        oneLevelAdapter.notifyDataSetChanged()
    }

    /**
     * Refreshes the midi status row each time the screen returns to the foreground, not only when
     * it is created.
     */
    override fun onResume() {
        super.onResume()

        mDatabind.run {
            setMidiStatus(rlMidiStatus,imgMidiStatus,tvMidiStatus)
        }
    }

    override fun createObserver() {
        mViewModel.bookData.observe(this) { state ->
            if (state.toLogin){
                loadsir.showError()
                dealErrorCode(-1)
            }else{
                state.loadListData(oneLevelAdapter, loadsir, mDatabind.rcOneLevel, mDatabind.swipeRefreshOneLevel)
            }
        }
    }

    override fun layoutId(): Int = R.layout.act_smart_one_level
}
