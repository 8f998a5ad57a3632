package me.hgj.jetpackmvvm.demo.app.ext

import android.app.Activity
import android.content.Context
import android.view.View
import android.view.inputmethod.InputMethodManager
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout
import com.chad.library.adapter.base.BaseQuickAdapter
import com.kingja.loadsir.core.LoadService
import com.kingja.loadsir.core.LoadSir
import com.sysavan.stugroup.R
import com.yanzhenjie.recyclerview.SwipeRecyclerView
import java.io.File
import me.hgj.jetpackmvvm.demo.app.network.stateCallback.ListDataUiState
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.EmptyCallback
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.ErrorCallback
import me.hgj.jetpackmvvm.demo.app.weight.loadCallBack.LoadingCallback
import me.hgj.jetpackmvvm.demo.app.weight.recyclerview.DefineLoadMoreView

/**
 * 给 view 套上状态页（加载中/空/错误），点状态页时调 callback 重新加载
 */
fun loadServiceInit(view: View, callback: () -> Unit): LoadService<Any> {
    val loadsir = LoadSir.getDefault().register<Any>(view) { callback() }
    loadsir.showSuccess()
    return loadsir
}

@JvmName("loadServiceInitOn")
fun View.loadServiceInit(callback: () -> Unit): LoadService<Any> = loadServiceInit(this, callback)

fun LoadService<*>.showLoading() {
    showCallback(LoadingCallback::class.java)
}

/** 空数据页，message 不为空时显示在页面上 */
fun LoadService<*>.showEmpty(message: String = "") {
    if (message.isNotEmpty()) {
        setCallBack(EmptyCallback::class.java) { _, view -> view.findViewById<TextView>(R.id.empty_text)?.text = message }
    }
    showCallback(EmptyCallback::class.java)
}

/** 错误页，message 不为空时显示在页面上 */
fun LoadService<*>.showError(message: String = "") {
    if (message.isNotEmpty()) {
        setCallBack(ErrorCallback::class.java) { _, view -> view.findViewById<TextView>(R.id.error_text)?.text = message }
    }
    showCallback(ErrorCallback::class.java)
}

@JvmName("showLoadingOf")
fun showLoading(loadsir: LoadService<*>) = loadsir.showLoading()

@JvmName("showEmptyOf")
fun showEmpty(loadsir: LoadService<*>) = loadsir.showEmpty()

@JvmName("showErrorOf")
fun showError(loadsir: LoadService<*>) = loadsir.showError()

fun RecyclerView.init(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): RecyclerView {
    this.layoutManager = layoutManager
    this.adapter = adapter
    isNestedScrollingEnabled = isScroll
    setHasFixedSize(true)
    return this
}

fun SwipeRecyclerView.init(
    layoutManager: RecyclerView.LayoutManager,
    adapter: RecyclerView.Adapter<*>,
    isScroll: Boolean = true
): SwipeRecyclerView {
    (this as RecyclerView).init(layoutManager, adapter, isScroll)
    return this
}

/** 装上自定义的加载更多底部，滑到底时调 loadMoreListener */
fun SwipeRecyclerView.initFooter(loadMoreListener: SwipeRecyclerView.LoadMoreListener): DefineLoadMoreView {
    val footerView = DefineLoadMoreView(context)
    footerView.setLoadMoreListener {
        footerView.onLoading()
        loadMoreListener.onLoadMore()
    }
    addFooterView(footerView)
    setLoadMoreView(footerView)
    setLoadMoreListener(loadMoreListener)
    return footerView
}

fun SwipeRefreshLayout.init(onRefreshListener: () -> Unit) {
    setOnRefreshListener { onRefreshListener() }
}

/**
 * 把一页列表结果交给 adapter 与状态页：刷新时替换数据（空则显示空页，emptyMsg 为其文字），加载更多时追加；
 * 失败时刷新显示错误页，加载更多在底部显示错误
 */
fun <T> loadListData(
    data: ListDataUiState<T>,
    baseQuickAdapter: BaseQuickAdapter<T, *>,
    loadService: LoadService<*>,
    recyclerView: SwipeRecyclerView,
    swipeRefreshLayout: SwipeRefreshLayout,
    emptyMsg: String = ""
) {
    swipeRefreshLayout.isRefreshing = false
    if (data.isSuccess) {
        recyclerView.loadMoreFinish(data.isEmpty, data.hasMore)
        when {
            data.isFirstEmpty -> loadService.showEmpty(emptyMsg)
            data.isRefresh -> {
                baseQuickAdapter.setList(data.listData)
                loadService.showSuccess()
            }
            else -> {
                baseQuickAdapter.addData(data.listData)
                loadService.showSuccess()
            }
        }
    } else if (data.isRefresh) {
        loadService.showError(data.errMessage)
    } else {
        recyclerView.loadMoreError(0, data.errMessage)
    }
}

fun <T> ListDataUiState<T>.loadListData(
    baseQuickAdapter: BaseQuickAdapter<T, *>,
    loadService: LoadService<*>,
    recyclerView: SwipeRecyclerView,
    swipeRefreshLayout: SwipeRefreshLayout
) = loadListData(this, baseQuickAdapter, loadService, recyclerView, swipeRefreshLayout)

/** 收起软键盘 */
fun Activity?.hideSoftKeyboard() {
    this?.currentFocus?.let { focus ->
        (getSystemService(Context.INPUT_METHOD_SERVICE) as InputMethodManager)
            .hideSoftInputFromWindow(focus.windowToken, InputMethodManager.HIDE_NOT_ALWAYS)
    }
}

/** 进程号对应的进程名，读不到时为 null */
fun getProcessName(pid: Int): String? = try {
    File("/proc/$pid/cmdline").readText().trim { it <= ' ' }.ifEmpty { null }
} catch (e: Exception) {
    null
}

fun Any?.isNotNull(): Boolean = this != null
