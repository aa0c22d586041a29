/*
 * Shows a popup with four login choices and sends the tapped one to a caller-supplied Handler as
 * the message's what: 1 to 4 in the order the layouts are wired, or 0 if no id matches. It then
 * closes the popup. A single instance lives in a static field. getObject creates it when absent
 * and always rebinds the handler, and dismiss clears the field so the next request starts fresh.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.putong.R;

public class Dialog_OpenLogin extends BasePopupWindow {
    public static Dialog_OpenLogin popupWin = null;
    private Handler mOprHandler;

    public Dialog_OpenLogin(Activity context, int layoutResID) {
        super(context, layoutResID);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                int index = 0;
                // Each wired layout maps to a fixed code; for example, tapping layoutWBlogin sends
                // what = 3.
                if (v.getId() == R.id.layoutQQlogin)
                    index = 1;
                else if (v.getId() == R.id.layoutWXlogin)
                    index = 2;
                else if (v.getId() == R.id.layoutWBlogin)
                    index = 3;
                else if (v.getId() == R.id.layoutApplogin)
                    index = 4;
                // This relies on getObject having set mOprHandler, because the constructor leaves
                // it unset.
                Message msg = mOprHandler.obtainMessage();
                msg.what = index;
                mOprHandler.sendMessage(msg);
                dismiss();
            }
        };

        mMenuView.findViewById(R.id.layoutQQlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWXlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutWBlogin).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutApplogin).setOnClickListener(itemsOnClick);
    }

    public static Dialog_OpenLogin getObject(Activity context, Handler handler) {
        if (popupWin == null)
            popupWin = new Dialog_OpenLogin(context, R.layout.dialog_openlogin);
        // A reused popup sends its result to the handler of the most recent caller.
        popupWin.mOprHandler = handler;
        return popupWin;
    }

    public void dismiss()
    {
        super.dismiss();
        // Resetting the static field means a later getObject inflates the layout again for the
        // current Activity.
        popupWin = null;
    }
}
