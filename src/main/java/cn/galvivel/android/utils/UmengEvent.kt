/*
 * Reports user actions to Umeng analytics. Each public method passes the application context from
 * BaseApplication.getInstance() and a private event ID string to MobclickAgent.onEvent. The object
 * holds no state, so the methods may be called in any order, and each call hands exactly one event
 * to MobclickAgent. The four methods that take a way argument also attach a one-entry attribute
 * map under the key "way", holding the caller's string unchanged.
 */
package cn.galvivel.android.utils

import cn.galvivel.android.BaseApplication

import com.umeng.analytics.MobclickAgent

object UmengEvent {

    /**
     * Reporting uses the string value, not the constant name. This ID has no _Click suffix, so
     * renaming the constant is harmless, but editing the string reports under a new ID.
     */
    private const val One_KEY_Permission_Click = "One_Key_Permission"
    fun eventPermission() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), One_KEY_Permission_Click)
    }

    private const val Login_Way_Click = "Login_Way"
    /**
     * @param way 方式  手机，微信，QQ
     */
    fun eventLoginWay(way: String) {
        // A new map is built on every call, and way is not checked, so any string, empty included,
        // is reported as given; for example, eventLoginWay("qq") yields attributes {way=qq}.
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(BaseApplication.getInstance(), Login_Way_Click, map)
    }


    /**
     * Like the login and permission IDs, this one drops the _Click suffix of the constant name, as
     * do Heart_Close, Launch_Speed_Matching and One_Key_Say_Hello.
     */
    private const val Heart_Choice_Anchor_Click = "Heart_Choice_Anchor"
    /**
    心动界面：选为主播
     */
    fun eventHeartChoice() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Heart_Choice_Anchor_Click)
    }
    private const val Heart_Close_Click = "Heart_Close"
    /**
     心动界面：关闭
     */
    fun eventCloseHeart() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Heart_Close_Click)
    }

    private const val Open_Appointment_Click = "Open_Appointment_Click"
    /**
     秒配界面：开场
     */
    fun eventOpenAppointment() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Open_Appointment_Click)
    }

    private const val Speed_Chat_Click = "Speed_Chat_Click"
    /**
     速聊界面：去聊天
     */
    fun eventSpeedChat() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Speed_Chat_Click)
    }

    private const val Search_Screen_Click = "Search_Screen_Click"
    /**
     * 速聊界面：筛选按钮
     */
    fun eventSearchScreen() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Search_Screen_Click)
    }

    private const val Call_Video_Click = "Call_Video_Click"
    /**
     * 打开匹配界面时：打开相机操作按钮
     */
    fun eventCallVideo() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Call_Video_Click)
    }
    private const val Publish_Dynamic_Click = "Publish_Dynamic_Click"
    /**
     * 动态页：点击“+”号
     */
    fun eventPublishDynamic() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Publish_Dynamic_Click)
    }
    private const val Launch_Speed_Matching_Click = "Launch_Speed_Matching"
    /**
     * 速聊界面：发起匹配
     */
    fun eventLaunchSpeedMatching() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Launch_Speed_Matching_Click)
    }

    private const val One_Key_Say_Hello_Click = "One_Key_Say_Hello"
    /**
     * 首页：一键打招呼
     */
    fun eventOneKeySayHello() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), One_Key_Say_Hello_Click)
    }

    private const val Special_Gift_Click = "Special_Gift_Click"
    /**
     * 首页：专属礼物点击
     */
    fun eventSpecialGift() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Special_Gift_Click)
    }
    private const val Send_Gift_Click = "Send_Gift_Click"
    /**
     * 发送礼物（匹配界面：礼物列表）
     */
    fun eventSendGift() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Send_Gift_Click)
    }

    private const val Recharge_Click = "Recharge_Click"
    /**
     * 匹配界面：充值
     */
    fun eventRecharge() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Recharge_Click)
    }
    private const val Vip_Center_Click = "Vip_Center_Click"
    /**
     * vip会员中心：会员特权点击
     */
    fun eventVipCenter() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Vip_Center_Click)
    }
    /**
     * The ID is sent with the casing CLick exactly as written here, unlike the Click spelling in
     * the other IDs.
     */
    private const val Pay_Now_CLick = "Pay_Now_CLick"
    /**
     * 会员充值页面：支付方式
     * @param way 微信wechat 支付宝alipay
     */
    fun eventPayNow(way: String) {
        // Same pattern as eventLoginWay: eventPayNow("alipay") reports Pay_Now_CLick with
        // {way=alipay}, and an unexpected value is passed through, not rejected.
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(BaseApplication.getInstance(), Pay_Now_CLick, map)
    }

    private const val Remark_Click = "Remark_Click"
    /**
     * 匹配：备注修改
     */
    fun eventRemark() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Remark_Click)
    }
    private const val Camera_Photo_Click = "Camera_Photo_Click"
    /**
     * 我页：上传头像（动态发布界面，编辑动态界面：添加图片）
     * @param way 拍照take_photo 相册select
     */
    fun eventCameraPhoto(way: String) {
        // Nothing enforces the two documented values; the single map entry is this event's only
        // attribute.
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(BaseApplication.getInstance(), Camera_Photo_Click, map)
    }
    private const val Share_Way_Click = "Share_Way_Click"
    /**
     * 分享方式
     * @param way
     *      微信朋友圈 wechat_moments
     *      微信好友 wechat
     *      微信收藏 wechat_collect
     *      QQ qq
     */
    fun eventShareWay(way: String) {
        // One event covers all share targets, told apart only by the way attribute, so a new
        // target needs just a new value, not a new ID.
        val map: MutableMap<String, String> = HashMap()
        map["way"] = way
        MobclickAgent.onEvent(BaseApplication.getInstance(), Share_Way_Click, map)
    }
    private const val Message_Banner_Click = "Message_Banner_Click"
    /**
     * 消息页：banner图
     */
    fun eventMessageBanner() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Message_Banner_Click)
    }
    /**
     * The method name eventNotSeeMe differs from the ID it sends, Do_Not_See_Me_Click, so search
     * by the ID when tracing reports back to code.
     */
    private const val Do_Not_See_Me_Click = "Do_Not_See_Me_Click"
    /**
     * 设置“不让他上看我”
     */
    fun eventNotSeeMe() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Do_Not_See_Me_Click)
    }
    /**
     * Called as eventContactWay but reported as Look_Contact_Click.
     */
    private const val Look_Contact_Click = "Look_Contact_Click"
    /**
     * 个人中心：查看联系方式
     */
    fun eventContactWay() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Look_Contact_Click)
    }
    private const val Accelerated_Upgrading_Click = "Accelerated_Upgrading_Click"
    /**
     * 个人中心：加速升级
     */
    fun eventAcceleratedUpgrading() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Accelerated_Upgrading_Click)
    }
    private const val Rank_Click = "Rank_Click"
    /**
     * 个人中心： 排行
     */
    fun eventRank() {
        MobclickAgent.onEvent(BaseApplication.getInstance(), Rank_Click)
    }

    /**
     * Logout reports only the click and takes no user or session data.
     */
    private const val Login_Out_Click = "Login_Out_Click"
    /**
     * 我页 -》设置界面：点击退出登录
     */
    fun eventLoginOut(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Login_Out_Click)
    }
    private const val Upload_Video_Click = "Upload_Video_Click"
    /**
     *个人信息页：视频介绍上传
     */
    fun eventUploadVideo(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Upload_Video_Click)
    }
    /**
     * Distinct from Camera_Photo_Click, which carries the take_photo or select way; this event has
     * no attributes.
     */
    private const val Upload_Photo_Click = "Upload_Photo_Click"
    /**
     *个人信息页：头像上传
     */
    fun eventUploadPhoto(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Upload_Photo_Click)
    }
    private const val Who_See_Me_Click = "Who_See_Me_Click"
    /**
     *个人信息页：谁看了我
     */
    fun eventWhoSeeMe(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Who_See_Me_Click)
    }
    private const val Recharge_Center_Click = "Recharge_Center_Click"
    /**
     *抽成弹窗：前往充值中心
     */
    fun eventRechargeCenter(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Recharge_Center_Click)
    }
    private const val Become_Vip_Click = "Become_Vip_Click"
    /**
     *抽成弹窗：成为会员用超多优惠
     */
    fun eventBecomeVip(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Become_Vip_Click)
    }
    /**
     * Text and voice sends use separate IDs with no attributes, so message content never reaches
     * the event.
     */
    private const val Send_Message_Click = "Send_Message_Click"
    /**
     *聊天界面：发送文字
     */
    fun eventSendMessage(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Send_Message_Click)
    }
    private const val Send_Voice_Click = "Send_Voice_Click"
    /**
     *聊天界面：发送语音
     */
    fun eventSendVoice(){
        MobclickAgent.onEvent(BaseApplication.getInstance(), Send_Voice_Click)
    }
}
