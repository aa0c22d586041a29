/*
 * Collects free text whose length is capped by a weighted count and passes it back to the screen
 * that opened it. OpenInputText packs the cap, starting text, title, line count and hint into the
 * Intent. onCreate reads them, fills the field and shows the remaining allowance. mTextWatcher
 * trims any edit that pushes the weighted length past MAX_COUNT, then refreshes the counter
 * through setLeftCount. Enter returns the text with RESULT_OK, and back closes the screen without
 * setting a result.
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

public class ImportContextActivity extends BaseActivity{
    private int MAX_COUNT;
    private EditText edtContext;
    private TextView tvLen;
    private Button btnEnter;
    private TextView tvBack;
    private TextView tvTitle;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_importcontext);

        edtContext = (EditText) findViewById(R.id.edtContext);
        tvLen = (TextView) findViewById(R.id.tvLen);
        btnEnter = (Button) findViewById(R.id.btnEnter);
        btnEnter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = getIntent();
                // The launch Intent is reused as the result, so the caller also gets back
                // maxlength, title, lines and hint; only "content" is replaced by the edited text.
                intent.putExtra("content", edtContext.getText().toString());
                ImportContextActivity.this.setResult(Activity.RESULT_OK, intent);
                ImportContextActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ImportContextActivity.this.finish();
                InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(edtContext.getWindowToken(), 0);
            }
        });

        // The watcher is attached before setText below, so starting content longer than the cap is
        // trimmed as soon as it is loaded.
        edtContext.addTextChangedListener(mTextWatcher);
        // This runs before setText below, so it does not put the caret after the incoming content.
        edtContext.setSelection(edtContext.length());

        tvTitle = (TextView) findViewById(R.id.tvTitle);

        Intent intent = getIntent();
        // MAX_COUNT is assigned before setText so the watcher already compares against the real
        // cap; a missing extra gives 10.
        MAX_COUNT = intent.getIntExtra("maxlength", 10);
        String mstrContext = intent.getStringExtra("content");
        String mstrTitle = intent.getStringExtra("title");
        int mintLines = intent.getIntExtra("lines", 1);
        String mstrHint = intent.getStringExtra("hint");

        edtContext.setText(mstrContext);
        edtContext.setLines(mintLines);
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
            // The watcher is detached while deleting so the loop's own edits do not call
            // afterTextChanged again, and it is attached again after the loop.
            edtContext.removeTextChangedListener(mTextWatcher);
            // Example with MAX_COUNT 2 and "abcd" (weight 2): typing "e" at the end gives 2.5,
            // rounded to 3, so the pass deletes range 4 to 5, removes "e" and leaves weight 2.
            while (calculateLength(s.toString()) > MAX_COUNT) {
                // Removes one character before the caret per pass until the weighted length fits.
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
     * Characters with codes 1 to 126 count as half and every other char counts as one; the sum is
     * rounded half up. Example: "ab中" is 0.5+0.5+1 = 2, and "abc" is 1.5, rounded to 2, so a cap
     * of 10 allows 20 ASCII characters or 10 CJK ones.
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
        // Shows the cap minus the weighted count, so 0 means the field is full.
        tvLen.setText(String.valueOf(MAX_COUNT - getInputCount()));
    }

    private long getInputCount() {
        return calculateLength(edtContext.getText().toString());
    }


    // 打开界面
    public static void OpenInputText(Activity activity, int maxlength, int lines, String context, String title, String hint, int requestCode){
        // These extra keys must match the ones onCreate reads; the caller receives the edited text
        // in onActivityResult under requestCode.
        Intent intent = new Intent(activity, ImportContextActivity.class);
        intent.putExtra("maxlength", maxlength);
        intent.putExtra("content", context);
        intent.putExtra("title", title);
        intent.putExtra("lines", lines);
        intent.putExtra("hint", hint);
        activity.startActivityForResult(intent, requestCode);
    }
}
