/*
 * Shows the teacher platform's student ranking for a chosen week or month, fetched through
 * RequestRankingViewModel and listed in a SwipeRecyclerView. initView builds three week ranges and
 * three month ranges as "start_end" strings with matching labels, sets the active start/end fields
 * and wires the two tab buttons. Tapping the inactive tab switches mode and fetches at once, while
 * tapping the active tab opens SelectWeekPopup, whose rows overwrite the shared start/end fields
 * and whose confirm button calls initData. initData picks the week or month pair from isWeek, and
 * the observer in createObserver fills the adapter and numbers the ranks.
 */
package com.sysavan.stugroup.ui.fragment.ranking

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView

import androidx.lifecycle.Observer
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.SchoolStudentLayoutBinding
import com.sysavan.stugroup.ui.adapter.ranking.SchoolStudentRankingAdapter
import com.sysavan.stugroup.util.DoubleClickHelper
import com.sysavan.stugroup.util.TimeUtil
import com.sysavan.stugroup.viewmodel.home.RequestRankingViewModel
import com.kingja.loadsir.core.LoadService
import com.yanzhenjie.recyclerview.SwipeRecyclerView

import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale

import me.hgj.jetpackmvvm.demo.app.base.BaseFragment
import me.hgj.jetpackmvvm.demo.app.ext.init
import me.hgj.jetpackmvvm.demo.app.ext.loadServiceInit
import me.hgj.jetpackmvvm.demo.app.ext.showEmpty
import me.hgj.jetpackmvvm.demo.app.ext.showError
import me.hgj.jetpackmvvm.demo.app.ext.showLoading
import me.hgj.jetpackmvvm.demo.app.ext.showMessage
import me.hgj.jetpackmvvm.ext.parseState

import razerdp.basepopup.BasePopupWindow

/**
 *  教师平台排行榜下的学生排行榜
 */
class TeacherStudentRanking : BaseFragment<RequestRankingViewModel, SchoolStudentLayoutBinding>() {

    /**
     * Selects which pair of range fields initData sends and which tab is highlighted; the fragment
     * starts in week mode.
     */
    private var isWeek = true

    /**
     * Last week range picked in the popup, in "start_end" form; it stays empty until a week row is
     * tapped.
     */
    var upWeekDate = ""
    /**
     * Assigned in initView before any listener exists, so initData must not run earlier or reading
     * these lateinit fields fails.
     */
    lateinit var startWeekDate: String
    lateinit var endWeekDate: String

    /**
     * Month counterpart of upWeekDate, set only by the popup rows in month mode.
     */
    var upMonthDate = ""
    lateinit var startMonDate: String
    lateinit var endMonDate: String

    /**
     * Index 0 is the current period, 1 the one before and 2 the one before that. weekDateOP and
     * monthDateOP keep the display labels at the same indices, and popup rows one, two and three
     * map to indices 0, 1 and 2.
     */
    var weekDate = mutableListOf<String>()
    var weekDateOP = mutableListOf<String>()
    var monthDate = mutableListOf<String>()
    var monthDateOP = mutableListOf<String>()

    private lateinit var loadsir: LoadService<Any>

    override fun layoutId(): Int = R.layout.school_student_layout

    private val rankingAdapter: SchoolStudentRankingAdapter by lazy { SchoolStudentRankingAdapter() }

