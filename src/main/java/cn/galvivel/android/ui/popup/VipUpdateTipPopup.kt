/*
 * A centered dialog announcing a VIP upgrade, with a description that embeds the given content;
 * its only button, confirm, runs the caller's callback and then dismisses.
 */
package cn.galvivel.android.ui.popup

import android.content.Context

import cn.galvivel.android.R

import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_vip_upgrade_tip.view.*

class VipUpdateTipPopup : CenterPopupView {

    private var mCallBack: () -> Unit = {}

    private var content: String? = null

    constructor(context: Context) : super(context)

    constructor(context: Context, content: String,callback: () -> Unit) : this(context) {
        this.content = content
        this.mCallBack = callback
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_vip_upgrade_tip
    }

    override fun onCreate() {
        super.onCreate()
        // With the context-only constructor, content is null and Kotlin string concatenation
        // inserts the literal text null.
        tv_vip_update_des.text = "升级成为" + content + "VIP"
        tv_confirm_vip.setOnClickListener {
            mCallBack.invoke()
            dismiss()
        }
    }

}
