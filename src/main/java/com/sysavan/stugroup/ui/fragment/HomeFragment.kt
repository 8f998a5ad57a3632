/*
 * Shows a home screen with a horizontal list of books and shortcut tiles to the ranking, gold and
 * web quiz screens. initView wires the bindings, the load-state wrapper, the list and the click
 * handlers. lazyLoadData asks RequestHomeViewModel for book data, and createObserver passes each
 * resulting state to the adapter and load-state view, or sends the user to login. A book click
 * first checks whether the item may be opened, then marks it as the only selected item and
 * navigates with its id, name and optional attempt.
 */
package com.sysavan.stugroup.ui.fragment

import android.animation.ObjectAnimator
import android.content.Intent
import android.os.Bundle
import android.view.Gravity
import android.view.View
import androidx.fragment.app.viewModels
import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.app.appViewModel
import com.sysavan.stugroup.data.bean.home.HomeBookBeanItem
import com.sysavan.stugroup.databinding.HomeLayoutBinding
import com.sysavan.stugroup.ui.ac.gdx.FFGlodActivity
import com.sysavan.stugroup.ui.ac.ranking.RankingActivity
import com.sysavan.stugroup.ui.ac.web.WebActivity
import com.sysavan.stugroup.ui.adapter.HomeBookAdapter
import com.sysavan.stugroup.ui.popup.OneTipPopup
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.viewmodel.home.HomeViewModel
import com.sysavan.stugroup.viewmodel.home.RequestHomeViewModel
import com.kingja.loadsir.core.LoadService
import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.loadListData
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.navigateAction

class HomeFragment : BaseFragment<HomeViewModel, HomeLayoutBinding>() {

    //request
    private val requestHomeViewModel: RequestHomeViewModel by viewModels()

    //adapter
    private val bookAdapter: HomeBookAdapter by lazy { HomeBookAdapter(arrayListOf()) }


    lateinit var ss: String

    /**
     * Wraps swipeRefresh to show loading, error and empty states. It is set in initView and then
     * used by the retry callback and by loadListData.
     */
    private lateinit var loadsir: LoadService<Any>

    override fun layoutId() = R.layout.home_layout

    /**
     * Bound into the layout as its click handler; toSetting moves to the settings destination of
     * the nav graph.
     */
    inner class HomeClick {
        fun toSetting() {
            nav().navigate(R.id.setting_fragment)
        }
    }

