/*
 * Centered dialog that reads a remark from its text field and hands it to the callback only when
 * it is non-blank, then closes. The close icon dismisses without calling back.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.utils.showCenterToast
import com.lxj.xpopup.core.CenterPopupView

/**
 * 功能描述：修改备注
 */
class EditRemarkPopup : CenterPopupView {
    /**
     * Defaults to a no-op, so without a callback a valid save only closes the dialog.
     */
    private var mCallBack: (String) -> Unit = {}

    constructor(context: Context) : super(context)
    constructor(context: Context, callBack: (String) -> Unit) : this(context) {
        this.mCallBack = callBack
    }

    override fun getImplLayoutId(): Int = R.layout.layout_edit_remark
    override fun onCreate() {
        super.onCreate()

        findViewById<ImageView>(R.id.iv_close_dialog).setOnClickListener { dismiss() }

        val editText = findViewById<EditText>(R.id.ed_remark_name)
        findViewById<TextView>(R.id.tv_save_update).setOnClickListener {
            // The text is trimmed before the emptiness check, so input of only spaces is rejected,
            // and "  Bob " is passed on as "Bob".
            val remark = editText.text.trim().toString()
            when {
                TextUtils.isEmpty(remark) -> {
                    showCenterToast("备注名不能为空")
                    // Returning here keeps the dialog open so the user can correct the text.
                    return@setOnClickListener
                }
                else -> {
                    mCallBack(remark)
                    dismiss()
                }
            }
        }
    }
}
