/*
 * Renders privilege rows and greys them out when disabled. isEnable picks the icon field and the
 * text colours, while the title and description text are set in both states.
 */
package cn.galvivel.android.ui.adapter

import androidx.core.content.ContextCompat
import cn.galvivel.android.R
import cn.galvivel.android.entity.wallet.recharge.VipInfo
import cn.galvivel.android.utils.ImageLoaderUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

class NobleAdapter :
        BaseQuickAdapter<VipInfo.PrivilegesBean, BaseViewHolder>(R.layout.item_noble_benefit) {
    override fun convert(helper: BaseViewHolder, item: VipInfo.PrivilegesBean) {
        // Both branches set the icon and both colours, so a recycled row never keeps the other
        // state's styling.
        if (item.isEnable) {
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_benefit_icon), item.icon, R.drawable.shape_default_header)

            helper.setTextColor(R.id.tv_benefit_title, ContextCompat.getColor(mContext, R.color.color333333))
            helper.setTextColor(R.id.tv_benefit_des, ContextCompat.getColor(mContext, R.color.color999999))

        } else {
            ImageLoaderUtil.loadCircleImgWithPlaceholder(mContext, helper.getView(R.id.iv_benefit_icon), item.disabled_icon, R.drawable.shape_default_header)

            // Disabled rows use one grey for the title and description, while enabled rows use two
            // different shades.
            helper.setTextColor(R.id.tv_benefit_title, ContextCompat.getColor(mContext, R.color.colorc1c1c1))
            helper.setTextColor(R.id.tv_benefit_des, ContextCompat.getColor(mContext, R.color.colorc1c1c1))
        }


        // Text is set after the branch, so it is applied the same way whether the privilege is
        // enabled or not.
        helper.setText(R.id.tv_benefit_title, item.text)
        helper.setText(R.id.tv_benefit_des, item.description)


    }


}
