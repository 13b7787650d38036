/*
 * Holds the signed-in user's session and preferences as a process-wide singleton backed by two
 * stores: scalar values sit in the default MMKV instance, and the full profile is a LitePal row
 * looked up by the stored user id. Each delegated property reads its stored value once, when the
 * object is first touched, and writes back only when an assignment changes it. `login` sets the id
 * and token before saving the profile, so `loginUserInfo` can find that row afterwards. Logout
 * first signs out of the IM SDK, then clears local state either at once or only after the server
 * accepts the logout.
 */
package cn.galvivel.android.model.user

import android.content.Context
import android.text.TextUtils

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.location.CityInfo
import cn.galvivel.android.entity.user.BeautyBean
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.login.OneKeyLoginActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.GsonUtils
import com.tencent.imsdk.TIMCallBack
import com.tencent.imsdk.TIMManager
import com.tencent.mmkv.MMKV
import com.tencent.qcloud.tim.uikit.TUIKitImpl

import kotlin.properties.Delegates

import org.litepal.LitePal

/**
 * Every member reads or writes the same shared state, so a change made on one screen is seen by
 * all others without being reloaded.
 */
object UserDao {

    /**
     * Storage keys for the delegated properties below; each key is used by exactly one property in
     * the default MMKV instance.
     */
    private const val giftInfoExtra = "giftInfoExtra"

    private const val userVipLevelExtra = "userVipLevelExtra"

    private const val enabledChatChargeExtra = "enabledChatChargeExtra"

    private const val serviceWechatExtra = "serviceWechatExtra"

    private const val userIdExtra = "userIdExtra"

    private const val userTokenExtra = "userTokenExtra"

    private const val userLocationExtra = "userLocationExtra"

    private const val enableDisturbExtra = "enableDisturbExtra"

    private const val enableSeeMeExtra = "enableSeeMeExtra"

    private const val enableSeeHeExtra = "enableSeeHeExtra"

    private const val beautyInfoExtra = "beautyInfoExtra"

    private const val beautySpeciallyExtra = "beautySpeciallyExtra"

    private const val beautyDistortionExtra = "beautyDistortionExtra"

    private const val userImIdExtra = "userImIdExtra"

    private const val baseUrlExtra = "baseUrlExtra"

    private const val serviceTimeDecExtra = "serviceTimeDecExtra"

    private const val appStyleExtra = "appStyleExtra"

    private const val userImgVideoGuideExtra = "userImgVideoGuideExtra"

    private const val chatPriceExtra = "chatPriceExtra"

    private const val enjoyTodayFateExtra = "enjoyTodayFateExtra"

    /**
     * 登录用户信息
     */
    fun loginUserInfo() = LitePalUtils.query(userId)

    /**
     * 获取用户vip的详情
     */
    fun userVipInfo(): UserVipInfo? {
        // A missing or empty stored string means no VIP data at all, so no JSON parsing is
        // attempted.
        if (userVipLevel.isNullOrEmpty()) {
            return null
        }
        return GsonUtils.fromJson(userVipLevel, UserVipInfo::class.java)
    }

    /**
     * Returns false only when nothing is stored or the parsed `current.value` is 0; for example a
     * stored value of 3 gives true, and a string that parses to null also gives true.
     */
    fun isVip(): Boolean {
        if (!userVipLevel.isNullOrEmpty()) {
            val vipInfo = userVipInfo()
            vipInfo?.let {
                if (it.current?.value == 0) {
                    return false
                }
                return true
            }
            return true
        } else {
            return false
        }
    }

