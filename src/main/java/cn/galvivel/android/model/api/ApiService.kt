package cn.galvivel.android.model.api

import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.CallAcceptInfo
import cn.galvivel.android.common.tttcallback.CallRequestInfo
import cn.galvivel.android.entity.GuideScoreInfo
import cn.galvivel.android.entity.GuideUserInfo
import cn.galvivel.android.entity.chat.GiftsDataInfo
import cn.galvivel.android.entity.chat.TalkHeartBeatInfo
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.entity.dynamic.DynamicRecordsInfo
import cn.galvivel.android.entity.dynamic.GalleryInfo
import cn.galvivel.android.entity.home.AnchorGiftInfo
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.entity.home.MyRankInfo
import cn.galvivel.android.entity.home.OtherAnchorInfo
import cn.galvivel.android.entity.home.RankInfo
import cn.galvivel.android.entity.launch.LaunchConfigInfo
import cn.galvivel.android.entity.launch.LaunchInfo
import cn.galvivel.android.entity.launch.UpdateInfo
import cn.galvivel.android.entity.launch.UserTokenInfo
import cn.galvivel.android.entity.location.CityInfo
import cn.galvivel.android.entity.location.ProvinceInfo
import cn.galvivel.android.entity.speed.AcceptUsersInfo
import cn.galvivel.android.entity.speed.AcceptableInfo
import cn.galvivel.android.entity.speed.ChatOrderInfo
import cn.galvivel.android.entity.user.BindInfo
import cn.galvivel.android.entity.user.BlackExistsInfo
import cn.galvivel.android.entity.user.BlackListInfo
import cn.galvivel.android.entity.user.ChargingInfo
import cn.galvivel.android.entity.user.ContactInfo
import cn.galvivel.android.entity.user.GalleryExitInfo
import cn.galvivel.android.entity.user.GuideVideoInfo
import cn.galvivel.android.entity.user.ImageLabelInfo
import cn.galvivel.android.entity.user.LoginUserInfo
import cn.galvivel.android.entity.user.MineInviteInfo
import cn.galvivel.android.entity.user.NewDynamicInfo
import cn.galvivel.android.entity.user.OneKeyTimesInfo
import cn.galvivel.android.entity.user.RatingRecordInfo
import cn.galvivel.android.entity.user.SeenNumInfo
import cn.galvivel.android.entity.user.SigningInfo
import cn.galvivel.android.entity.user.TotalFollowerInfo
import cn.galvivel.android.entity.user.UploadGallerySuccessInfo
import cn.galvivel.android.entity.user.UserGalleryInfo
import cn.galvivel.android.entity.user.UserImInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.user.UserRatingInfo
import cn.galvivel.android.entity.user.UserTagInfo
import cn.galvivel.android.entity.user.UserVerifyInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.entity.user.WithDrawBalanceInfo
import cn.galvivel.android.entity.wallet.recharge.OrderInfo
import cn.galvivel.android.entity.wallet.recharge.RechargeHistoryInfo
import cn.galvivel.android.entity.wallet.recharge.RechargeInfo
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.entity.wallet.recharge.WxPayTransateData
import cn.galvivel.android.entity.wallet.withdraw.BindAccountInfo
import cn.galvivel.android.entity.wallet.withdraw.WithdrawHistoryInfo
import cn.galvivel.android.entity.wallet.withdraw.WithdrawInfo

import io.reactivex.Observable

import java.util.HashMap

import okhttp3.RequestBody

import retrofit2.Call
import retrofit2.http.Body
import retrofit2.http.DELETE
import retrofit2.http.GET
import retrofit2.http.POST
import retrofit2.http.Query
import retrofit2.http.QueryMap
import retrofit2.http.Url

/**
 * SimpleDescription:请求网络数据
 */
