/*
 * Full-screen guide for images and videos; tapping the guide image closes it.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.ImageView

import cn.galvivel.android.R
import cn.galvivel.android.model.user.UserDao

import com.lxj.xpopup.impl.FullScreenPopupView

class GuideImageVideoPopup(context: Context) : FullScreenPopupView(context) {
    override fun onCreate() {
        super.onCreate()
        // Marks the guide as seen on creation, before any tap.
        UserDao.userImgVideoGuide = true
        findViewById<ImageView>(R.id.iv_video_guide).setOnClickListener {
            dismiss()
        }
    }

    override fun getImplLayoutId() = R.layout.layout_img_video_guide
}
