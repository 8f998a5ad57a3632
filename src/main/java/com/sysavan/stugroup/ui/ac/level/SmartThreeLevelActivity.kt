/*
 * Shows a vertical, paged list of items under the parent id from the intent, with a rounded header
 * image and title, and opens ResourceListDetailActivity for a tapped item. It reuses the two-level
 * layout binding and RequestSmartHomeViewModel. Unlike the one-level screen, it passes parentId as
 * the third argument of getPageBookData, with null as the second. initView wires back navigation,
 * the load-state service, item clicks, footer paging and pull-to-refresh before the first
 * lazyLoadData call. createObserver sends each bookData state either to loadListData or to the
 * error path.
 */
package com.sysavan.stugroup.ui.ac.level

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.databinding.ActSmartTwoLevelBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.adapter.SmartThreeLevelAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.google.gson.Gson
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
import net.lucode.hackware.magicindicator.buildins.UIUtil

class SmartThreeLevelActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartTwoLevelBinding>() {

    /**
     * Set from the PARENT_ID extra, or -1 if absent, and sent as the third argument of every page
     * request.
     */
    var parentId = -1
    private val twoLevelAdapter = SmartThreeLevelAdapter(arrayListOf())
    private var footView: DefineLoadMoreView? = null
    private lateinit var loadsir: LoadService<Any>

    override fun initView(savedInstanceState: Bundle?) {

        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        // Retry from the load-state view reloads the first page, and lazyLoadData itself shows the
        // loading view.
        loadsir = mDatabind.swipeRefreshTwoLevel.loadServiceInit {
            lazyLoadData()
        }


        addLoadingObserve(mViewModel)

        val title = intent.getStringExtra(Constants.ACTIVITY_INTENT_TAG)
        val imgePath = intent.getStringExtra(Constants.IMAGE_PATH)
        parentId = intent.getIntExtra(Constants.PARENT_ID, -1)



        // The header image loads only when IMAGE_PATH is non-empty. The path is appended to a
        // fixed base and drawn with a corner radius of 20dp converted to pixels.
        if (!TextUtils.isEmpty(imgePath)) {

            val bookPath  = "https://assets.example/" + imgePath
            GlideUtil.disPlayRoundPic(
                this,
                mDatabind.bookImg,
                UIUtil.dip2px(this, 20.0),
                bookPath
            )
        }

        mDatabind.tvOneLevelName.text = title.toString()
        mDatabind.bookName.text = title.toString()
        val linearLayout = LinearLayoutManager(this, RecyclerView.VERTICAL, false)

        twoLevelAdapter.op = object :AdapterOPInterface{
            override fun <T> clickOP(ob: T) {
                ob as OneLevelInfo
                // Selection is exclusive: result is the tapped item's index, for example 1 for the
                // second row, and after the loop only that index keeps isSelect true.
                val result = twoLevelAdapter.getItemPosition(ob)

                // Only the clicked item stays selected
                for((index, data) in twoLevelAdapter.data.withIndex()){
                    data.isSelect = result == index
                }

                // Rebinds all rows so the earlier selection is cleared on screen.
                twoLevelAdapter.notifyDataSetChanged()
                val gson = Gson().toJson(ob)
                LogUtils.e("点击 .. $gson ; postion = $result")

                // Every tap opens the detail screen, passing the item's bookName as the title and
                // its bookId under SOURCE_INFO.
                val intent = Intent(this@SmartThreeLevelActivity, ResourceListDetailActivity::class.java)
                intent.putExtra(Constants.ACTIVITY_INTENT_TAG, ob.bookName)
                intent.putExtra(Constants.SOURCE_INFO, ob.bookId)
                startActivity(intent)
            }
        }

        footView = mDatabind.rcTwoLevel.init(linearLayout, twoLevelAdapter, true)
            .initFooter{
                // Footer load-more requests the next page (false) for the same parentId.
                mViewModel.getPageBookData(false,null,parentId)
            }


        mDatabind.swipeRefreshTwoLevel.run {

            init {
                lazyLoadData()
            }
        }

        // The first load happens only after loadsir, the adapter and the list are set up.
        lazyLoadData()

        mDatabind.imgWifiStatus.run {
            setNetStatus(this)
        }

    }

    fun lazyLoadData(){
        loadsir.showLoading()
        mViewModel.getPageBookData(true,null,parentId)
    }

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
                state.loadListData(twoLevelAdapter, loadsir, mDatabind.rcTwoLevel, mDatabind.swipeRefreshTwoLevel)
            }
        }
    }

    override fun layoutId(): Int = R.layout.act_smart_two_level
}
