/*
 * Runs a splash screen that counts down and then finishes with RESULT_OK. In onCreate it turns the
 * privacy link into an in-app span. initWelcome then reads the saved welcome setting to show a
 * local or downloaded image, starts a once-per-second timer and launches two background requests.
 * Those requests save filter data and welcome settings through BaseApplication. Worker threads
 * never touch views directly: the timer thread and the image thread send messages to Handlers
 * created in onCreate on the main thread, and those Handlers update the countdown text and the
 * image. Key-ups, back included, are consumed.
 */
package com.zaldevel.putong;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import ui.baseform.WeburlActivity;

public class WelcomeActivity extends BaseActivity
{
    LinearLayout layoutAd;
    ImageView ivWelcome;
    TextView tvWelcometime, tvYansi;

    /**
     * Counts the ticks elapsed so far. The timer task compares it against CloseTime.
     */
    int runCloseTime = 0;  //运行关闭时间
    /**
     * The default of 6 stays in force when no welcome setting is saved, or when parsing fails
     * before the assignment in initWelcome.
     */
    int CloseTime    = 6;   //自动关闭时间（秒）

    String imageDir, imagePath;  //图片保存地址
    String imageUrl;     //图片地址

    /**
     * Base for the request IDs: the filter request sends 891 and the welcome request sends 892.
     */
    int KeyID = 890;    //KeyID标识

