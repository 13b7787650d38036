/*
 * Binds each DynamicInfo post into a recycled item_dynamic row: the author's avatar, frame,
 * nickname, age, rating icon, status label, text, like count, time and place, then either a photo
 * grid or a video thumbnail depending on the post type. The two constructor flags decide, for
 * every row, whether the more button and the delete button are shown. Photo posts get a nested
 * RecyclerView driven by ImgListAdapter, which is told the post's file count so it can size each
 * thumbnail. Taps on the avatar, more, like, delete and video areas are only registered here and
 * handled by whoever listens to the adapter's child clicks.
 */
package cn.galvivel.android.ui.adapter.dynamic

import android.graphics.Color
import android.text.TextUtils
import android.widget.ImageView
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.ViewBigImageActivity
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.ImageLoaderUtil

import com.blankj.utilcode.util.TimeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.ctetin.expandabletextviewlibrary.ExpandableTextView

/**
 * 动态列表的适配器
 */
class DynamicAdapter(private var showFollow: Boolean = true, private var showDelete: Boolean = false) :
    BaseQuickAdapter<DynamicInfo, BaseViewHolder>(R.layout.item_dynamic) {
    override fun convert(helper: BaseViewHolder, item: DynamicInfo) {

        // mContext is the context held by BaseQuickAdapter; it is used for resources and for image
        // loading.
        val context = mContext
        //头像
        ImageLoaderUtil.loadCircleImgWithPlaceholder(
            context,
            helper.getView(R.id.iv_user_avatar),
            item.user?.avatar ?: "",
            if (UserDao.isGirlByGender(item.user?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
        )
        //头像框
        ImageLoaderUtil.loadImgNoPlace(
            context, helper.getView<ImageView>(R.id.img_avatar_frame),
            item.user?.vip?.avatar_frame ?: ""
        )
        // Registering these ids routes their taps to the adapter's item-child click listener, so
        // the screen that owns the adapter decides what a tap does.
        helper.addOnClickListener(R.id.iv_user_avatar)
        helper.addOnClickListener(R.id.iv_dynamic_more)
        helper.addOnClickListener(R.id.ll_like_container)
        helper.addOnClickListener(R.id.tv_dynamic_delete)
        //昵称标红
        if (UserDao.nickNameRed(item.user?.vip?.value)) {
            // Both branches set a colour because the row is reused, so a non-VIP post must undo
            // the red left behind by an earlier VIP post.
            helper.setTextColor(
                R.id.tv_user_nick_name,
                context.resources.getColor(R.color.red_stroke)
            )
        } else {
            helper.setTextColor(
                R.id.tv_user_nick_name,
                context.resources.getColor(R.color.color666666)
            )
        }

        //动态状态
        when (item.status.value) {
            // Status 3 shows its text in gold and status 4 shows it in red; any other value clears
            // the label.
            3 -> {
                helper.setText(
                    R.id.tv_post_status,
                    item.status.text
                )
                helper.setTextColor(
                    R.id.tv_post_status,
                    context.resources.getColor(R.color.color_gold)
                )
            }
            4 -> {
                helper.setText(
                    R.id.tv_post_status,
                    item.status.text
                )
                helper.setTextColor(
                    R.id.tv_post_status,
                    context.resources.getColor(R.color.red_stroke)
                )
            }
            else -> {
                helper.setText(
                    R.id.tv_post_status,
                    null
                )
            }
        }
        //nickname
        helper.setText(R.id.tv_user_nick_name, item.user?.nick_name ?: "未知")
        //年龄
        helper.setText(R.id.tv_user_age, item.user?.age.toString())
        val tvAge = helper.getView<TextView>(R.id.tv_user_age)
        // The age view and the gender value go to UserConfig, with 0 when the user or gender is
        // missing.
        UserConfig.getGenderResourceId(tvAge, item.user?.gender?.value ?: 0)
        //文字
        if (!TextUtils.isEmpty(item.content)) {
            // With setGone, true makes the view visible and false removes it, so the text view
            // only appears when there is content.
            helper.setGone(R.id.tv_dynamic_content, true)
            //内容
            val textView = helper.getView<ExpandableTextView>(R.id.tv_dynamic_content)
            textView.setContent(item.content)
        } else {
            helper.setGone(R.id.tv_dynamic_content, false)
        }
        //user 评分
        val ratingView = helper.getView<ImageView>(R.id.img_user_rating_score)
        var imgScore = ""
        // The rating icon comes from glamour when UserDao rates the gender as a girl and from rich
        // otherwise; a missing chain loads an empty path.
        if (UserDao.isGirlByGender(item.user?.gender?.value ?: 0)) {
            imgScore = item.user?.stats?.glamour?.icon ?: ""
        } else {
            imgScore = item.user?.stats?.rich?.icon ?: ""
        }
        ImageLoaderUtil.loadImg(context, ratingView, imgScore)
        //点赞数
        helper.setText(R.id.tv_dynamic_like, item.total_likes.toString())
        //是否点赞
        helper.setImageResource(
            R.id.iv_like_state,
            if (item.isLiked) R.mipmap.icon_like_heart else R.mipmap.icon_unlike_heart
        )
        helper.setGone(R.id.iv_dynamic_more, showFollow)
        //判断是否显示删除按钮
        helper.setGone(R.id.tv_dynamic_delete, showDelete)
        //发布时间
        val time = item.time_created * 1000
        // time_created is in seconds and is scaled to milliseconds first, so 1,000 becomes
        // 1,000,000; the format shows month, day and time but no year.
        helper.setText(
            R.id.tv_user_publish_time,
            TimeUtils.millis2String(time, "MM-dd HH:mm")
        )
        //地址
        item.geo?.let {
            // The address shows only when a city is set, and it then prefers location; a location
            // without a city stays hidden.
            if (!TextUtils.isEmpty(it.city)) {
                helper.setGone(R.id.tv_dynamic_address, true)
                val address = if (!TextUtils.isEmpty(it.location)) {
                    it.location
                } else {
                    it.city
                }
                helper.setText(R.id.tv_dynamic_address, address)
            } else {
                helper.setGone(R.id.tv_dynamic_address, false)
            }
        } ?: helper.setGone(R.id.tv_dynamic_address, false)

        // Type 2 is treated as a video, and every other type value takes the photo path.
        if (item.type.value != 2) {//图片
            helper.setGone(R.id.layoutContainer, false)
            // A post without files shows no grid, so a recycled row drops the previous post's photos.
            helper.setGone(R.id.recycler_dynamic_photo, !item.files.isNullOrEmpty())
            //图片列表
            var layoutManager: GridLayoutManager? = null
            if (item.files!=null && !item.files.isEmpty()){
                // Three or more files use three columns and one or two use two, so four photos lay
                // out as a 3-column grid of two rows.
                layoutManager = if (item.files.size >= 3) GridLayoutManager(mContext, 3)
                else GridLayoutManager(mContext, 2)
                val recyclerPics = helper.getView<RecyclerView>(R.id.recycler_dynamic_photo)
                recyclerPics.isNestedScrollingEnabled = false
                recyclerPics.layoutManager = layoutManager
                // The photo RecyclerView is reused across binds, so the spacing decoration is
                // added only once; adding it on each bind would stack the gaps.
                if (recyclerPics.itemDecorationCount < 1)
                    recyclerPics.addItemDecoration(CommonItemDecoration(Color.TRANSPARENT, 4, 2, 2))
                // A new ImgListAdapter is created for each bind and given the file count so its
                // items can choose their width.
                val adapterPic = ImgListAdapter(item.files.size)
                adapterPic.setNewData(item.files)
                recyclerPics.adapter = adapterPic
                //大图浏览
                val imgList: ArrayList<String> = ArrayList()
                for (item in item.files) {
                    imgList.add(item.url)
                }
                // A tap opens the full-size viewer at the tapped position, with the URLs of all
                // the post's files in order.
                adapterPic.setOnItemClickListener { adapter, view, position ->
                    ViewBigImageActivity.actionImgActivity(mContext, position, imgList)
                }
            }

        } else {//视频
            helper.setGone(R.id.layoutContainer, true)
            helper.setGone(R.id.recycler_dynamic_photo, false)
            // Only the first file's cover thumb is used as the video preview.
            if (item.files!=null && !item.files.isEmpty()){
                //设置 视频缩略图
                val image = helper.getView<ImageView>(R.id.iv_video_thumb)
                ImageLoaderUtil.loadImgWithPlaceholder(
                    mContext, image, item.files[0].cover.thumb,
                    R.drawable.shape_default_rect_header
                )
            }

            // Taps on the video area go to the same child-click listener as the other registered
            // ids.
            helper.addOnClickListener(R.id.video_container)

        }

    }
}
