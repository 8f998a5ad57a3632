/*
 * Shows a school-wide student ranking that can be filtered to one of the last three weeks or
 * months. initView builds parallel lists of raw "start_end" ranges and their display labels, uses
 * the current week and current month as defaults, and wires two tabs. The isWeek flag decides
 * which pair of start and end fields initData sends to the view model. Tapping the inactive tab
 * switches mode and reloads; tapping the active tab opens SelectWeekPopup, whose rows rewrite the
 * shared range fields and whose confirm button reloads. createObserver turns each result into an
 * empty, error or numbered list state.
 */
package com.sysavan.stugroup.ui.fragment.ranking

import android.animation.ObjectAnimator
import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.TextView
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
import java.util.Calendar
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

class SchoolStudentRanking : BaseFragment<RequestRankingViewModel, SchoolStudentLayoutBinding>() {

    override fun layoutId(): Int {
        return R.layout.school_student_layout
    }

    /**
     * Selects the active tab. When true, initData and the popup rows use startWeekDate and
     * endWeekDate; when false, they use startMonDate and endMonDate.
     */
    private var isWeek = true

    /**
     * Holds the last range string picked in the popup; requests read the split start and end
     * fields below, not this value.
     */
    var upWeekDate = ""
    var upMonthDate = ""
    /**
     * weekDate and monthDate hold raw "start_end" ranges: index 0 is the current period, 1 the
     * previous one and 2 the one before that. weekDateOP and monthDateOP hold the matching labels
     * at the same indexes, shown in popup rows one, two and three.
     */
    var weekDate: MutableList<String> = ArrayList()
    var weekDateOP: MutableList<String> = ArrayList()
    var monthDate: MutableList<String> = ArrayList()
    var monthDateOP: MutableList<String> = ArrayList()
    /**
     * Set in initView from weekDate[0] and later by popup rows. Because they are lateinit, reading
     * them before initView assigns them throws.
     */
    lateinit var startWeekDate: String
    lateinit var endWeekDate: String

    lateinit var startMonDate: String
    lateinit var endMonDate: String

    private val rankingAdapter: SchoolStudentRankingAdapter by lazy { SchoolStudentRankingAdapter() }

    /**
     * 状态页管理类
     */
    private lateinit var loadsir: LoadService<Any>


