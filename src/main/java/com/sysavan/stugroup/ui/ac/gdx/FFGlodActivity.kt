/*
 * Shows a ranked list of students and lets the user select some of them and send them a chosen
 * number of coins. loadData asks RequestRankingViewModel for the list using the current mode
 * (searchType) and keyword (k). The glodrankingData observer numbers the results, builds the
 * initial-letter index through dealData, and refills allStu and the main adapter. Taps toggle
 * isSelect on entries in allStu. The ff button copies the selected entries into selectStu and
 * opens FfGlodPopup; confirming stores the amount in ffCoinsNum and posts the student ids. The
 * sendCoinsData observer then reads selectStu and ffCoinsNum, so both must still hold this send's
 * values when the result arrives.
 */
package com.sysavan.stugroup.ui.ac.gdx

import android.os.Bundle
import android.text.Editable
import android.text.TextUtils
import android.text.TextWatcher
import android.content.Intent
import android.view.Gravity
import android.view.View
import android.widget.TextView
import android.widget.Toast

import androidx.recyclerview.widget.LinearLayoutManager

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.viewholder.BaseDataBindingHolder
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentBean
import com.sysavan.stugroup.data.bean.glod.GlodRankStudentRankingInfo
import com.sysavan.stugroup.databinding.FfGlodLayoutBinding
import com.sysavan.stugroup.databinding.GlodSearchKeyLayoutBinding
import com.sysavan.stugroup.ui.adapter.glod.FfGoldAdapter
import com.sysavan.stugroup.ui.fragment.gold.GoldRankingActivity
import com.sysavan.stugroup.ui.popup.CoinOutPopup
import com.sysavan.stugroup.ui.popup.FfGlodPopup
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.viewmodel.home.RequestRankingViewModel
import com.google.gson.Gson
import com.kingja.loadsir.core.LoadService

import kotlinx.coroutines.flow.*
import kotlinx.coroutines.launch
import kotlinx.coroutines.runBlocking

import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showEmpty
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.parseState
import me.hgj.jetpackmvvm.state.ResultState
import me.hgj.jetpackmvvm.util.LogUtils

import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.RequestBody

import razerdp.util.KeyboardUtils

class FFGlodActivity : BaseActivity<RequestRankingViewModel, FfGlodLayoutBinding>() {

