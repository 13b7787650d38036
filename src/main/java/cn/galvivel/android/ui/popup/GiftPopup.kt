/*
 * Bottom sheet for picking a gift and sending it to one user, with two tabs of gifts, a quantity
 * picker, the sender's coin balance and, for VIP users where UserDao.isGirl() is false, a
 * level-progress panel. onCreate wires the clicks, builds both paged gift grids through initViews,
 * then fetches the balance. Each tab's list comes from the JSON cached in UserDao.giftInfoStr, or
 * from the server, and a server reply fills that cache. Picking a gift or a quantity keeps
 * mGiftInfo, mGiftNum and mGiftAmount in step through updateGiftAmount. Sending posts these values
 * to the server, and handSendState reports the outcome and closes the sheet.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.ProgressBar
import android.widget.RelativeLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.chat.GiftInfo
import cn.galvivel.android.entity.chat.GiftSendOrChargeInfo
import cn.galvivel.android.entity.chat.GiftsDataInfo
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.entity.user.UserVipInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.wallet.recharge.NobleCenterActivity
import cn.galvivel.android.ui.adapter.GiftAdapter
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.sendImGiftMessage
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showGiftAnimationInWindow
import cn.galvivel.android.utils.showVipRechargePopup
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.GsonUtils
import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.google.android.material.tabs.TabLayout
import com.google.gson.reflect.TypeToken
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BottomPopupView
import com.lxj.xpopup.enums.PopupAnimation
import com.rd.PageIndicatorView

import kotlin.math.roundToInt

import org.greenrobot.eventbus.EventBus

/**
 * 礼物选择弹窗
 */
class GiftPopup(context: Context) : BottomPopupView(context) , View.OnClickListener {

    /**
     * Receiver id and source are set only by the secondary constructors and stay 0 with the
     * one-argument constructor; both go unchanged into sendGifts, and the receiver id also
     * addresses the IM gift message.
     */
    private var mToUserId = 0
    private var mSource = 0
    /**
     * These adapters and layout managers are created in initViews, so loadGiftTypeDate and the tab
     * listener must not run before it.
     */
    private lateinit var mGiftAdapter : GiftAdapter
    private lateinit var mGiftAdapterTwo : GiftAdapter
    private lateinit var layoutManager: PagerGridLayoutManager
    private lateinit var layoutManagerTwo: PagerGridLayoutManager
    private lateinit var mTvGiftAmount :TextView
    private lateinit var mTvGiftNumView :TextView
    /**
     * The quantity survives tab switches and gift changes, while the total is rewritten as
     * quantity times the chosen gift's price, or 0 when no gift is chosen.
     */
    private  var mGiftNum = 1//选择礼物数量
    private var mGiftAmount = 0//礼物总价
    private  var mGiftSelectIndex = 0//礼物选中下标
    private var mGiftInfo: GiftInfo? = null
    /**
     * The caller's hook: its Boolean result decides whether the noble centre opens, and the charge
     * popup calls it with true; the default returns true.
     */
    private   var mCallBack : (state: Boolean)->Boolean= {true}

