/*
 * Shows a titled, scrollable list of images whose entries arrive as strings in the IMAGE_LIST
 * extra and are handed once to imgAdapter.
 */
package com.sysavan.stugroup.ui.ac.tools

import android.os.Bundle
import android.os.Looper
import androidx.recyclerview.widget.LinearLayoutManager
import com.sysavan.stugroup.R
import com.sysavan.stugroup.databinding.ActImgListOldBinding
import com.sysavan.stugroup.ui.adapter.group.ImageListAdapter
import com.sysavan.stugroup.util.Constants
import com.sysavan.stugroup.viewmodel.home.RequestSmartHomeViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity

class ImageListActivity : BaseActivity<RequestSmartHomeViewModel, ActImgListOldBinding>() {
    var imgAdapter: ImageListAdapter = ImageListAdapter(arrayListOf())

    override fun layoutId(): Int = R.layout.act_img_list_old

    override fun initView(savedInstanceState: Bundle?) {
        val imageList = intent.getStringArrayListExtra(Constants.IMAGE_LIST)
        val title = intent.getStringExtra(Constants.TITLE_NAME)
        // A null or empty title keeps the layout's own heading text.
        if (title != null&&title.length>0) {
            mDatabind.tvOneLevelName.text=title
        }
        // post runs after layout, so width and height are laid-out sizes; the block only logs them
        // along with whether it ran on the main thread.
        mDatabind.rlImageList.post {
            val body = mDatabind.rlImageList
            val bodyW =   body.width
            val bodyH =  body.height
            //判断当前是否为主线程
            val myLooper = Looper.myLooper() == Looper.getMainLooper()
            showLog("body  width = $bodyW ; 高 = $bodyH  ; 是否为主线程  = $myLooper")
        }

        val layoutManager = LinearLayoutManager(baseContext)
        mDatabind.imgBack.setOnClickListener {
            finish()
        }
        mDatabind.recyclerImgListOld.layoutManager = layoutManager
        mDatabind.recyclerImgListOld.adapter = imgAdapter
        // Without the extra, the adapter keeps its empty initial list.
        if (imageList != null) {
            imgAdapter.setList(imageList.toMutableList())
            imgAdapter.notifyDataSetChanged()
        }
    }

    /**
     * No observers: the list comes only from the intent.
     */
    override fun createObserver() {

    }
}
