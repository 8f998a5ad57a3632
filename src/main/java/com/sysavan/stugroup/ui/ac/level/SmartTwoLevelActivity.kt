/*
 * Shows the child items of one parent entry: the intent supplies a title, cover path, parent id
 * and amount, the view model loads that parent's items page by page, and a swipe list shows them
 * with pull-to-refresh and load-more. Tapping a row makes it the only selected row, sets toSdkType
 * to 1 and opens the third-level screen for that row's bookId. Each bookData result either
 * replaces the list on refresh or goes through loadListData, and it updates the lesson count shown
 * on screen and kept in bookInfo. setUseStatusType acts only while toSdkType is 1 and then resets
 * it, so only the first status after a tap opens a popup or page.
 */
package com.sysavan.stugroup.ui.ac.level

import android.content.Intent
import android.os.Bundle
import android.text.TextUtils
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.OneLevelInfo
import com.sysavan.stugroup.data.bean.home.SmartHomeInfo
import com.sysavan.stugroup.databinding.ActSmartTwoLevelBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.ui.adapter.SmartTwoLevelAdapter
import com.sysavan.stugroup.ui.impl.AdapterOPInterface
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import com.kingja.loadsir.core.LoadService
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.parseState
import net.lucode.hackware.magicindicator.buildins.UIUtil

class SmartTwoLevelActivity : BaseActivity<RequestSmartHomeViewModel, ActSmartTwoLevelBinding>() {

    private val twoLevelAdapter: SmartTwoLevelAdapter = SmartTwoLevelAdapter(arrayListOf())

    /**
     * Page index, starting at 0; it is copied into the adapter's pagerCurrent whenever it changes.
     */
    var currentPager: Int = 0

    /**
     * Stays -1 when the intent has no PARENT_ID; every page request sends this value.
     */
    var parentId: Int = -1
    override fun layoutId(): Int = R.layout.act_smart_two_level
    private lateinit var footView: DefineLoadMoreView
    private lateinit var loadsir: LoadService<Any>
    /**
     * Set only by a row click; toDetailPager reads it, so a row must have been clicked before that
     * method runs.
     */
    lateinit var selectedItem: OneLevelInfo

    //点击条目后置为1，由setUseStatusType处理后重置为0
    var toSdkType = 0

    /**
     * Filled with the intent values at the end of initView; resourceCount follows the latest
     * bookData result.
     */
    var bookInfo: SmartHomeInfo = SmartHomeInfo()

    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        // The retry action of the load-state view reloads the first page.
        loadsir = loadServiceInit(mDatabind.swipeRefreshTwoLevel) {
            lazyLoadData()
        }
        addLoadingObserve(mViewModel)
        val title = intent.getStringExtra(Constants.ACTIVITY_INTENT_TAG)
        val bookImagePath = intent.getStringExtra(Constants.IMAGE_PATH)
        parentId = intent.getIntExtra(Constants.PARENT_ID, -1)
        val amount = intent.getIntExtra(Constants.AMOUNT_TAG, 0)
        // The cover is loaded only for a non-empty path, which is appended to a fixed base URL and
        // drawn with 20dp corners converted to pixels.
        if (!TextUtils.isEmpty(bookImagePath)) {
            val imagePath: String = "https://media.example/" + bookImagePath
            GlideUtil.disPlayRoundPic(
                this,
                mDatabind.bookImg,
                UIUtil.dip2px(this, 20.0),
                imagePath
            )
        }
        mDatabind.tvOneLevelName.text = title.toString()
        mDatabind.bookName.text = title.toString()

