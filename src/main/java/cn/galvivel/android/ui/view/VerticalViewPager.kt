package cn.galvivel.android.ui.view

import android.content.Context
import android.util.AttributeSet
import android.view.MotionEvent
import android.view.View
import androidx.viewpager.widget.ViewPager

/**
 * 竖直翻页的 ViewPager。Pages are laid out side by side as usual, but a page transformer moves
 * each one up/down instead, and touch coordinates are swapped so a vertical drag turns pages.
 */
class VerticalViewPager @JvmOverloads constructor(
    context: Context,
    attrs: AttributeSet? = null
) : ViewPager(context, attrs) {

    init {
        setPageTransformer(true, VerticalPageTransformer())
        overScrollMode = View.OVER_SCROLL_NEVER
    }

    /** Maps a vertical gesture onto the horizontal axis the ViewPager works on, and back again. */
    private fun swapXY(ev: MotionEvent): MotionEvent {
        if (width > 0 && height > 0) {
            val newX = ev.y / height * width
            val newY = ev.x / width * height
            ev.setLocation(newX, newY)
        }
        return ev
    }

    override fun onInterceptTouchEvent(ev: MotionEvent): Boolean {
        val intercepted = super.onInterceptTouchEvent(swapXY(ev))
        swapXY(ev)
        return intercepted
    }

    override fun onTouchEvent(ev: MotionEvent): Boolean {
        return super.onTouchEvent(swapXY(ev))
    }

    private class VerticalPageTransformer : PageTransformer {
        override fun transformPage(page: View, position: Float) {
            if (position < -1 || position > 1) {
                page.alpha = 0f
            } else {
                page.alpha = 1f
                // Cancels the horizontal slide and moves the page vertically by the same fraction.
                page.translationX = page.width * -position
                page.translationY = page.height * position
            }
        }
    }
}
