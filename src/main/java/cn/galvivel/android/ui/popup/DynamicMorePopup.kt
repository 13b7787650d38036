/*
 * Attached popup with two actions. A click on the unlike row passes 0 to the callback and a click
 * on the report row passes 1. Either click then closes the popup.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView
import cn.galvivel.android.R
import com.lxj.xpopup.core.AttachPopupView

/**
 * 功能描述：动态更多操作
 */
class DynamicMorePopup : AttachPopupView {
    /**
     * Defaults to a no-op, so a popup built without a callback only dismisses on click.
     */
    private var mCallBack: (Int) -> Unit = {}

    constructor(context: Context) : super(context)
    constructor(context: Context,callBack:(Int)->Unit):this(context){
        this.mCallBack=callBack
    }
    override fun getImplLayoutId(): Int = R.layout.layout_dynamic_more

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tv_unlike_dynamic).setOnClickListener {
            mCallBack(0)
            dismiss()
        }

        findViewById<TextView>(R.id.tv_report_dynamic).setOnClickListener {
            mCallBack(1)
            dismiss()
        }
    }
}
