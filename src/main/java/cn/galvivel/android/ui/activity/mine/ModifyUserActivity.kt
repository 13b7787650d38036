/*
 * Lets the logged-in user edit profile fields and manage a gallery of up to eight photos and
 * videos. The form is filled from the user stored in UserDao, and the server gallery is then
 * loaded into two adapters that hold the same items in the same order: a thumbnail grid with
 * delete buttons and a pager for viewing. Avatar picks, Matisse picks and recorded videos return
 * through onActivityResult. They are compressed or given a thumbnail, uploaded as multipart posts,
 * and the lists and buttons are then resynced by updateGallery. Saving sends only the filled
 * fields, reloads the user and leaves through onBackPressed. Female users get extra fields and
 * cannot leave until a video is in the profile.
 */
package cn.galvivel.android.ui.activity.mine

import android.Manifest
import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.pm.ActivityInfo
import android.media.ThumbnailUtils
import android.provider.MediaStore
import android.text.Editable
import android.text.TextUtils
import android.view.View
import android.widget.FrameLayout
import android.widget.ImageView

import androidx.recyclerview.widget.GridLayoutManager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.GalleryInfo
import cn.galvivel.android.entity.event.EventUpdateLocation
import cn.galvivel.android.entity.event.EventUpdateUserInfo
import cn.galvivel.android.entity.location.CityInfo
import cn.galvivel.android.entity.user.UserGalleryInfo
import cn.galvivel.android.entity.user.UserInfo
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.model.user.UserConfig
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.dynamic.VideoPreviewActivity
import cn.galvivel.android.ui.activity.video.VideoRecorderActivity
import cn.galvivel.android.ui.adapter.GalleryPagerAdapter
import cn.galvivel.android.ui.popup.ImageLabelPopup
import cn.galvivel.android.ui.popup.ModifySelectPopup
import cn.galvivel.android.ui.popup.base.BaseBottomPopup
import cn.galvivel.android.ui.popup.base.BaseDeleteConfirmPopup
import cn.galvivel.android.ui.view.BaseTextWatcher
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.CustomGlideEngine
import cn.galvivel.android.utils.ExceptionHandle.ResponeThrowable
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.LitePalUtils
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.VideoDurationFilter
import cn.galvivel.android.utils.loge
import cn.galvivel.android.utils.modifyImUserInfo
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.selectAvatar
import cn.galvivel.android.utils.showCenterToast
import cn.galvivel.android.utils.showLoadingPopup
import cn.galvivel.android.utils.showPopup
import cn.galvivel.android.utils.zipImg
import cn.galvivel.android.utils.zipImgs

import com.bilibili.boxing.Boxing
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.github.siyamed.shapeimageview.RoundedImageView
import com.lxj.xpopup.XPopup
import com.lxj.xpopup.core.BasePopupView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import kotlinx.android.synthetic.main.activity_modify_user_data.*

import java.io.File
import java.util.ArrayList
import java.util.HashMap

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe
import org.greenrobot.eventbus.ThreadMode

/**
 * Acts as its own click listener for every form view registered in initUserInfo; the gallery views
 * use adapter listeners set in initView instead.
 */
class ModifyUserActivity : BaseActivity(), View.OnClickListener {

    companion object {
        /**
         * Request code passed to Matisse in openGallery and matched in onActivityResult for both
         * image and video picks.
         */
        private const val REQUEST_CODE_CHOOSE = 7667
        /**
         * Starts the screen from any Context with no extras, because all data comes from UserDao
         * and the server.
         */
        fun actionModifyUser(activity: Context) {
            activity.startActivity(Intent(activity, ModifyUserActivity::class.java))
        }

    }

    /**
     * Pager adapter showing the same gallery items as videoThumbAdapter, in the same order, so a
     * grid position can be used as a pager page index.
     */
    lateinit var mGalleryPagerAdapter: GalleryPagerAdapter
    lateinit var videoThumbAdapter: UploadVideoThumbAdapter
    /**
     * Set to true after a successful avatar or gallery image upload.
     */
    var isUploadHead = false
    /**
     * Single loading popup, created lazily by showLoading and reused for later uploads.
     */
    private var mLoadingDialog: BasePopupView? = null
    /**
     * Nickname sent in the last save; loadUserInfo pushes it to the IM profile, and a failed save
     * clears it.
     */
    private var mNickName: String? = null
    /**
     * -1 means no age has been read; the tv_age watcher stores the parsed value whenever the field
     * is not empty.
     */
    private var mAge = -1
    override fun getLayoutId(): Int = R.layout.activity_modify_user_data

