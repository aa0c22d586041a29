/*
 * Shows a grid of labels built by ImportThelabelAdapter from the "chooseValue" and "chooseList"
 * strings passed in, and returns the adapter's current choice. Save reads the adapter's
 * mChooseValue field when it is tapped and sends it as "content" with RESULT_OK. Close finishes
 * without setting a result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;
import com.zaldevel.views.MyGridView;

import data.adapter.ImportThelabelAdapter;

public class ImportThelabelActivity extends BaseActivity {
    TextView tvClose;
    TextView tvSave;
    MyGridView gvList;
    ImportThelabelAdapter thelabelAdapter;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_thelabel);

        initView();
        initClick();

    }

    private void initView() {
        gvList = findViewById(R.id.gvList);
        String mchooseValue=getIntent().getStringExtra("chooseValue");
        String mchooseList=getIntent().getStringExtra("chooseList");
        // Both strings go to the adapter as they arrive; their format is whatever
        // ImportThelabelAdapter expects.
        thelabelAdapter = new ImportThelabelAdapter(this,mchooseValue,mchooseList);
        gvList.setAdapter(thelabelAdapter);
        tvClose = findViewById(R.id.tvClose);
        tvSave = findViewById(R.id.tvSave);
    }

    private void initClick(){
        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent();
                // The adapter's public field is read at the moment of the tap, so whatever the
                // grid has stored there by then is what the caller receives.
                intent.putExtra("content",thelabelAdapter.mChooseValue);
                ImportThelabelActivity.this.setResult(Activity.RESULT_OK,intent);
                ImportThelabelActivity.this.finish();
            }
        });
    }

    /**
     * Results arrive in the caller's onActivityResult under requestCode, with the choice in
     * "content".
     */
    public static void OpenInputThelabel(Activity activity, String chooseValue,String chooseList, int requestCode){
        Intent intent = new Intent(activity, ImportThelabelActivity.class);
        intent.putExtra("chooseValue",chooseValue);
        intent.putExtra("chooseList",chooseList);
        activity.startActivityForResult(intent, requestCode);
    }
}
