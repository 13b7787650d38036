// Stand-in for gcssloop pager-layoutmanager (com.gcssloop.recyclerview:pagerlayoutmanager), not served here: working replacement with only the members this app calls.
package com.gcssloop.widget;

import android.graphics.PointF;
import android.graphics.Rect;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearSmoothScroller;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * Lays items out in pages of rows x columns cells, filled row by row; pages follow each other
 * horizontally (HORIZONTAL) or vertically (VERTICAL). Each page is the RecyclerView's inner size;
 * when the RecyclerView wraps its height, a page is as tall as rows x the first item's height.
 * Pair with PagerGridSnapHelper to stop on page boundaries. The PageListener hears the page
 * count and the selected page (after layout and when scrolling settles).
 */
public class PagerGridLayoutManager extends RecyclerView.LayoutManager
        implements RecyclerView.SmoothScroller.ScrollVectorProvider {

    public static final int VERTICAL = 0;
    public static final int HORIZONTAL = 1;

    private final int rows;
    private final int columns;
    private final int orientation;
    private int offset;
    private PageListener pageListener;
    private int reportedPageCount = -1;
    private int reportedPage = -1;

    public PagerGridLayoutManager(int rows, int columns, int orientation) {
        this.rows = Math.max(1, rows);
        this.columns = Math.max(1, columns);
        this.orientation = orientation;
    }

    public void setPageListener(PageListener pageListener) {
        this.pageListener = pageListener;
        reportedPageCount = -1;
        reportedPage = -1;
        if (getChildCount() > 0 || getItemCount() == 0) reportPages();
    }

    public interface PageListener {
        /** The number of pages changed. */
        void onPageSizeChanged(int pageSize);

        /** The page now showing (0-based). */
        void onPageSelect(int pageIndex);
    }

    // ---- geometry -------------------------------------------------------------------------

    private int perPage() {
        return rows * columns;
    }

    private int pageWidth() {
        return Math.max(0, getWidth() - getPaddingLeft() - getPaddingRight());
    }

    private int pageHeight() {
        return Math.max(0, getHeight() - getPaddingTop() - getPaddingBottom());
    }

    private int pageExtent() {
        return orientation == HORIZONTAL ? pageWidth() : pageHeight();
    }

    int pageCount() {
        int count = getItemCount();
        return count == 0 ? 0 : (count + perPage() - 1) / perPage();
    }

    int pageOf(int position) {
        return position / perPage();
    }

    int firstPositionOfPage(int page) {
        return page * perPage();
    }

    /** The page whose start is nearest to the scroll offset. */
    int nearestPage() {
        int extent = pageExtent();
        if (extent == 0) return 0;
        return Math.max(0, Math.min(pageCount() - 1, Math.round(offset / (float) extent)));
    }

    /** The page whose start is at or before the scroll offset. */
    int pageAtOffset() {
        int extent = pageExtent();
        if (extent == 0) return 0;
        return Math.max(0, Math.min(pageCount() - 1, offset / extent));
    }

    /** Scroll needed to bring the start of this position's page to the start: {dx, dy}. */
    int[] distanceToPageOf(int position) {
        int d = pageOf(position) * pageExtent() - offset;
        return orientation == HORIZONTAL ? new int[]{d, 0} : new int[]{0, d};
    }

    private int maxOffset() {
        return Math.max(0, (pageCount() - 1) * pageExtent());
    }

    private void cellFrame(int position, Rect out) {
        int itemW = pageWidth() / columns;
        int itemH = pageHeight() / rows;
        int page = position / perPage();
        int index = position % perPage();
        int left = getPaddingLeft() + (index % columns) * itemW;
        int top = getPaddingTop() + (index / columns) * itemH;
        if (orientation == HORIZONTAL) left += page * pageWidth() - offset;
        else top += page * pageHeight() - offset;
        out.set(left, top, left + itemW, top + itemH);
    }

    // ---- layout ---------------------------------------------------------------------------

    @Override
    public RecyclerView.LayoutParams generateDefaultLayoutParams() {
        return new RecyclerView.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
    }

    @Override
    public void onMeasure(RecyclerView.Recycler recycler, RecyclerView.State state, int widthSpec, int heightSpec) {
        int wMode = View.MeasureSpec.getMode(widthSpec);
        int hMode = View.MeasureSpec.getMode(heightSpec);
        int width = View.MeasureSpec.getSize(widthSpec);
        int height = View.MeasureSpec.getSize(heightSpec);
        if (hMode != View.MeasureSpec.EXACTLY && state.getItemCount() > 0 && wMode != View.MeasureSpec.UNSPECIFIED) {
            // Wrapped height: a page is rows x the first item's height.
            View first = recycler.getViewForPosition(0);
            int itemW = Math.max(0, width - getPaddingLeft() - getPaddingRight()) / columns;
            first.measure(View.MeasureSpec.makeMeasureSpec(itemW, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));
            int wanted = first.getMeasuredHeight() * rows + getPaddingTop() + getPaddingBottom();
            recycler.recycleView(first);
            height = hMode == View.MeasureSpec.AT_MOST ? Math.min(wanted, height) : wanted;
        } else if (hMode == View.MeasureSpec.UNSPECIFIED) {
            height = getPaddingTop() + getPaddingBottom();
        }
        if (wMode == View.MeasureSpec.UNSPECIFIED) width = getPaddingLeft() + getPaddingRight();
        setMeasuredDimension(width, height);
    }

    @Override
    public void onLayoutChildren(RecyclerView.Recycler recycler, RecyclerView.State state) {
        if (state.isPreLayout()) return;
        if (getItemCount() == 0) {
            removeAndRecycleAllViews(recycler);
            offset = 0;
            reportPages();
            return;
        }
        offset = Math.max(0, Math.min(offset, maxOffset()));
        fill(recycler);
        reportPages();
    }

    private void fill(RecyclerView.Recycler recycler) {
        detachAndScrapAttachedViews(recycler);
        Rect cell = new Rect();
        Rect insets = new Rect();
        for (int i = 0; i < getItemCount(); i++) {
            cellFrame(i, cell);
            if (cell.right <= 0 || cell.left >= getWidth() || cell.bottom <= 0 || cell.top >= getHeight()) continue;
            View child = recycler.getViewForPosition(i);
            addView(child);
            calculateItemDecorationsForChild(child, insets);
            RecyclerView.LayoutParams lp = (RecyclerView.LayoutParams) child.getLayoutParams();
            int w = Math.max(0, cell.width() - insets.left - insets.right - lp.leftMargin - lp.rightMargin);
            int h = Math.max(0, cell.height() - insets.top - insets.bottom - lp.topMargin - lp.bottomMargin);
            child.measure(View.MeasureSpec.makeMeasureSpec(w, View.MeasureSpec.EXACTLY),
                    View.MeasureSpec.makeMeasureSpec(h, View.MeasureSpec.EXACTLY));
            layoutDecoratedWithMargins(child, cell.left, cell.top, cell.right, cell.bottom);
        }
        List<RecyclerView.ViewHolder> scrap = new ArrayList<>(recycler.getScrapList());
        for (RecyclerView.ViewHolder holder : scrap) {
            removeAndRecycleView(holder.itemView, recycler);
        }
    }

    private void reportPages() {
        if (pageListener == null) return;
        int count = pageCount();
        if (count != reportedPageCount) {
            reportedPageCount = count;
            pageListener.onPageSizeChanged(count);
        }
        int page = nearestPage();
        if (count > 0 && page != reportedPage) {
            reportedPage = page;
            pageListener.onPageSelect(page);
        }
    }

    @Override
    public void onScrollStateChanged(int state) {
        if (state == RecyclerView.SCROLL_STATE_IDLE) reportPages();
    }

    // ---- scrolling ------------------------------------------------------------------------

    @Override
    public boolean canScrollHorizontally() {
        return orientation == HORIZONTAL;
    }

    @Override
    public boolean canScrollVertically() {
        return orientation == VERTICAL;
    }

    private int scrollBy(int delta, RecyclerView.Recycler recycler) {
        int target = Math.max(0, Math.min(offset + delta, maxOffset()));
        int consumed = target - offset;
        if (consumed == 0) return 0;
        offset = target;
        fill(recycler);
        return consumed;
    }

    @Override
    public int scrollHorizontallyBy(int dx, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == HORIZONTAL ? scrollBy(dx, recycler) : 0;
    }

    @Override
    public int scrollVerticallyBy(int dy, RecyclerView.Recycler recycler, RecyclerView.State state) {
        return orientation == VERTICAL ? scrollBy(dy, recycler) : 0;
    }

    @Override
    public void scrollToPosition(int position) {
        if (position < 0 || position >= getItemCount()) return;
        offset = pageOf(position) * pageExtent();
        requestLayout();
    }

    @Override
    public void smoothScrollToPosition(RecyclerView recyclerView, RecyclerView.State state, int position) {
        LinearSmoothScroller scroller = new LinearSmoothScroller(recyclerView.getContext()) {
            @Override
            protected void onTargetFound(View targetView, RecyclerView.State state, Action action) {
                int[] d = distanceToPageOf(getPosition(targetView));
                int dist = Math.max(Math.abs(d[0]), Math.abs(d[1]));
                action.update(d[0], d[1], Math.max(1, calculateTimeForDeceleration(dist)), mDecelerateInterpolator);
            }
        };
        scroller.setTargetPosition(firstPositionOfPage(pageOf(position)));
        startSmoothScroll(scroller);
    }

    @Override
    public PointF computeScrollVectorForPosition(int targetPosition) {
        int d = pageOf(targetPosition) * pageExtent() - offset;
        float sign = Math.signum(d);
        return orientation == HORIZONTAL ? new PointF(sign, 0) : new PointF(0, sign);
    }

    @Override
    public int computeHorizontalScrollOffset(RecyclerView.State state) {
        return orientation == HORIZONTAL ? offset : 0;
    }

    @Override
    public int computeHorizontalScrollExtent(RecyclerView.State state) {
        return orientation == HORIZONTAL ? pageWidth() : 0;
    }

    @Override
    public int computeHorizontalScrollRange(RecyclerView.State state) {
        return orientation == HORIZONTAL ? pageCount() * pageWidth() : 0;
    }

    @Override
    public int computeVerticalScrollOffset(RecyclerView.State state) {
        return orientation == VERTICAL ? offset : 0;
    }

    @Override
    public int computeVerticalScrollExtent(RecyclerView.State state) {
        return orientation == VERTICAL ? pageHeight() : 0;
    }

    @Override
    public int computeVerticalScrollRange(RecyclerView.State state) {
        return orientation == VERTICAL ? pageCount() * pageHeight() : 0;
    }
}
