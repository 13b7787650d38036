/*
 * Shows a BasePopupWindow that asks about the floating-window permission. It reports the user's
 * answer through a Boolean callback: false for the close button, true for the open-settings
 * button. Each button reports its answer and then dismisses.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.view.View
import android.widget.TextView

import cn.galvivel.android.R

import razerdp.basepopup.BasePopupWindow

class NewFloatPopup(context: Context) : BasePopupWindow(context) {

    private var mCallBack: (Boolean) -> Unit = {}

    constructor(context: Context, callBack: (Boolean) -> Unit) : this(context) {
        mCallBack = callBack
    }

    init {
        // The layout is set in init, so onViewCreated receives it and can wire up the two buttons.
        setContentView(R.layout.layout_float_permission)
    }

    override fun onViewCreated(contentView: View) {
        super.onViewCreated(contentView)
        contentView?.findViewById<TextView>(R.id.iv_close_new_float)?.setOnClickListener {
            // Only these two buttons call the callback, so a dismiss by any other means reports
            // nothing.
            mCallBack(false)
            dismiss()
        }
        contentView?.findViewById<TextView>(R.id.tv_open_float_settings)?.setOnClickListener {
            mCallBack(true)
            dismiss()
        }
    }
}
