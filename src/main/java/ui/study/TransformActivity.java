/*
 * Turns live speech into text through a speech SDK EventManager created in initView with this
 * activity as its listener. One button toggles between idle and listening and drives the spinning
 * icon. onEvent logs each engine event, keeps the latest partial result, and on a successful
 * finish hands that text to CommFunClass.addFileAudio. onDestroy cancels recognition and
 * unregisters the listener.
 */
package ui.study;

import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.TextView;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;
import com.zaldevel.yuyin.CommFunYuyin;

public class TransformActivity extends BaseActivity implements EventListener {

    TextView tvBack;//返回
    TextView tvTitle;//标题
    RotateAnimation animation;//动画
    Button ivStartTest;//测试按钮
    /**
     * Holds the most recent partial recognition text; each asr.partial event overwrites it, so at
     * asr.finish it holds the last partial result.
     */
    String final_result = "";
    EventManager asr;
    /**
     * 0 means idle and 1 means listening; the button and a failed finish are the only places that
     * change it.
     */
    int testState = 0;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_transform);
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

        //停止录音
        asr.send("asr.cancel", "{}", null, 0, 0);
        //清除监听器
        asr.unregisterListener(this);
    }


    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        // Any binary payload that comes with an event is decoded with the platform charset and
        // logged.
        if (length > 0 && data.length > 0) {
            String logTxt = ", 语义解析结果：" + new String(data, offset, length);
            CommFunClass.ShowErrorInfo(logTxt);
        }

        // 引擎准备就绪，可以开始说话
        if (name.equals("asr.ready")) {
            String logTxt = "引擎准备就绪，可以开始说话";
            CommFunClass.ShowErrorInfo(logTxt);
        }
        // 检测到说话开始
        else if (name.equals("asr.begin")) {
            String logTxt = "检测到用户的已经开始说话";
            CommFunClass.ShowErrorInfo(logTxt);
        }
        // 检测到静音点，说话完成
        else if (name.equals("asr.end")) {
            String logTxt = "检测到用户的已经停止说话";
            CommFunClass.ShowErrorInfo(logTxt);
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
        }
        // 临时识别结果
        else if (name.equals("asr.partial")) {
            String logTxt = "识别临时识别结果";
            CommFunClass.ShowErrorInfo(logTxt);

            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // Parses the partial JSON in params; only the text it returns is kept.
            final_result = CommFunYuyin.parseAsrPartialJsonData(params);
        }
        // 识别结束
        else if (name.equals("asr.finish")) {
            if (params != null && !params.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + params);
            }
            // On success the last partial text, not anything parsed from the finish params, is
            // what gets saved.
            boolean isOk = CommFunYuyin.parseAsrFinishJsonData(params);//最终识别结果
            if (isOk) {
                CommFunClass.addFileAudio(final_result);
            } else {
                // A failed finish ends recognition by itself: back to idle, so the next tap starts.
                testState = 0;
                animation.cancel();
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
            }
        }
    }

    //绑定控件
    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);
        ivStartTest = findViewById(R.id.ivStartTest);

        //初始化EventManager对象
        asr = EventManagerFactory.create(this, "asr");
        //注册自己的输出事件类
        asr.registerListener(this);

        // 3600000 degrees over 20000000 ms is 0.18 degrees per millisecond, one turn every 2
        // seconds, and the long duration keeps restarts rare.
        animation = new RotateAnimation(0, 3600000,
                Animation.RELATIVE_TO_SELF, 0.5f,
                Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(20000000);
        LinearInterpolator lin = new LinearInterpolator();//匀速
        animation.setInterpolator(lin);
        animation.setRepeatCount(Animation.INFINITE);//设置重复次数 -1表示无限重复
        animation.setRepeatMode(Animation.RESTART);// 设置动画重复模式:重新开始

    }

    //绑定事件
    private void initClick() {
        //返回键
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        //控制开始与停止
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starting updates the icon and state before the engine is asked to listen;
                // stopping resets them and sends asr.stop, leaving the engine to finish.
                if (testState == 0) {
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                    ivStartTest.startAnimation(animation);
                    testState = 1;
                    CommFunYuyin.StartASR(getApplicationContext(),0,false,false,asr);
                } else {
                    testState = 0;
                    animation.cancel();
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
                    asr.send("asr.stop", null, null, 0, 0);
                }
            }
        });
    }

    //绑定值
    private void initData() {
        tvTitle.setText("音频转文字");
    }
}
