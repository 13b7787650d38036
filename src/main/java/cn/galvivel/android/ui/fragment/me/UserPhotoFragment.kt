/*
 * Lists a user's photos in a three-column grid, fetching them page by page from the dynamic feed
 * endpoint with type 1. init calls loadData once, which sets up the RecyclerView and adapter,
 * registers the load-more listener and requests page 1; each later page is requested from that
 * listener. Each response flattens the files of every record into plain URL strings, which replace
 * the adapter data on page 1 and are appended after that. Tapping a cell opens the full-size
 * viewer at that position over all URLs loaded so far.
 */
package cn.galvivel.android.ui.fragment.me

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicRecordsInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.mine.ViewBigImageActivity
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

class UserPhotoFragment : BaseFragment() {

    // Created in loadData and null until then, which is why every use goes through ?.
    private var mPhotoAdapter: PhotoAdapter? = null

    // Filled from the arguments in loadData; it is 0 when the arguments are absent or lack the
    // key.
    private var mUserId = 0

    companion object {

        private const val EXTRA_USER_ID = "extra_user_id"

        fun getInstance(userId: Int): UserPhotoFragment {
            val fragment = UserPhotoFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    override fun init() {
        loadData()
    }

    // Page counter shared by the load-more listener and the response handler; it starts at 1 and
    // only grows.
    private var mPage = 1

    private fun loadData() {

        mUserId = arguments?.getInt(EXTRA_USER_ID) ?: 0

        requireView().recycler_base.layoutManager = GridLayoutManager(mActivity, 3)
        (requireView().recycler_base.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        requireView().recycler_base.addItemDecoration(CommonItemDecoration(20, 0, 10, 10))

        mPhotoAdapter = PhotoAdapter()
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyText("暂无数据")
        mPhotoAdapter?.setEmptyView(emptyView)
        requireView().recycler_base.adapter = mPhotoAdapter
        mPhotoAdapter?.bindToRecyclerView(requireView().recycler_base)

        // The listener increments mPage before it sends the request, so when that response arrives
        // mPage is already past 1 and onNext appends instead of replacing.
        mPhotoAdapter?.setOnLoadMoreListener({
            loadPhoto(++mPage)
        }, requireView().recycler_base)

        loadPhoto(mPage)

        // The position indexes the adapter's URL list directly, because each grid cell holds
        // exactly one URL.
        mPhotoAdapter?.setOnItemClickListener { _, _, position ->
            ViewBigImageActivity.actionImgActivity(mActivity, position, mPhotoAdapter?.data as ArrayList<String>)
        }
    }

    private fun loadPhoto(page: Int) {

        val params = hashMapOf<String, Any>()
        params["user_id"] = mUserId
        params["page"] = page
        // The photo list sends type 1, where the video list sends 2 to the same loadMineDynamic
        // call.
        params["type"] = 1

        Api.getBaseModel().subscribe(
            mActivity,
            Api.getApiService().loadMineDynamic(params),
            object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>>() {
                override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                    if (t.isOk && t.data != null) {

                        // A record can hold several files, so one page may give more or fewer
                        // cells than records; for example, two records with three files and one
                        // file give four cells.
                        val list = arrayListOf<String>()
                        t.data.records.forEach {
                            it.files.forEach { info ->
                                list.add(info.url)
                            }
                        }

                        if (mPage == 1) {
                            mPhotoAdapter?.setNewData(list)
                        } else {
                            mPhotoAdapter?.addData(list)
                        }

                        // loadMoreComplete runs first for every successful response, and a page
                        // with no records then also ends loading so the listener stops asking for
                        // more.
                        mPhotoAdapter?.loadMoreComplete()
                        // A page without records is past the last one.
                        if (t.data.records.isNullOrEmpty()) {
                            mPhotoAdapter?.loadMoreEnd(true)
                        }
                    } else {
                        // A non-ok response or missing data ends paging, the same as a network
                        // error does in onError.
                        mPhotoAdapter?.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    mPhotoAdapter?.loadMoreEnd(true)
                }
            }
        )
    }

    private inner class PhotoAdapter : BaseQuickAdapter<String, BaseViewHolder>(R.layout.item_photo) {

        /**
         * Each item is a URL string, loaded into the cell's image view with shape_thumb_radius as
         * the placeholder.
         */
        override fun convert(helper: BaseViewHolder, item: String) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mContext,
                helper.getView(R.id.iv_photo_thumb),
                item,
                R.drawable.shape_thumb_radius
            )
        }
    }
}
