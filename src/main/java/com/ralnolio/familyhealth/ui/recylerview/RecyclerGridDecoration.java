/*
 * Shows a grid of RecyclerView items with an even pixel gap between them and paints those gaps in
 * one colour. getItemOffsets reserves the space around each item, and onDraw hands off to
 * drawDividers, which fills the same strips with dividerPaint. Both paths use isFirstRow,
 * isLastRow and getSpanCount, which only understand GridLayoutManager and
 * StaggeredGridLayoutManager. The two edge flags can be changed at any time and are read on every
 * layout and draw pass.
 */
package com.ralnolio.familyhealth.ui.recylerview;

import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.support.annotation.ColorInt;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.StaggeredGridLayoutManager;
import android.view.View;

public class RecyclerGridDecoration extends RecyclerView.ItemDecoration {

    /**
     * Gap size in pixels, used both as the item offset and as the thickness of every painted
     * strip.
     */
    private int spacing;

    private Paint dividerPaint;

    /**
     * When false, first-row items get no top offset and no strip is painted above them.
     */
    private boolean topEdgeEnabled = true;

    /**
     * When false, last-row items get a zero bottom offset and their painted bottom strip collapses
     * to zero height.
     */
    private boolean bottomEdgeEnabled = true;

    public RecyclerGridDecoration(int spacingPx, @ColorInt int color) {
        spacing = spacingPx;

        dividerPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
        dividerPaint.setColor(color);
        dividerPaint.setStyle(Paint.Style.FILL);
    }


    @Override
    public void getItemOffsets(Rect outRect, View view, RecyclerView parent,
                               RecyclerView.State state) {
        super.getItemOffsets(outRect, view, parent, state);
        RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) view.getLayoutParams();
        int position = params.getViewLayoutPosition();

        int totalSpanCount = getSpanCount(parent);
        int itemCount = parent.getAdapter().getItemCount();
        boolean lastRow = isLastRow(parent, position, totalSpanCount, itemCount);
        boolean firstRow = isFirstRow(parent, position, totalSpanCount, itemCount);

        // left and right
        int left, right;

        // horizontal space each item gives up so that all columns keep the same width
        int eachSpace = (totalSpanCount - 1) * spacing / totalSpanCount;

        // Example with spacing 30 and 3 spans: eachSpace = 2*30/3 = 20, so localItemSpace = 10.
        int localItemSpace = spacing - eachSpace;

