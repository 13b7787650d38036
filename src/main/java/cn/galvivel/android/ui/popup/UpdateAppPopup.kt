/*
 * Runs the app update dialog. onCreate fills in the version, the notes and the optional tip, and
 * onConfirm then picks one path: install, open the link, or download. localApk decides between
 * these because updateInfo.apkUrl holds the remote link before a download and the local file path
 * after it; the completed callback writes that path back. installApk and openInBrowser both launch
 * through startSafely. onDismiss pauses any running download and clears the task.
 */
package cn.galvivel.android.ui.popup

import android.content.ActivityNotFoundException
import android.content.Context
import android.content.Intent
import android.net.Uri
import android.os.Build
import android.provider.Settings
import android.text.method.ScrollingMovementMethod
import android.view.View
import androidx.core.content.FileProvider
import cn.galvivel.android.R
import cn.galvivel.android.entity.launch.UpdateInfo
import cn.galvivel.android.ui.listener.BaseDownloaderListener
import cn.galvivel.android.utils.UserAgentUtil
import cn.galvivel.android.utils.showCenterToast
import com.liulishuo.filedownloader.BaseDownloadTask
import com.liulishuo.filedownloader.FileDownloader
import com.lxj.xpopup.core.CenterPopupView
import kotlinx.android.synthetic.main.layout_update_app_popup.view.*
import java.io.File

/**
 * 版本更新弹窗
 *
 * Shows the new version and its notes. The update button installs the APK when updateInfo.apkUrl
 * is a downloaded file (downloadApk stores the local path there); otherwise, with needDownload
 * (the default), it downloads the APK here, showing the progress, and then installs it; with
 * needDownload = false it hands the download link to the system (browser). A forced update
 * (isForce_update) has no close button and stays open; showCheckUpdate also makes it
 * undismissable by back and outside touches.
 */
