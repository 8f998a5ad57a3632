package me.hgj.jetpackmvvm.demo.app.weight.recyclerview

import android.content.Context
import android.view.Gravity
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.TextView
import com.yanzhenjie.recyclerview.SwipeRecyclerView

/**
 * 列表底部的加载更多：加载中显示进度圈，否则显示状态文字；出错或等待时点一下再加载
 */
class DefineLoadMoreView(context: Context) : LinearLayout(context), SwipeRecyclerView.LoadMoreView,
    View.OnClickListener {

    private val progressBar: ProgressBar
    private val tipView: TextView
    private var loadMoreListener: SwipeRecyclerView.LoadMoreListener? = null

    /** 只有等待加载或出错时，点击才再加载 */
    private var retryable = false

    init {
        val padding = (12 * resources.displayMetrics.density).toInt()
        layoutParams = ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT)
        orientation = HORIZONTAL
        gravity = Gravity.CENTER
        setPadding(padding, padding, padding, padding)
        progressBar = ProgressBar(context).apply {
            layoutParams = LayoutParams(padding * 2, padding * 2)
        }
        tipView = TextView(context).apply { setPadding(padding, 0, 0, 0) }
        addView(progressBar)
        addView(tipView)
        visibility = GONE
        setOnClickListener(this)
    }

    fun setLoadMoreListener(listener: SwipeRecyclerView.LoadMoreListener) {
        loadMoreListener = listener
    }

    override fun onLoading() {
        retryable = false
        visibility = VISIBLE
        progressBar.visibility = VISIBLE
        tipView.text = "正在加载..."
    }

    override fun onLoadFinish(dataEmpty: Boolean, hasMore: Boolean) {
        retryable = false
        if (hasMore) {
            visibility = INVISIBLE
        } else {
            visibility = VISIBLE
            progressBar.visibility = GONE
            tipView.text = if (dataEmpty) "暂无数据" else "没有更多数据了"
        }
    }

    override fun onWaitToLoadMore(loadMoreListener: SwipeRecyclerView.LoadMoreListener) {
        if (this.loadMoreListener == null) this.loadMoreListener = loadMoreListener
        retryable = true
        visibility = VISIBLE
        progressBar.visibility = GONE
        tipView.text = "点击加载更多"
    }

    override fun onLoadError(errorCode: Int, errorMessage: String?) {
        retryable = true
        visibility = VISIBLE
        progressBar.visibility = GONE
        tipView.text = if (errorMessage.isNullOrEmpty()) "加载失败，点击重试" else errorMessage
    }

    override fun onClick(v: View?) {
        if (retryable) loadMoreListener?.onLoadMore()
    }
}
