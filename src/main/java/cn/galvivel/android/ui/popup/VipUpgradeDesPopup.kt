/*
 * A centered dialog that only inflates layout_vip_upgrade_des and closes when its close icon is
 * tapped; it takes no data or callback.
 */
package cn.galvivel.android.ui.popup

import android.content.Context

import cn.galvivel.android.R

import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_vip_upgrade_des.view.*

class VipUpgradeDesPopup @JvmOverloads constructor(context: Context) : CenterPopupView(context) {

    override fun getImplLayoutId(): Int {
        return R.layout.layout_vip_upgrade_des
    }

    override fun onCreate() {
        super.onCreate()
        iv_close_popup.setOnClickListener {
            dismiss()
        }
    }

}
