package cn.galvivel.android.utils

import android.content.Intent
import android.net.Uri
import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.Utils

/**
 * 应用商店评分
 */
object AppStoreUtils {

    /**
     * An intent that opens this app's page in an installed app store ("market://"), or the store's
     * web page when no store app is installed.
     */
    fun getAppStoreIntent(): Intent {
        val packageName = AppUtils.getAppPackageName()
        val intent = Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=$packageName"))
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
        if (intent.resolveActivity(Utils.getApp().packageManager) != null) {
            return intent
        }
        return Intent(
            Intent.ACTION_VIEW,
            Uri.parse("https://play.google.com/store/apps/details?id=$packageName")
        ).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK)
    }
}
