/*
 * Draws a floating group header over a ListView. The header view is inflated once without being
 * attached, so this class measures it in onMeasure, places it in onLayout and paints it in
 * dispatchDraw after the rows, which puts it on top. controlPinnedHeader asks the adapter for a
 * state, has the adapter fill the header, then moves or fades the header. It runs after every
 * layout and, per the class comment, from the adapter's scroll callback. mHeaderVisible, shared by
 * these calls, decides whether the header is painted.
 */
package com.zaldevel.citypick;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.zaldevel.views.R;

/**
 * ListView that draws the title of the group at the top of the list over the rows. The header view
 * (layout bind_city_item_header, TextView header) is filled by the adapter, which must be a
 * PinnedHeaderAdapter; the adapter's onScroll calls controlPinnedHeader.
 */
public class PinnedHeaderListView extends ListView {

    /**
     * Full opacity; the fade in state 2 scales down from this value.
     */
    private static final int MAX_ALPHA = 255;

    private View mHeaderView;
    private boolean mHeaderVisible;
    private int mHeaderWidth;
    private int mHeaderHeight;

    public PinnedHeaderListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mHeaderView = LayoutInflater.from(context).inflate(R.layout.bind_city_item_header, this, false);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        // The header is measured with the list's own specs, since the ListView does not measure it
        // as one of its children.
        measureChild(mHeaderView, widthMeasureSpec, heightMeasureSpec);
        mHeaderWidth = mHeaderView.getMeasuredWidth();
        mHeaderHeight = mHeaderView.getMeasuredHeight();
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Pinned at the top-left, then re-checked so the header state follows the new first
        // visible row.
        mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
        controlPinnedHeader(getFirstVisiblePosition());
    }

    /**
     * Places the header for the first visible row: state 0 hides it, 1 shows it at the top, 2 lets
     * the next group's first row push it up.
     */
    public void controlPinnedHeader(int position) {
        ListAdapter adapter = getAdapter();
        if (!(adapter instanceof PinnedHeaderAdapter)) {
            return;
        }
        PinnedHeaderAdapter pinnedAdapter = (PinnedHeaderAdapter) adapter;
        switch (pinnedAdapter.getPinnedHeaderState(position)) {
            case 1:
                pinnedAdapter.configurePinnedHeader(mHeaderView, position, MAX_ALPHA);
                // Laid out again only when the header has moved, which avoids a layout pass on
                // every call.
                if (mHeaderView.getTop() != 0) {
                    mHeaderView.layout(0, 0, mHeaderWidth, mHeaderHeight);
                }
                mHeaderVisible = true;
                break;
            case 2:
                View firstView = getChildAt(0);
                if (firstView == null) {
                    // With no rows laid out yet, the header keeps its previous visibility.
                    break;
                }
                int bottom = firstView.getBottom();
                int y = 0;
                int alpha = MAX_ALPHA;
                // Example: with a header 40 px tall and the first row's bottom at 25, y = -15 and
                // alpha = 255 * 25 / 40 = 159, so the header slides up and fades. With the bottom
                // at 40 or more, it stays at 0 and fully opaque.
                if (bottom < mHeaderHeight) {
                    y = bottom - mHeaderHeight;
                    alpha = MAX_ALPHA * (mHeaderHeight + y) / mHeaderHeight;
                }
                pinnedAdapter.configurePinnedHeader(mHeaderView, position, alpha);
                if (mHeaderView.getTop() != y) {
                    mHeaderView.layout(0, y, mHeaderWidth, mHeaderHeight + y);
                }
                mHeaderVisible = true;
                break;
            default:
                mHeaderVisible = false;
                break;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (mHeaderVisible) {
            // Drawn after the rows so it covers them; getDrawingTime gives it the same frame time
            // as the children.
            drawChild(canvas, mHeaderView, getDrawingTime());
        }
    }

    public interface PinnedHeaderAdapter {
        int getPinnedHeaderState(int position);

        void configurePinnedHeader(View header, int position, int alpha);
    }
}
