/*
 * A two-thumb horizontal range slider that maps thumb pixel positions along a track to integer
 * values between a configured minimum and maximum. The constructor reads the bounds and a label
 * prefix from XML attributes, then init sizes the track from the display width and loads the thumb
 * bitmap. Touch events move the thumb x fields; each accepted move recomputes the selection
 * through the linear mapping in computRange, notifies the listener and requests a redraw. onDraw
 * paints the track segments, thumbs and bound labels from those shared fields, and SetRange goes
 * the other way, placing the thumbs from values.
 */
package com.zaldevel.views;

import android.content.Context;
import android.content.res.Resources;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;

public class RangeSeekBar extends View {

    private Bitmap lowerBmp, upperBmp;//上下两个小圆形
    private float lineWidth = 5;
    private float textSize = 25;
    private int inRangeColor = 0xFFFFC900, outRangeColor = 0xFFCCCCCC, textColor = 0xFFCCCCCC;

    private int textMarginBottom = 10;

    private int paddingLeft = 50, paddingRight = 50, paddingTop = 50, paddingBottom = 10;

    /**
     * Pixel x of the lower thumb's centre; it starts at lineStart and only touch handling or
     * SetRange changes it.
     */
    private int lowerCenterX;//下圆点横坐标

    private int upperCenterX;//上圆点横坐标

    private int lineHeight;//横线的纵坐标

    private int bmpWidth, bmpHeight;//图片宽高

    /**
     * The track runs from lineStart to lineEnd in pixels. init replaces these defaults from the
     * display width, and since lineStart equals paddingLeft, lineEnd stays lineStart + lineLength.
     */
    private int lineStart = 50, lineEnd = 50 + 400, lineLength = 400;

    /**
     * Each flag is set on ACTION_DOWN when the touch lands within half a thumb width of that
     * thumb, and cleared on ACTION_UP. ACTION_MOVE drags a thumb only while its flag is set.
     */
    private boolean isLowerMoving = false, isUpperMoving = false;

    private int textHeight;

    /**
     * The bounds mapped to the track's two ends; they are also the values printed as labels.
     */
    private int smallValue = 0; //最小值

    private int bigValue = 400; //最大值

    /**
     * Current selection, recomputed from thumb positions; it starts equal to the bounds.
     */
    private int smallRange = 0, bigRange = 400;

    private String prefixe = "";

    private OnRangeChangedListener onRangeChangedListener;

    public interface OnRangeChangedListener {
        void onRangeChanged(int downValue, int upValue);
    }

