/*
 * Shows a centered dialog whose title and confirm label come from a BaseTipInfo, and runs the
 * callback then closes when the confirm text is tapped. The data constructor must be used, because
 * onCreate reads mTipInfo, which is lateinit and set only there.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.entity.BaseTipInfo
import com.lxj.xpopup.core.CenterPopupView

class BaseTipPopup : CenterPopupView{

    constructor(context: Context) : super(context)

    private var mCallBack: (() -> Unit) = {}
    private lateinit var mTipInfo: BaseTipInfo

    constructor(context: Context, data: BaseTipInfo, callBack: () -> Unit) : this(
        context
    ) {
        mCallBack = callBack
        mTipInfo = data
    }

    override fun getImplLayoutId() = R.layout.layout_base_tip_popup

    override fun onCreate() {
        super.onCreate()

        findViewById<TextView>(R.id.tv_tip_title).text = mTipInfo.title

        findViewById<TextView>(R.id.tv_tip_confirm).text = mTipInfo.confirmStr

        val tvCancel = findViewById<TextView>(R.id.tv_tip_confirm)
        tvCancel.setOnClickListener {
            mCallBack()
            dismiss()
        }
    }
}
