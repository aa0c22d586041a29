/*
 * Shows a payment-method popup whose two options send empty messages with what 2 or 3 to a
 * caller-supplied Handler before closing. A single static instance is created or reused by
 * getObject, which rebinds the handler each time. dismiss drops the instance.
 */
package ui.dialog;

import android.app.Activity;
import android.os.Handler;
import android.view.View;
import android.widget.LinearLayout;

import com.zaldevel.baseclass.BasePopupWindow;
import com.zaldevel.putong.R;

public class Dialog_ShopPay extends BasePopupWindow {
    public static Dialog_ShopPay popupWin = null;
    private Handler mOprPayHandler;

    public Dialog_ShopPay(Activity context, int layoutResID) {
        super(context, layoutResID);
        View.OnClickListener itemsOnClick = new View.OnClickListener() {
            public void onClick(View v) {
                // The codes start at 2, not 1: layoutZfb sends 2 and layoutWx sends 3. Any other
                // tapped view sends nothing and only closes the popup.
                if (v.getId() == R.id.layoutZfb)
                    mOprPayHandler.sendEmptyMessage(2);
                else if (v.getId() == R.id.layoutWx)
                    mOprPayHandler.sendEmptyMessage(3);
                dismiss();
            }
        };

        ((LinearLayout) mMenuView.findViewById(R.id.layoutZfb)).setOnClickListener(itemsOnClick);
        ((LinearLayout) mMenuView.findViewById(R.id.layoutWx)).setOnClickListener(itemsOnClick);
    }

    public static Dialog_ShopPay getObject(Activity context, Handler handler) {
        if (popupWin == null)
            popupWin = new Dialog_ShopPay(context, R.layout.dialog_shoppay);
        // The handler is replaced on every call, even when the popup is reused.
        popupWin.mOprPayHandler = handler;
        return popupWin;
    }

    public void dismiss()
    {
        super.dismiss();
        // A cleared reference forces the next getObject to build a new popup.
        popupWin = null;
    }
}