        //集合布局管理者
        val layoutManager = LinearLayoutManager(this, LinearLayoutManager.VERTICAL, false)
        twoLevelAdapter.setClickBack(object :
            AdapterOPInterface {
            override fun <T> clickOP(T: T) {
                selectedItem = T as OneLevelInfo
                // The loop marks only the row at the clicked item's position as selected, and the
                // full notify redraws every row's highlight.
                val index = twoLevelAdapter.getItemPosition(selectedItem)
                for (i in twoLevelAdapter.data.indices) {
                    twoLevelAdapter.data[i].isSelect = index == i
                }
                twoLevelAdapter.notifyDataSetChanged()
                // Arms setUseStatusType, which ignores status values unless this flag is 1.
                toSdkType = 1
                val intent =
                    Intent(this@SmartTwoLevelActivity, SmartThreeLevelActivity::class.java)
                intent.putExtra(Constants.ACTIVITY_INTENT_TAG, selectedItem.bookName)
                intent.putExtra(Constants.IMAGE_PATH, bookImagePath)
                //当前课程的课程集id
                intent.putExtra(Constants.PARENT_ID, selectedItem.bookId)
                startActivity(intent)
            }
        })
        mDatabind.rcTwoLevel.run {
            // The prefix increment advances the page before the request, so after the first load
            // page 0, the first load-more asks for page 1; false marks it as a non-refresh load.
            footView = init(layoutManager, twoLevelAdapter, true).initFooter(SwipeRecyclerView.LoadMoreListener {
                twoLevelAdapter.pagerCurrent = ++currentPager
                mViewModel.getPageBookData(false, null, parentId)
            })
        }
        // Resetting the page to 0 before the reload makes the next load-more ask for page 1 again.
        mDatabind.swipeRefreshTwoLevel.init {
            currentPager = 0
            twoLevelAdapter.pagerCurrent = currentPager
            lazyLoadData()
        }

        lazyLoadData()
        //设置网络状态显示
        setNetStatus(mDatabind.imgWifiStatus)
        // The local amount shadows the property, so this.amount is needed to assign it.
        bookInfo.apply {
            name = title
            id = parentId
            cover = bookImagePath
            this.amount= amount
        }

    }

    fun lazyLoadData() {
        mViewModel.getPageBookData(true, null, parentId)

    }

    override fun createObserver() {
        mViewModel.apply {
            bookData.observe(this@SmartTwoLevelActivity) {
                // When the result needs a login, the error page is shown and code -1 is passed to
                // dealErrorCode.
                if (it.toLogin) {
                    loadsir.showError()
                    dealErrorCode(-1)
                } else {
                    //如果成功
                    if (it.isRefresh) {
                        // A refresh replaces the whole list; loadListData then handles paging,
                        // empty and error states.
                        twoLevelAdapter.setList(it.listData)
                        twoLevelAdapter.notifyDataSetChanged()
                    }
                    loadListData(
                        it,
                        twoLevelAdapter,
                        loadsir,
                        mDatabind.rcTwoLevel,
                        mDatabind.swipeRefreshTwoLevel
                    )
                    val size = it.listSize
                    // Uses the result's listSize for both the "共N课" label and the stored
                    // resourceCount string.
                    mDatabind.bookDis.text = "共${size}课"
                    bookInfo.resourceCount=size.toString()
                }
            }
            // Success is ignored here; only failures show their message in a toast.
            bookInfoBean.observe(this@SmartTwoLevelActivity) { resultState ->
                parseState(resultState, {
                }, {
                    showToastPopup(it.message.toString())
                })
            }

            userInfoData.observe(this@SmartTwoLevelActivity) {resultState ->
                parseState(resultState, {
                    // A successful user-info result is pushed into the app-wide userData; failures
                    // are ignored.
                    appViewModel.userData.value = it

                })
            }

        }
    }

    //检测该乐谱的状态
    fun setUseStatusType(i: Int) {
        if (toSdkType != 1) {
            toSdkType = 0
            return
        }
        // 0 shows the buy popup, 1 or 2 opens the detail page, and any other value does nothing
        // but still clears the flag below.
        when (i) {
            0 -> {
                showBuyPop()
            }
            1, 2 -> {
                toDetailPager()
            }
        }
        toSdkType = 0
    }


    override fun onResume() {
        super.onResume()
        // The MIDI status views are refreshed each time the screen comes back to the front.
        setMidiStatus(
            mDatabind.rlMidiStatus,
            mDatabind.imgMidiStatus,
            mDatabind.tvMidiStatus
        )
    }

    fun toDetailPager() {
        val intent = Intent(this, ResourceListDetailActivity::class.java)
        intent.putExtra(Constants.ACTIVITY_INTENT_TAG, selectedItem.bookName)
        // The selected row's bookId is passed as SOURCE_INFO.
        intent.putExtra(Constants.SOURCE_INFO, selectedItem.bookId)
        startActivity(intent)

    }

}
