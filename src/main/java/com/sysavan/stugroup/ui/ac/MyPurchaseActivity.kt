/*
 * Shows the user's purchases on two swipeable pages in a ViewPager2, with songs at index 0 and
 * books at index 1. The selected index lives in the view model's currentIndex, which the layout
 * gets through the viewModel binding. Swiping updates it through the page callback, and the two
 * header labels set it and move the pager. Both fragments are created once with the activity, and
 * the adapter returns those same instances by position.
 */
package com.sysavan.stugroup.ui.ac

import android.os.Bundle
import androidx.fragment.app.Fragment
import androidx.viewpager2.adapter.FragmentStateAdapter
import androidx.viewpager2.widget.ViewPager2
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActMyPurchaseBinding
import com.sysavan.stugroup.ui.fragment.MyPurchaseBookFragment
import com.sysavan.stugroup.ui.fragment.MyPurchaseSongFragment
import com.sysavan.stugroup.util.date.DateTypeEnum
import com.sysavan.stugroup.util.date.DateUtils
import com.sysavan.stugroup.viewmodel.home.MyPurchaseViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity

class MyPurchaseActivity : BaseActivity<MyPurchaseViewModel, ActMyPurchaseBinding>() {
    override fun layoutId(): Int {
        return R.layout.act_my_purchase
    }

    var songFragment = MyPurchaseSongFragment()
    var bookFragment = MyPurchaseBookFragment()
    /**
     * The order of this list sets the page indexes that the header labels use: 0 for songs and 1
     * for books.
     */
    var fragments = arrayListOf<Fragment>(songFragment, bookFragment)


    override fun initView(savedInstanceState: Bundle?) {
        mDatabind.tvOneLevelName.text = "我的已购"

        mDatabind.viewModel = mViewModel
        mDatabind.rlRcBody.background = getDrawable(R.drawable.shape_blue_r8_bg)
        // The clock text is set once, when the view is set up, in hour-minute format.
        mDatabind.tvOneTime.text = DateUtils.getTodayDateString(DateTypeEnum.HHMM)
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        setNetStatus(mDatabind.imgWifiStatus)


        mDatabind.listFF.registerOnPageChangeCallback(object : ViewPager2.OnPageChangeCallback() {
            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Keeps currentIndex in step with swipes, so the binding sees the same page the
                // pager shows.
                mViewModel.currentIndex.set(position)
            }
        })

        //设置适配器
        mDatabind.listFF.adapter = object : FragmentStateAdapter(this) {
            override fun getItemCount(): Int {
                return fragments.size
            }

            override fun createFragment(position: Int): Fragment {
                return fragments[position]
            }

        }

        // The index is set here directly as well as through currentItem. Selecting the page that
        // is already showing may not fire onPageSelected, and the direct set still records the
        // tap.
        mDatabind.danquTv.setOnClickListener {
            mViewModel.currentIndex.set(0)
            mDatabind.listFF.currentItem = 0
        }

        mDatabind.kechengTv.setOnClickListener {
            mViewModel.currentIndex.set(1)
            mDatabind.listFF.currentItem = 1
        }

        // The countdown view is stored on the base activity first, and addCountdownObserver is
        // called after it.
        countdownView = mDatabind.countdown
        addCountdownObserver()

    }
}
