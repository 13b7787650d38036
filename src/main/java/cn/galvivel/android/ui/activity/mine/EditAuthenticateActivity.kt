/*
 * Collects a user's authentication profile and submits it as one multipart request. Nickname and
 * age arrive in the launching intent; the city comes back as an EventBus event after the province
 * picker; labels come from a popup callback; selfies come from the gallery and are compressed. The
 * avatar is compressed and uploaded on its own as soon as it is picked, and its success sets a
 * flag. The submit handler checks that flag, the city, the labels and the selfie list before it
 * builds the request, so every piece must be gathered first.
 */
package cn.galvivel.android.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.text.TextUtils
import android.view.View

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.event.EventUpdateLocation
import cn.galvivel.android.entity.location.CityInfo
import cn.galvivel.android.entity.user.ImageLabelInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.login.AuthenticateResultActivity
import cn.galvivel.android.ui.popup.ImageLabelPopup
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.openGallery
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.selectAvatar
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showLoadingPopup
import cn.galvivel.android.utils.zipImg
import cn.galvivel.android.utils.zipImgs

import com.bilibili.boxing.Boxing
import com.bilibili.boxing.model.entity.BaseMedia
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.zhihu.matisse.Matisse

import java.io.File

import kotlinx.android.synthetic.main.activity_edit_authenticate.*

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * 功能描述: 认证资料
 */
class EditAuthenticateActivity : BaseActivity(), View.OnClickListener  {

    companion object {
        /**
         * Request codes for the avatar picker and the selfie gallery; onActivityResult matches
         * results on these values.
         */
        const val REQUEST_CODE_CHOOSE_AVATAR = 9081
        const val REQUEST_CODE_UPLOAD_PHOTO = 9082
        /**
         * Age is passed as a String and parsed with toInt in initView, so callers must supply a
         * numeric string.
         */
        fun actionAuthenticate(activity: Activity, nickName: String, age: String) {
            val intent = Intent(activity, EditAuthenticateActivity::class.java)
            intent.putExtra(EXTRA_NICK_NAME, nickName)
            intent.putExtra(EXTRA_AGE, age)
            activity.startActivity(intent)
        }

        private const val EXTRA_NICK_NAME = "extra_nick_name"
        private const val EXTRA_AGE = "extra_age"
    }

    /**
     * Set to true only after the avatar upload succeeds, and set back to false on an upload error;
     * submit is refused while it is false.
     */
    private var mAvatarUpload: Boolean = false

    /**
     * Stays null until updateLocation receives a city event, and submit refuses to run while it is
     * null.
     */
    private var mCityInfo: CityInfo? = null
    private var mLoadingDialog: BasePopupView? = null //等待框
    /**
     * Holds the chosen label values, each followed by a comma, for example "1,2,"; it is rebuilt
     * on every popup confirmation.
     */
    private var mBeautyLabel: StringBuilder = StringBuilder()
    /**
     * Compressed selfie files that are sent as the "files" parts on submit; each new gallery
     * selection replaces them.
     */
    private var mFileList: MutableList<File> = mutableListOf()

    override fun getPageName(): String {
        return "认证资料页"
    }

    override fun useEventBus(): Boolean {
        return true
    }

    override fun getLayoutId(): Int {
        return R.layout.activity_edit_authenticate
    }

    override fun initView() {
        tv_authenticate_gender.setOnClickListener(this)
        tv_authenticate_city.setOnClickListener(this)
        tv_authenticate_label.setOnClickListener(this)
        tv_authenticate_photo.setOnClickListener(this)
        iv_authenticate_user_avatar.setOnClickListener(this)
        tv_submit_authenticate.setOnClickListener(this)

        tv_authenticate_nickname.text = intent.getStringExtra(EXTRA_NICK_NAME)
        // Ages under 18 are shown as 18, so "16" displays "18" and "25" displays "25".
        if (intent.getStringExtra(EXTRA_AGE)!!.toInt() < 18) {
            tv_authenticate_age.text = "18"
        } else {
            tv_authenticate_age.text = intent.getStringExtra(EXTRA_AGE) ?: "18"
        }
    }

