/*
 * Binds XmlPinyinList rows for single-character testing, grading each row on bind by the pinyin of
 * the first character only. The verdict is written back into IsEqual, TContext and Pinyin, so the
 * caller's list holds the result. Text colors reflect the verdict, and the row at mCurrentLen is
 * highlighted.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;

import data.entity.XmlPinyinList;

import java.util.List;

public class ExamineTestWordAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<XmlPinyinList> mData;

    private Activity mContext;

    public final class ViewHolder {
        public TextView tvTContext;
        public TextView tvContext;
    }

    /**
     * -1 means no row is highlighted.
     */
    private int mCurrentLen=-1;

    public ExamineTestWordAdapter(Activity context, List<XmlPinyinList> data) {
        this.mInflater = LayoutInflater.from(context);
        this.mData = data;
        mContext=context;
    }

    public int getCount() {
        return mData.size();
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    /**
     * Rows are display-only and cannot be selected.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public  View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder=new ViewHolder();
            view = mInflater.inflate(R.layout.examine_testword_bind, null);
            holder.tvTContext = (TextView) view.findViewById(R.id.tvTContext);
            holder.tvContext=(TextView)view.findViewById(R.id.tvContext);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }


        // An empty answer is a mismatch, and TContext becomes "" so later equals checks have a
        // non-null value.
        if (CommFunClass.IsEmpty(mData.get(position).TContext)){
            mData.get(position).IsEqual ="false";
            mData.get(position).TContext = "";
            mData.get(position).Pinyin = "";
        } else {
            // Only the first character of each string is compared, so expected "好" and answer "号啊"
            // match when both first characters give the same pinyin. charAt(0) needs a non-empty
            // Context.
            String pyLocal = CommFunClass.toPinYin(mData.get(position).Context.charAt(0));
            String pyTest = CommFunClass.toPinYin(mData.get(position).TContext.charAt(0));

            if (pyLocal.equals(pyTest)) {
                mData.get(position).IsEqual = "true";
                mData.get(position).TContext = mData.get(position).Context;
                mData.get(position).Pinyin = pyLocal;
            } else {
                mData.get(position).IsEqual = "false";
                // The else branch runs only after IsEmpty returned false, so substring(0,1) keeps
                // just the first character the user produced.
                mData.get(position).TContext = mData.get(position).TContext.substring(0,1);
                mData.get(position).Pinyin = "";
            }
        }

        // Equal rows use the title color; a mismatch reading "无" is white; any other mismatch is
        // red.
        if(mData.get(position).IsEqual.equals("true")){
            holder.tvTContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
        }else{
            if(mData.get(position).TContext.equals("无")){
                holder.tvTContext.setTextColor(android.graphics.Color.WHITE);
            }else{
                holder.tvTContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.red));
            }
        }

        // 高亮当前项
        if(mCurrentLen==position){
            holder.tvContext.setTextColor(mContext.getResources().getColor(R.color.mainbg_color));
        }else{
            holder.tvContext.setTextColor(mContext.getResources().getColor(com.zaldevel.utils.R.color.context_title));
        }

        holder.tvTContext.setText(mData.get(position).TContext);
        holder.tvContext.setText(mData.get(position).Context);
        return view;
    }

    /**
     * Changes the highlighted index without refreshing the list; the new color shows on the next
     * bind.
     */
    public void setmCurrentLen(int mCurrentLen) {
        this.mCurrentLen = mCurrentLen;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
