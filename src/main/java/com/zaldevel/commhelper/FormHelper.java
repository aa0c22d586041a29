/*
 * Opens the edit user info screen through an implicit Intent whose action is the app prefix
 * followed by "_EditUserInfo".
 */
package com.zaldevel.commhelper;

import android.content.Context;
import android.content.Intent;

import com.zaldevel.baseclass.BaseConstants;

/**
 * 描述：打开编辑用户信息界面
 */
public class FormHelper {
    public static void OpenEditUserInfo(Context context) {
        try {
            Intent intent = new Intent();
            intent.setAction(BaseConstants.App_FromPrefix + "_EditUserInfo");
            // NEW_TASK lets this start from a non-Activity Context such as the application. Any
            // exception, for example when no activity handles the action, is ignored.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(intent);
        } catch (Exception e) {
        }
    }
}