    override fun initView(savedInstanceState: Bundle?) {
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).let {
            // Wraps the refresh layout in a status page; retry shows the loading page and reloads
            // with the currently selected range.
            loadsir = loadServiceInit(it) {
                //点击重试时触发的操作
                loadsir.showLoading()
                initData()
            }
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView).init(
            LinearLayoutManager(context, LinearLayoutManager.VERTICAL, false), rankingAdapter
        )
        // Pull to refresh reloads with whatever range is selected now; createObserver stops the
        // spinner when the result arrives.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).init {
            //触发刷新时执行的方法
            initData()
        }

        val time = TimeUtil.getTime(System.currentTimeMillis())
        // Keeps only the first ten characters of the formatted current time and uses them as the
        // day for the week lookup.
        val ymd = time.substring(0, 10)
        // The result is later split on "_" into start and end, so it must contain that separator
        // with a part on each side.
        var thisWeek = TimeUtil.getTheDayInOneWeekStartEnd(ymd, 1)
        weekDate.add(thisWeek)
        weekDateOP.add(duTime(thisWeek, "本周"))
        mDatabind.tvWeekDataDuring.setText(weekDateOP[0])
        thisWeek.split("_").let {
            startWeekDate = it[0]
            endWeekDate = it[1]
        }

        // Converts the formatted time back into a millisecond value, so the calendar starts from
        // today.
        val date = Date(TimeUtil.getTime(time))
        val calendar1 = Calendar.getInstance()
        val calendar2 = Calendar.getInstance()
        val calendar3 = Calendar.getInstance()
        calendar1.time = date
        calendar2.time = date
        calendar3.time = date

        // Stepping back seven days lands inside the previous week. The second seven-day step below
        // moves back from there, giving the week before that.
        calendar2.add(Calendar.DAY_OF_YEAR, -7)
        var lastWeek = TimeUtil.getTheDayInOneWeekStartEnd(
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                calendar2.time
            ), 1
        )
        weekDate.add(lastWeek)
        weekDateOP.add(duTime(lastWeek, "前一周"))

        calendar2.add(Calendar.DAY_OF_YEAR, -7)
        var thirdWeek = TimeUtil.getTheDayInOneWeekStartEnd(
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(
                calendar2.time
            ), 1
        )
        weekDate.add(thirdWeek)
        weekDateOP.add(duTime(thirdWeek, "前二周"))

        // Applies tab styling for the default week mode before any click happens.
        setDisplayWeek(isWeek)
        setDisplayMonth(!isWeek)
        // Offsets 0, -1 and -2 give the current month and the two before it, kept in the same
        // index order as the week lists.
        val lastMonth1 = TimeUtil.getLastMonthTime(System.currentTimeMillis(), 0)
        val lastMonth2 = TimeUtil.getLastMonthTime(System.currentTimeMillis(), -1)
        val lastMonth3 = TimeUtil.getLastMonthTime(System.currentTimeMillis(), -2)
        monthDate.add(lastMonth1)
        monthDateOP.add(duTime(lastMonth1, "本月"))
        monthDate.add(lastMonth2)
        monthDateOP.add(duTime(lastMonth2, "前一月"))
        monthDate.add(lastMonth3)
        monthDateOP.add(duTime(lastMonth3, "前二月"))

        // The current month is the month range until a popup row picks another.
        monthDate[0].split("_").let {
            mDatabind.tvTMonthDataDuring.setText(monthDateOP[0])
            startMonDate = it[0]
            endMonDate = it[1]
        }

        // Month tab: in week mode the first tap only switches to month mode and reloads. Once
        // month mode is active, a tap opens the month picker instead.
        mDatabind.llTMonthList.setOnClickListener {
            if (isWeek) {
                isWeek = false
                setDisplayWeek(isWeek)
                setDisplayMonth(!isWeek)
                initData()
            } else {
                // Turns the arrow icon half a turn over 300 ms while the popup is open; the
                // dismiss listener turns it back.
                val objectAnimator =
                    ObjectAnimator.ofFloat(
                        mDatabind.imgM, "rotation", 0f, 180f
                    )
                objectAnimator.duration = 300
                objectAnimator.start()
                // Labels are passed in index order, so row one maps to monthDate[0], row two to
                // [1] and row three to [2].
                SelectWeekPopup(
                    this@SchoolStudentRanking.context,
                    monthDateOP[0],
                    monthDateOP[1],
                    monthDateOP[2],
                    2
                ).let {
                    it.setPopupGravity(Gravity.BOTTOM)
                    it.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                        override fun onDismiss() {
                            val objectAnimator =
                                ObjectAnimator.ofFloat(
                                    mDatabind.imgM, "rotation", 180f, 0f
                                )
                            objectAnimator.duration = 300
                            objectAnimator.start()
                        }
                    })
                    it.showPopupWindow()
                }
            }
        }

        // Week tab mirrors the month tab: it opens the week picker when week mode is active, and
        // otherwise switches to week mode and reloads.
        mDatabind.llTWeekList.setOnClickListener {
            if (isWeek) {
                val objectAnimator =
                    ObjectAnimator.ofFloat(
                        mDatabind.imgW, "rotation", 0f, 180f
                    )
                objectAnimator.duration = 300
                objectAnimator.start()
                SelectWeekPopup(
                    this@SchoolStudentRanking.context,
                    weekDateOP[0],
                    weekDateOP[1],
                    weekDateOP[2],
                    1
                ).let {
                    it.setPopupGravity(Gravity.BOTTOM)
                    it.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                        override fun onDismiss() {
                            val objectAnimator = ObjectAnimator.ofFloat(
                                mDatabind.imgW, "rotation", 180f, 0f
                            )
                            objectAnimator.duration = 300
                            objectAnimator.start()
                        }

                    })
                    it.showPopupWindow()
                }
            } else {
                isWeek = true
                setDisplayWeek(isWeek)
                setDisplayMonth(!isWeek)
                initData()
            }
        }
    }

    /**
     * Sends the range of the active mode. Popup rows only change the range fields, so requests
     * happen here on confirm, retry, refresh or a tab switch.
     */
    override fun initData() {
        if (isWeek) mViewModel.getRankingData(
            startWeekDate,
            endWeekDate
        ) else mViewModel.getRankingData(
            startMonDate,
            endMonDate
        )
    }

    override fun createObserver() {
        // Observed with the view lifecycle owner, so updates stop when the fragment's view is
        // destroyed.
        mViewModel.rankingData.observe(viewLifecycleOwner) { resultState ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            // On success, an empty list shows the empty page. Otherwise each item gets position
            // index + 1, so the first item is rank 1 and the third is rank 3.
            parseState(resultState, {
                if (it.size == 0) {
                    loadsir.showEmpty()
                } else {
                    loadsir.showSuccess()
                    it.forEachIndexed { index, rankingListBean ->
                        rankingListBean.position = index + 1
                    }
                }
                // Runs for empty results too, so rows left over from an earlier range are cleared.
                rankingAdapter.replaceData(it)
            }, {
                // On failure, shows the error page and the message, then passes the error code to
                // dealErrorCode.
                loadsir.showError()
                showMessage(it.message.toString())
                dealErrorCode(it.errCode)
            })
        }
    }

    /**
     * Styles the month tab as selected or not through its background and text colors, and also
     * sets both arrow icons.
     */
    fun setDisplayMonth(isMonth: Boolean) {
        if (isMonth) {
            mDatabind.llTMonthList.background =
                resources.getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)
        } else {
            mDatabind.llTMonthList.background =
                resources.getDrawable(R.drawable.ranking_leftbtn_nor)
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#666666"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)
        }
    }

    /**
     * Styles the week tab the same way as setDisplayMonth; both are called as a pair with opposite
     * flags.
     */
    fun setDisplayWeek(isWeeked: Boolean) {
        if (isWeeked) {
            mDatabind.llTWeekList.background =
                resources.getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)
        } else {
            mDatabind.llTWeekList.background =
                resources.getDrawable(R.drawable.ranking_leftbtn_nor)
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#666666"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)
        }
    }

    /**
     * Builds a label from a "start_end" range. Each part from index 5 onward has its dash replaced
     * by 月, and 日 is appended. For example, "yyyy-MM-dd_yyyy-MM-dd" with title 本周 becomes
     * "本周MM月dd日-MM月dd日". The input needs a "_" and parts long enough for the substrings, or it
     * throws.
     */
    private fun duTime(time: String, title: String): String {
        var newDuringTime = ""
        var split = time.split("_")
        var startDate =
            split[0].substring(5, split[0].length).replace("-", "月")
        var endDate = split[1].substring(5, split[0].length).replace("-", "月")
        newDuringTime = "$title${startDate}日-${endDate}日"

        return newDuringTime
    }

    /**
     * Bottom picker listing three ranges. As an inner class, it reads and writes the fragment's
     * isWeek flag, range lists and range fields directly.
     */
    inner class SelectWeekPopup(
        context: Context?,
        s1: String?,
        s2: String?,
        s3: String?,
        type: Int
    ) :
        BasePopupWindow(context) {

        /**
         * Rows and buttons are looked up in the content view built by onCreateContentView.
         */
        var one: TextView = findViewById(R.id.one)
        var two: TextView = findViewById(R.id.two)
        var three: TextView = findViewById(R.id.three)
        var cancel: TextView = findViewById(R.id.cancel)
        var sure: TextView = findViewById(R.id.sure)

        override fun onCreateContentView(): View {
            return createPopupById(R.layout.select_week_date)
        }

        init {
            one.text = s1
            two.text = s2
            three.text = s3

            // Row one highlights itself, clears the other two rows, and stores range index 0 of
            // the active mode along with its label. Nothing is fetched until the sure button is
            // pressed.
            DoubleClickHelper.click(one) {
                one.setBackgroundColor(Color.parseColor("#F4F4F4"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))

                if (isWeek) {
                    upWeekDate = weekDate[0]
                    upWeekDate.split("_").let {
                        startWeekDate = it[0]
                        endWeekDate = it[1]
                        mDatabind.tvWeekDataDuring.setText(s1)
                    }
                } else {
                    upMonthDate = monthDate[0]
                    upMonthDate.split("_").let {
                        startMonDate = it[0]
                        endMonDate = it[1]
                        mDatabind.tvTMonthDataDuring.setText(s1)
                    }
                }
            }

            // Same as row one, but for index 1 and label s2.
            DoubleClickHelper.click(two) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#F4F4F4"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))
                if (isWeek) {
                    upWeekDate = weekDate[1]
                    upWeekDate.split("_").let {
                        startWeekDate = it[0]
                        endWeekDate = it[1]
                        mDatabind.tvWeekDataDuring.setText(s2)
                    }
                } else {
                    upMonthDate = monthDate[1]
                    upMonthDate.split("_").let {
                        startMonDate = it[0]
                        endMonDate = it[1]
                        mDatabind.tvTMonthDataDuring.setText(s2)
                    }
                }
            }

            // Same pattern for index 2 and label s3.
            DoubleClickHelper.click(three) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#F4F4F4"))
                upWeekDate = weekDate[2]
                if (isWeek) {
                    upWeekDate = weekDate[2]
                    upWeekDate.split("_").let {
                        startWeekDate = it[0]
                        endWeekDate = it[1]
                        mDatabind.tvWeekDataDuring.setText(s3)
                    }
                } else {
                    upMonthDate = monthDate[2]
                    upMonthDate.split("_").let {
                        startMonDate = it[0]
                        endMonDate = it[1]
                        mDatabind.tvTMonthDataDuring.setText(s3)
                    }
                }
            }

            // Cancel only closes the popup. A range already picked by a row stays in the fields
            // and is used by the next load.
            DoubleClickHelper.click(cancel) {
                dismiss()
            }

            // Fetches with the picked range first and then closes, which also runs the dismiss
            // listener that resets the arrow.
            DoubleClickHelper.click(sure) {
                initData()
                dismiss()
            }
        }
    }
}
