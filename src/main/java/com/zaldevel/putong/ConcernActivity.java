/*
 * Shows a screen that invites the user to follow an official account and bind the app. Three
 * background threads each POST the user's system ID to a server endpoint and pass the XML reply to
 * an HttpHandler. Each handler's callback reads the reply's Return field and fills the account
 * name text, the account image, or the member and number fields. initHandler must run before
 * getGzhName and getGzhImage start, because their threads read the handler fields it sets;
 * getConcern builds its own handler first. Meanwhile storage permissions are requested in a chain,
 * read then write, and a notice panel shows the text held in getShowPermission.
 */
package com.zaldevel.putong;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

public class ConcernActivity extends BaseActivity {

    /**
     * btnZhuan opens the page that explains how to earn points; btnClose only finishes the
     * activity.
     */
    Button btnClose,btnZhuan;
    TextView tvGzhName,tvMemberNo,tvWorkUnit;
    ImageView ivGzhImage;
    /**
     * Each handler receives exactly one message from the thread of the same name, with the status
     * code in what and the reply text in obj.
     */
    HttpHandler concernhandler = null, getGzhNamehandler = null,getGzhImagehandler = null;
    /**
     * gzhName stays empty until the name reply is parsed, so a tap before then copies an empty
     * string. An empty getShowPermission means the permission notice should be hidden.
     */
    String gzhName="",gzhImage="",getShowPermission="";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Runs before super.onCreate and setContentView. The handler passed here reads
        // parity-coded results, so it must not touch views until the layout exists.
        PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE,setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_concern);
        initView();
        initClick();
        // Handlers are created before the requests start, because the request threads call
        // obtainMessage on these fields as soon as they finish.
        initHandler();
        getGzhName();
        getGzhImage();
        getConcern();
    }

    private void initView() {
        btnClose= (Button)findViewById(R.id.btnClose);
        btnZhuan=(Button)findViewById(R.id.btnZhuan) ;
        tvGzhName=(TextView)findViewById(R.id.tvGzhName);
        tvMemberNo=(TextView)findViewById(R.id.tvMemberNo);
        tvWorkUnit=(TextView)findViewById(R.id.tvWorkUnit);
        ivGzhImage=(ImageView)findViewById(R.id.ivGzhImage);
    }

    private void initClick() {
        btnClose.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        btnZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page address comes from a format template filled with a fixed article ID,
                // then opens in the in-app web view under the title "how to earn points".
                String sUrl = String.format(AppConstants.App_ShownewsUrl, AppConstants.App_ZhuanID);
                WeburlActivity.openUrl(ConcernActivity.this,sUrl,"怎么赚积分");
            }
        });

        tvGzhName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // Copies the bare name field rather than the view text, since the view shows the
                // name wrapped inside a longer sentence.
                cm.setText(gzhName);
                CommFunClass.showShortToast("公众号名称已经拷贝，请在微信里搜索粘贴，搜索关注公众号");
            }
        });

        tvMemberNo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                // The member number and work-unit views copy their displayed text as is, so before
                // the reply arrives they copy whatever the layout preset.
                cm.setText(tvMemberNo.getText().toString());
                CommFunClass.showShortToast("会员编号已经拷贝");
            }
        });

        tvWorkUnit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //获取剪贴板管理器：
                ClipboardManager cm = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                cm.setText(tvWorkUnit.getText().toString());
                CommFunClass.showShortToast("公众号码已经拷贝");
            }
        });
    }

    private void initHandler() {
        getGzhNamehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int what) {
                try {
                    XmlGetReturn xmlreturn = new XmlGetReturn();
                    // The reply text is turned back into bytes in the platform default charset so
                    // the stream parser can fill xmlreturn.Return.
                    ByteArrayInputStream bais = new ByteArrayInputStream(strResult.toString().getBytes());
                    XmlUtils.streamText2Model(bais, xmlreturn);
                    gzhName=xmlreturn.Return;
                    // For a returned name N the view reads the reward sentence ending in 【N】. A
                    // parse failure is only printed, and the view keeps its earlier text.
                    tvGzhName.setText("关注微信公众号，并且绑定APP，获得1000积分奖励，公众号名:【"+ gzhName+"】");
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean isempty) {
            }
        });
        getGzhImagehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int what) {
                try {
                    XmlGetReturn xmlreturn = new XmlGetReturn();
                    ByteArrayInputStream bais = new ByteArrayInputStream(strResult.toString().getBytes());
                    XmlUtils.streamText2Model(bais, xmlreturn);
                    // The image address is the home page plus a fixed image folder plus the
                    // returned file name. For example, a reply of a.jpg gives App_HomePage +
                    // "BSkin/AppRes/images/a.jpg".
                    gzhImage=AppConstants.App_HomePage+"BSkin/AppRes/images/" + xmlreturn.Return;
                    setGzhImage(ivGzhImage,gzhImage);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean isempty) {
            }
        });
    }

    private void getConcern() {
        concernhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object strResult, int what) {
                try {
                    XmlGetReturn xmlreturn = new XmlGetReturn();
                    ByteArrayInputStream bais = new ByteArrayInputStream(strResult.toString().getBytes());
                    XmlUtils.streamText2Model(bais, xmlreturn);
                    // The member number shown is the locally stored system ID, not part of the
                    // reply. It is set only when the reply parses without error.
                    tvMemberNo.setText( BaseApplication.getInstance().GetBaseAppConfig().getSysID() );
                    // The work-unit view shows whatever the getConcern endpoint returns in its
                    // Return field.
                    tvWorkUnit.setText(xmlreturn.Return);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean isempty) {
            }
        });

        // The network call runs off the main thread, and the outcome goes back only through
        // concernhandler.
        new Thread() {
            @Override
            public void run() {
                String sRequestXML = null;
                // Every path overwrites nRet: 1 for a 200 reply with a body, -4 for any other
                // status, -1 when the cached network state is off, and -3 for any exception. The
                // initial 0 is never sent.
                int nRet = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication objBaseApp = BaseApplication.getInstance();
                        BaseAppConfig objAppConfig = objBaseApp.GetBaseAppConfig();

                        Map<String, String> objData = new HashMap<String, String>();
                        objData.put("UserID", objAppConfig.getSysID());
                        String strPostData = CommFunClass.getHttpRequestXML(objData);

                        // The request XML is appended to the URL path, and the POST sends no body.
                        String mUrl = AppConstants.App_AppComUrl + "Main/getConcern/" + strPostData;
                        URL url = new URL(mUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read is limited, to 5000 ms; no connect timeout is set here.
                        conn.setReadTimeout(5000);

                        // Any status other than 200 leaves sRequestXML null and sets -4, without
                        // reading the error stream.
                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            sRequestXML = CommFunClass.getUTF8String(is);
                            nRet = 1;
                        }else {
                            nRet = -4;
                        }
                    }else{
                        nRet = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    nRet = -3;
                }

                // The message is sent for failures too, with obj null, so the callback side always
                // gets a result.
                Message msgInfo = concernhandler.obtainMessage();
                msgInfo.what = nRet;
                msgInfo.obj = sRequestXML;
                concernhandler.sendMessage(msgInfo);
            }
        }.start();
    }

    /**
     * Same request and status codes as getConcern, but it calls the getGzhName endpoint and
     * reports to getGzhNamehandler.
     */
    private void getGzhName() {
        new Thread() {
            @Override
            public void run() {
                String sRequestXML = null;
                int nRet = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication objBaseApp = BaseApplication.getInstance();
                        BaseAppConfig objAppConfig = objBaseApp.GetBaseAppConfig();

                        Map<String, String> objData = new HashMap<String, String>();
                        objData.put("UserID", objAppConfig.getSysID());
                        String strPostData = CommFunClass.getHttpRequestXML(objData);

                        String mUrl = AppConstants.App_AppComUrl + "Main/getGzhName/" + strPostData;
                        URL url = new URL(mUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);

                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            sRequestXML = CommFunClass.getUTF8String(is);
                            nRet = 1;
                        }else {
                            nRet = -4;
                        }
                    }else{
                        nRet = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    nRet = -3;
                }

                Message msgInfo = getGzhNamehandler.obtainMessage();
                msgInfo.what = nRet;
                msgInfo.obj = sRequestXML;
                getGzhNamehandler.sendMessage(msgInfo);
            }
        }.start();
    }

    /**
     * Same request and status codes as getConcern, but it calls the getGzhImage endpoint and
     * reports to getGzhImagehandler, whose callback then calls setGzhImage.
     */
    private void getGzhImage() {
        new Thread() {
            @Override
            public void run() {
                String sRequestXML = null;
                int nRet = 0;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication objBaseApp = BaseApplication.getInstance();
                        BaseAppConfig objAppConfig = objBaseApp.GetBaseAppConfig();

                        Map<String, String> objData = new HashMap<String, String>();
                        objData.put("UserID", objAppConfig.getSysID());
                        String strPostData = CommFunClass.getHttpRequestXML(objData);

                        String mUrl = AppConstants.App_AppComUrl + "Main/getGzhImage/" + strPostData;
                        URL url = new URL(mUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);

                        if (conn.getResponseCode() == 200) {
                            InputStream is = conn.getInputStream();
                            sRequestXML = CommFunClass.getUTF8String(is);
                            nRet = 1;
                        }else {
                            nRet = -4;
                        }
                    }else{
                        nRet = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    nRet = -3;
                }

                Message msgInfo = getGzhImagehandler.obtainMessage();
                msgInfo.what = nRet;
                msgInfo.obj = sRequestXML;
                getGzhImagehandler.sendMessage(msgInfo);
            }
        }.start();
    }

    public void setGzhImage(final ImageView ivHeadIcon, final String sHeadImage) {

        // One fixed file name, gzh.jpg_, is used in the ImageHead folder. Once any image is saved
        // there, later calls load it and never fetch sHeadImage again, even if the server returns
        // a different name.
        final String headImagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + "gzh.jpg" + "_";
        final File imgFile = new File(headImagePath);
        //文件如果存在，加载本地图片,否则读取服务器图片地址
        if (imgFile.exists()) {
            BitmapFactory.Options opts = new BitmapFactory.Options();
            // A sample size of 2 halves each side, so an 800x600 file decodes to 400x300 and uses
            // a quarter of the memory.
            opts.inSampleSize = 2;  //图片的高宽为原来的二分一
            Bitmap bm = BitmapFactory.decodeFile(headImagePath, opts);
            ivHeadIcon.setImageBitmap(bm);
        }else{
            //本地图片不存在时，下载后保存到本地
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    // Only what == 1 carries a Bitmap. Any other result leaves the view unchanged
                    // and writes no cache file.
                    if (msg.what == 1) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ivHeadIcon.setImageBitmap(bitmap);
                        BitmapUtil.saveBitmap(bitmap,headImagePath);
                    }
                }
            };
            // The download runs through OssHelper and reports to the handler above. That handler
            // was created on this thread, so the view update and the save happen here.
            OssHelper.getUrlToImage(sHeadImage, handler);
        }
    }

    /**
     * The incoming what is decoded by parity. For an even permission code k, k+1 means granted and
     * k means an explanation is needed. For example, what 7 gives granted type 6, and what 6 gives
     * type 6 not granted.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // The message object must be the Activity that made the request, because it is used to
            // chain the next request.
            Activity act = (Activity) msg.obj;
            //奇数表示已获得权限，偶数表示需要显示权限说明
            Boolean isGrant = false;
            int nType = 0;
            if (msg.what % 2 == 0) {
                isGrant = false;
                nType = msg.what;
            } else {
                isGrant = true;
                nType = msg.what - 1;
            }

            if (isGrant) {
                // A granted read permission goes on to request write permission. Any other granted
                // code ends the chain here with no change to the notice.
                switch (nType) {
                    case PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE:
                        PermissionNewUtils.settingPermissionNew(act, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                        break;
                    default:
                        break;
                }
            } else {
                // A code other than read or write keeps the previous text, so the panel may show
                // an older message or nothing.
                if (nType == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：普通话学习，需要读取标准音频文件。";
                } else if (nType == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：普通话学习，需要缓存标准音频文件。";
                }

                // The views are looked up on each message, so this works only after setContentView
                // has run.
                LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
                layoutMsg.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**
     * Runs one second after a permission result and syncs the panel with getShowPermission: it
     * hides the panel when the text is empty and otherwise shows the text as HTML.
     */
    Runnable updatePermissions = new Runnable() {
        public void run() {
            LinearLayout layoutMsg = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutMsg.setVisibility(View.GONE);
            } else {
                layoutMsg.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**
     * The result of request 20 (read) leads to request 30 (write). Only a grant of 30 clears the
     * notice. Reading index 0 assumes each request asks for a single permission; an interrupted
     * request delivers empty arrays and is taken as no answer.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        if (grantResults.length == 0) return;
        // The permission name is used only on denial, to pick which message to show.
        String sPermission = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            //读取权限获得后，继续申请存储权限
            if (requestCode==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE){
                PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE,setPermissionHandler);
            }else{
                // Any grant other than read, such as write, clears the notice, which
                // updatePermissions then hides.
                getShowPermission = "";
            }
        } else {
            // A denied permission other than these two leaves getShowPermission as it was.
            if (sPermission.equals("android.permission.READ_EXTERNAL_STORAGE")){
                getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }else if (sPermission.equals("android.permission.WRITE_EXTERNAL_STORAGE")){
                getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel updates after a delay instead of at once. A new Handler is bound to the thread
        // this callback runs on.
        new Handler().postDelayed(updatePermissions, 1000);
    }
}
