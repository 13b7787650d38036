/*
 * Centered XPopup dialog whose only button opens the profile-editing screen through
 * ModifyUserActivity.actionModifyUser and then closes itself, with its width capped below full
 * screen.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.TextView
import cn.galvivel.android.R
import cn.galvivel.android.ui.activity.mine.ModifyUserActivity
import com.blankj.utilcode.util.ScreenUtils
import com.lxj.xpopup.core.CenterPopupView

class ProfileCompletePopup(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<TextView>(R.id.tv_complete_now).setOnClickListener {
            ModifyUserActivity.actionModifyUser(context)
            dismiss()
        }
    }

    override fun getMaxWidth(): Int {
        // Four fifths of the screen width, multiplied before dividing so integers don't truncate
        // early: a 1080 px screen gives 864 px.
        return ScreenUtils.getScreenWidth() * 4 / 5
    }

    override fun getImplLayoutId() = R.layout.layout_profile_complete
}
