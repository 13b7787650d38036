/*
 * Shows a swipeable, zoomable full-screen gallery of image URLs passed in through the intent,
 * starting at a given index. initView reads the extras into mImgList, attaches an inner
 * PagerAdapter and keeps a "current/total" counter in sync through onPageSelected. Each page
 * inflates its own layout, loads its URL with Glide and shows a progress bar until the image is
 * ready. It also picks a scale type from the image height. Tapping the photo or outside it closes
 * the screen, and a long press saves that page's image to the gallery.
 */
package cn.galvivel.android.ui.activity.mine

import android.content.Context
import android.content.Intent
import android.graphics.drawable.Drawable
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.ProgressBar

import androidx.viewpager.widget.PagerAdapter
import androidx.viewpager.widget.ViewPager

import cn.galvivel.android.R
import cn.galvivel.android.base.BaseActivity

import cn.galvivel.android.utils.RxSaveImage

import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.load.resource.drawable.DrawableTransitionOptions
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import com.github.chrisbanes.photoview.OnOutsidePhotoTapListener
import com.github.chrisbanes.photoview.OnPhotoTapListener
import com.github.chrisbanes.photoview.PhotoView
import com.ctetin.expandabletextviewlibrary.model.UUIDUtils

import kotlinx.android.synthetic.main.activity_view_img.*

class ViewBigImageActivity : BaseActivity(), OnPhotoTapListener, OnOutsidePhotoTapListener, ViewPager.OnPageChangeListener {

    override fun getLayoutId(): Int {
        return R.layout.activity_view_img
    }

    override fun getPageName(): String? {
        return "查看大图页"
    }

    // Replaced in initView by the intent's list. The adapter reads it for the page count, each
    // page's URL and the long-press save.
    private var mImgList: ArrayList<String> = arrayListOf()

    override fun initView() {
        //获取传递过来的值
        val intent = intent
        // Falls back to the first image when no position was passed.
        val position = intent.getIntExtra(KEY_POSITION, 0)
        mImgList = intent.getStringArrayListExtra(KEY_IMGS)
        val adapter = ViewPagerAdapter()
        very_image_viewpager.adapter = adapter
        // Set after the adapter is attached so that the pager can open directly on the requested
        // page.
        very_image_viewpager.currentItem = position
        very_image_viewpager.isEnabled = false
        very_image_viewpager.addOnPageChangeListener(this)
        // The counter is 1-based; opening at position 2 of a 5-image list shows "3/5".
        very_image_viewpager_text.text = "${(position + 1)}/${mImgList.size}"
        //点击返回
        iv_go_back.setOnClickListener { this@ViewBigImageActivity.finish() }
    }

    // A tap on the photo closes the screen, and so does a tap outside it (next handler).
    override fun onPhotoTap(view: ImageView, x: Float, y: Float) {
        finish()
    }

    override fun onOutsidePhotoTap(imageView: ImageView) {
        finish()
    }

    override fun onPageScrolled(position: Int, positionOffset: Float, positionOffsetPixels: Int) {

    }

    override fun onPageSelected(position: Int) {
        // Keeps the counter in step with swipes, using the same 1-based format as initView.
        very_image_viewpager_text.text = "${(position + 1)}/${mImgList.size}"
    }

    override fun onPageScrollStateChanged(state: Int) {

    }

    // Each page's key object is its inflated root view, which is why isViewFromObject compares the
    // two directly and destroyItem removes the object as a view.
    inner class ViewPagerAdapter : PagerAdapter() {
        private var inflater: LayoutInflater = this@ViewBigImageActivity.layoutInflater

        override fun isViewFromObject(arg0: View, arg1: Any): Boolean {
            return arg0 == arg1
        }

        override fun destroyItem(container: ViewGroup, position: Int, `object`: Any) {
            container.removeView(`object` as View)
        }

        override fun instantiateItem(container: ViewGroup, position: Int): Any {
            // Inflated without attaching; the view is added to the container explicitly near the
            // end of this method.
            val pullImageView = inflater.inflate(R.layout.viewpager_very_image, container, false)
            val iv = pullImageView
                .findViewById<PhotoView>(R.id.zoom_image_view)
            val progressBar = pullImageView.findViewById<ProgressBar>(R.id.loading)
            val imageUrl = getItem(position) as String
            // Visible while Glide loads and hidden only in onResourceReady.
            progressBar.visibility = View.VISIBLE
            progressBar.isClickable = false
            Glide.with(this@ViewBigImageActivity)
                .load(imageUrl)
                .transition(DrawableTransitionOptions.withCrossFade(700))
                .listener(object : RequestListener<Drawable> {
                    override fun onResourceReady(drawable: Drawable, model: Any?, target: Target<Drawable>?, dataSource: DataSource?, b: Boolean): Boolean {
                        progressBar.visibility = View.GONE
                        val height = drawable.intrinsicHeight
                        // Compares the image's intrinsic height with the display height; an 800 px
                        // image on a 1920 px display gets FIT_CENTER, and a 3000 px tall image
                        // gets CENTER_CROP.
                        if (height < this@ViewBigImageActivity.windowManager.defaultDisplay.height) {
                            iv.scaleType = ImageView.ScaleType.FIT_CENTER
                        } else iv.scaleType = ImageView.ScaleType.CENTER_CROP
                        // Returning false lets Glide still put the drawable into the view with the
                        // cross-fade.
                        return false
                    }

                    // Returning false leaves failure handling to Glide's default behaviour.
                    override fun onLoadFailed(e: GlideException?, model: Any?, target: Target<Drawable>?, b: Boolean): Boolean {
                        return false
                    }
                })
                .into(iv)
            iv.setOnPhotoTapListener(this@ViewBigImageActivity)
            iv.setOnOutsidePhotoTapListener(this@ViewBigImageActivity)
            // Saves the URL of this page under a fresh UUID name; returning true consumes the long
            // press.
            iv.setOnLongClickListener {
                RxSaveImage.saveImageToGallery(
                    this@ViewBigImageActivity,
                    mImgList[position],
                    UUIDUtils.getUuid()
                )
                true
            }
            // Added to the container here because inflation did not attach it; this same view is
            // returned as the page key.
            container.addView(pullImageView, 0)
            return pullImageView
        }

        override fun getCount(): Int {
            // Equal to the list size, so an empty list gives no pages.
            return if (mImgList.isNotEmpty()) mImgList.size else 0
        }

        private fun getItem(position: Int): Any {
            return mImgList[position]
        }
    }

    override fun getTranslucentStatus(): Boolean {
        return true
    }

    override fun getDarkMode(): Boolean {
        return false
    }

    companion object {

        private const val KEY_POSITION = "key_position"
        private const val KEY_IMGS = "key_imgs"

        /**
         * Position is an index into imgList and becomes both the first page shown and the
         * counter's starting value.
         */
        fun actionImgActivity(
            activity: Context, position: Int,
            imgList: ArrayList<String>
        ) {
            val intent = Intent(activity, ViewBigImageActivity::class.java)
            intent.putExtra(KEY_POSITION, position)
            intent.putStringArrayListExtra(KEY_IMGS, imgList)
            activity.startActivity(intent)
        }
    }
}
