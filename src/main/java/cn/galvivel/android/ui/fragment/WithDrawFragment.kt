/*
 * Shows the user's withdrawal history as a paged list with pull-to-refresh and load-more. init
 * sets up the swipe layout, the RecyclerView and its adapter, then loads page 1. Refresh resets
 * mPage to 1 and load-more increments it, and both call loadWithdrawHistory. That method replaces
 * the adapter data on page 1 and appends it on later pages. The adapter colours each row's status
 * label by status value and enables only status-3 rows, which matches the click handler that opens
 * the detail page.
 */
package cn.galvivel.android.ui.fragment

import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.common.res.ResourceUtil
import cn.galvivel.android.entity.wallet.withdraw.WithdrawHistoryInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.wallet.withdraw.WithDrawDetailActivity
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_income_record.*

class WithDrawFragment : BaseFragment() {

    private lateinit var mWithDrawRecordAdapter: WithDrawRecordAdapter
    // 1-based page number sent to withdrawHistory; the value 1 is also what tells onNext to
    // replace the list instead of appending to it.
    private var mPage = 1

    override fun getLayoutId(): Int = R.layout.fragment_income_record

    override fun init() {
        refresh_gift.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))

        rv_gift.layoutManager = LinearLayoutManager(mActivity)
        rv_gift.setHasFixedSize(true)

        mWithDrawRecordAdapter = WithDrawRecordAdapter()
        // The adapter shows this view in place of rows whenever its data list is empty.
        mWithDrawRecordAdapter.setEmptyView(EmptyView(mActivity).apply {
            setEmptyText("暂无数据")
        })
        rv_gift.adapter = mWithDrawRecordAdapter

        // First request, made while mPage is still 1.
        loadWithdrawHistory()

        refresh_gift.setOnRefreshListener {
            mPage = 1
            loadWithdrawHistory()
        }

        mWithDrawRecordAdapter.setOnLoadMoreListener({
            // The page is advanced before the request, so starting from page 1, two load-more
            // triggers request pages 2 and then 3.
            mPage++
            loadWithdrawHistory()
        }, rv_gift)

        // Only records with status 3 open the detail page
        mWithDrawRecordAdapter.setOnItemClickListener { _, _, i ->
            val bean = mWithDrawRecordAdapter.data[i]
            if (bean.status.value == 3) {
                WithDrawDetailActivity.actionWithDrawDetail(mActivity, bean)
            }
        }
    }

    private fun loadWithdrawHistory() {
        Api.getBaseModel()
                .subscribe(mActivity, Api.getApiService().withdrawHistory(mPage), object : ObserverResponseListener<BaseResponse<WithdrawHistoryInfo>>() {
                    override fun onNext(response: BaseResponse<WithdrawHistoryInfo>) {
                        refresh_gift.isRefreshing = false
                        // Records must be non-null and non-empty, so a successful response with an
                        // empty page 2 still takes the else branch.
                        if (response.isOk && response.data != null && response.data.records?.isNotEmpty() == true) {
                            // Page 1 replaces the data, so a pull-to-refresh drops every page
                            // loaded before it.
                            if (mPage == 1) {
                                mWithDrawRecordAdapter.setNewData(response.data.records)
                            } else {
                                mWithDrawRecordAdapter.addData(response.data.records)
                            }
                            // Re-arms the adapter so scrolling to the end can trigger the next
                            // load-more.
                            mWithDrawRecordAdapter.loadMoreComplete()
                        } else {
                            // A failed or empty page is past the last one.
                            mWithDrawRecordAdapter.loadMoreEnd(true)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        refresh_gift.isRefreshing = false
                    }
                })
    }

    private class WithDrawRecordAdapter : BaseQuickAdapter<WithdrawHistoryInfo.RecordsBean, BaseViewHolder>(R.layout.item_withdraw_history) {
        override fun convert(helper: BaseViewHolder, item: WithdrawHistoryInfo.RecordsBean) {
            // time_created is multiplied by 1000 because millis2String takes milliseconds, so a
            // stored value of 60 becomes 60000 ms.
            helper.setText(R.id.tv_money, "¥${item.money_actual}")
                    .setText(R.id.tv_time, TimeUtils.millis2String(item.time_created * 1000))

            val tvType = helper.getView<TextView>(R.id.tv_type)

            tvType.text = item.status.text

            // Every branch sets the enabled state, colour and drawable, because rows are recycled:
            // a row reused from a status-3 item would otherwise keep its arrow and stay clickable.
            when (item.status.value) {
                1 -> {
                    helper.itemView.isEnabled = false
                    tvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_yellow))
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                2 -> {
                    helper.itemView.isEnabled = false
                    tvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_green))
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
                // The only status whose row is enabled, drawn in red with an arrow at the end of
                // the label.
                3 -> {
                    helper.itemView.isEnabled = true
                    tvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_red))
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.mipmap.img_arrow, 0)
                }
                4, 5 -> {
                    helper.itemView.isEnabled = false
                    tvType.setTextColor(ResourceUtil.getColor(mContext, R.color.text_green))
                    tvType.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0)
                }
            }
        }

    }

}
