package com.zaldevel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * ImageView that draws its image centre-cropped into a circle (type circle, the default) or into a
 * rectangle with rounded corners of borderRadius (type round, default 10dp).
 */
public class RoundImageView extends ImageView {

    private static final int TYPE_CIRCLE = 0;
    private static final int TYPE_ROUND = 1;

    private int mType;
    private int mBorderRadius;

    private final Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Matrix mMatrix = new Matrix();
    private final RectF mRect = new RectF();

    public RoundImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundImageView);
        // The 10dp default is converted to pixels and rounded to the nearest pixel, e.g. density
        // 3.0 gives 30.5, stored as 30.
        mBorderRadius = a.getDimensionPixelSize(R.styleable.RoundImageView_borderRadius,
                (int) (10 * getResources().getDisplayMetrics().density + 0.5f));
        mType = a.getInt(R.styleable.RoundImageView_type, TYPE_CIRCLE);
        a.recycle();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        Drawable drawable = getDrawable();
        int width = getWidth();
        int height = getHeight();
        // A zero-sized view would ask toBitmap for a 0-pixel bitmap when the drawable has no size
        // of its own, and Bitmap.createBitmap throws on that.
        if (drawable == null || width == 0 || height == 0) {
            return;
        }
        Bitmap bitmap = toBitmap(drawable, width, height);

        // Centre crop: scale the bitmap until it covers the view, then centre it.
        float scale = Math.max((float) width / bitmap.getWidth(), (float) height / bitmap.getHeight());
        // Example: a 100x100 view and a 200x100 bitmap give scale max(0.5, 1) = 1, then a shift of
        // (100 - 200) / 2 = -50 in x, cutting 50 pixels off each side.
        mMatrix.setScale(scale, scale);
        mMatrix.postTranslate((width - bitmap.getWidth() * scale) / 2f, (height - bitmap.getHeight() * scale) / 2f);
        // CLAMP only repeats edge pixels, and the centre-crop scale keeps those edges at or past
        // the view's bounds.
        BitmapShader shader = new BitmapShader(bitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
        shader.setLocalMatrix(mMatrix);
        mPaint.setShader(shader);

        if (mType == TYPE_ROUND) {
            mRect.set(0, 0, width, height);
            canvas.drawRoundRect(mRect, mBorderRadius, mBorderRadius, mPaint);
        } else {
            // The radius is half the shorter side, so on a non-square view the circle touches only
            // the shorter edges.
            canvas.drawCircle(width / 2f, height / 2f, Math.min(width, height) / 2f, mPaint);
        }
    }

    /**
     * A bitmap drawable gives its own bitmap; any other drawable is drawn into one, at its own size
     * or, without one, at the size of the view.
     */
    private Bitmap toBitmap(Drawable drawable, int width, int height) {
        // A BitmapDrawable that holds no bitmap falls through and is drawn like any other
        // drawable.
        if (drawable instanceof BitmapDrawable && ((BitmapDrawable) drawable).getBitmap() != null) {
            return ((BitmapDrawable) drawable).getBitmap();
        }
        int w = drawable.getIntrinsicWidth() > 0 ? drawable.getIntrinsicWidth() : width;
        int h = drawable.getIntrinsicHeight() > 0 ? drawable.getIntrinsicHeight() : height;
        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(bitmap);
        Rect bounds = drawable.copyBounds();
        // The drawable's own bounds are set only while drawing into the bitmap, then restored, so
        // the view's layout of the drawable is unchanged.
        drawable.setBounds(0, 0, w, h);
        drawable.draw(canvas);
        drawable.setBounds(bounds);
        return bitmap;
    }
}
