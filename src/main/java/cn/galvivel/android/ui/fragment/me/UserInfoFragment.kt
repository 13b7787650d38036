/*
 * Shows another user's profile in a fragment: tags, video price, QQ and WeChat contact rows, up to
 * five gifts and a paged list of ratings. getInstance puts an OtherAnchorInfo into the arguments.
 * init sets up the three lists and click handlers, then reads that object back, fills the fixed
 * views through handleData and sends a combined gift-and-rating request. Reaching the end of the
 * rating list raises mPage and appends the next page through loadUserRating. Tapping a contact row
 * copies the number, shows a VIP recharge popup, or buys the contact through buyContact, which
 * sets mBuyContact so later taps copy.
 */
package cn.galvivel.android.ui.fragment.me

import android.content.ClipData
import android.content.ClipboardManager
import android.content.Context
import android.os.Bundle
import android.text.TextUtils
import android.view.View

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.CommonUserInfo
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.home.AnchorGiftInfo
import cn.galvivel.android.entity.home.OtherAnchorInfo
import cn.galvivel.android.entity.user.ContactInfo
import cn.galvivel.android.entity.user.RatingRecordInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonGiftActivity
import cn.galvivel.android.ui.adapter.CommentAdapter
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.RxSchedulers
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showVipRechargePopup

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.google.android.flexbox.FlexDirection
import com.google.android.flexbox.FlexWrap
import com.google.android.flexbox.FlexboxLayoutManager

import io.reactivex.Observable
import io.reactivex.Observer
import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_user_info.*

import org.greenrobot.eventbus.EventBus

class UserInfoFragment : BaseFragment(), View.OnClickListener {

    companion object {
        private const val EXTRA_USER_INFO = "extra_user_info"
        /**
         * The profile travels as a Serializable argument, so init reads it back from the arguments
         * rather than from a field set by the caller.
         */
        fun getInstance(userInfo: OtherAnchorInfo): UserInfoFragment {
            val userInfoFragment = UserInfoFragment()
            val bundle = Bundle()
            bundle.putSerializable(EXTRA_USER_INFO, userInfo)
            userInfoFragment.arguments = bundle
            return userInfoFragment
        }
    }

    private var mTagAdapter: UserTagAdapter? = null
    private var mDisposable: Disposable? = null
    private var mGiftAdapter: GiftAdapter? = null
    private var mCommentAdapter: CommentAdapter? = null
    /**
     * Decides what a contact tap does: true copies the shown number, false goes to the popup or
     * purchase path. It comes from the profile in handleData and becomes true after a successful
     * purchase.
     */
    private var mBuyContact = false
    /**
     * Id of the profile being shown, sent with every request and to the gift screen; it stays 0
     * when no profile argument is present.
     */
    private var mUserId = 0
    /**
     * Rating page counter, starting at 1; each load-more raises it before loadUserRating sends it,
     * so the first scroll to the end requests page 2.
     */
    private var mPage = 1

    override fun getLayoutId(): Int {
        return R.layout.fragment_user_info
    }

