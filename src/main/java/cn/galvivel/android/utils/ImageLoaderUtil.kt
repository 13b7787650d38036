/*
 * Wraps common Glide requests that load a URL, resource or video frame into an ImageView. The
 * methods differ only in crop shape, placeholder and crossfade handling. Each call starts a fresh
 * request tied to the given context and returns nothing, so the load ends later with no feedback
 * to the caller.
 */
package cn.galvivel.android.utils

import android.content.Context
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestOptions

object ImageLoaderUtil {

    fun loadCircleImg(context: Context, imgView: ImageView, url: String) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.circleCropTransform())
                .into(imgView)
    }

    fun loadImg(context: Context, imgView: ImageView, url: String) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)
    }

    fun loadImg(context: Context, imgView: ImageView, res: Int) {
        Glide.with(context)
                .load(res)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)
    }

    /**
     * With a String URL, loadImg, loadImgNoPlace and loadImgCenterCrop all build the same request:
     * a center crop with no placeholder or error image.
     */
    fun loadImgNoPlace(context: Context, imgView: ImageView, url: String) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)
    }

    fun loadImgCenterCrop(context: Context, imgView: ImageView, url: String) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .into(imgView)
    }

    /**
     * dontAnimate turns off the crossfade from placeholder to loaded image, so the swap happens in
     * one step.
     */
    fun loadImgWithPlaceholder(context: Context, imgView: ImageView, url: String, placeholder: Int) {
        Glide.with(context)
                .load(url)
                .apply(RequestOptions.centerCropTransform())
                .placeholder(placeholder)
                .dontAnimate()
                .into(imgView)
    }

    /**
     * No transform is applied here, so the ImageView's own scaleType decides how the image fits.
     */
    fun loadImgWithPlaceholderNoCenter(context: Context, imgView: ImageView, url: String, placeholder: Int) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .into(imgView)
    }

    /**
     * The placeholder also serves as the error image, so a failed load keeps showing it instead of
     * an empty view.
     */
    fun loadCircleImgWithPlaceholder(context: Context, imgView: ImageView, url: String, placeholder: Int) {
        Glide.with(context)
                .load(url)
                .placeholder(placeholder)
                .error(placeholder)
                .apply(RequestOptions.circleCropTransform())
                .dontAnimate()
                .into(imgView)
    }

    fun loadVideoThumb(context:Context,videoUrl:String,imgView:ImageView){
        // frameOf takes a time in microseconds, so 1L picks the frame at the very start of the
        // video. That frame is then center-cropped into the view.
        val requestBuilder = Glide.with(context)
                .load(videoUrl)
                .apply(RequestOptions.frameOf(1L).centerCrop())
        requestBuilder.into(imgView)
    }

}