    public RangeSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);

        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.RangeSeekBar);
        smallValue = ta.getInt(R.styleable.RangeSeekBar_MinRank, 0);
        // The maximum defaults to 100 when the attribute is absent, replacing the field's initial
        // 400.
        bigValue = ta.getInt(R.styleable.RangeSeekBar_MaxRank, 100);
        prefixe = ta.getString(R.styleable.RangeSeekBar_Prefixe);
        // A missing or empty prefix becomes an empty string, so String.format never prints "null"
        // in the labels.
        if (TextUtils.isEmpty(prefixe)) {
            prefixe = "";
        }

        smallRange = smallValue;
        bigRange = bigValue;

        ta.recycle();
        init();

    }

    private void init() {
        try {
            WindowManager wm = (WindowManager) getContext().getSystemService(Context.WINDOW_SERVICE);
            int width = wm.getDefaultDisplay().getWidth();
            // Track length is the full display width minus 100 px, independent of the view's
            // measured width. For example, a width of 1080 gives lineLength 980 and lineEnd 1030.
            lineLength = width - 50 - 50;

            lineEnd = lineLength + paddingLeft;
            Resources res = getResources();
            lowerBmp = BitmapFactory.decodeResource(res, R.drawable.rangeseek_button);
            upperBmp = BitmapFactory.decodeResource(res, R.drawable.rangeseek_button);
            bmpWidth = upperBmp.getWidth();
            bmpHeight = upperBmp.getHeight();
            // The thumbs start at the track ends, matching a selection equal to the bounds.
            lowerCenterX = lineStart;
            upperCenterX = lineEnd;
            // At construction getHeight() is still 0, so these values are provisional; onDraw
            // recomputes lineHeight and textHeight from the laid-out height.
            lineHeight = getHeight() - paddingBottom - lowerBmp.getHeight() / 2;
            textHeight = lineHeight + lowerBmp.getHeight() / 2 + 10;
        } catch (Exception s) {

        }
    }


    private int measureWidth(int pWidthMeasureSpec) {
        int width = 0;
        int widthMode = MeasureSpec.getMode(pWidthMeasureSpec);
        int widthSize = MeasureSpec.getSize(pWidthMeasureSpec);
        switch (widthMode) {
            /**
             * mode分三种情况： 1、EXACTLY：是指设置了明确的值或者是MATCH_PARENT
             * 2、AT_MOST：表示子布局限制在一个最大值内，即WARP_CONTENT
             * 3、UNSPECIFIED：表示子布局想要多大就多大，很少使用
             */
            case MeasureSpec.EXACTLY:
                width = widthSize;
                break;
            case MeasureSpec.AT_MOST:
                // Wrap content asks for both side paddings plus two thumb widths, capped by the
                // parent's limit. For example, a 60 px thumb gives 50 + 50 + 120 = 220.
                width = paddingLeft + paddingRight + bmpWidth * 2;
                width = Math.min(width, widthSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                width = paddingLeft + paddingRight + bmpWidth * 2;
                break;
        }
        return width;
    }


    private int measureHeight(int pHeightMeasureSpec) {
        int height = 0;
        int heightMode = MeasureSpec.getMode(pHeightMeasureSpec);
        int heightSize = MeasureSpec.getSize(pHeightMeasureSpec);
        switch (heightMode) {
            case MeasureSpec.EXACTLY:
                // An exact spec yields twice the thumb height, not heightSize.
                height = bmpHeight * 2;
                break;
            case MeasureSpec.AT_MOST:
                height = paddingTop + bmpHeight;
                height = Math.min(height, heightSize);
                break;
            case MeasureSpec.UNSPECIFIED:
                height = paddingTop + bmpHeight;
                break;
        }
        return height;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

        //获取测量过的宽高，以便于设置自己的宽高
        int width = measureWidth(widthMeasureSpec);
        int height = measureHeight(heightMeasureSpec);
        setMeasuredDimension(width, height);
    }


    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        try {
            bmpWidth = upperBmp.getWidth();
            bmpHeight = upperBmp.getHeight();
            // The thumb's bottom sits paddingBottom above the view's bottom, and the labels sit
            // textMarginBottom above the thumb tops. For example, height 120 and a 60 px thumb
            // give lineHeight 80 and textHeight 40.
            lineHeight = getHeight() - paddingBottom - lowerBmp.getHeight() / 2;
            textHeight = lineHeight - bmpHeight / 2 - textMarginBottom;

            //第一条线
            Paint paint = new Paint();
            paint.setAntiAlias(true);
            paint.setStrokeWidth(lineWidth);
            paint.setColor(inRangeColor);
            // The selected segment is drawn first in inRangeColor; the same paint then switches to
            // outRangeColor for the two outer segments.
            canvas.drawLine(lowerCenterX, lineHeight, upperCenterX, lineHeight, paint);

            // 第二条线
            paint.setColor(outRangeColor);
            canvas.drawLine(lineStart, lineHeight, lowerCenterX, lineHeight, paint);

            //第三条线
            canvas.drawLine(upperCenterX, lineHeight, lineEnd, lineHeight, paint);

            //下滑块
            Paint paintpic = new Paint();
            canvas.drawBitmap(lowerBmp, lowerCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, paintpic);
            //上滑块
            canvas.drawBitmap(lowerBmp, upperCenterX - bmpWidth / 2, lineHeight - bmpHeight / 2, paintpic);

            //文字
            Paint textpaint = new Paint();
            textpaint.setColor(textColor);
            textpaint.setTextSize(textSize);
            textpaint.setAntiAlias(true);
            textpaint.setStrokeWidth(lineWidth);


            //文字处 x+10偏移量
            canvas.drawText(String.format("%s%d", prefixe, smallValue), bmpWidth / 2 + 10, textHeight, textpaint);

            //文字处 x+20偏移量
            canvas.drawText(String.format("%s%d以上", prefixe, bigValue), lineLength - bmpWidth / 2 + 20, textHeight, textpaint);
        } catch (Exception ex) {

        }


    }


    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        float x = event.getX();

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                //滑块按下时的处理
                float upIDY = Math.abs(event.getY() - lineHeight);
                // Returning false on a down event means the view gets no further events from this
                // gesture, so touches outside the thumb's vertical band are ignored.
                if (upIDY > bmpHeight / 2) {
                    //如果数据点坐标差大于图片高度的一半 则不进行处理
                    return false;
                }
                if (Math.abs(x - lowerCenterX) < bmpWidth / 2) {
                    isLowerMoving = true;
                }
                if (Math.abs(x - upperCenterX) < bmpWidth / 2) {
                    isUpperMoving = true;
                }
                // A down event left of the lower thumb, outside it, jumps that thumb to the touch
                // point, and the next block does the same right of the upper thumb. Both paths
                // update the selection and notify the listener.
                if (x >= lineStart && x <= lowerCenterX - bmpWidth / 2) { //往左滑动
                    lowerCenterX = (int) x;
                    updateRange();
                    postInvalidate();
                }
                if (x <= lineEnd && x >= upperCenterX + bmpWidth / 2) { //往右滑动
                    upperCenterX = (int) x;
                    updateRange();
                    postInvalidate();
                }

                break;
            case MotionEvent.ACTION_MOVE:
                // Dragging keeps x inside the track and the thumbs at least one full thumb width
                // apart. Moves past those limits are dropped, and the thumb stays where it was.
                if (isLowerMoving && x >= lineStart && x < upperCenterX - bmpWidth) {
                    lowerCenterX = (int) x;
                    updateRange();
                    postInvalidate();
                }
                if (isUpperMoving && x > lowerCenterX + bmpWidth && x < lineEnd) {
                    upperCenterX = (int) x;
                    updateRange();
                    postInvalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                isLowerMoving = false;
                isUpperMoving = false;
                break;
        }

        return true;
    }

    /**
     * Maps pixel x to a value as (x − lineStart) × (max − min) / lineLength + min, computed in
     * float. For example, lineStart 50, lineLength 980 and bounds 0–100 map x = 540 to 490 × 100 /
     * 980 = 50.
     */
    private float computRange(float offset) {
        return (offset - lineStart) * (bigValue - smallValue) / lineLength + smallValue;
    }

    private void updateRange() {
        // The casts truncate toward zero. The listener receives these values on every accepted
        // thumb move.
        smallRange = (int) computRange(lowerCenterX);
        bigRange = (int) computRange(upperCenterX);
        if (onRangeChangedListener != null) {
            onRangeChangedListener.onRangeChanged(smallRange, bigRange);
        }
    }

    public void SetRange(int downValue, int upValue) {
        // Inverse of computRange. The low offset uses integer division and truncates.
        int lowOffset = (downValue - smallValue) * lineLength / (bigValue - smallValue);
        float upOffset = lineLength * (upValue - smallValue) / (bigValue - smallValue) + lineStart;

        lowerCenterX = lineStart + lowOffset;
        upperCenterX = (int) upOffset;

        // The selection is recomputed from pixel positions, so rounding can move it off the
        // requested values: with lineLength 980, down 1 gives offset 9 and maps back to 0. Unlike
        // updateRange, this does not call the listener.
        smallRange = (int) computRange(lowerCenterX);
        bigRange = (int) computRange(upperCenterX);
        postInvalidate();
    }

    public void setOnRangeChangedListener(OnRangeChangedListener onRangeChangedListener) {
        this.onRangeChangedListener = onRangeChangedListener;
    }

}
