/*
 * Hosts the home tab as a WebView page whose address is formatted from the user's system id, the
 * app version name and the market version. The WebViewClient does three things: it sends listed
 * app schemes, mail links and phone links to external activities; it opens an ad screen for one
 * marker URL; and it loads other links in place, showing or hiding the back button by URL. The
 * back button either returns from a course page to the course list or reloads the home page. A
 * receiver for the login broadcast rebuilds the home URL and reloads it. It is registered with the
 * application and unregistered in onDestroy.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.BackKeyFragment;
import app.calverio.GlobalApp;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;
import com.zaldevel.putong.ShowAdActivity;
import com.zaldevel.putong.ShowNewsActivity;

public class FragmentHome extends BackKeyFragment {

    private ProgressBar pgBar;
    private TextView tvBack, tvTitle, tvMenu;
    /**
     * LoginReceiver rewrites mainUrl, so the back button's reload uses the latest home address.
     */
    private String mainUrl, vername;
    private WebView wvContext;

    private long openActivity = 0;
    private int openActivity_Timeout = 1000;

    /**
     * A new receiver is created on each onCreateView call.
     */
    LoginReceiver loginReceiver;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.mainfragment_html, container, false);

        GlobalApp mp = GlobalApp.getGlobalApp();
        BaseAppConfig appconfig = mp.GetBaseAppConfig();
        vername = CommFunClass.getAppVerName(getContext(), getContext().getPackageName());
        // The three arguments fill App_MainUrl's placeholders in this order: system id, version
        // name, market version.
        mainUrl = String.format(AppConstants.App_MainUrl, appconfig.getSysID(), vername, mp.getMarketver());
        CommFunClass.ShowErrorInfo(mainUrl);

        fragmenttype = "home";
        pgBar = (ProgressBar) view.findViewById(R.id.pgBar);
        tvBack = (TextView) view.findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String url = wvContext.getUrl();
                // On a course page the list address is rebuilt from that page's userid query
                // value, and the back button stays visible. Any other page reloads the home URL
                // and hides the button.
                if (url.indexOf("CourseRead") > -1) {
                    // 从播放页面回到教程列表
                    Uri mUri = Uri.parse(url);
                    String userid = mUri.getQueryParameter("userid");
                    // This local mainUrl shadows the field, so the stored home address is left
                    // unchanged.
                    String mainUrl = String.format(AppConstants.App_JiaochenUrl, userid, GlobalApp.getGlobalApp().getMarketver());
                    wvContext.loadUrl(mainUrl);
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    wvContext.loadUrl(mainUrl); // 没有后退了，就重新加载首页
                    tvBack.setVisibility(View.GONE);
                }
            }
        });
        tvTitle = (TextView) view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_home));
        tvMenu = (TextView) view.findViewById(R.id.tvMenu);
        Drawable drawable = getResources().getDrawable(com.zaldevel.utils.R.drawable.nav_ic_help);
        tvMenu.setCompoundDrawablesWithIntrinsicBounds(drawable, null, null, null);
        tvMenu.setVisibility(View.VISIBLE);
        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The help menu opens the help address in a separate news screen with a fixed
                // title.
                ShowNewsActivity.openUrl(FragmentHome.this.getActivity(), AppConstants.App_HelpUrl, "应用帮助");
            }
        });

        wvContext = (WebView) view.findViewById(R.id.wvContext);
        WebSettings webSettings = wvContext.getSettings();
        webSettings.setJavaScriptEnabled(true); //启动JS脚本
        webSettings.setSupportZoom(true); // 是否可以缩放
        wvContext.getSettings().setSavePassword(false); // 设置是否保存密码
        wvContext.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置

        wvContext.setWebViewClient(new WebViewClient() {
            //设置加载前的函数
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        // 下载文件直接用”浏览器”打开下载
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Both plain http and https download URLs are handed to an external viewer; other
                // schemes are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        // 通过监听获取页面加载的百分比
        wvContext.setWebChromeClient(new WebChromeClient() {
            public void onProgressChanged(WebView view, int progress) {
                // 如果进度百分比小于5，就将它设置成4，以便进度条显示
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }
                // 页面加载完成
                if (progress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        // This client is installed below and handles every navigation from the first load on.
        WebViewClient client = new WebViewClient() {
            //设置加载前的函数
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                if (url == null) {
                    return false;
                }

                // If parsing or startActivity throws, returning false hands the URL back to the
                // WebView's default handling.
                try {
                    // 实现微信、支付宝、淘宝等APP的调用
                    if (url.startsWith("weixin://")
                            || url.startsWith("aliplays://")
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")
                            || url.startsWith("taobao://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    } else if(url.startsWith("zhappurl://")){ // 处理系统相关操作
                        if (url.indexOf("putong_openad.com") > -1){
                            String pid = CommFunClass.readValueFromUrlStrByParamName(url, "pid");
                            ShowAdActivity.openAd(FragmentHome.this.getActivity(), pid);
                        } else {
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Pages whose URL contains "LoadApp" hide the back button; every other page loaded
                // here shows it.
                if (url.indexOf("LoadApp") > -1) {
                    tvBack.setVisibility(View.GONE);
                } else {
                    tvBack.setVisibility(View.VISIBLE);
                }
                view.loadUrl(url);
                return true;
            }
        };
        wvContext.setWebViewClient(client);
        // First load of the home page, made after all callbacks are installed.
        wvContext.loadUrl(mainUrl);

        loginReceiver = new LoginReceiver();
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("android.intent.action.AppLogin");//有需要用到的可以添加action
        // Registered on the application instance; onDestroy unregisters it from that same
        // instance.
        BaseApplication.getInstance().registerReceiver(loginReceiver, intentFilter);
        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        BaseApplication.getInstance().unregisterReceiver(loginReceiver); //记得要解绑
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }

    // 广播接收器，实现界面的时时变化
    class LoginReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            GlobalApp mp = GlobalApp.getGlobalApp();
            BaseAppConfig appconfig = mp.GetBaseAppConfig();
            // Re-reads the system id and market version from the app config and reuses the version
            // name read at creation. It then reloads the page.
            mainUrl = String.format(AppConstants.App_MainUrl, appconfig.getSysID(), vername, mp.getMarketver());
            wvContext.loadUrl(mainUrl);
        }
    }
}
