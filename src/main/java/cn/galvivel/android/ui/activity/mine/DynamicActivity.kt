/*
 * Shows one user's posts in a paged list with pull-to-refresh, and the user id comes from the
 * launching intent. initView wires the adapter, the scroll and detach listeners and the item
 * clicks, then starts the first load. loadData replaces the list on page 1 and appends on later
 * pages. A single shared VideoView is moved into whichever row's video_container is playing, and
 * mCurPos records that row until releaseVideoView or the idle-state listener resets it to -1. Like
 * and delete taps call the API and patch the adapter data only when the call succeeds.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.TextView

import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import androidx.recyclerview.widget.SimpleItemAnimator

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicRecordsInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.adapter.dynamic.DynamicAdapter
import cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup
import cn.galvivel.android.ui.view.EmptyView
import cn.galvivel.android.ui.weight.player.PortraitWhenFullScreenController
import cn.galvivel.android.ui.weight.player.VideoUtils
import cn.galvivel.android.utils.loadMoreFailed
import cn.galvivel.android.utils.AnimationUtils
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.autoPlayVideo
import cn.galvivel.android.utils.showPopup
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.dueeeke.videocontroller.StandardVideoController
import com.dueeeke.videocontroller.component.GestureView
import com.dueeeke.videocontroller.component.TitleView
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView
import com.dueeeke.videoplayer.player.VideoViewManager

import kotlinx.android.synthetic.main.activity_my_dynamic.*

class DynamicActivity : BaseActivity() {

    // Page number sent with each request. Refresh resets it to 1, load-more increments it, and on
    // error it takes the value returned by loadMoreFailed.
    private var mPage: Int = 1
    lateinit var mDynamicAdapter: DynamicAdapter
    // 是否已经初始化
    private var hasInit = false

    /**
     * 当前正在播放的位置
     */
    private var mCurPos = -1

    /**
     * 上一次播放的位置
     */
    private var mLastPos = mCurPos

    // Kept so startPlay can find a row's item view; findViewByPosition returns null for rows that
    // are not laid out on screen.
    private lateinit var mLayoutManager: LinearLayoutManager

    /**
     * 视频控制器
     */
    private var mController: StandardVideoController? = null

    /**
     * 视图播放
     */
    var mVideoView: VideoView<IjkPlayer>? = null



    companion object {

        /**
         * Intent key for the user id; loadData reads it with a default of 0 when it is absent.
         */
        private const val EXTRA_USER_ID = "extra_user_id"

        /**
         * Opens the list for one user, passing the id as an Int extra.
         */
        fun actionDynamic(activity: Activity, userId: Int) {
            val intent = Intent(activity, DynamicActivity::class.java)
            intent.putExtra(EXTRA_USER_ID, userId)
            activity.startActivity(intent)
        }
    }



    override fun initView() {

        refresh_mine_dynamic.setColorSchemeColors(ContextCompat.getColor(this, R.color.colorAccent))

        (recycler_mine_dynamic.itemAnimator as SimpleItemAnimator).supportsChangeAnimations = false

        mLayoutManager = LinearLayoutManager(this)
        recycler_mine_dynamic.layoutManager = mLayoutManager
        mDynamicAdapter = DynamicAdapter(false, true)
        recycler_mine_dynamic.adapter = mDynamicAdapter
        loadData()
        hasInit = true
        // Once the adapter is bound, the empty view set below is shown whenever the adapter has no
        // records.
        mDynamicAdapter.bindToRecyclerView(recycler_mine_dynamic)
        val emptyView = EmptyView(this)
        emptyView.setEmptyImg(R.mipmap.img_empty_icon)
        emptyView.setEmptyText("这个人很懒,什么也没留下~")
        mDynamicAdapter.emptyView = emptyView

        // Creates the one player instance that every row reuses.
        initVideoView()

        //2.监听RecyclerView滑动状态并处理视频播放和释放
        if (recycler_mine_dynamic != null) {
            // When a row scrolls off screen while its container holds the shared player, playback
            // is released. Full screen is excluded because the player is then shown outside the
            // row and should keep running.
            recycler_mine_dynamic.addOnChildAttachStateChangeListener(object : RecyclerView.OnChildAttachStateChangeListener {
                override fun onChildViewAttachedToWindow(view: View) {}
                override fun onChildViewDetachedFromWindow(view: View) {
                    view.findViewById<FrameLayout>(R.id.video_container)?.let {
                        // Rows whose container has no child are not playing, so they are skipped.
                        val childAt = it.getChildAt(0) ?: return
                        if (childAt == mVideoView && mVideoView?.isFullScreen == false) {
                            releaseVideoView()
                        }
                    }

                }
            })
        }
        recycler_mine_dynamic.addOnScrollListener(object : RecyclerView.OnScrollListener() {
            override fun onScrollStateChanged(recyclerView: RecyclerView, newState: Int) {
                super.onScrollStateChanged(recyclerView, newState)
                // Auto-play is checked only once scrolling stops, not on every frame of a fling.
                // autoPlayVideo returns a negative value when no row should play.
                if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                    val pos = autoPlayVideo(recyclerView, mDynamicAdapter.data)
                    if (pos >= 0) {
                        startPlay(pos)
                    }
                }
            }
        })

        // Child clicks are dispatched by view id, and position indexes straight into the adapter
        // data.
        mDynamicAdapter.setOnItemChildClickListener { _, view, position ->
            val dynamicInfo = mDynamicAdapter.data[position]
            when (view.id) {
                R.id.iv_user_avatar -> {//查看用户详情
                    PersonCenterActivity.actionPersonCenter(this, dynamicInfo.user.id)
                }
                R.id.ll_like_container -> { //点赞,取消点赞
                    AnimationUtils.startMainBottomAnimation(view.findViewById(R.id.iv_like_state))
                    likeDynamic(dynamicInfo.id, position, view)
                }
                R.id.tv_dynamic_delete -> {//删除某条动态
                    // The delete request is sent only from the popup's confirm callback.
                    showPopup(this, BaseDeleteConfirmPopup(this, "确定删除该动态吗?") {
                        delDynamic(dynamicInfo.id, position)
                    }).show()
                }
                // Full screen is entered first. If this row is already playing, startPlay returns
                // early, so the tap only switches to full screen.
                R.id.video_container -> { //播放视频
                    mVideoView?.startFullScreen()
                    startPlay(position)
                }
            }
        }


        // Resetting to page 1 makes loadData replace the list instead of appending to it.
        refresh_mine_dynamic.setOnRefreshListener {
            mPage = 1
            loadData()
        }
        //上拉加载
        mDynamicAdapter.setOnLoadMoreListener({
            // The page is advanced before the request is sent; loadMoreFailed decides the page to
            // keep if the request fails.
            mPage++
            loadData()
        }, recycler_mine_dynamic)
    }

    /**
     * 删除动态
     */
    fun delDynamic(id: Int, position: Int) {
        // On success the post is looked up by id rather than by the tapped position. If it is no
        // longer in the list, nothing is removed.
        Api.getBaseModel().subscribe(this, Api.getApiService().delDynamic(id),
                object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk == true) {
                            // Removes the deleted post wherever it stands now; the list may have
                            // changed since the delete was tapped.
                            val index = mDynamicAdapter.data.indexOfFirst { it.id == id }
                            if (index >= 0) mDynamicAdapter.remove(index)
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage("删除动态失败")
                    }
                })
    }

    /**
     * 点赞,取消点赞
     */
    fun likeDynamic(id: Int, position: Int, view: View) {
        // On success the row is updated in place through the clicked view, without notifying the
        // adapter; the heart icon and the count both follow the new isLiked value.
        Api.getBaseModel().subscribe(this, Api.getApiService().likeDynamic(id),
                object : ObserverResponseListener<BaseResponse<Any>>() {
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t?.isOk == true) {
                            //更新数据
                            mDynamicAdapter.data[position].isLiked = !mDynamicAdapter.data[position].isLiked
                            // Example: isLiked false and 5 likes flips to isLiked true,
                            // total_likes becomes 6 and the filled heart is shown. A second tap
                            // goes back to 5 with the empty heart.
                            mDynamicAdapter.data[position].total_likes = if (mDynamicAdapter.data[position].isLiked) {
                                view.findViewById<ImageView>(R.id.iv_like_state).setImageResource(R.mipmap.icon_like_heart)
                                mDynamicAdapter.data[position].total_likes + 1
                            } else {
                                view.findViewById<ImageView>(R.id.iv_like_state).setImageResource(R.mipmap.icon_unlike_heart)
                                mDynamicAdapter.data[position].total_likes - 1
                            }
                            view.findViewById<TextView>(R.id.tv_dynamic_like).text = mDynamicAdapter.data[position].total_likes.toString()
                        } else {
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        showMessage(e?.localizedMessage)
                    }

                })
    }


    /**
     * 加载数据
     */
    private fun loadData() {
        // A missing extra sends user_id 0.
        val userId = intent.getIntExtra(EXTRA_USER_ID, 0)
        val map = hashMapOf<String, Any>()
        map["user_id"] = userId
        map["page"] = mPage
        Api.getBaseModel().subscribe(this, Api.getApiService().loadMineDynamic(map),
                object : ObserverResponseListener<BaseResponse<DynamicRecordsInfo>>() {
                    override fun onNext(t: BaseResponse<DynamicRecordsInfo>) {
                        refresh_mine_dynamic.isRefreshing = false
                        // An empty records list on any page marks load-more as ended, for example
                        // page 3 returning nothing. A response that is not ok, or has no data,
                        // also ends load-more.
                        if (t.isOk && t.data != null) {
                            if (mPage == 1) {
                                // Page 1 replaces all rows, which is how both pull-to-refresh and
                                // the first load reset the list.
                                mDynamicAdapter.setNewData(t.data.records)
                            } else {
                                mDynamicAdapter.addData(t.data.records)
                            }
                            mDynamicAdapter.loadMoreComplete()
                            if (t.data.records.isEmpty()) {
                                mDynamicAdapter.loadMoreEnd(true)
                            }
                        } else {
                            mDynamicAdapter.loadMoreEnd(true)
                        }
                    }

                    override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                        // The refresh spinner is stopped on both the success and the error path,
                        // so it cannot stay visible.
                        refresh_mine_dynamic.isRefreshing = false
                        showMessage(e?.localizedMessage)
                        mPage = loadMoreFailed(mDynamicAdapter, mPage)
                    }
                }, true, false)
    }

    // Layout that provides the refresh_mine_dynamic and recycler_mine_dynamic views used through
    // synthetic properties.
    override fun getLayoutId(): Int = R.layout.activity_my_dynamic
    override fun getPageName(): String = "我的动态页"


    override fun onPause() {
        super.onPause()
        // Playback stops when the screen leaves the foreground. Because mCurPos is reset, the next
        // idle scroll can start a row again.
        releaseVideoView()
    }

    override fun onDestroy() {
        // The player is released before the base class tears the activity down.
        releaseVideoView()
        super.onDestroy()
    }

    private fun initVideoView() {
        //2.创建播放器
        mVideoView = VideoView(this)
        // Looping plays each clip continuously until it is released or replaced.
        mVideoView?.setLooping(true)
        mVideoView?.setScreenScaleType(VideoView.SCREEN_SCALE_CENTER_CROP)
        // The controller gets a title bar and gesture handling, and orientation switching for full
        // screen.
        mController = PortraitWhenFullScreenController(this)
        //3.创建控制器
        mController?.addControlComponent(TitleView(this))
        mController?.addControlComponent(GestureView(this))
        //竖屏全屏播放
        mController?.setEnableOrientation(true)
        mVideoView?.setVideoController(mController)
        //4.监听播放器状态
        mVideoView?.setOnStateChangeListener(object : VideoView.SimpleOnStateChangeListener() {
            override fun onPlayStateChanged(playState: Int) {
                // When the player returns to idle, for example after release, it is detached from
                // its row and the row it was playing moves to mLastPos.
                if (playState == VideoView.STATE_IDLE) {
                    VideoUtils.removeViewFormParent(mVideoView)
                    mLastPos = mCurPos
                    mCurPos = -1
                }
            }
        })
    }

    // Clearing mCurPos means a later startPlay for the same row is not skipped as already playing.
    private fun releaseVideoView() {
        mVideoView?.release()
        mCurPos = -1
    }


    /**
     * 开始播放
     * @param position
     */
    fun startPlay(position: Int) {
        // Tapping or auto-playing the row that is already playing does nothing.
        if (mCurPos == position) return
        // Any other row that is playing is released before the new one starts.
        if (mCurPos != -1) {
            releaseVideoView()
        }

        val dynamicInfo = mDynamicAdapter.data[position]

        // Only the first attached file's url is played. The url is set before the row lookup, so
        // an off-screen row returns early with the url set but nothing started.
        mVideoView?.setUrl(dynamicInfo.files[0].url)
        val itemView: View = mLayoutManager.findViewByPosition(position) ?: return
        val layout = itemView.findViewById<FrameLayout>(R.id.video_container)
        // A View can have only one parent, so the player is taken out of its previous container
        // first. Index 0 places it behind the container's other children.
        VideoUtils.removeViewFormParent(mVideoView)
        layout.addView(mVideoView, 0)
        // The player is registered with VideoViewManager under the "list" tag.
        VideoViewManager.instance().add(mVideoView, "list") //加入缓存
        mVideoView?.start()
        // The position is recorded only after playback starts. An early return above leaves
        // mCurPos unchanged.
        mCurPos = position
    }


}
