/*
 * Compound button that lays out an image beside a caption in one horizontal, centered, clickable
 * row, with both read from custom XML attributes. The constructor builds and adds the two child
 * views, and afterwards setShowText and setShowImage update them in place.
 */
package com.zaldevel.views;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

public class ImageTextButton extends LinearLayout {
	private ImageView imageViewbutton;
	private TextView textView;
	private int mPaddingLeft;
	private Drawable mImageSrc;
	private String mShowText;

	public ImageTextButton(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray typedArray = context.obtainStyledAttributes(attrs,
				R.styleable.ImageTextButton);
		// Read with getInt, so the value is a plain number used as pixels of left padding on the
		// caption; it is 25 when the attribute is absent.
		mPaddingLeft = typedArray.getInt(
				R.styleable.ImageTextButton_PaddingLeft, 25);
		mImageSrc = typedArray.getDrawable(R.styleable.ImageTextButton_ImageSrc);
		mShowText = typedArray.getString(R.styleable.ImageTextButton_ShowText);
		typedArray.recycle();

		// Both children get the same attrs, so the padding and background set right after override
		// anything they pick up from it.
		imageViewbutton = new ImageView(context, attrs);
		imageViewbutton.setPadding(0, 0, 0, 0);
		//设置ImageView的图片
		imageViewbutton.setImageDrawable(mImageSrc);
		imageViewbutton.setBackground(null);

		textView = new TextView(context, attrs);
		textView.setGravity(Gravity.CENTER_HORIZONTAL);
		textView.setPadding(mPaddingLeft, 0, 0, 0);
		textView.setText(mShowText);
		textView.setBackground(null);

		setClickable(true);
		setFocusable(true);
		setGravity(Gravity.CENTER);
		setOrientation(HORIZONTAL);

		addView(imageViewbutton);
		addView(textView);
	}

	public String getShowText() {
		return mShowText;
	}

	public void setShowText(String mShowText) {
		this.mShowText = mShowText;
		textView.setText(mShowText);
	}

	public void setShowImage(int resid) {
		imageViewbutton.setImageResource(resid);
	}

}
