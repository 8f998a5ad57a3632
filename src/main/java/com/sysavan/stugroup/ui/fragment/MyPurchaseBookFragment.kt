/*
 * Shows the user's purchased books in a four-column grid fed by MyPurchaseViewModel.bookList.
 * initView wires the load-state wrapper, pull-to-refresh and load-more footer, each asking the
 * view model for a page, then starts the first load. createObserver passes every list state to
 * loadListData together with the adapter and loading views. Tapping a book marks it selected and
 * opens a level screen chosen by its resourceStatus.
 */
package com.sysavan.stugroup.ui.fragment

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.GridLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.MyBookBean
import com.sysavan.stugroup.databinding.FragmentMyBookBinding
import com.sysavan.stugroup.ui.ac.level.SmartOneLevelActivity
import com.sysavan.stugroup.ui.ac.level.SmartTwoLevelActivity
import com.sysavan.stugroup.ui.adapter.MyPurchaseCourseAdapter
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

class MyPurchaseBookFragment : BaseFragment<MyPurchaseViewModel, FragmentMyBookBinding>() {
    /**
     * Assigned in initView; the retry lambda reads it only when it is later invoked, after the
     * assignment has finished.
     */
    private lateinit var loadsir: LoadService<Any>

    private var bookAdapter = MyPurchaseCourseAdapter(ArrayList())

    override fun layoutId(): Int {
        return R.layout.fragment_my_book
    }

    override fun initView(savedInstanceState: Bundle?) {
        addLoadingObserve(mViewModel)

        // Retry from the load-state view shows loading again and requests with true, like first
        // load and pull-to-refresh; only the footer passes false.
        loadsir = mDatabind.rlRcBody.loadServiceInit {
            loadsir.showLoading()
            mViewModel.getMyBookList(true)
        }
        //下拉刷新
        mDatabind.swipeRefreshOneLevel.init {
            mViewModel.getMyBookList(true)
        }
        //初始化书本列表
        mDatabind.rcOneLevel.init(
            GridLayoutManager(activity, 4), bookAdapter
        ).initFooter {
            //获取更多数据
            mViewModel.getMyBookList(false)
        }

        bookAdapter.setClickBack(object : AdapterOPInterface {
            override fun <T> clickOP(ob: T) {
                val bean = ob as MyBookBean
                // Selection is single: tapping the third book leaves only index 2 with isSelect
                // true and clears every other item.
                val index = bookAdapter.getItemPosition(bean)
                bookAdapter.data.forEachIndexed { cindex, levelBean ->
                    levelBean.isSelect = index == cindex
                }
                // The whole list is redrawn because the previously selected item may sit anywhere.
                bookAdapter.notifyDataSetChanged()
                // Status 1 opens the two-level screen and also passes the cover path; any other
                // status opens the one-level screen with name and id only.
                if (bean.resourceStatus == 1) {
                    startActivity(
                        Intent(
                            activity,
                            SmartTwoLevelActivity::class.java
                        )
                            .putExtra(Constants.ACTIVITY_INTENT_TAG, bean.bookName)
                            .putExtra(Constants.IMAGE_PATH, bean.cover)
                            .putExtra(Constants.PARENT_ID, bean.bookId)
                    )
                } else {
                    startActivity(
                        Intent(
                            activity,
                            SmartOneLevelActivity::class.java
                        )
                            .putExtra(Constants.ACTIVITY_INTENT_TAG, bean.bookName)
                            .putExtra(Constants.PARENT_ID, bean.bookId)
                    )

                }
            }
        })

        //加载基础列表
        loadsir.showLoading()
        mViewModel.getMyBookList(true)
    }

    override fun createObserver() {
        // A toLogin state triggers dealErrorCode(-1) and is still handed to loadListData.
        mViewModel.bookList.observe(this, Observer { state ->
            if (state.toLogin) dealErrorCode(-1)
            loadListData(
                state,
                bookAdapter,
                loadsir,
                mDatabind.rcOneLevel,
                mDatabind.swipeRefreshOneLevel
            )
        })


    }


}
