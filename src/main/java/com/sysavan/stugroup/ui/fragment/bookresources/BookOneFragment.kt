/*
 * Shows a two-column grid of book entries for the parent id passed in the fragment arguments,
 * loaded page by page through RequestBookResourcesViewModel. Refresh, retry and lazy loading
 * request with true, while the footer's load-more requests with false. Every result arrives in
 * createObserver, which either starts login or hands the page to loadListData to fill the adapter
 * and update the load states. Tapping an item either shows a tip popup or marks it selected and
 * navigates to the level-two screen with that book's fields.
 */
package com.sysavan.stugroup.ui.fragment.bookresources

import android.os.Bundle
import android.view.Gravity
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.GridLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.databinding.BookOneLayoutBinding
import com.sysavan.stugroup.ui.adapter.BookLevelOneAdapter
import com.sysavan.stugroup.ui.popup.OneTipPopup
import com.sysavan.stugroup.viewmodel.book.BookOneModel
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.nav

class BookOneFragment : BaseFragment<BookOneModel, BookOneLayoutBinding>() {

    private val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()
    private val bookAdapter: BookLevelOneAdapter = BookLevelOneAdapter(arrayListOf())


    /**
     * Stays 0 when there are no arguments, so requests then go out with pid 0.
     */
    private var pid = 0
    lateinit var pname : String

    private var attempt = -1
    private lateinit var loadsir: LoadService<Any>
    private lateinit var footView: DefineLoadMoreView
    override fun layoutId() = R.layout.book_one_layout

    override fun initView(savedInstanceState: Bundle?) {

        arguments?.let {
            pid = it.getInt("pid")
            attempt = it.getInt("attempt")
            pname = it.getString("pname").toString()
        }
        mDatabind.title.text = pname
        // The retry callback shows the loading state again and requests the first page.
        loadsir = mDatabind.swipeRefresh.loadServiceInit {
            // 点击重试时触发的操作
            showLoading(loadsir)
            requestBookResourcesViewModel.getPageBookData(true,pid)
        }
        mDatabind.swipeRefresh.init {
            lazyLoadData()
        }

        //初始化 recyclerView
        mDatabind.recyclerView.init(GridLayoutManager(getContext(),2),bookAdapter,true).let {
            footView = it.initFooter {

                requestBookResourcesViewModel.getPageBookData(false, pid)
            }
        }
        // Captured by the click listener to block repeat navigation: after one navigation, later
        // taps only select until a delayed reset sets it back.
        var jump = true
        //recyclerview的item点击事件
        bookAdapter.setOnItemClickListener { adapter, view, position ->

            if((bookAdapter.data[position] as HomeBookBeanItem).status == 0){
                val popup = context?.let { OneTipPopup(it) }
                popup?.setTip("该课程未上线，敬请期待")
                popup?.setPopupGravity(Gravity.CENTER)
                popup?.showPopupWindow()
            }else {
                selectOneItem(position)

                if (jump) {
                    nav().navigate(
                        R.id.action_to_book_level_two, Bundle().apply {
                            putInt(
                                "pid",
                                (bookAdapter.data[position] as HomeBookBeanItem).bookId
                            )
                            putString(
                                "bookName",
                                (bookAdapter.data[position] as HomeBookBeanItem).name
                            )
                            putString(
                                "bookpic",
                                (bookAdapter.data[position] as HomeBookBeanItem).cover
                            )
                            putString(
                                "bookdis",
                                (bookAdapter.data[position] as HomeBookBeanItem).name
                            )
                        }
                    )
                    jump = false
                }

                // Posted on every tap, not only navigating ones: tap at 0 ms navigates, a tap at
                // 500 ms is blocked, and the reset from the first tap unblocks at 1000 ms.
                view.postDelayed({ jump = true }, 1000)
            }
        }

        mDatabind.back.setOnClickListener {
            nav().navigateUp()
        }
    }
    /**
     * Leaves isSelect true only at pos and false everywhere else, then redraws the whole list
     * because every item may have changed.
     */
    fun selectOneItem(pos:Int){
        for ((index,b) in bookAdapter.data.withIndex()){
            (b as HomeBookBeanItem).isSelect =
                pos == index
        }
        bookAdapter.notifyDataSetChanged()
    }
    override fun lazyLoadData() {
        requestBookResourcesViewModel.getPageBookData(true,pid)
    }

    override fun createObserver() {
        // Bound to the view lifecycle, so results that arrive after the view is destroyed are not
        // delivered.
        requestBookResourcesViewModel.bookData.observe(viewLifecycleOwner) {
            if(it.toLogin){
                activity?.let { act -> appViewModel.toLogin(act) }
            }else {
                // The refresh layout is found by id in the root view and passed with the adapter
                // and load service.
                loadListData(it, bookAdapter, loadsir, mDatabind.recyclerView, requireView().findViewById(R.id.swipeRefresh))
            }
        }
    }

}
