/*
 * Binds each grab record to an item_grab_result row. The record's user supplies the name, level
 * icon, gender, age and avatar, and the record itself supplies the amount. Taps on tv_grab_ta go
 * to the adapter's item-child click listener.
 */
package cn.galvivel.android.ui.adapter.speed

import android.widget.ImageView
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.entity.speed.AcceptableInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.utils.ImageLoaderUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class GrabResultAdapter : BaseQuickAdapter<AcceptableInfo.RecordsBean,BaseViewHolder>(R.layout.item_grab_result)
{
    override fun convert(helper: BaseViewHolder, item: AcceptableInfo.RecordsBean) {
        helper.setText(R.id.tv_user_name, item.user.nick_name)
        ImageLoaderUtil.loadImgNoPlace(mContext, helper.getView<ImageView>(R.id.iv_user_level), item.user?.vip?.icon?:"")
        UserConfig.getGenderResourceId(helper.getView<TextView>(R.id.tv_user_age), item.user.gender.value)
        helper.setText(R.id.tv_user_age, "${item.user.age}")
        // The avatar is loaded as a circle, with R.mipmap.img_boy_avatar as its placeholder.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView<ImageView>(R.id.iv_user_avatar), item.user.avatar, R.mipmap.img_boy_avatar)
        helper.setText(R.id.tv_grab_amount, item.amount.toString())
        helper.addOnClickListener(R.id.tv_grab_ta)
    }
}
