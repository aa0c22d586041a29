package com.zaldevel.commhelper;

import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.database.AppWarnDBUtil;

/**
 * 描述：app拉新标签
 */
public class AppWarnHelper {
    /**
     * Each enum value maps to a fixed key, "1" to "5", in the warn table. InsetAppWarn,
     * DeleteAppWarn and getAppWarn must keep the same mapping, or flags will be written under one
     * key and read under another.
     */
    public static void InsetAppWarn(AppWarnEnum awe) {
        AppWarnDBUtil AppWarnDBUtil = com.zaldevel.database.AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                AppWarnDBUtil.updateNew("1");
                break;
            case lookme:
                AppWarnDBUtil.updateNew("2");
                break;
            case forum:
                AppWarnDBUtil.updateNew("3");
                break;
            case news:
                AppWarnDBUtil.updateNew("4");
                break;
            case newver:
                AppWarnDBUtil.updateNew("5");
                break;
            default:
                break;
        }
    }

    public static void DeleteAppWarn(AppWarnEnum awe) {
        AppWarnDBUtil AppWarnDBUtil = com.zaldevel.database.AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                AppWarnDBUtil.deleteNew("1");
                break;
            case lookme:
                AppWarnDBUtil.deleteNew("2");
                break;
            case forum:
                AppWarnDBUtil.deleteNew("3");
                break;
            case news:
                AppWarnDBUtil.deleteNew("4");
                break;
            case newver:
                AppWarnDBUtil.deleteNew("5");
                break;
            default:
                break;
        }
    }

    /**
     * Returns false if the enum gets a value with no case here. Otherwise it returns whatever
     * getAppReadStateNew yields for the key.
     */
    public static Boolean getAppWarn(AppWarnEnum awe) {
        Boolean bl=false;
        AppWarnDBUtil AppWarnDBUtil = com.zaldevel.database.AppWarnDBUtil.getInstance(BaseApplication.getInstance());
        switch (awe) {
            case message:
                bl=AppWarnDBUtil.getAppReadStateNew("1");
                break;
            case lookme:
                bl=AppWarnDBUtil.getAppReadStateNew("2");
                break;
            case forum:
                bl=AppWarnDBUtil.getAppReadStateNew("3");
                break;
            case news:
                bl=AppWarnDBUtil.getAppReadStateNew("4");
                break;
            case newver:
                bl=AppWarnDBUtil.getAppReadStateNew("5");
                break;
            default:
                break;
        }
        return bl;
    }


    /**
     * Adding a value here also needs a case in all three methods above; otherwise it falls to
     * default and is silently ignored.
     */
    public enum AppWarnEnum {
        message,
        lookme,
        forum,
        news,
        newver,
    }


}
