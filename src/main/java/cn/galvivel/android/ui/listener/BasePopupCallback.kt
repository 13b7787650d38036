package cn.galvivel.android.ui.listener

import com.lxj.xpopup.interfaces.XPopupCallback

/**
 * Every hook does nothing, so subclasses override only the ones they need.
 */
open class BasePopupCallback : XPopupCallback {
    override fun onCreated() {

    }

    override fun beforeShow() {

    }

    override fun onShow() {

    }

    override fun onDismiss() {

    }

    // False leaves the back press to the popup, which then closes as usual.
    override fun onBackPressed(): Boolean = false
}
