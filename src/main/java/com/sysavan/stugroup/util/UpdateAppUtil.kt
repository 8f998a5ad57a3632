/*
 * Downloads an APK through the system DownloadManager. When that download finishes, it opens the
 * package installer on the file.
 */
package com.sysavan.stugroup.util

import android.app.Activity
import android.app.DownloadManager
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.Uri
import android.os.Environment
import android.widget.Toast

object UpdateAppUtil {
    private const val APK_TYPE = "application/vnd.android.package-archive"

    /**
     * 用系统下载器下载新版 apk，下完打开安装界面；isForce == 1（强制更新）时随后关闭当前页面
     */
    fun downLoadApk(activity: Activity?, url: String, isForce: Int) {
        // With a null activity, nothing is queued.
        val act = activity ?: return
        val app = act.applicationContext
        val manager = app.getSystemService(Context.DOWNLOAD_SERVICE) as DownloadManager
        val request = DownloadManager.Request(Uri.parse(url))
            .setMimeType(APK_TYPE)
            .setTitle("版本更新")
            .setNotificationVisibility(DownloadManager.Request.VISIBILITY_VISIBLE_NOTIFY_COMPLETED)
            .setDestinationInExternalFilesDir(app, Environment.DIRECTORY_DOWNLOADS, "update.apk")
        val id = manager.enqueue(request)
        Toast.makeText(app, "正在下载新版本…", Toast.LENGTH_SHORT).show()
        val receiver = object : BroadcastReceiver() {
            override fun onReceive(context: Context, intent: Intent) {
                // Completion broadcasts arrive for every download, so only this id is handled.
                if (intent.getLongExtra(DownloadManager.EXTRA_DOWNLOAD_ID, -1) != id) return
                // The receiver is unregistered only once its own download completes.
                app.unregisterReceiver(this)
                // A failed download gives no URI, so the installer doesn't open and the activity
                // stays open.
                val apk = manager.getUriForDownloadedFile(id) ?: return
                // NEW_TASK is needed to start from the application context, and the read grant
                // lets the installer open the file.
                app.startActivity(
                    Intent(Intent.ACTION_VIEW).setDataAndType(apk, APK_TYPE)
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK or Intent.FLAG_GRANT_READ_URI_PERMISSION)
                )
                // For a forced update, the calling activity is finished after the installer is
                // launched.
                if (isForce == 1) act.finish()
            }
        }
        app.registerReceiver(receiver, IntentFilter(DownloadManager.ACTION_DOWNLOAD_COMPLETE))
    }
}
