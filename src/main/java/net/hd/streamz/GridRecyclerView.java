/*
 * A RecyclerView that lays items out in a grid whose column count follows an optional columnWidth
 * attribute, and that gives grid layout animations a row and column for each child. The
 * constructors read the attribute and install a GridLayoutManager with one span; each measure pass
 * then resets the span count from the measured width. attachLayoutAnimationParameters fills the
 * cell data a GridLayoutAnimationController needs.
 */
package net.hd.streamz;

import android.content.Context;
import android.content.res.TypedArray;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.GridLayoutAnimationController;

public class GridRecyclerView extends RecyclerView {

    private GridLayoutManager layoutManager;
    /**
     * Stays -1 without the attribute; any value of 0 or less leaves the span count at 1.
     */
    private int columnWidth = -1;

    public GridRecyclerView(Context context) {
        super(context);
        initLayout(context, null);
    }

    public GridRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initLayout(context, attrs);
    }

    public GridRecyclerView(Context context, AttributeSet attrs, int defStyleAttrs) {
        super(context, attrs, defStyleAttrs);
        initLayout(context, attrs);
    }

    private void initLayout(Context context, AttributeSet attrs) {
        if (attrs != null) {
            TypedArray a = context.obtainStyledAttributes(attrs, new int[]{
                    android.R.attr.columnWidth
            });
            // getDimensionPixelSize converts the dimension to whole pixels, or returns -1 when the
            // attribute is absent.
            columnWidth = a.getDimensionPixelSize(0,-1);
            a.recycle();
        }
        layoutManager = new GridLayoutManager(getContext(), 1);
        setLayoutManager(layoutManager);
    }

    @Override
    protected void onMeasure(int widthSpec, int heightSpec) {
        super.onMeasure(widthSpec, heightSpec);
        if (columnWidth > 0) {
            // Integer division rounds down, with at least one column: 1000 px wide with 300 px
            // columns gives 3, and 200 px wide gives 1.
            int spanCount = Math.max(1, getMeasuredWidth() / columnWidth);
            layoutManager.setSpanCount(spanCount);
        }
    }

    @Override
    protected void attachLayoutAnimationParameters(View child, ViewGroup.LayoutParams params, int index, int count) {
        RecyclerView.LayoutManager lm = getLayoutManager();
        // Any other case falls back to the default per-view animation parameters.
        if (getAdapter() != null && lm instanceof GridLayoutManager) {
            GridLayoutAnimationController.AnimationParameters animationParams = (GridLayoutAnimationController.AnimationParameters) params.layoutAnimationParameters;
            if (animationParams == null) {
                animationParams = new GridLayoutAnimationController.AnimationParameters();
                params.layoutAnimationParameters = animationParams;
            }
            animationParams.count = count;
            animationParams.index = index;
            int columns = ((GridLayoutManager) lm).getSpanCount();
            animationParams.columnsCount = columns;
            // A part-filled row counts as a row.
            animationParams.rowsCount = (count + columns - 1) / columns;
            // Positions count from the last child, so it always lands in the bottom-right cell.
            // With 7 children in 3 columns, rowsCount is 3: index 6 gets row 2, column 2, and
            // index 0 gets row 0, column 2.
            int invertedIndex = count - 1 - index;
            animationParams.column = columns - 1 - invertedIndex % columns;
            animationParams.row = animationParams.rowsCount - 1 - invertedIndex / columns;
        } else {
            super.attachLayoutAnimationParameters(child, params, index, count);
        }
    }
}
