/*
 * A RelativeLayout that reports layout passes to an optional listener, flagging isCollapsed when
 * the bottom edge lies above the first bottom it recorded.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

public class ResizeLayout extends RelativeLayout{

    public ResizeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);

    }

    private int currentH=0;
    private OnResizeListener mListener;
    public void setOnResizeListener(OnResizeListener l) { mListener = l; }
    public interface OnResizeListener{
        void OnResize(int w, int h, int oldw, int oldh, boolean isCollapsed);
    }


    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        if(mListener!=null){
            // The first pass with a listener only records the bottom; later passes send l, t, r
            // and b in the w, h, oldw and oldh slots.
            if (currentH == 0) {
                currentH = b;
            } else if (currentH > b) {
                mListener.OnResize(l, t, r, b, true);
            } else {
                mListener.OnResize(l, t, r, b, false);
            }
        }
    }
}