    Timer runTimer = new Timer();
    Handler  closehandler   = null;
    Handler getimagehandler  = null;
    //handler类接收数据
    Handler runTimerHandler = null; //时间

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_welcome);

        layoutAd  = (LinearLayout)findViewById(R.id.layoutAd);
        ivWelcome = (ImageView)findViewById(R.id.ivWelcome);
        tvWelcometime = (TextView) findViewById(R.id.tvWelcometime);
        tvYansi  = (TextView)findViewById(R.id.tvYansi);

        String tmpContent = "请您阅读应用&nbsp;<a href='"
                + String.format(AppConstants.App_ShownewsUrl,"1")
                + "'><font color='#ff0000'>隐私政策</font></a>";

        // Html.fromHtml turns the anchor into a URLSpan. The block below swaps each URLSpan for a
        // YsURLSpan over the same range, so a tap opens WeburlActivity instead of the default link
        // handling.
        Spanned mSpanned = Html.fromHtml(tmpContent);
        tvYansi.setText(mSpanned);
        //获得显示内容, 必须! 否则无效
        tvYansi.setMovementMethod(LinkMovementMethod.getInstance());

        //TextView.getText() 返回CharSequence类型, 使用强制转换
        CharSequence text = tvYansi.getText();
        //查看是否为Spanned，这里判断TextView的text是否为Spanned
        if (text instanceof Spannable) {
            //得到text长度
            int end = text.length();
            Spannable sp = (Spannable) tvYansi.getText();

            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans

            for (URLSpan url : urls) {
                YsURLSpan myURLSpan = new YsURLSpan(url.getURL());
                //设置html中对应的url超链接为自定义点击
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //用新的替换text
            tvYansi.setText(style);
        }


        //用于自动关闭
        closehandler = new Handler();
        // handler类接收数据
        runTimerHandler = new Handler()
        {
            // Runs on the main thread, because the Handler was created there. msg.what carries the
            // seconds left, so 5 shows as "5秒".
            public void handleMessage(Message msg)
            {
                // 显示秒数
                tvWelcometime.setText(msg.what + "秒");
            }
        };
        //接收子线程发管传过来的图片消息并设置界面图片
        getimagehandler = new Handler() {
            public void handleMessage(Message msg) {
                // 鉴定Message的值
                if (msg.what == 1) {
                    // 通过Message对象的obj属性获取通过网络得到的数据
                    Bitmap bh = (Bitmap) msg.obj;

                    // 显示欢迎图片并保存到本地
                    ivWelcome.setImageBitmap(bh);
                    // Reached only when the download succeeded (what == 1). Saving to imagePath
                    // lets a later launch take the local branch in initWelcome instead of
                    // downloading.
                    BitmapUtil.saveBitmap(bh, imagePath);
                }
            }
        };

        //初始化欢迎图片
        initWelcome();
    }

    // 初始化欢迎图片
    private void initWelcome()
    {
        try
        {
            BaseAppConfig appconfig = BaseApplication.getInstance().GetBaseAppConfig();
            String welcome = appconfig.getWelcome();  // 图片地址，文件名，显示时间

            // With no saved welcome value, no image is shown and the default CloseTime is kept.
            if(!CommFunClass.IsEmpty(welcome))
            {
                String[] wlist  = welcome.split(",");

                // The welcome value is "imageUrl,fileName,seconds". For example, "…,a.png,6" sets
                // CloseTime to 6. Fewer than three parts or a non-numeric third part throws. The
                // catch then skips the image; the countdown and both network fetches below still run.
                CloseTime       = Integer.parseInt(wlist[2]);

                imageUrl        = wlist[0];
                imageDir        = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead");
                imagePath       = imageDir + wlist[1];

                // Rejects a file name that resolves outside imageDir, such as one containing
                // "../". In that case nothing is loaded or downloaded.
                if(isInsideDir(imageDir, imagePath))
                {
                    // 从网络获取图片
                    if(!new File(imagePath).exists())
                    {
                        // 从网络获取图片
                        getWelcomeImage();
                    }
                    else
                    {
                        // 本地图片文件
                        BitmapFactory.Options options = new BitmapFactory.Options();
                        // Decodes the image at half width and half height, which is a quarter of
                        // the pixels, to save memory.
                        options.inSampleSize = 2;
                        Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
                        ivWelcome.setImageBitmap(bitmap);
                    }
                }
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }

        // 开始自动倒计时关闭欢迎界面时的时间显示
        runTimer.schedule(runTimerTask, 1, 1000);
        //获取过滤信息和欢迎界面参数
        getAppGuolv();
        getAppWelcome();
    }


    // 判断文件路径是否位于指定目录内
    private static boolean isInsideDir(String dir, String path)
    {
        try
        {
            String base = new File(dir).getCanonicalPath();
            String target = new File(path).getCanonicalPath();
            // Appending the separator stops a sibling folder with a shared prefix from passing.
            // With base /sd/ImageHead, /sd/ImageHeadX/a.png fails while /sd/ImageHead/a.png
            // passes. Canonical paths resolve "..", and any IOException counts as outside.
            return target.startsWith(base.endsWith(File.separator) ? base : base + File.separator);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    //运行关闭事件
    private TimerTask runTimerTask = new TimerTask()
    {
        // 每次需要执行的代码放到这里面
        public void run()
        {
            // 运行次数自加
            runCloseTime = runCloseTime + 1;

            // 大于指定时间取消运行
            if (runCloseTime >= CloseTime)
            {
                // 关闭启动界面
                WelcomeActivity.this.setResult(RESULT_OK);
                // 关闭当前界面
                WelcomeActivity.this.finish();
            }
            else
            {
                // This runs on the Timer thread, so the seconds left go to runTimerHandler rather
                // than straight to the TextView. setResult and finish above are also called from
                // this thread.
                int tmpint = CloseTime - runCloseTime;
                // 传送秒数
                runTimerHandler.sendEmptyMessage(tmpint);
            }
        }
    };

    @Override
    protected void onDestroy()
    {
        // Cancelling the task stops further ticks, so no countdown message or finish call comes
        // after the screen is destroyed.
        super.onDestroy();
        // 删除运行倒计时
        runTimerTask.cancel();
    }


    // 屏蔽按键，不允许退出
    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event)
    {
        // Every key-up, back included, is reported as handled.
        switch (keyCode)
        {
            case KeyEvent.KEYCODE_BACK:
                return true;
        }

        return true;
    }

    // 从网络获取过滤信息
    private void getAppGuolv()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String hrxml = null;
                    // The parameter map holds only KeyID, 891 here. Its serialized form is
                    // appended to the URL path, and the POST writes no body.
                    Map paramsf = new HashMap();

                    // 检查网络状态
                    if (NetworkUtils.getCacheNetState())
                    {
                        // 设置当前ID
                        paramsf.put("KeyID",""+(KeyID + 1));
                        // 序列化请求参数
                        hrxml = CommFunClass.getHttpRequestXML(paramsf);

                        // 请求的URL地址
                        String urlpath = AppConstants.App_AppComUrl + "Main/getGuolv/" + hrxml;
                        URL url = new URL(urlpath);

                        // 建立网路访问地址
                        HttpURLConnection conn = (HttpURLConnection)url.openConnection();
                        //设置连接方式：POST
                        conn.setRequestMethod("POST");
                        // 设置读取超时
                        conn.setReadTimeout(5000);

                        // 返回数据
                        if(conn.getResponseCode() == 200)
                        {
                            // 获取输入信息
                            InputStream inStream = conn.getInputStream();

                            //获取可以解析的格式
                            String jxml = CommFunClass.getUTF8String(inStream);

                            // 解析返回信息
                            XmlGetReturn pageReturn = new XmlGetReturn();
                            // The response is read as UTF-8 text, re-encoded with the platform
                            // default charset and parsed into XmlGetReturn. Only a 200 response
                            // gets here. Any failure, including no network, is printed and
                            // dropped.
                            XmlUtils.streamText2Model(new ByteArrayInputStream(jxml.getBytes()), pageReturn);

                            // 保存过滤信息
                            BaseApplication.getInstance().SaveGuolv(pageReturn.Return);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 从网络获取欢迎界面参数
    private void getAppWelcome()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                try
                {
                    String hrxml = null;
                    // Same flow as getAppGuolv, but with KeyID 892 and the getWelcome path. The
                    // parsed result is saved through SaveWelcome.
                    Map  paramsf = new HashMap();

                    // 检查网络状态
                    if (NetworkUtils.getCacheNetState())
                    {
                        // 设置当前ID
                        paramsf.put("KeyID",""+(KeyID + 2));
                        // 序列化请求参数
                        hrxml = CommFunClass.getHttpRequestXML(paramsf);

                        // 请求的URL地址
                        String urlpath = AppConstants.App_AppComUrl
                                + "Main/getWelcome/"
                                + hrxml;
                        URL url = new URL(urlpath);

                        // 建立网路访问地址
                        HttpURLConnection  conn = (HttpURLConnection)url.openConnection();
                        //设置连接方式：POST
                        conn.setRequestMethod("POST");
                        // 设置读取超时
                        conn.setReadTimeout(5000);

                        // 返回数据
                        if(conn.getResponseCode() == 200)
                        {
                            // 获取输入信息
                            InputStream inStream = conn.getInputStream();

                            //获取可以解析的格式
                            String jxml = CommFunClass.getUTF8String(inStream);

                            // 解析返回信息
                            XmlGetReturn pageReturn = new XmlGetReturn();
                            XmlUtils.streamText2Model(new ByteArrayInputStream(jxml.getBytes()), pageReturn);

                            // 保存欢迎界面参数
                            BaseApplication.getInstance().SaveWelcome(pageReturn.Return);
                        }
                    }
                }
                catch(Exception e)
                {
                    e.printStackTrace();
                }
            }
        }.start();
    }

    // 从网络获取图片
    private void getWelcomeImage()
    {
        new Thread()
        {
            @Override
            public void run()
            {
                // 标识图片获取结果
                int flag = 0;
                // flag stays 0 and bitmap stays null unless the network check passes, the GET
                // returns 200 and decoding finishes without throwing.
                Bitmap bitmap = null;

                try
                {
                    // 检查网络状态
                    if (NetworkUtils.getCacheNetState())
                    {
                        // 根据地址创建URL对象(网络定位符)
                        URL url = new URL(imageUrl);

                        // 设置请求方式和请求超时

                        HttpURLConnection openConnection = (HttpURLConnection) url.openConnection();
                        // Sets a 5-second connect timeout for the GET.
                        openConnection.setConnectTimeout(5000);
                        openConnection.setRequestMethod("GET");

                        // 判断请求是否成功 Response Code
                        if (openConnection.getResponseCode() == 200)
                        {
                            // 获取服务器响应返回的输入流
                            InputStream inputStream = openConnection.getInputStream();

                            // 访问成功，利用BitmapFactory来解码图片成Bitmap
                            bitmap = BitmapFactory.decodeStream(inputStream);

                            // 标识图片获取成功
                            flag = 1;
                        }
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                }

                // 创建信息
                Message msg = getimagehandler.obtainMessage();
                // 向Handler发送消息,更新UI
                msg.what = flag;
                msg.obj  = bitmap;

                // 通知Handler进行更新
                getimagehandler.sendMessage(msg);
            }
        }.start();
    }


    /**
     * Replaces the HTML link. A tap makes the widget background transparent and opens the URL in
     * WeburlActivity with the title 隐私政策.
     */
    private class YsURLSpan extends ClickableSpan {
        private String mUrl;

        YsURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            widget.setBackgroundColor(Color.parseColor("#00ffffff"));

            WeburlActivity.openUrl(WelcomeActivity.this,mUrl,"隐私政策");
        }

    }

    private class XyURLSpan extends ClickableSpan {
        private String mUrl;

        XyURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            widget.setBackgroundColor(Color.parseColor("#00ffffff"));

            WeburlActivity.openUrl(WelcomeActivity.this,mUrl,"软件服务协议");
        }

    }
}
