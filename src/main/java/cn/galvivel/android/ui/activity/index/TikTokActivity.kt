/*
 * Shows one anchor's videos as a vertical, full-screen pager with a single shared player that
 * moves to whichever page is selected. The anchor passed in the launch intent becomes the first
 * page, and more entries for the same user id are fetched page by page as the user scrolls
 * forward. A page-change listener tracks the scroll direction, starts playback on the newly
 * selected page and pauses or resumes the preload manager around the current position. Swiping
 * horizontally either closes the screen or opens the personal center for the anchor being played.
 */
package cn.galvivel.android.ui.activity.index

import android.content.Context
import android.content.Intent
import android.view.View

import androidx.viewpager.widget.ViewPager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.adapter.TiktokAdapter
import cn.galvivel.android.ui.view.VerticalViewPager
import cn.galvivel.android.ui.weight.player.TikTokController
import cn.galvivel.android.ui.weight.player.TikTokRenderViewFactory
import cn.galvivel.android.ui.weight.player.VideoUtils
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.cache.PreloadManager
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.billy.android.swipe.SmartSwipe
import com.billy.android.swipe.SmartSwipeWrapper
import com.billy.android.swipe.SwipeConsumer
import com.billy.android.swipe.consumer.BezierBackConsumer
import com.billy.android.swipe.listener.SimpleSwipeListener
import com.dueeeke.videoplayer.ijk.IjkPlayer
import com.dueeeke.videoplayer.player.VideoView

class TikTokActivity : BaseActivity() {
    override fun getLayoutId() = R.layout.activity_tiktok

    override fun getPageName() = "形象视频列表页"

    override fun getTranslucentStatus() = translucentStatus
    private val translucentStatus = true

    /**
     * One player instance is shared by all pages, and startPlay detaches it and re-adds it to the
     * selected page's container.
     */
    private var mVideoView: VideoView<IjkPlayer>? = null
    private lateinit var mController: TikTokController
    private lateinit var mPreloadManager: PreloadManager
    /**
     * -1 means nothing is playing yet. After playback starts it holds the adapter index of the
     * playing page, which the swipe listener and the page listener both read.
     */
    private var mCurPos: Int = -1
    private lateinit var mTiktokAdapter: TiktokAdapter
    /**
     * Incremented before each request, so the first request sends page 1.
     */
    private var mPage: Int = 0
    private var mUserId: Int = 0

    override fun initView() {
        initViewPager()
        initVideoView()

        //预加载
        loadUserVideo(true)
        //开始播放
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager)?.post {
            startPlay(0)
        }

