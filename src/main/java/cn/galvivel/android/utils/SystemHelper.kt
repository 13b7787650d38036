/*
 * Wakes the screen, disables the keyguard, and brings the app's launch activity to the front when
 * the app is in the background. Every step uses the application context from BaseApplication.
 */
package cn.galvivel.android.utils

import android.app.KeyguardManager
import android.content.Context
import android.os.PowerManager
import cn.galvivel.android.BaseApplication
import com.blankj.utilcode.util.AppUtils

object SystemHelper {

    fun wakeUpAndUnlock() {
        val context = BaseApplication.getInstance()
        (context.getSystemService(Context.KEYGUARD_SERVICE) as KeyguardManager)
                .newKeyguardLock("unLock")?.disableKeyguard()
        (context.getSystemService(Context.POWER_SERVICE) as PowerManager)
                .newWakeLock(PowerManager.ACQUIRE_CAUSES_WAKEUP or PowerManager.SCREEN_DIM_WAKE_LOCK, "bright")
                .apply { acquire(1000) }
                .apply {
                    // The wake lock is released right after it is acquired. ACQUIRE_CAUSES_WAKEUP
                    // already turned the screen on when the lock was acquired.
                    release()
                }
        // The launch intent is started only when the app is not in the foreground. The calling
        // thread then blocks for 400 ms before returning.
        if (!AppUtils.isAppForeground()) {
            context.startActivity(context.packageManager.getLaunchIntentForPackage(context.packageName))
            Thread.sleep(400)
        }
    }
}
