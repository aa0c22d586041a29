/*
 * Wraps the two-level region view in a full-width drop-down popup and relays each pick to the
 * caller's listener as group index, key code and name, closing itself after every pick. A static
 * field holds the current window and dismiss clears it, so the next getInstance call builds a
 * fresh window with its own arguments.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;

import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import java.util.ArrayList;
import java.util.List;


/**
 * Two-level region picker; like the menu, one shared instance per Activity until it is
 * dismissed, built anew by the next getInstance call after that or from another Activity.
 */
public class BasePopupWindowRegion extends PopupWindow{

	private static BasePopupWindowRegion service;
	private BasePopupWindowRegionView menuView;
	private OnRegionSelectListener mOnRegionSelectListener;

	public BasePopupWindowRegion(Activity context, ArrayList<String> groups, List<List<XmlKeyList>> children, OnRegionSelectListener aOnPopupSelectListener) {
		super(context);
		mOnRegionSelectListener = aOnPopupSelectListener;
		menuView = new BasePopupWindowRegionView(context,groups,children);
		// onSelectValue is already set here, since instance field initializers run right after
		// super(context) and before the rest of this body.
		menuView.setOnSelectListener(onSelectValue);
		this.setContentView(menuView);
		this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
		this.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);

		this.setAnimationStyle(R.style.PopupWindowAnimation);
		this.setFocusable(true);
		this.setOutsideTouchable(false);
		this.setBackgroundDrawable(context.getResources().getDrawable(android.R.color.transparent));
	}

	BasePopupWindowRegionView.OnSelectListener onSelectValue = new BasePopupWindowRegionView.OnSelectListener() {
		@Override
		public void getValue(int groupId, String strID, String strName) {
			if (mOnRegionSelectListener != null) {
				mOnRegionSelectListener.getValue(groupId,strID, strName);
			}
			// The window closes after a pick even when no listener was given.
			hidePopupMenu();
		}
	};

	/**
	 * Calls from the same Activity with other groups or children still return its window until it
	 * is dismissed.
	 */
	public static BasePopupWindowRegion getInstance(Activity context, ArrayList<String> groups, List<List<XmlKeyList>> children, OnRegionSelectListener aOnPopupSelectListener) {
		// Windows are matched by the Activity their view was built with; for a different Activity
		// the held window is replaced by a new one without dismiss being called on it.
		if(BasePopupWindowRegion.service == null || BasePopupWindowRegion.service.menuView.getContext() != context){
			BasePopupWindowRegion.service = new BasePopupWindowRegion(context,groups, children, aOnPopupSelectListener);
		}
		return BasePopupWindowRegion.service;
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
		// hidePopupMenu also goes through here, so a pick clears the held window as well.
		BasePopupWindowRegion.service = null;
	}

	public interface OnRegionSelectListener {
		void getValue(int groupId, String strID, String strName);
	}
}