    override fun onClick(v: View?) {
        when(v?.id) {
            R.id.iv_authenticate_user_avatar -> {
                // 选择头像
                requestAppPermissions(this, arrayOf(Manifest.permission.CAMERA)){ granted ->
                    if (granted) {
                        selectAvatar(this)
                    } else {
                        showCenterToast("请打开相机权限")
                    }
                }
            }
            // 选择地区
            R.id.tv_authenticate_city -> {
                ProvinceActivity.actionProvince(this)
            }
            // 选择标签
            R.id.tv_authenticate_label -> {
                // For labels with texts A and B and values 1 and 2, the view shows "A B" and
                // mBeautyLabel becomes "1,2,". The trailing comma is stripped on submit.
                val popup = XPopup.Builder(this)
                    .asCustom(ImageLabelPopup(this) { mList ->
                        var text = StringBuilder()
                        // Resetting the builder keeps earlier selections from piling up when the
                        // popup is confirmed more than once.
                        mBeautyLabel = StringBuilder()
                        for (la: ImageLabelInfo in mList) {
                            text.append(la.text).append(" ")
                            mBeautyLabel.append(la.value).append(",")
                        }
                        tv_authenticate_label.text = text.toString().substringBeforeLast(" ")
                    })
                popup.show()
            }
            // 上传自拍照
            R.id.tv_authenticate_photo -> {
                // 打开相册选择自拍
                openGallery(this, 3, REQUEST_CODE_UPLOAD_PHOTO)
            }
            // 提交资料
            R.id.tv_submit_authenticate -> {
                val nickName = tv_authenticate_nickname.text.trim().toString()
                if (TextUtils.isEmpty(nickName)) {
                    showMessage("昵称不能为空")
                    return
                }

                val ageStr = tv_authenticate_age.text.trim().toString()
                if (TextUtils.isEmpty(ageStr)) {
                    showMessage("年龄不能为空")
                    return
                }

                // Both bounds are inclusive, so 18 and 100 pass while 17 and 101 are rejected.
                if (ageStr.toInt() < 18 || ageStr.toInt() > 100) {
                    showMessage("年龄必须在18-100岁之间")
                    return
                }

                val weChat = ed_authenticate_wechat.text.trim().toString()
                val qq = ed_authenticate_qq.text.trim().toString()
                // The checks run in a fixed order, and the first failing one shows its message and
                // stops the submit.
                if (mCityInfo == null) {
                    showMessage("地区不能为空")
                    return
                }

                if (TextUtils.isEmpty(tv_authenticate_label.text.toString())) {
                    showMessage("形象标签不能为空")
                    return
                }

                // Fewer than three compressed files blocks submission; the list fills only through
                // the gallery result callback.
                if (mFileList.size < 3) {
                    showMessage("请上传3张自拍照")
                    return
                }

                if(!mAvatarUpload){
                    showMessage("请上传真实头像")
                    return
                }

                val params = HashMap<String, Any>()
                params["nick_name"] = nickName
                params["age"] = ageStr
                // WeChat and QQ are sent only when they are filled in, while zone_id is added
                // whenever the chosen city has an id.
                if (mCityInfo?.id != null) {
                    params["zone_id"] = mCityInfo?.id!!
                }
                if (!TextUtils.isEmpty(weChat)) {
                    params["weixin"] = weChat
                }
                if (!TextUtils.isEmpty(qq)) {
                    params["qq"] = qq
                }
                // substringBeforeLast removes the final comma, so "1,2," is sent as "1,2".
                params["beauty_tags"] = mBeautyLabel.toString().substringBeforeLast(",")

                // Each selfie becomes its own part under the same "files" field name. The text
                // fields travel separately in params.
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                for (file in mFileList) {
                    builder.addFormDataPart(
                        "files", file.name, RequestBody.create(
                            MediaType.parse(
                                "image/png"
                            ), file
                        )
                    )
                }
                params["is_gallery"] = true
                val body = builder.build()
                saveAuthenticate(params, body)
            }
            else -> {}
        }
    }

