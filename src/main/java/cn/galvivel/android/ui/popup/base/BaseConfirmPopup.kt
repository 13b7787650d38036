/*
 * Shows a centered confirmation dialog. The message view gets the given content only when it is
 * not null; otherwise the layout's own text stays. Confirm runs the callback first, then
 * dismisses.
 */
package cn.galvivel.android.ui.popup.base

import android.content.Context
import android.widget.TextView
import cn.galvivel.android.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 通用提示弹窗
 */
class BaseConfirmPopup: CenterPopupView {

    /**
     * Defaults to a no-op, so a popup built with the one-argument constructor just closes on
     * confirm.
     */
    private var mCallBack:()->Unit = {}
    private var mContent:String? = null

    constructor(context: Context): super(context)

    constructor(context: Context, content: String?, callBack:()->Unit): this(context) {
        this.mCallBack = callBack
        this.mContent = content
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_confirm_popup
    }

    override fun onCreate() {
        super.onCreate()

        mContent?.let {
            findViewById<TextView>(R.id.tv_content).text = it
        }

        findViewById<TextView>(R.id.tv_confirm).setOnClickListener {
            mCallBack.invoke()
            dismiss()
        }
    }

}
