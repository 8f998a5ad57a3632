/*
 * Runs an OssService upload on a new thread. It reports progress, the uploaded file's address or
 * the error message to the view.
 */
package com.sysavan.stugroup.util.upload

import android.content.Context
import java.io.File

/**
 * 把本地文件传到阿里云 OSS，结果回调给 AliyunUploadView（在后台线程回调）
 */
class AliyunUploadFileUtils(private val uploadView: AliyunUploadView) {

    interface AliyunUploadView {
        /** 上传成功，url 为文件地址，backType 为调用时传入的 type */
        fun uploadSuccess(url: String?, backType: Int)

        fun uploadProgress(progress: Int)

        fun uploaddefeated(error: String?)
    }

    /**
     * showProgress 为 true 时回报进度；type 原样回传给 uploadSuccess
     */
    fun UploadFile(
        context: Context,
        accessKeyId: String,
        accessKeySecret: String,
        securityToken: String,
        bucketName: String,
        objectKey: String,
        localPath: String,
        showProgress: Boolean,
        type: Int
    ) {
        // Each call gets a fresh thread, and no callback is moved to the main thread.
        Thread {
            try {
                // Progress goes straight to the view's uploadProgress, or with null it isn't
                // reported at all.
                val url = OssService(accessKeyId, accessKeySecret, securityToken).putObject(
                    bucketName, objectKey, File(localPath),
                    if (showProgress) uploadView::uploadProgress else null
                )
                uploadView.uploadSuccess(url, type)
            } catch (e: Exception) {
                // Any exception, an unsuccessful HTTP response included, goes to uploaddefeated,
                // and its message may be null.
                uploadView.uploaddefeated(e.message)
            }
        }.start()
    }
}
