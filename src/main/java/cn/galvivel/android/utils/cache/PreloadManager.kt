package cn.galvivel.android.utils.cache

import android.content.Context
import com.blankj.utilcode.util.EncryptUtils
import java.io.File
import java.io.FileOutputStream
import java.net.HttpURLConnection
import java.net.URL
import java.util.concurrent.ExecutorService
import java.util.concurrent.Executors
import java.util.concurrent.Future

/**
 * 抖音式列表的预加载队列，按视频地址记录任务及其页码。
 * Around the page being played, tasks ahead in the scroll direction may run and those behind
 * are paused. A running task downloads its video on a background thread into the app's cache
 * directory, and [getPlayUrl] hands back the cached file once it is whole.
 */
class PreloadManager private constructor(context: Context) {

    /** 视频缓存目录：each video is one file named from the MD5 of its address. */
    private val mCacheDir = File(context.applicationContext.cacheDir, "video-cache")

    /** One download at a time, in the order the tasks were run. */
    private val mExecutor: ExecutorService = Executors.newSingleThreadExecutor()

    private val mPreloadTasks = LinkedHashMap<String, PreloadTask>()

    /** False while the pager is being dragged or settling. */
    private var mIsStartPreload = true

    /** 添加预加载任务：runs at once unless preloading is paused. */
    fun addPreloadTask(rawUrl: String?, position: Int) {
        if (rawUrl.isNullOrEmpty()) return
        val task = PreloadTask(rawUrl, position)
        mPreloadTasks[rawUrl] = task
        if (mIsStartPreload) task.execute()
    }

    /** 移除预加载任务：its download stops. */
    fun removePreloadTask(rawUrl: String?) {
        mPreloadTasks.remove(rawUrl)?.cancel()
    }

    /**
     * 暂停预加载：moving forward pauses the tasks at or before [position], moving back the tasks
     * at or after it.
     */
    fun pausePreload(position: Int, isReverseScroll: Boolean) {
        mIsStartPreload = false
        for (task in mPreloadTasks.values) {
            val behind = if (isReverseScroll) task.position >= position else task.position <= position
            if (behind) task.cancel()
        }
    }

    /**
     * 恢复预加载：moving forward runs the tasks after [position], moving back the tasks before it.
     * A paused download goes on from where it stopped.
     */
    fun resumePreload(position: Int, isReverseScroll: Boolean) {
        mIsStartPreload = true
        for (task in mPreloadTasks.values) {
            val ahead = if (isReverseScroll) task.position < position else task.position > position
            if (ahead) task.execute()
        }
    }

    fun getPreloadTask(rawUrl: String?): PreloadTask? = mPreloadTasks[rawUrl]

    /** 获取播放地址：the cached file once it is whole, else the original address. */
    fun getPlayUrl(rawUrl: String?): String? {
        if (rawUrl.isNullOrEmpty()) return rawUrl
        val file = cacheFile(rawUrl)
        return if (file.isFile) file.absolutePath else rawUrl
    }

    private fun cacheFile(url: String) = File(mCacheDir, EncryptUtils.encryptMD5ToString(url))

    inner class PreloadTask(val url: String, val position: Int) : Runnable {
        @Volatile
        var isCanceled = false
            private set
        private var mFuture: Future<*>? = null

        /** Queues the download unless it is already queued or running. */
        fun execute() {
            isCanceled = false
            if (mFuture?.isDone == false) return
            mFuture = mExecutor.submit(this)
        }

        /** Stops the download; the part fetched so far is kept for a later run. */
        fun cancel() {
            isCanceled = true
            mFuture?.cancel(false)
        }

        /**
         * Fetches the address into "<file>.part", asking only for the bytes after those already
         * there, and renames it to the cache file when whole. An answer that is not a success
         * leaves no file, so the original address stays in use.
         */
        override fun run() {
            val file = cacheFile(url)
            if (isCanceled || file.isFile) return
            mCacheDir.mkdirs()
            val part = File(file.path + ".part")
            var conn: HttpURLConnection? = null
            try {
                conn = URL(url).openConnection() as HttpURLConnection
                if (part.length() > 0) conn.setRequestProperty("Range", "bytes=${part.length()}-")
                val code = conn.responseCode
                if (code !in 200..299) return
                var whole = false
                // 206 goes on after the part already fetched; a full answer starts it again.
                FileOutputStream(part, code == HttpURLConnection.HTTP_PARTIAL).use { out ->
                    conn.inputStream.use { input ->
                        val buffer = ByteArray(8192)
                        while (!isCanceled) {
                            val n = input.read(buffer)
                            if (n < 0) {
                                whole = true
                                break
                            }
                            out.write(buffer, 0, n)
                        }
                    }
                }
                if (whole) part.renameTo(file)
            } catch (e: Exception) {
                // Unreachable or broken off: what was fetched stays for the next run.
            } finally {
                conn?.disconnect()
            }
        }
    }

    companion object {
        @Volatile
        private var sInstance: PreloadManager? = null

        @JvmStatic
        fun getInstance(context: Context): PreloadManager =
            sInstance ?: synchronized(this) { sInstance ?: PreloadManager(context).also { sInstance = it } }
    }
}
