/*
 * Collects a feedback text, keeps a live character counter beside it, and posts the trimmed text
 * through the API service when the submit view is tapped. initView wires the text watcher and the
 * click listener. onClick checks the input and hands it to feedBack, whose response listener shows
 * the server message and closes the screen only on success. Other screens open it through
 * actionFeedBack.
 */
package cn.galvivel.android.ui.activity.setting

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.progress.ObserverResponseListener

/**
 * description：反馈与建议
 */

class FeedBackActivity : BaseActivity(), View.OnClickListener {

    override fun initView() {
        findViewById<EditText>(R.id.edt_feedback).addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                val tvNum = findViewById<TextView>(R.id.tv_input_num)
                // The counter shows the current length over a fixed 200 label, so typing "hello"
                // gives "5/200". A null Editable shows 0.
                tvNum.text = "${s?.length ?: 0}/200"
            }
        })

        val tvSubmit = findViewById<TextView>(R.id.tv_submit_feedback)
        tvSubmit.setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_submit_feedback -> {
                // Trimming turns input made only of spaces into an empty string, which shows the
                // hint instead of sending a request.
                val content = findViewById<EditText>(R.id.edt_feedback).text.toString().trim()

                if (TextUtils.isEmpty(content)) {
                    showMessage(R.string.hint_input_feedback)
                    return
                }

                feedBack(content)
            }
        }
    }

    /**
     * 反馈
     */
    private fun feedBack(content: String) {

        Api.getBaseModel().subscribe(this, Api.getApiService().feedback(content), object : ObserverResponseListener<BaseResponse<Any>>() {

            override fun onNext(t: BaseResponse<Any>?) {
                // The server message is shown whether or not the call succeeded. The screen
                // finishes only when the response is non-null and isOk is true.
                showMessage(t?.message)

                if (t != null && t.isOk()) {
                    finish()
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        })

    }

    companion object {
        fun actionFeedBack(activity: Activity) {
            activity.startActivity(Intent(activity, FeedBackActivity::class.java))
        }
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_feedback
    }

    override fun getPageName(): String {
        return "反馈与建议页"
    }

}
