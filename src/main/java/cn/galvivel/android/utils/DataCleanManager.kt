/*
 * Measures and empties the app's cache directories. Both public functions work on the list that
 * cacheDirs returns: the internal cache, plus the external cache only while external storage is
 * mounted.
 */
package cn.galvivel.android.utils

import android.content.Context
import android.os.Environment
import java.io.File
import java.math.BigDecimal

/**
 * 缓存清理：the app's internal and external cache directories.
 */
object DataCleanManager {

    /**
     * Total size of the caches as text, e.g. "0K", "512.00KB", "1.25MB".
     */
    fun getTotalCacheSize(context: Context): String {
        return getFormatSize(cacheDirs(context).sumOf { getFolderSize(it) }.toDouble())
    }

    fun clearAllCache(context: Context) {
        // Deletes what the directories contain but keeps the directories themselves.
        cacheDirs(context).forEach { deleteContents(it) }
    }

    private fun cacheDirs(context: Context): List<File> {
        val dirs = mutableListOf<File>()
        context.cacheDir?.let { dirs.add(it) }
        if (Environment.getExternalStorageState() == Environment.MEDIA_MOUNTED) {
            context.externalCacheDir?.let { dirs.add(it) }
        }
        return dirs
    }

    private fun getFolderSize(file: File): Long {
        if (!file.exists()) return 0
        if (file.isFile) return file.length()
        // A directory that cannot be listed counts as empty.
        return file.listFiles()?.sumOf { getFolderSize(it) } ?: 0
    }

    private fun deleteContents(dir: File) {
        dir.listFiles()?.forEach {
            // Children are cleared first because a directory can only be deleted once it is empty.
            if (it.isDirectory) deleteContents(it)
            it.delete()
        }
    }

    private fun getFormatSize(size: Double): String {
        val kiloByte = size / 1024
        // Example: 1536 bytes is 1.5 KB and gives "1.50KB"; anything under 1024 bytes shows as
        // "0K".
        if (kiloByte < 1) {
            return "0K"
        }
        val megaByte = kiloByte / 1024
        if (megaByte < 1) {
            return format(kiloByte) + "KB"
        }
        val gigaByte = megaByte / 1024
        if (gigaByte < 1) {
            return format(megaByte) + "MB"
        }
        val teraBytes = gigaByte / 1024
        if (teraBytes < 1) {
            return format(gigaByte) + "GB"
        }
        return format(teraBytes) + "TB"
    }

    private fun format(value: Double): String =
        BigDecimal(value).setScale(2, BigDecimal.ROUND_HALF_UP).toPlainString()
}
