package cn.galvivel.android.common

/**
 * 常量
 *
 * Addresses of the H5 pages the app opens in BaseWebActivity. The hosts are placeholders of the same
 * form as the app's other hosts (BaseApi.BASE_URL, the launch config URL); a deployment replaces them.
 */
object Constants {

    private const val H5_HOST = "https://h5.sample-app.example"

    /** 用户协议 */
    const val URL_AGREEMENT = "$H5_HOST/agreement.html"

    /** 隐私政策 */
    const val URL_POLICY = "$H5_HOST/policy.html"

    /** 个人等级说明 */
    const val URL_PERSON_LEVEL = "$H5_HOST/person_level.html"

    /** 福利分成页 */
    const val URL_WELFARE_DIVIDE = "$H5_HOST/welfare_divide.html"
}