    override fun getPageName() = "编辑个人资料页"

    override fun getTranslucentStatus(): Boolean = true

    override fun initView() {
        // The title bar is pushed down by the status bar height because this screen asks for a
        // translucent status bar.
        val layoutParams = title_bar.layoutParams as FrameLayout.LayoutParams
        layoutParams.topMargin = BarUtils.getStatusBarHeight()
        // Four-column grid of gallery thumbnails; nested scrolling is off so the grid scrolls with
        // its parent.
        recycler_gallery.layoutManager = GridLayoutManager(this, 4)
        recycler_gallery.addItemDecoration(CommonItemDecoration(16))
        recycler_gallery.isNestedScrollingEnabled = false
        videoThumbAdapter = UploadVideoThumbAdapter()
        recycler_gallery.adapter = videoThumbAdapter
        mGalleryPagerAdapter = GalleryPagerAdapter()
        viewpager_modify.adapter = mGalleryPagerAdapter
        // The female-only section holds the contact, body, label, constellation and job fields
        // that onClick reads only for such users.
        if (UserDao.isGirl()) {
            ll_female_container.visibility = View.VISIBLE
        } else {
            ll_female_container.visibility = View.GONE
        }
        // These run after the adapters are made, because both write into the views and adapters
        // created above.
        initUserInfo()
        loadUserGallery()
        mGalleryPagerAdapter.setOnItemClickListener { _, _, position ->
            val userGalleryInfo = mGalleryPagerAdapter.data[position]
            // Items whose type value is 3 are built as videos in onActivityResult; every other
            // item opens the image viewer.
            if (userGalleryInfo.type.value != 3) {
                // 视频占据首位时，图片下标需要减一
                ViewBigImageActivity.actionImgActivity(
                    this@ModifyUserActivity,
                    if (mGalleryPagerAdapter.hasVideo()) position - 1 else position,
                    mImgList
                )
            } else {
                // Video items open a preview with their URL and thumbnail; a video just picked on
                // the phone has its local file path as url.
                val videoUrl = userGalleryInfo.url
                VideoPreviewActivity.actionVideoPreview(
                    this@ModifyUserActivity, videoUrl, userGalleryInfo.thumbnail
                )
            }
        }
        // Tapping a thumbnail moves the pager to the same index, which relies on both adapters
        // holding identical order.
        videoThumbAdapter.setOnItemClickListener { _, _, position ->
            viewpager_modify.currentItem = position
        }
        // Only the delete icon's child click is handled, and it opens a confirm popup before any
        // request is made.
        videoThumbAdapter.setOnItemChildClickListener { _, view, position ->
            if (view.id == R.id.iv_delete_gallery) {
                // The item is captured before the dialog opens, so the callback deletes the item
                // that was tapped.
                val userGalleryInfo = videoThumbAdapter.data[position]
                XPopup.Builder(this@ModifyUserActivity).asCustom(
                    BaseDeleteConfirmPopup(this@ModifyUserActivity) {
                        Api.getBaseModel().subscribe(
                            this@ModifyUserActivity,
                            Api.getApiService().deleteGallery(userGalleryInfo.id),
                            object :
                                ObserverResponseListener<BaseResponse<List<UserGalleryInfo>>>() {
                                override fun onError(it: ResponeThrowable) {

                                }

                                override fun onNext(t: BaseResponse<List<UserGalleryInfo>>?) {
                                    if (t != null && t.isOk()) {
                                        showMessage("删除成功!")
                                        // Removing the video clears the stored profile-completed
                                        // flag, which blocks leaving for female users in
                                        // onBackPressed, and re-enables video upload.
                                        if (userGalleryInfo.type.value == 3) {
                                            UserDao.setProfileCompleted(false)
                                            tv_upload_video.isEnabled = true
                                        } else {
                                            // Removing an image frees a slot, so image upload is
                                            // re-enabled; mImgList holds no video, so with a video
                                            // first, grid position 3 maps to image index 2.
                                            tv_upload_img.isEnabled = true
                                            mImgList.removeAt(
                                                if (videoThumbAdapter.hasVideo())
                                                    position - 1 else position
                                            )
                                        }
                                        // Both adapters drop the same position to stay aligned.
                                        mGalleryPagerAdapter.remove(position)
                                        videoThumbAdapter.remove(position)
                                    } else {
                                        // On failure t may be null, so the message is read with a
                                        // safe call.
                                        showMessage(t?.message)
                                    }
                                }

                            })
                    }
                ).show()
            }
        }
    }


