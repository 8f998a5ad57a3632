/*
 * Shows a coin ranking in a pull-to-refresh list that is built in code and added to the inflated
 * root. loadData picks the request by index, and both paths fill the view model's glodrankingData.
 * The observer numbers that list and hands it to the adapter. setIndex has to be called before the
 * first load, because loadData reads index each time it runs.
 */
package com.sysavan.stugroup.ui.fragment.gold

import android.os.Bundle
import android.view.ViewGroup
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.GoldRankLayoutBinding
import com.sysavan.stugroup.ui.adapter.glod.GoldRankAdapter
import com.sysavan.stugroup.viewmodel.home.RequestRankingViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.data.repository.request.httpRequestCoroutine
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.ext.request

/**
 * 金币排行: index 1 ranks all students by the coins they got (coins/getUserCoinsRanking); any
 * other index is the coin type of FFGlodActivity's list (0 total coins, 1 the last 14 days).
 */
class GoldRankFrgment : BaseFragment<RequestRankingViewModel, GoldRankLayoutBinding>() {

    private var index = 1
    private val rankAdapter by lazy { GoldRankAdapter() }
    private lateinit var swipe: SwipeRefreshLayout

    fun setIndex(index: Int) {
        this.index = index
    }

    override fun layoutId(): Int = R.layout.gold_rank_layout

    override fun initView(savedInstanceState: Bundle?) {
        val list = RecyclerView(requireContext())
        list.layoutManager = LinearLayoutManager(requireContext())
        list.adapter = rankAdapter
        swipe = SwipeRefreshLayout(requireContext())
        swipe.addView(list)
        // A pull reloads with whatever index is set at that moment.
        swipe.setOnRefreshListener { loadData() }
        (mDatabind.root as ViewGroup).addView(swipe, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    override fun lazyLoadData() = loadData()

    private fun loadData() {
        if (index == 1) {
            // This is sent straight through the view model's request helper into glodrankingData,
            // the same LiveData that getGlod fills.
            mViewModel.request({ httpRequestCoroutine.getUserCoinsRanking() }, mViewModel.glodrankingData)
        } else {
            mViewModel.getGlod(index, "")
        }
    }

    override fun createObserver() {
        // Both branches of loadData end here, and the spinner stops on success and on failure
        // alike.
        mViewModel.glodrankingData.observe(viewLifecycleOwner) { state ->
            swipe.isRefreshing = false
            // Ranks are 1-based in list order, so the first bean gets 1.
            parseState(state, { data ->
                // Rows past the third show their rank as text.
                data.forEachIndexed { i, bean -> bean.position = i + 1 }
                rankAdapter.setList(data)
            }, {
                showToastPopup(it.errorMsg)
                dealErrorCode(it.errCode)
            })
        }
    }
}
