// Stand-in for RangeSeekBar (com.jaygoo.widget), not served here: working replacement with only the members this
// app calls. A single-thumb step seek bar over [min, max]: the thumb snaps to the steps, draws the tick texts, and
// a touch moves it.
package com.jaygoo.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

public class RangeSeekBar extends View {

    private final SeekBar leftSeekBar = new SeekBar();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private CharSequence[] tickMarkTextArray;
    private List<Integer> stepsDrawable = new ArrayList<>();
    private int steps;
    private float min;
    private float max = 100f;

    public RangeSeekBar(Context context) {
        this(context, null);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        // XML attributes go only to View here, so range, steps and tick texts come solely from the
        // setters, unlike RangeSeekBar, which reads its own styled attributes from attrs.
        super(context, attrs);
        paint.setTextSize(12 * getResources().getDisplayMetrics().density);
    }

    public class SeekBar {
        private float progress = min;

        public float getProgress() {
            return progress;
        }
    }

    public SeekBar getLeftSeekBar() {
        return leftSeekBar;
    }

    public CharSequence[] getTickMarkTextArray() {
        return tickMarkTextArray;
    }

    public void setTickMarkTextArray(CharSequence[] tickMarkTextArray) {
        this.tickMarkTextArray = tickMarkTextArray;
        invalidate();
    }

    public int getSteps() {
        return steps;
    }

    public void setSteps(int steps) {
        this.steps = steps;
        setProgress(leftSeekBar.progress);
    }

    public void setStepsDrawable(List<Integer> stepsDrawable) {
        this.stepsDrawable = stepsDrawable;
        invalidate();
    }

    public void setRange(float min, float max) {
        this.min = min;
        this.max = max;
        setProgress(min);
    }

    /** Moves the thumb to value, snapped to the nearest step and kept in the range. */
    public void setProgress(float value) {
        float v = Math.max(min, Math.min(max, value));
        if (steps > 0 && max > min) {
            float step = (max - min) / steps;
            v = min + Math.round((v - min) / step) * step;
        }
        leftSeekBar.progress = v;
        invalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        if (width <= 0) return false;
        float fraction = (event.getX() - getPaddingLeft()) / width;
        setProgress(min + fraction * (max - min));
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float left = getPaddingLeft() + 16, right = getWidth() - getPaddingRight() - 16;
        float y = getHeight() / 3f;
        paint.setColor(Color.LTGRAY);
        paint.setStrokeWidth(6);
        canvas.drawLine(left, y, right, y, paint);
        float x = max > min ? left + (leftSeekBar.progress - min) / (max - min) * (right - left) : left;
        paint.setColor(Color.parseColor("#FF4F7B"));
        canvas.drawLine(left, y, x, y, paint);
        int count = tickMarkTextArray == null ? 0 : tickMarkTextArray.length;
        paint.setColor(Color.DKGRAY);
        for (int i = 0; i < count; i++) {
            float tx = count == 1 ? left : left + i * (right - left) / (count - 1);
            // Each entry of stepsDrawable only turns on a plain grey dot at its tick in this stub,
            // and its resource id is ignored, unlike RangeSeekBar, which draws those drawables at
            // the steps.
            if (i < stepsDrawable.size()) canvas.drawCircle(tx, y, 8, paint);
            String text = tickMarkTextArray[i].toString();
            canvas.drawText(text, tx - paint.measureText(text) / 2, getHeight() - 8, paint);
        }
        paint.setColor(Color.parseColor("#FF4F7B"));
        canvas.drawCircle(x, y, 16, paint);
    }
}
