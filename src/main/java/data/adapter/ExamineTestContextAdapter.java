/*
 * Binds a list of XmlPinyinList rows, pairing each expected text with the text the user produced.
 * Each bind also grades the row: only rows whose IsHanzi is "true" are checked, by comparing the
 * full pinyin of both strings. The verdict is written back into the row's IsEqual, TContext and
 * Pinyin fields, so the shared list also holds the results for the caller. Colors show the
 * verdict, and the row at mCurrentLen is highlighted.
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

public class ExamineTestContextAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private List<XmlPinyinList> mData;

    private Activity mContext;

    public final class ViewHolder {
        public TextView tvTContext;
        public TextView tvContext;
    }

    /**
     * Index of the highlighted row; -1 matches no position, so nothing is highlighted until
     * setmCurrentLen is called.
     */
    private int mCurrentLen=-1;

    public ExamineTestContextAdapter(Activity context,List<XmlPinyinList> data) {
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
     * Together with areAllItemsEnabled, rows cannot be selected or clicked.
     */
    public boolean isEnabled(int position) {
        return false;
    }

    public  View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder=new ViewHolder();
            view = mInflater.inflate(R.layout.examine_testcontext_bind, null);
            holder.tvTContext = (TextView) view.findViewById(R.id.tvTContext);
            holder.tvContext=(TextView)view.findViewById(R.id.tvContext);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        // Rows whose IsHanzi is not "true" are counted as correct with empty test text and pinyin,
        // so they never show red.
        if (mData.get(position).IsHanzi.equals("true")) {
            // With no produced text the row is a mismatch, and TContext is normalised to an empty
            // string.
            if (CommFunClass.IsEmpty(mData.get(position).TContext)){
                mData.get(position).IsEqual ="false";
                mData.get(position).TContext = "";
                mData.get(position).Pinyin = "";
            } else {
                String pyLocal = getPinyin(mData.get(position).Context);
                String pyTest = getPinyin(mData.get(position).TContext);

                // Comparing pinyin rather than characters makes a homophone count as correct; on a
                // match, the expected text replaces the produced text so the display shows it.
                if (pyLocal.equals(pyTest)) {
                    mData.get(position).IsEqual = "true";
                    mData.get(position).TContext = mData.get(position).Context;
                    mData.get(position).Pinyin = pyLocal;
                } else {
                    mData.get(position).IsEqual = "false";
                    mData.get(position).TContext = mData.get(position).TContext;
                    mData.get(position).Pinyin = "";
                }
            }
        } else {
            mData.get(position).IsEqual = "true";
            mData.get(position).TContext = "";
            mData.get(position).Pinyin ="";
        }

        // Correct rows use the title color; a mismatch whose text is "无" (none) is shown in white;
        // any other mismatch is shown in red.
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
     * Concatenates CommFunClass.toPinYin for each character in order, so a two-character string
     * gives its two readings joined with no separator.
     */
    private String getPinyin(String context){
        String pinyin="";
        int len=context.length();
        for(int i=0;i<len;i++){
            pinyin=pinyin+CommFunClass.toPinYin(context.charAt(i));
        }
        return pinyin;
    }

    /**
     * Only stores the index; the highlight appears once the list rebinds its views, because this
     * method does not notify the list.
     */
    public void setmCurrentLen(int mCurrentLen) {
        this.mCurrentLen = mCurrentLen;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
