/*
 * Shows a single ad. The ad ID that openAd puts under "AdId" is posted to the getAdInfo endpoint
 * on a background thread, and the result code and response body are sent as a Message to
 * getAdInfohandler. Its success callback parses the XML into adInfoXML and calls initData, which
 * fills the title, the contact rows and the WebView. onCreate's order matters: views must be found
 * before listeners are attached, and the handler must exist before the fetch thread posts to it.
 * Viewing the ad (addAdRead) and each contact button press (addAdClick) are reported from
 * fire-and-forget threads that read adInfoXML and the configured system ID.
 */
package com.zaldevel.putong;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlUtils;

import data.entity.XmlAdInfo;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class ShowAdActivity extends BaseActivity {

    /**
     * adId comes from the launching intent; adUrl is set in initData from the ad's AdShowURL.
     */
    private String adId, adUrl;
    private ProgressBar pgBar;
    private TextView tvBack, tvMenu, tvTitle;
    private WebView wvContext;
    private LinearLayout layoutAdMobile, layoutAdGzhID, layoutAdWeixin, layoutAdSApp;
    private TextView tvAdMobileT, tvAdMobile, tvAdGzhIDT, tvAdGzhID, tvAdWeixinT, tvAdWeixin, tvAdSAppT, tvAdSApp;
    private Button btnMobile, btnGzh, btnWeixin, btnSApp;
    /**
     * Filled in place by XmlUtils.streamText2Model. The button handlers and both report threads
     * read its fields directly, so before parsing finishes they see its initial values.
     */
    private XmlAdInfo adInfoXML = new XmlAdInfo();
    private HttpHandler getAdInfohandler = null;
    /**
     * Read once at construction; its system ID is sent as CreateID in both report requests.
     */
    private BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_showad);
        initView();
        initClick();
        initHandler();
        getAdInfo();
    }

    /**
     * Back finishes the activity outright instead of stepping back through WebView history. Other
     * keys return false without calling super, so this method does not consume them.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    private void initView() {
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
        layoutAdMobile = findViewById(R.id.layoutAdMobile);
        layoutAdGzhID = findViewById(R.id.layoutAdGzhID);
        layoutAdWeixin = findViewById(R.id.layoutAdWeixin);
        layoutAdSApp = findViewById(R.id.layoutAdSApp);
        tvAdMobileT = findViewById(R.id.tvAdMobileT);
        tvAdMobile = findViewById(R.id.tvAdMobile);
        tvAdGzhIDT = findViewById(R.id.tvAdGzhIDT);
        tvAdGzhID = findViewById(R.id.tvAdGzhID);
        tvAdWeixinT = findViewById(R.id.tvAdWeixinT);
        tvAdWeixin = findViewById(R.id.tvAdWeixin);
        tvAdSAppT = findViewById(R.id.tvAdSAppT);
        tvAdSApp = findViewById(R.id.tvAdSApp);
        btnMobile = findViewById(R.id.btnMobile);
        btnGzh = findViewById(R.id.btnGzh);
        btnWeixin = findViewById(R.id.btnWeixin);
        btnSApp = findViewById(R.id.btnSApp);
    }

    private void initClick() {
        btnMobile.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent call_intent = new Intent(Intent.ACTION_DIAL);
                // ACTION_DIAL only opens the dialer with the number filled in and places no call.
                // If startActivity throws, addAdClick below is never reached.
                call_intent.setData(Uri.parse("tel:" + adInfoXML.AdMobile));
                startActivity(call_intent);
                addAdClick("电话");
            }
        });
        btnGzh.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Copies the account ID so the user can paste it into search; the toast tells them
                // what was copied before the click is reported.
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(adInfoXML.AdGzhID);
                CommFunClass.showShortToast("公众号已经拷贝，请在微信里搜索关注公众号");
                addAdClick("公众号");
            }
        });
        btnWeixin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ClipboardManager clipboardManager = (ClipboardManager) getSystemService(Context.CLIPBOARD_SERVICE);
                clipboardManager.setText(adInfoXML.AdWeixin);
                CommFunClass.showShortToast("微信号已经拷贝，请在微信里添加朋友");
                addAdClick("微信");
            }
        });
        btnSApp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A new API object is created on each press. The click is reported right after
                // sendReq whether or not the launch succeeded.
                IWXAPI api = WXAPIFactory.createWXAPI(ShowAdActivity.this, "YOUR_WX_APP_ID");
                WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
                req.userName = adInfoXML.AdSAppId; // 原始ID
                req.path = adInfoXML.AdSAppUrl; //路径
                req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE;// 可选打开 开发版，体验版和正式版
                api.sendReq(req);
                addAdClick("小程序");
            }
        });
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalApp gApp = GlobalApp.getGlobalApp();
                BaseAppConfig appcon = gApp.GetBaseAppConfig();
                String shareimageUrl = AppConstants.App_ShareImageUrl;
                String sharetitle = ShowAdActivity.this.getString(R.string.app_name) + "【邀请加入】";
                String shareurl = String.format(AppConstants.App_ShareUserUrl, appcon.getSysID());
                String sharetxt = ShowAdActivity.this.getString(R.string.app_share);
                gApp.setOneKeyShare(sharetitle, sharetxt, shareurl, shareimageUrl);
            }
        });
        // JavaScript is enabled so ad pages can run scripts, and zoom is turned on together with
        // the built-in zoom controls.
        wvContext.getSettings().setJavaScriptEnabled(true);
        wvContext.getSettings().setSupportZoom(true); //支持放大图片
        wvContext.getSettings().setBuiltInZoomControls(true); //支持缩小图片
        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        //下载监听
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https downloads are handed to an external viewer through
                // ACTION_VIEW; any other scheme is ignored and nothing is downloaded.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        //加载进度度
        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is floored at 4 so the bar shows a sliver from the start: 0 shows as 4,
                // and 30 shows as 30. At 100 the bar is hidden, and nothing here makes it visible
                // again for later page loads.
                if (newProgress < 5)
                    pgBar.setProgress(4);
                else
                    pgBar.setProgress(newProgress);
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient webViewClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false for a null URL leaves the WebView to handle it with its default
                // behaviour.
                if (url == null) return false;
                try {
                    // These schemes cannot load in the WebView, so they are passed to whichever
                    // app handles them.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") // 支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto:") //邮件
                            || url.startsWith("tel:") //电话
                            || url.startsWith("taobao://")//淘宝
                            || url.startsWith("zhappurl://")//自定义特殊处理url
                    ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If no app handles the scheme, startActivity throws and false is returned, so
                    // the WebView tries the URL itself.
                    return false;
                }
                //其他url在WebView内加载
                Map<String, String> extraHeaders = new HashMap<>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(webViewClient);
        //访问原生网页
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(adUrl, extraHeaders);
    }

    /**
     * Runs only after a successful parse. Each contact row is shown only when its title field is
     * non-empty, with the mini program row keyed by AdSAppId, and rows that are not shown keep
     * their layout visibility. Loading the page and reporting the read both happen here, so
     * neither occurs if fetching or parsing fails.
     */
    private void initData() {
        adUrl = CommFunClass.getHeadImgUrl(adInfoXML.AdShowURL);
        tvTitle.setText(adInfoXML.AdName);
        // A null AdContact throws here. mHandlerSuccess catches it, so the page is not loaded and
        // no read is reported.
        if (adInfoXML.AdContact.equals("1")) {
            if (!CommFunClass.IsEmpty(adInfoXML.AdMobileT)) {
                layoutAdMobile.setVisibility(View.VISIBLE);
                tvAdMobileT.setText(adInfoXML.AdMobileT);
                tvAdMobile.setText(adInfoXML.AdMobile);
            }
            if (!CommFunClass.IsEmpty(adInfoXML.AdGzhIDT)) {
                layoutAdGzhID.setVisibility(View.VISIBLE);
                tvAdGzhIDT.setText(adInfoXML.AdGzhIDT);
                tvAdGzhID.setText(adInfoXML.AdGzhID);
            }
            if (!CommFunClass.IsEmpty(adInfoXML.AdWeixinT)) {
                layoutAdWeixin.setVisibility(View.VISIBLE);
                tvAdWeixinT.setText(adInfoXML.AdWeixinT);
                tvAdWeixin.setText(adInfoXML.AdWeixin);
            }
            if (!CommFunClass.IsEmpty(adInfoXML.AdSAppId)) {
                layoutAdSApp.setVisibility(View.VISIBLE);
                tvAdSAppT.setText(adInfoXML.AdSAppTitle);
                tvAdSApp.setText(adInfoXML.AdSAppText);
            }
        }
        //访问原生网页
        Map<String, String> extraHeaders = new HashMap<>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(adUrl, extraHeaders);
        // Reported only after the ad data is parsed, so the request carries the real AdID and
        // AdName.
        addAdRead();
    }

    private void initHandler() {
        //处理获取广告结果
        getAdInfohandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object object, int what) {
                try {
                    // The response text is turned back into bytes with the platform default
                    // charset, UTF-8 on Android, for the stream-based parser.
                    InputStream inputStream = new ByteArrayInputStream(object.toString().getBytes());
                    XmlUtils.streamText2Model(inputStream, adInfoXML);
                    if (adInfoXML != null)
                        initData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
            }
        });
    }

    /**
     * Network work runs on a new thread because Android forbids network calls on the main thread.
     * The result codes are 1 for success, -1 for no network, -4 for a non-200 response and -3 for
     * an exception, and StrValues stays null in every failure case.
     */
    private void getAdInfo() {
        adId = getIntent().getStringExtra("AdId");
        new Thread() {
            public void run() {
                String StrValues = null;
                int iSucess;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map inputKeyValueMap = new HashMap<String, String>();
                        inputKeyValueMap.put("AdID", adId);
                        // The parameters are encoded into the URL path by getHttpRequestXML, and
                        // the POST sends no body. Only a 5000 ms read timeout is set.
                        String pathUrl = AppConstants.App_AppComUrl + "Main/getAdInfo/" + CommFunClass.getHttpRequestXML(inputKeyValueMap);
                        HttpURLConnection connt = (HttpURLConnection) (new URL(pathUrl)).openConnection();
                        connt.setRequestMethod("POST");
                        connt.setReadTimeout(5000);
                        //连接成功
                        if (connt.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream ins = connt.getInputStream();
                            StrValues = CommFunClass.getUTF8String(ins);
                            iSucess = 1;
                        } else {
                            iSucess = -4;//返回码异常
                        }
                    } else {
                        iSucess = -1;//无网络连接
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    iSucess = -3;//服务器异常
                }
                // The message is always sent, even on failure, so the handler hears of every
                // attempt.
                Message message = getAdInfohandler.obtainMessage();
                message.what = iSucess;
                message.obj = StrValues;
                getAdInfohandler.sendMessage(message);
            }
        }.start();
    }

    /**
     * Fire-and-forget report that the ad was viewed. It does nothing when there is no cached
     * network state, and all errors are only printed.
     */
    private void addAdRead() {
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map inputKeyValueMap = new HashMap<String, String>();
                        inputKeyValueMap.put("AdApp", "学好普通话");
                        inputKeyValueMap.put("AdID", adInfoXML.AdID);
                        inputKeyValueMap.put("AdTitle", adInfoXML.AdName);
                        inputKeyValueMap.put("CreateID", appcon.getSysID());
                        String pathUrl = AppConstants.App_AppComUrl + "Main/addAdRead/" + CommFunClass.getHttpRequestXML(inputKeyValueMap);
                        HttpURLConnection connt = (HttpURLConnection) (new URL(pathUrl)).openConnection();
                        connt.setRequestMethod("POST");
                        connt.setReadTimeout(5000);
                        // getResponseCode is the call that actually sends the request; the
                        // response body is never read.
                        connt.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * sClickType is copied to a final local so the anonymous thread can capture it. Its values are
     * the four labels passed by the contact buttons.
     */
    private void addAdClick(String sClickType) {
        final String adClick = sClickType;
        new Thread() {
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map inputKeyValueMap = new HashMap<String, String>();
                        inputKeyValueMap.put("AdApp", "学好普通话");
                        inputKeyValueMap.put("AdID", adInfoXML.AdID);
                        inputKeyValueMap.put("AdTitle", adInfoXML.AdName);
                        inputKeyValueMap.put("ClickType", adClick);
                        inputKeyValueMap.put("CreateID", appcon.getSysID());
                        String pathUrl = AppConstants.App_AppComUrl + "Main/addAdClick/" + CommFunClass.getHttpRequestXML(inputKeyValueMap);
                        HttpURLConnection connt = (HttpURLConnection) (new URL(pathUrl)).openConnection();
                        connt.setRequestMethod("POST");
                        connt.setReadTimeout(5000);
                        connt.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Static entry point. It stores adId under the same "AdId" key that getAdInfo reads back, so
     * the two keys must stay equal.
     */
    public static void openAd(Activity activity, String adId) {
        Intent intent = new Intent(activity, ShowAdActivity.class);
        intent.putExtra("AdId", adId);
        activity.startActivity(intent);
    }

}
