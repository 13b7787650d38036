/*
 * Shows one thumbnail passed in as a fragment argument and, when it is tapped, opens the full-size
 * image viewer over the image list that came with it. getInstance packs both values into the
 * arguments bundle and init reads them back under the same keys, so the two must stay in step.
 */
package cn.galvivel.android.ui.fragment.me

import android.os.Bundle
import android.text.TextUtils

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseFragment
import cn.galvivel.android.ui.activity.mine.ViewBigImageActivity
import cn.galvivel.android.utils.ImageLoaderUtil

import kotlinx.android.synthetic.main.fragment_img_gallery.view.*

class ImgGalleryFragment : BaseFragment() {

    override fun getLayoutId(): Int = R.layout.fragment_img_gallery

    companion object {

        private const val EXTRA_GALLERY_DATA = "extra_gallery_thumb"

        private const val EXTRA_GALLERY_LIST = "extra_gallery_list"

        /**
         * thumbnail may be null; it is stored anyway, and init then shows the placeholder image
         * instead.
         */
        fun getInstance(thumbnail: String?, imgList: ArrayList<String>): ImgGalleryFragment {
            val fragment = ImgGalleryFragment()
            val bundle = Bundle()
            bundle.putString(EXTRA_GALLERY_DATA, thumbnail)
            bundle.putStringArrayList(EXTRA_GALLERY_LIST, imgList)
            fragment.arguments = bundle
            return fragment
        }
    }

    override fun init() {

        val thumbnail = arguments?.getString(EXTRA_GALLERY_DATA)

        val imgList: ArrayList<String>? = arguments?.getStringArrayList(EXTRA_GALLERY_LIST)

        val placeholderId: Int = R.mipmap.img_anchor_default

        // TextUtils.isEmpty is true for both null and an empty string, so thumbnail is non-null
        // inside this branch and the !! below cannot throw.
        if (!TextUtils.isEmpty(thumbnail)) {
            ImageLoaderUtil.loadImgWithPlaceholder(
                mActivity,
                requireView().iv_user_thumb,
                thumbnail!!,
                placeholderId
            )
            requireView().iv_user_thumb.setOnClickListener {
                if (imgList != null)
                    // The viewer starts at the thumbnail's position in the list; indexOf gives -1
                    // when the thumbnail is not among the images, and a tap does nothing when no
                    // list was supplied.
                    ViewBigImageActivity.actionImgActivity(mActivity, imgList.indexOf(thumbnail), imgList)
            }
        } else {
            requireView().iv_user_thumb.setImageResource(placeholderId)
        }

    }
}
