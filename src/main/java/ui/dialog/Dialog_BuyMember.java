/*
 * Shows a popup with three purchase options and reports the tapped option to a caller-supplied
 * Handler as the message's what (1 to 3), then closes. One instance is kept in a static field.
 * getObject reuses it or creates it, and rebinds the handler on every call. dismiss clears the
 * field, so the next getObject builds a fresh popup.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.View;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.putong.R;

public class Dialog_BuyMember extends BasePopupWindow {
    /**
     * Holds the shared instance; it is non-null only between getObject and dismiss.
     */
    public static Dialog_BuyMember popupWin = null;
    private Handler mOprHandler;

    public Dialog_BuyMember(Activity context, int layoutResID) {
        super(context, layoutResID);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                int index = 0;
                if (v.getId() == R.id.layoutBuy1)
                    index = 1;
                else if (v.getId() == R.id.layoutBuy2)
                    index = 2;
                else if (v.getId() == R.id.layoutBuy3)
                    index = 3;
                // The handler is assigned by getObject, not by the constructor, so the popup must
                // be obtained through getObject.
                Message msg = mOprHandler.obtainMessage();
                msg.what = index;
                mOprHandler.sendMessage(msg);
                dismiss();
            }
        };

        mMenuView.findViewById(R.id.layoutBuy1).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutBuy2).setOnClickListener(itemsOnClick);
        mMenuView.findViewById(R.id.layoutBuy3).setOnClickListener(itemsOnClick);
    }

    public static Dialog_BuyMember getObject(Activity context, Handler handler) {
        if (popupWin == null)
            popupWin = new Dialog_BuyMember(context, R.layout.dialog_buymember);
        // The handler is replaced on every call, so only the latest caller receives the choice
        // when the popup is reused.
        popupWin.mOprHandler = handler;
        return popupWin;
    }

    public void dismiss()
    {
        super.dismiss();
        // Clearing the reference makes the next getObject build a new popup bound to the Activity
        // passed then.
        popupWin = null;
    }
}
