/*
 * Renders gift cells with name, icon and price, and highlights the cell whose position equals
 * selectIndex.
 */
package cn.galvivel.android.ui.adapter

import cn.galvivel.android.R
import cn.galvivel.android.entity.chat.GiftInfo
import cn.galvivel.android.utils.ImageLoaderUtil
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 *@des gift
 */
class GiftAdapter : BaseQuickAdapter<GiftInfo, BaseViewHolder>(R.layout.item_chat_gift) {

    /**
     * The setter redraws every row so the old highlight clears. The default of 0 highlights the
     * first gift, and a value matching no position highlights none.
     */
    var selectIndex: Int = 0
        set(value) {
            field = value
            notifyDataSetChanged()
        }

    override fun convert(helper: BaseViewHolder, item: GiftInfo) {
        helper.setText(R.id.tv_gift_name, item.name)
        ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_gift_thumb), item.icon)
        helper.setText(R.id.tv_gift_amount, item.amount.toString() + "金币")
        if (selectIndex==helper.adapterPosition){
            helper.setBackgroundRes(R.id.rl_item_content, R.drawable.shape_select_gift)
        }else{
            // Resetting to 0 keeps a recycled row from keeping the highlight.
            helper.setBackgroundRes(R.id.rl_item_content,0)
        }

    }

}
