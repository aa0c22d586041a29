/*
 * Shows a comma-separated string of choices as a list of radio buttons and keeps the selected text
 * in the public mChooseValue. The caller reads mChooseValue after the user taps a row. Because the
 * buttons sit in list rows rather than a single group, the adapter itself unchecks every button it
 * has bound and then checks the tapped one.
 */
package data.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.RadioButton;

import com.zaldevel.baseform.R;

import java.util.ArrayList;
import java.util.List;

public class ImportThelabelAdapter extends BaseAdapter {

    private LayoutInflater mInflater;
    private String[] mChooseList;
    /**
     * Current selection, compared by exact text with each choice and replaced by the text of the
     * tapped button.
     */
    public String mChooseValue;

    private List<RadioButton> mRButtonList = new ArrayList<>();

    public final class ViewHolder {
        public RadioButton rbData;
    }


    public ImportThelabelAdapter(Activity context,String chooseValue,String chooseList) {
        this.mInflater = LayoutInflater.from(context);
        this.mChooseValue=chooseValue;
        // For example "A,B,C" gives three rows; a string without commas gives one row.
        this.mChooseList=chooseList.split(",");
    }

    public int getCount() {
        return mChooseList.length;
    }

    public Object getItem(int position) {
        return null;
    }

    public long getItemId(int position) {
        return 0;
    }

    public boolean isEnabled(int position) {
        return false;
    }

    public  View getView(int position, View view, ViewGroup parent) {
        ViewHolder holder = null;
        if (view == null) {
            holder=new ViewHolder();
            view = mInflater.inflate(R.layout.bind_baseform_thelabel, null);
            holder.rbData = (RadioButton) view.findViewById(R.id.rbData);
            view.setTag(holder);
        }else {
            holder = (ViewHolder)view.getTag();
        }

        String item=mChooseList[position];

        holder.rbData.setText(item);

        // The checked state is set on every bind because recycled rows may still show the previous
        // item's state.
        if(mChooseValue.equals(item)){
            holder.rbData.setChecked(true);
        }else {
            holder.rbData.setChecked(false);
        }

        // Every bind appends the button, so a recycled button can appear more than once; the click
        // loop simply unchecks each entry.
        mRButtonList.add(holder.rbData);

        // The listener is replaced on each bind and reads the tapped button's own text, so it is
        // never tied to a stale position.
        holder.rbData.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioButton clickedButton = (RadioButton) v;
                mChooseValue=clickedButton.getText().toString();

                int len=mRButtonList.size();
                for (int i=0;i<len;i++){
                    mRButtonList.get(i).setChecked(false);
                }

                clickedButton.setChecked(true);
            }
        });

        return view;
    }

    @Override
    public boolean areAllItemsEnabled() {
        return false;
    }
}
