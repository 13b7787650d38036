/*
 * Builds the "me" screen: the profile header, wallet and VIP entries, feature shortcuts and two
 * privacy switches, with a different card for girl and non-girl accounts. `init` wires the click
 * handler and switches, fills the header from `UserDao`, and starts two badge requests (new feeds
 * and new visitors). On every resume, `onResume` refreshes the online label, price, VIP label and
 * coin balance. The two privacy switches write to `UserDao` first and then push the change to the
 * server through `updateUserSetting`. EventBus events for online status, profile edits and payment
 * success refresh the affected views on the main thread; payment success also reloads the VIP
 * level.
 */
package cn.galvivel.android.ui.fragment.me

import android.view.View
import android.view.ViewTreeObserver

import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.Constants
import cn.galvivel.android.common.res.ResourceUtil
import cn.galvivel.android.entity.event.EventOnlineStatus
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.event.EventWxPaySuccess
import cn.galvivel.android.entity.user.NewDynamicInfo
import cn.galvivel.android.entity.user.SeenNumInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.login.BaseWebActivity
import cn.galvivel.android.ui.activity.login.BindPhoneActivity
import cn.galvivel.android.ui.activity.mine.ChargeSettingActivity
import cn.galvivel.android.ui.activity.mine.DynamicActivity
import cn.galvivel.android.ui.activity.mine.ModifyUserActivity
import cn.galvivel.android.ui.activity.mine.PersonGiftActivity
import cn.galvivel.android.ui.activity.mine.ReceiveCommentActivity
import cn.galvivel.android.ui.activity.mine.VipCenterActivity
import cn.galvivel.android.ui.activity.mine.WhoSeeMeActivity
import cn.galvivel.android.ui.activity.setting.SettingActivity
import cn.galvivel.android.ui.activity.wallet.recharge.NobleCenterActivity
import cn.galvivel.android.ui.activity.wallet.recharge.RechargeActivity
import cn.galvivel.android.ui.activity.wallet.withdraw.WithDrawActivity
import cn.galvivel.android.ui.beauty.MHBeautyActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils

