/*
 * Binds courses to rows of the course_list_bind layout and reuses each row's two text views
 * through a holder kept in the row's tag. The remark line is hidden when it is empty. A row click
 * opens the course list screen with the course's SysID and Title, but only when the adapter's
 * context is an activity.
 */
package data.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;

import data.entity.XmlCourse;
import ui.mainfragment.CourseListActivity;

import java.util.List;

/**
 * One row per course: its title and, when present, its remark. A tap on a row opens the course in
 * CourseListActivity.
 */
public class CourseListAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<XmlCourse> mData;
    private Context mContext;

    /**
     * Cached in the row's tag so that a recycled row skips findViewById.
     */
    public final class ViewHolder {
        public TextView tvTitle;
        public TextView tvRemark;
    }

    public CourseListAdapter(Context context, List<XmlCourse> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        this.mContext = context;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return mData.get(position);
    }

    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the course.
        return position;
    }

    public View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder;
        // A null view means a new row: it is inflated against the parent without being attached,
        // and its holder is stored. Otherwise the holder stored earlier is read back.
        if (view == null) {
            holder = new ViewHolder();
            view = mInflater.inflate(R.layout.course_list_bind, parent, false);
            holder.tvTitle = (TextView) view.findViewById(R.id.tvTitle);
            holder.tvRemark = (TextView) view.findViewById(R.id.tvRemark);
            view.setTag(holder);
        } else {
            holder = (ViewHolder) view.getTag();
        }

        final XmlCourse course = mData.get(position);
        holder.tvTitle.setText(course.Title);
        // Visibility is set in both branches because a recycled row may still carry the other
        // state from its previous course.
        if (CommFunClass.IsEmpty(course.Remark)) {
            holder.tvRemark.setVisibility(View.GONE);
        } else {
            holder.tvRemark.setText(course.Remark);
            holder.tvRemark.setVisibility(View.VISIBLE);
        }

        // Set on every bind so a recycled row opens its current course.
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // With an application context or any other non-activity context, the click does
                // nothing.
                if (mContext instanceof Activity) {
                    CourseListActivity.openCourseList((Activity) mContext, course.SysID, course.Title);
                }
            }
        });
        return view;
    }
}
