/*
 * Shows a bottom sheet with one row per string in the given list. Each row is inflated from an
 * item layout, sized to full width by 50 dp, and aligned with the given gravity. Tapping a row
 * passes its zero-based index to the callback and then dismisses the sheet. The cancel view only
 * dismisses. The list, gravity and callback come from the four-argument constructor and are read
 * when onCreate builds the rows.
 */
package cn.galvivel.android.ui.popup.base

import android.content.Context
import android.view.Gravity
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import cn.galvivel.android.R
import com.blankj.utilcode.util.SizeUtils
import com.lxj.xpopup.core.BottomPopupView

class BaseBottomPopup : BottomPopupView {
    private var mContentList:List<String> = ArrayList()
    private var mCallBack: (position: Int) -> Unit = {}
    private var mGravity:Int = Gravity.CENTER_VERTICAL

    constructor(context: Context) : super(context)

    constructor(
        context: Context,
        data: List<String>,
        gravity: Int,
        callBack: (position: Int) -> Unit
    ) : this(context) {
        mCallBack = callBack
        mContentList = data
        mGravity = gravity
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_base_bottom_popup
    }

    override fun onCreate() {
        super.onCreate()
        // One params object is shared by every row, so each row is 50 dp tall; for example, three
        // strings add 150 dp of rows.
        val params = LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, SizeUtils.dp2px(50f))
        // With an empty list, as the one-argument constructor leaves it, no rows are added and
        // only cancel responds.
        mContentList.forEachIndexed { index, s ->
            val tv = LayoutInflater.from(context).inflate(R.layout.layout_item_popup, null) as TextView
            tv.text = s
            tv.gravity = mGravity
            findViewById<LinearLayout>(R.id.ll_common_container).addView(tv, params)
            tv.setOnClickListener {
                mCallBack.invoke(index)
                dismiss()
            }
        }

        //取消
        findViewById<TextView>(R.id.tv_bottom_cancel).setOnClickListener {
            dismiss()
        }
    }
}
