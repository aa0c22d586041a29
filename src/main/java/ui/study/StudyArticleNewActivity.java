/*
 * Shows one study article in a WebView. The article is looked up by id and type, which come from
 * intent extras or from a link's query parameters. A locally cached record supplies the page
 * address when one exists. Otherwise a background thread fetches the record's XML from the server,
 * and the main-thread handler parses it, caches it and loads its address. A separate thread sends
 * a read-count request. Storage permissions are requested in a chain, read then write, and any
 * explanatory HTML text is shown in a permission panel.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.xmlparser.XmlUtils;

import data.database.TestlistDBUtil;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class StudyArticleNewActivity extends BaseActivity {
    HttpHandler getTestHandler;
    TestlistDBUtil TestDB;
    /**
     * Starts as an empty record; it is later replaced by the cached row or filled in place by the
     * XML parser in the success callback.
     */
    XmlTestList testXML = new XmlTestList();
    private TextView tvBack;
    private TextView tvTitle;
    private ImageTextButton btnLangduShow;
    private ProgressBar pgBar;
    /*webview布局*/
    private WebView wvContext;

    /**
     * Both stay empty until initData runs; the button and AddRead read them afterwards.
     */
    String testId = "", testType = "";
    /**
     * HTML message shared by setPermissionHandler, onRequestPermissionsResult and
     * updatePermissions; when it is empty, the panel is hidden.
     */
    String getShowPermission = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The read-storage request is started first and passed setPermissionHandler to report its
        // outcome; the write request is only chained after read is granted.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
        super.onCreate(savedInstanceState);

        this.setContentView(R.layout.study_articlenew);
        TestDB = TestlistDBUtil.getInstance(this);

        this.initView();
        this.initClick();
        this.initWebview();
        // initHandler must run before initData, because initData may start initTestInfo, whose
        // thread posts to getTestHandler.
        this.initHandler();
        this.initData();
        // Runs after initData so the read count uses the resolved id and type rather than the
        // empty defaults.
        this.AddRead(testId, testType);
    }

    private void initView() {
        pgBar = (ProgressBar) findViewById(R.id.pgBar);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        btnLangduShow = (ImageTextButton) findViewById(R.id.btnLangduShow);
        wvContext = (WebView) findViewById(R.id.wvContext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        btnLangduShow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Opens the companion test screen for the same article, passing the resolved id
                // and type under the keys TestId and TestType.
                Intent intent = new Intent(StudyArticleNewActivity.this, TestArticleNewActivity.class);
                intent.putExtra("TestId", testId);
                intent.putExtra("TestType", testType);
                startActivity(intent);
            }
        });
    }

    /*初始化数据*/
    private void initData() {
        // The extras pId and pType are those set by openStudyArticle.
        testId = getIntent().getStringExtra("pId");
        testType = getIntent().getStringExtra("pType");
        // With no id extra, the activity was opened from a link, so both values are taken from its
        // pid and ptype query parameters instead.
        if (CommFunClass.IsEmpty(testId)) {
            Uri uri = getIntent().getData();
            testId = uri.getQueryParameter("pid");
            testType = uri.getQueryParameter("ptype");
        }

        /*获取网页数据*/
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            Map<String, String> extraHeaders = new HashMap<String, String>();
            // Every page load in this screen, including link navigation, adds this Referer header.
            extraHeaders.put("Referer", AppConstants.App_HomePage);
            wvContext.loadUrl(testXML.ToUrl, extraHeaders);
        } else {
            initTestInfo();
        }
    }

    /*初始化WEBVIEW*/
    private void initWebview() {
        // 启用JavaScript，支持缩放
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true);
        // 不保存密码，使用内置缩放控件
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);

        //处理文件下载
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // 仅将https下载地址交给外部应用打开
                if (url != null && url.startsWith("https://")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        // 复写WebChromeClient类
        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Early progress values are raised to 4; for example, 0 or 3 both display as 4, so
                // the bar never looks empty while loading starts.
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }

                // The bar is hidden once and never shown again, even if a later link load starts.
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient wvc = new WebViewClient() {
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null)
                    return false;
                try {
                    // These app, mail and phone schemes cannot render in the WebView, so they are
                    // handed to an external app via ACTION_VIEW.
                    if (url.startsWith("weixin://") || url.startsWith("aliplays://") || url.startsWith("tmast://")
                            || url.startsWith("mailto:") || url.startsWith("tel:")||url.startsWith("tbopen://")||url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If starting the external app throws, returning false lets the WebView try
                    // the URL itself.
                    return false;
                }

                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                // Loading the URL here, instead of returning false, is what attaches the Referer
                // header to followed links; returning true marks the load as handled.
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(wvc);
    }

    /*读取服务器数据*/
    private void initHandler() {
        getTestHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                // Runs with the response body from initTestInfo; parsing fills the shared testXML
                // field in place.
                try {
                    //将返回的XML解析到testXML
                    XmlUtils.streamText2Model(
                            new ByteArrayInputStream(obj.toString().getBytes()), testXML);
                    if (testXML != null) {
                        // Caching the record means the next open of the same id and type takes the
                        // isExist branch in initData.
                        TestDB.insert(testXML);
                        /*获取网页数据*/
                        Map<String, String> extraHeaders = new HashMap<String, String>();
                        extraHeaders.put("Referer", AppConstants.App_HomePage);
                        wvContext.loadUrl(testXML.ToUrl, extraHeaders);
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {

            }
        });
    }

    private void initTestInfo() {
        new Thread() {
            @Override
            public void run() {
                // Result codes posted to the handler: 1 means HTTP 200 with a body, -4 another
                // status, -1 no network, -3 an exception, and -5 is the default if no branch set
                // one.
                int TipWhat = -5;
                String TipVal = null;
                String mVal = "";
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> paramZ = new HashMap<String, String>();
                        paramZ.put("SysID", testId);
                        // Type 3 uses the getTestInfo endpoint; any other type uses getDayStudy,
                        // with the same SysID parameter.
                        if (testType.equals("3")) {
                            // Parameters are encoded into the URL path, so the POST carries no
                            // body.
                            mVal = AppConstants.App_AppOprUrl + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(paramZ);
                        } else {
                            mVal = AppConstants.App_AppOprUrl + "Putong/getDayStudy/" + CommFunClass.getHttpRequestXML(paramZ);
                        }
                        URL url = new URL(mVal);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // 设置读取超时为5秒
                        connection.setReadTimeout(5000);
                        int code = connection.getResponseCode();
                        if (code == 200) {
                            // The body is kept only on status 200; in every other case TipVal
                            // stays null.
                            TipVal = CommFunClass.getUTF8String(connection.getInputStream());
                            TipWhat = 1;
                        } else {
                            TipWhat = -4;
                        }
                    } else {
                        TipWhat = -1;
                    }
                } catch (Exception e) {
                    TipWhat = -3;
                    e.printStackTrace();
                }
                // 通过消息处理器把结果交给主线程
                Message tipMsg = getTestHandler.obtainMessage();
                tipMsg.what = TipWhat;
                tipMsg.obj = TipVal;
                getTestHandler.sendMessage(tipMsg);
            }
        }.start();
    }

    /*更新点击量*/
    private void AddRead(final String readid, final String readtype) {
        // Fire-and-forget: the result is never reported back, and errors are only printed.
        new Thread() {
            @Override
            public void run() {
                String mVal = "";

                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> paramZ = new HashMap<String, String>();
                        paramZ.put("ReadType", readtype);
                        paramZ.put("RelateID", readid);
                        // The reader is identified by the SysID from the application's shared
                        // config.
                        paramZ.put("CreateID", baseAppConfig.getSysID());

                        mVal = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(paramZ);
                        URL url = new URL(mVal);

                        HttpURLConnection connection = (HttpURLConnection) url.openConnection();
                        connection.setRequestMethod("POST");
                        // 设置读取超时为5秒
                        connection.setReadTimeout(5000);
                        // Reading the response code makes the request actually go out; the status
                        // itself is discarded.
                        connection.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * 更新权限信息
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // A message's what is the permission code, plus 1 if granted; for example, what 7
            // gives nowtype 6 and granted, while what 6 means code 6 was not granted.
            Activity activity = (Activity) msg.obj;
            Boolean isok = false;
            int nowtype = msg.what;
            if (msg.what % 2 == 0) {
                isok = false;
            } else {
                isok = true;
                nowtype = msg.what - 1;
            }
            if (isok) {
                if (nowtype == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    // When read access is granted, the write-storage request is started next,
                    // through the same handler.
                    PermissionNewUtils.settingPermissionNew(activity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            } else {
                if (nowtype == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取读取权限说明</strong>：普通话学习，需要读取标准音频文件。";
                } else if (nowtype == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) {
                    getShowPermission = "<strong>获取存储权限说明</strong>：普通话学习，需要缓存标准音频文件。";
                }
                // On refusal, the panel is shown at once with the explanation for the permission
                // that was refused.
                LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPermission);
                TextView tvMsg = (TextView) findViewById(R.id.tvShowMsg);

                layout.setVisibility(View.VISIBLE);
                tvMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * 权限申请结果处理
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String tmpPName = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // As in setPermissionHandler, a granted read request chains into the write request;
            // any other grant clears the message.
            if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) {
                PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            } else {
                getShowPermission = "";
            }
        } else {
            // The denial text is chosen by permission name rather than request code; for another
            // name, the previous message is left unchanged.
            if (tmpPName.equals(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>读取音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            } else if (tmpPName.equals(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                getShowPermission = "<strong>存储音频权限未授权</strong>:" +
                        "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel update runs one second later on the main thread via updatePermissions.
        new Handler().postDelayed(updatePermissions, 1000);
    }

    Runnable updatePermissions = new Runnable() {
        public void run() {
            // Shows the current getShowPermission text, or hides the panel when it is empty, for
            // example after write access is granted.
            LinearLayout layout = (LinearLayout) findViewById(R.id.layoutPermission);
            TextView tvMsg = (TextView) findViewById(R.id.tvShowMsg);

            if (CommFunClass.IsEmpty(getShowPermission)) {
                layout.setVisibility(View.GONE);
            } else {
                layout.setVisibility(View.VISIBLE);
                tvMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Puts the id and type under the extra names that initData reads first.
     */
    public static void openStudyArticle(Activity activity, String pId, String pType) {
        Intent intent = new Intent(activity, StudyArticleNewActivity.class);
        intent.putExtra("pId", pId);
        intent.putExtra("pType", pType);
        activity.startActivity(intent);
    }
}
