/*
 * Lists the user's purchased songs in a single column fed by MyPurchaseViewModel.songList,
 * following the same setup order as the purchased-book grid. Retry and pull-to-refresh call
 * getMySongList(true), and the footer calls getMySongList(false). A tap marks the song selected
 * and opens SmartDetailActivity with its name and id. Unlike the book list, it passes its own
 * no-purchase-record message to loadListData.
 */
package com.sysavan.stugroup.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.databinding.FragmentMySongBinding
import com.sysavan.stugroup.ui.ac.level.SmartDetailActivity
import com.sysavan.stugroup.ui.adapter.MyPurchaseAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading

class MyPurchaseSongFragment : BaseFragment<MyPurchaseViewModel, FragmentMySongBinding>() {

    private lateinit var loadsir: LoadService<Any>

    /**
     * Starts empty; loadListData fills it as states arrive, and the click handler reads its data
     * list.
     */
    private var songAdapter = MyPurchaseAdapter(ArrayList())

    override fun layoutId(): Int {
        return R.layout.fragment_my_song
    }

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)

        // Retry from the load-state view shows loading again and re-requests the list from the
        // start with true.
        loadsir = mDatabind.rlRcBody.loadServiceInit {
            loadsir.showLoading()
            mViewModel.getMySongList(true)
        }
        //下拉刷新
        mDatabind.swipeRefreshOneLevel.init {
            mViewModel.getMySongList(true)
        }
        //初始化歌曲列表
        mDatabind.rcOneLevel.init(
            LinearLayoutManager(activity), songAdapter
        ).initFooter {
            //获取更多数据
            mViewModel.getMySongList(false)
        }

        songAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                val homeInfo = ob as SmartHomeInfo
                // Only the item at the clicked position ends with isSelect true; all others are
                // cleared.
                val index = songAdapter.getItemPosition(homeInfo)
                songAdapter.data.forEachIndexed { cindex, levelBean ->
                    levelBean.isSelect = index == cindex
                }
                // The whole list is redrawn because the previously selected song may be anywhere
                // in it.
                songAdapter.notifyDataSetChanged()
                // The detail screen reads the resource id as an Int under SOURCE_INFO.
                startActivity(
                    Intent(
                        activity,
                        SmartDetailActivity::class.java
                    )
                        .putExtra(Constants.ACTIVITY_INTENT_TAG, homeInfo.bookName)
                        .putExtra(Constants.SOURCE_INFO, homeInfo.id)
                )
            }
        })

        //加载基础列表
        loadsir.showLoading()
        // Runs after the adapter, refresh and footer listeners are in place, so the first page
        // arrives in a ready list.
        mViewModel.getMySongList(true)
    }

    override fun createObserver() {
        // A toLogin state triggers dealErrorCode(-1) and is still passed on to loadListData.
        mViewModel.songList.observe(this, Observer { state ->
            if (state.toLogin) dealErrorCode(-1)
            loadListData(
                state,
                songAdapter,
                loadsir,
                mDatabind.rcOneLevel,
                mDatabind.swipeRefreshOneLevel,
                "无购买记录"
            )
        })


    }


}
