/*
 * Shows a centered loading popup that plays the "svg_loading" SVGA animation once it is visible
 * and animates a status text under it. The given callback runs each time dismiss is called.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView

import cn.galvivel.android.R
import cn.galvivel.android.utils.AnimationUtils
import cn.galvivel.android.utils.loadSvg

import com.lxj.xpopup.core.CenterPopupView
import com.opensource.svgaplayer.SVGAImageView

class LoadingPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: () -> Unit = {}
    private var mContent: String? = null

    /**
     * Callers who omit content get the default text. An explicit null ends up as an empty string
     * in onCreate.
     */
    constructor(context: Context, content: String? = "心跳加速中", callBack: () -> Unit) : this(context) {
        mCallBack = callBack
        mContent = content
    }

    override fun onShow() {
        super.onShow()
        loadSvg(context, findViewById<SVGAImageView>(R.id.loading_svgaImage), "svg_loading")
    }

    override fun onCreate() {
        super.onCreate()
        AnimationUtils.loadingAnimation(findViewById<TextView>(R.id.tv_loading_des), mContent ?: "")
    }

    override fun dismiss() {
        // The callback runs before super.dismiss, on every dismiss call, whoever triggers it.
        mCallBack()
        super.dismiss()
    }

    override fun getImplLayoutId(): Int = R.layout.layout_loading_popup
}
