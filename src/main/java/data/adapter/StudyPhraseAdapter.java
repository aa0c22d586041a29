/*
 * Binds a list of pinyin entries to rows that show each entry's Pinyin and Context text. The row
 * whose position was last passed to setmCurrentLen has its context drawn in the highlight colour,
 * and every other row uses the normal title colour. Tapping a row's context text sends an empty
 * message to the supplied Handler, with the row position as its what value, so the owner can
 * react, call setmCurrentLen and refresh the list.
 */
package data.adapter;

import android.app.Activity;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.putong.R;

import data.entity.XmlPinyinList;

import java.util.List;

public class StudyPhraseAdapter extends BaseAdapter {
	/**
	 * -1 matches no position, so no row is highlighted until setmCurrentLen is called.
	 */
	private int mCurrentLen = -1;
	private LayoutInflater mInflater;// 得到一个LayoutInfalter对象用来导入布局
	private List<XmlPinyinList> mData;
	private Activity mContext;
	private Handler mhandler;

	public StudyPhraseAdapter(Activity c, List<XmlPinyinList> data, Handler handler) {
		mInflater = LayoutInflater.from(c);
		mData = data;
		mContext = c;
		mhandler = handler;
	}

	public boolean areAllItemsEnabled() {
		return false;

	}

	/**
	 * Rows report themselves disabled, so the list does not handle row clicks; taps reach only the
	 * context text listener.
	 */
	public boolean isEnabled(int position) {
		return false;

	}

	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	public View getView(final int iPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		// A recycled row keeps its ViewHolder in the view tag, so findViewById runs only when a
		// row is first inflated.
		if (convertView == null) {
			holder = new ViewHolder();
			// 导入布局
			view = mInflater.inflate(R.layout.study_pinyin_bind, null);
			holder.tvPinyin = (TextView) view.findViewById(R.id.tvPinyin);
			holder.tvContext = (TextView) view.findViewById(R.id.tvContext);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		// The colour is set in both branches because a recycled view may still carry the highlight
		// from another position.
		if (mCurrentLen == iPosition) {
			holder.tvContext.setTextColor(mContext.getResources().getColor(R.color.mainbg_color));
		} else {
			holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
		}

		holder.tvPinyin.setText(mData.get(iPosition).Pinyin);
		holder.tvContext.setText(mData.get(iPosition).Context);

		// A new listener replaces the one from the row's previous position on every bind, so the
		// message always carries the current iPosition.
		holder.tvContext.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				mhandler.sendEmptyMessage(iPosition);
			}
		});
		return view;
	}

	public final class ViewHolder {
		public TextView tvPinyin;
		public TextView tvContext;
	}

	public void setmCurrentLen(int mCurrentLen) {
		this.mCurrentLen = mCurrentLen;
	}

}
