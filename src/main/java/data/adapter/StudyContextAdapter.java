// Stands in for StudyContextAdapter, missing from the first commit; written from its caller
// StudyArticleActivity, after StudyPhraseAdapter.
package data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.putong.R;

import data.entity.XmlPinyinList;

import java.util.List;

/**
 * One grid cell per character of the current article segment: the pinyin above the character.
 * Characters without pinyin (IsHanzi "false": punctuation, digits) have an empty Pinyin, so their
 * pinyin line stays blank.
 */
public class StudyContextAdapter extends BaseAdapter {

	private LayoutInflater mInflater;
	private List<XmlPinyinList> mData;

	public StudyContextAdapter(Context c, List<XmlPinyinList> data) {
		mInflater = LayoutInflater.from(c);
		mData = data;
	}

	public boolean areAllItemsEnabled() {
		return false;
	}

	public boolean isEnabled(int position) {
		return false;
	}

	public int getCount() {
		return mData.size();
	}

	@Override
	public Object getItem(int position) {
		return mData.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	public View getView(int iPosition, View convertView, ViewGroup parent) {
		ViewHolder holder;
		View view;
		if (convertView == null) {
			holder = new ViewHolder();
			view = mInflater.inflate(R.layout.study_pinyin_bind, null);
			holder.tvPinyin = (TextView) view.findViewById(R.id.tvPinyin);
			holder.tvContext = (TextView) view.findViewById(R.id.tvContext);
			view.setTag(holder);
		} else {
			view = convertView;
			holder = (ViewHolder) view.getTag();
		}

		XmlPinyinList item = mData.get(iPosition);
		holder.tvPinyin.setText(item.Pinyin);
		holder.tvContext.setText(item.Context);
		return view;
	}

	public final class ViewHolder {
		public TextView tvPinyin;
		public TextView tvContext;
	}
}
