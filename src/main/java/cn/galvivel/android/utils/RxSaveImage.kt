/*
 * Downloads an image and stores it as a JPEG in the shared Pictures collection. saveImageToGallery
 * runs the load and saveBitmap off the main thread through RxSchedulers, then shows a toast.
 * saveBitmap writes through MediaStore on Android 10 and later, and as a plain file otherwise.
 */
package cn.galvivel.android.utils

import android.content.ContentValues
import android.content.Context
import android.graphics.Bitmap
import android.media.MediaScannerConnection
import android.net.Uri
import android.os.Build
import android.os.Environment
import android.provider.MediaStore
import com.blankj.utilcode.util.AppUtils
import com.bumptech.glide.Glide
import io.reactivex.Observable
import io.reactivex.disposables.Disposable
import java.io.File
import java.io.FileOutputStream

/**
 * 保存网络图片到相册
 */
object RxSaveImage {

    /**
     * Loads the image at url as a bitmap (Glide, on the IO scheduler), writes it as a JPEG named
     * "<name>.jpg" into Pictures/<app name> of the gallery and tells the user the result.
     */
    fun saveImageToGallery(context: Context, url: String?, name: String?): Disposable {
        val appContext = context.applicationContext
        return Observable.fromCallable {
            // submit().get() blocks until Glide has the bitmap, which is why this runs on the IO
            // scheduler; a failed load throws and reaches the error toast.
            val bitmap = Glide.with(appContext).asBitmap().load(url).submit().get()
            // A null name falls back to the current time in milliseconds, e.g.
            // "1700000000000.jpg".
            saveBitmap(appContext, bitmap, (name ?: System.currentTimeMillis().toString()) + ".jpg")
        }
            .compose(RxSchedulers.applySchedulers())
            .subscribe({ showCenterToast("图片已保存到相册") }, { showCenterToast("图片保存失败") })
    }

    private fun saveBitmap(context: Context, bitmap: Bitmap, fileName: String): Uri {
        // An empty app name makes the folder Pictures/Pictures.
        val dirName = AppUtils.getAppName().ifEmpty { "Pictures" }
        val resolver = context.contentResolver
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            val values = ContentValues().apply {
                put(MediaStore.Images.Media.DISPLAY_NAME, fileName)
                put(MediaStore.Images.Media.MIME_TYPE, "image/jpeg")
                put(MediaStore.Images.Media.RELATIVE_PATH, Environment.DIRECTORY_PICTURES + "/" + dirName)
                // IS_PENDING 1 hides the entry from other apps until its bytes are written; it is
                // cleared further down.
                put(MediaStore.Images.Media.IS_PENDING, 1)
            }
            val uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values)
                ?: throw IllegalStateException("MediaStore insert failed")
            resolver.openOutputStream(uri).use { out ->
                if (out == null || !bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out)) {
                    // A failed write removes the half-made entry, so no empty image stays in the
                    // gallery.
                    resolver.delete(uri, null, null)
                    throw IllegalStateException("write failed")
                }
            }
            values.clear()
            values.put(MediaStore.Images.Media.IS_PENDING, 0)
            resolver.update(uri, values, null, null)
            return uri
        }
        @Suppress("DEPRECATION")
        val dir = File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), dirName)
        if (!dir.exists() && !dir.mkdirs()) {
            throw IllegalStateException("cannot create $dir")
        }
        val file = File(dir, fileName)
        FileOutputStream(file).use { bitmap.compress(Bitmap.CompressFormat.JPEG, 100, it) }
        // On older versions the scan makes the new file show up in the gallery.
        MediaScannerConnection.scanFile(context, arrayOf(file.absolutePath), arrayOf("image/jpeg"), null)
        return Uri.fromFile(file)
    }
}