    /**
     * Wires the click listeners handled in onClick, then fills every field from the locally stored
     * login user.
     */
    private fun initUserInfo() {
        ll_set_img_head.setOnClickListener(this)
        tv_gender.setOnClickListener(this)
        tv_location.setOnClickListener(this)
        tv_modify_label.setOnClickListener(this)
        tv_save.setOnClickListener(this)
        tv_modify_constellation.setOnClickListener(this)
        tv_modify_occupation.setOnClickListener(this)
        tv_upload_img.setOnClickListener(this)
        tv_upload_video.setOnClickListener(this)
        // Keeps mAge in step with the age field; empty text leaves the old value in place.
        tv_age.addTextChangedListener(object : BaseTextWatcher() {
            override fun afterTextChanged(s: Editable?) {
                if (!TextUtils.isEmpty(s)) {
                    mAge = s.toString().toInt()
                }
            }
        })
        val loginUserInfo = UserDao.loginUserInfo()
        // Uses a gender-specific placeholder while the avatar loads, and an empty URL when no
        // avatar is stored.
        ImageLoaderUtil.loadCircleImgWithPlaceholder(this, iv_user_avatar, loginUserInfo?.headimg
                ?: "", if (UserDao.isGirl()) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar)
        // The avatar status is shown only when present; one specific status value is coloured gold
        // and any other value red.
        if (!TextUtils.isEmpty(loginUserInfo?.avatarStatus)) {
            tv_avatar_status.text = loginUserInfo?.avatarStatus
            when (loginUserInfo?.avatarStatus) {
                "审核中" -> tv_avatar_status.setTextColor(
                    resources.getColor(R.color.color_gold)
                )
                else -> tv_avatar_status.setTextColor(resources.getColor(R.color.red_solid))
            }
        }
        ed_nickname.setText(loginUserInfo?.name)
        tv_user_id.text = "${loginUserInfo?.userId}"
        tv_gender.text = UserConfig.getGender(loginUserInfo?.gender ?: 0)
        // Set after the watcher above is attached, so loading the stored age also fills mAge.
        tv_age.setText(loginUserInfo?.age?.toString())
        if (UserDao.isGirl()) {
            ed_modify_wechat.setText(loginUserInfo?.weixin)
            ed_modify_qq.setText(loginUserInfo?.qq)
            // Stored beauty tags fill both the visible label text (texts joined by spaces) and
            // mBeautyLabel (values each followed by a comma); the latter is what save sends.
            val beauties = LitePalUtils.loadBeautyTags()
            if (!beauties.isNullOrEmpty()) {
                val builder = StringBuilder()
                beauties.forEach {
                    builder.append(it.text).append(" ")
                    mBeautyLabel.append(it.value).append(",")
                }
                tv_modify_label.text = builder.toString().trim()
            }
            // Height and weight are shown truncated to whole numbers; for example, 165.8 shows as
            // 165.
            ed_modify_height.setText("${loginUserInfo?.height?.toInt()}")
            ed_modify_weight.setText("${loginUserInfo?.weight?.toInt()}")
            tv_modify_constellation.text = loginUserInfo?.constellation
            tv_modify_occupation.text = loginUserInfo?.job
        }
        // Location is shown only when both province and city are stored.
        if (!TextUtils.isEmpty(loginUserInfo?.province) && !TextUtils.isEmpty(loginUserInfo?.city)) {
            tv_location.text = "${loginUserInfo?.province} ${loginUserInfo?.city ?: ""}"
        }
    }

    /**
     * URLs of image items only, in grid order; handed to the big-image viewer and used to count
     * how many more images may be picked.
     */
    var mImgList = ArrayList<String>()
    /**
     * Fetches the current user's gallery once and puts it at the front of both adapters.
     */
    private fun loadUserGallery() {
        Api.getBaseModel()
            .subscribe(this,
                Api.getApiService().loadUserGallery(UserDao.userId),
                object : ObserverResponseListener<BaseResponse<List<UserGalleryInfo>>>() {
                    override fun onError(it: ResponeThrowable) {

                    }

                    override fun onNext(listBaseResponse: BaseResponse<List<UserGalleryInfo>>) {
                        if (listBaseResponse.isOk()) {
                            listBaseResponse.data?.let { list ->
                                if (list.isEmpty()) {
                                    return@let
                                }
                                // Sorting by descending type value puts any type-3 video ahead of
                                // type-1 images, which is the order the index shifts elsewhere
                                // rely on. A video present marks the profile complete and disables
                                // further video upload.
                                list.sortedByDescending { it.type.value }.forEach {
                                    if (it.type.value == 3) {
                                        UserDao.setProfileCompleted(true)
                                        tv_upload_video.isEnabled = false
                                    }
                                }
                                // The same sorted order goes into both adapters so that their
                                // positions match.
                                videoThumbAdapter.addData(0, list.sortedByDescending { it.type.value })
                                mGalleryPagerAdapter.addData(
                                    0, list.sortedByDescending { it.type.value })
                            }
                            // Runs on every OK response, including an empty list, so the image
                            // count and button state are always set.
                            initGalleryFragment()
                        }
                    }
                },
                true,
                false
            )
    }

