/*
 * Shows a paged, pull-to-refresh list of dynamic posts from one of three endpoints, chosen by the
 * type argument, and plays inline video through a single shared VideoView. init reads the
 * arguments, builds the list and its listeners, then calls loadData, which picks followDynamic,
 * loadPersonDynamic or discoveryDynamic for the current mPage. Each response either replaces the
 * adapter data on page 1 or appends to it, and ends load-more on an empty or failed page.
 * Scroll-idle and taps on a video container call startPlay, which moves the VideoView into that
 * row and records mCurPos; releaseVideoView stops it on refresh, pause, hide, destroy and row
 * detach. mPage is shared state: refresh and the scroll-top event reset it to 1, load-more adds 1,
 * and error handlers replace it with what loadMoreFailed returns.
 */
package cn.galvivel.android.ui.fragment.dynamic

import android.os.Bundle
import android.view.View
import android.widget.FrameLayout

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator
import androidx.swiperefreshlayout.widget.SwipeRefreshLayout

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicRecordsInfo
import cn.galvivel.android.entity.event.EventScrollTop
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.mine.ComplaintActivity
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.adapter.dynamic.DynamicAdapter
import cn.galvivel.android.ui.popup.DynamicMorePopup
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.player.PortraitWhenFullScreenController
import cn.galvivel.android.ui.weight.player.VideoUtils
import cn.galvivel.android.utils.loadMoreFailed
import cn.galvivel.android.utils.AnimationUtils
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.autoPlayVideo
import cn.galvivel.android.utils.scrollToTop
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.TitleView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.enums.PopupPosition

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Create instances through getInstance so the arguments hold the type and user id. With no
 * arguments the type lookup is null, so loadData falls to the discovery request and the adapter is
 * built with false.
 */
class FindDynamicFragment : BaseFragment() {

    /**
     * Read once in init and sent only by loadPersonDynamic as user_id.
     */
    private var mUserId = 0
    /**
     * One player shared by every row; startPlay moves it between rows' video_container views
     * instead of creating one per row.
     */
    private var mVideoView: VideoView<IjkPlayer>? = null
    private var mController: StandardVideoController? = null

    /**
     * Set in initView after the adapter exists; setUserVisibleHint checks it because it can run
     * before init, when the lateinit adapter is not yet assigned.
     */
    private var hasInit = false

    /**
     * One-based page number sent with the next request.
     */
    private var mPage = 1
    private lateinit var mDynamicAdapter: DynamicAdapter
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * Updated only when scrolling comes to rest, then handed to scrollToTop by the scroll-top
     * event.
     */
    private var mFirstVisibleItemPosition = 0

    /**
     * 当前播放的视频的position
     */
    private var mCurPos = -1

    /**
     * 最后一次显示的视频的position
     */
    private var mLastPos = -1

    /**
     * List types passed to getInstance; loadData and the adapter flag branch on them.
     */
    companion object {
        const val TYPE_FOLLOWED = 1
        const val TYPE_FIND = 2
        const val TYPE_USER = 3

        private const val EXTRA_TYPE = "extra_type"
        private const val EXTRA_USERID = "extra_userId"

        /**
         * A null userId is stored as 0, so mUserId is never null after init.
         */
        fun getInstance(type: Int, userId: Int? = 0): FindDynamicFragment {
            return FindDynamicFragment().apply {
                arguments = Bundle().apply {
                    putInt(EXTRA_TYPE, type)
                    putInt(EXTRA_USERID, userId ?: 0)
                }
            }
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.fragment_find_dynamic
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun init() {
        mUserId = arguments?.getInt(EXTRA_USERID) ?: 0
        initView()
        loadData()
    }

    /**
     * Any type other than TYPE_FOLLOWED or TYPE_USER, including TYPE_FIND and a missing type,
     * loads the discovery feed.
     */
    private fun loadData() {
        when (arguments?.getInt(EXTRA_TYPE)) {
            TYPE_FOLLOWED -> {
                followDynamic()
            }
            TYPE_USER -> {
                loadPersonDynamic()
            }
            else -> {
                discoveryDynamic()
            }
        }
    }

    /**
     * Page 1 replaces the list and later pages append. An empty records list still calls
     * loadMoreComplete and then loadMoreEnd(true); for example, page 3 coming back empty appends
     * nothing and stops further load-more. A non-ok response or null data only ends load-more and
     * leaves the rows as they are.
     */
    private fun followDynamic() {
        Api.getBaseModel()
            .subscribe(mActivity, Api.getApiService().loadFollowing(mPage),
                object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>>() {
                    override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic).isRefreshing = false
                        if (t.isOk && t.data != null) {
                            if (mPage == 1) {
                                mDynamicAdapter.setNewData(t.data?.records)
                            } else {
                                mDynamicAdapter.addData(t.data?.records!!)
                            }
                            mDynamicAdapter.loadMoreComplete()
                            if (t.data?.records?.isEmpty()!!) {
                                mDynamicAdapter.loadMoreEnd(true)
                            }
                        } else {
                            mDynamicAdapter.loadMoreEnd(true)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic).isRefreshing = false
                        // The page number becomes whatever loadMoreFailed returns for this adapter
                        // and page.
                        mPage = loadMoreFailed(mDynamicAdapter, mPage)
                    }
                })
    }

