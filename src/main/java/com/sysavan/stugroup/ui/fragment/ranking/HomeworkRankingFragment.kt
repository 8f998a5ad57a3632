/*
 * Shows a ranked homework list for one date range, either a week or a month, and lets the user
 * switch between the two modes and pick one of three recent ranges. initView builds three week
 * ranges and three month ranges as "start_end" strings with matching display labels, then stores
 * the current week and month bounds in the start/end fields. initData sends whichever pair isWeek
 * selects to the view model. createObserver turns the returned state into the empty, success or
 * error page and fills the adapter. Tapping the inactive tab switches mode and reloads; tapping
 * the active tab opens SelectWeekPopup, whose rows rewrite the start/end fields and header label
 * and whose confirm button calls initData.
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
import com.sysavan.stugroup.databinding.StudentDoHomeLayoutBinding
import com.sysavan.stugroup.ui.adapter.ranking.StudentDoHomeWorkRankingAdapter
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
import me.hgj.jetpackmvvm.ext.nav
import me.hgj.jetpackmvvm.ext.parseState

import razerdp.basepopup.BasePopupWindow

class HomeworkRankingFragment : BaseFragment<RequestRankingViewModel, StudentDoHomeLayoutBinding>() {
    /**
     * Assigned in initView and used by the result observer to switch between the empty, error and
     * success pages around the swipe refresh layout.
     */
    lateinit var loadsir: LoadService<Any>
    /**
     * Chooses the mode: true makes initData send the week bounds, false the month bounds; the
     * popup rows also read it to decide which list a tapped row indexes.
     */
    private var isWeek = true;

    /**
     * Last raw "start_end" pair picked in the popup for week and month mode; it is split straight
     * into the start/end fields below.
     */
    var upWeekDate = "";
    var upMonthDate = "";
    lateinit var startWeekDate: String//周第一天
    lateinit var endWeekDate: String//周最后一天

    lateinit var startMonDate: String//月第一天
    lateinit var endMonDate: String//月最后一天

    /**
     * Raw "start_end" ranges in order: index 0 is the current period, 1 the one before, 2 the one
     * before that. Each OP list holds the display label at the same index, and popup rows one to
     * three map to indexes 0 to 2.
     */
    var weekDate = mutableListOf<String>();
    var weekDateOP = mutableListOf<String>();
    var monthDate = mutableListOf<String>();
    var monthDateOP = mutableListOf<String>();
    override fun layoutId(): Int = R.layout.student_do_home_layout

    private val rankingAdapter: StudentDoHomeWorkRankingAdapter by lazy {
        StudentDoHomeWorkRankingAdapter()
    }

    override fun initView(savedInstanceState: Bundle?) {
        val swipeRefreshLayout = requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh)
        //状态页面配置
        loadsir = loadServiceInit(swipeRefreshLayout) {
            //点击重试时触发的操作
            showLoading(loadsir)
            // The retry lambda only runs later on a tap, by which time loadsir is assigned, so
            // referring to it inside its own initializer works.
            initData()
        }
        requireView().findViewById<SwipeRecyclerView>(R.id.recyclerView)
            .init(LinearLayoutManager(context), rankingAdapter)

        // Pull-to-refresh reloads whichever range is currently selected; the observer stops the
        // spinner.
        requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).init {
            initData()
        }

        mDatabind.back.setOnClickListener { nav().navigateUp() }


        var time = TimeUtil.getTime(System.currentTimeMillis())
        // The first ten characters of the formatted current time are passed as the day, and the
        // returned week range is split on '_' into start and end below.
        var weekDay = TimeUtil.getTheDayInOneWeekStartEnd(time.substring(0, 10), 1);

        weekDate.add(weekDay)
        weekDateOP.add(duTime(weekDay, "本周"))

        // The header starts on the current week's label.
        mDatabind.tvWeekDataDuring.setText(weekDateOP[0])

        var startEnd = weekDate[0].split("_")

        startWeekDate = startEnd[0]
        endWeekDate = startEnd[1]

        // The formatted time goes back through TimeUtil to seed the Calendar used for stepping
        // back.
        val date = Date(TimeUtil.getTime(time))
        val todayCalendar = Calendar.getInstance()
        val weekCalendar = Calendar.getInstance()
        val dateCalendar = Calendar.getInstance()

        todayCalendar.time = date
        weekCalendar.time = date
        dateCalendar.time = date

        // Stepping back seven days lands in the previous week whatever weekday today is. The
        // second step below is cumulative, 14 days in total, which gives the week two back.
        var num1 = 7
        weekCalendar.add(Calendar.DAY_OF_YEAR, -num1)

        val time2: String =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(weekCalendar.time)

        var week1 = TimeUtil.getTheDayInOneWeekStartEnd(time2, 1);
        weekDate.add(week1)
        weekDateOP.add(duTime(week1, "前一周"))

        weekCalendar.add(Calendar.DAY_OF_YEAR, -num1)
        val time3: String =
            SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(weekCalendar.time)

        var week2 = TimeUtil.getTheDayInOneWeekStartEnd(time3, 1);

        weekDate.add(week2)
        weekDateOP.add(duTime(week2, "前二周"))

        // Both style calls write the shared arrow icons imgM and imgW, so the later call wins;
        // with isWeek true, setDisplayMonth(false) runs last and leaves imgW showing the selected
        // icon.
        setDisplayWeek(isWeek)
        setDisplayMonth(!isWeek)
        // Offsets 0, -1 and -2 ask for the current month and the two before it; each result is
        // later split on '_' like the week ranges, so it must be a start_end pair.
        var time1 = TimeUtil.getLastMonthTime(System.currentTimeMillis(), 0);
        var time2Monty = TimeUtil.getLastMonthTime(System.currentTimeMillis(), -1);
        var time3Monty = TimeUtil.getLastMonthTime(System.currentTimeMillis(), -2);

        monthDate.add(time1)
        monthDateOP.add(duTime(time1, "本月"))

        monthDate.add(time2Monty)
        monthDateOP.add(duTime(time2Monty, "前一月"))


        monthDate.add(time3Monty)
        monthDateOP.add(duTime(time3Monty, "前二月"))

        var monthStartEnd = monthDate!![0].split("_")

        mDatabind.tvTMonthDataDuring.setText(monthDateOP[0])

        startMonDate = monthStartEnd[0]
        endMonDate = monthStartEnd[1]


        // A tap from week mode only switches to month mode and reloads; a tap while already in
        // month mode opens the picker with the three month labels instead.
        mDatabind.llTMonthList.setOnClickListener {
            if (isWeek) {
                isWeek = false
                setDisplayWeek(isWeek)
                // setDisplayMonth runs after setDisplayWeek so the month arrow ends up with the
                // selected icon.
                setDisplayMonth(true)
                initData()
            } else {
                // The month arrow turns 180 degrees over 300 ms while the picker opens and turns
                // back in onDismiss.
                var rotationa = ObjectAnimator.ofFloat(
                    mDatabind.imgM, "rotation",
                    0f, 180f
                )
                rotationa.duration = 300
                rotationa.start()
                // A new popup is built on each tap, so the row highlights start from the layout's
                // defaults every time.
                var popup = SelectWeekPopup(
                    context,
                    monthDateOP[0],
                    monthDateOP[1],
                    monthDateOP[2], 2
                )
                popup.popupGravity = Gravity.BOTTOM


                popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        //写上你dismiss时候的动画

                        var rotationa = ObjectAnimator.ofFloat(
                            mDatabind.imgM, "rotation",
                            180f, 0f
                        )
                        rotationa.duration = 300
                        rotationa.start()

                    }
                })
                popup.showPopupWindow()
            }
        }


        // Mirror of the month tab: switching to week mode reloads, and a repeat tap opens the week
        // picker and rotates imgW.
        mDatabind.llTWeekList.setOnClickListener {
            if (!isWeek) {
                isWeek = true
                setDisplayWeek(isWeek)
                // setDisplayMonth(false) runs last, so imgW keeps the selected arrow icon.
                setDisplayMonth(false)
                initData()
            } else {
                var rotationa = ObjectAnimator.ofFloat(
                    mDatabind.imgW, "rotation",
                    0f, 180f
                )
                rotationa.duration = 300
                rotationa.start()

                var popup = SelectWeekPopup(
                    context,
                    weekDateOP[0],
                    weekDateOP[1],
                    weekDateOP[2], 1
                )

                popup.popupGravity = Gravity.BOTTOM

                popup.setOnDismissListener(object : BasePopupWindow.OnDismissListener() {
                    override fun onDismiss() {
                        //写上你dismiss时候的动画
                        var rotationa = ObjectAnimator.ofFloat(
                            mDatabind.imgW, "rotation",
                            180f, 0f
                        )
                        rotationa.duration = 300
                        rotationa.start()
                    }
                })
                popup.showPopupWindow()
            }
        }

    }

    /**
     * Reached from retry, pull-to-refresh, a mode switch and the popup's confirm button. It sends
     * only the current mode's bounds, so a range picked for the other mode waits until that mode
     * is active.
     */
    override fun initData() {
        if (isWeek) {
            mViewModel.getStudentDoHomeworkRankingData(startWeekDate, endWeekDate);
        } else {
            mViewModel.getStudentDoHomeworkRankingData(startMonDate, endMonDate);
        }

    }

    override fun createObserver() {
        mViewModel.rankingHomeworkData.observe(viewLifecycleOwner, Observer { resultState ->
            requireView().findViewById<SwipeRefreshLayout>(R.id.swipeRefresh).isRefreshing = false
            parseState(resultState, { list ->
                if (list.size == 0) {
                    showEmpty(loadsir)

                } else {
                    loadsir.showSuccess()
                    // Positions are 1-based in the order the list arrives; for three items they
                    // become 1, 2 and 3.
                    list?.forEachIndexed { index, bean ->
                        bean.position = index + 1
                    }
                }
                //给列表设置数据
                rankingAdapter.replaceData(list)

            }, {
                // Failure shows the error page, whose retry shows loading and calls initData, and
                // also shows the message text.
                showError(loadsir)
                showMessage(it.message.toString())
                dealErrorCode(it.errCode)
            })
        })
    }

    /**
     * Declared inner so its click handlers can write the fragment's range fields, read isWeek and
     * reach mDatabind. The three labels fill rows one to three in order.
     */
    inner class SelectWeekPopup(
        context: Context?,
        label1: String,
        label2: String,
        label3: String,
        type: Int,
    ) :
        BasePopupWindow(context) {
        var one: TextView;
        var two: TextView;
        var three: TextView;
        var cancel: TextView;
        var sure: TextView;
        /**
         * The init block looks up one, two, three, cancel and sure by id, so this layout has to
         * contain all five.
         */
        override fun onCreateContentView(): View {
            return createPopupById(R.layout.select_week_date);
        }

        init {
            one = findViewById<TextView>(R.id.one)
            two = findViewById<TextView>(R.id.two)
            three = findViewById<TextView>(R.id.three)
            cancel = findViewById<TextView>(R.id.cancel)
            sure = findViewById<TextView>(R.id.sure)
            one.setText(label1)
            two.setText(label2)
            three.setText(label3)

            // Tapping a row highlights it, copies the matching range into the active mode's
            // start/end fields and updates the header label. No data is fetched until sure is
            // tapped.
            DoubleClickHelper.click(one) {
                one.setBackgroundColor(Color.parseColor("#F4F4F4"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))
                if (isWeek) {
                    this@HomeworkRankingFragment.upWeekDate = this@HomeworkRankingFragment.weekDate!![0]
                    var upWeek = this@HomeworkRankingFragment.upWeekDate!!.split("_")
                    this@HomeworkRankingFragment.startWeekDate = upWeek!![0]
                    this@HomeworkRankingFragment.endWeekDate = upWeek!![1]
                    mDatabind.tvWeekDataDuring.setText(label1)

                } else {
                    this@HomeworkRankingFragment.upMonthDate =
                        this@HomeworkRankingFragment.monthDate!![0]
                    var upMonth = this@HomeworkRankingFragment.upMonthDate!!.split("_")
                    this@HomeworkRankingFragment.startMonDate = upMonth!![0]
                    this@HomeworkRankingFragment.endMonDate = upMonth!![1]
                    mDatabind.tvTMonthDataDuring.setText(label1)
                }


            }


            // Same as row one, for index 1, the previous period.
            DoubleClickHelper.click(two) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#F4F4F4"))
                three.setBackgroundColor(Color.parseColor("#FFFFFF"))
                if (isWeek) {
                    this@HomeworkRankingFragment.upWeekDate = this@HomeworkRankingFragment.weekDate!![1]
                    var upWeek = this@HomeworkRankingFragment.upWeekDate!!.split("_")
                    this@HomeworkRankingFragment.startWeekDate = upWeek!![0]
                    this@HomeworkRankingFragment.endWeekDate = upWeek!![1]
                    mDatabind.tvWeekDataDuring.setText(label2)

                } else {
                    this@HomeworkRankingFragment.upMonthDate =
                        this@HomeworkRankingFragment.monthDate!![1]
                    var upMonth = this@HomeworkRankingFragment.upMonthDate!!.split("_")
                    this@HomeworkRankingFragment.startMonDate = upMonth!![0]
                    this@HomeworkRankingFragment.endMonDate = upMonth!![1]
                    mDatabind.tvTMonthDataDuring.setText(label2)
                }


            }
            // Same as row one, for index 2, two periods back.
            DoubleClickHelper.click(three) {
                one.setBackgroundColor(Color.parseColor("#FFFFFF"))
                two.setBackgroundColor(Color.parseColor("#FFFFFF"))
                three.setBackgroundColor(Color.parseColor("#F4F4F4"))

                this@HomeworkRankingFragment.upWeekDate = this@HomeworkRankingFragment.weekDate!![2]

                if (isWeek) {
                    this@HomeworkRankingFragment.upWeekDate = this@HomeworkRankingFragment.weekDate!![2]
                    var upWeek = this@HomeworkRankingFragment.upWeekDate!!.split("_")
                    this@HomeworkRankingFragment.startWeekDate = upWeek!![0]
                    this@HomeworkRankingFragment.endWeekDate = upWeek!![1]
                    mDatabind.tvWeekDataDuring.setText(label3)

                } else {
                    this@HomeworkRankingFragment.upMonthDate =
                        this@HomeworkRankingFragment.monthDate!![2]
                    var upMonth = this@HomeworkRankingFragment.upMonthDate!!.split("_")
                    this@HomeworkRankingFragment.startMonDate = upMonth!![0]
                    this@HomeworkRankingFragment.endMonDate = upMonth!![1]
                    mDatabind.tvTMonthDataDuring.setText(label3)
                }


            }

            // Cancel closes without reloading, but a row tapped before it has already changed the
            // range fields and header, so the next refresh or mode switch uses that range.
            DoubleClickHelper.click(cancel) {
                dismiss();
            }

            // Confirm fetches the chosen range, then closes; onDismiss then turns the arrow back.
            DoubleClickHelper.click(sure) {
                initData();
                dismiss();
            }


        }


    }


    /**
     * @param isMonth 控制切换月布局显示
     */
    fun setDisplayMonth(isMonth: Boolean) {
        // This method and setDisplayWeek both write imgM and imgW, so callers run the call for the
        // newly active mode last to decide which arrow looks selected.
        if (isMonth) {
            mDatabind.llTMonthList.setBackground(resources.getDrawable(R.drawable.ranking_leftbtn_sel))
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)
        } else {
            mDatabind.llTMonthList.setBackground(resources.getDrawable(R.drawable.ranking_leftbtn_nor))
            mDatabind.tvTMonthTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvTMonthDataDuring.setTextColor(Color.parseColor("#666666"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)

        }


    }

    /**
     * 控制浏览周界面数据展示
     * @param isWeeked 当前是否是选中周布局是否显示
     */
    fun setDisplayWeek(isWeeked: Boolean) {
        // The selected state uses the sel background and orange #FF844D text; the normal state
        // uses the nor background and grey #666666.
        if (isWeeked) {
            mDatabind.llTWeekList.setBackground(resources.getDrawable(R.drawable.ranking_leftbtn_sel))
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_sel)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_nor)
        } else {
            mDatabind.llTWeekList.setBackground(resources.getDrawable(R.drawable.ranking_leftbtn_nor))
            mDatabind.tvTWeekTag.setTextColor(Color.parseColor("#666666"))
            mDatabind.tvWeekDataDuring.setTextColor(Color.parseColor("#666666"))
            mDatabind.imgM.setImageResource(R.mipmap.icon_w_down_nor)
            mDatabind.imgW.setImageResource(R.mipmap.icon_w_down_sel)
        }


    }

    /**
     * Turns a "start_end" range into the title followed by start and end month-day text. For
     * example, "2024-03-04_2024-03-10" with "本周" drops five characters from each half to get
     * "03-04". Swapping '-' for 月 then yields "本周03月04日-03月10日".
     */
    private fun duTime(time: String, title: String): String {
        var spe = time.split("_")

        var date = spe[0].substring(5, spe[0].length)
        var day = date.replace("-", "月")
        // The end half is cut using the start half's length, so both halves are expected to have
        // the same length.
        var month = spe[1].substring(5, spe[0].length)
        var day2 = month.replace("-", "月")
        return title + day + "日" + "-" + day2 + "日"
    }
}
