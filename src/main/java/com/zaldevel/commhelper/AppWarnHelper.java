/*
 * Keeps the "new" markers that flag app sections with fresh content, stored through AppWarnDBUtil.
 * Each AppWarnEnum value maps to a fixed key: message to "1", lookme to "2", forum to "3", news to
 * "4", newver to "5". The insert, delete and read methods all share this mapping. A marker set
 * with InsetAppWarn(news) is therefore read back by getAppWarn(news) and cleared by
 * DeleteAppWarn(news). Each call fetches the database helper through the application instance, so
 * the application must already be created.
 */
package com.zaldevel.commhelper;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.database.AppWarnDBUtil;

/**
 * 描述：app拉新标签
 */
public class AppWarnHelper {
    /**
     * Marks the section as having new content by writing its key through updateNew.
     */
    public static void InsetAppWarn(AppWarnEnum awe) {
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                appWarnDBUtil.updateNew("1");
                break;
            case lookme:
                appWarnDBUtil.updateNew("2");
                break;
            case forum:
                appWarnDBUtil.updateNew("3");
                break;
            case news:
                appWarnDBUtil.updateNew("4");
                break;
            case newver:
                appWarnDBUtil.updateNew("5");
                break;
            default:
                break;
        }
    }

    /**
     * Clears the section's marker, for example once the user has opened it.
     */
    public static void DeleteAppWarn(AppWarnEnum awe) {
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                appWarnDBUtil.deleteNew("1");
                break;
            case lookme:
                appWarnDBUtil.deleteNew("2");
                break;
            case forum:
                appWarnDBUtil.deleteNew("3");
                break;
            case news:
                appWarnDBUtil.deleteNew("4");
                break;
            case newver:
                appWarnDBUtil.deleteNew("5");
                break;
            default:
                break;
        }
    }

    /**
     * Returns the stored state for the section's key. The result starts as false, so a value with
     * no case would read as false.
     */
    public static Boolean getAppWarn(AppWarnEnum awe) {
        Boolean bl=false;
        AppWarnDBUtil appWarnDBUtil = AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                bl=appWarnDBUtil.getAppReadStateNew("1");
                break;
            case lookme:
                bl=appWarnDBUtil.getAppReadStateNew("2");
                break;
            case forum:
                bl=appWarnDBUtil.getAppReadStateNew("3");
                break;
            case news:
                bl=appWarnDBUtil.getAppReadStateNew("4");
                break;
            case newver:
                bl=appWarnDBUtil.getAppReadStateNew("5");
                break;
            default:
                break;
        }
        return bl;
    }


    /**
     * The database keys come from the switch statements, not from ordinal(). Reordering these
     * constants keeps stored data valid, but any new constant needs a case in all three methods.
     */
    public enum AppWarnEnum {
        message,
        lookme,
        forum,
        news,
        newver,
    }


}
