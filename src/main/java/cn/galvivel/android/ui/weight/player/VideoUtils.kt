package cn.galvivel.android.ui.weight.player

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.view.View
import android.view.ViewGroup

/**
 * 播放器相关的小工具
 */
object VideoUtils {

    /**
     * 把 View 从它的父布局中移除。One player view is moved between list items, and a View can
     * have only one parent. Does nothing when the view is null or has no parent.
     */
    @JvmStatic
    fun removeViewFormParent(v: View?) {
        (v?.parent as? ViewGroup)?.removeView(v)
    }

    /**
     * Finds the Activity behind a (possibly wrapped) context, or null when there is none.
     */
    @JvmStatic
    fun scanForActivity(context: Context?): Activity? {
        var c = context
        while (c is ContextWrapper) {
            if (c is Activity) return c
            c = c.baseContext
        }
        return null
    }
}
