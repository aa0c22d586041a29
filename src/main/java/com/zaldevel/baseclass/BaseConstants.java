/*
 * Shared constants: broadcast action names, request and result codes, file suffixes, asynchronous
 * HTTP status codes, database settings and audio recording parameters. Most of these are literals.
 * The homepage, source prefix, server ID, WeChat ID, column ID and database name are computed
 * once, when this class is first initialized, through BaseConstantsFunClass. That class reads the
 * package name via BaseApplication.getInstance(), so the application instance must exist before
 * any field here is first touched, or class initialization fails.
 */
package com.zaldevel.baseclass;

/**
 * 公共常量类
 */
public class BaseConstants {
	
	//广播通知
    public final static String Broadcast_Updateuser = "android.intent.action.UpdateUser"; //更新用户

    public final static String Broadcast_Applogin = "android.intent.action.AppLogin"; //应用程序登录
    public final static String Broadcast_BootAppCache = "android.intent.action.bootAppCache"; //开机启动缓存程序
    public final static String Broadcast_AppWarn_Lookme = "android.intent.action.AwLookme";

    public final static int WELCOME_RESULT = 102; //开场白返回
    
    //手机存储路径
    public final static String MuiscDir = "Muisc";

    //文件类型定义
    public final static String File_Bjpg = "jpg";//大图文件
    public final static String File_Sjpg_ = "jpg_";
    public final static String File_Mp3 = "mp3";//语音文件
    public final static String File_Raw = "raw";//语音文件
    public final static String File_Small = "small_";
    
    //请求返回代码
    public final static int Return_Failure = 0;
    public final static int Return_Succeed = 1;
    
    //异步通讯状态
    public final static int Msg_Http_NetError = -1;
    /**
     * The asynchronous status codes are all negative, so none of them can equal Return_Failure (0)
     * or Return_Succeed (1).
     */
    public final static int Msg_Http_TextError = -2;
    public final static int Msg_Http_NoError = -3;
    public final static int Msg_Http_ReturnError = -4;
    
    //服务器好友头像目录
    public final static String FriendHeads = "ImageHead";
    
    //申明一些常用常量
    public final static int DATABSE_VERSION = 80;
    /**
     * These are evaluated once per process. A package that BaseConstantsFunClass does not match
     * gets empty strings, except the homepage, which falls back to its second address.
     */
    public final static String App_HomePage = BaseConstantsFunClass.getHomePage(); //pc主页
    public final static String App_FromPrefix = BaseConstantsFunClass.getFromPrefix(); //来源前缀
    public final static String ServerAppID = BaseConstantsFunClass.getServerAppID(); //安卓后台配置
    public final static String App_WxAppID = BaseConstantsFunClass.getAppWxAppID(); //微信公众号ID
    public final static String App_ZhuanID = BaseConstantsFunClass.getAppZhuanID(); //栏目ID

    public final static String IMKF_ID = "100001"; //客服对象ID
    public final static String IMKF_Name = "官方客服"; //客服对象名称
    /**
     * Passed with DATABSE_VERSION to BaseDBUtil's constructor. Raising the version makes its
     * onUpgrade drop and recreate every table, which loses all stored rows.
     */
    public final static String DATABSE_NAME = BaseConstantsFunClass.getDatabaseName();//数据库名称
    
    /**
     * The image base classes route results by exclusive ranges: 10001 falls in the camera range
     * (10001–19999), 20001 in the picker range and 30001 in the crop range, so any new code must
     * stay inside its range.
     */
    public final static int Activity_Result_SelectPic_Tack = 10001;//拍照
    public final static int Activity_Result_SelectPic_Pick = 20001;//相册选择
    public final static int Activity_Result_SelectPic_Crop = 30001;//裁剪

    public final static int RECORD_NUM_CHANNELS = 1; //录制通道
    public final static int RECORD_RATE = 16000; //音频采样率
    public final static int RECORD_BITRATE = 128; //比特率

}
