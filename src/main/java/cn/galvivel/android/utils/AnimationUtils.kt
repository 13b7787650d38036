/*
 * Runs property animations on views: a four-step scale bounce, an X/Y move that plays both axes
 * together, and a dots suffix on a text label that cycles without end. Each method builds its
 * animators and starts them at once. None keeps a reference to what it started.
 */
package cn.galvivel.android.utils

import android.animation.AnimatorSet
import android.animation.ObjectAnimator
import android.animation.PropertyValuesHolder
import android.animation.ValueAnimator
import android.view.View
import android.widget.TextView

object AnimationUtils {


    fun startMainBottomAnimation(view: View) {
        val scaleX1 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.0f, 1.28f)
        val scaleY1 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.0f, 1.28f)
        val scaleX2 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.28f, 0.97f)
        val scaleY2 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.28f, 0.97f)
        val scaleX3 = PropertyValuesHolder.ofFloat(View.SCALE_X, 0.97f, 1.13f)
        val scaleY3 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 0.97f, 1.13f)
        val scaleX4 = PropertyValuesHolder.ofFloat(View.SCALE_X, 1.13f, 1.00f)
        val scaleY4 = PropertyValuesHolder.ofFloat(View.SCALE_Y, 1.13f, 1.00f)

        val anim1 = ObjectAnimator.ofPropertyValuesHolder(view, scaleX1, scaleY1).setDuration(200)
        val anim2 = ObjectAnimator.ofPropertyValuesHolder(view, scaleX2, scaleY2).setDuration(120)
        val anim3 = ObjectAnimator.ofPropertyValuesHolder(view, scaleX3, scaleY3).setDuration(80)
        val anim4 = ObjectAnimator.ofPropertyValuesHolder(view, scaleX4, scaleY4).setDuration(80)
        val animatorSet = AnimatorSet()
        // Chaining play(a).before(b) pair by pair runs the steps one after another. The scale goes
        // 1.0 to 1.28 in 200 ms, then down to 0.97 in 120 ms, up to 1.13 in 80 ms and back to 1.0
        // in 80 ms, 480 ms in all.
        animatorSet.play(anim1).before(anim2)
        animatorSet.play(anim2).before(anim3)
        animatorSet.play(anim3).before(anim4)
        animatorSet.start()
    }

    /**@param floatX 用法比如 floatX( 0,-50)
     * @param floatY 用法比如 floatY( 0,0,-50)
     */
    fun translateAnimation(view: View, floatX: FloatArray, floatY: FloatArray) {
        // Each array is spread into keyframe values spaced evenly over the run. floatX(0,-50)
        // slides from 0 to -50. floatY(0,0,-50) holds still for the first 400 ms, then moves up 50
        // in the last 400 ms.
        val animTranslationX = ObjectAnimator.ofFloat(view, "translationX", *floatX)
        val animTranslationY = ObjectAnimator.ofFloat(view, "translationY", *floatY)
        // 创建Animation动画集合
        val translateSet = AnimatorSet()
        // 设置时长为800
        translateSet.setDuration(800)
        // X、Y平移动画同时播放
        translateSet.playTogether(animTranslationX, animTranslationY)
        // A duration set on the AnimatorSet is applied to every child, so both axes take the same
        // 800 ms and end together.
        translateSet.start()
    }

    /**
     * The animator repeats forever and is not returned, so the label keeps changing for as long as
     * the animator runs.
     */
    fun loadingAnimation(textView: TextView, content: String = "心跳加速中") {
        val dots = arrayOf("", ".", "..", "...", "....")
        // The end value 5 is reached at the end of each cycle. The modulo maps it to index 0, so
        // dots[5] is never read.
        val animator = ValueAnimator.ofInt(0, 5)
        animator.repeatCount = ValueAnimator.INFINITE
        // RESTART jumps from 5 back to 0 at each cycle. Spread over 1000 ms, the six values 0 to 5
        // give each suffix, from no dots up to four, about 200 ms on screen.
        animator.setDuration(1000).repeatMode = ValueAnimator.RESTART
        animator.addUpdateListener(object : ValueAnimator.AnimatorUpdateListener {
            override fun onAnimationUpdate(updated: ValueAnimator) {
                // The cast holds because the animator was built with ofInt.
                val intValue = updated.getAnimatedValue() as Int
                textView.text = content + dots[intValue % dots.size]
            }
        })
        animator.start()
    }
}