    /**
     * Defaults to true when nothing has been stored, while the other boolean flags here default to
     * false.
     */
    var enjoyTodayFate: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enjoyTodayFateExtra, true)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enjoyTodayFateExtra, newValue)
    }

    /**
     * App风格
     */
    var appGirlStyle: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(appStyleExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(appStyleExtra, newValue)
    }

    /**
     * 判断UserId是否是自己
     */
    fun isUserSelf(id: Int) = id == userId

    /**
     * 通过ImId获取UID
     */
    fun getUserIdByImId(imId: String): Int {
        // The prefix comes from the cached launch info, and it is read again on every call, not
        // kept in this object.
        val launchInfo = LitePalUtils.loadLaunchInfo()
        // Strips the configured prefix, both literal prefixes and then every underscore before
        // parsing. For example "DY_123" becomes "123", and with a prefix of "AB" the id "AB_123"
        // first becomes "_123" and then "123". Anything left that is not an integer makes `toInt`
        // throw NumberFormatException.
        return imId
            .replace(launchInfo?.prefix ?: "DY_", "")
            .replace(launchInfo?.prefix ?: "KT_", "")
            .replace("DY_", "")
            .replace("KT_", "")
            .replace("_", "")
            .toInt()
    }

    /**
     * 通过UserId获取ImId
     */
    fun getUserImIdById(userId: Int): String {
        // Builds the reverse form of `getUserIdByImId` from the same launch-info prefix, so with
        // prefix "KT" the user id 42 becomes "KT_42".
        val launchInfo = LitePalUtils.loadLaunchInfo()
        return "${launchInfo?.prefix}_${userId}"
    }

    /**
     * 登录：保存用户ID、TOKEN及用户信息
     */
    fun login(userInfo: LoginUserInfo) {
        // The id must be set before `saveOrUpdate`, because `loginUserInfo()` looks the saved row
        // up by this id.
        userId = userInfo.userId
        // Assigning through the delegates persists both values at once, and each later read
        // returns them without a storage lookup.
        userToken = userInfo.authorized_key
        userInfo.saveOrUpdate()
    }

    /**
     * im
     */
    var userImId: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userImIdExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userImIdExtra, newValue)
    }

    /**
     * 礼物信息
     */
    var giftInfoStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(giftInfoExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(giftInfoExtra, newValue)
    }

    /**
     * 是否开启聊天扣费
     */
    var enableChatCharge: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enabledChatChargeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enabledChatChargeExtra, newValue)
    }

    /**
     * 代充微信
     */
    var serviceWechat: String by Delegates.observable(MMKV.defaultMMKV().decodeString(serviceWechatExtra) ?: "") { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(serviceWechatExtra, newValue)
    }

    /**
     * 用户ID
     */
    var userId: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(userIdExtra, 0)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userIdExtra, newValue)
    }

    /**
     * 用户TOKEN
     */
    var userToken: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userTokenExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userTokenExtra, newValue)
    }

    /**
     * 用户定位
     */
    var userLocationStr: String by Delegates.observable(MMKV.defaultMMKV().decodeString(userLocationExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userLocationExtra, newValue)
    }

    /**
     *  勿扰
     */
    var enableDisturb: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableDisturbExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableDisturbExtra, newValue)
    }

    /**
     *  看我
     */
    var enableSeeMe: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableSeeMeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableSeeMeExtra, newValue)
    }

    /**
     *  看他
     */
    var enableSeeHe: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(enableSeeHeExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(enableSeeHeExtra, newValue)
    }

    /**
     * json格式的字符串 -> BeautyBean
     */
    var beautyInfoStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautyInfoExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautyInfoExtra, newValue)
    }

    /**
     * json格式的字符串 -> BeautyBean
     */
    var beautySpeciallyStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautySpeciallyExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautySpeciallyExtra, newValue)
    }

    /**
     * json格式的字符串 -> BeautyBean
     */
    var beautyDistortionStr: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(beautyDistortionExtra, "")) { _, oldValue, newValue ->
        if (oldValue !== newValue) MMKV.defaultMMKV().encode(beautyDistortionExtra, newValue)
    }

    /**
     * 服务端设置的时间差
     */
    var serviceTimeDec: Int by Delegates.observable(MMKV.defaultMMKV().decodeInt(serviceTimeDecExtra, 0)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(serviceTimeDecExtra, newValue)
    }

    /**
     * 是否观看过
     */
    var userImgVideoGuide: Boolean by Delegates.observable(MMKV.defaultMMKV().decodeBool(userImgVideoGuideExtra, false)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userImgVideoGuideExtra, newValue)
    }

    /**
     * As with the other observable fields, an assignment that repeats the current value writes
     * nothing to storage.
     */
    var baseUrl: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(baseUrlExtra, "")) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(baseUrlExtra, newValue)
    }

    /**
     * 标识 vip
     */
    var userVipLevel: String? by Delegates.observable(MMKV.defaultMMKV().decodeString(userVipLevelExtra)) { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(userVipLevelExtra, newValue)
    }

    /**
     * 语音视频聊天价格
     */
    var chatPriceArray: String by Delegates.observable(MMKV.defaultMMKV().decodeString(chatPriceExtra, null) ?: "") { _, oldValue, newValue ->
        if (oldValue != newValue) MMKV.defaultMMKV().encode(chatPriceExtra, newValue)
    }

    /**
     * 登出
     */
    fun logout(context: Context, exitService: Boolean) {
        // `exitLogin` runs in both callbacks, so a failed IM logout never stops the local logout.
        TIMManager.getInstance().logout(object : TIMCallBack {
            override fun onSuccess() {
                exitLogin(context, exitService)
            }

            override fun onError(code: Int, msg: String?) {
                exitLogin(context, exitService)
            }

        })
    }

    /**
     * Listeners and the online flag are always reset first. After that the session is either
     * dropped locally at once, or dropped only after the server confirms the logout.
     */
    private fun exitLogin(context: Context, exitService: Boolean) {
        TUIKitImpl.removeIMEventListener(null)
        BaseApplication.getInstance().setUserOnLineStatus(false)
        TIMManager.getInstance().removeMessageListener(null)
        // Without the server step, the token, IM id and LitePal data are cleared here, and the
        // one-key login screen is opened directly.
        if (!exitService) {
            userToken = null
            userImId = null
            LitePalUtils.clear()
            OneKeyLoginActivity.actionOneKeyLogin()
        } else {
            // In girl style, auto-accept must be turned off on the server before the logout
            // request is sent.
            if (appGirlStyle) {
                cancelOrder(context)
            } else {
                loginOutService(context)
            }
        }
    }

    /**
     * 是否登录成功
     */
    fun isLogin(): Boolean {
        // Both branches need a non-empty token and a completed profile, and girl style also needs
        // the verification status to be approved. Each `loginUserInfo()` call here runs a separate
        // database query.
        return if (appGirlStyle) {
            !TextUtils.isEmpty(userToken)
                    && loginUserInfo()?.isProfile_completed == true
                    && loginUserInfo()?.verify == UserConfig.VERIFY_STATUS_APPROVED
        } else {
            !TextUtils.isEmpty(userToken)
                    && loginUserInfo()?.isProfile_completed == true
        }
    }

    fun updateUser(userInfo: UserInfo) {
        // Reuses the stored row when one exists, so fields that are not copied below keep their
        // old values.
        val loginUserInfo = loginUserInfo() ?: LoginUserInfo()
        loginUserInfo.userId = userInfo.id
        loginUserInfo.name = userInfo.nick_name
        loginUserInfo.isProfile_completed = true
        loginUserInfo.headimg = userInfo.avatar
        loginUserInfo.mobile = userInfo.mobile
        // True only when the server sent a mobile number: null or "" gives false.
        loginUserInfo.mobile_bind_completed = !userInfo.mobile.isNullOrEmpty()
        loginUserInfo.age = userInfo.age
        // Null nested server fields fall back to 0 for the numeric columns and to null for the
        // text ones.
        loginUserInfo.gender = userInfo.gender?.value ?: 0
        loginUserInfo.verify = userInfo.verify?.status?.value ?: 0
        loginUserInfo.verify_text = userInfo.verify?.status?.text
        loginUserInfo.video_price = userInfo.settings?.video_price ?: 0
        loginUserInfo.audio_price = userInfo.settings?.audio_price ?: 0
        // Only the exact value 1 enables it; any other value, or a missing setting, gives false.
        loginUserInfo.changePm = userInfo.settings?.pm_charge_enabled == 1
        loginUserInfo.balance = userInfo.balance?.balance ?: 0
        loginUserInfo.withdraw_balance = userInfo.balance?.withdraw_balance ?: 0
        loginUserInfo.vip_level = userInfo.balance?.vip_level?.value ?: 0
        loginUserInfo.vip_text = userInfo.balance?.vip_level?.text
        loginUserInfo.vipImg = userInfo.balance?.vip_level?.icon
        loginUserInfo.province = userInfo.zone?.province?.name
        loginUserInfo.city = userInfo.zone?.city?.name
        loginUserInfo.weixin = userInfo.weixin
        loginUserInfo.qq = userInfo.qq
        loginUserInfo.weight = userInfo.weight
        loginUserInfo.height = userInfo.height
        loginUserInfo.job = userInfo.job.text
        loginUserInfo.constellation = userInfo.constellation.text
        loginUserInfo.beauty_tags = userInfo.beauty_tags
        // Existing BeautyBean rows are replaced as a whole, but only when new tags arrive; an
        // empty or null list leaves the old rows in place.
        if (!loginUserInfo.beauty_tags.isNullOrEmpty()) {
            LitePal.deleteAll(BeautyBean::class.java)
            LitePal.saveAll(loginUserInfo.beauty_tags)
        }
        loginUserInfo.glamour = userInfo.level.glamour.score
        loginUserInfo.rich = userInfo.level.rich.score
        // The profile is written with `save()`, not `saveOrUpdate()` as in `login`.
        loginUserInfo.save()
    }

    fun updateNickName(name: String?) {
        // Each partial update below does nothing when no profile row exists for the current user
        // id.
        loginUserInfo()?.apply { this.name = name; save() }
    }

    fun updateAge(age: Int) {
        loginUserInfo()?.apply { this.age = age; save() }
    }

    fun updateLocation(cityInfo: CityInfo) {
        loginUserInfo()?.apply {
            province = cityInfo.province
            city = cityInfo.name
            save()
        }
    }

    fun updateGender(gender: Int) {
        loginUserInfo()?.apply { this.gender = gender; save() }
    }

    //性别是否相同
    fun isGenderSame(gender: Int? = 0): Boolean {
        // Returns true only when the stored gender equals the argument and that value is not 2.
        // With a stored 1, passing 1 gives true and passing 2 gives false; with no stored profile
        // the result is always false.
        if (loginUserInfo()?.gender == gender && gender != 2) {
            if (loginUserInfo()?.gender != 2) {
                return true
            }
        }
        return false
    }

    //昵称是否红色
    fun nickNameRed(vipValue: Int? = 0): Boolean {
        // A null level counts as 0, so 5 gives true while 4 or null give false.
        return (vipValue ?: 0) > 4
    }

    /**
     * 登出服务器
     */
    private fun loginOutService(context: Context) {
        // Runs asynchronously; the caller returns before the server answers.
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().logout(),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    // Local state is cleared only on an OK response; an error only shows a toast,
                    // so the user stays signed in locally.
                    if (t.isOk) {
                        userToken = null
                        userImId = null
                        LitePalUtils.clear()
                        OneKeyLoginActivity.actionOneKeyLogin()
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showCenterToast(e?.localizedMessage)
                }

            })

    }

    /**
     * 取消抢单
     */
    private fun cancelOrder(context: Context) {
        // Sends `enabled = false` to switch off automatic accepting for this user.
        val params = HashMap<String, Any>()
        params["enabled"] = false
        Api.getBaseModel().subscribe(
            context,
            Api.getApiService().enableAutoAccept(params),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    // The server logout follows whether or not this request succeeded, so a
                    // failure here never blocks logging out.
                    loginOutService(context)
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    loginOutService(context)
                }

            })

    }

    /**
     * Depends only on the stored app style flag, not on the gender saved in the profile.
     */
    fun isGirl() = appGirlStyle

    /**
     * isGirl
     */
    fun isGirlByGender(gender: Int) = gender == UserConfig.GENDER_FEMALE

    /**
     * 判断资料完成度
     */
    fun isProfileCompleted() = MMKV.defaultMMKV().decodeBool(userId.toString(), false)

    /**
     * 设置资料完成度
     */
    fun setProfileCompleted(value: Boolean) {
        // The flag is stored under whatever `userId` is current, so it must be set after `login`
        // to belong to the right account.
        MMKV.defaultMMKV().encode(userId.toString(), value)
    }

    /**
     * 保存用户搜索历史数据
     */
    fun saveSearchData(value: String?) {
        // Per-user key, for example "42_searchHistory" for user 42; passing null is handed
        // straight to MMKV.
        MMKV.defaultMMKV().encode(userId.toString() + "_searchHistory", value)
    }

    /**
     * 获取用户搜索历史数据
     */
    fun getSearchData() = MMKV.defaultMMKV().decodeString(userId.toString() + "_searchHistory", null)

    /**
     * 设置红点 id 标记是否读取过消息列表
     */
    fun setMessageId(key: String?) {
        // Only the key's presence matters, and the stored empty string is never read back; a null
        // key becomes "MessageId_null".
        MMKV.defaultMMKV().encode("MessageId_$key", "")
    }

    /**
     * 判断红点 id 标记是否读取过消息列表
     */
    fun isContainKey(key: String?) = MMKV.defaultMMKV().containsKey("MessageId_$key")

}
