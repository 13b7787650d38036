/*
 * Shows one post's photos as thumbnails, with a width chosen by the total number of photos in the
 * post rather than by the item's own position. A single photo is drawn at 180dp using the thumb
 * cover, two photos at 111dp each using the small cover, and any other count at 75dp each using
 * the small cover.
 */
package cn.galvivel.android.ui.adapter.dynamic

import android.widget.ImageView

import cn.galvivel.android.R
import cn.galvivel.android.entity.dynamic.DynamicInfo
import cn.galvivel.android.utils.ImageLoaderUtil

import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 动态中 ，图片列表适配器
 */
class ImgListAdapter(private var size: Int ) : BaseQuickAdapter<DynamicInfo.FilesBean, BaseViewHolder>(
    R.layout.item_dynamic_img
) {

    override fun convert(helper: BaseViewHolder, item: DynamicInfo.FilesBean) {
        helper.run {
            val image = helper.getView<ImageView>(R.id.iv_dynamic_thumb)
            val layoutParams = image.layoutParams
            // size is the same for every item in one adapter, so all thumbnails in a post share
            // one width.
            when(size){
                1->{
                    ImageLoaderUtil.loadImgWithPlaceholder(mContext, image, item.cover.thumb,
                        R.drawable.shape_default_rect_header)
                    // Only the single-photo case uses cover.thumb; the other cases use
                    // cover.small.
                    layoutParams.width = SizeUtils.dp2px(180F)
                }
                2->{
                    layoutParams.width = SizeUtils.dp2px(111F)
                    ImageLoaderUtil.loadImgWithPlaceholder(mContext, image, item.cover.small,
                        R.drawable.shape_default_rect_header)
                }
                else->{
                    layoutParams.width = SizeUtils.dp2px(75F)
                    ImageLoaderUtil.loadImgWithPlaceholder(mContext, image, item.cover.small,
                        R.drawable.shape_default_rect_header)
                }
            }

        }

    }
}
