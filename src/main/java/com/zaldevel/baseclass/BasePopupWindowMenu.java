package com.zaldevel.baseclass;

import android.app.Activity;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;


public class BasePopupWindowMenu extends PopupWindow{

	/**
	 * One menu at a time: getInstance calls from the same Activity return the window until it is
	 * dismissed; after that, or when another Activity asks, a new one is built from the call.
	 */
	private static BasePopupWindowMenu service;
	private BasePopupWindowMenuView menuView;
	private OnPopupSelectListener mOnPopupSelectListener;

	public BasePopupWindowMenu(Activity context, String[] aItems, String[] aItemsValue, String aSelectValue,OnPopupSelectListener aOnPopupSelectListener) {
		super(context);
		mOnPopupSelectListener = aOnPopupSelectListener;
		menuView = new BasePopupWindowMenuView(context,aItems,aItemsValue,aSelectValue);
		menuView.setOnSelectListener(onSelectValue);


		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
		this.setAnimationStyle(R.style.PopupWindowAnimation);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		// Fully transparent background, so nothing is dimmed around the dropdown.
		ColorDrawable dw = new ColorDrawable(0x00000000);
		this.setBackgroundDrawable(dw);
	}

	/**
	 * Forwards the chosen value and name to the caller, then always closes the menu, even with no
	 * listener set.
	 */
	BasePopupWindowMenuView.OnSelectListener onSelectValue = new BasePopupWindowMenuView.OnSelectListener() {
		@Override
		public void getValue(String strID, String strName) {
			if (mOnPopupSelectListener != null) {
				mOnPopupSelectListener.getValue(strID, strName);
			}
			hidePopupMenu();
		}
	};

	/**
	 * Arguments are ignored while the same Activity's earlier window is not yet dismissed.
	 */
	public static BasePopupWindowMenu getInstance(Activity context, String[] aItems, String[] aItemsValue, String aSelectValue,OnPopupSelectListener aOnPopupSelectListener) {
		if(BasePopupWindowMenu.service == null || BasePopupWindowMenu.service.menuView.getContext() != context) {
			BasePopupWindowMenu.service = new BasePopupWindowMenu(context, aItems, aItemsValue, aSelectValue, aOnPopupSelectListener);
		}
		return BasePopupWindowMenu.service;
	}



	public void showPopupMenu(View view) {
		showAsDropDown(view, 0, 0);
	}

	public void hidePopupMenu(){
		dismiss();
	}

	@Override
	public void dismiss() {
		super.dismiss();
		BasePopupWindowMenu.service = null;
	}

	public interface OnPopupSelectListener {
		void getValue(String strID, String strName);
	}
}
