/*
 * Lets the user choose "男" or "女" with two checkboxes that act as one choice, and returns that
 * choice. OpenInputSex passes the current value under "sex", and initView checks the matching box.
 * The click listeners keep the two boxes exclusive. Save returns the chosen value under "sex" with
 * RESULT_OK, and Close finishes without a result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

public class ImportSexActivity extends BaseActivity{

    TextView tvClose;
    TextView tvSave;

    CheckBox ckbMan;
    CheckBox ckbWoman;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_importsex);

        initView();
        initClick();

    }

    private void initView() {
        ckbMan = findViewById(R.id.ckbMan);
        ckbWoman = findViewById(R.id.ckbWoman);
        String mstrSex = getIntent().getStringExtra("sex");
        // Any value other than "男", a missing one included, selects the second box.
        if ("男".equals(mstrSex)){
            ckbMan.setChecked(true);
            ckbWoman.setChecked(false);
        }else {
            ckbMan.setChecked(false);
            ckbWoman.setChecked(true);
        }

        tvClose = findViewById(R.id.tvClose);
        tvSave = findViewById(R.id.tvSave);
    }

    private void initClick(){
        // A CheckBox flips its own state before this listener runs, so setting both boxes here
        // keeps exactly one checked, even when the box that is already checked is tapped again.
        ckbMan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ckbMan.setChecked(true);
                ckbWoman.setChecked(false);
            }
        });

        ckbWoman.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ckbMan.setChecked(false);
                ckbWoman.setChecked(true);
            }
        });

        tvClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        tvSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This relies on the listeners above keeping one box checked: whenever ckbMan is
                // unchecked, the result is "女".
                if (ckbMan.isChecked()) {
                    Intent intent = new Intent();
                    intent.putExtra("sex","男");
                    ImportSexActivity.this.setResult(Activity.RESULT_OK,intent);
                }else {
                    Intent intent = new Intent();
                    intent.putExtra("sex","女");
                    ImportSexActivity.this.setResult(Activity.RESULT_OK,intent);
                }
                finish();
            }
        });
    }

    public static void OpenInputSex(Activity activity, String sex, int requestCode){
        Intent intent = new Intent(activity, ImportSexActivity.class);
        // The result comes back under the same "sex" key through onActivityResult with
        // requestCode.
        intent.putExtra("sex",sex);
        activity.startActivityForResult(intent, requestCode);
    }
}
