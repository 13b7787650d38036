package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView
import cn.galvivel.android.R
import com.lxj.xpopup.core.CenterPopupView

/**
 * 功能描述：悬浮窗权限
 */
class FloatPermissionPopup : CenterPopupView {
    /**
     * Defaults to a no-op, so the one-argument constructor gives a popup whose buttons only close
     * it.
     */
    private var mCallBack: (Boolean) -> Unit = {}

    constructor(context: Context) : super(context)
    constructor(context: Context, callBack: (Boolean) -> Unit) : this(context) {
        this.mCallBack = callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_float_permission

    override fun onCreate() {
        super.onCreate()

        // Each button calls the callback before dismiss(), so it still runs while the popup is
        // showing: true to open the settings, false to cancel.
        findViewById<TextView>(R.id.tv_cancel_permissions).setOnClickListener {
            mCallBack(false)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_open_permissions).setOnClickListener {
            mCallBack(true)
            dismiss()
        }
    }

}