class UpdateAppPopup(
    context: Context,
    private val updateInfo: UpdateInfo,
    private val needDownload: Boolean? = true,
    private val content: String? = null
) : CenterPopupView(context) {

    /**
     * Set by startDownload and cleared on dismissal, so a second tap during a running download
     * starts no second download.
     */
    private var mDownloadTask: BaseDownloadTask? = null

    override fun getImplLayoutId(): Int = R.layout.layout_update_app_popup

    override fun onCreate() {
        super.onCreate()
        tv_update_version.text = "V${updateInfo.version ?: ""}"
        tv_update_content.text = updateInfo.content ?: ""
        tv_update_content.movementMethod = ScrollingMovementMethod()
        if (!content.isNullOrEmpty()) {
            tv_update_tip.visibility = View.VISIBLE
            tv_update_tip.text = content
        }
        // The label follows localApk, so a dialog opened after a finished download offers install
        // instead of update.
        tv_update_confirm.text = if (localApk() != null) "立即安装" else "立即更新"
        tv_update_cancel.visibility = if (updateInfo.isForce_update) View.GONE else View.VISIBLE
        tv_update_cancel.setOnClickListener { dismiss() }
        tv_update_confirm.setOnClickListener { onConfirm() }
    }

    private fun onConfirm() {
        val apk = localApk()
        when {
            apk != null -> {
                installApk(apk)
                // A forced update keeps the dialog open after the installer launches, so the
                // install button is still there if the installer is left.
                if (!updateInfo.isForce_update) dismiss()
            }
            // Checked only after localApk, so an empty link matters only when no downloaded file
            // exists. Null and "" both end here.
            updateInfo.apkUrl.isNullOrEmpty() -> showCenterToast("下载地址无效")
            // needDownload is nullable. Only an explicit false takes the link path; null falls
            // through to the download, the same as true.
            needDownload == false -> {
                openInBrowser(updateInfo.apkUrl)
                if (!updateInfo.isForce_update) dismiss()
            }
            else -> startDownload()
        }
    }

    /**
     * The APK file when apkUrl names one that exists (not an http(s) link).
     */
    private fun localApk(): File? {
        val path = updateInfo.apkUrl ?: return null
        // http and https links are remote, so no file is looked up for them. Any other string is
        // treated as a path, and a path to a deleted APK fails isFile and returns null.
        if (path.startsWith("http://") || path.startsWith("https://")) return null
        val file = File(path)
        return if (file.isFile) file else null
    }

    private fun startDownload() {
        if (mDownloadTask?.isRunning == true) return
        // externalCacheDir is null when external storage is unavailable, so the internal cache is
        // used instead.
        val dir = context.externalCacheDir ?: context.cacheDir
        // The file name carries the version, e.g. version 2.1 gives update/app_2.1.apk, or
        // app_new.apk when the version is null.
        val target = File(dir, "update/app_${updateInfo.version ?: "new"}.apk")
        progress_update.visibility = View.VISIBLE
        progress_update.isIndeterminate = true
        tv_update_confirm.isEnabled = false
        tv_update_confirm.text = "下载中..."
        // setForceReDownload fetches the file again even if one of the same name is already there,
        // and a failed transfer is retried automatically up to 3 times.
        mDownloadTask = FileDownloader.getImpl().create(updateInfo.apkUrl)
            .addHeader("User-Agent", UserAgentUtil.getUserAgent())
            .setPath(target.absolutePath)
            .setForceReDownload(true)
            .setAutoRetryTimes(3)
            .setListener(object : BaseDownloaderListener() {
                override fun progress(task: BaseDownloadTask?, soFarBytes: Int, totalBytes: Int) {
                    // A total of 0 or less means the size is unknown, so the bar stays
                    // indeterminate and no division by zero occurs.
                    if (totalBytes > 0) {
                        // Multiplying by 100L first keeps the product a long, so large byte counts
                        // cannot overflow an Int. For example, 512 of 2048 bytes gives 51200 /
                        // 2048 = 25.
                        val percent = (soFarBytes * 100L / totalBytes).toInt()
                        progress_update.isIndeterminate = false
                        progress_update.progress = percent
                        tv_update_confirm.text = "下载中 $percent%"
                    }
                }

                override fun completed(task: BaseDownloadTask?) {
                    // Writing the local path into apkUrl is what switches localApk, and with it
                    // onConfirm, to installing. The planned target path is used when the task
                    // reports none.
                    updateInfo.apkUrl = task?.targetFilePath ?: target.absolutePath
                    progress_update.isIndeterminate = false
                    progress_update.progress = 100
                    tv_update_confirm.isEnabled = true
                    tv_update_confirm.text = "立即安装"
                    localApk()?.let { installApk(it) }
                }

                override fun error(task: BaseDownloadTask?, e: Throwable?) {
                    // Hides the bar and re-enables the button, so the next tap runs through
                    // onConfirm into startDownload again.
                    progress_update.visibility = View.GONE
                    tv_update_confirm.isEnabled = true
                    tv_update_confirm.text = "重新下载"
                    showCenterToast("下载失败，请重试")
                }
            })
        mDownloadTask?.start()
    }

    private fun installApk(file: File) {
        // From Android 8 the app needs the install-unknown-apps permission. Without it this tap
        // only opens the settings page, and installing needs another tap after the permission is
        // granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O && !context.packageManager.canRequestPackageInstalls()) {
            // The user must first allow this app to install packages.
            startSafely(
                Intent(Settings.ACTION_MANAGE_UNKNOWN_APP_SOURCES, Uri.parse("package:${context.packageName}"))
            )
            return
        }
        val uri = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            FileProvider.getUriForFile(context, "${context.packageName}.file.provider", file)
        } else {
            Uri.fromFile(file)
        }
        // The read-permission flag lets the installer open the content URI; without it, the
        // installer cannot read the file.
        val intent = Intent(Intent.ACTION_VIEW)
            .setDataAndType(uri, "application/vnd.android.package-archive")
            .addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION)
        startSafely(intent)
    }

    private fun openInBrowser(url: String?) {
        startSafely(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
    }

    private fun startSafely(intent: Intent) {
        try {
            // NEW_TASK is added because the popup's context may not be an Activity.
            context.startActivity(intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK))
        } catch (e: ActivityNotFoundException) {
            showCenterToast("无法打开安装程序，请到应用商店更新")
        }
    }

    override fun onDismiss() {
        super.onDismiss()
        // Pausing stops the transfer when the dialog closes. With the task cleared, the next
        // startDownload creates a new task and fetches the whole file again.
        mDownloadTask?.pause()
        mDownloadTask = null
    }
}
