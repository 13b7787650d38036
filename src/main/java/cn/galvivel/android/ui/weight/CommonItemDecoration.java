package cn.galvivel.android.ui.weight;

import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.view.View;

import androidx.annotation.ColorInt;
import androidx.annotation.NonNull;
import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * 列表间距：spacing between items in pixels, for grid, linear and other (e.g. flexbox) layouts.
 * <ul>
 * <li>{@code (space)}: the same space between rows and between columns;</li>
 * <li>{@code (verticalSpace, horizontalSpace, color)}: the gaps are painted in color (a color with
 * alpha 0 paints nothing);</li>
 * <li>{@code (verticalSpace, horizontalSpace, leftEdge, rightEdge)}: plus margins before the first
 * and after the last column.</li>
 * </ul>
 * verticalSpace separates rows, horizontalSpace separates columns. In a grid every cell gets the
 * same width whatever the edges.
 */
public class CommonItemDecoration extends RecyclerView.ItemDecoration {

    private final int mVerticalSpace;
    private final int mHorizontalSpace;
    private final int mLeftEdge;
    private final int mRightEdge;
    private final Paint mPaint;

    public CommonItemDecoration(int space) {
        this(space, space, 0, 0, Color.TRANSPARENT);
    }

    public CommonItemDecoration(int verticalSpace, int horizontalSpace, @ColorInt int color) {
        this(verticalSpace, horizontalSpace, 0, 0, color);
    }

    public CommonItemDecoration(int verticalSpace, int horizontalSpace, int leftEdge, int rightEdge) {
        this(verticalSpace, horizontalSpace, leftEdge, rightEdge, Color.TRANSPARENT);
    }

    private CommonItemDecoration(int verticalSpace, int horizontalSpace, int leftEdge, int rightEdge, int color) {
        mVerticalSpace = verticalSpace;
        mHorizontalSpace = horizontalSpace;
        mLeftEdge = leftEdge;
        mRightEdge = rightEdge;
        if (Color.alpha(color) != 0) {
            mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mPaint.setColor(color);
        } else {
            mPaint = null;
        }
    }

    @Override
    public void getItemOffsets(@NonNull Rect outRect, @NonNull View view, @NonNull RecyclerView parent,
                               @NonNull RecyclerView.State state) {
        int position = parent.getChildAdapterPosition(view);
        if (position == RecyclerView.NO_POSITION) {
            return;
        }
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager grid = (GridLayoutManager) layoutManager;
            int spanCount = grid.getSpanCount();
            GridLayoutManager.LayoutParams params = (GridLayoutManager.LayoutParams) view.getLayoutParams();
            int column = params.getSpanIndex();
            int spanSize = params.getSpanSize();
            int row = grid.getSpanSizeLookup().getSpanGroupIndex(position, spanCount);
            if (grid.getOrientation() == RecyclerView.VERTICAL) {
                setColumnOffsets(outRect, column, spanSize, spanCount);
                outRect.top = row > 0 ? mVerticalSpace : 0;
            } else {
                outRect.left = row > 0 ? mHorizontalSpace : 0;
                outRect.top = column > 0 ? mVerticalSpace : 0;
            }
        } else if (layoutManager instanceof LinearLayoutManager) {
            if (((LinearLayoutManager) layoutManager).getOrientation() == RecyclerView.VERTICAL) {
                outRect.left = mLeftEdge;
                outRect.right = mRightEdge;
                outRect.top = position > 0 ? mVerticalSpace : 0;
            } else {
                int last = state.getItemCount() - 1;
                outRect.left = position == 0 ? mLeftEdge : mHorizontalSpace;
                outRect.right = position == last ? mRightEdge : 0;
            }
        } else {
            // Layouts that wrap (flexbox, staggered): space after each item.
            outRect.set(0, 0, mHorizontalSpace, mVerticalSpace);
        }
    }

    /**
     * Spreads the edges and the column gaps so that every cell loses the same width:
     * column i gets left = leftEdge + i * (horizontalSpace - perCell).
     */
    private void setColumnOffsets(Rect outRect, int column, int spanSize, int spanCount) {
        float perCell = (mLeftEdge + mRightEdge + (spanCount - 1) * mHorizontalSpace) / (float) spanCount;
        int lastColumn = column + spanSize - 1;
        float left = mLeftEdge + column * (mHorizontalSpace - perCell);
        float rightOfLast = perCell - (mLeftEdge + lastColumn * (mHorizontalSpace - perCell));
        outRect.left = Math.round(left);
        outRect.right = Math.round(rightOfLast);
    }

    @Override
    public void onDraw(@NonNull Canvas c, @NonNull RecyclerView parent, @NonNull RecyclerView.State state) {
        if (mPaint == null) {
            return;
        }
        Rect bounds = new Rect();
        for (int i = 0; i < parent.getChildCount(); i++) {
            View child = parent.getChildAt(i);
            parent.getDecoratedBoundsWithMargins(child, bounds);
            int left = child.getLeft();
            int top = child.getTop();
            int right = child.getRight();
            int bottom = child.getBottom();
            c.drawRect(bounds.left, bounds.top, bounds.right, top, mPaint);
            c.drawRect(bounds.left, bottom, bounds.right, bounds.bottom, mPaint);
            c.drawRect(bounds.left, top, left, bottom, mPaint);
            c.drawRect(right, top, bounds.right, bottom, mPaint);
        }
    }
}
