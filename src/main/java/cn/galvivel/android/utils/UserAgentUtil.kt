/*
 * Builds a browser-style User-Agent from the device model, the Android release, the app version
 * name and the current network type, with the language fixed to zh_CN.
 */
package cn.galvivel.android.utils

import android.os.Build

import com.blankj.utilcode.util.AppUtils
import com.blankj.utilcode.util.NetworkUtils

object UserAgentUtil {
    fun getUserAgent(): String {
        val brand = Build.MODEL

        val version = Build.VERSION.RELEASE

        // Wi-Fi is checked first, so a device with both connections reports "Wifi"; with neither
        // it reports "Unknown".
        val netType = if (NetworkUtils.isWifiConnected()) {
            "Wifi"
        } else if (NetworkUtils.isMobileData()) {
            "MobileNetwork"
        } else {
            "Unknown"
        }

        val versionName = AppUtils.getAppVersionName()

        return "Mozilla/5.0 (Linux; Android $version; $brand/$version)" +
                " KemiApp/$versionName" +
                " NetType/$netType" +
                " Language/zh_CN"

    }

}
