/*
 * Shows an exam page in a WebView whose address is built from the stored system ID, the installed
 * version name and the market version. Link taps are routed by scheme: a fixed set of app, mail
 * and phone schemes go out as view intents, zhappurl links either open an in-app ad by pid or go
 * out as intents, and every other address loads in place. Downloads go to the system browser. A
 * receiver registered on the application object rebuilds the address and reloads the page on each
 * login broadcast until onDestroy unregisters it.
 */
package ui.mainfragment;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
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

public class FragmentKaoshi extends BackKeyFragment {

    private WebView wvContext;
    private String mainUrl;
    /**
     * Computed once in onCreateView and reused by LoginReceiver without being read again.
     */
    private String vername;
    /**
     * Kept in a field so onDestroy can unregister the same instance that onCreateView registered.
     */
    LoginReceiver loginReceiver;
    private ProgressBar pgBar;
    private TextView tvTitle;
    private TextView tvMenu;

    @Override
    public View onCreateView(LayoutInflater inflater, final ViewGroup container,
                             Bundle savedInstanceState) {
        // The inflated layout is returned unattached; the fragment manager adds it to the
        // container.
        View view = inflater.inflate(R.layout.mainfragment_html,container, false);
        final GlobalApp app = GlobalApp.getGlobalApp();
        final BaseAppConfig appSetting= app.GetBaseAppConfig();
        vername = CommFunClass.getAppVerName(getContext(), getContext().getPackageName());

        // The three values fill the placeholders of App_KaoshiUrl in this order: system ID,
        // version name, market version; LoginReceiver repeats the same call.
        mainUrl=String.format(AppConstants.App_KaoshiUrl,appSetting.getSysID(),vername,app.getMarketver());
        fragmenttype="kaoshi";
        pgBar = (ProgressBar) view.findViewById(R.id.pgBar);
        tvTitle=(TextView)view.findViewById(R.id.tvTitle);
        tvTitle.setText(getString(R.string.main_title_kaoshi));
        tvMenu=(TextView) view.findViewById(R.id.tvMenu);
        tvMenu.setVisibility(View.GONE);
        wvContext = (WebView) view.findViewById(R.id.wvContext);
        wvContext.getSettings().setJavaScriptEnabled(true);  //设置支持js
        wvContext.getSettings().setSupportZoom(true); // 设置可以支持缩放
        wvContext.getSettings().setSavePassword(false); //不要保存密码
        wvContext.getSettings().setBuiltInZoomControls(true); // 设置出现缩放工具
        wvContext.setWebViewClient(new WebViewClient(){
            //重写shouldOverrideUrlLoading方法，使点击链接后不使用其他的浏览器打开。
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only http and https addresses are passed on; a null address or any other scheme
                // is dropped without feedback.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    //使用系统默认浏览器去下载文件
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });
        // webview加载进度图
        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                // Progress is clamped to at least 4 so the bar shows a sliver as soon as loading
                // starts: 0 and 3 both display 4, while 5 displays 5.
                if(newProgress<5){
                    pgBar.setProgress(4);
                }else{
                    pgBar.setProgress(newProgress);
                }
                if (newProgress == 100) {
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, newProgress);
            }
        });

        WebViewClient client = new WebViewClient(){

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null address returns false, leaving the WebView to apply its default handling.
                if(url==null) return false;
                try {
                    // Returning true after starting the intent keeps the WebView from trying to
                    // load a scheme it cannot render.
                    if (url.startsWith("weixin://") //微信
                            || url.startsWith("aliplays://") //支付宝
                            || url.startsWith("tmast://") //应用宝
                            || url.startsWith("mailto:") //发送邮件
                            || url.startsWith("tel:") //拨打电话
                            ||url.startsWith("taobao://")//淘宝
                            ) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                    else if(url.startsWith("zhappurl://")){
                        // For the ad host the pid query parameter is read from the address and
                        // handed to ShowAdActivity; any other zhappurl address is offered to the
                        // system as a view intent.
                        if(url.indexOf("putong_openad.com")>-1) {
                            String pid= CommFunClass.readValueFromUrlStrByParamName(url,"pid");
                            ShowAdActivity.openAd(getActivity(),pid);
                        }else{
                            Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                            startActivity(intent);
                        }
                        return true;
                    }
                } catch (Exception e) { //防止crash (如果手机上没有安装处理某个scheme开头的url的APP, 会导致crash)
                    // startActivity throws ActivityNotFoundException when no app handles the
                    // scheme; returning false then lets the WebView handle the address itself.
                    return false;
                }

                //其他url在WebView内加载
                view.loadUrl(url);
                return true;
            }
        };
        wvContext.setWebViewClient(client);
        // Loaded after the routing client is installed, so links on the first page already pass
        // through it.
        wvContext.loadUrl(mainUrl);


        //注册广播监听,登录后重新加载页面
        loginReceiver=new LoginReceiver();
        IntentFilter loginFilter = new IntentFilter();
        loginFilter.addAction("android.intent.action.AppLogin");

        // Registered on the application object rather than on the hosting activity, so onDestroy
        // must unregister it to stop the receiver holding this fragment.
        BaseApplication.getInstance().registerReceiver(loginReceiver,loginFilter);

        return view;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        //解注册广播
        BaseApplication.getInstance().unregisterReceiver(loginReceiver);
    }

    @Override
    public boolean onBackPressed() {
        return true;
    }
    //广播接收器
    class LoginReceiver extends BroadcastReceiver{

        /**
         * Re-reads the app config so the address picks up whatever system ID is stored at
         * broadcast time, then reloads; a receiver registered this way runs on the main thread, so
         * the WebView can be used here.
         */
        @Override
        public void onReceive(Context context, Intent intent) {
            final GlobalApp app = GlobalApp.getGlobalApp();
            final BaseAppConfig appSetting= app.GetBaseAppConfig();
            mainUrl=String.format(AppConstants.App_KaoshiUrl,appSetting.getSysID(),vername,app.getMarketver());
            wvContext.loadUrl(mainUrl);
        }

    }

}
