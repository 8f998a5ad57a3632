/*
 * Shows the pages of one paper from a list passed in the intent, under a title bar that is built
 * in code and added to the bound layout's root. showPaper empties the pages and answers, sets the
 * title and asks the view model for the current paper. The exData observer then fills pages with
 * image addresses and the hidden answer text with numbered answers. PageAdapter reads pages
 * directly, so each change to pages is followed by notifyDataSetChanged.
 */
package com.sysavan.stugroup.ui.ac.paly

import android.os.Bundle
import android.view.Gravity
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.view.isVisible
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.sysavan.stugroup.R
import com.sysavan.stugroup.data.bean.home.HomeBookResourceItem
import com.sysavan.stugroup.databinding.ExaminationPaperLayoutBinding
import com.sysavan.stugroup.glide.GlideUtil
import com.sysavan.stugroup.viewmodel.book.RequestBookResourcesViewModel
import me.hgj.jetpackmvvm.demo.app.base.BaseActivity
import me.hgj.jetpackmvvm.ext.parseState

/**
 * 试卷: the papers of one book (extra "exidstag"), opened at "SelectPos". Shows the pages of the
 * current paper; 上一份/下一份 switch papers, 答案 shows or hides the answers.
 */
class ExaminationPaperActivity : BaseActivity<RequestBookResourcesViewModel, ExaminationPaperLayoutBinding>() {

    private var papers: List<HomeBookResourceItem> = emptyList()
    private var selectPos = 0
    private val pages = mutableListOf<String>()
    private lateinit var tvTitle: TextView
    private lateinit var answer: TextView
    private lateinit var pageList: RecyclerView

    override fun layoutId(): Int = R.layout.examination_paper_layout

    @Suppress("UNCHECKED_CAST")
    override fun initView(savedInstanceState: Bundle?) {
        // A missing extra, or one of another type, gives an empty list, and showPaper then shows
        // nothing.
        papers = (intent.getSerializableExtra("exidstag") as? ArrayList<HomeBookResourceItem>) ?: arrayListOf()
        selectPos = intent.getIntExtra("SelectPos", 0)
        buildViews()
        showPaper()
    }

    private fun buildViews() {
        val root = LinearLayout(this).apply { orientation = LinearLayout.VERTICAL }
        val bar = LinearLayout(this).apply { gravity = Gravity.CENTER_VERTICAL }
        // Each button is appended to bar when made, so the order on screen follows the calls: 返回,
        // the title, 上一份, 下一份, 答案.
        fun button(text: String, click: () -> Unit) = TextView(this).apply {
            this.text = text
            setPadding(24, 24, 24, 24)
            setOnClickListener { click() }
            bar.addView(this)
        }
        button("返回") { finish() }
        tvTitle = TextView(this)
        // Width 0 with weight 1 lets the title fill whatever space the buttons leave.
        bar.addView(tvTitle, LinearLayout.LayoutParams(0, ViewGroup.LayoutParams.WRAP_CONTENT, 1f))
        button("上一份") { if (selectPos > 0) { selectPos--; showPaper() } }
        // Example: with 3 papers at selectPos 2, 下一份 does nothing; 上一份 likewise stops at 0.
        button("下一份") { if (selectPos < papers.size - 1) { selectPos++; showPaper() } }
        button("答案") { answer.isVisible = !answer.isVisible }
        root.addView(bar)
        answer = TextView(this).apply { isVisible = false; setPadding(24, 0, 24, 24) }
        root.addView(answer)
        pageList = RecyclerView(this)
        pageList.layoutManager = LinearLayoutManager(this)
        pageList.adapter = PageAdapter()
        // Height 0 with weight 1 gives the pages all the height left below the bar and answers.
        root.addView(pageList, LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 0, 1f))
        (mDatabind.root as ViewGroup).addView(root, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)
    }

    private fun showPaper() {
        pages.clear()
        // Pages are cleared before the request, so the previous paper's pages are gone while the
        // new one loads.
        pageList.adapter?.notifyDataSetChanged()
        answer.text = ""
        // An out-of-range position, such as SelectPos 5 with 3 papers, leaves the list empty and
        // the title unchanged.
        val paper = papers.getOrNull(selectPos) ?: return
        // Example: the second of 4 papers shows its name followed by "2/4".
        tvTitle.text = "${paper.name}  ${selectPos + 1}/${papers.size}"
        mViewModel.getExaminationPaper(paper.bookId)
    }

    override fun createObserver() {
        super.createObserver()
        mViewModel.exData.observe(this) { state ->
            parseState(state, { list ->
                pages.clear()
                // Page paths are relative to the picture host, as in PicLookActivity.
                list.forEach { bean -> bean.urls?.forEach { pages.add("https://cdn.example/$it") } }
                pageList.adapter?.notifyDataSetChanged()
                // Numbered per item of the response, not per page. Two items with answers A and C
                // give "1. A" and "2. C" on separate lines.
                answer.text = list.mapIndexed { i, bean -> "${i + 1}. ${bean.answer}" }.joinToString("\n")
            }, { showToastPopup(it.errorMsg) })
        }
    }

    private inner class PageAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {
        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val image = ImageView(parent.context).apply {
                // With full width and wrap_content height, adjustViewBounds lets each page keep
                // its aspect ratio.
                adjustViewBounds = true
                layoutParams = RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
            }
            return object : RecyclerView.ViewHolder(image) {}
        }

        /**
         * The holder's itemView is always the ImageView made in onCreateViewHolder, so the cast
         * holds.
         */
        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) =
            GlideUtil.display(holder.itemView as ImageView, pages[position])

        override fun getItemCount(): Int = pages.size
    }
}
