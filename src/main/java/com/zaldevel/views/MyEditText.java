/*
 * EditText that reports each context-menu action, such as select all, cut, copy or paste, to an
 * optional listener before the normal handling runs.
 */
package com.zaldevel.views;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

public class MyEditText extends EditText {
    /**
     * These are framework menu ids that a listener can compare with the type it receives.
     */
    public static int ID_SELECTALL = android.R.id.selectAll;//全选
    public int ID_CUT = android.R.id.cut;//剪切
    public int ID_COPY = android.R.id.copy;//复制
    public int ID_PASTE = android.R.id.paste;//粘贴
    public int ID_INPUTMETHOD = android.R.id.switchInputMethod;//输入法

    public MyEditText(Context context) {
        super(context);
    }

    public MyEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public interface ITextContext {
        void onTextContext(int type);
    }
    private ITextContext iTextContext;

    public void setOnTextContext(ITextContext iTextListener) {
        this.iTextContext = iTextListener;
    }

    @Override
    public boolean onTextContextMenuItem(int id) {
        if (iTextContext != null) {
            iTextContext.onTextContext(id);
        }
        // The listener only observes: the default action still runs, and its result is returned.
        return super.onTextContextMenuItem(id);
    }
}
