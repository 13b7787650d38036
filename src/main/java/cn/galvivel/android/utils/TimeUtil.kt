package cn.galvivel.android.utils

import java.util.Locale

/**
 * 时间格式化
 */
object TimeUtil {

    /**
     * Formats a duration in milliseconds as "mm:ss", or "HH:mm:ss" from one hour on: 75000 gives
     * "01:15", 3723000 gives "01:02:03". Negative values count as 0.
     */
    fun getTimeSmartFormat(millis: Long): String {
        val totalSeconds = if (millis > 0) millis / 1000 else 0
        val hours = totalSeconds / 3600
        val minutes = totalSeconds % 3600 / 60
        val seconds = totalSeconds % 60
        return if (hours > 0) {
            String.format(Locale.US, "%02d:%02d:%02d", hours, minutes, seconds)
        } else {
            String.format(Locale.US, "%02d:%02d", minutes, seconds)
        }
    }
}
