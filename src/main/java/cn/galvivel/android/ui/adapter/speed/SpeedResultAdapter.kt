/*
 * Binds each accepting user record to an item_speed_result row showing name, age, gender and
 * avatar. Taps on fl_call_phone and on the avatar both go to the adapter's item-child click
 * listener, and the view id tells them apart.
 */
package cn.galvivel.android.ui.adapter.speed

import android.widget.ImageView
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.entity.speed.AcceptUsersInfo
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.utils.ImageLoaderUtil

import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class SpeedResultAdapter:BaseQuickAdapter<AcceptUsersInfo.RecordsBean,BaseViewHolder>(R.layout.item_speed_result) {

    override fun convert(helper: BaseViewHolder, item: AcceptUsersInfo.RecordsBean) {
        helper.let {
            it.setText(R.id.tv_user_name,item.nick_name)
            it.setText(R.id.tv_user_age,"${item.age}")

            // The gender is applied to the age TextView, so one view carries both.
            UserConfig.getGenderResourceId(it.getView<TextView>(R.id.tv_user_age),item.gender.value)
            ImageLoaderUtil.loadImg(mContext,it.getView<ImageView>(R.id.iv_user_avatar),item.avatar)
        }
        helper.addOnClickListener(R.id.fl_call_phone)
        helper.addOnClickListener(R.id.iv_user_avatar)
    }
}
