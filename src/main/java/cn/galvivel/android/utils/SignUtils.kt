/*
 * Appends a time value computed from sec and xTime to mapStr, then encrypts the result with a key
 * made from requestId and that same time value.
 */
package cn.galvivel.android.utils

object SignUtils {
    fun getBasicPassWd(requestId: String, mapStr: String, sec: Int, xTime: Long): String {
        val unixTime = GetAesKeyUtil.getInstance().getUnixTime(sec, xTime)
        val srcStr = mapStr + unixTime
        val aesKey = GetAesKeyUtil.getInstance().getAesKey(requestId, unixTime)
        return Crypt.getInstance().encrypt(aesKey, srcStr)
    }
}
