package cn.galvivel.android.utils.cache

import android.content.Context

/**
 * 抖音式列表的预加载队列，按视频地址记录任务及其页码。
 * Around the page being played, tasks ahead in the scroll direction may run and those behind
 * are paused. No video cache library is available, so a task only records its state and
 * [getPlayUrl] hands back the original address.
 */
class PreloadManager private constructor() {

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

    /** 移除预加载任务 */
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
     */
    fun resumePreload(position: Int, isReverseScroll: Boolean) {
        mIsStartPreload = true
        for (task in mPreloadTasks.values) {
            val ahead = if (isReverseScroll) task.position < position else task.position > position
            if (ahead) task.execute()
        }
    }

    fun getPreloadTask(rawUrl: String?): PreloadTask? = mPreloadTasks[rawUrl]

    /** 获取播放地址：without a cache the video plays from its original address. */
    fun getPlayUrl(rawUrl: String?): String? = rawUrl

    class PreloadTask(val url: String, val position: Int) {
        var isExecuted = false
            private set
        var isCanceled = false
            private set

        fun execute() {
            isExecuted = true
            isCanceled = false
        }

        fun cancel() {
            if (isExecuted) isCanceled = true
        }
    }

    companion object {
        private val sInstance = PreloadManager()

        @JvmStatic
        fun getInstance(context: Context): PreloadManager = sInstance
    }
}
