/*
 * Shows one category of gifts in a horizontally paged grid and reports the chosen gift to other
 * screens as an EventGiftSelect on the EventBus. The index given to getInstance picks the
 * category: 0 loads giftTypeOne and any other value loads giftTypeTwo. Gift data comes from the
 * JSON cached in UserDao.giftInfoStr when that string is set. Otherwise it is fetched from the API
 * and then cached, so later instances skip the request. Once data is in, loadData sizes the page
 * indicator and posts position 0 as the first selection, and the page listener then moves the
 * indicator as pages are swiped.
 */
package cn.galvivel.android.ui.fragment

import android.os.Bundle
import android.text.TextUtils

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.chat.GiftsDataInfo
import cn.galvivel.android.entity.event.EventGiftSelect
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.adapter.GiftAdapter
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.blankj.utilcode.util.GsonUtils
import com.gcssloop.widget.PagerGridLayoutManager
import com.gcssloop.widget.PagerGridSnapHelper
import com.google.gson.reflect.TypeToken

import kotlinx.android.synthetic.main.fragment_gift_type.*

import org.greenrobot.eventbus.EventBus

class GiftFragment : BaseFragment() {

    private lateinit var mGiftAdapter: GiftAdapter

    private var mSelectIndex: Int = 0
    private lateinit var layoutManager: PagerGridLayoutManager

    override fun init() {
        // 2 rows by 4 columns gives 8 gifts per page, the divisor used in loadData to count
        // indicator pages.
        layoutManager = PagerGridLayoutManager(2, 4, PagerGridLayoutManager.HORIZONTAL)
        recycler_gift.layoutManager = layoutManager
        val mGiftSnapHelper = PagerGridSnapHelper()
        mGiftSnapHelper.attachToRecyclerView(recycler_gift)

        mGiftAdapter = GiftAdapter()
        recycler_gift.adapter = mGiftAdapter

        // Missing arguments fall back to 0, which loads giftTypeOne.
        mSelectIndex = arguments?.getInt(EXTRA_INDEX) ?: 0
        loadData()

        layoutManager.setPageListener(object : PagerGridLayoutManager.PageListener {
            override fun onPageSizeChanged(pageSize: Int) {
            }

            override fun onPageSelect(pageIndex: Int) {
                page_indicator_view.setSelection(pageIndex)
            }

        })


        mGiftAdapter.setOnItemClickListener { adapter, view, position ->
            mGiftAdapter.selectIndex = position
            // Marks the tapped cell as selected in the adapter, then posts its position and gift
            // in the same event type loadData uses for the first selection.
            EventBus.getDefault().post(EventGiftSelect(position, mGiftAdapter.data[position]))
        }
    }

    /**
     * 加载礼物数据
     */
    private fun loadData() {
        // TextUtils.isEmpty is true for both null and an empty string, so either one triggers the
        // network request.
        if (TextUtils.isEmpty(UserDao.giftInfoStr)) {
            Api.getBaseModel().subscribe(context, Api.getApiService().loadAllGifts(), object : ObserverResponseListener<BaseResponse<GiftsDataInfo>>() {
                override fun onNext(t: BaseResponse<GiftsDataInfo>) {
                    if (t.isOk && t.data != null) {
                        // The whole GiftsDataInfo is cached, both categories included, so a
                        // fragment for the other index reads it without a request.
                        UserDao.giftInfoStr = GsonUtils.toJson(t.data)
                        mGiftAdapter.setNewData(if (mSelectIndex == 0) t.data!!.gifts!!.giftTypeOne else t.data!!.gifts!!.giftTypeTwo)
                        // Page count is item count over 8, rounded up: 13 gifts gives 13/8 = 1
                        // with remainder 5, so 2 pages, while 16 gives exactly 2.
                        val pageSize = layoutManager.getItemCount() / 8
                        page_indicator_view.count = if (layoutManager.getItemCount() % 8 > 0) pageSize + 1 else pageSize
                        // Posts position 0 as the initial selection, so listeners get a gift
                        // before any tap; an empty category has none to post.
                        mGiftAdapter.data.firstOrNull()?.let { EventBus.getDefault().post(EventGiftSelect(0, it)) }
                    }
                }

                // Errors are ignored, leaving the grid empty and the indicator count as it was.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                }

            })
        } else {
            // The TypeToken gives Gson the full target type to rebuild the cached object.
            val giftData: GiftsDataInfo = GsonUtils.fromJson(UserDao.giftInfoStr, object : TypeToken<GiftsDataInfo>() {}.type)
            mGiftAdapter.setNewData(if (mSelectIndex == 0) giftData.gifts!!.giftTypeOne else giftData.gifts!!.giftTypeTwo)
            mGiftAdapter.data.firstOrNull()?.let { EventBus.getDefault().post(EventGiftSelect(0, it)) }
            val pageSize = layoutManager.getItemCount() / 8
            page_indicator_view.count = if (layoutManager.getItemCount() % 8 > 0) pageSize + 1 else pageSize
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_gift_type

    companion object {
        private const val EXTRA_INDEX = "extra_index"

        /**
         * The index goes into the arguments Bundle, which Android keeps when it recreates the
         * fragment.
         */
        fun getInstance(index: Int): GiftFragment {
            return GiftFragment().apply {
                arguments = Bundle().apply { putInt(EXTRA_INDEX, index) }
            }
        }
    }

}
