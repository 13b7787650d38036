/*
 * Shows a transparent popup attached to an anchor view with three actions. Each action passes a
 * fixed index to the callback and then closes: tv_share gives 0, tv_add_black gives 1 and
 * tv_report gives 2.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.graphics.drawable.Drawable

import cn.galvivel.android.R

import com.lxj.xpopup.core.AttachPopupView

import kotlinx.android.synthetic.main.layout_person_more_popup.view.*

class PersonCenterMorePopup : AttachPopupView {

    constructor(context: Context) : super(context)

    // No-op default, so with the one-argument constructor a tap only closes the popup.
    private var mCallBack: (Int) -> Unit = {}

    constructor(context: Context, callBack: (Int) -> Unit) : super(context) {
        mCallBack = callBack
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_person_more_popup
    }

    override fun getBackground(): Drawable {
        // Transparent, so only the layout's own views are drawn around the anchor.
        return ColorDrawable(Color.TRANSPARENT)
    }

    override fun onCreate() {
        super.onCreate()
        tv_share.setOnClickListener {
            mCallBack(0)
            dismiss()
        }
        tv_add_black.setOnClickListener {
            mCallBack(1)
            dismiss()
        }
        tv_report.setOnClickListener {
            mCallBack(2)
            dismiss()
        }
    }

}
