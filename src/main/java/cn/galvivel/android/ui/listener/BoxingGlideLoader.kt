package cn.galvivel.android.ui.listener

import android.graphics.Bitmap
import android.widget.ImageView

import com.bilibili.boxing.loader.IBoxingCallback
import com.bilibili.boxing.loader.IBoxingMediaLoader
import com.bumptech.glide.Glide
import com.bumptech.glide.load.DataSource
import com.bumptech.glide.load.engine.GlideException
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target

class BoxingGlideLoader : IBoxingMediaLoader {
    override fun displayThumbnail(img: ImageView, absPath: String, width: Int, height: Int) {
        val path = "file://$absPath"
        Glide.with(img.context).load(path).centerCrop().override(width, height).into(img)
    }

    override fun displayRaw(
            img: ImageView,
            absPath: String,
            width: Int,
            height: Int,
            callback: IBoxingCallback?
    ) {
        val path = "file://$absPath"
        val builder = Glide.with(img.context).asBitmap().load(path)
        if (width > 0 && height > 0) {
            builder.override(width, height)
        }
        // Returning true tells Glide the event is handled, so it skips its own target handling.
        // For that reason the success branch sets the bitmap on img itself before calling
        // onSuccess. Without a callback, returning false lets Glide show the result or error as
        // usual.
        builder.listener(object : RequestListener<Bitmap?> {
            override fun onLoadFailed(
                    e: GlideException?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    isFirstResource: Boolean
            ): Boolean {
                return if (callback != null) {
                    callback.onFail(e)
                    true
                } else {
                    false
                }
            }

            override fun onResourceReady(
                    resource: Bitmap?,
                    model: Any?,
                    target: Target<Bitmap?>?,
                    dataSource: DataSource?,
                    isFirstResource: Boolean
            ): Boolean {
                return if (resource != null && callback != null) {
                    img.setImageBitmap(resource)
                    callback.onSuccess()
                    true
                } else {
                    false
                }
            }
        })
                .into(img)
    }
}
