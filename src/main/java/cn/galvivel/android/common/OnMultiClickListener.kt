/*
 * Click listener that forwards a click to onMultiClick only when at least one second has passed
 * since the last accepted click.
 */
package cn.galvivel.android.common

import android.view.View

/**
 * 描述：有效点击
 */
abstract class OnMultiClickListener : View.OnClickListener {
    /**
     * 上次点击时间
     */
    private var lastClickTime: Long = 0

    override fun onClick(v: View?) {
        val currentTime = System.currentTimeMillis()
        if (currentTime - lastClickTime >= MIN_CLICK_DELAY_TIME) {
            // Only accepted clicks move the timestamp, so with clicks at T, T+600 and T+1000 ms
            // the second is dropped and the third passes.
            lastClickTime = currentTime
            onMultiClick(v)
        }
    }

    /**
     * 有效点击回调
     *
     * @param v
     */
    abstract fun onMultiClick(v: View?)

    companion object {
        /**
         * 两次点击间隔不能少于1000ms
         */
        private const val MIN_CLICK_DELAY_TIME = 1000
    }
}
