package cn.galvivel.android.ui.service

import java.util.concurrent.LinkedBlockingDeque

/**
 * 屏幕通知队列
 *
 * Notices (gift banners, user-online and VIP banners, gift animations) are queued by handleAffair and
 * handed one at a time to the listener on a background thread. The listener's doAffair shows the
 * notice and returns when its time on screen is over (JobWorker sleeps 5-6 s), so notices appear
 * one after another and never overlap. Notices queued while no listener is set wait for one.
 */
class AffairManager private constructor() {

    interface OnAffairListener {
        /**
         * Shows one notice; called on the queue's thread, one call at a time.
         */
        fun doAffair(any: Any?)

        /**
         * The queue was stopped.
         */
        fun affairDestroy()
    }

    private val mQueue = LinkedBlockingDeque<Any>()

    @Volatile
    private var mListener: OnAffairListener? = null
    @Volatile
    private var mThread: Thread? = null

    /**
     * 加入一条通知
     */
    fun handleAffair(affair: Any?) {
        if (affair == null) return
        mQueue.offer(affair)
        startIfNeeded()
    }

    fun setOnAffairListener(listener: OnAffairListener?) {
        mListener = listener
        startIfNeeded()
    }

    /**
     * Stops the queue: the pending notices are dropped, the listener is told and removed. A later
     * setOnAffairListener starts it again.
     */
    @Synchronized
    fun stopAffair() {
        val listener = mListener
        mListener = null
        mQueue.clear()
        mThread?.interrupt()
        mThread = null
        listener?.affairDestroy()
    }

    @Synchronized
    private fun startIfNeeded() {
        if (mListener == null || mThread?.isAlive == true) return
        val thread = Thread({ loop() }, "AffairManager")
        thread.isDaemon = true
        mThread = thread
        thread.start()
    }

    private fun loop() {
        val me = Thread.currentThread()
        try {
            while (mThread === me) {
                val affair = mQueue.take()
                val listener = mListener
                if (listener == null || mThread !== me) {
                    // Stopped meanwhile: keep the notice for the next listener.
                    mQueue.offerFirst(affair)
                    return
                }
                try {
                    listener.doAffair(affair)
                } catch (e: InterruptedException) {
                    return
                } catch (e: Exception) {
                    // One broken notice does not stop the queue.
                    e.printStackTrace()
                }
            }
        } catch (e: InterruptedException) {
            // stopAffair
        }
    }

    companion object {
        private val INSTANCE by lazy(LazyThreadSafetyMode.SYNCHRONIZED) { AffairManager() }

        @JvmStatic
        fun getInstance(): AffairManager = INSTANCE
    }
}
