/*
 * Binds each rating record to a row showing the avatar, nickname, gender-styled age and a row of
 * tag labels. Missing user fields fall back to empty text or a gender value of 0.
 */
package cn.galvivel.android.ui.adapter

import android.view.LayoutInflater
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.entity.user.RatingRecordInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.utils.ImageLoaderUtil
import com.blankj.utilcode.util.SizeUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class CommentAdapter :
        BaseQuickAdapter<RatingRecordInfo, BaseViewHolder>(R.layout.item_receive_comment) {
    override fun convert(helper: BaseViewHolder, item: RatingRecordInfo) {
        // The placeholder depends on gender, and a null user or gender passes 0 to
        // UserDao.isGirlByGender.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_user_avatar),
                item.user?.avatar ?: "",
                if (UserDao.isGirlByGender(item.user?.gender?.value ?: 0)) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        helper.setText(R.id.tv_user_name, item.user?.nick_name ?: "")
        UserConfig.getGenderResourceId(helper.getView(R.id.tv_user_age), item.user?.gender?.value
                ?: 0)
        helper.setText(R.id.tv_user_age, item.user?.age?.toString() ?: "")

        // Rows are recycled, so old labels are removed first; otherwise a previous record's tags
        // would pile up.
        helper.getView<LinearLayout>(R.id.ll_comment_label).removeAllViews()
        item.tags.forEach {
            // Inflating with a null parent drops the root's XML layout params, which is why
            // explicit params are set below.
            val tv=LayoutInflater.from(mContext).inflate(R.layout.layout_label, null) as TextView
            tv.text=it
            val lp= LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,LinearLayout.LayoutParams.WRAP_CONTENT)
            // Every label gets the 16dp start margin, including the first one.
            lp.marginStart=SizeUtils.dp2px(16f)
            tv.layoutParams=lp
            helper.getView<LinearLayout>(R.id.ll_comment_label).addView(tv)
        }


    }
}
