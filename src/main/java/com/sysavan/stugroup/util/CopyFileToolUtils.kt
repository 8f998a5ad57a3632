/*
 * Copies one asset file into a directory on disk, only when the target file is absent.
 * copyLocalFile creates the directory if needed, then streams the asset in 500 KB chunks.
 */
package com.sysavan.stugroup.util

import android.content.Context
import me.hgj.jetpackmvvm.util.LogUtils
import java.io.File
import java.io.FileOutputStream

class CopyFileToolUtils {
    companion object {
         fun copyLocalFile(baseContext: Context, loaclPath: String, newPath: String) {
            // Plain concatenation, so newPath must end with a separator: "/data/x/" + "a.mp3"
            // gives "/data/x/a.mp3".
            val filePath = newPath + loaclPath
            try {
                val file = File(newPath)
                val filePa = File(filePath)
                LogUtils.e("filePath... = $filePath;newPath=$newPath;loaclPath=$loaclPath")
                if (!file.exists()) {
                    LogUtils.w("创建  ${file.absolutePath}")
                    file.mkdir()
                }
                // An existing target is never overwritten, so a changed asset is not copied again.
                if (!filePa.exists()) {
                    filePa.createNewFile()
                    // 将 assets 中的文件复制到目标路径
                    val fp = baseContext.assets.open(loaclPath)
                    val fos = FileOutputStream(filePa)
                    val buffer = ByteArray(500 * 1024)
                    var len = fp.read(buffer)
                    // read may fill less than the buffer, so only len bytes are written each pass.
                    while (len != -1) {//len == -1 的时候  文件读取完毕
                        fos.write(buffer, 0, len)
                        len = fp.read(buffer)
                    }
                    fos.flush()
                    fp.close()
                    fos.close()
                }
            } catch (e: Exception) {
                // Failures are printed and any partial file is removed; the caller gets no signal.
                e.printStackTrace()
                File(filePath).delete()
            }
        }
    }
}
