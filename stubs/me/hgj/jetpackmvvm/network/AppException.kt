// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.network

/** A failed request: the server's error code and message, or a local failure (code 1000). */
class AppException(val errCode: Int, error: String?, cause: Throwable? = null) : Exception(error, cause) {
    val errorMsg: String = error ?: ""
}

internal fun Throwable.toAppException(): AppException =
    this as? AppException ?: AppException(1000, message ?: javaClass.simpleName, this)
