/*
 * Builds a full-width, content-height popup from a caller's layout resource over a translucent
 * dark background, and shows it at the bottom center of a parent view. It closes on a click of the
 * cancel layout, or when a touch is released above the top edge of the pop_layout child.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;

public class BasePopupWindow extends PopupWindow{
	public View mMenuView;
	public BasePopupWindow(Activity context, int viewID){
		super(context);
		LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mMenuView = inflater.inflate(viewID, null);
		// The inflated layout must contain a LinearLayout with id layoutCancel, or the cast or the
		// listener call fails.
		LinearLayout pop_exit = (LinearLayout) mMenuView
				.findViewById(R.id.layoutCancel);
		pop_exit.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				dismiss();
			}
		});
		this.setContentView(mMenuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setFocusable(true);
		ColorDrawable dw = new ColorDrawable(0xB0000000);
		this.setBackgroundDrawable(dw);
		mMenuView.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {

				int height = mMenuView.findViewById(R.id.pop_layout)
						.getTop();
				int y = (int) event.getY();
				if (event.getAction() == MotionEvent.ACTION_UP) {
					// Example: with pop_layout's top at 120, a release at y 40 dismisses and one
					// at y 150 does not; every touch is consumed by returning true.
					if (y < height) {
						dismiss();
					}
				}
				return true;
			}
		});
	}
	public void showMenuBottom(View parent) {
		showAtLocation(parent, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
	}
}
