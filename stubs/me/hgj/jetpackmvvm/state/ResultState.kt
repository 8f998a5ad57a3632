// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.state

import androidx.lifecycle.MutableLiveData
import me.hgj.jetpackmvvm.network.AppException
import me.hgj.jetpackmvvm.network.toAppException

/** The state of one request: loading, its data, or its failure. */
sealed class ResultState<out T> {
    data class Loading(val loadingMessage: String) : ResultState<Nothing>()
    data class Success<out T>(val data: T) : ResultState<T>()
    data class Error(val error: AppException) : ResultState<Nothing>()
}

/** Posts [data] as a success (from any thread). */
fun <T> paresResult(result: MutableLiveData<ResultState<T>>, data: T) {
    result.postValue(ResultState.Success(data))
}

/** Posts [e] as a failure (from any thread). */
fun <T> paresException(result: MutableLiveData<ResultState<T>>, e: Throwable) {
    result.postValue(ResultState.Error(e.toAppException()))
}