    /**
     * 提交认证资料
     */
    private fun saveAuthenticate(params: java.util.HashMap<String, Any>, body: RequestBody) {
        // The Activity is passed as the subscription owner. The two trailing flags are handed to
        // Api.getBaseModel().subscribe as given.
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().editMaleAuthenticate(params, body),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(t: BaseResponse<Any>) {
                    if (t.isOk()) {
                        // 提交资料成功后跳转去认证结果页
                        showMessage("认证资料上传成功!")
                        // On success this opens the result page with -1 and finishes this screen,
                        // so Back does not return to the form.
                        AuthenticateResultActivity.actionAuthenticateResult(
                            this@EditAuthenticateActivity,
                            -1
                        )
                        finish()
                    } else {
                        // 提示错误信息
                        showMessage(t.message)
                    }
                }

                // Network or parse failures show a fixed message; server-side rejections are
                // handled in onNext instead.
                override fun onError(e: ExceptionHandle.ResponeThrowable) {
                    showMessage("认证资料上传失败!")
                }

            }, true, false
        )
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (REQUEST_CODE_CHOOSE_AVATAR == requestCode && resultCode == Activity.RESULT_OK) {
            // Only the first picked item is used as the avatar; an empty or missing result leaves
            // the avatar unchanged.
            val result: MutableList<BaseMedia>? = Boxing.getResult(data)
            if (result == null || result.isEmpty()) {
                return
            }
            val filePath = result[0].path
            uploadAvatar(filePath)
        } else if (requestCode == REQUEST_CODE_UPLOAD_PHOTO && resultCode == Activity.RESULT_OK) {
            // 压缩选择到的相册上传
            mFileList.clear()
            showLoading()
            // 选择了相册
            val filePath = Matisse.obtainPathResult(data)

            // Files are added only when compression returns a list, and only then does the label
            // change. The loading popup is hidden either way.
            zipImgs(this, filePath){
                if (it != null) {
                    for (file: File in it) {
                        mFileList.add(file)
                    }
                }
                // 改变文字
                if (mFileList.isNotEmpty()) tv_authenticate_photo.text = "已上传"
                hideLoading()
            }
        }
    }

    private fun showLoading() {
        // No popup is created or shown once the Activity is finishing.
        if (isFinishing) {
            return
        }
        // The popup is created lazily the first time and reused after that, so hideLoading
        // dismisses the same instance.
        if (mLoadingDialog == null) {
            mLoadingDialog = showLoadingPopup(this, true) {}
        }
        mLoadingDialog?.show()
    }

    private fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    private fun uploadAvatar(filePath: String) {
        // The compressed file is what gets uploaded; if compression yields null, nothing is sent
        // and a failure message is shown.
        zipImg(this, File(filePath)){
            if(it!=null){
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                builder.addFormDataPart(
                    "files", it.name, RequestBody.create(
                        MediaType.parse("image/jpg"), it
                    )
                )
                val params = HashMap<String, Any>()
                // is_avatar marks this upload as the avatar, unlike the selfie parts, which go
                // with the submit request.
                params["is_avatar"] = true
                Api.getBaseModel().subscribe(
                    this,
                    Api.getApiService().publishDynamicAvatar(params, builder.build()),
                    object : ObserverResponseListener<BaseResponse<Any>>() {
                        override fun onNext(response: BaseResponse<Any>) {
                            // Success needs both an ok status and non-null data. The view shows
                            // the original picked path, while the local record stores the
                            // compressed file's path.
                            if (response.isOk() && null != response.data) {
                                ImageLoaderUtil.loadCircleImg(this@EditAuthenticateActivity,
                                    findViewById(R.id.iv_authenticate_user_avatar),
                                    filePath
                                )
                                // 设置头像已上传
                                mAvatarUpload = true
                                // 保存到本地
                                LitePalUtils.updateUserAvatar(it.absolutePath)
                                showMessage(R.string.upload_success)
                            } else {
                                // A non-ok response only shows the message and leaves
                                // mAvatarUpload as it was.
                                showMessage(response.message)
                            }
                        }

                        override fun onError(e: ExceptionHandle.ResponeThrowable) {
                            mAvatarUpload = false
                            showMessage("上传失败")
                        }
                    },
                    true,
                    false
                )
            }else{
                showMessage("图片压缩失败")
            }
        }
    }

    /**
     * Delivered on the main thread, so the TextView can be updated directly. Storing the city here
     * is what lets the submit check pass.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateLocation(event: EventUpdateLocation) {
        val cityInfo: CityInfo = event.cityInfo
        mCityInfo = cityInfo

        // The label joins province and city name with a space. The city is also saved through
        // UserDao, not only kept in this screen.
        val strCity: String = cityInfo.province.toString() + " " + cityInfo.name.toString()
        UserDao.updateLocation(cityInfo)
        tv_authenticate_city.text = strCity

    }
}
