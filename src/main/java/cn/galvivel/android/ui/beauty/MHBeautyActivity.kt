/*
 * Opens a full-screen page that shows only the local preview and the beauty panel, so the user can
 * adjust effects outside a call. It starts the engine, puts the preview surface into its frame,
 * and sets the container before initMhData runs.
 */
package cn.galvivel.android.ui.beauty

import android.app.Activity
import android.content.Intent
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.RelativeLayout

import cn.galvivel.android.R

class MHBeautyActivity : BaseMhActivity() {

    override fun getTranslucentStatus(): Boolean = true

    override fun getLayoutId(): Int = R.layout.activity_beauty

    override fun initView() {
        initData()
        findViewById<ImageView>(R.id.iv_beauty_back).setOnClickListener{this.finish()}
    }

    private fun initData() {
        // 初始化ttt数据
        initTTTEngine()
        // 配置预览View
        if (mSurfaceViewMine != null) {
            // The preview is added only if mSurfaceViewMine is non-null once the engine has been
            // started.
            findViewById<FrameLayout>(R.id.surface_view_mine).addView(mSurfaceViewMine)
        }
        // This must be set before initMhData, which builds nothing while the container is null.
        mBeautyContainer = findViewById<RelativeLayout>(R.id.beauty_view_layout)
        //(美颜特效模块)初始化美颜
        initMhData()
    }

    /**
     * The panel's back action calls this with false, so on this page it closes the whole screen.
     */
    override fun handleBeautyStatus(show: Boolean) {
        finish()
    }


    override fun getPageName(): String {
        return "美颜设置页"
    }

    companion object {
        fun actionMHBeauty(activity: Activity) {
            val intent = Intent(activity, MHBeautyActivity::class.java)
            activity.startActivity(intent)
        }
    }
}
