/*
 * Shows one course's web page in a WebView. The course id and name come from intent extras or, if
 * the id is empty, from the query of the intent's data URI. onCreate runs its setup steps in a
 * fixed order: find the views, build the course URL and set the title, configure the WebView and
 * its callbacks, and only then wire the back button and load the page with a Referer header. Links
 * using the listed app URL schemes, and https downloads, leave the WebView through ACTION_VIEW
 * intents. Every other link is reloaded with the same Referer header.
 */
package ui.mainfragment;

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
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;

import java.util.HashMap;
import java.util.Map;

public class CourseListActivity extends BaseActivity {

    private ProgressBar pgBar;
    private TextView tvBack, tvTitle;
    /**
     * Filled by initData; mainurl must be set before initClick loads it.
     */
    private String CourseID, CourseName, mainurl;
    private WebView wvContext;

    private long openActivity = 0;
    private int openActivity_Timeout = 1000;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.jiaochen_courselist);
        // initView has to come first because initData writes the course name into tvTitle.
        initView();
        initData();
        // Callbacks are installed before initClick issues the first loadUrl, so the first page's
        // progress and links already pass through them.
        initWebView();
        initClick();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        switch(keyCode){
            case KeyEvent.KEYCODE_BACK:// 返回键
                this.finish();
                return true;
        }
        return false;
    }

    private void initView() {
        pgBar = (ProgressBar) findViewById(R.id.pgBar);
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        wvContext = (WebView) findViewById(R.id.wvContext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A URL containing "CourseBuy" steps back one history entry and keeps the button
                // visible. Any other page closes the activity.
                String url = wvContext.getUrl();
                if (url.indexOf("CourseBuy") > -1) {
                    wvContext.goBack();
                    tvBack.setVisibility(View.VISIBLE);
                } else {
                    finish();
                }
            }
        });
        // The first page load happens here, after initData has built mainurl, with Referer set to
        // the home page address.
        Map<String, String> extraHeaders = new HashMap<String, String>();
        extraHeaders.put("Referer", AppConstants.App_HomePage);
        wvContext.loadUrl(mainurl, extraHeaders);
    }

    private void initWebView() {
        WebSettings webSettings = wvContext.getSettings();
        webSettings.setJavaScriptEnabled(true); //启动JS脚本
        webSettings.setSupportZoom(true); // 是否可以缩放
        wvContext.getSettings().setSavePassword(false); // 设置是否保存密码
        wvContext.getSettings().setBuiltInZoomControls(true); // 启用内置缩放装置

        wvContext.setWebViewClient(new WebViewClient() {
            //设置加载前的函数
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                // A null URL returns false, so the WebView handles the navigation itself.
                if (url == null) {
                    return false;
                }

                // Listed app schemes go to whatever activity handles ACTION_VIEW for them. If
                // parsing or startActivity throws, for example when no app handles the scheme,
                // returning false lets the WebView try the URL.
                try {
                    // 实现微信、支付宝、淘宝等APP的调用
                    if (url.startsWith("weixin://")
                            || url.startsWith("aliplays://")
                            || url.startsWith("tmast://")
                            || url.startsWith("taobao://")
                            || url.startsWith("zhappurl://")) {
                        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        startActivity(intent);
                        return true;
                    }
                } catch (Exception e) {
                    return false;
                }

                // Every other link is loaded by hand so the Referer header goes with it. Returning
                // true keeps the WebView from also starting its own load.
                Map<String, String> extraHeaders = new HashMap<String, String>();
                extraHeaders.put("Referer", AppConstants.App_HomePage);
                wvContext.loadUrl(url, extraHeaders);
                return true;
            }
        });

        // 下载文件直接用”浏览器”打开下载
        wvContext.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition, String mimetype, long contentLength) {
                // Only https download URLs are passed to an external viewer. Null and every other
                // scheme are ignored, so nothing is downloaded.
                if (url != null && url.startsWith("https://")) {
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
    }

    private void initData() {
        // Extras are read first; openCourseList below sets both of them.
        CourseID = getIntent().getStringExtra("CourseID");
        CourseName = getIntent().getStringExtra("CourseName");

        // 如果获取参数是空，那就可能通过其他渠道打开页面，再来获取参数
        if (CommFunClass.IsEmpty(CourseID)){
            Intent mpIntent = getIntent(); // 获取已有的intent对象
            Uri mpuri = mpIntent.getData(); // 获取intent里面的数据对象Data

            // When the activity is opened from a URI, it uses the lower-case query keys, which
            // differ from the extra names.
            CourseID = mpuri.getQueryParameter("courseid");
            CourseName = mpuri.getQueryParameter("coursename");
        }

        GlobalApp mp = GlobalApp.getGlobalApp();
        BaseAppConfig appconfig = mp.GetBaseAppConfig();
        // The URL appends the system id, a fixed app name, the course id and the market version as
        // query values. For course id 7 the tail reads "&courseid=7&marketver=" followed by the
        // market version.
        mainurl = AppConstants.App_HomePage +
                "indexrun.php?s=/AppCom/Course/CourseRead.html&userid=" + appconfig.getSysID() +
                "&appname=putong" + "&courseid="+CourseID + "&marketver="+mp.getMarketver();
        tvTitle.setText(CourseName);
    }

    /**
     * Starts this activity with the two extras that initData reads first. If CourseID is null or
     * empty, initData reads the intent's data URI instead.
     */
    public static void openCourseList(Activity activity, String CourseID, String CourseName) {
        Intent newintent = new Intent(activity, CourseListActivity.class);
        newintent.putExtra("CourseID", CourseID);
        newintent.putExtra("CourseName", CourseName);
        activity.startActivity(newintent);
    }
}
