/*
 * Application subclass that serves as the hub for the whole process. onCreate stores a static self
 * reference, picks a working directory, reads the network state and builds the handler that drives
 * the boot cache queue. Most methods read or write one shared preferences file, whose name and
 * keys are the static strings below; it holds the login profile, the guide and privacy flags, a
 * rating counter and a daily flag. A location callback fills the shared currentLocation object,
 * and an activity list lets exitApp finish every registered screen. toRequestBootCache takes one
 * cached row at a time on a worker thread, does an OSS delete or upload and/or an HTTP POST, and
 * posts the outcome to BootCacheHandler, whose callback deletes successful rows and starts the
 * next one.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Environment;
import android.os.Message;
import android.text.TextUtils;

import com.alibaba.sdk.android.oss.callback.SaveCallback;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.storage.OSSFile;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.commutils.SerializableLocation;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * The static fields and instance methods assume onCreate has run, because getInstance and the boot
 * cache handler rely on mInstance and BootCacheHandler, which are set there.
 */
public class BaseApplication extends Application {
    @Override
    public void onCreate() {
        super.onCreate();
        // Set first so that getInstance and the handler callbacks, which pass mInstance to the
        // database helpers, work for anything called later.
        mInstance = this;
        phoneinfo = CommFunClass.getPhoneinfo(this);
        // Must come before any toRequestBootCache call, because the worker thread posts its
        // results to BootCacheHandler.
        initHandler();
        // External storage is tried only when it is mounted; otherwise the app-private files
        // directory is used directly.
        if (Environment.getExternalStorageState().equals(
                Environment.MEDIA_MOUNTED)) {
            String packageName = getApplicationContext().getPackageName();
            // For example, a package named p gives the directory <external root>/p.
            String dir_name = Environment.getExternalStorageDirectory().getPath() + "/" + packageName;
            File file = new File(dir_name);
            if (!file.exists()) {
                // If mkdirs fails, the field is not assigned here, and the emptiness check below
                // replaces it with the internal path.
                if (file.mkdirs()) {
                    this.SDcardCommDir = file.getAbsolutePath();
                }
            } else {
                this.SDcardCommDir = file.getAbsolutePath();
            }
            // Makes sure SDcardCommDir holds a usable path in the mounted case too, not only when
            // storage is missing.
            if (CommFunClass.IsEmpty(this.SDcardCommDir)) {
                this.SDcardCommDir = getApplicationContext().getFilesDir()
                        .getAbsolutePath();
            }
        } else {
            this.SDcardCommDir = getApplicationContext().getFilesDir()
                    .getAbsolutePath();
        }
        // 获取网络类型
        MobileNetState = NetworkUtils.getCurrentNetInfo();
    }

    /**
     * Mode and file name used by every getSharedPreferences call in this class, so all the keys
     * below live in that one file.
     */
    public static int Share_Mode = Activity.MODE_PRIVATE;
    public static String Share_AppConfig_Tag = "appconfig_preferences";
    public static final String Share_AppConfig_Guolv = "Map_Share_AppConfig_Guolv";
    public static final String Share_AppConfig_Welcome = "Map_Share_AppConfig_Welcome";
    public static final String Share_AppConfig_IfOpenGuide = "Map_Share_AppConfig_IfOpenGuide";
    /**
     * LoginId is written only by SaveLoginInfo and is not reset by ClearLoginInfo.
     */
    public static final String Share_AppConfig_LoginId = "Map_Share_AppConfig_LoginId";
    public static final String Share_AppConfig_AppPingjia = "Map_Share_AppConfig_AppPingjia";
    public static final String Share_AppConfig_DayTaobao = "Map_Share_AppConfig_DayTaobao";
    /**
     * SysID also marks the login: ifLogin treats an empty value or "0" as logged out.
     */
    public static final String Share_AppConfig_SysID = "Map_Share_AppConfig_SysID";
    public static final String Share_AppConfig_UserName = "Map_Share_AppConfig_UserName";
    public static final String Share_AppConfig_RealName = "Map_Share_AppConfig_RealName";
    public static final String Share_AppConfig_UserRank = "Map_Share_AppConfig_UserRank";
    public static final String Share_AppConfig_Birthday = "Map_Share_AppConfig_Birthday";
    public static final String Share_AppConfig_Sex = "Map_Share_AppConfig_Sex";
    public static final String Share_AppConfig_TheLabel = "Map_Share_AppConfig_TheLabel";
    public static final String Share_AppConfig_TheIssue = "Map_Share_AppConfig_TheIssue";
    public static final String Share_AppConfig_City = "Map_Share_AppConfig_City";
    public static final String Share_AppConfig_HeadImage = "Map_Share_AppConfig_HeadImage";
    public static final String Share_AppConfig_IMState = "Map_Share_AppConfig_IMState";
    public static final String Share_AppConfig_IMPassword = "Map_Share_AppConfig_IMPassword";
    public static final String Share_AppConfig_IfSendWealth = "Map_Share_AppConfig_IfSendWealth";
    public static final String Share_AppConfig_IfYinsi = "Map_Share_AppConfig_IfYinsi";
    public static final String Share_AppConfig_IfTuijian = "Map_Share_AppConfig_IfTuijian";
    /**
     * Static state filled during onCreate and read elsewhere without going through getInstance.
     */
    public static int MobileNetState;
    public static String SDcardCommDir;
    public static CommFunClass.PhoneInfo phoneinfo = null;
    // 定义上下文
    private static BaseApplication mInstance;
    // 系统启动缓存数据处理
    private HttpHandler BootCacheHandler = null;

