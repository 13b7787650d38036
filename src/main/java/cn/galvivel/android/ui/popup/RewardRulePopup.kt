/*
 * Centered popup showing the reward-rule layout, whose close icon dismisses it; it adds no other
 * behaviour.
 */
package cn.galvivel.android.ui.popup

import android.content.Context
import android.widget.ImageView
import cn.galvivel.android.R
import com.lxj.xpopup.core.CenterPopupView

class RewardRulePopup(context: Context) : CenterPopupView(context) {

    override fun onCreate() {
        super.onCreate()
        findViewById<ImageView>(R.id.iv_close_rule).setOnClickListener { dismiss() }
    }

    override fun getImplLayoutId() = R.layout.layout_reward_rule_popup
}
