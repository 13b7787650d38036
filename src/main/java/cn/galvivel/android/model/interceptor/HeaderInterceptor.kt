/*
 * Signs each outgoing request. Query parameters and form fields are merged into one key-sorted map
 * and turned into a string by translateStrToMapStr. That string goes to SignUtils.getBasicPassWd
 * with a new request id, a random secs value and a server-adjusted time. The URL-encoded result is
 * sent as X-Mac, next to those inputs and the user agent, device id and token.
 */
package cn.galvivel.android.model.interceptor

import android.text.TextUtils
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.SignUtils
import cn.galvivel.android.utils.UserAgentUtil
import cn.galvivel.android.utils.translateStrToMapStr
import com.blankj.utilcode.util.DeviceUtils
import com.blankj.utilcode.util.EncodeUtils
import com.blankj.utilcode.util.TimeUtils
import okhttp3.FormBody
import okhttp3.Interceptor
import okhttp3.Response
import java.io.IOException
import java.util.TreeMap
import java.util.UUID

/**
 * Okhttp拦截, 加入请求头
 */
class HeaderInterceptor : Interceptor {

    @Throws(IOException::class)
    override fun intercept(chain: Interceptor.Chain): Response {
        val requestId = UUID.randomUUID().toString()
        // Math.random is in [0, 1), so secs ranges from 0 to 29.
        val secs: Int = (30 * Math.random()).toInt()
        // The current time in seconds minus UserDao.serviceTimeDec. For example, 1,700,000 s with
        // an offset of 5 gives 1,699,995.
        val timeDate = TimeUtils.getNowMills() / 1000 - UserDao.serviceTimeDec
        val request = chain.request()
        val requestBuilder = request.newBuilder()
        val body = request.body()
        // 查询参数与表单参数按键排序后参与签名
        val params = TreeMap<String, String>()
        val head = request.url().newBuilder().build()

        val queryParameterNames = head.queryParameterNames()
        if (!queryParameterNames.isEmpty()) {
            for (key in queryParameterNames) {
                if (!TextUtils.isEmpty(key)) {
                    // For a repeated key only the first value is taken, and a key with no value
                    // maps to "".
                    val queryParameter = head.queryParameter(key) ?: ""
                    params[key] = queryParameter
                }
            }
        }
        if (body is FormBody) {
            for (i in 0 until body.size()) {
                val key = body.encodedName(i)
                val value = body.encodedValue(i)
                // Form values stay URL-encoded, while the query values above are decoded. A form
                // field overwrites a query parameter with the same name.
                params[key] = value
            }
        }
        val translatedString = translateStrToMapStr(params)
        // addHeader appends, so any header of the same name already on the request is kept as
        // well.
        requestBuilder
            .addHeader("User-Agent", UserAgentUtil.getUserAgent())
            .addHeader("Session-Id", DeviceUtils.getUniqueDeviceId())
            .addHeader("Authorized-Key",  UserDao.userToken ?: "")
            .addHeader("X-Request-ID", requestId)
            .addHeader("X-Secs", "$secs")
            .addHeader("X-Mac", EncodeUtils.urlEncode(SignUtils.getBasicPassWd(requestId, translatedString, secs, timeDate)))
            .addHeader("X-Time", "$timeDate")
        return chain.proceed(requestBuilder.build())
    }
}
