/*
 * Base activity that subclasses complete by supplying a layout, view setup, a page name and
 * optional hooks. onCreate first picks a theme from UserDao.appGirlStyle and keeps the screen on.
 * It then optionally registers with EventBus, inflates the layout and styles the status bar.
 * initView is called last, so views already exist when it runs. onResume and onPause report the
 * session and page to Umeng, and onDestroy unregisters from EventBus.
 */
package cn.galvivel.android.base

import android.content.Intent
import android.graphics.Color
import android.os.Bundle
import android.view.WindowManager
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import cn.galvivel.android.R
import cn.galvivel.android.model.user.UserDao
import cn.galvivel.android.ui.activity.SplashActivity
import cn.galvivel.android.utils.showCenterToast
import com.blankj.utilcode.util.BarUtils
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 * Activity基类
 *
 */
abstract class BaseActivity : AppCompatActivity() {

    /**
     * 初始化视图资源
     */
    abstract fun initView()

    /**
     * 设置资源id
     */
    abstract fun getLayoutId(): Int

    /**
     * 页面名称（友盟统计）
     */
    abstract fun getPageName(): String?

    /**
     * 获取暗黑模式
     */
    protected open fun getDarkMode(): Boolean? = true

    /**
     * 是否使用透明状态栏
     */
    protected open fun getTranslucentStatus(): Boolean = false

    /**
     * 是否使用EventBus
     */
    protected open fun useEventBus(): Boolean {
        // This is read in both onCreate and onDestroy, so an override must return the same value
        // for the activity's whole life, or registration and unregistration will not pair.
        return false
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        //启动页被带到前台时直接关闭
        if (this is SplashActivity) {
            val intent = intent
            // Returning here skips the theme, layout and initView, so a splash screen that is only
            // brought to the front closes without building any views.
            if ((intent.flags and Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
                finish()
                return
            }
        }

        window.addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON)
        // The theme is set before setContentView so that the inflated layout picks up its
        // attributes.
        if (UserDao.appGirlStyle) {
            setTheme(R.style.AppTheme_Common_Girl)
        } else {
            setTheme(R.style.AppTheme_Common_Boy)
        }

        if (useEventBus()) {
            EventBus.getDefault().register(this@BaseActivity)
        }

        setContentView(getLayoutId())

        //设置沉浸式状态栏
        if (getTranslucentStatus()) {
            BarUtils.setStatusBarColor(this, Color.TRANSPARENT)
        }
        //设置状态栏字体颜色
        BarUtils.setStatusBarLightMode(this, getDarkMode() ?: false)

        initView()
    }

    /**
     * Toast信息
     *
     * @param msg
     */
    fun showMessage(msg: String?) {
        showCenterToast(msg)
    }

    /**
     * Toast信息
     *
     * @param msg
     */
    fun showMessage(@StringRes msg: Int) {
        showCenterToast(msg)
    }

    override fun onDestroy() {
        super.onDestroy()
        if (useEventBus()) {
            EventBus.getDefault().unregister(this@BaseActivity)
        }
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onResume(this)
        // Page start and end are paired by getPageName(), so it must not change between onResume and
        // onPause.
        MobclickAgent.onPageStart(getPageName())
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPause(this)
        MobclickAgent.onPageEnd(getPageName())
    }

}