    /**
     * Rebuilds mImgList from the grid data and enables image upload only below seven images; six
     * images leave it enabled, seven disable it.
     */
    private fun initGalleryFragment() {
        mImgList.clear()
        videoThumbAdapter.data.forEach {
            if (it.type.value == 1) {
                mImgList.add(it.url)
            }
        }
        tv_upload_img.isEnabled = mImgList.size < 7
    }

    /**
     * Handles three results, each only on RESULT_OK: the avatar pick, the Matisse gallery pick and
     * the recorded video.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                //选择头像后回调
                EditAuthenticateActivity.REQUEST_CODE_CHOOSE_AVATAR -> {
                    // Only the first picked avatar is used; it is shown at once from the local
                    // file, before its upload finishes.
                    val result = Boxing.getResult(data)
                    if (!result.isNullOrEmpty()) {
                        val path = result[0].path
                        ImageLoaderUtil.loadCircleImgWithPlaceholder(
                            this, iv_user_avatar,
                            "file://$path",
                            if (UserDao.isGirl()
                            ) R.mipmap.img_girl_avatar else R.mipmap.img_boy_avatar
                        )
                        uploadAvatar(path)
                    }
                }
                REQUEST_CODE_CHOOSE -> {
                    // Matisse is set to show one media type per pick, so the first path decides
                    // whether the whole result is images or a single video.
                    val matisseList = Matisse.obtainPathResult(data)
                    if (matisseList.isNotEmpty()) {
                        val firstItem = matisseList[0]
                        if (ImageUtils.isImage(firstItem)) {
                            uploadThumb(matisseList)
                        } else {
                            // A picked video becomes a local placeholder item with a generated
                            // thumbnail bitmap and no id, placed first in both adapters;
                            // uploadVideo later fills its id or removes it.
                            val bitmap =
                                ThumbnailUtils.createVideoThumbnail(firstItem, MediaStore.Video.Thumbnails.MINI_KIND)
                            val userGalleryInfo = UserGalleryInfo()
                            val typeBean = UserGalleryInfo.TypeBean()
                            typeBean.value = 3
                            userGalleryInfo.bitmap = bitmap
                            userGalleryInfo.url = firstItem
                            userGalleryInfo.type = typeBean
                            videoThumbAdapter.addData(0, userGalleryInfo)
                            mGalleryPagerAdapter.addData(0, userGalleryInfo)
                            uploadVideo(firstItem)
                        }
                    }
                }
                VideoRecorderActivity.REQUEST_CODE -> {
                    // The recorder returns the file path in an extra, and that path is handled the
                    // same way as a picked video.
                    val videoUrl = data?.getStringExtra(VideoRecorderActivity.EXTRA_RECODE_URL)
                    val bitmap =
                        ThumbnailUtils.createVideoThumbnail(videoUrl, MediaStore.Video.Thumbnails.MINI_KIND)
                    val userGalleryInfo = UserGalleryInfo()
                    val typeBean = UserGalleryInfo.TypeBean()
                    typeBean.value = 3
                    userGalleryInfo.bitmap = bitmap
                    userGalleryInfo.url = videoUrl
                    userGalleryInfo.type = typeBean
                    videoThumbAdapter.addData(0, userGalleryInfo)
                    mGalleryPagerAdapter.addData(0, userGalleryInfo)
                    uploadVideo(videoUrl)
                }
            }
        }
    }

    /**
     * Compresses all picked images, then uploads them together as one gallery post.
     */
    private fun uploadThumb(fileList: List<String>) {
        zipImgs(this, fileList) { listFile ->
            if (listFile == null) showMessage("图片压缩失败")
            else {
                // Each file goes in as a "files" form part typed image/jpg, all in a single
                // request.
                val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
                listFile.forEach {
                    builder.addFormDataPart(
                        "files", it.name,
                        RequestBody.create(MediaType.parse("image/jpg"), it)
                    )
                }
                val hashMap = HashMap<String, Any>()
                hashMap["is_gallery"] = true
                Api.getBaseModel().subscribe(
                    this,
                    Api.getApiService().publishDynamic(hashMap, builder.build()),
                    object : ObserverResponseListener<BaseResponse<GalleryInfo>>() {
                        override fun onError(it: ResponeThrowable?) {
                            hideLoading()
                        }

                        override fun onNext(response: BaseResponse<GalleryInfo>) {
                            hideLoading()
                            // Success needs an OK response with a non-empty galleries list; each
                            // returned entry becomes an image item (type value 1) whose thumbnail
                            // is its URL.
                            if (response.isOk() && response.data != null && !response.data?.galleries.isNullOrEmpty()) {
                                isUploadHead = true
                                val list = ArrayList<UserGalleryInfo>()
                                val thumbList = response.data?.galleries
                                thumbList?.forEach {
                                    val userGalleryInfo = UserGalleryInfo()
                                    val typeBean = UserGalleryInfo.TypeBean()
                                    typeBean.value = 1
                                    userGalleryInfo.id = it.id
                                    userGalleryInfo.url = it.url
                                    userGalleryInfo.thumbnail = it.url
                                    userGalleryInfo.type = typeBean
                                    list.add(userGalleryInfo)
                                }
                                // New images are appended after the existing items, which keeps
                                // any video first; updateGallery then recounts the images.
                                videoThumbAdapter.addData(list)
                                mGalleryPagerAdapter.addData(list)
                                updateGallery()
                            } else {
                                showMessage(response.message)
                            }
                        }
                    },
                    true,
                    false
                )
            }
        }
    }

