/*
 * Shows a web page inside the app. Another screen calls openUrl, which puts the URL and title into
 * the intent, and onCreate reads them back, binds the views, wires the listeners and starts the
 * load with a Referer header. Link taps stay in the same WebView, except for a fixed set of app
 * schemes, which go to other apps. Download links over http or https go to an outside viewer. A
 * progress bar tracks loading, and the title bar offers back and share.
 */
package com.zaldevel.putong;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;

import java.util.HashMap;
import java.util.Map;

/**
 * 描述： 程序内查看信息
 */
public class ShowNewsActivity extends BaseActivity {

    private ProgressBar pgBar;
    private TextView tvBack, tvMenu, tvTitle;
    private WebView wvContext;

    private String openurl, opentitle;

    private BaseAppConfig appcon = GlobalApp.getGlobalApp().GetBaseAppConfig();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shownews);
        // getParam must run before initClick, because initClick loads openurl. initView must also
        // run before initClick, which attaches listeners to the views it finds. initData then sets
        // the title.
        getParam();

        initView();
        initClick();
        initData();
    }

    // 返回键关闭界面
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back always closes the screen instead of stepping back in the WebView history. Other
        // keys return false without calling super, so they are reported as unhandled.
        switch (keyCode) {
            case KeyEvent.KEYCODE_BACK:    //点击返回按钮
                this.finish();
                return true;
        }
        return false;
    }

    // 获取界面参数
    private void getParam() {
        // These keys must match the extras written by openUrl. A missing extra leaves the field
        // null.
        openurl = this.getIntent().getStringExtra("openurl");
        opentitle = this.getIntent().getStringExtra("opentitle");
    }

    // 界面初始化
    private void initView() {
        pgBar = findViewById(R.id.pgBar);
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        wvContext = findViewById(R.id.wvContext);
    }

    // 事件初始化
    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The back arrow pops a single page only while the current URL contains
                // "AppHelpShow". On any other page, or before the first page has loaded, it closes
                // the screen.
                if (wvContext.getUrl() != null && wvContext.getUrl().indexOf("AppHelpShow") > -1) {
                    wvContext.goBack();
                } else {
                    finish();
                }
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalApp globalApp = GlobalApp.getGlobalApp();
                BaseAppConfig appcon = globalApp.GetBaseAppConfig();

                //打开查看分享
                String shareImageUrl = AppConstants.App_ShareImageUrl;
                // The share title is the app name plus an invite suffix. The link is
                // App_ShareUserUrl with the system ID from the config, fetched at click time,
                // filled into its format placeholder.
                String shareTitle = getString(R.string.app_name) + "【邀请加入】";
                String shareUrl = String.format(AppConstants.App_ShareUserUrl, appcon.getSysID());
                globalApp.setOneKeyShare(shareTitle, getString(R.string.app_share), shareUrl, shareImageUrl);
            }
        });

        WebSettings set = wvContext.getSettings();
        set.setJavaScriptEnabled(true);						// 支持JavaScript

        set.setSupportZoom(true);          					// 支持缩放
        set.setBuiltInZoomControls(true);  					// 设置出现缩放工具

        // 重写该方法确保新的链接在同一WebView里打开
        wvContext.setWebViewClient(new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                //使用WebView加载显示url
                view.loadUrl(url);
                //返回true
                return true;
            }
        });

        // Only http and https download links leave the app, through an ACTION_VIEW intent.
        // Downloads with any other scheme, or a null URL, are ignored.
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    //用浏览器打开后跳出应用
                    startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            //设置WebView的进度条
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // 最初的进度至少显示为4
                if (newProgress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(newProgress);
                }
                //当加载到100%隐藏进度条
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        // This is the last client installed, so it decides each link tap. A null URL returns false
        // so the WebView loads it itself. Listed schemes go to another app, and everything else
        // reloads here with a Referer header.
        WebViewClient wvClient = new WebViewClient() {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) return false;
                try {
                    // Only these prefixes are handed to another app; mailto: and tel: match
                    // with or without "//".
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto:")//邮箱
                            || url.startsWith("tel:")   //电话
                            || url.startsWith("taobao://")//淘宝
                            || url.startsWith("zhappurl://"))//应用调用
                    {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // If parsing or startActivity throws, for example when no installed app
                    // handles the scheme, returning false lets the WebView try the URL itself.
                    return false;
                }

                //其他url带Referer在当前WebView中加载
                Map<String, String> extraHeaders = new HashMap<String, String>();
                // Every other link carries the same Referer header as the first load.
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                view.loadUrl(url, extraHeaders);
                return true;
            }
        };
        wvContext.setWebViewClient(wvClient);

        // This is the first page load. openurl was filled by getParam before this runs.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(openurl, extraHeaders);
    }


    // 数据初始化
    private void initData() {
        tvTitle.setText(opentitle);
    }

    // 打开其他界面使用
    public static void openUrl(Activity activity, String url, String title) {
        // These extra keys are the ones getParam reads. The title goes to the title bar and the
        // URL to the first load.
        Intent intent = new Intent(activity, ShowNewsActivity.class);
        intent.putExtra("openurl", url);
        intent.putExtra("opentitle", title);
        activity.startActivity(intent);
    }
}
