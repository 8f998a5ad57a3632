/*
 * Pipes commands into a su shell and judges success by its exit code.
 */
package com.sysavan.stugroup.util

import me.hgj.jetpackmvvm.util.LogUtils

object RootCmdUtil {
    /**
     * 以 root（su）执行命令，返回是否成功；不给命令时只检查能否取得 root
     */
    fun runADB(vararg commands: String): Boolean = try {
        val process = Runtime.getRuntime().exec("su")
        process.outputStream.bufferedWriter().use { out ->
            commands.forEach { out.write(it); out.newLine() }
            // exit ends the shell so that waitFor returns. With no commands, this is all that is
            // sent.
            out.write("exit")
            out.newLine()
        }
        process.waitFor() == 0
    } catch (e: Exception) {
        LogUtils.e("root 命令执行失败: $e")
        false
    }
}
