/*
 * Lays out two lists: groups in one, and in the other the names of the current group's children,
 * rebuilt whenever a group is tapped or chosen through updateShowText. Tapping a child looks its
 * name up in the current group to find its key code and reports group index, key code and name to
 * the listener. tEaraPosition and tBlockPosition remember the chosen rows so setDefaultSelect can
 * scroll both lists to them.
 */
package com.zaldevel.baseclass;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.zaldevel.utils.R;
import com.zaldevel.xmlparser.XmlKeyList;

import java.util.ArrayList;
import java.util.LinkedList;
import java.util.List;

public class BasePopupWindowRegionView extends LinearLayout {

	private ArrayList<String> mGroups = new ArrayList<String>();
	/**
	 * Given to the plate adapter at construction; it is cleared and refilled in place and then
	 * notifyDataSetChanged is called, rather than being reassigned.
	 */
	private LinkedList<String> childrenItem = new LinkedList<String>();
	private List<List<XmlKeyList>> mChildren = new ArrayList<List<XmlKeyList>>();
	private int tEaraPosition = 0;
	private int tBlockPosition = 0;
	private BasePopupWindowAdapter earaListViewAdapter;
	private BasePopupWindowAdapter plateListViewAdapter;

	private ListView regionListView;
	private ListView plateListView;

	/**
	 * Index into mChildren of the group whose children are shown; plate clicks resolve key codes
	 * against it, so it must stay in step with childrenItem.
	 */
	public int groupId = 0;
	private OnSelectListener mOnSelectListener;

	public BasePopupWindowRegionView(Context context, ArrayList<String> groups, List<List<XmlKeyList>> children) {
		super(context);
		init(context,groups, children);
	}

	public void updateShowText(String aAreaValue, String aBlockValue) {
		// With either value null nothing changes, not even the scroll positions.
		if (aAreaValue == null || aBlockValue == null) {
			return;
		}
		for (int i = 0; i < mGroups.size(); i++) {
			if (mGroups.get(i).equals(aAreaValue)) {
				this.earaListViewAdapter.setSelectedPosition(i);
				this.childrenItem.clear();
				if (i < this.mChildren.size()) {
					int lSize = this.mChildren.get(i).size();
					for (int j = 0; j < lSize; j++) {
						this.childrenItem.add(this.mChildren.get(i).get(j).KeyName);

					}
				}
				// The right list is told of its new entries even when no block matches below.
				this.plateListViewAdapter.notifyDataSetChanged();
				// A plate click resolves its key code against the group shown.
				groupId = i;
				tEaraPosition = i;
				break;
			}
		}
		// Only the argument is trimmed, so " B2 " matches "B2"; if no group matched above, this
		// searches the children still shown.
		for (int i = 0; i < childrenItem.size(); i++) {
			if (childrenItem.get(i).equals(aBlockValue.trim())) {
				this.plateListViewAdapter.setSelectedPosition(i);
				tBlockPosition = i;
				break;
			}
		}
		setDefaultSelect();
	}

	private void init(final Context context, ArrayList<String> groups, List<List<XmlKeyList>> children) {
		this.mGroups = groups;
		this.mChildren = children;

		LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		layoutInflater.inflate(R.layout.popup_view_region, this, true);
		regionListView = (ListView) findViewById(R.id.listView);
		plateListView = (ListView) findViewById(R.id.sublistView);
		setBackgroundResource(R.color.choose_item_press_color);

		earaListViewAdapter = new BasePopupWindowAdapter(context, mGroups, R.drawable.choose_item_selected,R.drawable. popup_choose_item_selector);
		earaListViewAdapter.setTextSize(17f);
		earaListViewAdapter.setSelectedPositionNoNotify(tEaraPosition);
		regionListView.setAdapter(earaListViewAdapter);
		earaListViewAdapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view,int posotion) {
				// A group row past the end of mChildren leaves groupId and the right list
				// unchanged.
				if (posotion < mChildren.size()) {

					groupId = posotion;
					childrenItem.clear();
					int lSize = mChildren.get(posotion).size();
					for (int index = 0; index < lSize; index++) {
						childrenItem.add(mChildren.get(posotion).get(index).KeyName);
					}
					plateListViewAdapter.notifyDataSetChanged();
				}
			}
		});

		// Both positions are 0 here, so the first group's children are shown at start.
		if (tEaraPosition < mChildren.size()) {
			this.childrenItem.clear();
			int lSize = this.mChildren.get(tEaraPosition).size();
			for (int index = 0; index < lSize; index++) {
				this.childrenItem.add(this.mChildren.get(tEaraPosition).get(index).KeyName);
			}
		}
		plateListViewAdapter = new BasePopupWindowAdapter(context, childrenItem, R.drawable.choose_item_check, R.drawable.popup_plate_item_selector);
		plateListViewAdapter.setTextSize(15f);
		plateListViewAdapter.setSelectedPositionNoNotify(tBlockPosition);
		plateListView.setAdapter(plateListViewAdapter);
		plateListViewAdapter.setOnItemClickListener(new BasePopupWindowAdapter.OnItemClickListener() {
			@Override
			public void onItemClick(View view,int posotion) {
				// The name is matched against the group's KeyName values; with duplicate names the
				// first entry's code is used, and with no match the key code is reported as an
				// empty string.
				String lItem = childrenItem.get(posotion);
				String lKeyCode = "";
				List<XmlKeyList> xmlKeyLists = mChildren.get(groupId);
				for(int index = 0;index<xmlKeyLists.size();index++){
					if(lItem.equals(xmlKeyLists.get(index).KeyName)){
						lKeyCode = xmlKeyLists.get(index).KeyCode;
						break;
					}
				}
				if (mOnSelectListener != null) {
					mOnSelectListener.getValue(groupId,lKeyCode, lItem);
				}
			}
		});

		setDefaultSelect();
	}

	public void setDefaultSelect() {
		regionListView.setSelection(tEaraPosition);
		plateListView.setSelection(tBlockPosition);
	}

	public void setOnSelectListener(OnSelectListener aOnSelectListener) {
		this.mOnSelectListener = aOnSelectListener;
	}

	public interface OnSelectListener {
		void getValue(int groupId, String strID, String strName);
	}
}
