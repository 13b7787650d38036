/*
 * Runs a timed match order: the screen shows either a launch panel (fl_speed_container) or a
 * result panel (ll_speed_result) with a countdown and a two-column grid of users who accepted. On
 * init, loadCurrentOrder asks the server for the current order, and if it has not expired, stores
 * its id and calls speedGirls. speedGirls starts a countdown that polls loadAcceptUsers every
 * sixth tick, then expires the order when time runs out. Tapping the animation opens a filter
 * popup, and createSpeedOrder then reloads the current order to start the cycle. mOrderId and
 * mDisposable are shared across these calls, and resetSpeedChat or expiry returns the screen to
 * the launch panel.
 */
package cn.galvivel.android.ui.fragment.grabchat

import android.view.View
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.TextView

import androidx.constraintlayout.widget.ConstraintLayout
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.tttcallback.CallRequestInfo
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.TTTEngineInit
import cn.galvivel.android.entity.event.EventRefreshOrder
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.speed.AcceptUsersInfo
import cn.galvivel.android.entity.speed.ChatOrderInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.adapter.speed.SpeedResultAdapter
import cn.galvivel.android.ui.popup.SpeedFilterPopup
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.TimeUtil
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.showConfirmDialog
import cn.galvivel.android.utils.showFailedDialog
import cn.galvivel.android.utils.showVipRechargePopup
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.BarUtils
import com.lxj.xpopup.XPopup
import com.opensource.svgaplayer.SVGAImageView

import io.reactivex.disposables.Disposable

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

class SpeedChatFragment : BaseFragment(), View.OnClickListener {

    /**
     * Created in initView, which must run before any network callback writes to it through
     * setNewData.
     */
    lateinit var mResultAdapter: SpeedResultAdapter
    /**
     * Countdown subscription from speedGirls. It is disposed before a new order loads, on reset,
     * on expiry and in onDestroy.
     */
    var mDisposable: Disposable? = null
    private var mTimeComplete = false
    /**
     * Stays -1 until loadCurrentOrder finds an order that has not expired. callUser and
     * makeOrderExpire send whatever value it holds at that moment.
     */
    private var mOrderId = -1

    override fun init() {
        initView()
    }