    /**
     * Order matters here: ranges and labels are built and the lateinit start/end fields assigned
     * before any tab or refresh listener can call initData.
     */
    override fun initView(savedInstanceState: Bundle?) {

        //状态页配置，这里也配置网络请求失败或者无数据时重试的点击事件处理逻辑
        loadsir = loadServiceInit(requireView().findViewById(R.id.swipeRefresh)) {
            //点击重试时触发的操作
            loadsir.showLoading()
            // The retry lambda refers to loadsir, which is already assigned by the time a retry
            // tap can run it.
            initData()
        }

        //初始化recyclerView
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).init(LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), rankingAdapter)


        //初始化 SwipeRefreshLayout
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).init {

            //刷新
            initData()
        }


        //当前的日期
        var nowDate = TimeUtil.getTime(System.currentTimeMillis())
        // let only scopes the current-week setup; its receiver is weekDate, so it.add and it[0]
        // act on weekDate.
        weekDate.let {

            // Keeps the "yyyy-MM-dd" part of the "yyyy-MM-dd HH:mm:ss" string, e.g. "2018-09-03
            // 00:00:00" gives "2018-09-03".
            var dateYMD = nowDate.substring(0, 10)////2018-09-03 00:00:00 -》 2018-09-03

            var weekTime = TimeUtil.getTheDayInOneWeekStartEnd(dateYMD, 1)//2018-09-02_2018-09-08
            var firstWeek = weekTime
            it.add(firstWeek)
            weekDateOP.add(duTime(firstWeek, "本周"))
            // The range is split on "_" into start and end dates, which become the request bounds
            // for the default week.
            var startTime = it[0].split("_").toTypedArray()
            mDatabind.tvWeekDataDuring.text = weekDateOP[0]

            startWeekDate = startTime[0]
            endWeekDate = startTime[1]
        }

        var date = Date(TimeUtil.getTime(nowDate))
        var calendar = java.util.Calendar.getInstance()
        var calendarup = java.util.Calendar.getInstance()
        var calendarbetween = java.util.Calendar.getInstance()

        calendar.time = date//当前系统时间
        calendarup.time = date//当前系统时间
        calendarbetween.time = date//当前系统时间

        // Stepping back 7 days lands in the previous week, so asking for that day's week yields
        // the previous range.
        calendarup.add(java.util.Calendar.DAY_OF_YEAR, -7)
        val str1: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendarup.getTime())

        var between = TimeUtil.getTheDayInOneWeekStartEnd(str1, 1)//2018-09-02_2018-09-08
        //前一周
        weekDate.add(between)
        weekDateOP.add(duTime(between, "前一周"))

        // Shifts the same calendar another 7 days, 14 in all from today, giving the week two back.
        calendarup.add(java.util.Calendar.DAY_OF_YEAR, -7)
        val str2: String = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(calendarup.getTime())
        var between2 = TimeUtil.getTheDayInOneWeekStartEnd(str2, 1)//2018-09-02_2018-09-08
        //前两周
        weekDate.add(between2)
        weekDateOP.add(duTime(between2, "前二周"))

        // setDisplayMonth runs second and its icon updates win: setDisplayWeek(true) sets imgW to
        // nor, then setDisplayMonth(false) sets imgW to sel.
        setDisplayWeek(isWeek)
        setDisplayMonth(!isWeek)

        // Offsets 0, -1 and -2 give this month and the two before; the results are split on "_"
        // below, so they come in the same "start_end" form as the weeks.
        val lastMonthTime =
            TimeUtil.getLastMonthTime(System.currentTimeMillis(), 0) //本月

        val lastMonthTime1 =
            TimeUtil.getLastMonthTime(System.currentTimeMillis(), -1) //上个月

        val lastMonthTime2 =
            TimeUtil.getLastMonthTime(System.currentTimeMillis(), -2) //2个月前
        monthDate.add(lastMonthTime)
        monthDateOP.add(duTime(lastMonthTime, "本月"))

        monthDate.add(lastMonthTime1) //上个月
        monthDateOP.add(duTime(lastMonthTime1, "前一月"))

        monthDate.add(lastMonthTime2) //2个月前
        monthDateOP.add(duTime(lastMonthTime2, "前二月"))

        var startTime1 = monthDate[0].split("_").toTypedArray()
        mDatabind.tvTMonthDataDuring.text = monthDateOP[0]

        startMonDate = startTime1[0]
        endMonDate = startTime1[1]

        mDatabind.llTMonthList.setOnClickListener {
            // A first tap on the inactive month tab only switches mode and fetches with the range
            // kept in startMonDate/endMonDate; the popup opens only once month mode is active.
            if (isWeek) {
                //切换为月度
                isWeek = false
                setDisplayWeek(isWeek)
                setDisplayMonth(!isWeek)
                initData()
            } else {
                // The arrow turns 180 degrees while the popup is open and turns back in onDismiss,
                // however the popup closes.
                var a1 = ObjectAnimator.ofFloat(mDatabind.imgM, "rotation", 0f, 180f)
                a1.duration = 300
                a1.start()
                // Labels are passed in fixed order, so row one always means this month; the row
                // handlers read monthDate by the same index.
                var view = SelectWeekPopup(
                    context,
                    monthDateOP[0],
                    monthDateOP[1],
                    monthDateOP[2],
                    2
                )
                view.popupGravity = Gravity.BOTTOM
                view.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        var a2 = ObjectAnimator.ofFloat(mDatabind.imgM, "rotation", 180f, 0f)
                        a2.duration = 300
                        a2.start()
                    }
                })
                view.showPopupWindow()
            }
        }

        mDatabind.llTWeekList.setOnClickListener {
            // Mirror of the month tab: switch to week mode and fetch first, popup on a later tap.
            if (!isWeek) {
                //切换为周
                isWeek = true
                setDisplayWeek(isWeek)
                setDisplayMonth(!isWeek)
                initData()
            } else {
                var a1 = ObjectAnimator.ofFloat(mDatabind.imgW, "rotation", 0f, 180f)
                a1.duration = 300
                a1.start()
                var view = SelectWeekPopup(
                    context,
                    weekDateOP[0],
                    weekDateOP[1],
                    weekDateOP[2],
                    1
                )
                view.popupGravity = Gravity.BOTTOM
                view.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        var a2 = ObjectAnimator.ofFloat(mDatabind.imgW, "rotation", 180f, 0f)
                        a2.duration = 300
                        a2.start()
                    }
                })
                view.showPopupWindow()
            }
        }
    }

    /**
     * Sends whichever start/end pair isWeek selects; the pairs change only in initView and the
     * popup rows, so a refresh or retry repeats the last chosen range.
     */
    override fun initData() {

        if (isWeek)
            mViewModel.getTeacgerRankingData(startWeekDate, endWeekDate)
        else
            mViewModel.getTeacgerRankingData(startMonDate, endMonDate)
    }

    /**
     * Every result stops the pull-to-refresh spinner. On success an empty list shows the empty
     * page, and replaceData still runs, so an empty result clears rows left from the previous
     * range.
     */
    override fun createObserver() {
        //通过 viewModel.rankingData 得到 LiveData<ResultState<MutableList<RankingListBean>>>
        mViewModel.rankingData.observe(viewLifecycleOwner, Observer { resultState ->
            //接收状态
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false

            //接收状态
            parseState(
                resultState,
                {
                    //拿到数据 it: MutableList<RankingListBean>
                    if (it.size == 0) {
                        //显示空布局
                        loadsir.showEmpty()
                    } else {

                        // Ranks are 1-based by list order, e.g. the third item gets position 3, so
                        // the server's ordering decides the ranking.
                        loadsir.showSuccess()
                        //遍历排名
                        it.forEachIndexed { index, rankingListBean ->
                            rankingListBean.position = index + 1
                        }
                    }

                    //刷新数据集
                    rankingAdapter.replaceData(it)


                },
                {
                    //显示错误信息
                    loadsir.showError()
                    // The error branch does not touch the adapter, so rows from the last
                    // successful load stay in it behind the error page.
                    showMessage(it.message.toString())
                    dealErrorCode(it.errCode)
                })
        })
    }

    /**
     * Only styles the month tab; it does not change isWeek or fetch. It also sets both arrow
     * icons, which setDisplayWeek sets too, so whichever call runs last decides them.
     */
    fun setDisplayMonth(isMonth: Boolean) {
        if (isMonth) {
            mDatabind.llTMonthList.background = resources.getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#FF844D"))

            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)

        } else {
            mDatabind.llTMonthList.background = resources.getDrawable(R.drawable.ranking_leftbtn_nor)
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#666666"))

            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)
        }
    }


    /**
     * Same as setDisplayMonth for the week tab, giving the same icon values for the same flag.
     */
    fun setDisplayWeek(isWeeked: Boolean) {

        if (isWeeked) {
            mDatabind.llTWeekList.background = resources.getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#FF844D"))

            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)

        } else {
            mDatabind.llTWeekList.background = resources.getDrawable(R.drawable.ranking_leftbtn_nor)
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#666666"))

            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)
        }
    }


    /**
     * Turns "2018-11-12_2018-11-18" with title "本周" into "本周11月12日-11月18日": substring(5) drops the
     * year and "-" becomes "月". The end date is cut with the start date's length, so both dates
     * must share the fixed "yyyy-MM-dd" width.
     */
    private fun duTime(time: String, title: String): String {

        var startTime = time.split("_").toTypedArray()
        var startTimeQian = startTime[0] // 2018-11-12_2018-11-18

        var dateYMD1First = startTimeQian.substring(5, startTimeQian.length) //11-12
        var dateMD1First = dateYMD1First.replace("-", "月") //11月12

        var dateYMD2First = startTime[1].substring(5, startTimeQian.length) //11-18
        var dateMD2First = dateYMD2First.replace("-", "月") //11月18
        return title + dateMD1First + "日-" + dateMD2First + "日"
    }

    /**
     * Inner so its rows can write the fragment's range fields and label views and its confirm
     * button can call initData; the type argument is not read here.
     */
    inner class SelectWeekPopup(
        context: Context?, s: String?, s2: String?, s3: String?,
        type: Int
    ) :
        BasePopupWindow(context) {

        var one: TextView
        var two: TextView
        var three: TextView
        var cancel: TextView
        var sure: TextView

        init {
            one = findViewById<View>(R.id.one) as TextView

            two = findViewById<View>(R.id.two) as TextView

            three = findViewById<View>(R.id.three) as TextView

            cancel = findViewById<View>(R.id.cancel) as TextView

            sure = findViewById<View>(R.id.sure) as TextView

            one.text = s

            two.text = s2

            three.text = s3

            // Tapping a row shades it, copies the matching range into the fields of the active
            // mode and updates the tab label at once; no request goes out until sure is tapped.
            DoubleClickHelper.click(one) {
                one.setBackgroundColor(Color.parseColor("#F4F4F4"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))

                if (isWeek) {

                    upWeekDate = weekDate[0]
                    var startTime = upWeekDate.split("_").toTypedArray()

                    startWeekDate = startTime[0]

                    endWeekDate = startTime[1]

                    mDatabind.tvWeekDataDuring.text = s

                } else {

                    upMonthDate = monthDate[0]
                    var startTime1 = upMonthDate.split("_").toTypedArray()

                    startMonDate = startTime1[0]

                    endMonDate = startTime1[1]

                    mDatabind.tvTMonthDataDuring.text = s

                }
            }
            DoubleClickHelper.click(two) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#F4F4F4"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))

                if (isWeek) {
                    upWeekDate = weekDate[1]
                    var startTime2 = upWeekDate.split("_").toTypedArray()

                    startWeekDate = startTime2[0]

                    endWeekDate = startTime2[1]

                    mDatabind.tvWeekDataDuring.text = s2

                } else {
                    upMonthDate = monthDate[1]
                    var startTime3 = upMonthDate.split("_").toTypedArray()

                    startMonDate = startTime3[0]

                    endMonDate = startTime3[1]

                    mDatabind.tvTMonthDataDuring.text = s2

                }
            }
            DoubleClickHelper.click(three) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#F4F4F4"))

                upWeekDate = weekDate[2]
                if (isWeek) {
                    upWeekDate = weekDate[2]
                    var startTime = upWeekDate.split("_").toTypedArray()

                    startWeekDate = startTime[0]

                    endWeekDate = startTime[1]

                    mDatabind.tvWeekDataDuring.text = s3

                } else {

                    upMonthDate = monthDate[2]
                    var startTime1 = upMonthDate.split("_").toTypedArray()

                    startMonDate = startTime1[0]

                    endMonDate = startTime1[1]

                    mDatabind.tvTMonthDataDuring.text = s3

                }
            }
            // Dismisses without fetching; a range already set by a row tap stays in the fields and
            // is used by the next refresh or retry.
            DoubleClickHelper.click(cancel) {
                dismiss()
            }
            // Fetches with the chosen range before closing; the arrow turns back from the dismiss
            // listener.
            DoubleClickHelper.click(sure) {
                initData()
                dismiss()
            }
        }

        /**
         * The views one, two, three, cancel and sure looked up in init come from this layout.
         */
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.select_week_date)
        }
    }

}
