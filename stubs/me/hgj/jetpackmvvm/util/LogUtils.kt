// Stands in for the JetpackMvvm library (me.hgj.jetpackmvvm), which no registry serves.
package me.hgj.jetpackmvvm.util

import android.util.Log
import me.hgj.jetpackmvvm.ext.util.mvvmLogEnabled

object LogUtils {
    private const val TAG = "JetpackMvvm"

    /** Debug output; silenced by setJetpackMvvmLog(false). */
    fun debugInfo(message: String) {
        if (mvvmLogEnabled) Log.d(TAG, message)
    }

    fun w(message: String) {
        Log.w(TAG, message)
    }

    fun e(message: String) {
        Log.e(TAG, message)
    }
}
