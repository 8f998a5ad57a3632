/*
 * Shows the child resources of one book in a paged list and opens the right player or viewer for
 * whichever row the user taps. initView reads the book id and name from the arguments, wires
 * retry, pull-to-refresh and load-more to page requests on RequestBookResourcesViewModel, and
 * sends row clicks either to a direct activity launch or to a view-model request. The observers in
 * createObserver then act on the results: page data fills the adapter, sub-resource lists are
 * attached to the selected row, and exam-paper results pick an activity from the first entry's
 * content type. The isSelect flag on the adapter rows is shared state: the click handler sets it
 * before requesting, and the lastResourceData observer reads it to decide which row receives the
 * result.
 */
package com.sysavan.stugroup.ui.fragment.bookresources

import android.content.Intent
import android.os.Bundle
import android.util.Log
import android.view.View
import android.widget.Button
import android.widget.TextView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.kingja.loadsir.core.LoadService
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.data.bean.home.HomeBookResourceItem
import com.sysavan.stugroup.data.sdk.LessonPracticeInfo
import com.sysavan.stugroup.data.sdk.XSServiceEnums
import com.sysavan.stugroup.databinding.BookResourceLayoutBinding
import com.sysavan.stugroup.ui.ac.paly.ExaminationPaperActivity
import com.sysavan.stugroup.ui.ac.paly.ListenAndLookActivity
import com.sysavan.stugroup.ui.ac.paly.MptActivity
import com.sysavan.stugroup.ui.ac.paly.PicLookActivity
import com.sysavan.stugroup.ui.ac.paly.PicLookPortraitActivity
import com.sysavan.stugroup.ui.ac.paly.ToSdkActivity
import com.sysavan.stugroup.ui.ac.paly.VideoPlayerActivity
import com.sysavan.stugroup.ui.adapter.BookResourcesAdapter
import com.sysavan.stugroup.viewmodel.book.BookResourceViewModel
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import com.zennolia.xsrmservice.XSRMService
import java.io.Serializable
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.initFooter
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.parseState

/**
 * Also acts as the adapter's BookResourceOP callback, so taps inside a row's nested items come
 * back through op and op1.
 */
