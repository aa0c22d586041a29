/*
 * Shows the privacy consent screen. initView fills the intro with two links, rewritten to open in
 * WeburlActivity, and adds a static HTML line about recording and storage permissions. Agreeing
 * finishes the screen, saves the consent flag and reports consent to MobSDK. Declining kills the
 * app's process.
 */
package com.zaldevel.putong;

import android.graphics.Color;
import android.os.Bundle;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.mob.MobSDK;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;

/**
 * 描述： 隐私界面
 */
public class YinsiActivity extends BaseActivity
{
    Button btnOk, btnCancel;
    TextView tvYinsi0, tvYinsi1, tvYinsi2, tvYinsi3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_yinsi);

        initView();
        initClick();
    }

    // 界面初始化
    private void initView() {
        btnOk    = findViewById(R.id.btnOk);
        btnCancel= findViewById(R.id.btnCancel);
        tvYinsi0 = findViewById(R.id.tvYinsi0);
        tvYinsi1 = findViewById(R.id.tvYinsi1);
        tvYinsi2 = findViewById(R.id.tvYinsi2);
        tvYinsi3 = findViewById(R.id.tvYinsi3);

        //===============================================================
        // 软件服务协议和应用隐私协议
        String yinsiUrl = String.format(AppConstants.App_ShownewsUrl,"1");
        // The service agreement link formats App_ShownewsUrl with "12". The privacy link formats
        // it with "1", the same URL WelcomeActivity links to.
        String tmpContent = "感谢您使用学好普通话!在您使用服务前，请仔细阅读"
                + "<a href='" + String.format(AppConstants.App_ShownewsUrl,"12") +  "'><font color='#00ffff'>《软件服务协议》</font></a>&nbsp;&nbsp;&nbsp;&nbsp;"
                + "<a href='" + yinsiUrl +  "'>"
                + "<font color='#00ffff'>《应用隐私协议》</font></a>，以便您能更好地行使个人权利和保护个人信息。为了更好地为您服务，特向您说明如下:";

        // Same span swap as in WelcomeActivity: each URLSpan from Html.fromHtml is replaced by a
        // YsURLSpan over the same range. LinkMovementMethod makes those spans respond to taps.
        Spanned mSpanned = Html.fromHtml(tmpContent);
        tvYinsi0.setText(mSpanned);
        //获得显示内容, 必须! 否则无效
        tvYinsi0.setMovementMethod(LinkMovementMethod.getInstance());

        //TextView.getText() 返回CharSequence类型, 使用强制转换
        CharSequence text = tvYinsi0.getText();
        //查看是否为Spanned，这里判断TextView的text是否为Spanned
        if (text instanceof Spannable)
        {
            //得到text长度
            int end = text.length();
            Spannable sp = (Spannable) tvYinsi0.getText();

            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);

            SpannableStringBuilder style = new SpannableStringBuilder(text);
            style.clearSpans();//should clear old spans

            for (URLSpan url : urls)
            {
                YsURLSpan myURLSpan = new YsURLSpan(url.getURL());
                //设置html中对应的url超链接为自定义点击
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            //用新的替换text
            tvYinsi0.setText(style);
        }

        tmpContent = "1、为实现朗读测评，我们需要<strong>获取本机录音权限</strong>；为实现音频缓存，我们需要<strong>获取本机存储权限</strong>；所有获取权限描述和用途在隐私协议中有详细说明；";
        // This text has no links, so it keeps the plain spans from fromHtml and needs no movement
        // method.
        tvYinsi1.setText(Html.fromHtml(tmpContent));
    }

    private void initClick() {
        // 不同意，直接关闭
        btnCancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Declining ends the whole process, not just this screen, so SaveIfYinsi is never
                // called.
                android.os.Process.killProcess(android.os.Process.myPid());
                System.exit(0);
            }
        });

        // 同意，保存并关闭界面
        btnOk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // finish only schedules the close, so the save and the MobSDK call below still run
                // within this click.
                YinsiActivity.this.finish();
                BaseApplication.getInstance().SaveIfYinsi(true);

                //mob需要的隐私同意设置
                //收集同意
                MobSDK.submitPolicyGrantResult(true, null);
            }
        });
    }



    /**
     * Both intro links use this span, so each opens with the same title, 软件协议.
     */
    private class YsURLSpan extends ClickableSpan {
        private String mUrl;

        YsURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            widget.setBackgroundColor(Color.parseColor("#00ffffff"));
            WeburlActivity.openUrl(YinsiActivity.this,mUrl,"软件协议");
        }

    }

}
