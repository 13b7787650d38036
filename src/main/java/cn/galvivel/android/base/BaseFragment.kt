package cn.galvivel.android.base

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.annotation.StringRes
import androidx.appcompat.app.AppCompatActivity
import androidx.fragment.app.Fragment
import cn.galvivel.android.utils.showCenterToast
import com.umeng.analytics.MobclickAgent
import org.greenrobot.eventbus.EventBus

/**
 * Fragment基类
 *
 * The view is inflated from getLayoutId() and init() runs once the view exists, so subclasses can
 * reach their views (and kotlinx synthetic properties) in init().
 */
abstract class BaseFragment : Fragment() {

    /**
     * The hosting activity, set in onAttach. Every screen of the app is an AppCompatActivity.
     */
    protected lateinit var mActivity: AppCompatActivity

    /**
     * 设置资源id
     */
    abstract fun getLayoutId(): Int

    /**
     * 初始化视图与数据
     */
    abstract fun init()

    /**
     * 是否使用EventBus
     */
    protected open fun useEventBus(): Boolean {
        return false
    }

    /**
     * 页面名称（友盟统计），defaults to the class name.
     */
    protected open fun getPageName(): String = javaClass.simpleName

    override fun onAttach(context: Context) {
        super.onAttach(context)
        mActivity = context as AppCompatActivity
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(getLayoutId(), container, false)
    }

    /**
     * EventBus is registered before init() so subscribers can rely on it there, as in BaseActivity.
     */
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        if (useEventBus() && !EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        init()
    }

    /**
     * Toast信息
     */
    fun showMessage(msg: String?) {
        showCenterToast(msg)
    }

    /**
     * Toast信息
     */
    fun showMessage(@StringRes msg: Int) {
        showCenterToast(msg)
    }

    override fun onResume() {
        super.onResume()
        //友盟统计
        MobclickAgent.onPageStart(getPageName())
    }

    override fun onPause() {
        super.onPause()
        MobclickAgent.onPageEnd(getPageName())
    }

    override fun onDestroyView() {
        super.onDestroyView()
        if (EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().unregister(this)
        }
    }
}
