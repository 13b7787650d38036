/*
 * Lets the user write a post with text, up to nine images or one video, and an optional location,
 * then uploads it as one multipart request. The grid adapter holds the picked paths plus a
 * trailing add tile. Whether that tile is present decides if more media can be picked, and the two
 * media flags decide whether the gallery offers images only or all media. Gallery and location
 * picks come back through onActivityResult. Publishing reads the adapter's paths and, unless the
 * pick is a lone .mp4, compresses the images on an IO thread first; it then sends text, location
 * and files and closes the page on success.
 */
package cn.galvivel.android.ui.activity.dynamic

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.ActivityInfo
import android.text.TextUtils
import android.view.View
import android.widget.EditText
import android.widget.TextView

import androidx.recyclerview.widget.GridLayoutManager
import androidx.recyclerview.widget.RecyclerView

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity
import cn.galvivel.android.base.BaseResponse
import cn.galvivel.android.entity.dynamic.DynamicPhotoInfo
import cn.galvivel.android.entity.dynamic.GalleryInfo
import cn.galvivel.android.entity.dynamic.LocationEntity
import cn.galvivel.android.model.api.Api
import cn.galvivel.android.ui.activity.mine.ViewBigImageActivity
import cn.galvivel.android.ui.weight.CommonItemDecoration
import cn.galvivel.android.utils.CustomGlideEngine
import cn.galvivel.android.utils.ExceptionHandle
import cn.galvivel.android.utils.ImageLoaderUtil
import cn.galvivel.android.utils.VideoDurationFilter
import cn.galvivel.android.utils.progress.ObserverResponseListener
import cn.galvivel.android.utils.requestAppPermissions
import cn.galvivel.android.utils.showLoadingPopup

import com.blankj.utilcode.util.ImageUtils
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.lxj.xpopup.core.BasePopupView
import com.zhihu.matisse.Matisse
import com.zhihu.matisse.MimeType
import com.zhihu.matisse.internal.entity.CaptureStrategy

import io.reactivex.Flowable
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.functions.Consumer
import io.reactivex.schedulers.Schedulers

import java.io.File

import okhttp3.MediaType
import okhttp3.MultipartBody
import okhttp3.RequestBody

import top.zibin.luban.Luban

/**
 *    desc   : 发布动态页面
 */
class PublishDynamicActivity : BaseActivity(), View.OnClickListener {
    /**
     * Set when a picked path ends in .mp4; cleared only when initAddPhoto puts the add tile back.
     */
    private var mHasVideo = false
    /**
     * Once true, the gallery offers images only, so photos and a video are not mixed.
     */
    private var mHasImage = false
    /**
     * Created in initView; the other methods assume it exists.
     */
    private lateinit var mDynamicPhotoAdapter: DynamicPhotoAdapter
    /**
     * Created on the first showLoading and reused; dismissed on pause and after each upload
     * outcome.
     */
    private var mLoadingDialog: BasePopupView? = null

    /**
     * Null until LocationMapActivity returns a location; while null, no geo fields are sent.
     */
    private var mLocationEntity: LocationEntity? = null

    override fun getLayoutId(): Int {
        return R.layout.activity_publish_dynamic
    }

    override fun getPageName(): String {
        return "发布动态页"
    }

