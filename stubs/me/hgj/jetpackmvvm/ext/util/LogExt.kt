// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.ext.util

import android.util.Log

internal var mvvmLogEnabled = true

/** Turns the library's debug log on or off. */
fun setJetpackMvvmLog(enabled: Boolean) {
    mvvmLogEnabled = enabled
}

fun logd(message: String) {
    if (mvvmLogEnabled) Log.d("JetpackMvvm", message)
}