    /**
     * Same paging rules as followDynamic, with one extra case handled first.
     */
    private fun discoveryDynamic() {
        Api.getBaseModel()
            .subscribe(mActivity, Api.getApiService().loadDiscovery(mPage),
                object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>>() {
                    override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic)?.isRefreshing = false
                        // On page 1 with null data the list is cleared to an empty list, so the
                        // empty view set in initView shows. It returns before any load-more state
                        // changes, whether or not the response was ok.
                        if (mPage == 1 && t.data == null) {
                            mDynamicAdapter.setNewData(ArrayList())
                            return
                        }
                        if (t.isOk && t.data != null) {
                            if (mPage == 1) {
                                mDynamicAdapter.setNewData(t.data?.records)
                            } else {
                                mDynamicAdapter.addData(t.data?.records!!)
                            }
                            mDynamicAdapter.loadMoreComplete()
                            if (t.data?.records?.isEmpty()!!) {
                                mDynamicAdapter.loadMoreEnd(true)
                            }
                        } else {
                            mDynamicAdapter.loadMoreEnd(true)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic).isRefreshing = false
                        mPage = loadMoreFailed(mDynamicAdapter, mPage)
                    }
                })
    }

    /**
     * The user feed takes its page and user id as a map instead of a single page argument.
     */
    private fun loadPersonDynamic() {
        val hashMapOf = HashMap<String, Any>()
        hashMapOf["user_id"] = mUserId
        hashMapOf["page"] = mPage
        Api.getBaseModel()
            .subscribe(mActivity, Api.getApiService().loadMineDynamic(hashMapOf),
                object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>>() {
                    override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic).isRefreshing = false
                        if (t.isOk && t.data != null) {
                            if (mPage == 1) {
                                mDynamicAdapter.setNewData(t.data?.records)
                            } else {
                                mDynamicAdapter.addData(t.data?.records!!)
                            }
                            mDynamicAdapter.loadMoreComplete()
                            if (t.data?.records?.isEmpty()!!) {
                                mDynamicAdapter.loadMoreEnd(true)
                            }
                        } else {
                            mDynamicAdapter.loadMoreEnd(true)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic).isRefreshing = false
                        mPage = loadMoreFailed(mDynamicAdapter, mPage)
                    }
                })
    }

    /**
     * The video view is built first, so the scroll and click listeners added below always find
     * mVideoView set.
     */
    private fun initView() {
        initVideoView()
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic)
            .setColorSchemeColors(ContextCompat.getColor(mActivity!!, R.color.colorAccent))

        (requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic).itemAnimator as SimpleItemAnimator)
            .supportsChangeAnimations = false
        // Kept in a field because the scroll listener and startPlay query it for visible positions
        // and row views.
        mLayoutManager = LinearLayoutManager(mActivity)
        requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic).layoutManager = mLayoutManager
        // The adapter flag is true only for the discovery type.
        mDynamicAdapter = DynamicAdapter((arguments?.getInt(EXTRA_TYPE) == TYPE_FIND))
        requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic).adapter = mDynamicAdapter
        hasInit = true
        mDynamicAdapter.bindToRecyclerView(requireView().findViewById(R.id.recycler_find_dynamic))
        val emptyView = EmptyView(mActivity)
        emptyView.setEmptyImg(R.mipmap.img_empty_icon)
        // Shown whenever the adapter has no rows, such as after the page-1 null-data case in
        // discoveryDynamic.
        emptyView.setEmptyText("这个人很懒,什么也没留下~")
        mDynamicAdapter.emptyView = emptyView
        requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic)
            ?.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                // startPlay puts the player at index 0 of video_container, so a detached row whose
                // first child is the shared player is the playing row. It is released unless full
                // screen, so playback keeps going after the row scrolls away behind a full-screen
                // player.
                override fun onChildViewDetachedFromWindow(view: View) {
                    val frameLayout = view.findViewById<FrameLayout>(R.id.video_container)
                    val childAt = frameLayout?.getChildAt(0)
                    if (childAt != null && childAt == mVideoView && !mVideoView?.isFullScreen!!) {
                        releaseVideoView()
                    }
                }

                override fun onChildViewAttachedToWindow(view: View) {}
            })

        requireView().findViewById<RecyclerView>(R.id.recycler_find_dynamic)?.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Autoplay is decided only once scrolling stops, never mid-fling; a negative
                // result from autoPlayVideo means no row gets played.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    mFirstVisibleItemPosition = mLayoutManager.findFirstVisibleItemPosition()
                    val autoPlayVideo = autoPlayVideo(recyclerView, mDynamicAdapter.data)
                    if (autoPlayVideo >= 0) {
                        startPlay(autoPlayVideo)
                    }
                }
            }
        })

        mDynamicAdapter.setOnItemChildClickListener(object : BaseQuickAdapter.OnItemChildClickListener {
            override fun onItemChildClick(
                adapter: BaseQuickAdapter<Any, BaseViewHolder>,
                view: View,
                position: Int
            ) {
                // The row is read by position at click time; the popup callback below keeps using
                // this position and this info.
                val info = mDynamicAdapter.data[position]
                when (view.id) {
                    R.id.iv_user_avatar -> {
                        info.user?.id?.let {
                            PersonCenterActivity.actionPersonCenter(mActivity!!, it)
                        }
                    }
                    R.id.iv_dynamic_more -> {
                        XPopup.Builder(mActivity).atView(view).hasShadowBg(false)
                            .popupPosition(PopupPosition.Bottom)
                            .asCustom(DynamicMorePopup(mActivity!!, {
                                // Choice 0 removes the row from the local list only; choice 1
                                // opens a complaint about the post author.
                                when (it) {
                                    0 -> {
                                        mDynamicAdapter.remove(position)
                                    }
                                    1 -> {
                                        ComplaintActivity.actionComplaint(mActivity!!, "Post", info.user?.id!!)
                                    }
                                }
                            })).show()
                    }
                    R.id.ll_like_container -> {
                        val likeStateView = view.findViewById<View>(R.id.iv_like_state)
                        AnimationUtils.startMainBottomAnimation(likeStateView)
                        // The animation plays at once, while the like state and count change only
                        // when the server answers ok.
                        likeDynamic(info.id, position)
                    }
                    R.id.video_container -> {
                        // Full screen starts before startPlay; if this row is already playing,
                        // startPlay returns at once and the same playback just goes full screen.
                        mVideoView?.startFullScreen()
                        startPlay(position)
                    }
                }
            }
        })

        //刷新监听
        requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic)
            .setOnRefreshListener(object : SwipeRefreshLayout.OnRefreshListener {
                override fun onRefresh() {
                    // The player is released before reloading because page 1 replaces every row it
                    // could be attached to.
                    mPage = 1
                    releaseVideoView()
                    loadData()
                }
            })

        //上拉加载
        mDynamicAdapter.setOnLoadMoreListener(object : BaseQuickAdapter.RequestLoadMoreListener {
            override fun onLoadMoreRequested() {
                // The page is raised before the request, so the error handler gets the page that
                // failed.
                mPage += 1
                loadData()
            }
        }, requireView().findViewById(R.id.recycler_find_dynamic))
    }

    /**
     * 初始化VideoView
     */
    private fun initVideoView() {
        mVideoView = VideoView(mActivity!!)
        mVideoView?.apply {
            // Looping keeps the player from reaching the end of a clip, so it only returns to idle
            // through release.
            setLooping(true)
            setScreenScaleType(5)
            // The controller gets a title component and a gesture component and may follow device
            // orientation.
            mController = PortraitWhenFullScreenController(mActivity!!)
            mController?.addControlComponent(TitleView(mActivity))
            mController?.addControlComponent(GestureView(mActivity))
            mController?.setEnableOrientation(true)
            setVideoController(mController)
            setOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
                override fun onPlayStateChanged(playState: Int) {
                    // Reaching idle, as after release, detaches the player from its row and moves
                    // the playing position into mLastPos.
                    if (playState == VideoView.STATE_IDLE) {
                        VideoUtils.removeViewFormParent(mVideoView)
                        mLastPos = mCurPos
                        mCurPos = -1
                    }
                }
            })
        }
    }

    /**
     * Flips the row's liked state only after an ok response and moves the count to match: a post
     * not yet liked with 10 likes becomes liked with 11, and a second successful call brings it
     * back to 10. Errors are ignored, so the row stays unchanged.
     */
    fun likeDynamic(id: Int, position: Int) {
        Api.getBaseModel()
            .subscribe(mActivity, Api.getApiService().likeDynamic(id),
                object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t != null && t.isOk) {
                            val info = mDynamicAdapter.data[position]
                            info.isLiked = !info.isLiked
                            if (info.isLiked) {
                                info.total_likes = info.total_likes + 1
                            } else {
                                info.total_likes = info.total_likes - 1
                            }
                            mDynamicAdapter.notifyItemChanged(position)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    }

                })
    }

    /**
     * Playback never continues while the fragment is paused.
     */
    override fun onPause() {
        super.onPause()
        releaseVideoView()
    }

    /**
     * When a pager hides this page, every row is rebound and the player is released; nothing
     * happens on becoming visible.
     */
    override fun setUserVisibleHint(isVisibleToUser: Boolean) {
        super.setUserVisibleHint(isVisibleToUser)
        if (hasInit && !isVisibleToUser) {
            mDynamicAdapter.notifyDataSetChanged()
            releaseVideoView()
        }
    }

    /**
     * The player is released before the base class tears the fragment down.
     */
    override fun onDestroy() {
        releaseVideoView()
        super.onDestroy()
    }

    @Suppress("UNUSED")
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun onEventScrollTop(eventScrollTop: EventScrollTop) {
        // Reacts only to index 1 while this page is visible. Because of short-circuiting,
        // scrollToTop runs only when both of those hold, and its result decides whether page 1 is
        // reloaded with the refresh spinner shown.
        if (eventScrollTop.index == 1 && userVisibleHint &&
            scrollToTop(
                mFirstVisibleItemPosition,
                requireView().findViewById(R.id.recycler_find_dynamic)
            )
        ) {
            requireView().findViewById<SwipeRefreshLayout>(R.id.refresh_dynamic)?.isRefreshing = true
            mPage = 1
            loadData()
        }
    }

    /**
     * 释放VideoView
     */
    private fun releaseVideoView() {
        // Clears mCurPos at once; removing the player from its row is left to the idle-state
        // listener in initVideoView.
        if (mVideoView != null) {
            mVideoView?.release()
        }
        mCurPos = -1
    }

    /**
     * 开始播放
     */
    fun startPlay(position: Int) {
        // Asking for the row that is already playing does nothing; otherwise any current playback
        // is released first.
        if (mCurPos == position) {
            return
        }
        if (mCurPos != -1) {
            releaseVideoView()
        }
        val dynamic = mDynamicAdapter.data[position]
        // The URL comes from the first file, so the item at this position must have at least one
        // file.
        mVideoView?.setUrl(dynamic.files[0].url)
        val view = mLayoutManager.findViewByPosition(position)
        // If the row is not laid out, the method stops after setting the URL, and mCurPos stays -1
        // after any release above.
        if (view == null) {
            return
        }
        val frameLayout = view.findViewById<FrameLayout>(R.id.video_container)
        // The player is taken off its previous row first, because an Android view can have only
        // one parent at a time.
        VideoUtils.removeViewFormParent(mVideoView)
        frameLayout.addView(mVideoView, 0)
        // The player is registered with the manager under the "list" tag before it starts.
        VideoViewManager.instance().add(mVideoView, "list")
        mVideoView?.start()
        // For example, with row 2 playing, startPlay(5) releases the player, sets row 5's URL,
        // moves the player into row 5, starts it and ends with mCurPos equal to 5.
        mCurPos = position
    }
}