class BookResourcesFragment : BaseFragment<BookResourceViewModel, BookResourceLayoutBinding>(),
    BookResourcesAdapter.BookResourceOP {

    /**
     * Book id from the arguments; every page request, including retry, refresh and load-more, is
     * made with it.
     */
    var pid = 0
    lateinit var bookName:String
    private val requestBookResourcesViewModel: RequestBookResourcesViewModel by viewModels()

    /**
     * Starts empty and is filled by the bookData observer; it gets this fragment as its callback.
     */
    val adapter = BookResourcesAdapter(arrayListOf(), this)

    //加载动画
    private lateinit var loadsir: LoadService<Any>

    /**
     * Kept from initFooter; nothing else in this class reads it.
     */
    private var footView: DefineLoadMoreView? = null

    override fun layoutId(): Int = R.layout.book_resource_layout

    /**
     * The arguments must be present, because bookName is only assigned from them and is read right
     * afterwards.
     */
    override fun initView(savedInstanceState: Bundle?) {
        arguments?.let {arguments ->
            pid = arguments.getInt("pid")
            bookName = arguments.getString("bookName").toString()
        }
        requireView().findViewById<TextView>(R.id.title).text = bookName

        mDatabind.tvSchoolName.visibility = View.VISIBLE
        //初始化加载动画
        loadsir = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).loadServiceInit {
            // Retry calls getPageBookData with false, as load-more does; only pull-to-refresh and
            // lazyLoadData pass true.
            showLoading(loadsir)
            //点击重试时触发的操作
            requestBookResourcesViewModel.getPageBookData(false, pid)
        }
        //初始化下拉刷新
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).init {
            lazyLoadData()
        }
        //初始化列表
        footView = mDatabind.recyclerView.init(
            layoutManager = LinearLayoutManager(context, RecyclerView.VERTICAL, false),
            adapter = adapter,
            isScroll = true
        ).initFooter {
            requestBookResourcesViewModel.getPageBookData(false, pid)
        }
        requireView().findViewById<Button>(R.id.back).setOnClickListener {
            nav().navigateUp()
        }
        // selectOneItem runs before any request, so the selected flag already marks the row that
        // the lastResourceData observer will fill.
        adapter.setOnItemClickListener { adapter1, view, position ->
            selectOneItem(position)
            val item = adapter.data[position] as HomeBookBeanItem
            // Rows with jump 1 are leaves: coverType 1 to 4 go through getExaminationPaper, so the
            // screen is chosen later in the exData observer, while 5 and 6 launch an activity
            // directly. Rows with any other jump value load their sub-resources instead.
            when (item.jump) {
                1 ->  {
                    when(item.coverType) {
                        1 ->  {
                            requestBookResourcesViewModel.getExaminationPaper(item.bookId)
                        }
                        2 ->  {
                            requestBookResourcesViewModel.getExaminationPaper(item.bookId)
                        }
                        3 ->  {
                            requestBookResourcesViewModel.getExaminationPaper(item.bookId)
                        }
                        4 ->  {
                            requestBookResourcesViewModel.getExaminationPaper(item.bookId)
                        }
                        5 ->  { //跳转到试卷
                            // The exam-paper screen receives a one-element list built from this
                            // row, so SelectPos 0 and BookId both point to this row.
                            val intent = Intent(context, ExaminationPaperActivity::class.java)
                            val list = arrayListOf<HomeBookResourceItem>();
                            val item1 = HomeBookResourceItem(item.bookId, item.cover, item.name, item.parentId,
                                    item.parentType, item.status, item.type, item.title, item.jump,
                                    item.coverType)
                            intent.putExtra("exidstag", list as Serializable)
                            intent.putExtra("BookId", item.bookId)
                            list.add(item1)
                            intent.putExtra("SelectPos", 0) // the list holds this row only
                            startActivity(intent)
                        }
                        6 ->  { //跳转到听辨

                            val intent = Intent(activity, ListenAndLookActivity::class.java)
                            intent.putExtra("pid", item.bookId)
                            intent.putExtra("name", item.name)
                            startActivity(intent)
                        }
                        else ->  showToastPopup("该版本暂不支持，请在「设置」中升级到最新版本")
                    }
                }
                else ->  requestBookResourcesViewModel.getBookResourcesData(true, item.bookId)
            }

        }

    }

    /**
     * Hides any loading indicator whenever the fragment pauses, for example when one of the
     * activities below comes to the front.
     */
    override fun onPause() {
        super.onPause()
        dismissLoading()
    }

    /**
     * Toggles the tapped row and clears all others, so at most one row is selected. Example: with
     * rows A (selected) and B, tapping B gives A=false, B=true. Tapping A again gives A=false,
     * B=false. In that case the request that follows finds no selected row, and its result is
     * attached nowhere.
     */
    fun selectOneItem(pos: Int) {
        adapter.data.forEachIndexed { index, homeBookBeanItem ->
            if (pos == index) {
                homeBookBeanItem.isSelect = !homeBookBeanItem.isSelect
            } else {
                homeBookBeanItem.isSelect = false
            }
        }
        adapter.notifyDataSetChanged()
    }

    override fun lazyLoadData() {
        requestBookResourcesViewModel.getPageBookData(true, pid)
    }

    /**
     * 创建liveData观察者
     */
    override fun createObserver() {
        // Each page result is passed to loadListData together with the adapter, the load service,
        // the list and the refresh layout.
        requestBookResourcesViewModel.bookData.observe(viewLifecycleOwner) {

                it?.let { state ->
                    state.loadListData(
                        adapter, loadsir, mDatabind.recyclerView, requireView()
                            .findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
                    )

                }
        }

        // Results of getBookResourcesData are stored as the items of the currently selected row,
        // replacing any earlier items. This happens only on success, when the result is a refresh
        // and not an empty first page.
        requestBookResourcesViewModel.lastResourceData.observe(viewLifecycleOwner) {
            it?.let { state ->
                if(state.isSuccess) {
                    if (!state.isFirstEmpty && state.isRefresh) {
                        val listData = state.listData
                        adapter.data.forEach { homeBookBeanItem ->
                            if (homeBookBeanItem.isSelect) {
                                homeBookBeanItem.items = arrayListOf()
                                homeBookBeanItem.items?.addAll(listData)
                            }
                        }
                        adapter.notifyDataSetChanged()

                    }

                } else {
                    //请求出错则判断是否需要跳转到登录页
                    if (state.toLogin) {
                        // When the failure calls for a new login, the app view model moves to the
                        // login screen and no error message is shown.
                        activity?.let { appViewModel.toLogin(it) }
                    }else {
                        showMessage("获取资源错误")
                        if(state.isRefresh) {

                        }else {

                        }
                    }
                }

            }

        }

        // Only the first entry of a successful exam-paper result is used; its contentType picks
        // the screen. "audiovisual", any unknown type and an empty list open nothing.
        requestBookResourcesViewModel.exData.observe(viewLifecycleOwner) { resultState ->
            parseState(resultState, {
                it.firstOrNull()?.let {
                    when (it.contentType) {
                        "pimage" ->  {
                            val intent = Intent(activity, PicLookPortraitActivity::class.java)
                            intent.putExtra("pid", it.bookId)
                            intent.putExtra("name", it.name)
                            startActivity(intent)
                        }
                        "sdk" ->  {
                            val intent = Intent(activity, ToSdkActivity::class.java)
                            val info = LessonPracticeInfo()
                            info.title = it.title
                            // Both ids are needed for the practice info, so a missing one shows an
                            // error and leaves the parseState callback without starting the SDK
                            // screen.
                            if (it.sdkId == null || it.pieceId == null) {
                                showMessage("获取资源错误")
                                return@parseState
                            }
                            info.book_id = it.sdkId!!
                            info.piece_id = it.pieceId as Int
                            info.count = 1
                            info.play_mode = XSServiceEnums.PlayMode.SCORE_PLAY_FOR_TEACH
                            // The instrument mode on the service is set before the activity
                            // starts, here to the no-instrument value.
                            XSRMService.setInstrumentMode(XSServiceEnums.XSInstrumentMode.XS_NO_INSTRUMENT.ordinal)
                            val bundle = Bundle()
                            bundle.putParcelable("practice_info", info)
                            intent.putExtras(bundle)
                            startActivity(intent)
                        }
                        "audio" ->  {
                            val intent = Intent(activity, MptActivity::class.java)
                            // The audio and video branches build full addresses by prefixing the
                            // media host to the relative url and cover fields.
                            intent.putExtra("path", "https://media.example/${it.url}")
                            intent.putExtra("mTitle", it.name)
                            intent.putExtra("cover", "https://media.example/${it.cover}")
                            startActivity(intent)
                        }
                        "image" ->  {
                            val intent = Intent(activity, PicLookActivity::class.java)
                            intent.putExtra("pid", it.bookId)
                            intent.putExtra("name", it.name)
                            startActivity(intent)
                        }
                        "video" ->  {
                            val intent = Intent(activity, VideoPlayerActivity::class.java)
                            intent.putExtra("path", "https://media.example/${it.url}")
                            intent.putExtra("mTitle", it.name)
                            startActivity(intent)
                        }
                        "audiovisual" ->  {

                        }
                    }

                }



            }, {
                // On failure, dealErrorCode gets the error code first, then the error text is
                // shown.
                dealErrorCode(it.errCode)
                showMessage(it.errorMsg)
            })
        }


    }

    /**
     * Ignores type and requests the exam paper for id i, so the result follows the same exData
     * path as a row click with coverType 1 to 4.
     */
    override fun op(type: Int, i: Int) {
        requestBookResourcesViewModel.getExaminationPaper(i)
    }

    /**
     * Opens the exam-paper screen with the list and index supplied by the adapter. BookId is taken
     * from adapter row pos, so pos must be a valid index into adapter.data.
     */
    override fun op1(parseExt2HomeBookResourceItemArray: ArrayList<HomeBookResourceItem>?, pos: Int, index: Int) {
        val intent = Intent(context, ExaminationPaperActivity::class.java)
        val bookId = (adapter.data[pos] as HomeBookBeanItem).bookId

        Log.i("", "holy-->bookId"+bookId)
        intent.putExtra("exidstag", parseExt2HomeBookResourceItemArray as Serializable)
        intent.putExtra("SelectPos", index)
        intent.putExtra("BookId", bookId)
        startActivity(intent) }

}
