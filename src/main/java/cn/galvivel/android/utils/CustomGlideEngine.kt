/*
 * Gives Matisse its ImageEngine by loading each requested URI with Glide into the given view. Full
 * images and GIFs are resized to the requested width and height, center-cropped and given high
 * priority. The two thumbnail loaders use a square size, center crop and a placeholder, and decode
 * through asBitmap so they show one still frame. Every loader returns without loading anything
 * when the view or the context is null.
 */
package cn.galvivel.android.utils

import android.content.Context
import android.graphics.drawable.Drawable
import android.net.Uri
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.bumptech.glide.Priority
import com.bumptech.glide.request.RequestOptions
import com.zhihu.matisse.engine.ImageEngine

class CustomGlideEngine : ImageEngine {

    override fun loadImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        val options = RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .centerCrop()
        // The options are built before this check, so on a null view or context they are simply
        // dropped and nothing is loaded.
        if (imageView == null || context == null) return
        Glide.with(context)
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    override fun loadGifImage(context: Context?, resizeX: Int, resizeY: Int, imageView: ImageView?, uri: Uri?) {
        val options = RequestOptions()
                .override(resizeX, resizeY)
                .priority(Priority.HIGH)
                .centerCrop()
        if (imageView == null || context == null) return
        Glide.with(context)
                .asGif()
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    override fun loadGifThumbnail(context: Context?, resize: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        val options = RequestOptions()
                .override(resize, resize)
                .centerCrop()
                .placeholder(placeholder)
        if (imageView == null||context==null) return

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    override fun loadThumbnail(context: Context?, resize: Int, placeholder: Drawable?, imageView: ImageView?, uri: Uri?) {
        val options = RequestOptions()
                .override(resize, resize)
                .centerCrop()
                .placeholder(placeholder)
        if (imageView == null||context==null) return

        Glide.with(context)
                .asBitmap()
                .load(uri)
                .apply(options)
                .into(imageView)
    }

    /**
     * Returning true tells Matisse that animated GIFs are supported, and they are shown through
     * loadGifImage.
     */
    override fun supportAnimatedGif(): Boolean {
        return true
    }
}
