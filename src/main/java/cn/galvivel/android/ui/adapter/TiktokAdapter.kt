/*
 * Supplies ViewPager pages, one per AnchorInfo in mVideoList, each showing a video cover, the
 * anchor's avatar, name, age and a badge icon, plus buttons for chat, gifts, a video call and the
 * profile. instantiateItem reuses a pooled view when one exists and otherwise inflates a new one.
 * It binds the view through the ViewHolder kept in its tag and queues the page's first video for
 * preloading. destroyItem detaches the view, removes that preload task and puts the view back in
 * the pool. Both methods look up the item by position in mVideoList.
 */
package cn.galvivel.android.ui.adapter

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import androidx.fragment.app.FragmentActivity
import androidx.viewpager.widget.PagerAdapter

import cn.galvivel.android.R
import cn.galvivel.android.common.tttcallback.LocalConstans
import cn.galvivel.android.common.tttcallback.TTTEngineInit
import cn.galvivel.android.entity.home.AnchorInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.chat.ChatActivity
import cn.galvivel.android.ui.activity.mine.PersonCenterActivity
import cn.galvivel.android.ui.view.TikTokView
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.cache.PreloadManager
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showGiftPopup

import com.blankj.utilcode.util.BarUtils
import com.bumptech.glide.Glide
import com.tencent.imsdk.TIMConversationType
import com.tencent.qcloud.tim.uikit.modules.chat.base.ChatInfo

/**
 * 处理 ViewPager 数据
 */
class TiktokAdapter : PagerAdapter() {

    /**
     * Detached page views waiting for reuse. destroyItem appends to it, and instantiateItem takes
     * from the front.
     */
    private val mViewPool: ArrayList<View> = ArrayList()
    /**
     * Backing data with one page per entry. getCount reports its size.
     */
    private val mVideoList: ArrayList<AnchorInfo> = ArrayList()

    /**
     * Hands out the adapter's own list, not a copy.
     */
    fun getData(): ArrayList<AnchorInfo> {
        return mVideoList;
    }

    fun addData(data: AnchorInfo) {
        mVideoList.add(data)
        // Refreshes the ViewPager so it sees the new count.
        notifyDataSetChanged()
    }

    fun addList(data: List<AnchorInfo>) {
        mVideoList.addAll(data)
        notifyDataSetChanged()
    }

    /**
     * instantiateItem returns the page view itself as the key, so a view matches only its own key.
     */
    override fun isViewFromObject(view: View, `object`: Any): Boolean {
        return view == `object`
    }

    override fun getCount(): Int {
        return mVideoList.size
    }

