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
 * Grid of an exam's words or phrases. The result string holds one digit per item in order, as the
 * test screens build it: '0' marks a wrong item, drawn in red; any other digit, or no digit (an
 * empty result, as the preview passes), draws the item in the normal text colour.
 */
public class ExamineShowAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<XmlPinyinList> mData;
    private String mResult;
    private Context mContext;

    public final class ViewHolder {
        public TextView tvContext;
    }

    public ExamineShowAdapter(Context context, List<XmlPinyinList> data, String result) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        // A null result becomes empty, so every item draws in the normal colour.
        this.mResult = result == null ? "" : result;
        this.mContext = context;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        return position;
    }

    /**
     * No row is enabled, so the grid is display-only: taps do nothing and no selection highlight
     * shows.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.examine_show_bind, parent, false);
            holder.tvContext = (TextView) view.findViewById(R.id.tvContext);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        // Items past the result's end are normal. Example: result "10" with three items makes item
        // 1 red and items 0 and 2 normal.
        if (position < mResult.length() && mResult.charAt(position) == '0') {
            // The colour is set in both branches because a recycled view keeps the colour of its
            // last item.
            holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.red));
        } else {
            holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
        }
        holder.tvContext.setText(mData.get(position).Context);
        return view;
    }
}