    /**
     * Compresses the chosen avatar file before uploading it; if compression fails, a message is
     * shown and the upload is skipped.
     */
    private fun uploadAvatar(path: String) {
        zipImg(this, File(path)) { file ->
            if (file != null) {
                uploadAvatarService(file)
            } else {
                showMessage("图片压缩失败")
            }
        }
    }

    /**
     * Image picks allow camera capture and up to 7 minus the current image count, so 3 images
     * allow 4 more; video picks allow one file and no capture.
     */
    private fun openGallery(isImage: Boolean) {
        Matisse.from(this)
            .choose(if (isImage) MimeType.ofImage() else MimeType.ofVideo())
            .countable(true)
            .addFilter(VideoDurationFilter())
            .showSingleMediaType(true)
            .capture(isImage)
            .captureStrategy(CaptureStrategy(true, "$packageName.file.provider"))
            .maxSelectablePerMediaType(if (isImage) 7 - mImgList.size else 1, 1)
            .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
            .thumbnailScale(0.85f)
            .imageEngine(CustomGlideEngine())
            .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * Uploads one video file as a gallery post and expects the placeholder made in
     * onActivityResult to sit at grid index 0.
     */
    private fun uploadVideo(videoUrl: String?) {
        // The loading popup is shown before the empty-path check, so that branch has to hide it
        // again.
        showLoading()
        if (TextUtils.isEmpty(videoUrl)) {
            hideLoading()
            return
        }
        val file = File(videoUrl)
        val hashMap = HashMap<String, Any>()
        hashMap["is_gallery"] = true
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        // The video is sent as a single "files" part typed video/mp4.
        builder.addFormDataPart(
            "files", file.name,
            RequestBody.create(MediaType.parse("video/mp4"), file)
        )
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().publishDynamic(hashMap, builder.build()),
            object : ObserverResponseListener<BaseResponse<GalleryInfo>>() {
                // On error the placeholder is removed, so no item without an id stays in the
                // lists.
                override fun onError(it: ResponeThrowable?) {
                    hideLoading()
                    showMessage(it?.localizedMessage)
                    removeVideoPlaceholder()
                }

                override fun onNext(response: BaseResponse<GalleryInfo>?) {
                    // Loading is hidden first on every response path.
                    hideLoading()
                    if (response != null && response.isOk() && response.data != null && !response.data?.galleries.isNullOrEmpty()) {
                        val videoThumb = response.data?.galleries?.get(0)
                        videoThumb?.let {
                            // The server id is written into the placeholder at index 0 so that a
                            // later delete can send it.
                            val userGalleryInfo = videoThumbAdapter.data[0]
                            userGalleryInfo.id = it.id
                            videoThumbAdapter.notifyDataSetChanged()
                            // The grid holds at most eight items; with eight already shown, the
                            // new video makes nine, and the item at index 8 is dropped from the
                            // grid.
                            if (videoThumbAdapter.data.size > 8) {
                                videoThumbAdapter.remove(videoThumbAdapter.data.size - 1)
                            }
                            updateGallery()
                        }
                        showMessage("视频上传成功!")
                    } else {
                        showMessage(response?.message)
                        removeVideoPlaceholder()
                    }
                }
            }
        )
    }

