package com.zaldevel.baseclass;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.zaldevel.utils.R;

import java.util.List;

/**
 * One-column text list of a popup menu. The list given to the constructor is kept as it is, so a
 * caller may change it and then call notifyDataSetChanged. The selected row is drawn with
 * selectedDrawable, every other row with normalDrawable (a selector).
 */
public class BasePopupWindowAdapter extends ArrayAdapter<String> {

	private int mSelectedDrawable;
	private int mNormalDrawable;
	/**
	 * -1 selects no row.
	 */
	private int mSelectedPosition = -1;
	/**
	 * Text size in sp; 0 keeps the size of the row layout.
	 */
	private float mTextSize = 0;
	private OnItemClickListener mOnItemClickListener;

	/**
	 * The list is used as the adapter's backing list, so later changes to it show after
	 * notifyDataSetChanged.
	 */
	public BasePopupWindowAdapter(Context context, List<String> listData, int selectedDrawable, int normalDrawable) {
		super(context, R.layout.popup_view_item, listData);
		mSelectedDrawable = selectedDrawable;
		mNormalDrawable = normalDrawable;
	}

	/**
	 * The array form gives a fixed-size list, so add and remove on this adapter are not supported.
	 */
	public BasePopupWindowAdapter(Context context, String[] arrayData, int selectedDrawable, int normalDrawable) {
		super(context, R.layout.popup_view_item, arrayData);
		mSelectedDrawable = selectedDrawable;
		mNormalDrawable = normalDrawable;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// The row layout is a single TextView, which ArrayAdapter fills with the item text.
		TextView view = (TextView) super.getView(position, convertView, parent);
		// setTextSize(float) takes sp, so 14 means 14sp; zero or less leaves the layout's own
		// size.
		if (mTextSize > 0) {
			view.setTextSize(mTextSize);
		}
		// Both branches set a background so a recycled row that was selected does not keep the
		// selected drawable.
		if (position == mSelectedPosition) {
			view.setBackgroundResource(mSelectedDrawable);
		} else {
			view.setBackgroundResource(mNormalDrawable);
		}
		// Set on every bind so a recycled row reports its current position.
		view.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The selection is stored and redrawn before the listener runs, so the listener
				// already sees the new selected row.
				setSelectedPosition(position);
				if (mOnItemClickListener != null) {
					mOnItemClickListener.onItemClick(v, position);
				}
			}
		});
		return view;
	}

	/**
	 * Selects a row and redraws the list.
	 */
	public void setSelectedPosition(int position) {
		mSelectedPosition = position;
		notifyDataSetChanged();
	}

	/**
	 * Selects a row without redrawing; for use before the adapter is shown.
	 */
	public void setSelectedPositionNoNotify(int position) {
		mSelectedPosition = position;
	}

	public void setTextSize(float textSize) {
		mTextSize = textSize;
	}

	public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
		mOnItemClickListener = onItemClickListener;
	}

	public interface OnItemClickListener {
		void onItemClick(View view, int position);
	}
}
