/*
 * Backs a city list view: each row shows an entry's content and area name, plus a group title
 * above the first row of each run of rows that share a title. It also drives a pinned header. On
 * every scroll it tells a PinnedHeaderListView which row is first visible. That view then calls
 * getPinnedHeaderState and configurePinnedHeader back on this adapter. The list given to the
 * constructor is stored as is, so all lookups read it directly.
 */
package com.zaldevel.citypick;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.views.R;

import java.util.List;

public class CityPickAdapter extends BaseAdapter implements
        AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter {

    private static final String TAG = CityPickAdapter.class.getSimpleName();

    private Context mContext;

    /**
     * Rows are expected to be grouped already, with equal titles next to each other, because
     * grouping is decided only by comparing neighbouring rows.
     */
    private List<CityItemEntity> mData;

    private LayoutInflater mLayoutInflater;

    public CityPickAdapter(Context context, List<CityItemEntity> mlsData) {
        this.mContext = context;
        this.mData = mlsData;
        this.mLayoutInflater = LayoutInflater.from(context);
    }


    @Override
    public int getCount() {
        if (null != mData) {
            return mData.size();
        }
        return 0;
    }

    @Override
    public Object getItem(int arg0) {
        // Returns null for a position at or past the end, so isMove on the last row gets a null
        // "next" and returns false.
        if (null != mData && arg0 < getCount()) {
            return mData.get(arg0);
        }
        return null;
    }

    @Override
    public long getItemId(int arg0) {
        return arg0;
    }

    @Override
    public View getView(int arg0, View arg1, ViewGroup arg2) {

        ViewHolder holder = null;
        // A recycled row view already carries its ViewHolder in its tag, so the findViewById
        // lookups run only when a new row is inflated.
        if (null == arg1) {
            arg1 = mLayoutInflater.inflate(R.layout.bind_city_item, null);
            holder = new ViewHolder();
            holder.title = (TextView) arg1.findViewById(R.id.title);
            holder.content = (TextView) arg1.findViewById(R.id.content);
            holder.areaname = (TextView) arg1.findViewById(R.id.areaname);
            arg1.setTag(holder);
        } else {
            holder = (ViewHolder) arg1.getTag();
        }

        CityItemEntity item = (CityItemEntity) getItem(arg0);
        holder.content.setText(item.getContent());
        holder.areaname.setText(item.getAreaname());

        // The title must be explicitly hidden on rows that are not a group start, because a
        // recycled view may still show a title from an earlier row.
        if (needTitle(arg0)) {
            holder.title.setText(item.getTitle());
            holder.title.setVisibility(View.VISIBLE);
        } else {
            holder.title.setVisibility(View.GONE);
        }

        return arg1;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        // Scrolling only updates the header when the list is a PinnedHeaderListView; any other
        // AbsListView is ignored.
        if (view instanceof PinnedHeaderListView) {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView arg0, int arg1) {
    }

    // 0: 隐藏, 1: 显示, 2: 被下一组标题推上去
    @Override
    public int getPinnedHeaderState(int position) {
        if (getCount() == 0 || position < 0) {
            return 0;
        }
        // With titles A, A, B and position 1 as the first visible row, the next row starts group
        // B, so the state is 2 and the header is pushed up.
        if (isMove(position)) {
            return 2;
        }
        return 1;
    }

    @Override
    public void configurePinnedHeader(View v, int position, int alpha) {

        // Called with the first visible position. The header shows that row's group title, and an
        // empty title keeps whatever text the header already had.
        CityItemEntity firstItem = (CityItemEntity) getItem(position);

        String title = firstItem.getTitle();

        if (!TextUtils.isEmpty(title)) {
            TextView header = (TextView) v.findViewById(R.id.header);
            header.setText(title);
        }
    }

    /**
     * True at position 0 and wherever a row's title differs from the one before. For titles A, A,
     * B this gives true, false, true. A null title on either row counts as no change.
     */
    private boolean needTitle(int position) {
        if (position == 0) {
            return true;
        }

        if (position < 0) {
            return false;
        }

        CityItemEntity current = (CityItemEntity) getItem(position);
        CityItemEntity lastPrevious = (CityItemEntity) getItem(position - 1);

        if (null == current || null == lastPrevious) {
            return false;
        }

        String currentTitle = current.getTitle();
        String previousTitle = lastPrevious.getTitle();
        if (null == previousTitle || null == currentTitle) {
            return false;
        }

        return !currentTitle.equals(previousTitle);
    }

    /**
     * True when the next row has a different non-null title, meaning this row is the last of its
     * group.
     */
    private boolean isMove(int position) {
        CityItemEntity current = (CityItemEntity) getItem(position);
        CityItemEntity next = (CityItemEntity) getItem(position + 1);

        if (null == current || null == next) {
            return false;
        }

        String currentTitle = current.getTitle();
        String nextTitle = next.getTitle();
        if (currentTitle == null || nextTitle == null) {
            return false;
        }

        return !currentTitle.equals(nextTitle);
    }

    /**
     * 免得每次都要重新查找内容
     *
     */
    private class ViewHolder {

        /**
         * Group title, shown only on a group's first row.
         */
        TextView title;

        TextView content;
        TextView areaname;
    }


}
