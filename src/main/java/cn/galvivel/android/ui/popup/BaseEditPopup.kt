/*
 * Shows a centered dialog that asks for one line of text, enforces a length limit with a live
 * counter, and returns the trimmed text through a callback. The second constructor stores the
 * title, limit, input type and callback in fields. onCreate reads those fields to fill the title,
 * hint and counter, so they must be set before the popup is built. Confirm passes non-blank text
 * to the callback and closes; blank text only shows a toast.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.text.Editable
import android.text.InputFilter
import android.text.TextUtils
import android.widget.EditText
import android.widget.ImageView
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.utils.showCenterToast
import com.lxj.xpopup.core.CenterPopupView

class BaseEditPopup : CenterPopupView {
    constructor(context: Context) : super(context)

    private var mCallBack: ((content: String) -> Unit) = {}
    private var mTitle: String = ""
    /**
     * Maximum character count, enforced by the LengthFilter and shown as the counter's
     * denominator; defaults to 30.
     */
    private var mLength: Int = 30

    /**
     * 传给输入框的 inputType
     */
    private var mInputType: Int = 1

    constructor(
        context: Context,
        title: String,
        length: Int = 30,
        type: Int,
        callBack: (content: String) -> Unit
    ) : this(context) {
        mCallBack = callBack
        mTitle = title
        mLength = length
        mInputType = type
    }

    override fun getImplLayoutId() = R.layout.layout_base_edit_popup

    override fun onCreate() {
        super.onCreate()

        val ivClose = findViewById<ImageView>(R.id.iv_edit_close)
        ivClose.setOnClickListener {
            dismiss()
        }

        val tvTitle = findViewById<TextView>(R.id.tv_edit_title)
        tvTitle.text = "填写$mTitle"

        val etContent = findViewById<EditText>(R.id.ed_input_content)
        etContent.hint = "请输入$mTitle"
        etContent.inputType = mInputType

        val tvNum = findViewById<TextView>(R.id.tv_edit_num)
        tvNum.text = "0/$mLength"

        // LengthFilter cuts typed or pasted input beyond mLength, so the counter stops at, for
        // example, 30/30.
        etContent.filters = arrayOf(object : InputFilter.LengthFilter(mLength) {})

        etContent.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // The counter is rebuilt from the whole text after every edit, so "abc" shows
                // "3/30"; a null Editable counts as 0.
                tvNum.text = buildString {
                    append(s?.length ?: 0)
                    append("/")
                    append(mLength)
                }
            }
        })

        val tvConfirm = findViewById<TextView>(R.id.tv_edit_confirm)
        tvConfirm.setOnClickListener {
            // Trimming makes input of only spaces count as empty, so it is rejected; the callback
            // receives the trimmed string.
            val content = etContent.text.toString().trim()
            if (!TextUtils.isEmpty(content)) {
                mCallBack(content)
                dismiss()
            } else {
                showCenterToast("${mTitle}不能为空")
            }

        }
    }
}