    private fun initView() {
        // Adds top padding equal to the status bar height, which pushes the title content below
        // the status bar.
        requireView().findViewById<FrameLayout>(R.id.fl_title)
            .setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_speed_chat)
            .setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        requireView().findViewById<SVGAImageView>(R.id.speed_svgaImage)
            .setOnClickListener(this)
        loadSvg(mActivity, requireView().findViewById(R.id.speed_svgaImage), "img_grab_chat")
        // Pull-to-refresh reloads only the accepted-user list. The spinner is cleared in
        // loadAcceptUsers or resetSpeedChat.
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_speed_chat).setOnRefreshListener {
            loadAcceptUsers()
        }
        requireView().findViewById<RecyclerView>(R.id.recycler_speed_result).layoutManager = GridLayoutManager(mActivity, 2)
        // Turns off change animations, so replacing the list on each poll does not cross-fade
        // every cell.
        val itemAnimator = requireView().findViewById<RecyclerView>(R.id.recycler_speed_result).itemAnimator
        (itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false
        mResultAdapter = SpeedResultAdapter()
        requireView().findViewById<RecyclerView>(R.id.recycler_speed_result).adapter = mResultAdapter
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.icon_empty_speed)
        emptyView.setEmptyText("别着急，TA们马上就到")
        mResultAdapter.setEmptyView(emptyView)
        // Called after the adapter is attached, because its callbacks may lead to setNewData on
        // mResultAdapter.
        loadCurrentOrder()
        // The call button passes mOrderId together with the tapped user's id. The avatar opens
        // that user's profile.
        mResultAdapter.setOnItemChildClickListener { adapter, view, position ->
            val item = mResultAdapter.data[position]
            when (view.id) {
                R.id.fl_call_phone -> {
                    callUser(mOrderId, item.id)
                }
                R.id.iv_user_avatar -> {
                    PersonCenterActivity.actionPersonCenter(mActivity, item.id)
                }
            }
        }
    }

    /**
     * Sends order_id and user_id to the server. A successful reply with data hands the
     * CallRequestInfo to TTTEngineInit as a video call; any other reply shows the server message
     * in a failure dialog.
     */
    private fun callUser(orderId: Int, userId: Int) {
        val map = java.util.HashMap<String, Any>()
        map["order_id"] = orderId
        map["user_id"] = userId
        Api.getBaseModel().subscribe(mActivity, Api
            .getApiService().callUser(map), object : ObserverResponseListener<BaseResponse<CallRequestInfo>>() {
            override fun onNext(t: BaseResponse<CallRequestInfo>?) {
                if (t != null && t.isOk && t.data != null) {
                    TTTEngineInit.handCallUser(mActivity, t.data, LocalConstans.CALL_TYPE_VIDEO)
                } else {
                    showFailedDialog(mActivity, t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }

        })
    }

    //加载当前订单
    private fun loadCurrentOrder() {
        // Stops any running countdown first, so reloading after createSpeedOrder never leaves two
        // timers updating the same views.
        mDisposable?.dispose()
        Api.getBaseModel().subscribe(mActivity, Api
            .getApiService().loadCurrentOrder(), object : ObserverResponseListener<BaseResponse<ChatOrderInfo>>() {
            override fun onNext(t: BaseResponse<ChatOrderInfo>?) {
                if (t != null && t.isOk && t.data != null) {
                    // Compares server time with the order's expiry. For example, time 1000 and
                    // time_expire 1300 start a countdown of 300, while time 1300 or later shows
                    // the launch panel.
                    val timeServe = t.time
                    val orderInfo = t.data
                    if (timeServe < orderInfo.time_expire) {
                        mOrderId = orderInfo.id
                        speedGirls(orderInfo.time_expire - timeServe)
                    } else {
                        requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.VISIBLE
                        requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.GONE
                    }
                } else {
                    // A failed or empty reply is treated the same as an expired order, and the
                    // launch panel is shown.
                    requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.VISIBLE
                    requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.GONE
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.VISIBLE
                requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.GONE
            }

        })
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.speed_svgaImage -> {
                UmengEvent.eventLaunchSpeedMatching()
                // Only VIP users or users for whom isGirl is true can launch a match. Everyone
                // else gets the VIP recharge popup.
                if (UserDao.isVip() || UserDao.isGirl()) {
                    val filterPopup =
                        XPopup.Builder(mActivity).asCustom(SpeedFilterPopup(mActivity) { left, right ->
                            createSpeedOrder(left, right)
                        })
                    filterPopup.show()
                } else {
                    showVipRechargePopup(mActivity, "立即成为VIP\n只有VIP才能发起速配", 0)
                }
            }
        }
    }

    private fun createSpeedOrder(start: Int, end: Int) {
        Api.getBaseModel().subscribe(mActivity, Api
            .getApiService().createSpeedOrder(start, end), object : ObserverResponseListener<BaseResponse<Any?>>() {
            override fun onNext(t: BaseResponse<Any?>?) {
                // On success, posts EventUpdateUserInfo(true) and reloads the current order, which
                // starts the countdown. A failed reply shows its message, and onError shows
                // nothing.
                if (t?.isOk == true) {
                    EventBus.getDefault().post(EventUpdateUserInfo(true))
                    mTimeComplete = false
                    loadCurrentOrder()
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

        }, true, false)
    }

    /**
     * 开始速配
     */
    private fun speedGirls(time: Long) {
        // Switches to the result panel before the first tick, so the polling check below sees the
        // launch panel hidden.
        requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.VISIBLE
        requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.GONE
        mDisposable = countDown(time, true, {
            // The remaining value is multiplied by 1000 before formatting. A three-part result
            // fills hour, minute and second. A two-part result such as "05:30" sets the hour to
            // "00", the minute to "05" and the second to "30".
            val timeSmartFormat = TimeUtil.getTimeSmartFormat(it * 1000)
            val timeSplit = timeSmartFormat.split(":")
            if (timeSplit.size > 2) {
                requireView().findViewById<TextView>(R.id.tv_speed_hour).text = timeSplit[0]
                requireView().findViewById<TextView>(R.id.tv_speed_minute).text = timeSplit[1]
                requireView().findViewById<TextView>(R.id.tv_speed_second).text = timeSplit[2]
            } else {
                requireView().findViewById<TextView>(R.id.tv_speed_hour).text = "00"
                requireView().findViewById<TextView>(R.id.tv_speed_minute).text = timeSplit[0]
                requireView().findViewById<TextView>(R.id.tv_speed_second).text = timeSplit[1]
            }
            // Polls on ticks whose remaining value divides by 6 (for example 300, 294, 288), and
            // only while the launch panel is not visible.
            if (it % 6 == 0L) {
                if (requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility != View.VISIBLE) {
                    loadAcceptUsers()
                }
            }
        }, {
            // On completion, the server is told the order expired and the list is cleared. The
            // panels switch back only after the user confirms the dialog; if the activity is gone
            // or finishing, they switch back at once.
            makeOrderExpire()
            if (mActivity != null && !mActivity.isFinishing) {
                mResultAdapter.setNewData(mutableListOf())
                showConfirmDialog(mActivity) {
                    requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.GONE
                    requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.VISIBLE
                }
            } else {
                requireView().findViewById<LinearLayout>(R.id.ll_speed_result)?.visibility = View.GONE
                requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container)?.visibility = View.VISIBLE
            }
            mDisposable?.dispose()
        })
        // Loads the list right away instead of waiting for the first tick that divides by 6.
        loadAcceptUsers()
    }

    //加载有效期内的列表
    private fun loadAcceptUsers() {
        Api.getBaseModel().subscribe(mActivity, Api
            .getApiService().loadAcceptUsers(), object : ObserverResponseListener<BaseResponse<AcceptUsersInfo?>>() {
            override fun onNext(response: BaseResponse<AcceptUsersInfo?>?) {
                requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_speed_chat).isRefreshing = false
                // A successful reply with null data or null records shows an empty list.
                if (response != null && response.isOk) {
                    mResultAdapter.setNewData(response.data?.records ?: mutableListOf())
                } else if (response?.code == 404) {
                    mResultAdapter.setNewData(mutableListOf())
                } else {
                    resetSpeedChat()
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
                resetSpeedChat()
            }

        })
    }

    /**
     * Stops and drops the countdown, shows the launch panel and clears the list. mOrderId is left
     * unchanged.
     */
    private fun resetSpeedChat() {
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_speed_chat).isRefreshing = false
        mDisposable?.dispose()
        mDisposable = null
        requireView().findViewById<LinearLayout>(R.id.ll_speed_result).visibility = View.GONE
        requireView().findViewById<ConstraintLayout>(R.id.fl_speed_container).visibility = View.VISIBLE
        mResultAdapter.setNewData(mutableListOf())
    }

    /**
     * Runs on the main thread because it touches the adapter. It receives events only while the
     * fragment is registered with EventBus.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun refreshOrder(event: EventRefreshOrder) {
        if (event.refresh) {
            loadAcceptUsers()
        }
    }

    /**
     * Expires the order held in mOrderId. Both the reply and any error are ignored.
     */
    internal fun makeOrderExpire() {
        Api.getBaseModel().subscribe(mActivity, Api
            .getApiService().makeOrderExpire(mOrderId), object : ObserverResponseListener<BaseResponse<Any?>>() {
            override fun onNext(t: BaseResponse<Any?>?) {

            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

        })
    }

    override fun onDestroy() {
        super.onDestroy()
        // Disposing here stops countdown ticks from calling requireView after the fragment is
        // destroyed.
        mDisposable?.dispose()
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_speed_dating
    }

    override fun useEventBus(): Boolean {
        // Returns true, which marks this fragment as an EventBus user so that refreshOrder can
        // receive EventRefreshOrder.
        return true
    }
}
