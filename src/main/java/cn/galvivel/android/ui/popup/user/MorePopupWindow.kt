package cn.galvivel.android.ui.popup.user

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.PopupWindow
import android.widget.TextView
import androidx.annotation.StringRes
import cn.galvivel.android.R

/**
 * 个人主页"更多"菜单：share, add to / remove from the blacklist, report (layout
 * layout_person_more_popup, the same as PersonCenterMorePopup's). A tap on an item closes the menu
 * and passes the item's view (tv_share, tv_add_black, tv_report) to the click listener.
 */
class MorePopupWindow private constructor(content: View) : PopupWindow(
    content,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    ViewGroup.LayoutParams.WRAP_CONTENT,
    true
) {

    constructor(context: Context) : this(
        LayoutInflater.from(context).inflate(R.layout.layout_person_more_popup, null)
    )

    private var mListener: View.OnClickListener? = null
    private val mBlackTextView: TextView = content.findViewById(R.id.tv_add_black)!!

    init {
        setBackgroundDrawable(ColorDrawable(Color.TRANSPARENT))
        isOutsideTouchable = true
        val onItemClick = View.OnClickListener { v ->
            dismiss()
            mListener?.onClick(v)
        }
        content.findViewById<View>(R.id.tv_share)!!.setOnClickListener(onItemClick)
        mBlackTextView.setOnClickListener(onItemClick)
        content.findViewById<View>(R.id.tv_report)!!.setOnClickListener(onItemClick)
    }

    fun setOnClickListener(listener: View.OnClickListener?) {
        mListener = listener
    }

    /**
     * 拉黑/取消拉黑 text of the blacklist item.
     */
    fun setBlackTextView(@StringRes textRes: Int) {
        mBlackTextView.setText(textRes)
    }
}