    /**
     * Ends by adding the add tile, so at first the tile is the only item in the grid.
     */
    override fun initView() {
        findViewById<TextView>(R.id.tv_publish_dynamic).setOnClickListener(this)
        findViewById<TextView>(R.id.tv_add_location).setOnClickListener(this)
        findViewById<RecyclerView>(R.id.recycler_publish_dynamic).layoutManager = GridLayoutManager(this, 3)
        mDynamicPhotoAdapter = DynamicPhotoAdapter()
        findViewById<RecyclerView>(R.id.recycler_publish_dynamic)
                .addItemDecoration(CommonItemDecoration(0, 20, 10, 10))
        findViewById<RecyclerView>(R.id.recycler_publish_dynamic).adapter = mDynamicPhotoAdapter
        initAddPhoto()

        // These child ids are the ones registered as clickable in the adapter's convert.
        mDynamicPhotoAdapter.setOnItemChildClickListener { adapter, view, position ->
            when (view.id) {
                R.id.fl_add_photo -> {
                    openGallery()
                }
                R.id.iv_delete_photo -> {
                    // Deleting a video or one of nine photos leaves no add tile, so the check
                    // below restores it.
                    mDynamicPhotoAdapter.remove(position)
                    if (!mDynamicPhotoAdapter.isContains()) {
                        initAddPhoto()
                    }
                }
                R.id.iv_photo_thumb -> {
                    // Only a lone video leaves a single item, because picking a video removes the
                    // add tile; a grid with a photo also holds the tile.
                    if (mDynamicPhotoAdapter.data.size == 1) {
                        VideoPreviewActivity.actionVideoPreview(this, mDynamicPhotoAdapter.data[position].url)
                        return@setOnItemChildClickListener
                    }
                    // The grid position also indexes the path list because the add tile has no
                    // path and always sits last.
                    ViewBigImageActivity.actionImgActivity(this, position, mDynamicPhotoAdapter.loadImgList())
                }
            }
        }

    }

    private fun openGallery() {
        // Any media already in the grid limits the gallery to images; an empty grid allows images
        // or a video.
        val mineType: Set<MimeType> = if (mHasVideo || mHasImage) MimeType.ofImage() else MimeType.ofAll()
        if (mDynamicPhotoAdapter.isContains()) {
            if (mDynamicPhotoAdapter.data.size == 1) {
                MimeType.ofAll()
            }
        }

        // The image limit is 10 minus the grid size, which counts the add tile: three photos plus
        // the tile give 10 - 4 = 6, keeping the total at nine; at most one video.
        Matisse.from(this)
                .choose(mineType)
                .countable(true)
                .addFilter(VideoDurationFilter())
                .capture(true)
                .captureStrategy(
                        CaptureStrategy(true, "$packageName.file.provider",null)
                )
                .maxSelectablePerMediaType(10 - mDynamicPhotoAdapter.data.size, 1)
                .restrictOrientation(ActivityInfo.SCREEN_ORIENTATION_UNSPECIFIED)
                .thumbnailScale(0.85f)
                .imageEngine(CustomGlideEngine())
                .forResult(REQUEST_CODE_CHOOSE)
    }

