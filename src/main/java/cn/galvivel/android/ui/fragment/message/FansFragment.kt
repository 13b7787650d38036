/*
 * Lists the user's fans page by page and lets each row be followed, unfollowed or opened as a
 * personal center. initView wires the adapter, the empty view and the load-more and child-click
 * listeners, and init then requests page one. mPage is shared state: load-more increments it
 * before calling loadFans, which replaces the list for page 1 and appends to it for any later
 * page. Follow and unfollow flip the row's isIs_followed flag only after the server answers OK.
 * They then redraw that single row and post EventRefreshFollow for other listeners.
 */
package cn.galvivel.android.ui.fragment.message

import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BasePageResponse
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventRefreshFollow
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.adapter.message.FansAdapter
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter

import kotlinx.android.synthetic.main.fragment_fans.*

import org.greenrobot.eventbus.EventBus

/**
 * 我的粉丝
 *
 */
class FansFragment: BaseFragment() {
    override fun getLayoutId(): Int = R.layout.fragment_fans

    /**
     * This 1-based page number is sent by loadFans and is only ever increased here, so each
     * load-more asks for the next page.
     */
    private var mPage = 1
    private lateinit var mFansAdapter: FansAdapter

    override fun init() {
        initView()
        loadFans()
    }

    private fun initView() {
        recycler_fans.layoutManager = LinearLayoutManager(mActivity)
        (recycler_fans.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false // 禁止更新动画
        mFansAdapter = FansAdapter()
        val empty = EmptyView(mActivity)
        empty.setEmptyImg(R.mipmap.icon_friends_empty)
        empty.setEmptyText("还没有人关注你")
        mFansAdapter.bindToRecyclerView(recycler_fans) // 必须放在setEmptyView上方
        mFansAdapter.setEmptyView(empty)
        recycler_fans.adapter = mFansAdapter
        mFansAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // Example: once page 1 is shown, reaching the end sets mPage to 2, and loadFans
                // appends that page's records.
                mPage++
                loadFans()
            }
        }, recycler_fans)
        // RecyclerView点击事件监听
        mFansAdapter.setOnItemChildClickListener { _, view, position ->
            val anchorInfo = mFansAdapter.data[position]
            when (view.id) {
                // 关注
                R.id.tv_followed_state -> {
                    // The current flag decides which call is made: a followed fan is unfollowed
                    // and any other fan is followed, while the flag itself changes only in the
                    // success callback.
                    if (anchorInfo.isIs_followed) {
                        this.unFollow(anchorInfo.id, position, anchorInfo)
                    } else {
                        this.follow(anchorInfo.id, position, anchorInfo)
                    }
                }
                // 打开个人中心
                R.id.cl_friends_container -> {
                    PersonCenterActivity.actionPersonCenter(mActivity, anchorInfo.id)
                }
            }
        }
    }

    /**
     * 关注
     */
    private fun follow(userId: Int, position: Int, data: AnchorInfo) {
        // The follow request takes the id as text, while unFollow passes the Int directly.
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().follow(userId.toString()), object : ObserverResponseListener<BaseResponse<Any>>(){
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk) {
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    // The flag is toggled rather than set to true, so it ends up opposite to the
                    // state that chose this call.
                    data.isIs_followed = !data.isIs_followed
                    mFansAdapter.notifyItemChanged(position)
                } else {
                    showMessage(t?.message)
                }
            }
            // Failures are ignored, so the row keeps its old follow state.
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        })
    }

    /**
     * 取消关注
     */
    private fun unFollow(userId: Int, position: Int, data: AnchorInfo) {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().unfollow(userId), object : ObserverResponseListener<BaseResponse<Any>>(){
            override fun onNext(t: BaseResponse<Any>?) {
                if (t != null && t.isOk) {
                    EventBus.getDefault().post(EventRefreshFollow(true))
                    data.isIs_followed = !data.isIs_followed
                    mFansAdapter.notifyItemChanged(position)
                } else {
                    showMessage(t?.message)
                }
            }
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
            }
        })
    }

    /**
     * 加载我的粉丝
     */
    private fun loadFans() {
        Api.getBaseModel().subscribe(mActivity, Api.getApiService().loadFans(mPage, UserDao.userId), object : ObserverResponseListener<BaseResponse<BasePageResponse<AnchorInfo>>>(){
            override fun onNext(t: BaseResponse<BasePageResponse<AnchorInfo>>) {
                if (t.isOk) {
                    if (mPage == 1) {
                        // Null records become an empty list, so page 1 then leaves the adapter
                        // with no rows.
                        mFansAdapter.setNewData(t.data.records ?: ArrayList())
                    } else {
                        mFansAdapter.addData(t.data.records ?: ArrayList())
                    }
                    // Ends the current load-more request first, and the check below then stops
                    // paging when the server reports no more pages.
                    mFansAdapter.loadMoreComplete()
                    // The last page ends load-more.
                    if (!t.data.isHas_more) {
                        mFansAdapter.loadMoreEnd(true)
                    }
                } else {
                    // A not-OK answer stops further paging but keeps the rows already shown.
                    mFansAdapter.loadMoreEnd(true)
                }
            }
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                // A request error clears every loaded row, whichever page was asked for, and stops
                // further load-more.
                mFansAdapter.setNewData(ArrayList())
                mFansAdapter.loadMoreEnd(true)
            }
        })
    }
}