interface ApiService {
    /**
     * 验证码
     */
    @POST("sms/send_register_verify_code")
    fun sendCode(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * 登录
     */
    @POST("user/login/mobile/callback")
    fun phoneLogin(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<LoginUserInfo>>

    /**
     * 第三方登录
     */
    @POST("user/login/callback")
    fun partLogin(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<LoginUserInfo>>

    /**
     * 第三方绑定
     */
    @POST("user/social/bind/callback")
    fun partBind(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<Any>>

    /**
     * 完善用户信息
     */
    @POST("user/info/init")
    fun perfectInfo(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 手机号自动登录（一键登录）
     */
    @POST("user/login/onekey/callback")
    fun oneKeyLogin(@QueryMap params: HashMap<String, String>): Observable<BaseResponse<LoginUserInfo>>

    /**
     * 检查更新
     */
    @GET("check_upgrade/android")
    fun checkUpgrade(@Query("channel_id") channelId: String, @Query("beauty") beauty: Boolean? = false): Observable<BaseResponse<UpdateInfo>>

    /**
     * 开屏启动
     */
    @GET("launch_v2")
    fun launchApp(@Query("channel_id") channel_id: String,
    ): Observable<BaseResponse<LaunchInfo>>

    /**
     * 登出
     */
    @POST("user/logout")
    fun logout(): Observable<BaseResponse<Any>>

    /**
     * 开屏配置
     */
    @GET
    fun launchConfig(
        @Url url: String = "https://h5.launch.example/data/launchConfig.json"): Observable<LaunchConfigInfo>


    //==========================首页==============================

    /**
     * 主页推荐
     */
    @GET("user/list/recommend")
    fun getRecommendData(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>


    /**
     * 关注 - 最新
     */
    @GET("user/list/latest")
    fun getNewestData(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 关注 - 关注
     */
    @GET("user/list/following")
    fun getConcernData(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 关注 - 一键推荐
     */
    @GET("callme/onekey")
    fun getConcernRecommend(): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 看过我的用户
     */
    @GET("user/visitor/list")
    fun getSeenMe(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 排行榜
     */
    @GET("rank")
    fun getRank(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<MutableList<RankInfo>>>

    /**
     * 我的排名
     */
    @GET("rank/user")
    fun getMyRank(@QueryMap map: HashMap<String, Any?>): Observable<BaseResponse<MyRankInfo>>

    /**
     * 搜索主播用户的昵称、ID
     */

    @GET("user/search")
    fun getSearch(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 推荐用户
     */
    @GET("user/search/recommend")
    fun getSearchRecommend(): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>


    /**
     * 发送消息语音通话的在线状态
     */
    @GET("user/status")
    fun loadUserStatus(@Query("user_id") userId: Int): Observable<BaseResponse<AnchorInfo>>

    /**
     * 获取用户打开im的具体参数
     */
    @POST("pm/launch")
    fun loadImLaunch(@Query("channel_id") channelId: String): Observable<BaseResponse<UserImInfo>>

    /**
     * 购买联系方式
     */
    @POST("finance/buy/contact")
    fun buyContactWay(@Query("user_id") userId: Int): Observable<BaseResponse<ContactInfo>>

    /**
     * 主页红点数据
     */
    @GET("user/visitor/uninspect")
    fun seenNum(): Observable<BaseResponse<SeenNumInfo>>


    /**
     * 获取主页面主播信息
     */
    @GET("user/profile/home")
    fun getAnchorInfo(@Query("user_id") userId: Int): Observable<BaseResponse<OtherAnchorInfo>>

    /**
     * 获取主页面发布的日志
     */
    @GET("user/post/latest")
    fun loadLatestPost(@Query("type") type: Int): Observable<BaseResponse<DynamicInfo>>

    /**
     * 关注用户
     */
    @POST("user/follow")
    fun follow(@Query("user_id") userId: String): Observable<BaseResponse<Any>>

    /**
     * 取消关注用户
     */
    @POST("user/follow")
    fun unfollow(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>


    /**
     * 获取主页面收到的礼物
     */
    @GET("user/gift/list/receive")
    fun getAnchorGift(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<AnchorGiftInfo>>>


    //   ==================个人中心

    /**
     * 个人信息页面的基本信息
     */
    @GET("user/profile/summary")
    fun mineInfo(): Observable<BaseResponse<UserInfo>>

    /**
     * 获取魅力信息
     */
    @GET("user/level/glamour")
    fun loadUserGlamour(@Query("user_id") userId: Int): Observable<BaseResponse<UserRatingInfo>>

    /**
     * 普通用户获取财富信息
     */
    @GET("user/level/rich")
    fun loadUserRich(@Query("user_id") userId: Int): Observable<BaseResponse<UserRatingInfo>>

    /**
     * vip等级
     */
    @GET("user/level/vip")
    fun loadUserLevel(@Query("user_id") userId: Int): Observable<BaseResponse<UserVipInfo>>

    /**
     * 获取主播评分数据记录
     *
     */
    @GET("user/rating/list")
    fun loadUserRating(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<BasePageResponse<RatingRecordInfo>>>

    /**
     * 粉丝总数
     */
    @GET("user/total/follower")
    fun loadTotalFollower(@Query("user_id") userId: Int): Observable<BaseResponse<TotalFollowerInfo>>


    /**
     * 获取粉丝信息
     */
    @GET("user/list/follower")
    fun loadFans(@Query("page") page: Int, @Query("user_id") userId: Int): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>


    /**
     * 获取简历
     */
    @GET("user/gallery/list")
    fun loadUserGallery(@Query("user_id") userId: Int): Observable<BaseResponse<MutableList<UserGalleryInfo>>>

    /**
     * 上传日志照片/文件
     */
    @POST("user/gallery/upload")
    fun uploadGalleryFile(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<UploadGallerySuccessInfo>>

    /**
     *获取最新标签
     */
    @GET("tag/user")
    fun loadUserTag(): Observable<BaseResponse<UserTagInfo>>

    /**
     * 更新用户信息
     */
    @POST("user/info/modify")
    fun updateUserInfo(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 个人中获取二次验证信息
     */
    @GET("user/verify_video")
    fun loadVerifyVideo(): Observable<BaseResponse<UserVerifyInfo>>

    /**
     * 个人中心上传二次验证视频
     */
    @POST("user/verify_video/upload")
    fun uploadAuthVideo(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<Any>>

    /**
     * 检测是不是重复上传相同简历
     */
    @GET("user/gallery/exists")
    fun loadGalleryExists(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<GalleryExitInfo>>

    /**
     * 获取用户视频小红点数据
     */
    @GET("user/gallery/video/feed")
    fun loadUserVideoFeed(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<AnchorInfo>>

    /**
     * 删除图片
     */
    @DELETE("user/gallery")
    fun deleteGallery(@Query("gallery_id") galleryId: Int): Observable<BaseResponse<MutableList<UserGalleryInfo>>>

    // ===============================   视频电话接口====================================

    /**
     * 发起视频/语音通话
     */
    @POST("call/request")
    fun callRequest(@Query("user_id") userId: Int, @Query("call_type") callType: Int): Observable<BaseResponse<CallRequestInfo>>

    /**
     * 主叫用户对IM推送消息进行“回拨”操作
     */
    @POST("call/request/callback")
    fun callRequestCallBack(@Query("callout") userId: Int): Observable<BaseResponse<Any>>

    /**
     * 重试1对1电话呼叫操作
     */
    @POST("call/request/retry")
    fun callRequestRetry(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>

    /**
     * 被呼叫方accept视频通话请求
     */
    @POST("call/accept")
    fun callAccept(@Query("channel_id") channel_id: Int): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 被呼叫方拒接电话（取消通话）
     */
    @POST("call/hangup")
    fun callHangUp(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 进房刷新token
     */
    @POST("call/refresh_token")
    fun callRefreshToken(@Query("channel_id") channel_id: Int): Observable<BaseResponse<CallAcceptInfo>>

    /**
     * 用户评分
     */
    @POST("call/rating")
    fun callRating(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 主播或者用户端心跳
     */
    @POST("heartbeat")
    fun heartbeat(
    ): Observable<BaseResponse<Any>>

    /**
     * 通话中的心跳
     */
    @POST("call/heartbeat")
    fun talkHeartBeat(
    ): Observable<BaseResponse<TalkHeartBeatInfo>>

    //  ============================导师======================

    /**
     * 发起当次是新手导师的最后一次视频/语音通话
     */
    @POST("guide/call/unknown")
    fun guideCallUnknown(): Observable<BaseResponse<Any>>

    /**
     * 被呼叫方导师拒绝接听电话
     */
    @POST("guide/call/unknown")
    fun guideCallUnknownWithId(@Query("user_id") userId: Int): Observable<BaseResponse<Any>>

    /**
     * 被呼叫方拒接电话（取消通话）
     */
    @POST("guide/call/hangup")
    fun callGuideHangUp(@Query("user_id") userId: Int, @Query("action") action: Int): Observable<BaseResponse<Any>>

    /**
     * 获取导师分数
     */
    @GET("guide/score")
    fun loadGuideScore(@Query("is_last") isLast: Boolean): Observable<BaseResponse<GuideScoreInfo>>

    /**
     * 获取导师用户列表数据
     */
    @GET("guide/users")
    fun loadGuideUsers(@Query("exchange") exchange: Boolean? = false): Observable<BaseResponse<GuideUserInfo>>

    /**
     * 用户选择导师
     */
    @POST("guide/call")
    fun loadGuideVideo(@Query("user_id") userId: Int): Observable<BaseResponse<GuideVideoInfo>>


    // ======================================动态接口
    /**
     *  发表动态（图片/视频/文章/附件）
     */
    @POST("post/new")
    fun publishDynamic(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<GalleryInfo>>

    /**
     *  发表动态（图片/视频/文章/附件）
     */
    @POST("post/new")
    fun publishDynamicAvatar(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     *  获取所有动态
     */
    @GET("post/discovery")
    fun loadDiscovery(@Query("page") page: Int): Observable<BaseResponse<DynamicRecordsInfo>>

    /**
     *  获取所关注的动态
     */
    @GET("post/following")
    fun loadFollowing(@Query("page") page: Int): Observable<BaseResponse<DynamicRecordsInfo>>

    /**
     *  获取未检查的动态
     */
    @GET("user/post/notice/uninspect")
    fun newDynamic(): Observable<BaseResponse<NewDynamicInfo>>


    /**
     *  获取个人动态
     */
    @GET("user/post/list")
    fun loadMineDynamic(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<DynamicRecordsInfo>>


    /**
     *  喜欢动态
     */
    @POST("post/like")
    fun likeDynamic(@Query("post_id") postId: Int): Observable<BaseResponse<Any>>


    //  ========================充值接口

    /**
     * 获取钻石充值配置
     */
    @GET("finance/recharge/plan")
    fun rechargeInit(): Observable<BaseResponse<RechargeInfo>>

    /**
     * 钻石充值
     */
    @POST("finance/recharge/request")
    fun rechargeRequestForWx(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<OrderInfo<WxPayTransateData>>>

    /**
     * 钻石充值
     */
    @POST("finance/recharge/request")
    fun rechargeRequestForAlipay(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<OrderInfo<String>>>

    /*
    获取会员充值配置
   */
    @GET("finance/recharge/vip/plan")
    fun vipInit(): Observable<BaseResponse<VipInfo>>

    /**
     *钻石充值记录
     */
    @GET("finance/recharge/list")
    fun rechargeHistory(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<RechargeHistoryInfo>>


    /**
     * 获取提现配置信息
     */
    @GET("finance/withdraw/plan")
    fun withdrawInit(): Observable<BaseResponse<WithdrawInfo>>

    //   ========================关于个人

    /**
     * 上传头像（app端个人信息页面）
     */
    @POST("user/avatar/upload")
    fun uploadHeadImage(@Body body: RequestBody, @Query("bid") bid: String): Observable<BaseResponse<UploadGallerySuccessInfo>>


    /**
     * 充值校验
     */
    @POST("finance/recharge/check ")
    fun checkCharge(@Query("tran_id") orderId: String): Observable<BaseResponse<OrderInfo<Any>>>

    /**
     * 绑定状态，第三方，微信，qq，facebook
     */
    @GET("user/social/binded")
    fun getBinded(): Observable<BaseResponse<BindInfo>>


    /**
     * 账户信息
     */
    @GET("finance/payway/list")
    fun accountList(): Observable<BaseResponse<BindAccountInfo>>

    /**
     * 绑定支付宝
     */
    @POST("finance/payway/bind/alipay")
    fun bindAlipay(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 发送绑定支付宝的验证码
     */
    @POST("sms/send_bind_alipay_code")
    fun sendBindCode(): Observable<BaseResponse<Any>>

    /**
     * 绑定手机
     */
    @POST("user/bind_mobile")
    fun bindPhone(@QueryMap map: HashMap<String, String>): Observable<BaseResponse<Any>>

    /**
     * 版本反馈
     */
    @POST("feedback/submit")
    fun feedback(@Query("content") content: String): Observable<BaseResponse<Any>>

    /**
     * 举报
     */
    @POST("report/submit")
    fun report(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * 提现详情
     *
     */
    @GET("finance/withdraw/list")
    fun withdrawHistory(@Query("page") page: Int): Observable<BaseResponse<WithdrawHistoryInfo>>

    /**
     *邀请列表
     */
    @GET("user/invite/list")
    fun loadInviteList(@Query("page") page: Int): Observable<BaseResponse<BasePageResponse<MutableList<MineInviteInfo>>>>

    /**
     * 提现请求
     */
    @POST("finance/withdraw/request")
    fun withdrawRequest(@QueryMap map: HashMap<String, Any>): Observable<BaseResponse<Any>>

    /**
     * 签到信息
     */
    @GET("finance/signin")
    fun loadSignInfo(): Observable<BaseResponse<SigningInfo>>

    /**
     * 用户签到
     */
    @POST("finance/signin")
    fun userSign(@Query("type") type: Int): Observable<BaseResponse<Any>>

    /**
     * 加入黑名单
     */
    @POST("user/blacklist")
    fun addBlackList(@Query("black_user_id") black_user_id: Int
    ): Observable<BaseResponse<Any>>

    /**
     *  黑名单列表
     */
    @GET("user/blacklist")
    fun getBlackList(@Query("page") page: Int): Observable<BaseResponse<BlackListInfo>>

    /**
     * 删除黑名单
     */
    @DELETE("user/blacklist")
    fun deleteBlackList(@Query("black_user_id") black_user_id: Int): Observable<BaseResponse<Any>>

    /**
     * 黑名单是否存在
     */
    @GET("user/blacklist/exists")
    fun blackListExists(@Query("black_user_id") black_user_id: Int
    ): Observable<BaseResponse<BlackExistsInfo>>

    /**
     * 视频认证
     */
    @POST("user/verify_video")
    fun editMaleAuthenticate(@QueryMap params: HashMap<String, Any>, @Body body: RequestBody): Observable<BaseResponse<Any>>

    /**
     * 获取所有礼物
     */
    @GET("gift/all")
    fun loadAllGifts(): Observable<BaseResponse<GiftsDataInfo>>


    /**
     * 发送礼物
     */
    @POST("gift/present")
    fun sendGifts(@Query("user_id") userId: Int, @Query("gift_id") giftId: Int,
                  @Query("qty") gitNum: Int, @Query("source") source: Int): Observable<BaseResponse<Any>>

    /**
     * 更新用户设置
     */
    @POST("user/settings")
    fun updateUserSetting(@QueryMap params: HashMap<String, Boolean>): Observable<BaseResponse<Any>>


    /**
     *   聊天设置视频聊天
     */
    @POST("user/setting/video/charge")
    fun chargeVideo(@Query("value") value: Int
    ): Observable<BaseResponse<Any>>

    /**
     *   设置私信
     */
    @POST("user/setting/pm/charge")
    fun chargeLetter(@Query("value") value: Boolean
    ): Observable<BaseResponse<Any>>


    /**
     *   设置语音
     */
    @POST("user/setting/audio/charge")
    fun chargeAudio(@Query("value") value: Int
    ): Observable<BaseResponse<Any>>

    /**
     * 获取聊天设置
     */
    @GET("user/setting/charge")
    fun chargingInfo(): Observable<BaseResponse<ChargingInfo>>

    /**
     * 获取联系方式
     */
    @GET("user/contact_info")
    fun loadContactInfo(@Query("user_id") userId: Int): Observable<BaseResponse<ContactInfo>>

    /**
     * 发起视频/语音通话 新模型
     */
    @POST("callme/order/call")
    fun callUser(@QueryMap params: HashMap<String, Any>): Observable<BaseResponse<CallRequestInfo>>

    /**
     *  评分标签
     */
    @GET("call/rating")
    fun loadRatingScore(): Observable<BaseResponse<MutableList<List<String>>>>

    /**
     * 获取通话价格
     */
    @GET("callme/prices")
    fun loadCallPrice(): Observable<BaseResponse<MutableList<String>>>


    /**
     * 拉去push的token
     */
    @POST("push/refresh_token")
    fun loadPushToken(): Observable<BaseResponse<UserTokenInfo>>

    /**
     * 上报token
     */
    @POST("push/refresh_token")
    fun pushRefreshToken(): Call<BaseResponse<UserTokenInfo>>

    /**
     * 绑定透传的token
     */
    @POST("push/bind ")
    fun bindPush(@Query("client_id") client_id: String
    ): Observable<BaseResponse<Any>>

    /**
     * 反绑透传的token
     */
    @POST("push/unbind")
    fun unbindPush(): Observable<BaseResponse<Any>>

    /**
     * 获取用户余额
     */
    @GET("finance/balance")
    fun loadUserBalance(): Observable<BaseResponse<UserInfo.BalanceBean>>

    /**
     * 获取提现余额
     */
    @GET("finance/withdraw_balance")
    fun loadWithDrawBalance(): Observable<BaseResponse<WithDrawBalanceInfo>>

    /**
     * 用户端一对一 - 创建订单
     */
    @POST("callme/create")
    fun createSpeedOrder(@Query("amount") amount: Int, @Query("rating") rating: Int
    ): Observable<BaseResponse<Any>>

    /**
     * 状态检查
     */
    @GET("callme/order/current")
    fun loadCurrentOrder(): Observable<BaseResponse<ChatOrderInfo>>

    /**
     * 	取消（主叫）一对一订单
     */
    @POST("callme/order/expire")
    fun makeOrderExpire(@Query("order_id") orderId: Int
    ): Observable<BaseResponse<Any>>

    /**
     * 获取可接单用户
     */
    @GET("callme/order/acceptable")
    fun loadAcceptable(@Query("page") page: Int): Observable<BaseResponse<AcceptableInfo>>

    /**
     * 发起立即通话
     */
    @POST("callme/order/accept")
    fun callMe(@Query("order_id") orderId: Int
    ): Observable<BaseResponse<Any>>


    /**
     * 发送一键查看
     */
    @POST("callme/onekey")
    fun sendOneKey(@Query("user_id") userId: String
    ): Observable<BaseResponse<BasePageResponse<AnchorInfo>>>

    /**
     * 获取一键匹配接口登录用户的一键打招呼情况
     */
    @GET("callme/onekey/times")
    fun loadOneKeyTimes(
    ): Observable<BaseResponse<OneKeyTimesInfo>>

    /**
     * 个人页面关注/取关
     */
    @POST("user/follow")
    fun concernUser(@Query("user_id") user_id: Int
    ): Observable<BaseResponse<Any>>

    /**
     * 	获取可接受订单的用户
     */
    @GET("callme/order/accept_users")
    fun loadAcceptUsers(
    ): Observable<BaseResponse<AcceptUsersInfo>>

    /**
     * 发起自动接受一对一通话的设置的请求
     */
    @POST("callme/enable_auto_accept")
    fun enableAutoAccept(@QueryMap params: HashMap<String, Any>
    ): Observable<BaseResponse<Any>>


    /***
     *   获取province
     */
    @GET("zone/province")
    fun loadProvinceData(): Observable<BaseResponse<MutableList<ProvinceInfo>>>

    /**
     * 获取城市数据
     */
    @GET("zone/children")
    fun loadCityData(@Query("zone_id") zoneId: String): Observable<BaseResponse<MutableList<CityInfo>>>

    /**
     * 删除动态
     */
    @DELETE("post/delete")
    fun delDynamic(@Query("post_id") postId: Int
    ): Observable<BaseResponse<Any>>

    /**
     *  获取美图标签
     */
    @GET("tag/beauty")
    fun loadBeautyLabel(
    ): Observable<BaseResponse<MutableList<ImageLabelInfo>>>

}
