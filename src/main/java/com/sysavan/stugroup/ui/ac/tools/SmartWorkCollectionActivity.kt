/*
 * Shows a paged list of work items in a swipe-to-refresh recycler view, wrapped in a LoadService
 * that shows the loading, error and empty states. Every load goes through getWorksPageList: true
 * is passed on retry, swipe refresh, onStart and after a delete, and false is passed only by the
 * load-more footer. Results arrive through worksPagersList and are applied to the adapter, status
 * view and refresh layout by loadListData. Adapter callbacks either confirm a delete or open the
 * detail screen.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.WorkCollectInfo
import com.sysavan.stugroup.databinding.ActSmartOneLevelBinding
import com.sysavan.stugroup.ui.adapter.WorkCollectionAdapter
import com.sysavan.stugroup.ui.impl.AdapterCallBack
import com.sysavan.stugroup.ui.popup.AlertAddDurationPopup
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.book.RequestSmartResourcesViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.parseState

/**
 * 智慧资源-作品集页
 */
class SmartWorkCollectionActivity :
    BaseActivity<RequestSmartResourcesViewModel, ActSmartOneLevelBinding>() {

    //作品集adapter
    private val collectAdapter = WorkCollectionAdapter(arrayListOf())
    private var footView: DefineLoadMoreView? = null
    /**
     * This is lateinit and assigned only in initView, so onStart and the list observer throw if
     * they run before initView.
     */
    private lateinit var loadsir: LoadService<Any>


    override fun initView(savedInstanceState: Bundle?) {

        mDatabind.tvOneLevelName.text = "作品集"

        // The retry action puts the status view back into loading and requests the list with true.
        loadsir = loadServiceInit(mDatabind.swipeRefreshOneLevel) {
            showLoading(loadsir)
            mViewModel.getWorksPageList(true)
        }

        //初始化recyclerview，并添加加载更多
        footView = mDatabind.rcOneLevel.init(
            LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false), collectAdapter, true
        ).initFooter {
            // The footer is the only caller that passes false.
            mViewModel.getWorksPageList(false)
        }

        //adapter中的点击事件监听：0 删除作品，1 查看详情
        collectAdapter.setClickBack(object : AdapterCallBack {
            // Both branches cast ob to WorkCollectInfo, so any other item type throws
            // ClassCastException. Type values other than 0 and 1 are ignored.
            override fun <T> clickOP(type: Int, ob: T) {
                if (type == 0) {
                    AlertAddDurationPopup(this@SmartWorkCollectionActivity).apply {
                        // Nothing is deleted until the popup calls addTime. The result then comes
                        // back through deleteWorkColletionData.
                        addTime = {
                            val info = ob as WorkCollectInfo
                            val id = info.id
                            mViewModel.deleteWorkColletion(id)
                        }
                        setTitle("删除提示")
                        setPopContent("确定要将该作品删除吗？\n 删除后不可恢复哦")
                        setSubmitText("确定")
                    }.showPopupWindow()
                } else if (type == 1) {
                    val info = ob as WorkCollectInfo

                    val intent =
                        Intent(this@SmartWorkCollectionActivity, CollectionDetailActivity::class.java)
                    // Passing the whole item as an extra means its type must match a putExtra
                    // overload, such as Parcelable or Serializable.
                    intent.putExtra(Constants.SOURCE_INFO, info)
                    startActivity(intent)
                }
            }
        })

        mDatabind.swipeRefreshOneLevel.isEnabled = true
        //初始化 SwipeRefreshLayout
        mDatabind.swipeRefreshOneLevel.init {
            //触发刷新监听时请求数据
            mViewModel.getWorksPageList(true)
        }

        mDatabind.rlRcBody.background = getDrawable(R.drawable.shape_blue_r8_bg)

        mDatabind.imgBack.setOnClickListener {
            finish()
        }

        setNetStatus(mDatabind.imgWifiStatus)
    }

    override fun layoutId(): Int {
        return R.layout.act_smart_one_level
    }

    /**
     * onStart runs on every return to this screen, including coming back from the detail screen,
     * so the list reloads with a loading state each time.
     */
    override fun onStart() {
        super.onStart()
        showLoading(loadsir)
        mViewModel.getWorksPageList(true)

    }

    override fun createObserver() {
        //作品集列表
        mViewModel.worksPagersList.observe(this, Observer { resultState ->
            if (resultState.toLogin) {
                // loadListData below still runs for the same result after dealErrorCode(-1).
                dealErrorCode(-1)
            }

            loadListData(
                resultState,
                collectAdapter,
                loadsir,
                mDatabind.rcOneLevel,
                mDatabind.swipeRefreshOneLevel
            )
        })

        //删除作品
        mViewModel.deleteWorkColletionData.observe(this, Observer { resultState ->
            parseState(resultState, {
                showToastPopup("删除成功")
                // The row is not removed locally. A successful delete reloads the list with true,
                // and a failure only shows the error message.
                mViewModel.getWorksPageList(true)
            }, {
                showMessage(it.errorMsg)
            })
        })
    }
}
