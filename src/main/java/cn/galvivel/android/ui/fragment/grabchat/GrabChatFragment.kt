/*
 * Runs the grab-chat screen. Here the user either lets the server auto-accept chat orders from a
 * chosen price upward, or browses the acceptable orders page by page and grabs them by hand. init
 * loads the price ticks into the range seek bar. The auto-join switch swaps between the price
 * panel and the paged order list. The start and cancel buttons call enableAutoAccept. A successful
 * enable starts a waiting timer, held in mDisposable until a new timer replaces it or the fragment
 * is destroyed.
 */
package cn.galvivel.android.ui.fragment.grabchat

import android.view.View

import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.speed.AcceptableInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.adapter.speed.GrabResultAdapter
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.loadMoreFailed
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.TimeUtil
import cn.galvivel.android.utils.countDown
import cn.galvivel.android.utils.loadSvg
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.GsonUtils
import com.chad.library.adapter.base.BaseQuickAdapter

import io.reactivex.disposables.Disposable

import kotlinx.android.synthetic.main.fragment_grab_chat.*

/**
 * 抢聊
 */
class GrabChatFragment : BaseFragment(), View.OnClickListener {
    // Subscription of the waiting-time timer. It is disposed before a new timer starts and in
    // onDestroy, so ticks never outlive the view.
    private var mDisposable: Disposable? = null
    // Page requested by loadData. A value of 1 replaces the list; higher values append to it.
    private var mPage = 1
    private lateinit var mResultAdapter: GrabResultAdapter

    override fun getLayoutId(): Int {
        return R.layout.fragment_grab_chat
    }

    override fun init() {
        initView()
        tv_begin_grab.setOnClickListener(this)
        tv_cancel_call.setOnClickListener(this)
        // Price ticks arrive as a JSON string array, and each entry must parse as a float for the
        // range set below.
        val chatArray = GsonUtils.fromJson(UserDao.chatPriceArray, Array<String>::class.java)

        range_seekbar_price.tickMarkTextArray = chatArray
        val bmArray: MutableList<Int> = mutableListOf()

        // One ring drawable per tick, so every price mark gets its own step marker.
        for (i in chatArray.indices) {
            bmArray.add(R.drawable.shape_ring)
        }
        // There is one step per gap between ticks. For ticks 10, 20 and 30 there are 2 steps, and
        // the range runs from 10 to 30.
        val stepSize = bmArray.size - 1

        range_seekbar_price.steps = stepSize
        range_seekbar_price.setRange(chatArray[0].toFloat(), chatArray[stepSize].toFloat())
        range_seekbar_price.setStepsDrawable(bmArray)
    }

    private fun initView() {
        fl_title.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        recycler_grab_result.visibility = View.INVISIBLE
        // Checking shows the price panel and hides the list, but it does not enable auto-accept;
        // that waits for the start button. Unchecking turns auto-accept off on the server and
        // reloads the manual list from page 1.
        switch_auto_join.setOnCheckedChangeListener { _, isChecked ->
            if (isChecked) {
                tv_join_way.text = getString(R.string.txt_join_handle_auto)
                ll_auto_container.visibility = View.VISIBLE
                recycler_grab_result.visibility = View.INVISIBLE
            } else {
                enableAutoAccept(isChecked)
                tv_join_way.text = getString(R.string.txt_join_auto)
                ll_auto_container.visibility = View.GONE
                recycler_grab_result.visibility = View.VISIBLE
                mPage = 1
                loadData()
            }
        }

        recycler_grab_result.layoutManager = LinearLayoutManager(mActivity)
        mResultAdapter = GrabResultAdapter()
        recycler_grab_result.adapter = mResultAdapter
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.icon_empty_speed)
        emptyView.setEmptyText("一大波订单正在涌来")
        mResultAdapter.setEmptyView(emptyView)
        mResultAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.tv_grab_ta) {
                // position is the tapped row, so a successful grab removes exactly that row.
                callOrder(mResultAdapter.data[position].id, position)
            }
        }
        //加载更多
        mResultAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // The page advances before the request. If the request fails, loadMoreFailed decides
            // which page number is kept.
            ++mPage
            loadData()
        }, recycler_grab_result)
    }

    // Grabs order id by hand. On success the row at position leaves the list; otherwise the server
    // message is shown, and a request error leaves the list unchanged.
    private fun callOrder(id: Int, position: Int) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().callMe(id), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk) {
                    mResultAdapter.remove(position)
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {

            }

        })
    }

    private fun loadData() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadAcceptable(mPage), object : ObserverResponseListener<BaseResponse<AcceptableInfo>>() {
            override fun onNext(t: BaseResponse<AcceptableInfo>?) {
                t?.let {
                    if (it.isOk) {
                        // The first page replaces the list, even when records is null. Later pages
                        // append only when records exist.
                        if (mPage == 1) {
                            mResultAdapter.setNewData(it.data?.records)
                        } else {
                            it.data?.records?.let { it1 ->
                                mResultAdapter.addData(it1)
                            }
                        }
                        mResultAdapter.loadMoreComplete()
                        // When has_more is false the server has no further pages, so loadMoreEnd
                        // stops the adapter from asking for more.
                        mResultAdapter.let { l ->
                            if (null != it.data && !it.data!!.isHas_more) {
                                //数据全部加载完毕
                                l.loadMoreEnd(true)
                            }
                        }
                    } else {
                        // A non-ok response and a request error both let loadMoreFailed return the
                        // page number to keep.
                        mPage = loadMoreFailed(mResultAdapter, mPage)
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                mPage = loadMoreFailed(mResultAdapter, mPage)
            }

        })

    }

    private fun enableAutoAccept(isEnable: Boolean, amount: Int = 0) {
        val params: HashMap<String, Any> = hashMapOf()
        params["enabled"] = isEnable
        // Zero means no amount, so the key is left out, as it is when disabling.
        if (amount != 0) {
            params["amount"] = amount
        }
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().enableAutoAccept(params), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(t: BaseResponse<Any>?) {
                t?.let {
                    // Only a successful enable switches to the waiting panel. A disable changes
                    // nothing here because onClick has already restored the panels.
                    if (it.isOk && isEnable) {
                        fl_begin_call.visibility = View.VISIBLE
                        layout_handle_container.visibility = View.GONE
                        loadSvg(mActivity, grab_svgaImage, "img_grab_wait")
                        // Drops any earlier timer so that only one timer updates tv_wait_time. The
                        // callback receives seconds, which are multiplied by 1000 because TimeUtil
                        // formats milliseconds.
                        mDisposable?.dispose()
                        // 等待时间
                        mDisposable = countDown(0L, false, { seconds: Long ->
                            tv_wait_time.text = TimeUtil.getTimeSmartFormat(seconds * 1000)
                        })
                    }
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }

        })
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.tv_begin_grab -> {// 开始抢单
                // The left thumb's progress is the lowest price to accept. toInt truncates it, so
                // 25.7 becomes 25, and a result of 0 sends no amount.
                val startValue = range_seekbar_price.leftSeekBar.progress
                enableAutoAccept(true, startValue.toInt())
            }
            R.id.tv_cancel_call -> {//取消召唤
                // The panels swap back before the request, so the UI returns to the setup view
                // even if the call fails.
                fl_begin_call.visibility = View.GONE
                layout_handle_container.visibility = View.VISIBLE
                enableAutoAccept(false)
            }
        }
    }

    override fun onDestroy() {
        // Stops the waiting timer so it no longer writes into the destroyed view.
        mDisposable?.dispose()
        mDisposable = null
        super.onDestroy()
    }
}
