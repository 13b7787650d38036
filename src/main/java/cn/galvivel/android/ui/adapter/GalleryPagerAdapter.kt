/*
 * Binds gallery entries to thumbnails. Video entries show their thumbnail or a default image along
 * with a play icon, and other entries load their url. hasVideo lets callers check whether the
 * current data holds any video.
 */
package cn.galvivel.android.ui.adapter

import android.text.TextUtils
import cn.galvivel.android.R
import cn.galvivel.android.entity.user.UserGalleryInfo
import cn.galvivel.android.utils.ImageLoaderUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GalleryPagerAdapter :
        BaseQuickAdapter<UserGalleryInfo, BaseViewHolder>(R.layout.item_video_img_gallery) {
    // type value 3 marks a video entry
    override fun convert(helper: BaseViewHolder, item: UserGalleryInfo) {
        // The play icon is shown only for video entries.
        helper.setGone(R.id.iv_video_play, item.type.value == 3)
        if (item.type.value == 3) {
            // A null or empty thumbnail loads the default image directly rather than as a
            // placeholder.
            if (!TextUtils.isEmpty(item.thumbnail)) {
                ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.iv_video_thumb), item.thumbnail, R.mipmap.img_anchor_default)
            } else {
                ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_video_thumb), R.mipmap.img_anchor_default)
            }

        } else {
            ImageLoaderUtil.loadImgWithPlaceholder(mContext, helper.getView(R.id.iv_video_thumb), item.url, R.mipmap.img_anchor_default)
        }
    }

    /**
     * Stops at the first video and returns false for an empty list.
     */
    fun hasVideo(): Boolean {
        data.forEach {
            if (it.type.value == 3) return true
        }
        return false
    }
}
