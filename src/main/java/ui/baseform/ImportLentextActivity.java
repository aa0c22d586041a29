/*
 * Collects text under a weighted length cap, like the multi-line variant, but it takes no line
 * count and keeps whatever line settings the layout gives the field. OpenInputText passes the cap,
 * starting text, title and hint. onCreate loads them and shows the remaining allowance. The
 * watcher trims over-long edits and updates the counter. Enter returns the text as "content" with
 * RESULT_OK, and back closes without a result.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseform.R;

public class ImportLentextActivity extends BaseActivity{
    private int MAX_COUNT;
    private EditText edtContext;
    private TextView tvLen;
    private Button btnEnter;
    private TextView tvBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_importlentext);

        edtContext = (EditText) findViewById(R.id.edtContext);
        tvLen = (TextView) findViewById(R.id.tvLen);
        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reusing the launch Intent means the result also carries maxlength, title and
                // hint next to the replaced "content".
                Intent intent = getIntent();
                intent.putExtra("content", edtContext.getText().toString());
                ImportLentextActivity.this.setResult(Activity.RESULT_OK, intent);
                ImportLentextActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportLentextActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });

        // Attached before setText below, so an over-long starting text is trimmed on load.
        edtContext.addTextChangedListener(mTextWatcher);
        edtContext.setSelection(edtContext.length());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        // This must run before setText so the watcher sees the real cap and not 0; a missing extra
        // gives 10.
        MAX_COUNT = intent.getIntExtra("maxlength", 10);
        String mstrContext = intent.getStringExtra("content");
        String mstrTitle = intent.getStringExtra("title");
        String mstrHint = intent.getStringExtra("hint");

        edtContext.setText(mstrContext);
        edtContext.setHint(mstrHint);
        tvTitle.setText(mstrTitle);
        setLeftCount();
    }


    private TextWatcher mTextWatcher = new TextWatcher() {
        private int editStart;
        private int editEnd;
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {

        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {
            editStart = edtContext.getSelectionStart();
            editEnd = edtContext.getSelectionEnd();
            // Detaching stops the deletions below from re-entering afterTextChanged.
            edtContext.removeTextChangedListener(mTextWatcher);
            // Example with MAX_COUNT 3 and "abcde" (2.5, rounded to 3): typing "中" at the end
            // gives 3.5, rounded to 4, so range 5 to 6 is deleted and the text goes back to
            // "abcde".
            while (calculateLength(s.toString()) > MAX_COUNT) {
                // Each pass deletes the character just before the caret and moves the caret back
                // by one.
                // With nothing before the caret (text set on opening), it trims from the end.
                if (editStart == 0) editStart = editEnd = s.length();
                s.delete(editStart - 1, editEnd);
                editStart--;
                editEnd--;
            }
            edtContext.addTextChangedListener(mTextWatcher);
            setLeftCount();
        }

    };


    /**
     * ASCII codes 1 to 126 weigh 0.5 and anything else weighs 1, rounded half up; for example "a中"
     * is 1.5, which becomes 2.
     */
    private long calculateLength(CharSequence c) {
        double len = 0;
        for (int i = 0; i < c.length(); i++) {
            int tmp = (int) c.charAt(i);
            if (tmp > 0 && tmp < 127) {
                len += 0.5;
            } else {
                len++;
            }
        }
        return Math.round(len);
    }
    private void setLeftCount() {
        // Remaining weighted allowance; it reads 0 once the cap is reached.
        tvLen.setText(String.valueOf(MAX_COUNT - getInputCount()));
    }

    private long getInputCount() {
        return calculateLength(edtContext.getText().toString());
    }


    // 打开界面
    public static void OpenInputText(Activity activity, int maxlength, String context, String title, String hint, int requestCode){
        // The keys written here are the ones onCreate reads; the edited text returns through
        // onActivityResult with requestCode.
        Intent intent = new Intent(activity, ImportLentextActivity.class);
        intent.putExtra("maxlength", maxlength);
        intent.putExtra("content", context);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        activity.startActivityForResult(intent, requestCode);
    }
}
