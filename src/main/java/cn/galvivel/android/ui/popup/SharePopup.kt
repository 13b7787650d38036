/*
 * Bottom sheet that shares a preset Umeng media object to WeChat, WeChat Moments, QQ or QZone.
 * Each platform tap logs the chosen channel through UmengEvent, starts a ShareAction for that
 * platform and then closes the sheet, while the close icon only dismisses it. The media has to be
 * supplied through the two-argument constructor, because shareContent reads the lateinit field.
 * Share results come back through a single listener that shows a centred toast.
 */
package cn.galvivel.android.ui.popup

import android.app.Activity
import android.view.View
import android.widget.ImageView
import android.widget.LinearLayout
import cn.galvivel.android.R
import cn.galvivel.android.utils.UmengEvent
import cn.galvivel.android.utils.showCenterToast
import com.lxj.xpopup.core.BottomPopupView
import com.umeng.socialize.ShareAction
import com.umeng.socialize.UMShareListener
import com.umeng.socialize.bean.SHARE_MEDIA
import com.umeng.socialize.media.BaseMediaObject
import com.umeng.socialize.media.UMImage
import com.umeng.socialize.media.UMWeb

class SharePopup(private val activity: Activity) : BottomPopupView(activity), View.OnClickListener {
    private lateinit var mUMMedia: BaseMediaObject

    constructor(activity: Activity, media: BaseMediaObject) : this(activity) {
        mUMMedia = media
    }

    override fun onCreate() {
        super.onCreate()

        findViewById<LinearLayout>(R.id.ll_share_wx).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_wx_circle).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_qq).setOnClickListener(this)
        findViewById<LinearLayout>(R.id.ll_share_qqzone).setOnClickListener(this)
        findViewById<ImageView>(R.id.iv_close).setOnClickListener(this)
    }

    override fun onClick(v: View?) {
        when (v?.id) {
            R.id.ll_share_wx -> {
                UmengEvent.eventShareWay("微信")
                shareContent(SHARE_MEDIA.WEIXIN)
            }
            R.id.ll_share_wx_circle -> {
                UmengEvent.eventShareWay("微信朋友圈")
                shareContent(SHARE_MEDIA.WEIXIN_CIRCLE)
            }
            R.id.ll_share_qq -> {
                UmengEvent.eventShareWay("QQ")
                shareContent(SHARE_MEDIA.QQ)
            }
            R.id.ll_share_qqzone -> {
                UmengEvent.eventShareWay("QQ控件")
                shareContent(SHARE_MEDIA.QZONE)
            }
        }

        // Dismissal runs after every click, including the close icon and right after a share has
        // been launched.
        dismiss()
    }

    /**
     * Only UMImage and UMWeb are sent, and withMedia is overloaded per type, hence the explicit
     * casts. Any other media type does nothing.
     */
    private fun shareContent(platform: SHARE_MEDIA) {
        if (mUMMedia is UMImage) {
            ShareAction(activity).setPlatform(platform)
                    .withMedia(mUMMedia as UMImage)
                    .setCallback(shareListener)
                    .share()
        } else if (mUMMedia is UMWeb) {
            ShareAction(activity).setPlatform(platform)
                    .withMedia(mUMMedia as UMWeb)
                    .setCallback(shareListener)
                    .share()
        }
    }

    private val shareListener: UMShareListener = object : UMShareListener {
        override fun onResult(p0: SHARE_MEDIA?) {
            showCenterToast("分享成功")
        }

        override fun onCancel(p0: SHARE_MEDIA?) {
            showCenterToast("取消分享")
        }

        override fun onError(p0: SHARE_MEDIA?, p1: Throwable?) {
            // Shows the error's message when there is one, otherwise a generic failure text.
            showCenterToast(p1?.message ?: "分享失败")
        }

        // Nothing is shown when sharing starts.
        override fun onStart(p0: SHARE_MEDIA?) {
        }
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_share_popup
    }
}
