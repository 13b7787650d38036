/*
 * Lists a user's videos in a two-column grid, loading pages of dynamic records with type 2 from
 * the same endpoint the photo list uses. init reads the user id, sets up the RecyclerView and
 * adapter, requests page 1, and then registers the load-more listener that requests each following
 * page. Unlike the photo list, the adapter holds whole records rather than URLs. Each cell and
 * each click use only the first file of a record: its cover thumbnail for display and its URL for
 * the preview.
 */
package cn.galvivel.android.ui.fragment.me

import android.os.Bundle

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.entity.dynamic.DynamicRecordsInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.dynamic.VideoPreviewActivity
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

import kotlinx.android.synthetic.main.fragment_recyclerview.view.*

class UserVideoFragment : BaseFragment() {

    // It is 0 when the arguments are absent or lack the key, and it is then sent as user_id
    // unchanged.
    private var mUserId: Int = 0

    companion object {

        private const val EXTRA_USER_ID = "extra_user_id"

        fun getInstance(userId: Int): UserVideoFragment {
            val fragment = UserVideoFragment()
            val bundle = Bundle()
            bundle.putInt(EXTRA_USER_ID, userId)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun getLayoutId(): Int = R.layout.fragment_recyclerview

    override fun init() {
        mUserId = arguments?.getInt(EXTRA_USER_ID) ?: 0

        requireView().recycler_base.layoutManager = GridLayoutManager(mActivity, 2)
        (requireView().recycler_base.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        requireView().recycler_base.addItemDecoration(
            CommonItemDecoration(
                20,
                20,
                38962
            )
        )

        // mVideoAdapter is declared at the bottom of the class and stays null until this point.
        mVideoAdapter = VideoAdapter()

        val mEmptyView = EmptyView(mActivity)
        mEmptyView.setEmptyText("暂无数据")
        mVideoAdapter?.setEmptyView(mEmptyView)
        requireView().recycler_base.adapter = mVideoAdapter
        mVideoAdapter?.bindToRecyclerView(requireView().recycler_base)

        loadVideo(mPage)

        // mPage is incremented before the request, so by the time onNext runs it no longer equals
        // 1 and that page is appended.
        mVideoAdapter?.setOnLoadMoreListener({ loadVideo(++mPage) }, requireView().recycler_base)

        mVideoAdapter?.setOnItemClickListener { _, _, position ->
            val item = mVideoAdapter!!.data[position]
            // Only the record's first file is previewed, passing its URL together with its cover
            // thumbnail.
            val file = item.files[0]
            VideoPreviewActivity.actionVideoPreview(mActivity, file.url, file.cover.thumb)
        }
    }

    // Shared page counter that starts at 1; only the load-more listener advances it.
    private var mPage = 1

    private fun loadVideo(page: Int) {

        val params = hashMapOf<String, Any>()
        params["user_id"] = mUserId
        params["page"] = page
        params["type"] = 2

        Api.getBaseModel().subscribe(
            mActivity,
            Api.getApiService().loadMineDynamic(params),
            object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo?>>() {
                override fun onNext(t: BaseResponse<DynamicRecordsInfo?>) {
                    if (t.isOk && t.data != null) {
                        if (mPage == 1) {
                            // Page 1 replaces the adapter contents; an empty list leaves the empty
                            // view showing.
                            mVideoAdapter?.setNewData(t.data?.records ?: arrayListOf())
                        } else {
                            mVideoAdapter?.addData(t.data?.records ?: arrayListOf())
                        }
                        mVideoAdapter?.loadMoreComplete()
                        // A page without records is past the last one.
                        if (t.data?.records.isNullOrEmpty()) {
                            mVideoAdapter?.loadMoreEnd(true)
                        }
                    } else {
                        // A non-ok response or missing data ends paging, just as an empty page
                        // does.
                        mVideoAdapter?.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    mVideoAdapter?.loadMoreEnd(true)
                }
            }
        )
    }

    private inner class VideoAdapter : BaseQuickAdapter<DynamicInfo, BaseViewHolder>(R.layout.item_video) {

        /**
         * The thumbnail comes from the first file's cover, the same file the click handler
         * previews, and it loads without a placeholder.
         */
        override fun convert(helper: BaseViewHolder, item: DynamicInfo) {
            ImageLoaderUtil.loadImg(
                mContext,
                helper.getView(R.id.iv_video_thumb),
                item.files[0].cover.thumb
            )
        }
    }

    private var mVideoAdapter: VideoAdapter? = null

}
