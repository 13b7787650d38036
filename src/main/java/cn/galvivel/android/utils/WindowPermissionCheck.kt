/*
 * Checks the overlay (draw over other apps) permission, and turns the return from the permission
 * request into a success or failure callback.
 */
package cn.galvivel.android.utils

import android.app.Activity
import android.content.Context
import android.os.Build
import android.provider.Settings

/**
 * 悬浮窗权限管理工具
 */
object WindowPermissionCheck {

    /**
     * Below API 23 there is no runtime overlay check, so the permission counts as granted.
     */
    fun checkPermission(context: Context?): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            Settings.canDrawOverlays(context)
        } else {
            true
        }
    }


    interface OnWindowPermissionListener {
        //已获取权限 授权成功
        fun onSuccess(requestCode: Int)

        //未获取权限 授权失败
        fun onFailure()
    }

    fun onActivityResult(
        activity: Activity,
        requestCode: Int,
        onWindowPermissionListener: OnWindowPermissionListener?
    ) {
        when (requestCode) {
            // Only request code 1090 is handled, and other codes call neither callback. The
            // permission is read again on return, so below API 23 the result is always success.
            1090 -> if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Settings.canDrawOverlays(
                    activity
                )
            ) {
                onWindowPermissionListener?.onFailure()
            } else {
                onWindowPermissionListener?.onSuccess(requestCode)
            }
        }

    }
}
