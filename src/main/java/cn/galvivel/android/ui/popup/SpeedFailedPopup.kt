/*
 * A centered XPopup dialog that shows layout_speed_failed, optionally replaces its body text, and
 * has two buttons: confirm runs the caller's callback and then dismisses, while the close icon
 * only dismisses.
 */
package cn.galvivel.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context

import cn.galvivel.android.R

import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_speed_failed.view.*

@SuppressLint("ViewConstructor")
class SpeedFailedPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: () -> Unit = {}

    private var mContent: String? = null

    constructor(context: Context, content: String? = null, callBack: () -> Unit) : this(context) {
        mCallBack = callBack
        mContent = content
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_speed_failed
    }

    override fun onCreate() {
        super.onCreate()
        // Null content leaves whatever text the layout already defines.
        mContent?.apply {
            tv_speed_failed_content.text = this
        }

        // The callback runs before dismiss, so it fires while the popup is still showing.
        tv_confirm_failed.setOnClickListener {
            mCallBack()
            dismiss()
        }

        iv_close_speed_failed.setOnClickListener {
            dismiss()
        }
    }

}
