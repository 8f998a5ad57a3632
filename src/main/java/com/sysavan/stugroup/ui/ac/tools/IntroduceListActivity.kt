/*
 * Acts as a menu screen: initView attaches click handlers so the back icon closes the screen and
 * two rows launch the image guide pager or the video introduction screen. The only state it
 * touches is the view binding supplied by BaseActivity.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.content.Intent
import android.os.Bundle
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActIntroduceListBinding
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState

class IntroduceListActivity : BaseActivity<RequestSmartHomeViewModel, ActIntroduceListBinding>() {

    override fun layoutId(): Int {
        return R.layout.act_introduce_list
    }

    override fun initView(savedInstanceState: Bundle?) {
        oprateBtn()
    }

    private fun oprateBtn() {
        mDatabind.imgForgetBack.setOnClickListener {
            finish()
        }
        mDatabind.rlImgIntruduce.setOnClickListener {
            startActivity(Intent(this, GuidePagerActivity::class.java))
        }
        mDatabind.rlSdkIntruduce.setOnClickListener {
            startActivity(Intent(this, IntroduceVideoActivity::class.java))
        }
    }

    override fun createObserver() {
        // Observation is bound to this activity's lifecycle, so updates stop arriving once it is
        // destroyed.
        mViewModel.newestVersionData.observe({ lifecycle }) { resultState ->
            parseState(resultState, {

            })
        }
    }


}