    // 获取当前对象的单例
    public static BaseApplication getInstance() {
        // Returns null until onCreate has run.
        return mInstance;
    }

    // HttpHandler初始化
    private void initHandler() {
        // The worker thread in toRequestBootCache reports each row here, with what set to 1 or -4
        // and obj set to the row's SysID.
        BootCacheHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                // A what code of 1 means the row succeeded, either through a 200 response or because
                // no request was needed. Only then is it deleted by its SysID; -4 and other codes
                // keep the row.
                if(what==1){
                    String SysID=(String)obj;
                    BootAppCacheDBUtil.getInstance(mInstance).delete(SysID);

                }else{
                    // The failed row stays in the table; only what == 1 removes it.
                    CommFunClass.ShowErrorInfo("NOSUCCESS");
                }
                // Rows are processed one at a time: the next request starts only after the
                // previous result arrives here, so the queue drains in order until getCount
                // reports zero.
                if(BootAppCacheDBUtil.getInstance(mInstance).getCount()>0){
                    toRequestBootCache();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // A failure report from HttpHandler also continues the queue, so one bad row does
                // not stop the rest.
                if(BootAppCacheDBUtil.getInstance(mInstance).getCount()>0){
                    toRequestBootCache();
                }
            }
        });
    }

    // 定义活动
    private List<Activity> ActivityList = new ArrayList<Activity>();

    /**
     * Builds a snapshot of the stored profile and flags, with defaults for missing keys: TheIssue
     * "T", Tuijian true, OpenGuide and Yinsi false, AppPingjia 0, SysID "0".
     */
    public BaseAppConfig GetBaseAppConfig() {
        BaseAppConfig Config = new BaseAppConfig();
        try {
            // Set before reading, so SysID is "0" (logged out) even if the preference read throws.
            Config.setSysID("0");
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            Config.setGuolv(sharedata.getString(Share_AppConfig_Guolv, ""));
            Config.setWelcome(sharedata.getString(Share_AppConfig_Welcome, ""));
            Config.setOpenGuide(sharedata.getBoolean(Share_AppConfig_IfOpenGuide,false));
            Config.setLoginID(sharedata.getString(Share_AppConfig_LoginId, ""));
            Config.setAppPingjia(sharedata.getInt(Share_AppConfig_AppPingjia, 0));
            Config.setSysID(sharedata.getString(Share_AppConfig_SysID, "0"));
            Config.setUserName(sharedata.getString(Share_AppConfig_UserName, ""));
            Config.setRealName(sharedata.getString(Share_AppConfig_RealName, ""));
            Config.setUserRank(sharedata.getString(Share_AppConfig_UserRank, ""));
            Config.setBirthday(sharedata.getString(Share_AppConfig_Birthday, ""));
            Config.setSex(sharedata.getString(Share_AppConfig_Sex, ""));
            Config.setTheLabel(sharedata.getString(Share_AppConfig_TheLabel, ""));
            Config.setTheIssue(sharedata.getString(Share_AppConfig_TheIssue, "T"));
            Config.setCityID(sharedata.getString(Share_AppConfig_City, ""));
            Config.setHeadImgUrl(sharedata.getString(Share_AppConfig_HeadImage, ""));
            // IMState is always "0" in the returned config; the value SaveLoginInfo writes under
            // the IMState key is not read here.
            Config.setIMState("0");
            Config.setIMPassword(sharedata.getString(Share_AppConfig_IMPassword, ""));
            Config.setIfSendWealth(sharedata.getString(Share_AppConfig_IfSendWealth, ""));
            Config.setYinsi(sharedata.getBoolean(Share_AppConfig_IfYinsi,false));
            Config.setTuijian(sharedata.getBoolean(Share_AppConfig_IfTuijian,true));
        } catch (Exception ex) {
        }
        // After an exception, the fields set so far are returned and the rest stay as a fresh
        // BaseAppConfig holds them.
        return Config;
    }

    /**
     * 保存登录数据
     */
    public void SaveLoginInfo(XmlGetRegAppLogin apploin, String loginId) {
        // Each key is committed in its own editor. A failure part-way, such as a null apploin,
        // leaves the earlier keys written and the later ones untouched, and no broadcast is sent
        // because the catch swallows the exception.
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            sharedata.edit().putString(Share_AppConfig_LoginId, loginId)
                    .commit();
            sharedata.edit().putString(Share_AppConfig_SysID, apploin.SysID)
                    .commit();
            sharedata.edit().putString(Share_AppConfig_UserName,
                    apploin.UserName).commit();
            sharedata.edit().putString(Share_AppConfig_RealName,
                    apploin.RealName).commit();
            sharedata.edit().putString(Share_AppConfig_UserRank,
                    apploin.UserRank).commit();
            sharedata.edit().putString(Share_AppConfig_Birthday,
                    apploin.Birthday).commit();
            sharedata.edit().putString(Share_AppConfig_Sex, apploin.Sex)
                    .commit();
            sharedata.edit().putString(Share_AppConfig_TheLabel,
                    apploin.TheLabel).commit();
            // The TheIssue key takes the AppVer value from the login response.
            sharedata.edit().putString(Share_AppConfig_TheIssue,
                    apploin.AppVer).commit();
            sharedata.edit().putString(Share_AppConfig_City, apploin.CityID)
                    .commit();
            // The head image URL is stored only after it passes through
            // CommFunClass.getHeadImgUrl, and GetBaseAppConfig returns it as stored.
            sharedata.edit().putString(Share_AppConfig_HeadImage, CommFunClass.getHeadImgUrl(apploin.HeadImgUrl))
                    .commit();
            sharedata.edit().putString(Share_AppConfig_IMState, apploin.IMState).commit();
            sharedata.edit().putString(Share_AppConfig_IMPassword, apploin.IMPassword).commit();
            sharedata.edit().putString(Share_AppConfig_IfSendWealth, apploin.IfSendWealth).commit();
            //发送广播，更新个人中心信息
            Intent mIntent = new Intent("android.intent.action.UpdateUser");
            // Sent only after every commit above, so listeners that read the preferences see the
            // new values.
            sendBroadcast(mIntent);
        } catch (Exception ex) {}
    }

    /**
     * 快速登录保存数据
     */
    public void SaveUserMember(XmlGetRegAppLogin apploin) {
        // Quick-login path: only SysID, UserRank, the head image and IfSendWealth are updated, and
        // the name, birthday and other profile keys keep their previous values.
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            sharedata.edit().putString(Share_AppConfig_SysID, apploin.SysID).commit();
            sharedata.edit().putString(Share_AppConfig_UserRank, apploin.UserRank).commit();
            sharedata.edit().putString(Share_AppConfig_HeadImage, CommFunClass.getHeadImgUrl(apploin.HeadImgUrl)).commit();
            sharedata.edit().putString(Share_AppConfig_IfSendWealth, apploin.IfSendWealth).commit();
            //发送广播，更新个人中心信息
            Intent mIntent = new Intent("android.intent.action.UpdateUser");
            sendBroadcast(mIntent);
        } catch (Exception ex) {}
    }

    /**
     * Resets SysID to "0", which ifLogin reads as logged out, and blanks the profile strings.
     * LoginId, HeadImage, TheIssue, IMState, IMPassword and IfSendWealth are left as they are.
     * Unlike the save methods there is no try here, so a failure reaches the caller.
     */
    public void ClearLoginInfo() {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        sharedata.edit().putString(Share_AppConfig_SysID, "0").commit();
        sharedata.edit().putString(Share_AppConfig_UserName, "").commit();
        sharedata.edit().putString(Share_AppConfig_RealName, "").commit();
        sharedata.edit().putString(Share_AppConfig_UserRank, "").commit();
        sharedata.edit().putString(Share_AppConfig_Birthday, "").commit();
        sharedata.edit().putString(Share_AppConfig_Sex, "").commit();
        sharedata.edit().putString(Share_AppConfig_TheLabel, "").commit();
        sharedata.edit().putString(Share_AppConfig_City, "").commit();
        //发送广播，更新个人中心信息
        Intent mIntent = new Intent("android.intent.action.UpdateUser");
        sendBroadcast(mIntent);
    }

    /**
     * 保存Guolv
     */
    public void SaveGuolv(String Guolv) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // GetBaseAppConfig reads this back as Guolv, defaulting to an empty string.
        sharedata.edit().putString(Share_AppConfig_Guolv, Guolv).commit();
    }

    /**
     * 保存当前版本欢迎界面编号
     */
    public void SaveWelcome(String welcome) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // GetBaseAppConfig reads this back as Welcome, defaulting to an empty string.
        sharedata.edit().putString(Share_AppConfig_Welcome, welcome).commit();
    }

    /**
     * 保存是否需要打开引导界面
     */
    public void SaveIfOpenGuide(boolean IfOpenGuide) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // GetBaseAppConfig reads this back as OpenGuide, defaulting to false when it was never
        // saved.
        sharedata.edit().putBoolean(Share_AppConfig_IfOpenGuide, IfOpenGuide).commit();
    }

    /**
     * 保存是否同意隐私条例
     */
    public void SaveIfYinsi(boolean IfYinsi) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // GetBaseAppConfig defaults this to false, so a user who never saved a choice reads as not
        // having agreed.
        sharedata.edit().putBoolean(Share_AppConfig_IfYinsi, IfYinsi).commit();
    }

    /**
     * 保存IfTuijian
     */
    public void SaveIfTuijian(boolean IfTuijian) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // Unlike the other flags, IfTuijian defaults to true in GetBaseAppConfig when it was never
        // saved.
        sharedata.edit().putBoolean(Share_AppConfig_IfTuijian, IfTuijian).commit();
    }

    /**
     * 保存UserRank
     */
    public void SaveUserRank(String UserRank) {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // Overwrites only the rank; SaveUserMember and SaveLoginInfo write the same key.
        sharedata.edit().putString(Share_AppConfig_UserRank, UserRank).commit();
    }

    /**
     * Adds one to the stored counter read through getAppPingjia. For example, a stored 4 becomes
     * 5, the only value for which ifAppPingjia returns true.
     */
    public void SaveAppPingjia() {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        sharedata.edit().putInt(Share_AppConfig_AppPingjia,
                getAppPingjia() + 1).commit();
    }

    public int getAppPingjia() {
        int appPingjia = 0;
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            // Returns 0 both when the key was never saved and when the read throws.
            appPingjia = sharedata.getInt(Share_AppConfig_AppPingjia, 0);

        } catch (Exception ex) {
        }
        return appPingjia;
    }
    /**
     * 评价计数是否正好为5次
     */
    public boolean ifAppPingjia() {
        boolean result = false;
        try {
            int n = getAppPingjia();
            // Exact match only: 4 or 6 give false, so the condition holds at a single count.
            if (n == 5)
                result = true;
        } catch (Exception ex) {}
        return result;
    }


    public String getDayTaobao() {
        String DayTaobao = "";
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            DayTaobao = sharedata.getString(Share_AppConfig_DayTaobao, "");

        } catch (Exception ex) {}
        return DayTaobao;
    }

    public void setDayTaobao() {
        SharedPreferences sharedata = getSharedPreferences(
                Share_AppConfig_Tag, Share_Mode);
        // Stores today's date as yyyy-MM-dd, which ifDayTaobao compares as a plain string.
        sharedata.edit().putString(Share_AppConfig_DayTaobao,
                CommFunClass.getDateFarmat("yyyy-MM-dd")).commit();
    }

    /**
     * 今天是否还未记录进入淘宝
     */
    public boolean ifDayTaobao() {
        // Starts true, so a missing record (empty string) or a read failure counts as not yet
        // recorded today.
        boolean result = true;
        try {
            String today = CommFunClass.getDateFarmat("yyyy-MM-dd");
            String recordedDay = getDayTaobao();
            // Once setDayTaobao has run, this returns false until CommFunClass.getDateFarmat gives
            // a different day string.
            if (recordedDay.equals(today))
                result = false;
        } catch (Exception ex) {}
        return result;
    }


    /**
     * Shared mutable location that getLocatiionData updates in place; readers holding this object
     * see its fields change.
     */
    public SerializableLocation currentLocation = new SerializableLocation() ;
    /**
     * 界面传值
     */
    public GetLocationInterface getLocatiionData = new GetLocationInterface() {
        // Receives a position fix with province, city and district names; the province is not
        // used.
        @Override
        public void onGetBaiduLoc(double lat, double lon, String province, String city, String district) {
            // An empty city name is treated as no fix: the coordinates are zeroed and placeholder
            // names are set.
            if(CommFunClass.IsEmpty(city)){
                currentLocation.setLatitude(0);
                currentLocation.setLongitude(0);
                currentLocation.setLongName("未知城市");
                currentLocation.setAddress("未知地址");
                Map<String, Object> City = CitysDBUtil.getInstance(mInstance).getByCityName(city);
                if(City!=null){
                    // These placeholders are set only when the lookup by the empty city name
                    // returns a row; otherwise CityNo and ShortName keep their earlier values.
                    currentLocation.setCityNo("100000");
                    currentLocation.setShortName("未知");
                }
            }else{
                // The district name, not a street address, becomes Address.
                currentLocation.setLatitude(lat);
                currentLocation.setLongitude(lon);
                currentLocation.setLongName(city);
                currentLocation.setAddress(district);
                Map<String, Object> City = CitysDBUtil.getInstance(mInstance).getByCityName(city);
                // A city missing from the city table gets getByCityName's fallback (100000, 未知).
                if(City!=null){
                    // The row's ID and SHORTNAME become CityNo and ShortName; when no row comes
                    // back, both keep the values from an earlier fix.
                    currentLocation.setCityNo(City.get("ID").toString());
                    currentLocation.setShortName(City.get("SHORTNAME").toString());
                }
            }
            // Stamped on every call, in both branches.
            currentLocation.setLastupdatetime(new Date());
        }
    };

    /**
     * 判断是否已经登录
     */
    public boolean ifLogin() {
        // Starts true; an empty SysID, "0" or any read error turns it false. For example, after
        // ClearLoginInfo the SysID is "0", so the result is false.
        boolean result = true;
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            String SysID = sharedata.getString(Share_AppConfig_SysID, "");
            if (TextUtils.isEmpty(SysID))
                result = false;
            else if (SysID.equals("0"))
                result = false;
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 打开编辑个人信息界面
     */
    public boolean OpenEditInfo() {
        // Returns true and opens the edit screen when the head image or the nickname is missing.
        // The head image is checked first, so only one toast is shown.
        boolean result = false;
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            String UserName = sharedata.getString(Share_AppConfig_UserName, "");
            String HeadImage = sharedata.getString(Share_AppConfig_HeadImage,"");
            String info = "";
            if(CommFunClass.IsEmpty(HeadImage)){
                info="请设置你的头像";
                result=true;
            }else if (CommFunClass.IsEmpty(UserName) || UserName.equals("请您修改名称")) {
                info="请设置你的昵称";
                result = true;
            }
            if(result){
                CommFunClass.showLongToast(info);
                // The edit screen is opened with the application object as the context, not an
                // activity.
                FormHelper.OpenEditUserInfo(this);
            }
        } catch (Exception ex) {
            result = false;
        }
        return result;
    }

    /**
     * 是否完善个人信息
     */
    public boolean IfEditInfo() {
        // Returns true when the profile is incomplete, so the name reads the opposite way from the
        // result.
        boolean result = true;
        try {
            SharedPreferences sharedata = getSharedPreferences(
                    Share_AppConfig_Tag, Share_Mode);
            String Sex = sharedata.getString(Share_AppConfig_Sex,"");
            String Birthday = sharedata.getString(Share_AppConfig_Birthday,"");
            String CityID = sharedata.getString(Share_AppConfig_City,"");
            // Checks sex, then birthday, then city; only the first missing field gets a toast, and
            // the result becomes false only when all three are set.
            if(CommFunClass.IsEmpty(Sex))
                CommFunClass.showLongToast("请设置你的性别");
            else if(CommFunClass.IsEmpty(Birthday))
                CommFunClass.showLongToast("请设置你的生日");
            else if(CommFunClass.IsEmpty(CityID))
                CommFunClass.showLongToast("请设置所属城市");
            else
                result=false;
        } catch (Exception ex) {
            // A read error counts as complete and returns false.
            result=false;
        }
        return result;
    }

    // 添加Activity
    public void addActivity(Activity activity) {
        try {
            // Activities are added at create and removed at destroy, so the list holds the live
            // ones.
            ActivityList.add(activity);
        } catch (Exception ex) {
        }
    }

    // 移除Activity
    public void removeActivity(Activity activity) {
        // Removes by equality; an activity that was never added is ignored.
        ActivityList.remove(activity);
    }

    // 软件退出
    public void exitApp(Context context) {
        try {
            // Every registered non-null activity is finished, then System.exit(0) ends the
            // process, so nothing after this method runs.
            for (Activity activity : ActivityList) {
                if (activity != null)
                    activity.finish();
            }
            System.exit(0);
        } catch (Exception ex) {}
    }

    /**
     * 请求系统启动缓存数据
     */
    public void toRequestBootCache() {
        // get() gives one cached row; null means the queue is empty, and then no thread is
        // started.
        Map<String, Object> val = BootAppCacheDBUtil.getInstance(mInstance).get();
        if (val != null) {
            // Network and OSS calls run off the calling thread, and results come back through
            // BootCacheHandler.
            Thread mThread = new Thread() {
                @Override
                public void run() {
                    final String SysID = (String) val.get("SysID");
                    final String RequestXml = (String) val.get("RequestXml");
                    final String RequestUrl = (String) val.get("RequestUrl");
                    final String FileUrl = (String) val.get("FileUrl");
                    // The OSS object key is the helper's root directory plus the row's OssFileUrl;
                    // for example, root r and value a.jpg give r/a.jpg.
                    final String OssFileUrl = OssHelper.appRootDir + "/" + (String) val.get("OssFileUrl");
                    // The column is unboxed to int: 1 means delete the OSS object, and any other
                    // value means upload it.
                    final int IsDelFile = (int) val.get("IsDelFile");
                    final String RelateType = (String) val.get("RelateType");
                    // The row is passed to update before any network work begins.
                    BootAppCacheDBUtil.getInstance(mInstance).update(SysID);
                    try {
                        // 1 stands for success, so a delete row with no RequestXml reports success
                        // without making a request.
                        int result = 1;
                        //有关联文件
                        if (FileUrl != null && !"".equals(FileUrl)) {
                            OssHelper ossHelper = OssHelper.getOssHelper();
                            OSSFile file = ossHelper.getOSSService().getOssFile(ossHelper.getBucket(), OssFileUrl);
                            //删除文件
                            if (IsDelFile == 1) {
                                //oss删除文件
                                file.delete();
                                if (RequestXml != null && !"".equals(RequestXml)) {
                                    try {
                                        // The URL is RequestUrl with RequestXml appended, and the
                                        // POST sends no body.
                                        URL url = new URL(RequestUrl + RequestXml);
                                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                        conn.setRequestMethod("POST");
                                        conn.setRequestProperty("contentType",
                                                "utf-8");
                                        conn.setReadTimeout(1000 * 60);
                                        // Any status other than 200 becomes -4, so only an HTTP
                                        // 200 lets the handler delete the row.
                                        result = conn.getResponseCode();
                                        if (result == 200)
                                            result = 1;
                                        else
                                            result = -4;
                                    } catch (Exception ex) {
                                        ex.printStackTrace();
                                        // The request did not reach the server: keep the row.
                                        result = -4;
                                    }
                                }
                                // obj carries the SysID so the handler deletes the matching row.
                                Message ms = BootCacheHandler.obtainMessage();
                                ms.what = result;
                                ms.obj = SysID;
                                BootCacheHandler.sendMessage(ms);
                            }
                            //不是删除文件，上传
                            else {
                                String CONTENT_TYPE = null;
                                // Image files go through BitmapUtil.zipUploadImage before the path
                                // is set for upload; other files only get a generic content type.
                                if (RelateType.equals("Image")) {
                                    CONTENT_TYPE="image/*";
                                    BitmapUtil.zipUploadImage(FileUrl);
                                }else{
                                    CONTENT_TYPE="file/*";
                                }
                                file.setUploadFilePath(FileUrl, CONTENT_TYPE);
                                // MD5 checking is turned on for this upload.
                                file.enableUploadCheckMd5sum();
                                // The upload runs on the SDK's own background thread, so this
                                // thread returns right away. The result message is sent from
                                // onSuccess or onFailure.
                                file.uploadInBackground(new SaveCallback() {
                                    @Override
                                    public void onSuccess(String objectKey) {
                                        // The follow-up request runs only after a successful
                                        // upload; with no RequestXml, the upload alone counts as
                                        // success.
                                        int result = 1;
                                        if (RequestXml != null && !"".equals(RequestXml)) {
                                            try {
                                                URL url = new URL(RequestUrl + RequestXml);
                                                HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                                                conn.setRequestMethod("POST");
                                                conn.setRequestProperty("contentType",
                                                        "utf-8");
                                                conn.setReadTimeout(1000 * 60);
                                                result = conn.getResponseCode();
                                                if (result == 200)
                                                    result = 1;
                                                else
                                                    result = -4;
                                            } catch (Exception ex) {
                                                ex.printStackTrace();
                                                // The request did not reach the server: keep the row.
                                                result = -4;
                                            }
                                        }
                                        // Sent from the SDK callback, so the handler hears about
                                        // this row only after the upload and the request have
                                        // finished.
                                        Message ms = BootCacheHandler.obtainMessage();
                                        ms.what = result;
                                        ms.obj = SysID;
                                        BootCacheHandler.sendMessage(ms);
                                    }
                                    @Override
                                    public void onProgress(String objectKey, int byteCount, int totalSize) {}
                                    @Override
                                    public void onFailure(String objectKey, OSSException ossException) {
                                        // Keeps the row and lets the handler go on with the queue.
                                        BootCacheHandler.obtainMessage(-4, SysID).sendToTarget();
                                    }
                                });
                            }
                        }
                        //直接请求
                        else{
                            // With no file, the request is always sent, even when RequestXml is
                            // empty.
                            URL url = new URL(RequestUrl + RequestXml);
                            HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                            conn.setRequestMethod("POST");
                            conn.setRequestProperty("contentType",
                                    "utf-8");
                            conn.setReadTimeout(1000 * 60);
                            result = conn.getResponseCode();
                            if (result == 200)
                                result = 1;
                            else
                                result = -4;
                            // A 200 response yields what 1 and deletion of the row; any other
                            // status yields -4 and keeps it.
                            Message ms = BootCacheHandler.obtainMessage();
                            ms.what = result;
                            ms.obj = SysID;
                            BootCacheHandler.sendMessage(ms);
                        }
                    } catch (Exception ex) {
                        //还有数据就一直请求吧
                        if (BootAppCacheDBUtil.getInstance(mInstance).getCount() > 0) {
                            // An exception on this thread sends no message, so the queue is
                            // restarted here directly while rows remain; each restart starts a new
                            // thread for the row that get() returns next.
                            toRequestBootCache();
                        }
                        ex.printStackTrace();
                    }
                }
            };
            // Each call starts one thread, and the thread for the next row starts only from the
            // handler callback or the catch above.
            mThread.start();
        }
    }




}
