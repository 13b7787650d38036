/*
 * Binds point-of-interest search results into list rows, each showing a title, an optional address
 * line and a checked marker on one selected row. The selection is a single index held in the
 * adapter; selectPosition replaces it and rebinds every row, so convert can clear the old
 * highlight and draw the new one.
 */
package cn.galvivel.android.ui.adapter.location

import android.text.TextUtils

import androidx.core.content.ContextCompat

import cn.galvivel.android.R

import com.amap.api.services.core.PoiItem
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder

/**
 * 描    述：定位适配器
 */

class LocationAdapter : BaseQuickAdapter<PoiItem, BaseViewHolder>(R.layout.item_location) {

    /**
     * Starts at 0, so the first row shows as checked before selectPosition is ever called.
     */
    private var selectIndex = 0

    override fun convert(helper: BaseViewHolder, item: PoiItem) {
        with(helper) {
            with(item) {
                setText(R.id.tv_location_name, title)
                // With BaseViewHolder's setGone, true shows the view and false removes it from
                // layout, so an empty or null snippet hides the address line.
                if (!TextUtils.isEmpty(snippet)) {
                    setGone(R.id.tv_location_address, true)
                    setText(R.id.tv_location_address, snippet)
                } else {
                    setGone(R.id.tv_location_address, false)
                }

                // Rows other than the selected one fall back to the grey colours.
                if (selectIndex == adapterPosition) {
                    setGone(R.id.iv_location_checked, true)
                    setTextColor(R.id.tv_location_name, ContextCompat.getColor(mContext, R.color.colorAccent))
                    setTextColor(R.id.tv_location_address, ContextCompat.getColor(mContext, R.color.colorAccent))
                } else {
                    setGone(R.id.iv_location_checked, false)
                    setTextColor(R.id.tv_location_name, ContextCompat.getColor(mContext, R.color.color666666))
                    setTextColor(R.id.tv_location_address, ContextCompat.getColor(mContext, R.color.color999999))
                }
            }
        }
    }

    fun selectPosition(position: Int) {
        this.selectIndex = position
        notifyDataSetChanged()
    }

    fun getSelectPosition(): Int {
        return selectIndex
    }
}