        // The column comes from position % span count. Left grows by localItemSpace per column and
        // right shrinks by the same amount, so every item's left plus right stays eachSpace. For 3
        // spans this gives (0,20), (10,10) and (20,0), and each neighbouring right/left pair adds
        // up to the full spacing of 30.
        left = localItemSpace * (position % totalSpanCount);
        right = eachSpace - left;
        // Every row gets a bottom gap except the last one, which loses it only when the bottom
        // edge is turned off.
        int bottom = getBottomEdgeEnabled() || !lastRow ? spacing : 0;
        // Only first-row items get a top offset, and only while the top edge is enabled.
        outRect.set(left, firstRow && getTopEdgeEnabled() ? spacing : 0, right, bottom);
    }

    @Override
    public void onDraw(Canvas c, RecyclerView parent, RecyclerView.State state) {
        super.onDraw(c, parent, state);
        drawDividers(c, parent);
    }


    /**
     * For each attached child, paints the gap below it, a strip above first-row items when
     * enabled, and the gap to its right. The bottom gap check uses adapter positions and the item
     * count; the first-row check uses child indexes and the child count.
     */
    private void drawDividers(Canvas canvas, RecyclerView recyclerView) {
        int count = recyclerView.getChildCount();
        for (int i = 0; i < count; i++) {
            View item = recyclerView.getChildAt(i);
            RecyclerView.LayoutParams params = (RecyclerView.LayoutParams) item.getLayoutParams();

            // Bottom strip: it starts below the item's bottom margin and is spacing pixels tall.
            int left = item.getLeft(),
                    right = item.getRight(),
                    top = item.getBottom() + params.bottomMargin,
                    bottom = top + spacing;
            if (!getBottomEdgeEnabled()) {
                if (isLastRow(recyclerView, params.getViewLayoutPosition(),
                        getSpanCount(recyclerView), recyclerView.getAdapter().getItemCount())) {
                    bottom = top;
                }
            }
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }

            if (getTopEdgeEnabled()) {
                if (isFirstRow(recyclerView, i, getSpanCount(recyclerView), count)) {
                    // Top strip: a spacing-tall band ending at the item's top margin, inside the
                    // offset reserved by getItemOffsets.
                    top = item.getTop() + params.topMargin - spacing;
                    bottom = top + spacing;

                    if (dividerPaint != null) {
                        canvas.drawRect(left, top, right, bottom, dividerPaint);
                    }
                }
            }

            // Right strip: it runs from the item's top down to bottom + spacing, so it also fills
            // the corner where this strip meets the bottom strip.
            top = item.getTop();
            bottom = item.getBottom() + spacing;
            left = item.getRight() + params.rightMargin;
            right = left + spacing;
            if (dividerPaint != null) {
                canvas.drawRect(left, top, right, bottom, dividerPaint);
            }
        }
    }

    /**
     * For a grid, the row count is the ceiling of childCount / spanCount. With 7 items and 3 spans
     * that is 3 rows, so position 6 (row 6/3+1 = 3) is last. In a vertical staggered grid, the
     * last childCount % spanCount items (or a full spanCount of them when the remainder is 0)
     * count as last: 7 % 3 = 1, so only position 6 qualifies. In a horizontal staggered grid, the
     * position at the end of each span group counts.
     */
    private boolean isLastRow(RecyclerView parent, int pos, int spanCount, int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();

        if (layoutManager instanceof GridLayoutManager) {
            int lines = childCount % spanCount == 0 ? childCount / spanCount :
                    childCount / spanCount + 1;

            return lines == (pos / spanCount + 1);
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                int remainder = childCount % spanCount;
                if (pos >= childCount - (remainder == 0 ? spanCount : remainder)) {
                    return true;
                }
            } else if ((pos + 1) % spanCount == 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * For a grid, a position is in the first row when pos / spanCount is 0. In a vertical
     * staggered grid, the first spanCount positions count; in a horizontal one, every position
     * divisible by spanCount counts.
     */
    private boolean isFirstRow(
            RecyclerView parent,
            int pos,
            int spanCount,
            int childCount) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            int remainder = childCount % spanCount;
            int lines = childCount / spanCount;
            int position = pos / spanCount + 1;

            return position == 1;
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            int orientation = ((StaggeredGridLayoutManager) layoutManager).getOrientation();

            if (orientation == StaggeredGridLayoutManager.VERTICAL) {
                if (pos < spanCount) {
                    return true;
                }
            } else if (pos % spanCount == 0) {
                return true;
            }
        }
        return false;
    }


    /**
     * Returns -1 for any other layout manager, for which neither row check ever returns true.
     */
    private int getSpanCount(RecyclerView parent) {
        RecyclerView.LayoutManager layoutManager = parent.getLayoutManager();
        if (layoutManager instanceof GridLayoutManager) {
            GridLayoutManager gridLayoutManager = (GridLayoutManager) layoutManager;
            return gridLayoutManager.getSpanCount();
        } else if (layoutManager instanceof StaggeredGridLayoutManager) {
            StaggeredGridLayoutManager staggeredGridLayoutManager = (StaggeredGridLayoutManager) layoutManager;
            return staggeredGridLayoutManager.getSpanCount();
        }

        return -1;
    }

    public boolean getBottomEdgeEnabled() {
        return bottomEdgeEnabled;
    }

    public void setBottomEdgeEnabled(boolean bottomEdgeEnabled) {
        this.bottomEdgeEnabled = bottomEdgeEnabled;
    }

    public boolean getTopEdgeEnabled() {
        return topEdgeEnabled;
    }

    public void setTopEdgeEnabled(boolean topEdgeEnabled) {
        this.topEdgeEnabled = topEdgeEnabled;
    }

}
