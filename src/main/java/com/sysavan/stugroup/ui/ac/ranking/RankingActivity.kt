/*
 * Shows a two-page ranking screen: a ViewPager2 holds a school ranking fragment and a teacher
 * ranking fragment, and two text tabs above it restyle themselves and switch the pager's page.
 * initView fills the fragment list before it attaches the adapter, because the adapter takes its
 * page count and its pages from that list. A rules button opens a centered popup whose close icon
 * dismisses it.
 */
package com.sysavan.stugroup.ui.ac.ranking

import android.content.Context
import android.graphics.Color
import android.os.Bundle
import android.view.Gravity
import android.view.View
import android.widget.ImageView
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.RankLayoutBinding
import com.sysavan.stugroup.ui.fragment.ranking.SchoolStudentRanking
import com.sysavan.stugroup.ui.fragment.ranking.TeacherStudentRanking
import com.sysavan.stugroup.util.DoubleClickHelper
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import razerdp.basepopup.BasePopupWindow

class RankingActivity: BaseActivity<BaseViewModel, RankLayoutBinding>() {
    /**
     * Holds the pager pages in order: index 0 is the school ranking and index 1 the teacher
     * ranking, which matches the currentItem values the two tabs set.
     */
    val fragments  = mutableListOf<Fragment>()
    override fun layoutId(): Int = R.layout.rank_layout

    override fun initView(savedInstanceState: Bundle?) {
        fragments.add(SchoolStudentRanking())
        fragments.add(TeacherStudentRanking())
        mDatabind.back.setOnClickListener {
            onBackPressed()
        }
        mDatabind.vp.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback(){
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
            }
        })
        // createFragment hands back the instances already stored in the list rather than building
        // new ones on each call.
        mDatabind.vp.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int = fragments.size
            override fun createFragment(position: Int): Fragment = fragments[position]
        }
        mDatabind.rlRu.setOnClickListener {
            RulePopup(this).apply {
                setPopupGravity(Gravity.CENTER)
                showPopupWindow()
            }

        }
        // A tap on this tab gives it the highlight colour, greys the teacher tab and moves the
        // pager to page 0. Tab styling changes only in these two click handlers.
        mDatabind.tSchool.setOnClickListener { view ->
            view.background = getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tSchool.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tTeacher.background =  getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tTeacher.setTextColor(Color.parseColor("#666666"))
            mDatabind.vp.currentItem = 0
        }
        // This handler mirrors the school tab: it highlights the teacher tab, greys the school tab
        // and selects page 1.
        mDatabind.tTeacher.setOnClickListener { view ->
            view.background = getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tTeacher.setTextColor(Color.parseColor("#FF844D"))
            mDatabind.tSchool.background =  getDrawable(R.drawable.ranking_leftbtn_sel)
            mDatabind.tSchool.setTextColor(Color.parseColor("#666666"))
            mDatabind.vp.currentItem = 1
        }

    }
    /**
     * The close icon is looked up in the phb_rule_popup layout that onCreateContentView supplies.
     * It dismisses the popup through DoubleClickHelper.
     */
    inner class RulePopup(context: Context):BasePopupWindow(context){
        lateinit var close:ImageView
        init {
            close = findViewById(R.id.close)
            DoubleClickHelper.click(close){
                  dismiss()
            }
        }
        override fun onCreateContentView(): View = createPopupById(R.layout.phb_rule_popup)
    }
}