    @SuppressLint("SetTextI18n")
    override fun instantiateItem(container: ViewGroup, position: Int): Any {

        val context = container.context
        var view: View? = null
        // Takes the oldest pooled view first.
        if (mViewPool.size > 0) {
            view = mViewPool[0]
            mViewPool.removeAt(0)
        }
        val viewHolder: ViewHolder
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_tiktok, container, false)
            viewHolder = ViewHolder(view)
        } else {
            // Pooled views were all built by this adapter, so their tag holds the ViewHolder set
            // in its init block.
            viewHolder = view.tag as ViewHolder
        }
        val anchorInfo = mVideoList[position]
        // Only the first video of the gallery is used, so the gallery must hold at least one
        // video.
        val video = anchorInfo.gallery.video[0] as AnchorInfo.GalleryBean.VideoBean
        //提前下载这个视频
        PreloadManager.getInstance(context).addPreloadTask(video.url, position)
        //这里是加载封面
        Glide.with(context).load(video.cover).placeholder(R.mipmap.img_video_thumb).into(viewHolder.videoCover)

        // The placeholder avatar depends on whether the gender counts as a girl.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            context,
            viewHolder.ivUserAvatar,
            anchorInfo.avatar,
            if (UserDao.isGirlByGender(anchorInfo.gender.value)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )
        // Top padding equal to the status bar height keeps the avatar area below the status bar.
        viewHolder.flUserAvatarContainer.setPadding(0, BarUtils.getStatusBarHeight(), 0, 0)
        viewHolder.tvUserName.text = anchorInfo.nick_name
        viewHolder.tvUserAge.text = anchorInfo.age.toString()
        UserConfig.getGenderResourceId(viewHolder.tvUserAge, anchorInfo.gender.value)
        // Girls show the glamour icon and others show the rich icon, both in the same ImageView. A
        // null gender is treated as 0 here.
        if (UserDao.isGirlByGender(anchorInfo.gender?.value ?: 0)) {
            if (!TextUtils.isEmpty(anchorInfo.stats?.glamour?.icon)) {
                // Visibility is set on both branches because a recycled view keeps its previous
                // state.
                viewHolder.ivGlamour.visibility = View.VISIBLE
                val icon = anchorInfo.stats.glamour.icon
                ImageLoaderUtil.loadImg(context, viewHolder.ivGlamour, icon)
            } else {
                viewHolder.ivGlamour.visibility = View.GONE
            }
        } else {
            if (!TextUtils.isEmpty(anchorInfo.stats?.rich?.icon)) {
                viewHolder.ivGlamour.visibility = View.VISIBLE
                val icon = anchorInfo.stats.rich.icon
                ImageLoaderUtil.loadImg(context, viewHolder.ivGlamour, icon)
            } else {
                viewHolder.ivGlamour.visibility = View.GONE
            }
        }

        // Listeners are set again on every bind, so a recycled view acts for the current anchor
        // and not the one it showed before.
        viewHolder.ivCenterChat.setOnClickListener {
            // Chat is blocked with a toast when the anchor has the same gender as the logged-in
            // user.
            if (anchorInfo.gender?.value == UserDao.loginUserInfo()?.gender) {
                showCenterToast("抱歉，同性无法私信~")
                return@setOnClickListener
            }
            val chatInfo = ChatInfo()
            chatInfo.type = TIMConversationType.C2C
            chatInfo.chatName =
                if (TextUtils.isEmpty(anchorInfo.nick_name)) "未知" else anchorInfo.nick_name
            // The conversation id is the launch prefix, an underscore and the anchor id. For
            // example, prefix p and id 42 give p_42. A null launch info gives null_42, because
            // Kotlin string concatenation prints null.
            chatInfo.id =
                LitePalUtils.loadLaunchInfo()?.prefix + "_" + anchorInfo.id
            chatInfo.userId = anchorInfo.id
            // The cast requires the pager to live in a FragmentActivity.
            ChatActivity.actionChat(context as FragmentActivity, chatInfo)
        }
        // Records which page this holder is bound to. It stays 0 until the first bind.
        viewHolder.mPosition = position


        viewHolder.ivCenterGift.setOnClickListener {

            showGiftPopup(
                context,
                anchorInfo.id,
                UserConfig.GIFT_HOME_SOURCE
            )
        }
        viewHolder.llCenterVideo.setOnClickListener {
            TTTEngineInit.callUser(context, anchorInfo.id, LocalConstans.CALL_TYPE_VIDEO)
        }
        viewHolder.flUserAvatarContainer.setOnClickListener {
            PersonCenterActivity.actionPersonCenter(context as Activity, anchorInfo.id)
        }
        // PagerAdapter expects instantiateItem itself to attach the page to the container.
        container.addView(view)
        // The view is non-null here, since it came from either the pool or inflation.
        return view!!
    }

    override fun destroyItem(container: ViewGroup, position: Int, _object: Any) {
        val itemView = _object as View
        container.removeView(itemView)
        // Reads the same list entry that instantiateItem used, so the position must still be valid
        // in mVideoList.
        val anchorInfo = mVideoList[position]
        val video = anchorInfo.gallery.video[0] as AnchorInfo.GalleryBean.VideoBean
        // Stops preloading the video of a page that is leaving.
        PreloadManager.getInstance(container.context).removePreloadTask(video.url)
        // Keeps the detached view so a later instantiateItem can rebind it.
        mViewPool.add(itemView)
    }

    /**
     * 自定义ViewHolder
     */
    inner class ViewHolder(itemView: View) {
        var mPlayerContainer: FrameLayout = itemView.findViewById(R.id.fl_video_container)

        var mTikTokView: TikTokView = itemView.findViewById(R.id.tiktok_view)
        var videoCover: ImageView = itemView.findViewById(R.id.img_video_cover)
        var ivUserAvatar: ImageView = itemView.findViewById(R.id.iv_user_avatar)
        var flUserAvatarContainer: FrameLayout = itemView.findViewById(R.id.fl_user_avatar_container)
        var tvUserName: TextView = itemView.findViewById(R.id.tv_user_name)
        var tvUserAge: TextView = itemView.findViewById(R.id.tv_user_age)

        var ivGlamour: ImageView = itemView.findViewById(R.id.img_glamour)
        var ivCenterChat: ImageView = itemView.findViewById(R.id.iv_center_chat)
        var ivCenterGift: ImageView = itemView.findViewById(R.id.iv_center_gift)
        var llCenterVideo: LinearLayout = itemView.findViewById(R.id.ll_center_video)

        var mPosition = 0

        /**
         * Storing the holder in the tag lets instantiateItem recover it from a pooled view without
         * new lookups.
         */
        init {
            itemView.tag = this
        }
    }

}