    /**
     * The adapters are created before handleData and the requests run, because those fill the
     * lists through null-safe calls that would otherwise drop the data without error.
     */
    override fun init() {
        // 用户标签
        val flexboxLayoutManager = FlexboxLayoutManager(mActivity, FlexDirection.ROW)
        flexboxLayoutManager.flexWrap = FlexWrap.WRAP
        recycler_infos.layoutManager = flexboxLayoutManager
        recycler_infos.addItemDecoration(CommonItemDecoration(30, 20, 40, 0))
        mTagAdapter = UserTagAdapter()
        recycler_infos.adapter = mTagAdapter
        // 点击事件
        ll_view_qq.setOnClickListener(this@UserInfoFragment)
        ll_view_wechat.setOnClickListener(this@UserInfoFragment)
        iv_more_gifts.setOnClickListener(this@UserInfoFragment)
        // 主播礼物
        recycler_gifts.layoutManager = GridLayoutManager(mActivity, 5)
        mGiftAdapter = GiftAdapter()
        recycler_gifts.adapter = mGiftAdapter
        // 跳转礼物列表
        mGiftAdapter?.onItemClickListener =
            BaseQuickAdapter.OnItemClickListener { adapter, view, position ->
                PersonGiftActivity.actionPersonGift(mActivity, mUserId)
            }
        // 主播获得评价列表
        recycler_user_rating.layoutManager = LinearLayoutManager(mActivity)
        mCommentAdapter = CommentAdapter()
        recycler_user_rating.adapter = mCommentAdapter
        // The adapter calls this when the list scrolls to its end while paging is still open; the
        // page counter goes up first, so the request asks for the next page.
        mCommentAdapter?.setOnLoadMoreListener({
            mPage++
            loadUserRating()
        }, recycler_user_rating)
        // 用户信息
        val userInfo =
            arguments?.getSerializable(EXTRA_USER_INFO) as OtherAnchorInfo?
        userInfo?.let {
            // Without the argument nothing is shown or loaded, and mUserId keeps 0.
            mUserId = userInfo.id
            handleData(it)
            loadGiftAndUserRating()
        }
    }

    /**
     * 加载主播礼物和评价
     */
    private fun loadGiftAndUserRating() {
        // 主播礼物
        val params1 = HashMap<String, Any>()
        params1["user_id"] = mUserId
        // Gifts always come from page 1, since only the first five are shown here and the rest are
        // on the gift screen.
        params1["page"] = 1
        val userGiftBase = Api.getApiService().getAnchorGift(params1)
        // 评论
        val params2 = HashMap<String, Any>()
        params2["user_id"] = mUserId
        params2["page"] = mPage
        val userRatingBase = Api.getApiService().loadUserRating(params1)
        // zip emits one CommonUserInfo only after both requests return; if either fails, onError
        // shows the message and neither section is filled.
        Observable.zip(
            userGiftBase,
            userRatingBase, { t1, t2 ->
                return@zip CommonUserInfo(t1, t2)
            })
            .compose(RxSchedulers.applySchedulers())
            .subscribe(object : Observer<CommonUserInfo> {
                override fun onComplete() {
                }

                override fun onSubscribe(d: Disposable) {
                    // Kept so onDestroy can dispose this subscription; the later page and purchase
                    // requests are not held here.
                    mDisposable = d
                }

                override fun onNext(it: CommonUserInfo) {
                    val userGift = it.userGiftBase.data
                    var giftList: List<AnchorGiftInfo>? = null
                    if (userGift != null) {
                        giftList = userGift.records
                    }
                    // The gift title and container show only for an OK response with a non-empty
                    // record list; every other case hides both.
                    if (it.userGiftBase.isOk() && userGift != null && giftList != null && giftList.isNotEmpty()) {
                        ll_gift_container?.visibility = View.VISIBLE
                        tv_gift_title_container?.visibility = View.VISIBLE
                        val records = it.userGiftBase.data.records
                        // Trims to five, so eight records show the first five.
                        if (records.size > 5) {
                            mGiftAdapter?.setNewData(records.subList(0, 5))
                        } else {
                            mGiftAdapter?.setNewData(records)
                        }
                    } else {
                        ll_gift_container?.visibility = View.GONE
                        tv_gift_title_container?.visibility = View.GONE
                    }
                    // A failed response or an empty first page ends paging at once, so no
                    // load-more request follows.
                    if (it.userRatingBase.isOk()) {
                        val ratingInfo = it.userRatingBase.data
                        val ratingInfos = ratingInfo?.records
                        if (ratingInfo != null && ratingInfos?.isNotEmpty() == true) {
                            tv_user_rating.visibility = View.VISIBLE
                            // setNewData replaces any rows already in the list with this first
                            // page.
                            mCommentAdapter?.setNewData(it.userRatingBase.data.records)
                            mCommentAdapter?.loadMoreComplete()
                            // A first page that is also the last ends paging too.
                            if (!ratingInfo.isHas_more) {
                                mCommentAdapter?.loadMoreEnd(true)
                            }
                        } else {
                            mCommentAdapter?.loadMoreEnd(true)
                        }
                    } else {
                        mCommentAdapter?.loadMoreEnd(true)
                    }
                }

                override fun onError(e: Throwable) {
                    showMessage(e.message)
                }
            })
    }

