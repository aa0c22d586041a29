/*
 * Shows a read-only message passed under the "context" extra, with one button that closes the
 * screen. showhint starts it with startActivity, so no result goes back to the caller.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

public class ShowHintActivity extends BaseActivity {
    Button btnClose;
    TextView tvContext;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_showhint);
        initView();
        initClick();
    }

    private void initView(){
        btnClose = (Button) findViewById(R.id.btnClose);
        tvContext = (TextView) findViewById(R.id.tvContext);
        // Read under the key "context", the same key showhint writes.
        String content = getIntent().getStringExtra("context");
        tvContext.setText(content);
    }

    private void initClick(){
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ShowHintActivity.this.finish();
            }
        });
    }

    public static void showhint(Activity activity, String context){
        Intent intent = new Intent(activity, ShowHintActivity.class);
        intent.putExtra("context", context);
        activity.startActivity(intent);
    }
}
