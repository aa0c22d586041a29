/*
 * Two-tab toggle made of a horizontal row of two text views, where the row's background image and
 * the text colors show which side is selected. Selection is one flag, true for the left tab. It is
 * set from XML, by a tab click or by setIsChecked, and each path applies the same drawable and
 * colors. Clicks also call the matching optional callback. Padding is converted from dip by
 * formatDipToPx.
 */
package com.zaldevel.views;

import android.app.Activity;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

/*
    setOnLeftClick(ILeftClick)
    setOnRightClick(IRightClick)
    public void setIsChecked(boolean bl) //设置isChecked值
    public boolean getIsChecked() //获取isChecked值

*/

public class RadioTabButton extends LinearLayout {
    private int mLeftImage;
    private int mRightImage;
    private String mLeftText;
    private String mRightText;
    private boolean mIsChecked; //true: left tab selected
    private int mTabTextColor;  //TextView's Color

    private TextView mLeftTextView;
    private TextView mRightTextView;
    private RadioTabButton selfObject = this; //Self object

    public RadioTabButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        //Set own view style
        this.setClickable(true);
        this.setFocusable(true);
        this.setGravity(Gravity.CENTER);
        this.setOrientation(HORIZONTAL);

        TypedArray typedArray = context.obtainStyledAttributes(attrs, R.styleable.RadioTabButton);
        // Defaults to true, so without the attribute the left tab starts selected.
        mIsChecked = typedArray.getBoolean(R.styleable.RadioTabButton_isChecked, true);
        mLeftText = typedArray.getString(R.styleable.RadioTabButton_leftText);
        mRightText = typedArray.getString(R.styleable.RadioTabButton_rightText);
        // This is the unselected tab's text color, since the selected tab is always white; it is
        // opaque black when absent.
        mTabTextColor = typedArray.getColor(R.styleable.RadioTabButton_tabTextColor, 0xff000000);
        // These are backgrounds for the whole row: leftImage is shown while the left tab is
        // selected, and rightImage while the right one is.
        mLeftImage = typedArray.getResourceId(R.styleable.RadioTabButton_leftImage, R.drawable.tab_bg_default);
        mRightImage = typedArray.getResourceId(R.styleable.RadioTabButton_rightImage, R.drawable.tab_bg_focused);
        typedArray.recycle();

        // The padding is 30 dip sideways and 6 dip vertically; at density 2.0 this gives 60 and 12
        // pixels.
        int paddingLeftRight = formatDipToPx(context, 30);
        int paddingTopBottom = formatDipToPx(context, 6);

        mLeftTextView = new TextView(context, attrs);
        mLeftTextView.setGravity(Gravity.CENTER);
        mLeftTextView.setPadding(paddingLeftRight,paddingTopBottom,paddingLeftRight,paddingTopBottom);
        mLeftTextView.setText(mLeftText);

        mRightTextView = new TextView(context, attrs);
        mRightTextView.setGravity(Gravity.CENTER);
        mRightTextView.setPadding(paddingLeftRight,paddingTopBottom,paddingLeftRight,paddingTopBottom);
        mRightTextView.setText(mRightText);

        if (mIsChecked) {
            selfObject.setBackgroundResource(mLeftImage);
            mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
            mRightTextView.setTextColor(mTabTextColor);
        }else{
            selfObject.setBackgroundResource(mRightImage);
            mRightTextView.setTextColor(Color.parseColor("#ffffff"));
            mLeftTextView.setTextColor(mTabTextColor);
        }
        this.addView(mLeftTextView);
        this.addView(mRightTextView);

        mLeftTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking the tab that is already selected still reapplies the look and fires the
                // callback.
                mIsChecked = true;
                mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
                mRightTextView.setTextColor(mTabTextColor);
                selfObject.setBackgroundResource(mLeftImage);
                if (iLeftClick != null) {
                    iLeftClick.onLeftClick();
                }
            }
        });

        mRightTextView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mIsChecked = false;
                mRightTextView.setTextColor(Color.parseColor("#ffffff"));
                mLeftTextView.setTextColor(mTabTextColor);
                selfObject.setBackgroundResource(mRightImage);
                if (iRightClick != null) {
                    iRightClick.onRightClick();
                }
            }
        });
    }

    public interface ILeftClick {
        void onLeftClick();
    }
    private ILeftClick iLeftClick;
    public void setOnLeftClick(ILeftClick iOnLeftClick){
        this.iLeftClick = iOnLeftClick;
    }

    public interface IRightClick {
        void onRightClick();
    }
    private IRightClick iRightClick;
    public void setOnRightClick(IRightClick iOnRightClick){
        this.iRightClick = iOnRightClick;
    }

    public boolean getIsChecked(){
        return mIsChecked;
    }
    /**
     * Updates the flag and the appearance without calling either click callback.
     */
    public void setIsChecked(boolean checked){
        this.mIsChecked = checked;

        if (mIsChecked) {
            selfObject.setBackgroundResource(mLeftImage);
            mLeftTextView.setTextColor(Color.parseColor("#ffffff"));
            mRightTextView.setTextColor(mTabTextColor);
        }else{
            selfObject.setBackgroundResource(mRightImage);
            mRightTextView.setTextColor(Color.parseColor("#ffffff"));
            mLeftTextView.setTextColor(mTabTextColor);
        }
    }

    //格式化Dip值 --> 像素
    public static int formatDipToPx(Context context, int dip) {
        // Density comes from the Activity's default display; any exception, such as a context that
        // is not an Activity, makes the result 10 pixels whatever the dip.
        try {
            float density;
            DisplayMetrics metrics = new DisplayMetrics();
            ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(metrics);
            density = metrics.density;
            // The result is rounded up: 30 dip at density 1.33 is 39.9, which gives 40.
            return (int) Math.ceil(dip * density);
        } catch (Exception e) {
            return 10;
        }
    }
}
