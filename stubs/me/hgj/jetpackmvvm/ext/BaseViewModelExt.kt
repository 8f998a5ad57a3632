// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.ext

import androidx.lifecycle.MutableLiveData
import androidx.lifecycle.viewModelScope
import kotlinx.coroutines.Job
import kotlinx.coroutines.launch
import me.hgj.jetpackmvvm.base.activity.BaseVmActivity
import me.hgj.jetpackmvvm.base.fragment.BaseVmFragment
import me.hgj.jetpackmvvm.base.viewmodel.BaseViewModel
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.BaseResponse
import me.hgj.jetpackmvvm.network.toAppException
import me.hgj.jetpackmvvm.state.ResultState

/** The answer's data, or an AppException with the server's code and message when it is not a success. */
private fun <T> BaseResponse<T>.dataOrThrow(): T =
    if (isSucces()) getResponseData() else throw AppException(getResponseCode(), getResponseMsg())

/** Runs [block] in viewModelScope and posts Loading (if asked), then Success or Error, to [resultState]. */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    resultState: MutableLiveData<ResultState<T>>,
    isShowLoadingState: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job = viewModelScope.launch {
    if (isShowLoadingState) resultState.value = ResultState.Loading(loadingMessage)
    resultState.value = try {
        ResultState.Success(block().dataOrThrow())
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        ResultState.Error(e.toAppException())
    }
}

/** Runs [block] in viewModelScope and hands its data to [success] or its failure to [error], with the loading dialog if asked. */
fun <T> BaseViewModel.request(
    block: suspend () -> BaseResponse<T>,
    success: (T) -> Unit,
    error: (AppException) -> Unit = {},
    isShowDialog: Boolean = false,
    loadingMessage: String = "请求网络中..."
): Job = viewModelScope.launch {
    if (isShowDialog) loadingChange.value = loadingMessage
    val data = try {
        block().dataOrThrow()
    } catch (e: Exception) {
        if (e is kotlinx.coroutines.CancellationException) throw e
        if (isShowDialog) loadingChange.value = null
        error(e.toAppException())
        return@launch
    }
    if (isShowDialog) loadingChange.value = null
    success(data)
}

/** Shows the loading dialog for Loading and calls the handler that fits the state. */
fun <T> BaseVmActivity<*>.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = handleState(resultState, onSuccess, onError, onLoading, ::showLoading, ::dismissLoading)

fun <T> BaseVmFragment<*>.parseState(
    resultState: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)? = null,
    onLoading: (() -> Unit)? = null
) = handleState(resultState, onSuccess, onError, onLoading, ::showLoading, ::dismissLoading)

private fun <T> handleState(
    state: ResultState<T>,
    onSuccess: (T) -> Unit,
    onError: ((AppException) -> Unit)?,
    onLoading: (() -> Unit)?,
    show: (String) -> Unit,
    dismiss: () -> Unit
) {
    when (state) {
        is ResultState.Loading -> {
            show(state.loadingMessage)
            onLoading?.invoke()
        }
        is ResultState.Success -> {
            dismiss()
            onSuccess(state.data)
        }
        is ResultState.Error -> {
            dismiss()
            onError?.invoke(state.error)
        }
    }
}