        //右滑返回，左滑进入个人中心页
        SmartSwipe.wrap(this)
                .addConsumer(BezierBackConsumer())
                .enableHorizontal()
                .addListener(object : SimpleSwipeListener() {
                    override fun onSwipeOpened(wrapper: SmartSwipeWrapper?, consumer: SwipeConsumer?, direction: Int) {
                        when (direction) {
                            SwipeConsumer.DIRECTION_LEFT -> finish()
                            // Uses mCurPos to look up the id of the anchor whose video is
                            // currently playing.
                            SwipeConsumer.DIRECTION_RIGHT -> PersonCenterActivity.actionPersonCenter(this@TikTokActivity, mTiktokAdapter.getData()[mCurPos].id)
                        }
                    }
                })

        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).setOnPageChangeListener(object : ViewPager.SimpleOnPageChangeListener() {
            // Set to the pager's item when a drag starts, so later scroll callbacks can compare
            // against it.
            private var mCurItem: Int = -1
            private var mIsReverseScroll: Boolean = false

            override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {
                super.onPageScrolled(position, positionOffset, positionOffsetPixels)
                if (position == mCurItem) {
                    //未滑动
                    return
                }
                // A drag that starts on item 3 and reports position 2 is a reverse scroll, and a
                // report of 3 leaves the flag unchanged.
                mIsReverseScroll = position < mCurItem
            }

            override fun onPageSelected(position: Int) {
                super.onPageSelected(position)
                // Skips the callback when the page that is already playing is selected again.
                if (position == mCurPos) return
                startPlay(position)
                // New entries are fetched only on forward scrolls.
                if (!mIsReverseScroll) {
                    //预加载
                    loadUserVideo(true)
                }
            }

            override fun onPageScrollStateChanged(state: Int) {
                super.onPageScrollStateChanged(state)
                if (state == ViewPager.SCROLL_STATE_DRAGGING) {
                    //记录开始滑动时的位置
                    mCurItem = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).currentItem
                }
                // Preloading around mCurPos is paused while dragging or settling and resumed once
                // the pager is idle, using the direction of the last scroll.
                if (state == ViewPager.SCROLL_STATE_IDLE) {
                    // 恢复当前播放位置的前后预加载
                    mPreloadManager.resumePreload(mCurPos, mIsReverseScroll)
                } else {
                    // 停止当前播放位置前后的预加载
                    mPreloadManager.pausePreload(mCurPos, mIsReverseScroll)
                }
            }

        })
    }

    private fun initVideoView() {
        mVideoView = VideoView(this)
        mVideoView?.setLooping(true)
        mVideoView?.setRenderViewFactory(TikTokRenderViewFactory.create())
        mController = TikTokController(this)
        mVideoView?.setVideoController(mController)
        mPreloadManager = PreloadManager.getInstance(this)
    }

    private fun initViewPager() {
        // Keeps up to four pages on each side attached, so startPlay can find more of them among
        // the pager's children.
        findViewById<VerticalViewPager>(R.id.tiktok_view_pager).offscreenPageLimit = 4
        mTiktokAdapter = TiktokAdapter()

        val anchorInfo = intent.getParcelableExtra<AnchorInfo>(EXTRA_VIDEO_DATA)
        // This user id is sent with every feed request in loadUserVideo.
        mUserId = anchorInfo.id
        mTiktokAdapter.addData(anchorInfo)

        val findViewById = findViewById<VerticalViewPager>(R.id.tiktok_view_pager)
        findViewById.adapter = mTiktokAdapter
        findViewById.overScrollMode = View.OVER_SCROLL_NEVER
    }

    /**
     * Finds the attached child whose view holder reports the target position, then releases the
     * player and detaches it from its old parent. It loads the URL from the preload manager,
     * attaches that page's overlay to the controller and inserts the player at index 0 of the page
     * container. If no attached child matches, nothing changes and mCurPos keeps its old value.
     */
    private fun startPlay(position: Int) {
        val childCount = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).childCount
        for (i in 0 until childCount) {
            val itemView = findViewById<VerticalViewPager>(R.id.tiktok_view_pager).getChildAt(i)
            val viewHolder = itemView.tag as TiktokAdapter.ViewHolder
            if (viewHolder.mPosition == position) {
                mVideoView?.release()
                VideoUtils.removeViewFormParent(mVideoView)
                val anchorInfo = mTiktokAdapter.getData()[position]
                //开始播放，获取缓存地址
                val playUrl = mPreloadManager.getPlayUrl(anchorInfo.gallery.video[0].url)
                mVideoView?.setUrl(playUrl)
                mController.addControlComponent(viewHolder.mTikTokView, true)
                viewHolder.mPlayerContainer.addView(mVideoView, 0)
                mVideoView?.start()
                mCurPos = position
            }
        }
    }

    private fun loadUserVideo(loadMore: Boolean) {
        mPage++
        val params = HashMap<String, Any>()
        params["user_id"] = mUserId
        params["page"] = mPage
        Api.getBaseModel()
                .subscribe(this,
                        Api.getApiService().loadUserVideoFeed(params),
                        object : ObserverResponseListener<BaseResponse<AnchorInfo>>() {
                            override fun onNext(t: BaseResponse<AnchorInfo>) {
                                // Each successful response appends one entry. With loadMore set,
                                // the request is repeated once with false, which stops the chain
                                // after two pages.
                                if (t.isOk() && t.data != null) {
                                    mTiktokAdapter.addData(t.data!!)
                                    if (loadMore) {
                                        loadUserVideo(false)
                                    }
                                }
                            }

                            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                                // Failures only show a message, and mPage stays advanced.
                                showMessage(e?.localizedMessage)
                            }
                        })
    }

    override fun onPause() {
        super.onPause()
        // Playback stops while the screen is in the background and continues in onResume.
        mVideoView?.pause()
    }

    override fun onResume() {
        super.onResume()
        mVideoView?.resume()
    }

    override fun onDestroy() {
        super.onDestroy()
        mVideoView?.release()
    }

    override fun onBackPressed() {
        // The player gets the first chance to handle back, and the activity handles it only when
        // there is no player or the player returns false.
        if (mVideoView == null || mVideoView?.onBackPressed() == false) {
            super.onBackPressed()
        }
    }

    companion object {
        /**
         * The same key is used to write the extra in actionTiktokVideo and to read it in
         * initViewPager.
         */
        private const val EXTRA_VIDEO_DATA: String = "extra_video_data"

        fun actionTiktokVideo(activity: Context, data: AnchorInfo) {
            val intent = Intent(activity, TikTokActivity::class.java)
            intent.putExtra(EXTRA_VIDEO_DATA, data)
            activity.startActivity(intent)
        }
    }
}
