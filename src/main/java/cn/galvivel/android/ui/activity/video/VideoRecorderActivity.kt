/*
 * Records a video with the camera view and returns the recording's path to the caller. A caller
 * starts it through actionVideoRecord and reads the path under EXTRA_RECODE_URL in
 * onActivityResult when the result is RESULT_OK. initView wires the camera view's error, result
 * and back-button listeners. onResume and onPause forward the screen's lifecycle to the camera
 * view. A separate helper uploads a file at a given path as multipart form data.
 */
package cn.galvivel.android.ui.activity.video

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.mine.ModifyUserActivity
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.MD5Util
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.showCenterToast

import com.tencent.qcloud.tim.uikit.component.video.listener.ClickListener
import com.tencent.qcloud.tim.uikit.component.video.listener.ErrorListener
import com.tencent.qcloud.tim.uikit.component.video.listener.JCameraListener

import java.io.File

import kotlinx.android.synthetic.main.activity_video_record.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

class VideoRecorderActivity : BaseActivity() {
    companion object {
        /**
         * The caller must match this request code in onActivityResult to pick up the recorded
         * path.
         */
        const val REQUEST_CODE = 754
        const val EXTRA_RECODE_URL = "extra_recode_url"

        fun actionVideoRecord(activity: Activity) {
            activity.startActivityForResult(
                Intent(
                    activity,
                    VideoRecorderActivity::class.java
                ), REQUEST_CODE
            )
        }
    }


    override fun initView() {
        // 仅录像模式
        jCameraView.setFeatures(258)
        jCameraView.setMediaQuality(1600000)
        jCameraView.setErrorLisenter(object : ErrorListener {
            override fun onError() {
                showCenterToast("录制视频出错,请重新录制")
            }

            // When the microphone cannot be used, only a toast is shown and the screen stays open.
            override fun AudioPermissionError() {
                showCenterToast("请打开录音权限")
            }
        })
        jCameraView.setJCameraLisenter(object : JCameraListener {
            // Photo capture results are ignored here.
            override fun captureSuccess(bitmap: Bitmap?) {

            }

            // Only the path goes back to the caller; firstFrame and duration are dropped, and a
            // null url is passed on as is.
            override fun recordSuccess(url: String?, firstFrame: Bitmap?, duration: Long) {
                val intent = Intent(this@VideoRecorderActivity, ModifyUserActivity::class.java)
                intent.putExtra(EXTRA_RECODE_URL, url)
                setResult(Activity.RESULT_OK, intent)
                finish()
            }

        })
        // Closes without setting a result, so the caller sees the default canceled result.
        jCameraView.setLeftClickListener(object : ClickListener {
            override fun onClick() {
                finish()
            }
        })

    }


    /**
     * Sends the file as one form part named file with type video/mp4, with isDialog true and
     * cancelable false. The screen closes only after an OK reply. A failed status or a network
     * error leaves it open and shows a message.
     */
    private fun uploadAuthVideo(path: String) {
        val file = File(path)
        val requestBody = MultipartBody.Builder()
            .setType(MultipartBody.FORM)
            .addFormDataPart(
                "file",
                file.name,
                RequestBody.create(MediaType.parse("video/mp4"), file)
            )
            .build()
        // The second argument is an MD5 string built from the user id and the current time in
        // milliseconds, so it differs between uploads.
        Api.getBaseModel().subscribe(this, Api.getApiService().uploadAuthVideo(requestBody, MD5Util.getMD5String("${UserDao.userId + System.currentTimeMillis()}")), object: ObserverResponseListener<BaseResponse<Any>>() {
            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                showMessage("认证视频上传失败")
            }

            override fun onNext(response: BaseResponse<Any>) {
                if(response.isOk()) {
                    showMessage(R.string.upload_success)
                    finish()
                } else {
                    showMessage(response.message)
                }
            }

        }, isDialog = true, cancelable = false )
    }


    /**
     * The camera view is resumed and paused together with the screen.
     */
    override fun onResume() {
        super.onResume()
        jCameraView.onResume()
    }

    override fun onPause() {
        super.onPause()
        jCameraView.onPause()
    }

    override fun getPageName(): String {
        return "视频录制"
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_video_record
    }

    override fun getDarkMode(): Boolean? {
        return false
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }
}