    private var ani:ObjectAnimator?=null
    override fun initView(savedInstanceState: Bundle?) {
        //初始化 databind
        mDatabind.click = HomeClick()

        //状态页配置
        loadsir = loadServiceInit(mDatabind.swipeRefresh) {
            //点击重试时触发的操作
            loadsir.showLoading()
            // loadsir is read inside the retry lambda, which runs only after a retry click, so the
            // assignment on the enclosing line has already completed by then.
            lazyLoadData()
        }
        //界面加载管理
        addLoadingObserve(requestHomeViewModel)

        //recyclerView的管理
        mDatabind.recyclerView.init(LinearLayoutManager(context, LinearLayoutManager.HORIZONTAL, false), bookAdapter)

        mDatabind.tvSchoolName.visibility =  View.VISIBLE

        // 传入刷新时回调方法，刷新数据
        mDatabind.swipeRefresh.init {
            lazyLoadData()
            //触发网络请求 一般在这个方法里面请求网络数据
        }
        // The refresh callback stays registered, but the pull gesture is turned off, so user
        // swipes do not trigger it.
        mDatabind.swipeRefresh.isEnabled = false

        bookAdapter.setOnItemClickListener { adapter, view, position ->
            if ((bookAdapter.data[position] as HomeBookBeanItem).status == 0){
                var popup:OneTipPopup? = null
                context?.let {
                    popup = OneTipPopup(it)
                }
                popup?.let { pp->
                    pp.setTip("该课程未上线，敬请期待")
                }
                // popup stays null when the fragment has no context, and the safe calls then skip
                // showing anything.
                popup?.popupGravity = Gravity.CENTER
                popup?.showPopupWindow()
                return@setOnItemClickListener
            }else{
                // 机构未开通此课程时提示，attempt 为 0 时放行
                var ss = false

                // Blocking rule: a schoolRole or teacherRole of 0 blocks the item, but a non-null
                // attempt of 0 overrides that. Example: schoolRole 0 with attempt 0 opens the
                // book, while attempt 1 or null blocks it.
                if ((bookAdapter.data[position] as HomeBookBeanItem).schoolRole == 0 || (bookAdapter.data[position] as HomeBookBeanItem).teacherRole == 0){
                    ss = true
                }

                if ((bookAdapter.data[position] as HomeBookBeanItem).attempt != null){
                    if ((bookAdapter.data[position] as HomeBookBeanItem).attempt == 0){
                        ss = false
                    }
                }
                if (ss){
                    var popup:OneTipPopup? = null
                    context?.let {
                        popup = OneTipPopup(it)
                    }
                    popup?.let { pp->
                        pp.setTip("您所在的机构未开通此课程\n 请联系校长去星光机构管理后台购买开通")
                    }
                    popup?.popupGravity = Gravity.CENTER
                    popup?.showPopupWindow()
                    return@setOnItemClickListener
                }
                // Selection is updated before navigation, so the clicked book is the highlighted
                // one in the list.
                selectOneItem(position)
                val start: Bundle
                // The attempt key is added only when attempt is non-null, so a null attempt yields
                // a bundle with just pid and pname.
                if ( (bookAdapter.data[position] as HomeBookBeanItem).attempt != null){
                    start = Bundle().apply {
                        putInt("pid", (bookAdapter.data[position] as HomeBookBeanItem).bookId)
                        putString("pname", (bookAdapter.data[position] as HomeBookBeanItem).name)
                        putInt("attempt",  (bookAdapter.data[position] as HomeBookBeanItem).attempt!!.toInt())
                    }
                }else{
                    start = Bundle().apply {
                        putInt("pid", (bookAdapter.data[position] as HomeBookBeanItem).bookId)
                        putString("pname", (bookAdapter.data[position] as HomeBookBeanItem).name)
                    }
                }

                nav().navigateAction(R.id.action_to_book_level_one, start)
            }
        }

        // Of these tiles, two start standalone activities, one navigates inside the nav graph, and
        // the last opens WebActivity with a fixed page address and title.
        DoubleClickHelper.click(mDatabind.rlRank) {
            startActivity(Intent(context,RankingActivity::class.java))
        }

        DoubleClickHelper.click(mDatabind.rlHomeworkRank) {
            nav().navigate(R.id.action_home_fragment_to_home_ranking)
        }
        DoubleClickHelper.click(mDatabind.rlGoldFf) {
            startActivity(Intent(context,FFGlodActivity::class.java))
        }
        DoubleClickHelper.click(mDatabind.rlDt) {
            var intent = Intent(
                activity,
                WebActivity::class.java
            )
            intent.putExtra(WebActivity.WEB_URL, "http://m.learning-app.example/#/score")
            intent.putExtra(WebActivity.WEB_title, "识谱答题")
            startActivity( intent)
        }
    }

    /**
     * Sets isSelect to true for pos and false for every other item, then redraws the whole list.
     * For example, pos 2 in a list of 4 leaves only index 2 selected.
     */
    fun selectOneItem(pos: Int){
        bookAdapter.data.forEachIndexed { inx, homeBookBeanItem ->
            (bookAdapter.data[inx] as HomeBookBeanItem).isSelect = pos == inx
        }
        bookAdapter.notifyDataSetChanged()
    }



    /**
     * Called by the retry callback and by the base class. It always requests with the same fixed
     * arguments, and the result arrives through bookData.
     */
    override fun lazyLoadData() {
        requestHomeViewModel.getPageBookData(true, 0)
    }

    override fun createObserver() {
        requestHomeViewModel.bookData.observe(viewLifecycleOwner, Observer { state ->

            if (state.toLogin){
                //如果是需要重新登录的情况
                activity?.let { appViewModel.toLogin(it) }
                return@Observer
            }
            loadListData(state, bookAdapter, loadsir, mDatabind.recyclerView, mDatabind.swipeRefresh)
        })
    }
}
