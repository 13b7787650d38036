/*
 * Runs one-off app startup initialisation on the IntentService's background worker thread rather
 * than on the caller's thread. start sends an intent with the init action, as a foreground service
 * from Android O onwards; onCreate then creates a notification channel and calls startForeground
 * to match. onHandleIntent passes only that action to initApplication. initApplication sets up
 * patch fetching when Tinker is installed and enabled, installs an HTTP response cache, and
 * configures the downloader, image picker, cropper, video player and beauty SDK.
 */
package cn.galvivel.android.ui.service

import android.app.IntentService
import android.app.NotificationChannel
import android.app.NotificationManager
import android.content.Context
import android.content.Intent
import android.net.http.HttpResponseCache
import android.os.Build
import androidx.core.app.NotificationCompat
import cn.galvivel.android.BaseApplication
import cn.galvivel.android.R
import cn.galvivel.android.ui.listener.BoxingGlideLoader
import com.bilibili.boxing.BoxingCrop
import com.bilibili.boxing.BoxingMediaLoader
import com.dueeeke.videoplayer.ijk.IjkPlayerFactory
import com.dueeeke.videoplayer.player.VideoViewConfig
import com.dueeeke.videoplayer.player.VideoViewManager
import com.liulishuo.filedownloader.FileDownloader
import com.meihu.beautylibrary.MHSDK
import com.tencent.tinker.lib.tinker.Tinker
import com.tinkerpatch.sdk.TinkerPatch
import com.tinkerpatch.sdk.loader.TinkerPatchApplicationLike
import com.tipmd.wireless.patient.mvp.ui.listener.BoxingUcrop
import java.io.File

class InitializeService : IntentService("InitializeService") {

    companion object {

        private const val ACTION_INIT = "initApplication"

        /**
         * 初始化服务
         * @param context Context
         */
        fun start(context: Context) {
            val intent = Intent(context, InitializeService::class.java)
            intent.action = ACTION_INIT
            // From API 26, startForegroundService is used, and the service must then call
            // startForeground promptly, which onCreate does.
            if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
                context.startForegroundService(intent)
            }else{
                context.startService(intent)
            }
        }
    }

    override fun onCreate() {
        super.onCreate()

        if(Build.VERSION.SDK_INT>= Build.VERSION_CODES.O){
            val nm = getSystemService(Context.NOTIFICATION_SERVICE) as NotificationManager
            val channel = NotificationChannel(
                ACTION_INIT,
                getString(R.string.app_name),
                NotificationManager.IMPORTANCE_HIGH
            )
            nm.createNotificationChannel(channel)
            val notification = NotificationCompat.Builder(this,ACTION_INIT).build()
            // The channel id reuses the action string, and the notification id 1 is nonzero, as
            // startForeground requires.
            startForeground(1,notification)
        }
    }

    override fun onHandleIntent(intent: Intent?) {
        // Null intents and any action other than the init action do nothing.
        if (intent == null) return
        when (intent.action) {
            ACTION_INIT -> {
                //初始化
                initApplication()
            }
            else -> {
            }
        }
    }

    private fun initApplication() {
        var tinker = Tinker.isTinkerInstalled()
        if(tinker){
           // Being installed is not enough: patching is set up only when Tinker also reports
           // itself enabled.
           tinker = Tinker.with(this).isTinkerEnabled

            if(tinker){initTinker()}
        }

        //Svg配置
        initSvgConfig()
        //文件下载配置
        FileDownloader.setupOnApplicationOnCreate(BaseApplication.getInstance())
        //初始化图片选择器
        BoxingMediaLoader.getInstance().init(BoxingGlideLoader())
        //初始化图片裁剪器
        BoxingCrop.getInstance().init(BoxingUcrop())
        //初始化播放器配置
        initDKPlayer()
        // 初始化美狐配置
        MHSDK.getInstance()
            .clearVerNote()    //清除之前版本的Notes
            .init(this, "YOUR_MHSDK_APP_KEY")
    }

    /**
     * 初始化播放器配置
     */
    private fun initDKPlayer() {
        VideoViewManager.setConfig(
            VideoViewConfig.newBuilder()//使用使用IjkPlayer解码
                .setPlayerFactory(IjkPlayerFactory.create())
                .build()
        )
    }

    private fun initSvgConfig() {
        val httpCacheDir = File(applicationContext.cacheDir, "http")
        // 128 * 1024 * 1024 = 134217728 bytes (128 MiB), computed as an Int before widening, which
        // fits below Int.MAX_VALUE.
        val httpCacheSize = (128 * 1024 * 1024).toLong()
        HttpResponseCache.install(httpCacheDir, httpCacheSize)
    }

    private fun initTinker(){
        // Patches are fetched now and then polled every 3 hours; rollback and restart are held
        // back until the screen turns off.
        TinkerPatch.init(TinkerPatchApplicationLike.getTinkerPatchApplicationLike())
            .reflectPatchLibrary()
            .setPatchRollbackOnScreenOff(true)
            .setPatchRestartOnSrceenOff(true)
            .setFetchPatchIntervalByHours(3); //每隔3个小时拉取一次补丁更新
        //拉取补丁更新并按间隔轮询
        TinkerPatch.with().fetchPatchUpdateAndPollWithInterval();
    }
}
