/*
 * Maps the running app's package name to per-app settings: homepage, server app ID, database file
 * name, OSS root directory, login source prefix, column ID and WeChat ID. Every method reads the
 * package name from BaseApplication on each call and compares it with fixed names using equals. A
 * package that matches no branch gets an empty string, except in getHomePage, which falls back to
 * its second address and can be overridden by the app.homepage system property. BaseConstants
 * caches most of these results at class initialization; getOssRootDir is not cached there.
 */
package com.zaldevel.baseclass;

/**
 * 配置定义类
 */
public class BaseConstantsFunClass {

    //返回主页地址
    public static String getHomePage(){
        String str = "";
        // This requires BaseApplication.getInstance() to return a live instance, and every method
        // below makes the same call.
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        // Only com.zaldevel.yuwen gets the first address; compere, zuowen, putong, yanjiang and
        // any other package get the second.
        if (strPackageName.equals("com.zaldevel.yuwen")) {
            str = "https://www.homepage-a.example/";
        } else {
           str = "https://www.homepage-b.example/";
        }
        // 系统属性 app.homepage 指向本机服务器（测试与本地启动）
        return System.getProperty("app.homepage", str);
    }
    //返回服务器端后台定义ID
    public static String getServerAppID(){
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        // For example, com.zaldevel.zuowen skips this branch, matches the next one and returns
        // "900002". com.zaldevel.yuwen matches no branch and returns "".
        if (strPackageName.equals("com.zaldevel.compere")) {
            str = "900001";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "900002";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "900003";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            str = "900004";
        }
        return str;
    }
    //返回数据库文件名称
    public static String getDatabaseName(){
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        if (strPackageName.equals("com.zaldevel.compere")) {
            str = "comperenew.db";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "zuowennew.db";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "putongnew.db";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            str = "yanjiangnew.db";
        }  else if (strPackageName.equals("com.zaldevel.yuwen")) {
            // yuwen is handled here, so all five packages named in this class get their own
            // database file; any other package gets "" as the name.
            str = "yuwennew.db";
        }
        return str;
    }
    //返回阿里云服目录名称
    public static String getOssRootDir(){
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        if (strPackageName.equals("com.zaldevel.compere")) {
            str = "Zhuchi";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "Zuowen";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "Putong";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            // compere and yanjiang both map to "Zhuchi", so those two apps share one OSS
            // directory.
            str = "Zhuchi";
        }
        return str;
    }

    /**
     * 注册登录提交来源前缀
     */
    public static String getFromPrefix(){
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        if (strPackageName.equals("com.zaldevel.compere")) {
            // compere uses the prefix "zcren" rather than the last segment of its package name;
            // the other three packages use that segment.
            str = "zcren";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "zuowen";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "putong";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            str = "yanjiang";
        }
        return str;
    }
    /**
     * 返回APP栏目
     * 主持人 -- 3，作文 -- 8，普通 -- 8，演讲与口才 -- 11
     */
    public static String getAppZhuanID() {
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        if (strPackageName.equals("com.zaldevel.compere")) {
            // The values match the Javadoc table: zuowen and putong both give "8", and yuwen,
            // which is not listed, gives "".
            str = "3";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "8";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "8";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            str = "11";
        }
        return str;
    }
    //返回微信公众号ID
    public static String getAppWxAppID() {
        String str = "";
        String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
        if (strPackageName.equals("com.zaldevel.compere")) {
            str = "YOUR_WX_APP_ID_COMPERE";
        } else if (strPackageName.equals("com.zaldevel.zuowen")) {
            str = "YOUR_WX_APP_ID_ZUOWEN";
        } else if (strPackageName.equals("com.zaldevel.putong")) {
            str = "YOUR_WX_APP_ID_PUTONG";
        } else if (strPackageName.equals("com.zaldevel.yanjiang")) {
            str = "YOUR_WX_APP_ID_YANJIANG";
        }
        return str;
    }
}
