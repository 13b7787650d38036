/*
 * Collects a complaint about a user and uploads it as a multipart form. The complaint has a reason
 * from a radio group, a text description and images picked through four image boxes.
 * actionComplaint starts the screen with a source string and a reported id as intent extras, which
 * initView reads. Tapping a box records which box it was and opens the gallery; onActivityResult
 * then replaces that box's image or appends the pick to mFilePath and reveals the next box. Submit
 * checks the inputs, compresses the images through zipImgs, and complaint sends the fields and
 * files, closing the page when the server answers OK.
 */
package cn.galvivel.android.ui.activity.mine

import android.app.Activity
import android.content.Intent
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.ImageView
import android.widget.RadioGroup
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.openGallery
import cn.galvivel.android.utils.zipImgs
import cn.galvivel.android.utils.progress.ObserverResponseListener

import com.zhihu.matisse.Matisse

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class ComplaintActivity : BaseActivity(), View.OnClickListener {

    /**
     * -1 means no reason chosen yet; submit refuses until the radio group sets it to 1 to 4.
     */
    private var reportType: Int = -1 // 举报类型
    private lateinit var mSource: String // 投诉的页面来源
    /**
     * Paths are kept in box order, so index 0 belongs to img_update_1; onActivityResult relies on
     * this to replace an image in place.
     */
    private val mFilePath: MutableList<String> = mutableListOf()
    private var mReportId: Int = 0 // 被投诉的人ID
    /**
     * Holds the view id of the last tapped box, read after the gallery returns.
     */
    private var mClickedBox: Int = 0 // 点击的图片框

    override fun getPageName() = "投诉页"

    override fun getLayoutId() = R.layout.activity_report

    override fun initView() {
        mSource = intent.getStringExtra(EXTRA_SOURCE)
        // The reported id falls back to 0 when the extra is absent.
        mReportId = intent.getIntExtra(EXTRA_COMPLAIN_ID, 0)
        // 提交
        findViewById<View>(R.id.tv_submit).setOnClickListener(this)
        // 上传照片
        findViewById<ImageView>(R.id.img_update_1).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_update_2).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_update_3).setOnClickListener(this)
        findViewById<ImageView>(R.id.img_update_4).setOnClickListener(this)

        // 监听输入框的变化
        findViewById<EditText>(R.id.edt_content).addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                super.afterTextChanged(s)
                // Only shows the count against 50, for example 12 characters gives "12/50"; no
                // limit is enforced here.
                findViewById<TextView>(R.id.tv_input_num).text = "${s?.length ?: 0}/50"
            }
        })
        // 举报选择监听
        findViewById<RadioGroup>(R.id.radiogroup_report).setOnCheckedChangeListener { _, checkedId ->
            when (checkedId) {
                R.id.rb_1 -> reportType = 1
                R.id.rb_2 -> reportType = 2
                R.id.rb_3 -> reportType = 3
                R.id.rb_4 -> reportType = 4
            }
        }
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.img_update_1, R.id.img_update_2, R.id.img_update_3, R.id.img_update_4 -> {
                // 打开相册
                mClickedBox = v.id
                // The box id is stored before leaving because onActivityResult gets no view
                // reference.
                openGallery(this, 1, REQUEST_CODE)
            }
            // 提交投诉内容
            R.id.tv_submit -> {
                // Checks run in order (reason, text, images); the first failure shows its message
                // and stops the submit.
                if (reportType < 0) {
                    showMessage(R.string.please_report_select_reason)
                    return
                }
                val contentStr = findViewById<EditText>(R.id.edt_content).text.toString() // 文字内容
                if (TextUtils.isEmpty(contentStr.trim())) {
                    showMessage(R.string.report_content)
                    return
                }
                if (mFilePath.isEmpty()) {
                    showMessage(R.string.please_report_image)
                    return
                }
                // zipImgs receives complaint as its callback, so sending happens only after
                // compression hands back the files.
                zipImgs(this, mFilePath, this@ComplaintActivity::complaint)
            }
        }
    }

    /**
     * 进行投诉
     */
    private fun complaint(mFileList: List<File>?) {
        // A null or empty compressed list ends the submit silently, with no message to the user.
        if (mFileList.isNullOrEmpty()) {
            return
        }
        val builderPart = MultipartBody.Builder().setType(MultipartBody.FORM)
        val map: HashMap<String, Any> = HashMap()
        map["type"] = reportType
        // The text is read again at send time, so edits made during compression are included.
        val contentStr = findViewById<EditText>(R.id.edt_content).text.toString() // 文字内容
        map["content"] = contentStr.trim()
        map["source"] = mSource
        map["reported_id"] = mReportId

        mFileList.forEach {
            // Every file goes under the same part name "files" and is labelled image/png whatever
            // its real format.
            builderPart.addFormDataPart("files", it.name, RequestBody.create(MediaType.parse("image/png"), it))
        }

        Api.getBaseModel().subscribe(this, Api.getApiService().report(map, builderPart.build()), object : ObserverResponseListener<BaseResponse<Any>>() {
            override fun onNext(baseResponse: BaseResponse<Any>) {
                // The server message is shown on every response, but the page closes only when
                // isOk is true.
                showMessage(baseResponse.message)
                if (baseResponse.isOk()) {
                    finish()
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable?) {
                showMessage(e?.localizedMessage)
            }
        }, true, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_CODE && resultCode == RESULT_OK) {
            val mSelected = Matisse.obtainPathResult(data) // 图片列表
            // A box that already shows a picture gets the new one in its place.
            val box = listOf(R.id.img_update_1, R.id.img_update_2, R.id.img_update_3, R.id.img_update_4).indexOf(mClickedBox)
            // indexOf gives -1 for an unknown id, and a box counts as filled only if its index is
            // below the path count. With two paths, tapping box 2 gives index 1 and replaces it,
            // while tapping box 3 gives index 2 and falls through to append.
            if (box in mFilePath.indices && mSelected.isNotEmpty()) {
                mFilePath[box] = mSelected[0]
                ImageLoaderUtil.loadImgWithPlaceholder(this, findViewById<ImageView>(mClickedBox), mSelected[0], R.mipmap.img_add)
                return
            }
            // 保存图片的路径
            for (path in mSelected) {
                mFilePath.add(path)
            }
            // 将图片展示到对应的图片框上，并显示下一个图片框
            when (mFilePath.size) {
                1 -> {
                    ImageLoaderUtil.loadImgWithPlaceholder(this, findViewById<ImageView>(R.id.img_update_1), mSelected[0], R.mipmap.img_add)
                    findViewById<ImageView>(R.id.img_update_2).visibility = View.VISIBLE
                }
                2 -> {
                    ImageLoaderUtil.loadImgWithPlaceholder(this, findViewById<ImageView>(R.id.img_update_2), mSelected[0], R.mipmap.img_add)
                    findViewById<ImageView>(R.id.img_update_3).visibility = View.VISIBLE
                }
                3 -> {
                    ImageLoaderUtil.loadImgWithPlaceholder(this, findViewById<ImageView>(R.id.img_update_3), mSelected[0], R.mipmap.img_add)
                    findViewById<ImageView>(R.id.img_update_4).visibility = View.VISIBLE
                }
                4 -> {
                    ImageLoaderUtil.loadImgWithPlaceholder(this, findViewById<ImageView>(R.id.img_update_4), mSelected[0], R.mipmap.img_add)
                }
            }
            // The counter shows the stored paths out of four, e.g. "3/4".
            findViewById<TextView>(R.id.tv_update_num).text = "${mFilePath.size}/4"
        }
    }

    companion object {
        private const val EXTRA_SOURCE = "extra_source" // 跳转到投诉页的来源
        private const val EXTRA_COMPLAIN_ID = "report_id" // 被投诉的人ID
        /**
         * onActivityResult compares against this code to ignore results meant for other requests.
         */
        private const val REQUEST_CODE: Int = 8877 // 选择图片的RQCode
        /**
         * Puts the source and reported id under the keys initView reads.
         */
        fun actionComplaint(activity: Activity, source: String, reportId: Int) {
            val bundle = Intent(activity, ComplaintActivity::class.java)
            bundle.putExtra(EXTRA_SOURCE, source)
            bundle.putExtra(EXTRA_COMPLAIN_ID, reportId)
            activity.startActivity(bundle)
        }
    }
}
