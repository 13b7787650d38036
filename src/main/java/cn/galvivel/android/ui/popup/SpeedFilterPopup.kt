/*
 * A centered dialog with two range seek bars. The price bar's tick labels, step count and range
 * all come from the JSON string array in UserDao.chatPriceArray, and the score bar gets four ring
 * step markers. Confirm passes the price bar's left-thumb progress and an adjusted score to the
 * caller's callback, then dismisses.
 */
package cn.galvivel.android.ui.popup

import android.annotation.SuppressLint
import android.content.Context

import cn.galvivel.android.R
import cn.galvivel.android.model.user.UserDao

import com.blankj.utilcode.util.GsonUtils
import com.lxj.xpopup.core.CenterPopupView

import kotlinx.android.synthetic.main.layout_speed_filter.view.*

@SuppressLint("ViewConstructor")
class SpeedFilterPopup(context: Context) : CenterPopupView(context) {

    private var mCallBack: (Int, Int) -> Unit = { _, _ -> }

    constructor(context: Context, callBack: (Int, Int) -> Unit) : this(context) {
        mCallBack = callBack
    }

    override fun getImplLayoutId(): Int {
        return R.layout.layout_speed_filter
    }

    override fun onCreate() {
        super.onCreate()
        iv_close_filter.setOnClickListener {
            dismiss()
        }

        val seekBarScore = seek_bar_score
        val seekBarPrice = seek_bar_price

        // The stored array must decode to at least one numeric string, because the first and last
        // entries are read and converted with toFloat.
        val priceArray = GsonUtils.fromJson(UserDao.chatPriceArray, Array<String>::class.java)
        seekBarPrice.setTickMarkTextArray(priceArray)

        // One ring drawable per price tick: prices 10, 20, 30 give three markers, two steps and a
        // range of 10 to 30.
        val stepsArray = mutableListOf<Int>()
        for (i in priceArray) {
            stepsArray.add(R.drawable.shape_ring)
        }

        seekBarPrice.setSteps(stepsArray.size - 1)
        seekBarPrice.setRange(
            priceArray[0].toFloat(),
            priceArray[stepsArray.size - 1].toFloat()
        )
        seekBarPrice.setStepsDrawable(stepsArray)

        seekBarScore.setStepsDrawable(mutableListOf(R.drawable.shape_ring, R.drawable.shape_ring,
            R.drawable.shape_ring, R.drawable.shape_ring))

        tv_confirm_filter.setOnClickListener {
            // Only the left thumb of each bar is read. A score of 0 is passed as 0, while 1
            // becomes 3.
            val minScore = seekBarScore.leftSeekBar.progress.toInt()
            mCallBack.invoke(
                seekBarPrice.leftSeekBar.progress.toInt(),
                //保底评分+2进1
                if (minScore > 0) minScore + 2 else minScore
            )
            dismiss()
        }
    }

}
