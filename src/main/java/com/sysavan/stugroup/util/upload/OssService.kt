/*
 * Uploads a file to OSS with a PUT request signed with STS credentials, streaming it through a
 * RequestBody that reports the percent sent. putObject signs the date, content type, token header
 * and resource path with HMAC-SHA1. It then sends the request on the calling thread and returns
 * the object's URL.
 */
package com.sysavan.stugroup.util.upload

import android.util.Base64
import java.io.File
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone
import javax.crypto.Mac
import javax.crypto.spec.SecretKeySpec
import okhttp3.MediaType.Companion.toMediaTypeOrNull
import okhttp3.OkHttpClient
import okhttp3.Request
import okhttp3.RequestBody
import okio.BufferedSink
import okio.source

/**
 * 阿里云 OSS 上传（PutObject），用服务器下发的 STS 临时凭证签名
 */
class OssService(
    private val accessKeyId: String,
    private val accessKeySecret: String,
    private val securityToken: String
) {
    companion object {
        /** 读取已上传文件所用的同一存储地址 */
        const val OSS_HOST = "https://oss.example/"
        private const val CONTENT_TYPE = "application/octet-stream"
        /**
         * One client is shared by every instance.
         */
        private val client by lazy { OkHttpClient() }
    }

    /**
     * 上传 file 为 bucket 下的 objectKey，progress 收到 0..100；返回文件地址，失败抛出 IOException
     */
    fun putObject(bucket: String, objectKey: String, file: File, progress: ((Int) -> Unit)?): String {
        // Uses an RFC 1123 date in GMT with Locale.US, so day and month names are English. The
        // same string is both signed and sent.
        val date = SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss 'GMT'", Locale.US)
            .apply { timeZone = TimeZone.getTimeZone("GMT") }.format(Date())
        // The lines are the verb, an empty Content-MD5, the content type, the date, the token
        // header and /bucket/key. The content type has to equal the one ProgressBody declares.
        val toSign = "PUT\n\n$CONTENT_TYPE\n$date\nx-oss-security-token:$securityToken\n/$bucket/$objectKey"
        val mac = Mac.getInstance("HmacSHA1").apply { init(SecretKeySpec(accessKeySecret.toByteArray(), "HmacSHA1")) }
        val signature = Base64.encodeToString(mac.doFinal(toSign.toByteArray()), Base64.NO_WRAP)
        val url = OSS_HOST + objectKey
        val request = Request.Builder().url(url)
            .header("Date", date)
            .header("x-oss-security-token", securityToken)
            .header("Authorization", "OSS $accessKeyId:$signature")
            .put(ProgressBody(file, progress))
            .build()
        // Blocks the calling thread, and use closes the response.
        client.newCall(request).execute().use { response ->
            if (!response.isSuccessful) throw java.io.IOException("OSS ${response.code}: ${response.message}")
        }
        return url
    }

    private class ProgressBody(private val file: File, private val progress: ((Int) -> Unit)?) : RequestBody() {
        override fun contentType() = CONTENT_TYPE.toMediaTypeOrNull()

        override fun contentLength() = file.length()

        override fun writeTo(sink: BufferedSink) {
            // At least 1, so an empty file doesn't divide by zero.
            val total = file.length().coerceAtLeast(1)
            var sent = 0L
            file.source().use { source ->
                while (true) {
                    val read = source.read(sink.buffer, 8192)
                    if (read == -1L) break
                    sink.flush()
                    sent += read
                    // For a 20000-byte file, chunks of 8192 bytes report 40, 81 and 100.
                    progress?.invoke((sent * 100 / total).toInt())
                }
            }
        }
    }
}
