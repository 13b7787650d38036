/*
 * Shows another user's profile page, identified by the user id passed in the launching intent. On
 * start it sends three requests at once and fills the header from their replies: profile, online
 * status and blacklist flag. Once the profile arrives, handleUserData builds the gallery pager and
 * the four-tab content pager, and starts a countdown that briefly shows a call tip. Click handlers
 * use the loaded profile and the blacklist flag to open chat, calls, gifts, following and the
 * more-actions popup. Those actions need the profile to have loaded first.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import androidx.core.content.ContextCompat
import androidx.fragment.app.Fragment

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseFragmentPagerAdapter
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.TTTEngineInit
import cn.galvivel.android.entity.event.EventRefreshFollow
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.entity.home.OtherAnchorInfo
import cn.galvivel.android.entity.user.BlackExistsInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.chat.ChatActivity
import cn.galvivel.android.ui.fragment.dynamic.FindDynamicFragment
import cn.galvivel.android.ui.fragment.me.ImgGalleryFragment
import cn.galvivel.android.ui.fragment.me.UserInfoFragment
import cn.galvivel.android.ui.fragment.me.UserPhotoFragment
import cn.galvivel.android.ui.fragment.me.UserVideoFragment
import cn.galvivel.android.ui.fragment.me.VideoGalleryFragment
import cn.galvivel.android.ui.listener.AppBarStateChangeListener
import cn.galvivel.android.ui.popup.user.MorePopupWindow
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.getTabTextView
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showGiftPopup
import cn.galvivel.android.utils.showSharePopup

import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.BezierBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.blankj.utilcode.util.BarUtils
import com.google.android.material.appbar.AppBarLayout
import com.google.android.material.tabs.TabLayout
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

import io.reactivex.Observable
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.activity_personal_center.*

import org.greenrobot.eventbus.EventBus

class PersonCenterActivity : BaseActivity(), View.OnClickListener {
    /**
     * Read by the more-actions popup each time it opens to choose its label and action. It stays
     * false until the blacklist reply arrives, and the add and remove requests flip it on success.
     */
    var mIsBlackFlag = false  //标记用户是否黑名单
    /**
     * Null until the profile reply arrives; click handlers and handleUserData read their data from
     * it.
     */
    var mUserInfo: OtherAnchorInfo? = null
    var mShareInfo: OtherAnchorInfo.ShareBean? = null
    /**
     * Holds the call-tip countdown so onDestroy can dispose it and stop it touching views after
     * the page is gone.
     */
    var mDisposable: Disposable? = null
    private var mPopupWindow: MorePopupWindow? = null
    /**
     * Pages of the top gallery pager, with video entries moved ahead of images.
     */
    private val mFragmentList = arrayListOf<Fragment>()
    private val mUserFragmentList = arrayListOf<Fragment>()
    /**
     * Tab titles for the four pages of mUserFragmentList, in the same order as the fragments added
     * in handleUserData.
     */
    private val mUserTitleList = mutableListOf("资料", "动态", "视频", "相册")
    private var mUserId = 0

    override fun initView() {
        // Falls back to 0 when the caller did not supply the extra, and every request below is
        // then sent with id 0.
        mUserId = intent.getIntExtra(EXTRA_USER_ID, 0)
        // The status bar is translucent (see getTranslucentStatus), so the title bar is padded
        // down by the status bar height to keep it clear of the bar.
        fl_title_container.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        iv_center_chat.setOnClickListener(this)
        iv_center_gift.setOnClickListener(this)
        ll_center_video.setOnClickListener(this)
        fl_center_forward.setOnClickListener(this)
        iv_center_back.setOnClickListener(this)
        tv_follow_user.setOnClickListener(this)
        fl_user_avatar_container.setOnClickListener(this)
        initData()

        // When the header is fully collapsed, the title bar switches to a white background with
        // dark icons, text and status bar content. In every other state the title bar is
        // transparent with white icons and the toolbar name hidden.
        appbar_layout_center?.addOnOffsetChangedListener(object : AppBarStateChangeListener() {
            override fun onStateChanged(
                appBarLayout: AppBarLayout?,
                state: State?,
                distance: Int
            ) {
                when (state) {
                    State.COLLAPSED -> {
                        BarUtils.setStatusBarLightMode(this@PersonCenterActivity, true)
                        tv_toolbar_user_name.setTextColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.color_black))
                        iv_center_back.setImageResource(R.mipmap.icon_black_back)
                        iv_center_forward.setImageResource(R.mipmap.icon_black_more)
                        fl_title_container.setBackgroundColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.color_white))
                    }
                    else -> {
                        BarUtils.setStatusBarLightMode(this@PersonCenterActivity, false)
                        tv_toolbar_user_name.setTextColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.transparent))
                        iv_center_back.setImageResource(R.mipmap.icon_white_back)
                        iv_center_forward.setImageResource(R.mipmap.icon_white_more)
                        fl_title_container.setBackgroundColor(ContextCompat.getColor(this@PersonCenterActivity, R.color.transparent))
                    }
                }
            }
        })
    }

    private fun initData() {
        val otherAnchorInfo = Api.getApiService().getAnchorInfo(mUserId)
        val checkBlackList = Api.getApiService().blackListExists(mUserId)
        val userStatus = Api.getApiService().loadUserStatus(mUserId)
        // merge delivers each reply as soon as it arrives, in no fixed order, so onNext tells them
        // apart by the type of response.data and not by arrival order.
        val observable = Observable.merge(otherAnchorInfo, userStatus, checkBlackList)
        Api.getBaseModel().subscribe(this, observable, object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(response: BaseResponse<Any>?) {
                // Replies that are not OK are dropped silently, and the matching part of the page
                // keeps its default state.
                if (response?.isOk() == true) {
                    when (val result = response.data) {
                        is BlackExistsInfo -> mIsBlackFlag = result.isIn_blacklist

                        is AnchorInfo -> {
                            // VIP viewers are shown the vstatus field and everyone else the status
                            // field; both have the same value/text shape.
                            val mVipStatus = if (UserDao.isVip()) result.vstatus else result.status
                            tv_user_online_state.text = mVipStatus.text
                            // For example, a value of 5 picks the busy drawable, and any value
                            // other than 10 or 5 picks the false drawable.
                            val mDrawableRes = when (mVipStatus.value) {
                                10 -> R.mipmap.img_anchor_online_ture
                                5 -> R.mipmap.img_anchor_online_busy
                                else -> R.mipmap.img_anchor_online_false
                            }
                            tv_user_online_state.setCompoundDrawablesRelativeWithIntrinsicBounds(mDrawableRes, 0, 0, 0)
                        }

                        is OtherAnchorInfo -> {
                            mUserInfo = result
                            mShareInfo = mUserInfo?.share
                            handleUserData()
                            // 倒计时到第5秒时显示通话提示，结束后隐藏
                            mDisposable = countDown(10, true, {
                                if (it == 5L) {
                                    layout_tip_call_up.visibility = View.VISIBLE
                                    ImageLoaderUtil.loadCircleImgWithPlaceholder(
                                        this@PersonCenterActivity,
                                        iv_tip_user_avatar,
                                        mUserInfo?.avatar ?: "",
                                        if (UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
                                    )
                                    ImageLoaderUtil.loadImgNoPlace(
                                        this@PersonCenterActivity,
                                        img_tip_avatar_frame,
                                        mUserInfo?.balance?.vip_level?.avatar_frame ?: ""
                                    )
                                    tv_tip_user_name.text = mUserInfo?.nick_name
                                    // The same red/grey name rule as the header name in
                                    // handleUserData, so both name labels match.
                                    if (UserDao.nickNameRed(mUserInfo?.balance?.vip_level?.value)) {
                                        tv_tip_user_name.setTextColor(resources.getColor(R.color.red_stroke))
                                    } else {
                                        tv_tip_user_name.setTextColor(resources.getColor(R.color.color333333))
                                    }
                                }
                            }, {
                                layout_tip_call_up.visibility = View.GONE
                            })

                        }
                    }
                }
            }

            // Any failure in one of the merged requests is reported here through showMessage.
            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        }, true, false)
    }

    /**
     * On success it only sets the local flag; the popup reads the new state the next time it
     * opens.
     */
    private fun addBlackList() {
        Api.getBaseModel().subscribe(this, Api.getApiService().addBlackList(mUserId),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>?) {
                    if (t?.isOk() == true) {
                        mIsBlackFlag = true
                    } else {
                        showMessage(t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }
            })
    }

    /**
     * Mirror of addBlackList: on success it clears the flag, otherwise it shows the server
     * message.
     */
    private fun removeBlackList() {
        Api.getBaseModel().subscribe(this, Api.getApiService().deleteBlackList(mUserId),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>?) {
                    if (t?.isOk() == true) {
                        mIsBlackFlag = false
                    } else {
                        showMessage(t?.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }
            })
    }

    /**
     * Fills the header, gallery and tab pager from mUserInfo, so it must run only after mUserInfo
     * is set; initData calls it straight after the assignment. Each call appends new fragments to
     * both fragment lists.
     */
    fun handleUserData() {
        tv_user_name.text = mUserInfo?.nick_name
        if (UserDao.nickNameRed(mUserInfo?.balance?.vip_level?.value)) {
            tv_user_name.setTextColor(resources.getColor(R.color.red_stroke))
        } else {
            tv_user_name.setTextColor(resources.getColor(R.color.color333333))
        }
        // The stored score is divided by 10 for display; for example, 45 becomes "4.5".
        tv_user_rating_score.text = (mUserInfo?.stats?.avg_stars?.value!! / 10.0f).toString()
        val isWoman = UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)
        if (isWoman) {
            // Women show their glamour level icon and others show their rich level icon in the
            // same view.
            ImageLoaderUtil.loadImgNoPlace(this, iv_user_hot_score, mUserInfo?.level?.glamour?.icon ?: "")
        } else {
            ImageLoaderUtil.loadImgNoPlace(this, iv_user_hot_score, mUserInfo?.level?.rich?.icon ?: "")
        }
        ImageLoaderUtil.loadImgNoPlace(this, img_avatar_frame, mUserInfo?.balance?.vip_level?.avatar_frame ?: "")
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            this,
            iv_user_avatar,
            mUserInfo?.avatar ?: "",
            if (UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )
        tv_toolbar_user_name.text = mUserInfo?.nick_name
        // The VIP level icon is loaded only for users who are not women, so for women
        // iv_user_level keeps whatever the layout gives it.
        if (!UserDao.isGirlByGender(mUserInfo?.gender?.value ?: 0)) {
            val url = mUserInfo?.balance?.vip_level?.icon ?: ""
            ImageLoaderUtil.loadImgNoPlace(this, iv_user_level, url)
        }
        // The button text, background and plus icon are set here from the server flag, and then
        // kept in step by followUser and unFollowUser.
        if (mUserInfo?.isIs_followed == true) {
            tv_follow_user.text = "已关注"
            tv_follow_user.setBackgroundResource(R.drawable.shape_center_unfollowed_bg)
            tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
        } else {
            tv_follow_user.text = "关注"
            tv_follow_user.setBackgroundResource(R.drawable.shape_center_followed_bg)
            tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(R.mipmap.img_follow_add, 0, 0, 0)
        }
        val list = mUserInfo?.galleries

        if (list != null && list.isNotEmpty()) {
            // Gathers the URLs of every type-1 entry first, so each image page gets the whole
            // image list along with its own URL.
            val mImages = ArrayList<String>()
            for (bean in list) {
                //图片类型
                if (bean.type.value == 1) {
                    mImages.add(bean.url)
                }
            }
            // Entries of type 3 become video pages. All other entries, including types other than
            // 1, become image pages.
            for (bean in list) {
                //视频类型
                if (bean.type.value == 3) {
                    val fragment = VideoGalleryFragment.getInstance(bean.thumbnail, bean.url)
                    mFragmentList.add(fragment)
                } else {
                    val fragment = ImgGalleryFragment.getInstance(bean.url, mImages)
                    mFragmentList.add(fragment)
                }
            }

            // Sorting on a Boolean key in descending order puts video pages first. The sort is
            // stable, so [img A, video, img B] becomes [video, img A, img B].
            if (mFragmentList.size > 1)
                mFragmentList.sortByDescending { it is VideoGalleryFragment }

            viewpager_person_gallery.adapter = BaseFragmentPagerAdapter(mFragmentList, supportFragmentManager)
            page_indicator_view.setViewPager(viewpager_person_gallery)

        } else {
            // With a null or empty gallery, no adapter is set and only the empty-gallery image is
            // shown.
            iv_empty_gallery.visibility = View.VISIBLE
        }

        // The order added here must match mUserTitleList: info, dynamic, video, photos.
        mUserInfo?.let {
            mUserFragmentList.add(UserInfoFragment.getInstance(it))
            mUserFragmentList.add(FindDynamicFragment.getInstance(FindDynamicFragment.TYPE_USER, mUserId))
            mUserFragmentList.add(UserVideoFragment.getInstance(mUserId))
            mUserFragmentList.add(UserPhotoFragment.getInstance(mUserId))
        }

        // If the list is empty the tab layout would have no pages. That cannot happen here,
        // because mUserInfo is non-null whenever handleUserData runs.
        viewpager_center.adapter = BaseFragmentPagerAdapter(mUserFragmentList, mUserTitleList, this@PersonCenterActivity.supportFragmentManager)
        tab_layout_center.setupWithViewPager(viewpager_center)
        viewpager_center.currentItem = 0
        // A limit of 4 is more than the three neighbours of any page, so all four tab fragments
        // stay alive once created.
        viewpager_center.offscreenPageLimit = 4
        // The first tab is styled here because tab 0 is already selected before the listener below
        // is attached, so onTabSelected never runs for it.
        tab_layout_center.getTabAt(0)?.customView = getTabTextView(this, mUserTitleList[0], R.color.color333333, true, 22f)
        tab_layout_center.addOnTabSelectedListener(object : TabLayout.OnTabSelectedListener {
            override fun onTabReselected(tab: TabLayout.Tab?) {
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
                // Clearing the custom view brings back the tab layout's default text for
                // unselected tabs.
                tab?.customView = null
            }

            override fun onTabSelected(tab: TabLayout.Tab?) {
                // Builds the bold styled label from the tab's own text, so it works for any tab
                // without knowing its index.
                tab?.customView = getTabTextView(this@PersonCenterActivity, tab?.text.toString(), R.color.color333333, true, 22f)
            }
        })

        // A bezier back gesture on either horizontal edge closes the page; the other directions do
        // nothing.
        SmartSwipe.wrap(this).addConsumer(BezierBackConsumer())
            .enableHorizontal()
            .addListener(object : SimpleSwipeListener() {
                override fun onSwipeOpened(wrapper: SmartSwipeWrapper?, consumer: SwipeConsumer?, direction: Int) {
                    when (direction) {
                        SwipeConsumer.DIRECTION_LEFT -> {
                            this@PersonCenterActivity.finish()
                        }

                        SwipeConsumer.DIRECTION_RIGHT -> {
                            this@PersonCenterActivity.finish()
                        }
                        else -> {
                        }
                    }
                }
            })
    }

    override fun getDarkMode(): Boolean {
        return false
    }

    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_center_video -> {
                // The video call, chat and gift actions all refuse to go ahead when the gender
                // check on the loaded profile matches, and show a toast instead.
                if (UserDao.isGenderSame(mUserInfo?.gender?.value)) {
                    showCenterToast("抱歉，同性之间无法视频~")
                    return
                }
                TTTEngineInit.callUser(this, mUserId, LocalConstans.CALL_TYPE_VIDEO)
            }
            R.id.iv_center_back -> finish()
            R.id.iv_center_chat -> {
                if (UserDao.isGenderSame(mUserInfo?.gender?.value)) {
                    showCenterToast("抱歉，同性无法私信~")
                    return
                }
                // Does nothing until the profile has loaded, because the chat needs its IM id and
                // user id.
                mUserInfo?.let {
                    val chatInfo = ChatInfo()
                    chatInfo.type = TIMConversationType.C2C
                    // An empty nick name is replaced with a fixed placeholder title for the chat.
                    chatInfo.chatName = if (!TextUtils.isEmpty(it.nick_name))
                        it.nick_name
                    else
                        "未知"
                    chatInfo.id = it.im_id
                    chatInfo.userId = it.id
                    ChatActivity.actionChat(this, chatInfo)
                }
            }
            R.id.fl_center_forward -> showMorePopupWindow()
            R.id.iv_center_gift -> {
                if (UserDao.isGenderSame(mUserInfo?.gender?.value)) {
                    showCenterToast("抱歉，同性无法赠送礼物~")
                    return
                }
                showGiftPopup(this, mUserId, UserConfig.GIFT_HOME_SOURCE)
            }
            R.id.tv_follow_user -> {
                // Checked first, so tapping your own follow button never sends a request.
                if (UserDao.isUserSelf(mUserId)) {
                    showMessage("自己不能关注自己")
                    return
                }
                // The local followed flag decides the direction, and followUser and unFollowUser
                // update it, so repeated taps toggle.
                if (mUserInfo?.isIs_followed == true) {
                    unFollowUser()
                } else {
                    followUser()
                }
            }
            R.id.fl_user_avatar_container -> {
                // Opens the image viewer at index 0 with a one-element list holding the avatar,
                // and only when an avatar URL exists.
                if (mUserInfo != null && !TextUtils.isEmpty(mUserInfo?.avatar)) {
                    ViewBigImageActivity.actionImgActivity(this, 0, arrayListOf(mUserInfo?.avatar!!))
                }
            }
        }
    }

    /**
     * The popup is created once and reused. Its click listener and blacklist label are set again
     * on every show, so they always reflect the current mIsBlackFlag and mShareInfo.
     */
    private fun showMorePopupWindow() {
        if (mPopupWindow == null) {
            mPopupWindow = MorePopupWindow(this)
        }
        mPopupWindow?.setOnClickListener(View.OnClickListener {
            when (it.id) {
                R.id.tv_report -> ComplaintActivity.actionComplaint(this, "Profile", mUserId)

                R.id.tv_share -> {
                    // Share is ignored if the profile reply had no share data.
                    mShareInfo?.let {
                        val web = UMWeb(it.url)
                        web.title = it.title
                        web.description = it.description
                        web.setThumb(UMImage(this@PersonCenterActivity, it.image))
                        showSharePopup(this, web)
                    }
                }
                R.id.tv_add_black -> {
                    // The same menu item adds or removes, depending on the flag when tapped; the
                    // label set below matches that flag.
                    if (mIsBlackFlag) removeBlackList() else addBlackList()
                }
            }
        })
        mPopupWindow?.setBlackTextView(if (mIsBlackFlag) R.string.remove_black else R.string.add_black)
        // Drops the popup below the more button, shifted down by 30 pixels.
        mPopupWindow?.showAsDropDown(iv_center_forward, 0, 30)
    }

    /**
     * On success it posts a refresh event, switches the button to the followed look and updates
     * the local flag. On failure it shows the server message, or a fixed fallback if there is
     * none.
     */
    private fun followUser() {
        // The follow endpoint takes the id as a String, unlike unfollow, which takes the Int.
        Api.getBaseModel().subscribe(this, Api.getApiService().follow(mUserId.toString()),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>?) {
                    if (t?.isOk() == true) {
                        EventBus.getDefault().post(EventRefreshFollow(true))
                        tv_follow_user.setBackgroundResource(R.drawable.shape_center_unfollowed_bg)
                        tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(0, 0, 0, 0)
                        tv_follow_user.text = "已关注"
                        mUserInfo?.isIs_followed = true
                    } else {
                        showCenterToast(t?.message ?: "未知错误")
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }
            })
    }

    /**
     * Mirror of followUser: on success it posts the same refresh event, clears the flag and
     * restores the unfollowed look with the plus icon.
     */
    private fun unFollowUser() {
        Api.getBaseModel().subscribe(this, Api.getApiService().unfollow(mUserId),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>?) {
                    if (t?.isOk() == true) {
                        EventBus.getDefault().post(EventRefreshFollow(true))
                        mUserInfo?.isIs_followed = false
                        tv_follow_user.setBackgroundResource(R.drawable.shape_center_followed_bg)
                        tv_follow_user.setCompoundDrawablesRelativeWithIntrinsicBounds(
                            R.mipmap.img_follow_add,
                            0,
                            0,
                            0
                        )
                        tv_follow_user.text = "关注"
                    } else {
                        showCenterToast(t?.message ?: "未知错误")
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    showMessage(e?.localizedMessage)
                }
            })
    }

    /**
     * These overrides are hooks read by BaseActivity: the layout, the page name and the
     * translucent status bar that initView pads for.
     */
    override fun getLayoutId() = R.layout.activity_personal_center
    override fun getPageName() = "个人中心页"
    override fun getTranslucentStatus() = true


    companion object {
        private const val EXTRA_USER_ID = "extra_user_id"
        /**
         * Entry point for opening a profile; the id put here is the one initView reads back under
         * the same key.
         */
        fun actionPersonCenter(activity: Activity, userId: Int) {
            val intent = Intent(activity, PersonCenterActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }
}