    val adapter = FfGoldAdapter()
    /**
     * Mode flag: 0 is the total-coins list and 1 is the 14-day list, matching the labels the two
     * tab buttons set. It is sent with every request and copied onto each loaded bean as coinType.
     */
    var searchType = 0
    val searchResult = mutableListOf<GlodRankStudentBean>()
    /**
     * Current search keyword, sent with every loadData call. The text watcher and the delete
     * button are the only places that change it.
     */
    var k = ""
    /**
     * Rebuilt from the adapter's selected entries on each ff click. The send-result observer reads
     * it later to list the students' names.
     */
    val selectStu = mutableListOf<GlodRankStudentBean>()
    /**
     * Holds the last loaded list. After replaceData the adapter shows the same bean objects, so
     * isSelect changes made here appear in the list on the next redraw.
     */
    val allStu = mutableListOf<GlodRankStudentBean>()
    /**
     * Kept as a field so that scrollAdapter can jump the main list to the student an index letter
     * points at.
     */
    val userLinearLayoutManager: LinearLayoutManager =
        LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)

    private lateinit var footView: DefineLoadMoreView
    private lateinit var loadsir: LoadService<Any>
    override fun layoutId(): Int = R.layout.ff_glod_layout


    lateinit var leftAdaper: LeftAdapter
    override fun initView(savedInstanceState: Bundle?) {
        KeyboardUtils.close(this)
        loadsir = mDatabind.swipeRefresh.loadServiceInit {

        }


        // Pull-to-refresh resets the selection counter text before reloading, because the reload
        // replaces the whole list.
        mDatabind.swipeRefresh.init {
            mDatabind.num.text = "已选 0人"
            loadData()
        }
        mDatabind.recyclerView.init(userLinearLayoutManager, adapter, true).run {
            // The load-more callback calls loadData with the same mode and keyword. The observer
            // then replaces the whole list rather than appending to it.
            footView = initFooter {
                //触发加载更多时回调
                loadData()
            }
        }



        loadData()

        // setText("") fires afterTextChanged, but that listener ignores empty text, so this
        // handler calls loadData itself to fetch the unfiltered list.
        mDatabind.delete.setOnClickListener {
            mDatabind.edit.setText("")
            mDatabind.delete.visibility = View.INVISIBLE
            k = ""
            loadData()
        }
        mDatabind.coinRanking.setOnClickListener {
            startActivity(Intent(this, GoldRankingActivity::class.java))
        }

        // Passes the student id, not the position, so calculateSelect can find the matching bean
        // in allStu.
        adapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.data[position] as GlodRankStudentBean
            calculateSelect(data.id)

        }

        // Switches to the total-coins mode. The letter index column is shown only in this mode.
        mDatabind.keyAll.setOnClickListener {
            mDatabind.recNameKey.visibility = View.VISIBLE
            it.setBackgroundResource(R.drawable.search_key_sel_bg)
            (it as TextView).setTextColor(resources.getColor(R.color.search_key_sel_txt_color, null))
            mDatabind.lastGetGold.setBackgroundResource(R.drawable.search_key_nor_bg)
            (mDatabind.lastGetGold as TextView).setTextColor(
                (resources.getColor(
                    R.color.search_key_nor_txt_color,
                    null
                ))
            )
            mDatabind.lastGetGoldEx.visibility = View.GONE
            searchType = 0
            mDatabind.tvCoinType.text = "金币总数"
            loadData()
        }
        // Switches to the 14-day mode, which hides the letter index column and shows lastGetGoldEx
        // instead.
        mDatabind.lastGetGold.setOnClickListener {
            mDatabind.recNameKey.visibility = View.INVISIBLE
            it.setBackgroundResource(R.drawable.search_key_sel_bg)
            (it as TextView).setTextColor(resources.getColor(R.color.search_key_sel_txt_color, null))
            mDatabind.keyAll.setBackgroundResource(R.drawable.search_key_nor_bg)
            (mDatabind.keyAll as TextView).setTextColor(
                (resources.getColor(
                    R.color.search_key_nor_txt_color,
                    null
                ))
            )
            mDatabind.lastGetGoldEx.visibility = View.VISIBLE
            searchType = 1
            mDatabind.tvCoinType.text = "14天获得金币"
            loadData()
        }
        mDatabind.edit.addTextChangedListener(object : TextWatcher {
            override fun beforeTextChanged(
                s: CharSequence?, start: Int, count: Int,
                after: Int
            ) {

            }

            override fun onTextChanged(
                s: CharSequence?, start: Int, before: Int,
                count: Int
            ) {
            }

            // Only non-empty text triggers a reload. Deleting the text by hand leaves the current
            // results until the delete button is pressed.
            override fun afterTextChanged(s: Editable?) {
                k = s.toString()
                if (!TextUtils.isEmpty(k)) {
                    mDatabind.delete.visibility = View.VISIBLE
                    loadData()

                }


            }
        })



        DoubleClickHelper.click(mDatabind.ff) {
            selectStu.clear()
            // Collects the selected entries from the adapter's data, which is the same list
            // content that calculateSelect toggles.
            adapter.data.forEach {
                if (it.isSelect) {
                    selectStu.add(it)
                }
            }
            if (selectStu.size == 0) {
                Toast.makeText(this, "请选择发放学生", Toast.LENGTH_SHORT).show()
            } else {
                // The ids are sent as strings, so ids 3 and 7 become the JSON body ["3","7"].
                val list = selectStu.map {
                    it.id.toString()
                }

                val ffPop = FfGlodPopup(this, selectStu)
                ffPop.popupGravity = Gravity.CENTER
                ffPop.setOutSideDismiss(false)
                // The popup passes back the chosen amount. It is stored before the request so that
                // the result observer can pass it on to GdxPlayActivity.
                ffPop.setOnClick {
                    ffCoinsNum = it
                    val json = Gson().toJson(list)
                    val body = RequestBody.create(
                        "application/json; charset=utf-8".toMediaTypeOrNull(), json
                    )
                    mViewModel.sendCoins(
                        it, body
                    )
                }
                ffPop.showPopupWindow()
            }

        }
        mDatabind.back.setOnClickListener {
            onBackPressed()
        }
    }

    var ffCoinsNum = 0

    /**
     * Flips isSelect on every bean whose id matches, then recounts all selected beans. For
     * example, with two already selected, tapping a third gives the text 已选3 人.
     * notifyDataSetChanged redraws every row so the new marks show.
     */
    private fun calculateSelect(stuId: Int) {
        allStu.forEach {
            if (it.id == stuId)
                it.isSelect = !it.isSelect
        }
        var selectNum = 0
        allStu.forEach {
            if (it.isSelect) {
                selectNum++
            }
        }
        mDatabind.num.text = "已选${selectNum} 人"
        adapter.notifyDataSetChanged()
    }

    fun loadData() {
        mViewModel.getGlod(searchType, k)

    }

    lateinit var leftSearchData: List<GlodRankStudentRankingInfo>
    /**
     * Builds the letter index from the loaded students. Each student becomes an entry with its
     * initial and 1-based position. distinctUntilChangedBy keeps only the first entry of each run
     * of equal initials, so initials A,A,B,A at positions 1–4 give A(1), B(3), A(4). withIndex
     * marks the first entry as selected. runBlocking with join makes the collection finish before
     * leftSearchData is read below.
     */
    fun dealData(users: List<GlodRankStudentBean>) {
        runBlocking {
            launch {
                leftSearchData = users.asFlow().flatMapConcat {
                    flowOf(
                        GlodRankStudentRankingInfo(
                            initial = it.initial,
                            position = it.position
                        )
                    )
                }.distinctUntilChangedBy {
                    it.initial
                }.distinctUntilChanged { old, new ->
                    old == new
                }.withIndex().flatMapConcat {
                    it.value.isSelect = it.index == 0
                    flowOf(it.value)
                }.toList()
            }.join()


        }
        // A new index adapter is created on every load, replacing the one built on the previous
        // load.
        leftAdaper = LeftAdapter(leftSearchData)
        mDatabind.recNameKey.init(LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), leftAdaper)
        leftAdaper.setOnItemClickListener { adapter, view, position ->

            LogUtils.debugInfo("pospospso" + leftAdaper.data[position].position)
            scrollAdapter(position)
        }

    }

    /**
     * Highlights only the tapped index entry. It then scrolls the main list so the first student
     * with that initial sits 100 px below the top.
     */
    fun scrollAdapter(pos: Int) {
        leftAdaper.data.forEachIndexed { index, glodRankStudentRankingInfo ->
            glodRankStudentRankingInfo.isSelect = index == pos
        }
        // position is 1-based (index + 1 in the observer), so 1 is subtracted. An entry with
        // position 5 scrolls to adapter index 4.
        userLinearLayoutManager.scrollToPositionWithOffset(leftAdaper.data[pos].position!! - 1, 100)
        leftAdaper.notifyDataSetChanged()
    }

    override fun createObserver() {
        mViewModel.glodrankingData.observe(this) {
            if (it != null) {
              mDatabind.swipeRefresh.isRefreshing = false
                parseState(it,
                    {

                        // An empty result shows the empty state. Execution still falls through to
                        // clear allStu and hand an empty list to both adapters.
                        if (it.size == 0) {
                            loadsir.showEmpty()
                        } else {
                            loadsir.showSuccess()
                            // Positions are numbered before dealData runs, because the index
                            // entries copy them.
                            it.forEachIndexed { index, glodRankStudentBean ->
                                glodRankStudentBean.position = index + 1
                                glodRankStudentBean.coinType = if(1 == searchType) 1 else 0
                            }

                        }
                        // allStu is cleared before dealData and refilled afterwards with the same
                        // list that the adapter then shows.
                        allStu.clear()
                        dealData(it)
                        allStu.addAll(it)
                        adapter.replaceData(allStu)


                    },
                    {
                        loadsir.showError()
                        showMessage("${it.message}")
                        dealErrorCode(it.errCode)
                    }
                )
            }
        }
        mViewModel.sendCoinsData.observe(this, {
            if (it != null) {
                mDatabind.swipeRefresh.isRefreshing = false
                when (it) {
                    is ResultState.Loading -> {
                        showLoading(it.loadingMessage)
                    }
                    is ResultState.Success -> {
                        dismissLoading()
                        var stuName = ""
                        // Joins the nicknames with 、 and no trailing separator, so [A, B, C] gives
                        // A、B、C.
                        selectStu.forEachIndexed { index, glodRankStudentBean ->
                            if (index < selectStu.size - 1) {
                                stuName += "${glodRankStudentBean.nickname}、"
                            } else {
                                stuName += "${glodRankStudentBean.nickname}"
                            }
                        }
                        // On success, opens GdxPlayActivity with the joined names and the amount
                        // stored when the popup was confirmed.
                        val intent = Intent(this, GdxPlayActivity::class.java)
                        intent.putExtra("stus", stuName)
                        intent.putExtra("glodnum", ffCoinsNum)
                        startActivity(intent)
                        // Resets the counter text and reloads the list after a successful send.
                        mDatabind.num.text = "已选 0人"
                        loadData()
                    }
                    is ResultState.Error -> {
                        dismissLoading()
                        var stuName = ""
                        selectStu.forEachIndexed { index, glodRankStudentBean ->
                            if (index < selectStu.size - 1) {
                                stuName += "${glodRankStudentBean.nickname}、"
                            } else {
                                stuName += "${glodRankStudentBean.nickname}"
                            }
                        }
                        // On failure, shows CoinOutPopup with the same joined names instead of
                        // opening the play screen.
                        val gdxPop = CoinOutPopup(this)
                        gdxPop.setTip(stuName)
                        gdxPop.popupGravity = Gravity.CENTER
                        gdxPop.showPopupWindow()


                    }
                }
            }
        })
    }


    /**
     * Adapter for the letter index. It copies the given list into a mutable list, and convert
     * styles each row by its isSelect flag, which scrollAdapter and dealData set.
     */
    inner class LeftAdapter(data: List<GlodRankStudentRankingInfo>) :
        BaseQuickAdapter<GlodRankStudentRankingInfo, BaseDataBindingHolder<GlodSearchKeyLayoutBinding>>(
            R.layout.glod_search_key_layout, data.toMutableList()
        ) {
        override fun convert(
            holder: BaseDataBindingHolder<GlodSearchKeyLayoutBinding>,
            item: GlodRankStudentRankingInfo
        ) {
            val dataBinding = holder.dataBinding
            dataBinding?.initkey?.text = item.initial
            if (item.isSelect) {
                dataBinding?.initkey?.setTextColor(context.resources.getColor(R.color.search_key_sel_txt_color))
                dataBinding?.all?.setBackgroundResource(R.drawable.search_key_sel_bg)
            } else {
                dataBinding?.initkey?.setTextColor(context.resources.getColor(R.color.search_key_nor_txt_color))
                dataBinding?.all?.setBackgroundResource(R.drawable.search_key_null_bg)
            }
        }

    }
}
