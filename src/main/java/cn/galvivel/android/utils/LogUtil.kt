package cn.galvivel.android.utils

import android.util.Log

/**
 * 日志工具：messages longer than one logcat entry are split into several.
 */
object LogUtil {

    private const val MAX_LENGTH = 3000

    fun e(tag: String, msg: String?) {
        if (msg.isNullOrEmpty()) return
        var start = 0
        while (start < msg.length) {
            val end = minOf(start + MAX_LENGTH, msg.length)
            Log.e(tag, msg.substring(start, end))
            start = end
        }
    }
}