    /**
     * 加载更多
     */
    private fun loadUserRating() {
        // 评论
        val params = HashMap<String, Any>()
        // mPage already holds the increased value here, and it is not lowered again when a page
        // comes back failed.
        params["user_id"] = mUserId
        params["page"] = mPage
        val userRatingBase = Api.getApiService().loadUserRating(params)
        Api.getBaseModel().subscribe(
            mActivity,
            userRatingBase,
            object : ObserverResponseListener<BaseResponse<BasePageResponse<RatingRecordInfo>>>() {
                override fun onNext(t: BaseResponse<BasePageResponse<RatingRecordInfo>>) {
                    // A successful page is appended, and the last one ends paging. A failed
                    // response or null records ends it too.
                    if (t.isOk() && t.data?.records != null) {
                        // addData appends after the rows already shown, so pages stack in request
                        // order.
                        mCommentAdapter?.addData(t.data.records)
                        mCommentAdapter?.loadMoreComplete()
                        if (!t.data.isHas_more) {
                            mCommentAdapter?.loadMoreEnd(true)
                        }
                    } else {
                        mCommentAdapter?.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    /**
     * Runs once with the argument. It only reveals or hides views, so any case it does not touch
     * keeps the visibility set in the layout.
     */
    private fun handleData(userInfo: OtherAnchorInfo) {
        // The price rows appear only when the viewer is VIP and UserDao counts the profile's
        // gender as a girl.
        if (UserDao.isVip() && UserDao.isGirlByGender(userInfo.gender.value)) {
            tv_charge_price.visibility = View.VISIBLE
            ll_charge_container.visibility = View.VISIBLE
        }
        mBuyContact = userInfo.isIs_buy_contact
        // 标签
        val userTags = ArrayList(userInfo.tags)
        // Both inserts go to index 0, so the final order is gender, then age, then the user's own
        // tags. They go into a copy, so the argument object's list stays as it came.
        userTags.add(0, userInfo.age.toString())
        userTags.add(0, userInfo.gender.getText())
        mTagAdapter?.setNewData(userTags)
        tv_video_price.text = userInfo.settings.video_price.toString()
        // QQ & WeChat
        tv_wechat_num.text = userInfo.weixin
        tv_qq_num.text = userInfo.qq
        if (!TextUtils.isEmpty(userInfo.weixin)) {
            if (userInfo.weixin.contains("*")) {
                tv_view_wechat_contract_way.text = "查看 >"
            } else {
                tv_view_wechat_contract_way.text = "复制 >"
            }
        } else {
            // TextUtils.isEmpty is true for null as well as an empty string, so a missing number
            // hides its row.
            ll_view_wechat.visibility = View.GONE
        }
        if (!TextUtils.isEmpty(userInfo.qq)) {
            if (userInfo.qq.contains("*")) {
                tv_view_qq_contract_way.text = "查看 >"
            } else {
                tv_view_qq_contract_way.text = "复制 >"
            }
        } else {
            ll_view_qq.visibility = View.GONE
        }
        // && binds tighter than ||, so the whole contact section hides when both numbers are
        // empty, or when both the viewer and the profile count as girls.
        if (TextUtils.isEmpty(userInfo.qq) && TextUtils.isEmpty(userInfo.weixin) || (UserDao.isGirl() && UserDao.isGirlByGender(
                userInfo.gender
                    .value
            ))
        ) {
            tv_contact_way.visibility = View.GONE
            ll_contact_container.visibility = View.GONE
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_view_wechat -> {
                if (mBuyContact) {
                    copyText(tv_wechat_num.text.toString())
                } else {
                    // The event is logged on every tap that has not bought the contact, before
                    // either branch runs.
                    UmengEvent.eventContactWay()
                    // 非会员isGril 全部弹窗
                    if (!(UserDao.isVip() && !UserDao.isGirl())) {
                        showVipRechargePopup(
                            mActivity,
                            "立即成为VIP\n只有VIP才能查看女神的联系方式",
                            0
                        )
                    } else {
                        buyContact()
                    }
                }
            }
            R.id.ll_view_qq -> {
                if (mBuyContact) {
                    copyText(tv_qq_num.text.toString())
                } else {
                    UmengEvent.eventContactWay()
                    // The same rule as the WeChat row, so both rows lead to the same purchase.
                    if (!(UserDao.isVip() && !UserDao.isGirl())) {
                        showVipRechargePopup(
                            mActivity,
                            "立即成为VIP\n只有VIP才能查看女神的联系方式",
                            0
                        )
                    } else {
                        buyContact()
                    }
                }
            }
            // Opens the same screen as tapping any single gift.
            R.id.iv_more_gifts -> {
                PersonGiftActivity.actionPersonGift(mActivity, mUserId)
            }
        }
    }

    /**
     * Replaces the system clipboard's primary clip with an unlabelled plain-text clip, then
     * confirms with a toast.
     */
    private fun copyText(text: String) {
        val clipboardManager =
            mActivity.getSystemService(Context.CLIPBOARD_SERVICE) as ClipboardManager
        val clipData = ClipData.newPlainText(null, text)
        clipboardManager.setPrimaryClip(clipData)
        showMessage("复制成功")
    }

    /**
     * On an OK response it posts EventUpdateUserInfo(true) for other subscribers, puts the
     * returned numbers into both rows, switches both labels to copy and sets mBuyContact so the
     * next tap copies. Any other response shows the server message and leaves the state unchanged.
     */
    private fun buyContact() {
        Api.getBaseModel().subscribe(
            mActivity,
            Api.getApiService().buyContactWay(mUserId),
            object : ObserverResponseListener<BaseResponse<ContactInfo>>() {
                override fun onNext(t: BaseResponse<ContactInfo>) {
                    if (t.isOk()) {
                        EventBus.getDefault().post(EventUpdateUserInfo(true))
                        showMessage("购买联系方式成功!")
                        // Both rows are updated even if handleData hid one; a hidden row stays
                        // hidden.
                        tv_wechat_num.text = t.data.weixin
                        tv_qq_num.text = t.data.qq
                        tv_view_wechat_contract_way.text = "复制 >"
                        tv_view_qq_contract_way.text = "复制 >"
                        mBuyContact = true
                    } else {
                        showMessage(t.message)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
    }

    /**
     * Each cell draws only the gift's icon into item_center_gift; other fields of the gift are not
     * shown.
     */
    private inner class GiftAdapter :
        BaseQuickAdapter<AnchorGiftInfo, BaseViewHolder>(R.layout.item_center_gift) {
        override fun convert(helper: BaseViewHolder, item: AnchorGiftInfo) {
            ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_center_gift), item.gift.icon)
        }
    }

    /**
     * Each string from handleData becomes one tag label, and the flexbox layout wraps the labels
     * onto new rows as needed.
     */
    private inner class UserTagAdapter :
        BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_user_tag) {
        override fun convert(helper: BaseViewHolder, item: String) {
            helper.setText(R.id.tv_user_tag, item)
        }
    }

    /**
     * Disposing stops the combined request's onNext from touching views after the fragment is
     * gone; the page and purchase requests are not cancelled here.
     */
    override fun onDestroy() {
        super.onDestroy()
        mDisposable?.dispose()
    }

}
