/*
 * Shows a list of labels inside a relative layout and reports each tap as the value and label
 * found at the tapped index of two parallel arrays. The row whose value equals the preselected
 * value starts marked. Taps reach only a listener set through setOnSelectListener, and none is
 * called before one is set.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.zaldevel.utils.R;

public class BasePopupWindowMenuView extends RelativeLayout {

	private ListView mListView;
	private BasePopupWindowAdapter adapter;
	private String[] mItems;
	private String[] mItemsValue;
	private String mSelectValue;


	private OnSelectListener mOnSelectListener;

	public BasePopupWindowMenuView(Context context,String[] aItems,String[] aItemsValue,String aSelectValue) {
		super(context);
		init(context,aItems,aItemsValue,aSelectValue);
	}

	private void init(final Context context,String[] aItems,String[] aItemsValue,String aSelectValue) {

		// Both arrays are read by the same index, so the value array must be at least as long as
		// the label array.
		this.mItems = aItems;
		this.mItemsValue = aItemsValue;
		this.mSelectValue = aSelectValue;
		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.popup_view_list, this, true);
		mListView = (ListView) findViewById(R.id.listView);



		adapter = new BasePopupWindowAdapter(context, mItems, R.drawable.choose_item_check, R.drawable.popup_choose_item_selector);
		adapter.setTextSize(14f);
		// Only the first matching value is marked; with a null value, or no match, no row starts
		// selected.
		if (mSelectValue != null) {
			for (int index = 0; index < mItemsValue.length; index++) {
				if (mItemsValue[index].equals(mSelectValue)) {
					adapter.setSelectedPositionNoNotify(index);
					break;
				}
			}
		}
		mListView.setAdapter(adapter);

		adapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view,int posotion) {
				if (mOnSelectListener != null){
					mOnSelectListener.getValue(mItemsValue[posotion],mItems[posotion]);
				}
			}
		});

	}

	public void setOnSelectListener(OnSelectListener aOnSelectListener) {
		mOnSelectListener = aOnSelectListener;
	}

	public interface OnSelectListener {
		void getValue(String id, String name);
	}
}
