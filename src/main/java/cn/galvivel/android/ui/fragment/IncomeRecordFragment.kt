/*
 * Shows a user's balance records in a pull-to-refresh list that loads further pages as it scrolls.
 * Records come from rechargeHistory, filtered by a type from the arguments that defaults to "pay".
 * mPage is shared state: refresh sets it to 1, load-more increments it, and loadRechargeData sends
 * it. The answer to page 1 replaces the list and later pages are appended. A failure or an empty
 * page ends load-more. Each row shows the record's type text, its time and its balance change,
 * coloured red when it contains "+".
 */
package cn.galvivel.android.ui.fragment

import android.os.Bundle

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.wallet.recharge.RechargeHistoryInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_income_record.*

import java.util.ArrayList
import java.util.HashMap

/**
 * 收支记录
 */
class IncomeRecordFragment : BaseFragment() {

    /**
     * Next page to request. It starts at 1, is reset by refresh and is incremented before each
     * load-more request.
     */
    private var mPage: Int = 1
    private lateinit var mRechargeAdapter: RechargeListAdapter
    override fun init() {
        refresh_gift.setColorSchemeColors(ContextCompat.getColor(mActivity, R.color.colorAccent))
        rv_gift.layoutManager = LinearLayoutManager(mActivity)
        rv_gift.setHasFixedSize(true)

        mRechargeAdapter = RechargeListAdapter()
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyText("暂无数据")
        // The adapter shows this view when it has no data, for example after the first page fails.
        mRechargeAdapter.emptyView = emptyView
        rv_gift.adapter = mRechargeAdapter

        loadRechargeData()

        refresh_gift.setOnRefreshListener {
            // Back to 1, so the answer replaces the list instead of appending to it.
            mPage = 1
            loadRechargeData()
        }

        mRechargeAdapter.setOnLoadMoreListener({
            // Incremented before the request, so loadRechargeData sends the following page number.
            mPage++
            loadRechargeData()
        }, rv_gift)
    }


    private fun loadRechargeData() {
        val options = HashMap<String, Any>()
        // The page asked for decides, when its answer comes, whether it replaces or appends.
        val page = mPage
        options["page"] = page
        options["type"] = arguments?.getString(EXTRA_TYPE) ?: "pay"
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().rechargeHistory(options), object : ObserverResponseListener<BaseResponse<RechargeHistoryInfo>>() {
            override fun onNext(response: BaseResponse<RechargeHistoryInfo>) {
                // Stops the refresh spinner on every answer, successful or not.
                refresh_gift.isRefreshing = false
                if (response.isOk && response.data != null) {
                    if (page == 1) {
                        mRechargeAdapter.setNewData(response.data!!.records)
                    } else {
                        mRechargeAdapter.addData(response.data!!.records)
                    }
                    // Each page first ends its loading state; an empty page then also ends
                    // load-more, with true passed as in every other call here.
                    mRechargeAdapter.loadMoreComplete()
                    // A page without records is past the last one.
                    if (response.data!!.records.isNullOrEmpty()) {
                        mRechargeAdapter.loadMoreEnd(true)
                    }
                } else {
                    // A failed first page clears the list so the empty view shows, while a failed
                    // later page keeps the rows already shown.
                    if (page == 1) {
                        mRechargeAdapter.setNewData(ArrayList())
                    }
                    mRechargeAdapter.loadMoreEnd(true)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                refresh_gift.isRefreshing = false
                // After a request error no further pages are asked for by scrolling.
                mRechargeAdapter.loadMoreEnd(true)
            }

        })
    }

    /**
     * Inner so convert can reach the fragment's resources.
     */
    private inner class RechargeListAdapter : BaseQuickAdapter<RechargeHistoryInfo.RecordsBean, BaseViewHolder>(R.layout.item_recharge_history) {
        override fun convert(helper: BaseViewHolder, item: RechargeHistoryInfo.RecordsBean) {
            helper.setText(R.id.tv_name, item.type?.text)
            // time_created is in seconds and is asserted non-null; times 1000 gives milliseconds,
            // so 1,700 seconds becomes 1,700,000 ms.
            helper.setText(R.id.tv_time, TimeUtils.millis2String(item.time_created!! * 1000))
            // Falls back to cause when there is no balance change to show.
            helper.setText(R.id.tv_money, item.balance_change ?: item.cause)
            // A "+" marks income and turns red; no sign or a null change keeps light black.
            if (item.balance_change != null && item.balance_change!!.contains("+")) {
                helper.setTextColor(R.id.tv_money, resources.getColor(R.color.text_red))
            } else {
                helper.setTextColor(R.id.tv_money, resources.getColor(R.color.text_black_light))
            }

        }

    }

    override fun getLayoutId(): Int = R.layout.fragment_income_record

    companion object {
        private val EXTRA_TYPE = "extra_type"

        fun getInstance(type: String): IncomeRecordFragment {
            return IncomeRecordFragment().apply {
                arguments = Bundle().apply { putString(EXTRA_TYPE, type) }
            }
        }
    }

}