import kotlinx.android.synthetic.main.fragment_mine.*

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class MineFragment : BaseFragment(), View.OnClickListener {

    override fun getLayoutId(): Int = R.layout.fragment_mine

    override fun useEventBus(): Boolean =  true

    /**
     * Newest visitor count from the last `getDataSeen` reply; `onClick` hands it to
     * `WhoSeeMeActivity` and then sets it back to 0.
     */
    private var seenNum: Int = 0

    override fun init() {
        // Top padding equal to the status bar height keeps the title row below the status bar.
        fl_title_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        tv_me_setting.setOnClickListener(this)
        layout_person_modify.setOnClickListener(this)
        ll_person_grade.setOnClickListener(this)
        ll_person_charge.setOnClickListener(this)
        ll_person_withdraw.setOnClickListener(this)
        ll_boy_noble_center.setOnClickListener(this)
        ll_boy_charge.setOnClickListener(this)
        ll_charging_setting.setOnClickListener(this)
        tv_beauty_settings.setOnClickListener(this)
        ll_my_dynamic.setOnClickListener(this)
        ll_seen_me.setOnClickListener(this)
        tv_my_gift.setOnClickListener(this)
        tv_my_comment.setOnClickListener(this)

        // The stored value is applied before the listener is attached, so the initial check does
        // not trigger a server update.
        sw_don_disturb.isChecked = UserDao.enableDisturb
        sw_don_disturb.setOnCheckedChangeListener { buttonView, isChecked ->
            UserDao.enableDisturb = isChecked
            // The online label depends on `enableDisturb`, so it is redrawn right after the flag
            // changes.
            handleOnlineStatus(BaseApplication.getInstance().isUserOnLineStatus)

            val params = HashMap<String, Boolean>()
            params["invisible"] = isChecked
            updateUserSetting(params)
        }

        // One switch serves two settings: girls toggle `enableSeeHe`, everyone else toggles
        // `enableSeeMe`.
        sw_don_see.isChecked = if (UserDao.isGirl()) UserDao.enableSeeHe else UserDao.enableSeeMe
        sw_don_see.setOnCheckedChangeListener { buttonView, isChecked ->
            if (UserDao.isGirl()) UserDao.enableSeeHe = isChecked else UserDao.enableSeeMe = isChecked

            val params = HashMap<String, Boolean>()
            // The server key follows the same split, `invisible_other` for girls and
            // `invisible_me` for others, so the local flag and the request stay paired.
            if (UserDao.isGirl()) {
                UmengEvent.eventNotSeeMe()
                params["invisible_other"] = isChecked
            } else {
                params["invisible_me"] = isChecked
            }
            updateUserSetting(params)
        }

        // The header is drawn from cached `UserDao` data first; the two requests after it only
        // fill in badge texts when they return.
        initView()

        getNewDynamic()

        getDataSeen()

        // Girls get the charging-setting row and the girl card; every other account gets the boy
        // card.
        if (UserDao.isGirl()) {
            tv_seen_me_title.text = resources.getString(R.string.txt_don_see_ta)
            ll_charging_setting.visibility = View.VISIBLE
            if (UserDao.enableChatCharge) {
                ll_charging_setting.visibility = View.VISIBLE
            }
            card_person_boy_view.visibility = View.GONE
            card_person_girl_view.visibility = View.VISIBLE
            // 监听mineView加载完成的回调，目的是获取到mineView的实际高度
            card_person_girl_view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                // Runs on the first layout pass and then unregisters itself, so the arc is sized
                // once. Example: a card top at y=200 and a height of 400 give 200 + 400*3/4 = 500
                // for the arc height.
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    card_person_girl_view.getLocationOnScreen(location)
                    val viewTopYLocation = location[1] // 获取该View的y坐标最顶部位置
                    // 移除监听事件
                    card_person_girl_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 拿到mineView的高度(或者成员位置数据)来初始化背景曲线
                    val params = mine_perfect_arcview.layoutParams
                    params.height = viewTopYLocation + card_person_girl_view.measuredHeight * 3 / 4
                }
            })
        } else {
            card_person_girl_view.visibility = View.GONE
            card_person_boy_view.visibility = View.VISIBLE
            // Same arc sizing as the girl branch, measured against the boy card.
            card_person_boy_view.viewTreeObserver.addOnGlobalLayoutListener(object : ViewTreeObserver.OnGlobalLayoutListener {
                override fun onGlobalLayout() {
                    val location = IntArray(2)
                    card_person_boy_view.getLocationOnScreen(location)
                    val viewTopYLocation = location[1] // 获取该View的y坐标最顶部位置
                    // 移除监听事件
                    card_person_boy_view.viewTreeObserver.removeOnGlobalLayoutListener(this)
                    // 拿到mineView的高度(或者成员位置数据)来初始化背景曲线
                    val params = mine_perfect_arcview.layoutParams
                    params.height =
                        viewTopYLocation + card_person_boy_view.measuredHeight * 3 / 4
                }
            })
        }
    }

    /**
     * Asks the server for the new-visitor count. The result is kept in `seenNum` and shown as a
     * formatted badge.
     */
    private fun getDataSeen() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().seenNum(), object : ObserverResponseListener<BaseResponse<SeenNumInfo>>(){
            override fun onNext(t: BaseResponse<SeenNumInfo>) {
                if (t.isOk()) {
                    t.data?.apply {
                        seenNum = new_visitors
                        // A zero or negative count clears the badge instead of showing a number.
                        if (seenNum > 0) {
                            tv_seen_me_num.text = String.format(ResourceUtil.getString(mActivity, R.string.seen_me_num), seenNum)
                        } else {
                            tv_seen_me_num.text = null
                        }
                    }
                } else {
                    // A non-OK reply shows the server message. A transport error goes to the empty
                    // `onError` and leaves the badge unchanged.
                    showMessage(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }

        })
    }

    /**
     * Asks whether there are new feeds. Any positive `new_feeds` shows a fixed "new" text rather
     * than a count.
     */
    private fun getNewDynamic() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().newDynamic(), object : ObserverResponseListener<BaseResponse<NewDynamicInfo>>(){
            override fun onNext(t: BaseResponse<NewDynamicInfo>) {
                if (t.isOk()) {
                    t.data?.apply {
                        if (this.new_feeds > 0) {
                            tv_my_dynamic.setText(R.string.new_comments)
                        } else {
                            tv_my_dynamic.text = null
                        }
                    }
                } else {
                    // Non-OK replies are shown as a centered toast here, while `getDataSeen` uses
                    // `showMessage`.
                    showCenterToast(t.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }

        })
    }

    /**
     * Fills the avatar frame, avatar, name and ID from the cached login user and VIP info. The
     * avatar placeholder is picked by gender, and a gender of 0 is used when no user is cached.
     */
    private fun initView() {
        val user = UserDao.loginUserInfo()
        ImageLoaderUtil.loadImgNoPlace(mActivity, img_avatar_frame, UserDao.userVipInfo()?.current?.avatar_frame ?: "")
        ImageLoaderUtil.loadCircleImgWithPlaceholder(mActivity, iv_user_avatar, user?.headimg ?: "", if (UserDao.isGirlByGender(user?.gender ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        // `nickNameRed` decides from the current VIP tier value whether the name is drawn in red.
        // The color is only set here, never reset.
        if (UserDao.nickNameRed(UserDao.userVipInfo()?.current?.value)) {
            tv_user_name.setTextColor(resources.getColor(R.color.red_stroke))
        }
        tv_user_name.text = user?.name
        tv_user_id.text = "ID:${user?.userId}"
    }

    /**
     * Online-status changes posted on the EventBus are applied on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun handleUserOnline(event: EventOnlineStatus) {
        handleOnlineStatus(event.status)
    }

    /**
     * Runs every time the screen returns, so values changed in other screens (price, VIP, balance)
     * are shown again.
     */
    override fun onResume() {
        super.onResume()
        handleOnlineStatus(BaseApplication.getInstance().isUserOnLineStatus)
        handleRechargeVip()
    }

    /**
     * Invisible mode hides the status text completely, whatever `isOnline` says. The label is
     * accessed with `?.` so a missing view does nothing.
     */
    private fun handleOnlineStatus(isOnline: Boolean) {
        if (UserDao.enableDisturb) {
            // 隐形状态
            tv_user_online_state?.text = ""
        } else {
            tv_user_online_state?.text = if (isOnline) "在线" else "离线"
        }
    }

    /**
     * Shows the video price, using 30 when there is no cached user or price. It also starts a
     * balance reload and sets the VIP label: the tier text in grey for VIPs, or "成为VIP" in the
     * accent color for others.
     */
    private fun handleRechargeVip() {
        val user = UserDao.loginUserInfo()
        tv_charging_setting.text = String.format(ResourceUtil.getString(mActivity, R.string.charging_value), user?.video_price ?: 30)
        loadBalance()
        if (UserDao.isVip()) {
            tv_boy_vip_level.setTextColor(mActivity.resources.getColor(R.color.color999999))
            tv_boy_vip_level.text = UserDao.userVipInfo()?.current?.text
        } else {
            tv_boy_vip_level.setTextColor(mActivity.resources.getColor(R.color.colorAccent))
            tv_boy_vip_level.text = "成为VIP"
        }
    }

    /**
     * Applied after the profile is edited. It redraws only the avatar and name and reloads the
     * balance; the avatar frame and name color are not touched.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateUserInfo(event: EventUpdateUserInfo) {
        if (event.update) {
            val user = UserDao.loginUserInfo()
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mActivity, iv_user_avatar, user?.headimg ?: "", if (UserDao.isGirlByGender(user?.gender ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
            tv_user_name.text = user?.name
            loadBalance()
        }
    }

    /**
     * A single handler for every view registered in `init`, selected by view id. Ids that don't
     * match a branch are ignored.
     */
    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_me_setting -> {
                SettingActivity.actionSetting(mActivity)
            }
            R.id.layout_person_modify -> {
                ModifyUserActivity.actionModifyUser(mActivity)
            }
            R.id.ll_person_grade -> {
                BaseWebActivity.actionWebView(mActivity, Constants.URL_PERSON_LEVEL, true)
            }
            R.id.ll_person_charge -> {
                UmengEvent.eventRechargeCenter()
                RechargeActivity.actionRecharge(mActivity)
            }
            // Withdrawal needs a bound phone number. If no user is cached or the binding is
            // incomplete, the phone-binding screen opens instead.
            R.id.ll_person_withdraw -> {
                val user = UserDao.loginUserInfo()
                if (user != null && user.isMobile_bind_completed) {
                    WithDrawActivity.actionWithDraw(mActivity)
                } else {
                    BindPhoneActivity.actionBindPhone(mActivity, false)
                }
            }
            R.id.ll_charging_setting -> {
                ChargeSettingActivity.actionChargeSetting(mActivity)
            }
            R.id.tv_beauty_settings -> {
                MHBeautyActivity.actionMHBeauty(mActivity)
            }
            // Opening the feed list clears the "new" badge locally without a server call.
            R.id.ll_my_dynamic -> {
                tv_my_dynamic.text = null
                DynamicActivity.actionDynamic(mActivity, UserDao.userId)
            }
            // The visitor count is passed on before `seenNum` is reset, so the next screen still
            // gets the number the badge showed.
            R.id.ll_seen_me -> {
                UmengEvent.eventWhoSeeMe()
                tv_seen_me_num.text = null
                WhoSeeMeActivity.actionSeeMe(mActivity, seenNum)
                seenNum = 0
            }
            R.id.tv_my_gift -> {
                PersonGiftActivity.actionPersonGift(mActivity, UserDao.userId)
            }
            R.id.tv_my_comment -> {
                ReceiveCommentActivity.actionReceiveComment(mActivity)
            }
            // VIPs go to the noble center; everyone else goes to the VIP center.
            R.id.ll_boy_noble_center -> {
                UmengEvent.eventVipCenter()
                if (UserDao.isVip()) {
                    // 贵族中心
                    NobleCenterActivity.actionNoble(mActivity)
                } else {
                    // 会员中心
                    VipCenterActivity.actionVipCenter(mActivity)
                }
            }
            R.id.ll_boy_charge -> {
                RechargeActivity.actionRecharge(mActivity)
            }
        }
    }

    /**
     * Sends privacy flags to the server and ignores both the result and errors. The matching local
     * `UserDao` flag has already been changed by the caller, so a failed request leaves the two
     * out of step.
     */
    private fun updateUserSetting(params: HashMap<String, Boolean>) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().updateUserSetting(params), object : ObserverResponseListener<BaseResponse<Any>>(){
            override fun onNext(t: BaseResponse<Any>) {

            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }

        })
    }

    /**
     * Fetches the coin balance and writes it into the cached login user before showing it. Null
     * replies and non-OK replies are skipped.
     */
    private fun loadBalance() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadUserBalance(), object : ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>>() {
            override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                if (t != null && t.isOk() && t.data != null) {
                    UserDao.loginUserInfo()?.balance = t.data.balance
                    // From 10000 upward the balance is shown in units of ten thousand as a float.
                    // For example, 25000 gives 25000/10000.0 = 2.5 and is shown as "2.5w金币"; 9999
                    // is shown as "9999金币".
                    if (t.data.balance >= 10000) {
                        tv_boy_balance_coin.text = "${t.data.balance / 10000.0F}w金币"
                    } else {
                        tv_boy_balance_coin.text = "${t.data.balance}金币"
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }
        })
    }

    /**
     * Fetches the VIP info, stores it in `UserDao` as JSON, and then redraws the price, VIP label
     * and balance through `handleRechargeVip`.
     */
    private fun loadUserVipLevel() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadUserLevel(UserDao.userId), object : ObserverResponseListener<BaseResponse<UserVipInfo>>() {
            override fun onNext(t: BaseResponse<UserVipInfo>) {
                if (t.isOk() && t.data != null) {
                    UserDao.userVipLevel = GsonUtils.toJson(t.data)
                    handleRechargeVip()
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {

            }

        })
    }

    /**
     * After a successful payment, both the balance and the VIP level are reloaded, since a payment
     * can change either one.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onWxPaySuccess(event: EventWxPaySuccess) {
        if (event.status) {
            loadBalance()
            loadUserVipLevel()
        }
    }
}
