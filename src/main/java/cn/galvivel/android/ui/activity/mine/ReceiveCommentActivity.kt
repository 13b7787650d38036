/*
 * Shows a paged list of the ratings received by the current user and opens a rated user's profile
 * on tap. initView wires the list and its callbacks, then requests the first page. Pull-to-refresh
 * and load-more both call loadUserRating. They share mPage: refresh resets it to 1 and load-more
 * increments it before the request. The response handler uses mPage to choose between replacing
 * the list and appending to it.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.user.RatingRecordInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.adapter.CommentAdapter
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.activity_receive_comment.*

class ReceiveCommentActivity : BaseActivity(),
    SwipeRefreshLayout.OnRefreshListener {
    // Page number sent with each request. A value of 1 makes the response replace the list, and
    // any higher value makes it append.
    private var mPage: Int = 1
    // Assigned in initView before the first request, because every response callback uses it.
    private lateinit var mCommentAdapter: CommentAdapter

    override fun getPageName(): String? {
        return "我的评价页"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_receive_comment
    }

    override fun initView() {
        refresh_comment?.setColorSchemeColors(this.resources.getColor(R.color.colorAccent))
        recycler_comment.layoutManager = LinearLayoutManager(this)          //设置布局管理器
        mCommentAdapter = CommentAdapter()
        recycler_comment.adapter = mCommentAdapter
            //空页面
                val emptyView = EmptyView(this)
                emptyView.setEmptyText("暂无评价页面")
            // Shown by the adapter whenever its data is empty, for example after page 1 comes back
            // with no records.
            mCommentAdapter.emptyView = emptyView
            //获取评价信息
            loadUserRating()
            //刷新
            refresh_comment.setOnRefreshListener(this)
            //加载更多
        mCommentAdapter.setOnLoadMoreListener(BaseQuickAdapter.RequestLoadMoreListener {
            // Incremented before the request so that it asks for the next page; after pages 1 and
            // 2 have loaded, this sends page 3.
            mPage++
            loadUserRating()
        }, recycler_comment)
        //点击
        mCommentAdapter.setOnItemClickListener { _, _, position ->
            val userId = mCommentAdapter.data[position].user.id
            // The position indexes the adapter's current data, so the id belongs to the row that
            // was tapped.
            PersonCenterActivity.actionPersonCenter(this, userId)
        }

    }

    /**
     * 加载评价信息
     */
    private fun loadUserRating() {
        // The user id and page number are the only request parameters.
        val map: HashMap<String, Any> = HashMap()
        map["user_id"] = UserDao.userId
        map["page"] = mPage
        Api.getBaseModel().subscribe(this,
            Api.getApiService().loadUserRating(map),
            object :
                ObserverResponseListener<BaseResponse<BasePageResponse<RatingRecordInfo>>>() {
                override fun onNext(responseInfo: BaseResponse<BasePageResponse<RatingRecordInfo>>) {
                    // Stops the refresh spinner for every response, successful or not.
                    refresh_comment?.isRefreshing = false
                    if (responseInfo.isOk()) {
                        val data = responseInfo.data
                        if (data?.records != null) {
                            // A refresh or first load gives mPage 1, so the records replace
                            // whatever was shown; later pages are appended below.
                            if (mPage == 1) {
                                mCommentAdapter.setNewData(data.records)
                            } else {
                                mCommentAdapter.addData(data.records!!)
                            }
                            // Marks this page as done so that the adapter can trigger the next
                            // load-more.
                            mCommentAdapter.loadMoreComplete()
                        } else {
                            // With no records on page 1 the list is cleared so the empty view
                            // appears, and on any page paging stops here.
                            if (mPage == 1) {
                                mCommentAdapter.setNewData(arrayListOf())
                            }
                            mCommentAdapter.loadMoreEnd(true)
                        }
                    } else {
                        // A response that is not OK also ends paging, so no further pages are
                        // requested.
                        mCommentAdapter.loadMoreEnd(true)
                    }
                }

                override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                    refresh_comment?.isRefreshing = false
                    // A failed request ends paging the same way; mPage keeps the value it was
                    // given before the request.
                    mCommentAdapter.loadMoreEnd(true)
                }
            }, true, false)
    }

    override fun onRefresh() {
        // Returns to the first page so the next response replaces the list rather than appending
        // to it.
        mPage = 1
        loadUserRating()
    }

    companion object {

        /**
         * Starts this screen; it needs no extras because the user id comes from UserDao.
         */
        fun actionReceiveComment(activity: Activity) {
            val intent = Intent(activity, ReceiveCommentActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
