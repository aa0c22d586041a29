/*
 * Shows a web page in an in-app WebView, with the title on the back control and a progress bar
 * while loading. openUrl passes the address and title as extras. onCreate sets up the WebView,
 * installs the download, progress and link handlers, and loads the page with a Referer header.
 * Links using certain app schemes, mail or phone go to the system through ACTION_VIEW, and other
 * links load in place with the same Referer. The back key closes the screen instead of stepping
 * back through page history.
 */
package ui.baseform;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseConstants;
import com.zaldevel.baseform.R;

import java.util.HashMap;
import java.util.Map;

public class WeburlActivity extends BaseActivity {
    private ProgressBar pgBar;
    private TextView tvBack;
    private WebView wvContext;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.baseform_weburl);

        pgBar = (ProgressBar) findViewById(R.id.pgBar);
        String openUrl = getIntent().getStringExtra("openurl");
        String title = getIntent().getStringExtra("opentitle");
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                WeburlActivity.this.finish();
            }
        });
        // The title extra becomes the text of the back control.
        tvBack.setText(title);
        wvContext = (WebView) findViewById(R.id.wvContext);
        wvContext.getSettings().setJavaScriptEnabled(true);//设置支持javascript脚本
        wvContext.getSettings().setSupportZoom(true);
        // Stops the WebView from offering to store form passwords.
        wvContext.getSettings().setSavePassword(false);
        wvContext.getSettings().setBuiltInZoomControls(true);
        wvContext.setWebViewClient(new WebViewClient() {

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);
                return true;
            }
        });

        wvContext.setDownloadListener(new DownloadListener() {

            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype,
                                        long contentLen) {
                // http and https downloads are handed to an external viewer; others are ignored.
                if (url != null && (url.startsWith("http://") || url.startsWith("https://"))) {
                    // 调用系统浏览器下载
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                    startActivity(intent);
                }
            }
        });

        wvContext.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int progress) {
                // Progress below 5 is drawn as 4, so values 0 to 4 all look the same; at 100 the
                // bar is hidden.
                if (progress < 5) {
                    pgBar.setProgress(4);
                } else {
                    pgBar.setProgress(progress);
                }
                if (progress == 100) {
                    //加载完毕隐藏
                    pgBar.setVisibility(View.GONE);
                }
                super.onProgressChanged(view, progress);
            }
        });

        android.webkit.WebViewClient webViewClient= new android.webkit.WebViewClient(){
            // 应用协议的链接交给系统打开，其余链接带Referer在本页加载
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // Returning false lets the WebView handle the load itself.
                if (url == null) {
                    return false;
                }
                try {
                    // Links in these schemes are opened by the system through ACTION_VIEW instead
                    // of being loaded in the page.
                    if (url.startsWith("weixin://")
                            || url.startsWith("aliplays://")
                            || url.startsWith("tmast://")
                            || url.startsWith("mailto:")
                            || url.startsWith("tel:")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW,
                                Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    // startActivity throws when no app can handle the link; returning false then
                    // leaves the URL to the WebView.
                    return false;
                }
                // Every other link is loaded here with the Referer header set to
                // BaseConstants.App_HomePage, and returning true tells the WebView the load is
                // already handled.
                Map<String, String> mapRecode = new HashMap<String, String>();// header参数
                mapRecode.put("Referer", BaseConstants.App_HomePage);
                view.loadUrl(url, mapRecode);
                return true;

            }
        };


        wvContext.setWebViewClient(webViewClient);
        // The first page load sends the same Referer header as the links followed later.
        Map<String, String> mapRecode = new HashMap<String, String>();// header参数
        mapRecode.put("Referer", BaseConstants.App_HomePage);
        wvContext.loadUrl(openUrl, mapRecode);
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The back key closes the screen instead of going back in the WebView's history; other
        // keys return false without calling super.onKeyDown.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            finish();
            return true;
        }
        return false;
    }

    public static void openUrl(Activity activity, String url, String title){
        // The title goes under "opentitle" and becomes the back control's text; the screen is
        // started with startActivity, so no result comes back.
        Intent intent = new Intent(activity, WeburlActivity.class);
        intent.putExtra("openurl", url);
        intent.putExtra("opentitle", title);
        activity.startActivity(intent);
    }
}
