/*
 * Collects a whole number typed into a field whose plain character count is capped, 5 by default.
 * OpenInputNumber sends the starting value as a String under "content", along with the cap, title
 * and hint. The watcher cuts input beyond the cap and updates the remaining count. Enter accepts
 * only text Integer.parseInt can read and returns it as an int under the same "content" key, so
 * the caller must read it with getIntExtra.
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

public class ImportNumberActivity extends BaseActivity{
    private int MAX_COUNT;
    private EditText edtContext;
    private TextView tvLen;
    private Button btnEnter;
    private TextView tvBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_importnumber);
        edtContext = (EditText) findViewById(R.id.edtContext);
        tvLen = (TextView) findViewById(R.id.tvLen);
        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Empty text, or anything Integer.parseInt rejects, is refused: the screen stays
                // open with no result set.
                int number;
                try {
                    // Leading zeros and a sign are accepted: "00123" gives 123 and "-5" gives -5.
                    // A value outside the int range throws and is refused like any non-number.
                    number = Integer.parseInt(edtContext.getText().toString());
                } catch (NumberFormatException e) {
                    return;
                }
                // A new Intent is used here, so the result holds only the parsed int and none of
                // the launch extras.
                Intent intent = new Intent();
                intent.putExtra("content",number);
                ImportNumberActivity.this.setResult(Activity.RESULT_OK, intent);
                ImportNumberActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportNumberActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });

        // Attached before setText below, so a starting value longer than the cap is cut on load.
        edtContext.addTextChangedListener(mTextWatcher);
        edtContext.setSelection(edtContext.length());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        // Set before setText so the watcher uses the real cap; a missing extra gives 5.
        MAX_COUNT = intent.getIntExtra("maxlength", 5);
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
            // Detached so the deletions below do not trigger this method again.
            edtContext.removeTextChangedListener(mTextWatcher);
            // The cap here counts plain chars. With MAX_COUNT 5 and "12345", typing "6" at the end
            // makes the length 6, so range 5 to 6 is deleted and "12345" remains.
            while (s.toString().length() > MAX_COUNT) {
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



    private void setLeftCount() {
        // Shows the chars left; "123" under a cap of 5 shows 2.
        tvLen.setText(String.valueOf(MAX_COUNT - getInputCount()));
    }

    private int getInputCount() {
        return edtContext.getText().toString().length();
    }


    // 打开界面
    public static void OpenInputNumber(Activity activity, int maxlength, String context, String title, String hint, int requestCode){
        // The starting value goes in as a String even though the result comes back as an int under
        // the same key.
        Intent intent = new Intent(activity, ImportNumberActivity.class);
        intent.putExtra("maxlength", maxlength);
        intent.putExtra("content", context);
        intent.putExtra("title", title);
        intent.putExtra("hint", hint);
        activity.startActivityForResult(intent, requestCode);
    }
}