    override fun onCreate() {
        super.onCreate()
        // The level panel is filled before the clicks are wired, from the locally stored VIP info,
        // and is skipped if none is stored.
        if(UserDao.isVip() && !UserDao.isGirl()){
            UserDao.userVipInfo()?.let { handleVipData(it) }
        }

        // These labels must be found before initViews, because its first loadGiftTypeDate(0) call
        // writes the total through updateGiftAmount.
        mTvGiftAmount = findViewById(R.id.tv_gift_amount)
        mTvGiftNumView = findViewById(R.id.tv_gift_num)
        findViewById<TextView>(R.id.tv_account).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_send_gift).setOnClickListener(this)
        findViewById<FrameLayout>(R.id.fl_gift_num).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_accelerated_upgrading).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_gift_top).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close_gift).setOnClickListener(this)
        // Adding the first tab selects it while no listener is registered yet, so tab 0 is loaded
        // by initViews rather than by onTabSelected.
        findViewById<TabLayout>(R.id.tab_layout_gift).addTab(findViewById<TabLayout>(R.id.tab_layout_gift).newTab().setText("普通礼物"))
        findViewById<TabLayout>(R.id.tab_layout_gift).addTab(findViewById<TabLayout>(R.id.tab_layout_gift).newTab().setText("专属礼物"))
        initViews()
        // Registered after initViews so a selection can use the adapters; each selection reloads
        // that tab's list and resets the chosen gift.
        findViewById<TabLayout>(R.id.tab_layout_gift).addOnTabSelectedListener(object :TabLayout.OnTabSelectedListener{
            override fun onTabSelected(tab: TabLayout.Tab) {
                loadGiftTypeDate(tab.position)
            }

            override fun onTabUnselected(tab: TabLayout.Tab?) {
            }

            override fun onTabReselected(tab: TabLayout.Tab?) {
            }
        })
        loadData()
    }

    override fun getImplLayoutId() = R.layout.layout_gift_popup

    /**
     * Shows the VIP panel, hides the lower close button while iv_close_gift_top still closes the
     * sheet, and pins the charge label to its parent's end edge; the cast needs that parent to be
     * a RelativeLayout.
     */
    private  fun handleVipData(userVipInfo: UserVipInfo){
        val mLayoutVip = findViewById<ConstraintLayout>(R.id.constraint_layout_vip)
        mLayoutVip.visibility = View.VISIBLE
        val mIvClose = findViewById<ImageView>(R.id.iv_close_gift)
        mIvClose.visibility =View.GONE
        val mTvAccount = findViewById<TextView>(R.id.tv_charge_amount)
        (mTvAccount.layoutParams as RelativeLayout.LayoutParams).addRule(RelativeLayout.ALIGN_PARENT_END)

        loadSvg(context,findViewById(R.id.svg_level_badge),userVipInfo.current.badge)
        // Progress is the current score as a percentage of the next level's score, rounded:
        // current 300 and next 1000 give 30.
        findViewById<ProgressBar>(R.id.progress_bar_level).progress =
            (userVipInfo.current.score_level.score.toFloat() / userVipInfo.next.score_level.score * 100).roundToInt()
        // The remaining experience is the plain difference, so the same numbers show 700 to go.
        findViewById<TextView>(R.id.tv_user_level_rank_amount).text =
            "距离${userVipInfo.next.score_level.name}还有${userVipInfo.next.score_level.score - userVipInfo.current.score_level.score}经验值"
    }
    /**
     * 账户金额
     */
    private fun loadData(){
        // The balance label is overwritten only on a successful response with data; errors are
        // ignored and leave it as it was.
        Api.getBaseModel().subscribe(context,Api.getApiService().loadUserBalance(),object : ObserverResponseListener<BaseResponse<UserInfo.BalanceBean>>(){
            override fun onNext(t: BaseResponse<UserInfo.BalanceBean>?) {
                if(t != null && t.isOk() && t.data != null){
                    findViewById<TextView>(R.id.tv_account_balance).text = t.data.balance.toString()
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
            }
        })
    }

    /**
     * 更新选择礼物金额
     */
    private fun updateGiftAmount(amount:Int){
        // The label shows "共" followed by the total, for example 3 gifts at 20 each give "共60".
        mGiftAmount = amount
        mTvGiftAmount.text = "共$amount"
    }

    override fun onClick(view: View?) {
        when(view?.id){
            R.id.fl_gift_num->{//礼物数量选择
                //数量列表
                XPopup.Builder(context).atView(view)
                    .hasShadowBg(false)
                    .asCustom(
                        GiftNumPopup(context){
                            // The quantity is stored even when no gift is chosen yet; a later gift
                            // click then multiplies by it.
                            mGiftNum = it.num
                            mGiftInfo?.let { info -> updateGiftAmount(mGiftNum * info.amount) }
                            mTvGiftNumView.text = "${mGiftNum}个"
                        }).show()
            }

            R.id.fl_send_gift->{//发送礼物
                UmengEvent.eventSendGift()
                // Nothing is sent until a gift is chosen, though the analytics event still fires.
                mGiftInfo?.let { sendGift(it) }
            }

            R.id.tv_account->{//账户充值
                XPopup.Builder(context)
                    .enableDrag(false)
                    .popupAnimation(PopupAnimation.TranslateFromBottom)
                    .asCustom(GoldCoinChargePopup(context){
                        // The charge popup reports back through the caller's hook; this sheet is
                        // dismissed at once, without waiting for it.
                        mCallBack.invoke(true)
                    })
                    .show()
                dismiss()
            }
            R.id.tv_accelerated_upgrading->{//提速升级
                UmengEvent.eventAcceleratedUpgrading()
                // With the default hook this always opens the noble centre; a caller's hook can
                // return false to block it. The sheet closes either way.
                if(mCallBack.invoke(true)){
                    NobleCenterActivity.actionNoble(context)
                }
                dismiss()
            }
            R.id.iv_close_gift_top->{
                dismiss()
            }
            R.id.iv_close_gift->{
                dismiss()
            }
        }
    }

    //发送礼物
    private fun sendGift(giftInfo: GiftInfo){
        // Bundles the amount, quantity and gift that handSendState needs; the request itself
        // carries only the ids, count and source.
        val sendInfo = GiftSendOrChargeInfo()
        sendInfo.amount = mGiftAmount
        sendInfo.num = mGiftNum
        sendInfo.giftInfo = giftInfo
        Api.getBaseModel().subscribe(context,Api.getApiService().sendGifts(mToUserId,giftInfo.id,mGiftNum,mSource),object : ObserverResponseListener<BaseResponse<Any>>(){
            override fun onNext(t: BaseResponse<Any>) {
                // Codes 10166 and 10167 skip handSendState and open the VIP recharge popup
                // instead, passing 0 or 2 and turning each full-width comma of the server message
                // into a line break. Every other code, success or not, goes through handSendState.
                when(t.code){
                    10166->{
                        showVipRechargePopup(context, t.message.replace("，","\n"), 0)
                        dismiss()
                    }
                    10167->{
                        showVipRechargePopup(context, t.message.replace("，","\n"), 2)
                        dismiss()
                    }
                    else->{
                        sendInfo.state = t.isOk()
                        handSendState(sendInfo,t.message)
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                // A failed request counts as a failed send and toasts the fixed text "gift sending
                // failed".
                sendInfo.state = false
                handSendState(sendInfo,"礼物赠送失败")
            }
        })
    }

    /**
     * 处理送礼状态
     */
    private fun handSendState(info: GiftSendOrChargeInfo,message:String){
        // On success a user-info refresh is posted on EventBus, the gift animation plays and an IM
        // message naming the gift and count goes to the receiver; on failure only the message is
        // toasted. The sheet closes in both cases, so every finished send request ends this popup.
        if(info.state){
            //EventBus更新本地账户信息
            EventBus.getDefault().post(EventUpdateUserInfo(true))
            //窗口内礼物动画
            showGiftAnimationInWindow(context,info.giftInfo.ani,1)
            //发送IM礼物消息
            sendImGiftMessage(mToUserId,UserDao.getUserImIdById(mToUserId),"你赠送了<font color='#E76662'>${info.giftInfo.name}</font><font color='#999999'>x${info.num}</font>","100",info.giftInfo.ani)
        }else{
            showCenterToast(message)
        }
        dismiss()
    }
    private fun initViews(){
        // Two rows by four columns make eight gifts a page, the 8 that loadGiftTypeDate divides by
        // for the page count.
        layoutManager = PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.recycler_gift).layoutManager = layoutManager
        val pageSnapHelper = PagerGridSnapHelper()
        pageSnapHelper.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_gift))
        mGiftAdapter = GiftAdapter()
        findViewById<RecyclerView>(R.id.recycler_gift).adapter = mGiftAdapter
        // Tab 0 is loaded here, before the second grid exists; tab 1 stays empty until its tab is
        // first selected.
        loadGiftTypeDate(0)

        layoutManagerTwo = PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL)
        findViewById<RecyclerView>(R.id.recycler_gift_two).layoutManager = layoutManagerTwo
        val pageSnapHelperTwo = PagerGridSnapHelper()
        pageSnapHelperTwo.attachToRecyclerView(findViewById<RecyclerView>(R.id.recycler_gift_two))
        mGiftAdapterTwo = GiftAdapter()
        findViewById<RecyclerView>(R.id.recycler_gift_two).adapter = mGiftAdapterTwo

        // Each grid moves its own page indicator as the user snaps between pages.
        layoutManager.setPageListener(object :PagerGridLayoutManager.PageListener{
            override fun onPageSizeChanged(pageSize: Int) { }

            override fun onPageSelect(pageIndex: Int) {
                findViewById<PageIndicatorView>(R.id.page_indicator_view).setSelection(pageIndex)
            }

        })

        layoutManagerTwo.setPageListener(object :PagerGridLayoutManager.PageListener{
            override fun onPageSizeChanged(pageSize: Int) {
            }

            override fun onPageSelect(pageIndex: Int) {
                findViewById<PageIndicatorView>(R.id.page_indicator_view_two).setSelection(pageIndex)
            }

        })

        // A click marks the gift in the adapter and recomputes the total with the current
        // quantity; both grids write the shared mGiftInfo, so the last click in either tab is what
        // gets sent.
        mGiftAdapter.setOnItemClickListener { _, _, i ->
            mGiftAdapter.selectIndex = i
            mGiftSelectIndex = i
            mGiftInfo = mGiftAdapter.data[i]
            updateGiftAmount(mGiftNum * mGiftInfo!!.amount)
        }

        mGiftAdapterTwo.setOnItemClickListener { _, _, i ->
            mGiftAdapterTwo.selectIndex = i
            mGiftSelectIndex = i
            mGiftInfo = mGiftAdapterTwo.data[i]
            updateGiftAmount(mGiftNum * mGiftInfo!!.amount)
        }
    }

    /**
     * 加载礼物表数据
     */
    private fun loadGiftTypeDate(index:Int) {
        // Only one tab's container is visible at a time; choosing the second tab also logs an
        // analytics event.
        if (index == 0){
            findViewById<LinearLayout>(R.id.fl_gift_type_one).visibility = View.VISIBLE
            findViewById<LinearLayout>(R.id.fl_gift_type_two).visibility = View.GONE
        }else{
            UmengEvent.eventSpecialGift()
            findViewById<LinearLayout>(R.id.fl_gift_type_one).visibility = View.GONE
            findViewById<LinearLayout>(R.id.fl_gift_type_two).visibility = View.VISIBLE
        }
        // A cached gift list is parsed and used without a request; otherwise the list is fetched,
        // and a successful reply is cached as JSON for later calls.
        if(!TextUtils.isEmpty(UserDao.giftInfoStr)){
            val giftInfo =
                GsonUtils.fromJson<GiftsDataInfo>(UserDao.giftInfoStr,object : TypeToken<GiftsDataInfo>() {}.type)
            if (index == 0){
                mGiftAdapter.setNewData(giftInfo.gifts.giftTypeOne)
            }else{
                mGiftAdapterTwo.setNewData(giftInfo.gifts.giftTypeTwo)
            }
            mGiftSelectIndex = 0
            // The gift is read from the adapter's own selectIndex, not from mGiftSelectIndex; an
            // empty list leaves no gift chosen.
            mGiftInfo = if(index == 0)mGiftAdapter.data.getOrNull(mGiftAdapter.selectIndex) else mGiftAdapterTwo.data.getOrNull(mGiftAdapterTwo.selectIndex)
            updateGiftAmount(mGiftNum * (mGiftInfo?.amount ?: 0))
            val mLayoutManager = if(index == 0) layoutManager else layoutManagerTwo
            // Pages are rounded up: 11 gifts give 11 / 8 = 1 full page plus a remainder of 3, so
            // the indicator shows 2, while exactly 16 gifts also show 2.
            val pageCount = mLayoutManager.itemCount / 8
            if (index == 0){
                findViewById<PageIndicatorView>(R.id.page_indicator_view).setCount(if (layoutManager.itemCount % 8 > 0) pageCount + 1. toInt() else pageCount)
            }else{
                findViewById<PageIndicatorView>(R.id.page_indicator_view_two).setCount(if (layoutManagerTwo.itemCount % 8 > 0) pageCount + 1. toInt() else pageCount)
            }
        }else{
            Api.getBaseModel().subscribe(context,Api.getApiService().loadAllGifts(),object : ObserverResponseListener<BaseResponse<GiftsDataInfo>>(){
                override fun onNext(t: BaseResponse<GiftsDataInfo>) {
                    if(t.isOk() && t.data != null){
                        // Caches the whole reply, covering both tabs, so later tab switches take
                        // the cached path.
                        UserDao.giftInfoStr = GsonUtils.toJson(t.data)
                        if (index == 0){
                            mGiftAdapter.setNewData(t.data.gifts.giftTypeOne)
                        }else{
                            mGiftAdapterTwo.setNewData(t.data.gifts.giftTypeTwo)
                        }
                        mGiftSelectIndex = 0
                        mGiftInfo = if(index == 0)mGiftAdapter.data.getOrNull(mGiftAdapter.selectIndex) else mGiftAdapterTwo.data.getOrNull(mGiftAdapterTwo.selectIndex)
                        updateGiftAmount(mGiftNum * (mGiftInfo?.amount ?: 0))
                        val mLayoutManager = if(index == 0) layoutManager else layoutManagerTwo
                        val pageCount = mLayoutManager.itemCount / 8
                        if (index == 0){
                            findViewById<PageIndicatorView>(R.id.page_indicator_view).setCount(if (layoutManager.itemCount % 8 > 0) pageCount + 1. toInt() else pageCount)
                        }else{
                            findViewById<PageIndicatorView>(R.id.page_indicator_view_two).setCount(if (layoutManagerTwo.itemCount % 8 > 0) pageCount + 1. toInt() else pageCount)
                        }
                    }
                }

                // A failed load leaves the tab's grid as it was, with no message.
                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                }
            })
        }
    }

    /**
     * Fields are assigned after the primary constructor returns; in the code here they are read
     * only in later click and response callbacks.
     */
    constructor(context: Context, toUserId: Int,source:Int):this(context){
        mToUserId = toUserId
        mSource = source
    }

    /**
     * Same as above, but also replaces the default hook with the caller's.
     */
    constructor(context: Context, toUserId: Int,source:Int,callBack : (state: Boolean)->Boolean):this(context){
        mToUserId = toUserId
        mSource = source
        mCallBack = callBack
    }
}