    /**
     * 加载添加图片的ICON
     */
    private fun initAddPhoto() {
        // The add tile comes back when nothing is left, after a video was deleted, or below the
        // 9-photo cap; photos still in the grid keep the gallery to images.
        mHasVideo = false
        mHasImage = mDynamicPhotoAdapter.data.isNotEmpty()
        mDynamicPhotoAdapter.addData(DynamicPhotoInfo(ADD_PHOTO_ITEM_TYPE, null))
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.tv_publish_dynamic -> {
                // Paths come only from real items, so the add tile adds nothing here.
                val fileList: MutableList<File> = mutableListOf()
                mDynamicPhotoAdapter.loadImgList().forEach {
                    fileList.add(File(it))
                }
                if (fileList.isEmpty()) {
                    showMessage("请选择您要发布的文件,动态必须包含图片或视频~")
                    return
                }
                showLoading()
                // A single .mp4 in either case is sent as it is; any other pick goes through
                // compression first.
                if (fileList.size == 1 && (fileList[0].absolutePath.endsWith(".mp4") || fileList[0].absolutePath.endsWith(".MP4"))) {
                    publishDynamic(fileList)
                } else {
                    zipImgs(fileList)
                }
            }
            R.id.tv_add_location -> {
                // The map page opens only if both location permissions are granted; its result is
                // read in onActivityResult.
                requestAppPermissions(this, arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION, Manifest.permission.ACCESS_FINE_LOCATION)) { isHasPermission ->
                    if (isHasPermission) {
                        LocationMapActivity.actionLocation(this)
                    } else {
                        showMessage("请打开定位权限")
                    }
                }
            }
        }
    }

    /**
     * 图片压缩处理
     */
    private fun zipImgs(fileList: List<File>) {
        // Files are compressed one by one and gathered into a single list, so the upload starts
        // only after all are done; work runs on the IO scheduler and the result is handled on the
        // main thread.
        Flowable.fromIterable(fileList)
                .map {
                    // Luban keeps files under 250 KB unchanged; get returns a list whose first
                    // entry is the output for this one input.
                    Luban.with(this)
                            .ignoreBy(250)
                            .load(it)
                            .get()[0]
                }
                .toList()
                .subscribeOn(Schedulers.io())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(
                        Consumer {
                            // From here the upload callbacks take over hiding the loading popup.
                            if (it != null && it.isNotEmpty()) {
                                publishDynamic(it)
                            }
                        },
                        // A file that cannot be compressed ends the attempt, as a failed upload does.
                        Consumer { hideLoading() }
                )
    }

    /**
     * 发布动态
     */
    private fun publishDynamic(fileList:List<File>) {
        // The text is trimmed, so text made only of blanks is not sent as content.
        val et = findViewById<EditText>(R.id.ed_publish_content)
        val description = et.text.toString().trim()
        val multipartBuilder = MultipartBody.Builder().setType(MultipartBody.FORM)

        val queryMap = HashMap<String, Any>()

        if (!TextUtils.isEmpty(description)) {
            queryMap["content"] = description
        }
        mLocationEntity?.let {
            // A latitude of exactly 0.0 counts as no coordinates, so longitude and latitude are
            // left out together; city and address are checked on their own.
            if (it.latitude != 0.0) {
                queryMap["geo_lng"] = it.longitude
                queryMap["geo_lat"] = it.latitude
            }
            if (!TextUtils.isEmpty(it.city)) {
                // The "不显示位置" city is the choice to hide the place, so it is not sent as geo_city.
                if (it.city != "不显示位置") {
                    queryMap["geo_city"] = it.city
                }
            }
            if (!TextUtils.isEmpty(it.address)) {
                queryMap["geo_location"] = it.address
            }
        }

        // Every file goes under the field name "files", typed image/png if ImageUtils sees an
        // image and video/mp4 otherwise.
        for (file in fileList) {
            if (ImageUtils.isImage(file.absolutePath)) {
                multipartBuilder.addFormDataPart("files", file.name, RequestBody.create(MediaType.parse("image/png"), file))
            } else {
                multipartBuilder.addFormDataPart("files", file.name, RequestBody.create(MediaType.parse("video/mp4"), file))
            }
        }

        // Both callbacks hide the loading popup before anything else.
        Api.getBaseModel().subscribe(this, Api.getApiService().publishDynamic(queryMap,multipartBuilder.build()), object : ObserverResponseListener<BaseResponse<GalleryInfo>>() {
            override fun onNext(t: BaseResponse<GalleryInfo>?) {
                hideLoading()
                // A null or failed response keeps the page open with the server's message, so the
                // user can try again.
                if (t != null && t.isOk()) {
                    showMessage("动态发布成功")
                    finish()
                } else {
                    showMessage(t?.message)
                }
            }

            override fun onError(e: ExceptionHandle.ResponeThrowable) {
                hideLoading()
            }
        })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Each path is inserted at index 0, so the last pick shows first and the add tile stays
        // last.
        if (requestCode == REQUEST_CODE_CHOOSE && resultCode == Activity.RESULT_OK) {
            val result = Matisse.obtainPathResult(data)
            result.forEach {
                mDynamicPhotoAdapter.addData(0, DynamicPhotoInfo(PHOTO_ITEM_TYPE, it))
                if (it.endsWith(".mp4") || it.endsWith(".MP4")) {
                    mHasVideo = true
                    // A video removes the last item, the add tile, so nothing else can be added
                    // beside it.
                    mDynamicPhotoAdapter.remove(mDynamicPhotoAdapter.data.size - 1)
                } else {
                    mHasImage = true
                }
            }
            // Ten items means nine photos plus the tile; dropping the tile stops picking at the
            // cap.
            if (mDynamicPhotoAdapter.data.size == 10) {
                mDynamicPhotoAdapter.remove(mDynamicPhotoAdapter.data.size - 1)
            }
        } else if (requestCode == LocationMapActivity.REQUEST_CODE && resultCode == LocationMapActivity.RESULT_CODE){
            // An extra of any other type is ignored and the earlier location kept.
            val locationEntity = data?.getSerializableExtra(LocationMapActivity.KEY_LOCATION_ENTITY)
            if (locationEntity is LocationEntity){
                this.mLocationEntity = locationEntity
                findViewById<TextView>(R.id.tv_add_location).text = mLocationEntity?.address
            }
        }
    }

    /**
     * 大图预览和删除的adapter
     */
    inner class DynamicPhotoAdapter : BaseMultiItemQuickAdapter<DynamicPhotoInfo, BaseViewHolder>(null) {

        init {
            addItemType(PHOTO_ITEM_TYPE, R.layout.item_dynamic_photo)
            addItemType(ADD_PHOTO_ITEM_TYPE, R.layout.item_dynamic_add)
        }

        /**
         * Only photo cells get delete and preview clicks; the add tile cell only sends its own
         * click.
         */
        override fun convert(helper: BaseViewHolder, item: DynamicPhotoInfo) {
            when (item.getItemType()) {
                PHOTO_ITEM_TYPE -> {
                    ImageLoaderUtil.loadImgCenterCrop(mContext, helper.getView(R.id.iv_photo_thumb), item.url)
                    helper.addOnClickListener(R.id.iv_delete_photo)
                    helper.addOnClickListener(R.id.iv_photo_thumb)
                    // The play icon shows only for .mp4 paths.
                    helper.setGone(R.id.iv_video_play, item.url.endsWith(".mp4") || item.url.endsWith(".MP4"))
                }
                else -> helper.addOnClickListener(R.id.fl_add_photo)
            }
        }

        /**
         * Returns paths in grid order, skipping items with a null or empty url, which leaves out
         * the add tile.
         */
        fun loadImgList(): ArrayList<String> {
            val urlList = arrayListOf<String>()
            val itemList = data.filter {
                !TextUtils.isEmpty(it.url)
            }
            for (photo in itemList) {
                urlList.add(photo.url)
            }
            return urlList
        }

        /**
         * True while the add tile is in the grid; callers use it to decide whether to add the tile
         * back.
         */
        fun isContains(): Boolean {
            data.forEach {
                if (it.itemType == ADD_PHOTO_ITEM_TYPE) return true
            }
            return false
        }
    }


    private fun showLoading() {
        // No popup is shown over an activity that is already closing.
        if (isFinishing) return
        if (mLoadingDialog == null) {
            mLoadingDialog = showLoadingPopup(this, cancel = true) {

            }
        }
        mLoadingDialog?.show()
    }

    /**
     * Leaving the page, including to pick media or a location, hides the popup; it does not stop a
     * running upload.
     */
    override fun onPause() {
        super.onPause()
        hideLoading()
    }

    private fun hideLoading() {
        // Does nothing if no popup was ever created.
        mLoadingDialog?.dismiss()
    }

    companion object {
        /**
         * Matches the gallery result in onActivityResult to the request made in openGallery.
         */
        private const val REQUEST_CODE_CHOOSE = 9876
        /**
         * The add tile is told apart from photo items by this second type.
         */
        private const val PHOTO_ITEM_TYPE = 0x6543
        private const val ADD_PHOTO_ITEM_TYPE = 0x6544
        /**
         * Starts this page from any activity, with no extras.
         */
        fun actionPublishDynamic(activity: Activity) {
            activity.startActivity(Intent(activity, PublishDynamicActivity::class.java))
        }
    }
}