    /**
     * A video that was not uploaded leaves both lists; onActivityResult put it first.
     */
    private fun removeVideoPlaceholder() {
        videoThumbAdapter.remove(0)
        mGalleryPagerAdapter.remove(0)
    }

    /**
     * Recomputes mImgList and both upload buttons from the grid; any non-image item counts as the
     * video, which marks the profile complete and disables video upload.
     */
    fun updateGallery() {
        mImgList.clear()
        videoThumbAdapter.data.forEach {
            if (it.type.value == 1) {
                mImgList.add(it.url)
            } else {
                UserDao.setProfileCompleted(true)
                tv_upload_video.isEnabled = false
            }
        }
        tv_upload_img.isEnabled = mImgList.size < 7
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            // Builds a map of only the filled fields; an empty map means nothing is sent.
            R.id.tv_save -> {
                val params = HashMap<String, Any>()
                val trim = ed_nickname.text.toString()
                val age = tv_age.text.toString().trim()
                // The nickname is sent whenever its field is not empty, even if it is unchanged.
                if (!TextUtils.isEmpty(trim)) {
                    mNickName = trim
                    params["nick_name"] = trim
                }
                // Age is sent only when the field is filled and mAge was set by the watcher; under
                // 18 stops the save with a toast, so 17 is refused and 18 passes.
                if (!TextUtils.isEmpty(age) && mAge != -1) {
                    mAge = age.toInt()
                    if (mAge < 18) {
                        showCenterToast("年龄最小为18岁")
                        return
                    }
                    params["age"] = age
                }
                // mCityInfo is set only by updateLocation, so the zone is sent only after a new
                // location was picked on this screen.
                if (mCityInfo != null) {
                    val cityId = mCityInfo?.id ?: 0
                    params["zone_id"] = cityId
                }
                if (UserDao.isGirl()) {
                    val wechat = ed_modify_wechat.text.toString().trim()
                    val qq = ed_modify_qq.text.toString().trim()
                    val height = ed_modify_height.text.toString().trim()
                    val weight = ed_modify_weight.text.toString().trim()
                    val occupation = tv_modify_occupation.text.toString().trim()
                    val constellation = tv_modify_constellation.text.toString().trim()
                    // WeChat and QQ are always added for female users, even when blank, so for
                    // them the map is never empty and a save is always sent.
                    params["weixin"] = wechat
                    params["qq"] = qq
                    if (!TextUtils.isEmpty(height)) {
                        params["height"] = height
                    }
                    if (!TextUtils.isEmpty(weight)) {
                        params["weight"] = weight
                    }
                    if (!TextUtils.isEmpty(occupation)) {
                        // Job and constellation are sent as the values picked in the popups; a
                        // text loaded from the profile without a new pick keeps -1 and is not
                        // sent.
                        if (mJobValue != -1) {
                            params["job"] = mJobValue
                        }
                    }
                    if (!TextUtils.isEmpty(constellation)) {
                        if (mConstellationValue != -1) {
                            params["constellation"] = mConstellationValue
                        }
                    }
                    // mBeautyLabel is filled either from the stored tags in initUserInfo or from
                    // the label popup.
                    val beauty = mBeautyLabel.toString()
                    if (!TextUtils.isEmpty(beauty)) {
                        params["beauty_tags"] = beauty
                    }
                }
                if (params.size > 0) {
                    updateInfo(params)
                } else {
                    showMessage("未做任何修改,无须提交~")
                }
            }
            R.id.tv_upload_img -> {
                UmengEvent.eventUploadPhoto()
                // Eight grid items, photos and videos together, is the cap checked before the
                // picker opens.
                if (videoThumbAdapter.data.size == 8) {
                    showMessage("图片/视频已达上限")
                } else {
                    openGallery(true)
                }
            }
            R.id.tv_upload_video -> {
                UmengEvent.eventUploadVideo()
                // A bottom popup offers recording (index 0) or picking from the phone (any other
                // index).
                XPopup.Builder(this).asCustom(
                    BaseBottomPopup(
                        this, mutableListOf("拍摄视频", "从手机相册选择"),
                        17
                    ) { index ->
                        if (index == 0) {
                            VideoRecorderActivity.actionVideoRecord(this@ModifyUserActivity)
                        } else {
                            openGallery(false)
                        }
                    }
                ).show()
            }
            R.id.ll_set_img_head -> {
                // Camera and storage permissions are requested before the avatar picker opens; if
                // they are denied, a message is shown instead.
                requestAppPermissions(
                    this, arrayOf(
                        Manifest.permission.CAMERA,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    )
                ) {
                    if (it) {
                        selectAvatar(this@ModifyUserActivity)
                    } else {
                        showMessage(R.string.permission_file)
                    }
                }
            }
            R.id.tv_location -> {
                // The chosen city comes back as an event to updateLocation, not through
                // onActivityResult.
                ProvinceActivity.actionProvince(this)
            }
            R.id.tv_modify_label -> {
                XPopup.Builder(this).asCustom(
                    ImageLabelPopup(this) {
                        // Each confirm replaces the labels fully. The shown text drops the
                        // trailing space, so "A B " becomes "A B", while mBeautyLabel keeps its
                        // trailing comma.
                        mBeautyLabel = StringBuilder()
                        val builder = StringBuilder()
                        it.forEach { imgLabel ->
                            builder.append(imgLabel.text).append(" ")
                            mBeautyLabel.append(imgLabel.value).append(",")
                        }
                        tv_modify_label.text = builder.toString().substringBeforeLast(" ")
                    }
                ).show()
            }
            R.id.tv_modify_constellation -> {
                showPopup(
                    this,
                    ModifySelectPopup(this, ModifySelectPopup.TYPE_CONSTELLATION) { item ->
                        tv_modify_constellation.text = item.text
                        // mConstellationValue and mJobValue stay -1 until a popup pick, and that
                        // is what onClick checks before sending them.
                        mConstellationValue = item.value
                    }
                ).show()
            }
            R.id.tv_modify_occupation -> {
                showPopup(
                    this,
                    ModifySelectPopup(this, ModifySelectPopup.TYPE_JOB) { item ->
                        tv_modify_occupation.text = item.text
                        mJobValue = item.value
                    }
                ).show()
            }
        }
    }

    /**
     * Posts the field map; on success it reloads the user from the server. On failure it clears
     * mNickName and resets mAge, so age is not sent again until the age field changes.
     */
    private fun updateInfo(params: HashMap<String, Any>) {
        Api.getBaseModel()
            .subscribe(this,
                Api.getApiService().updateUserInfo(params),
                object : ObserverResponseListener<BaseResponse<Any>>() {
                    // A null or non-OK body counts as failure.
                    override fun onNext(t: BaseResponse<Any>?) {
                        if (t != null && t.isOk()) {
                            loadUserInfo()
                        } else {
                            mNickName = ""
                            mAge = -1
                            showMessage(t?.message)
                        }
                    }

                    override fun onError(it: ResponeThrowable?) {
                        mNickName = ""
                        mAge = -1
                    }
                })
    }

    /**
     * Picked job and constellation values; -1 means nothing has been picked yet.
     */
    private var mJobValue = -1
    private var mConstellationValue = -1
    /**
     * City chosen on this screen, sent as zone_id on save.
     */
    private var mCityInfo: CityInfo? = null
    /**
     * Comma-terminated list of selected beauty tag values, sent as beauty_tags.
     */
    private var mBeautyLabel = StringBuilder()

    /**
     * Does nothing while the activity is finishing; otherwise it creates the popup once and shows
     * it.
     */
    private fun showLoading() {
        if (isFinishing) return
        if (mLoadingDialog == null) {
            mLoadingDialog = showLoadingPopup(this, false) {}
        }
        mLoadingDialog?.show()
    }

    /**
     * Hides the loading popup whenever the screen is paused.
     */
    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    fun hideLoading() {
        mLoadingDialog?.dismiss()
    }

    /**
     * Inner class so it can bind thumbnails through the screen's loaders; each row shows a review
     * status, a play icon for videos and the delete button handled in initView.
     */
    inner class UploadVideoThumbAdapter :
        BaseQuickAdapter<UserGalleryInfo, BaseViewHolder>(R.layout.item_gallery_data) {
        override fun convert(helper: BaseViewHolder, item: UserGalleryInfo) {
            helper.addOnClickListener(R.id.iv_delete_gallery)
            // Status 3 and 4 show review labels; any other status clears the text.
            when (item.status) {
                3 -> helper.setText(R.id.tv_file_status, "审核中")
                4 -> helper.setText(R.id.tv_file_status, "未通过")
                else -> helper.setText(R.id.tv_file_status, null)
            }
            if (item.type.value == 3) {
                // setGone(id, true) makes the play icon visible for videos, and images hide it.
                helper.setGone(R.id.iv_video_play, true)
                // A local bitmap exists only for a video just picked or recorded; server videos
                // load their thumbnail URL.
                if (item.bitmap != null) {
                    helper.getView<RoundedImageView>(R.id.iv_gallery).setImageBitmap(item.bitmap)
                } else {
                    ImageLoaderUtil.loadImg(mContext, helper.getView(R.id.iv_gallery), item.thumbnail)
                }
            } else if (item.type.value == 1) {
                ImageLoaderUtil.loadImg(mContext, helper.getView<ImageView>(R.id.iv_gallery), item.url)
                helper.setGone(R.id.iv_video_play, false)
            }
        }

        /**
         * True when any item has type value 3; used to shift grid and pager positions to image
         * indices.
         */
        fun hasVideo(): Boolean {
            data.forEach {
                if (it.type.value == 3) {
                    return true
                }
            }
            return false
        }
    }

    /**
     * Receives the city chosen in ProvinceActivity on the main thread, stores it locally and keeps
     * it for the next save.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    fun updateLocation(event: EventUpdateLocation) {
        val cityInfo = event.cityInfo
        val location = "${cityInfo.province} ${cityInfo.name}"
        UserDao.updateLocation(cityInfo)
        tv_location.text = location
        mCityInfo = cityInfo
    }


    /**
     * Every exit posts an EventUpdateUserInfo(true) event before the activity closes.
     */
    override fun finish() {
        EventBus.getDefault().post(EventUpdateUserInfo(true))
        super.finish()
    }

    /**
     * Female users without a completed profile video cannot leave with back; this also stops the
     * automatic exit after a save in loadUserInfo.
     */
    override fun onBackPressed() {
        if (!UserDao.isProfileCompleted() && UserDao.isGirl()) {
            showCenterToast("请先上传形象视频~")
            return
        }
        super.onBackPressed()
    }

    /**
     * Fetches the fresh user after a save and stores it, sends a changed nickname to the IM
     * profile, then leaves through onBackPressed.
     */
    private fun loadUserInfo() {
        Api.getBaseModel()
            .subscribe(this,
                Api.getApiService().mineInfo(),
                object : ObserverResponseListener<BaseResponse<UserInfo>>() {
                    override fun onNext(baseResponse: BaseResponse<UserInfo>) {
                        if (baseResponse.isOk()) {
                            if (baseResponse.data != null) {
                                UserDao.updateUser(baseResponse.data)
                                // The IM nickname is updated only when a nickname was part of this
                                // save.
                                if (!TextUtils.isEmpty(mNickName)) {
                                    val nickName = HashMap<String, Any>()
                                    nickName["Tag_Profile_IM_Nick"] = mNickName!!
                                    modifyImUserInfo(nickName)
                                }
                                onBackPressed()
                            }
                        }
                    }

                    // Errors are only logged, and the screen stays open.
                    override fun onError(e: ResponeThrowable) {
                        loge(e.localizedMessage)
                    }
                })
    }

    /**
     * Uploads the compressed avatar as a multipart post with is_avatar set; on success it records
     * the local path with the pending status and colours it gold, matching the check in
     * initUserInfo.
     */
    private fun uploadAvatarService(file: File) {
        val builder = MultipartBody.Builder().setType(MultipartBody.FORM)
        builder.addFormDataPart(
            "files", file.name,
            RequestBody.create(MediaType.parse("image/jpg"), file)
        )
        val hashMap = HashMap<String, Any>()
        hashMap["is_avatar"] = true
        Api.getBaseModel().subscribe(
            this,
            Api.getApiService().publishDynamicAvatar(hashMap, builder.build()),
            object : ObserverResponseListener<BaseResponse<Any>>() {
                override fun onNext(response: BaseResponse<Any>) {
                    if (response.isOk() && response.data != null) {
                        isUploadHead = true
                        LitePalUtils.updateUserAvatar(file.absolutePath, "审核中")
                        tv_avatar_status.text = "审核中"
                        tv_avatar_status.setTextColor(resources.getColor(R.color.color_gold))
                        showMessage(R.string.upload_success)
                    } else {
                        showMessage(response.message)
                    }
                }

                override fun onError(it: ResponeThrowable) {
                }
            },
            true,
            false
        )
    }

    override fun useEventBus() = true
}
