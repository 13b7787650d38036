/*
 * Shows a centered delete confirmation, capped at three quarters of the app screen width. Cancel
 * only dismisses, while delete runs the callback before dismissing. The title view is overwritten
 * only when the given title is neither null nor empty.
 */
package cn.galvivel.android.ui.popup.base

import android.content.Context
import android.text.TextUtils
import android.widget.TextView
import cn.galvivel.android.R
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

class BaseDeleteConfirmPopup: CenterPopupView {
    private var mCallBack:()->Unit = {}
    private var mTitle:String? = null

    constructor(context: Context): super(context)

    override fun getMaxWidth(): Int {
        // Integer arithmetic: a 1080 px wide screen gives 1080*3/4 = 810 px.
        return ScreenUtils.getAppScreenWidth()*3/4
    }

    constructor(context: Context, title:String? = null, callBack:()->Unit): this(context) {
        this.mCallBack = callBack
        this.mTitle = title
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_confirm_popup
    }

    override fun onCreate() {
        super.onCreate()

        if (!TextUtils.isEmpty(mTitle)) {
            findViewById<TextView>(R.id.tv_confirm_title).text = mTitle
        }

        findViewById<TextView>(R.id.tv_confirm_cancel).setOnClickListener {
            dismiss()
        }

        findViewById<TextView>(R.id.tv_confirm_delete).setOnClickListener {
            mCallBack.invoke()
            dismiss()
        }
    }
}
