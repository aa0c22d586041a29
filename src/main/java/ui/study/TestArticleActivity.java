/*
 * Runs a timed read-aloud test over one stored article, one paragraph at a time. Loading splits
 * the article text into paragraphs and turns the current one into a list of per-character cells
 * shown in a grid. The start button rebuilds those cells and, through recordHandler, starts the
 * speech engine and a one-second countdown. While the countdown runs, onEvent collects recognized
 * text into ok_result; when time is up, the countdown writes that text character by character onto
 * the Chinese-character cells. Moving between paragraphs keeps a running error count, and the last
 * paragraph's countdown sends the message that turns the count into a percentage shown in a
 * dialog.
 */
package ui.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * Read-aloud test for one article. The text is split into paragraphs. For each paragraph the user
 * records speech with Baidu ASR. When the countdown ends and the speech heard is recognized, the
 * recognized characters are laid over the Chinese characters of the paragraph. At the end, an
 * accuracy score is computed from the number of cells marked unequal.
 */
public class TestArticleActivity extends BaseActivity implements EventListener
{

    TextView tvBack,tvTitle;                //返回键
    TextView tvTestTitle;                     //测试标题
    TextView tvShowTime,tvShowTitle,tvPrev,tvNext;//显示时间、标题、下一步，上一步
    Button ivStartTest;                         //开始测试
    GridView gvTest;                           //显示列表
    ExamineTestContextAdapter testContextAdapter;//每个字的适配器
    String TestId = "",TestType = "";            //测试题ID，和测试类型

    /**
     * Newest partial result from asr.partial; each new partial replaces it, and asr.finish appends
     * whatever it holds to ok_result.
     */
    String final_result = "";
    /**
     * Cleared by the start, previous and next buttons, so it holds only text heard for the
     * paragraph on screen.
     */
    String ok_result = "";                          // 语音识别结果
    Handler recordHandler;//用于录音
    Handler showtimeHandler = new Handler();//显示时间
    String [] contextList ;                                  //长段话，分割为小段
    List<XmlPinyinList> recordContextData;                  //用来显示录音转文字和原来语句对比情况
    XmlTestList XmlTest = new XmlTestList();                      //题目信息
    /**
     * showIndex runs from 0 to showLength - 1; the previous and next buttons stop at those two
     * ends.
     */
    int showLength = 0,showIndex = 0;         //总段数，第几段
    /**
     * contextTime allows half a second per cell, cut to whole seconds; showTime counts the ticks
     * since recording started.
     */
    int showTime = 0,contextTime = 0;         //显示时间，总时间
    int errorNum = 0;                            //失败字的个数
    /**
     * Entry i holds the error total of paragraphs 0 to i-1, written when the user leaves paragraph
     * i forward, so going back can restore it.
     */
    int [] errorNumBefore;                       //每段计入前的失败字个数
    int contextLen = 70;                            //每段的长度
    /**
     * 0 until the first start; after that runnableStartTest sends message 1 instead of 0, which
     * recordHandler treats the same way.
     */
    int testState = 0;                       //测试状态
    EventManager asr;                    //百度语音识别
    /**
     * Set false by asr.begin and asr.partial, and true by asr.finish, start and onPause; the
     * countdown does not end while it is false.
     */
    boolean asrFinish = true;             //听到的话都已识别完
    RotateAnimation animation;
    //开始录音，转字，判定
    private Runnable runnableStartTest = new Runnable() {
        // Posted 100 ms after the start button, or 10 ms after a restart from the result dialog;
        // it triggers recording, then queues the first countdown tick one second later.
        @Override
        public void run() {
            if(testState == 0){
                recordHandler.sendEmptyMessage(0);
                testState = 1;//开始录音
            }else{
                recordHandler.sendEmptyMessage(1);
            }
            showtimeHandler.postDelayed(runnableTime, 1000);

        }
    };
    //倒计时
    private Runnable runnableTime = new Runnable() {
        // Ticks once a second. With contextTime 35 the label counts 34 down to 0, and on the 36th
        // tick the paragraph is closed, unless recognition is still running.
        @Override
        public void run() {
            showTime++;
            if(showTime > contextTime){
                // Speech still being recognised: the stop lets its last result come, and the
                // countdown waits for it a second at a time.
                if(!asrFinish){
                    asr.send("asr.stop", null, null, 0, 0);
                    showtimeHandler.postDelayed(this, 1000);
                    return;
                }
                // Reset here so the next start counts from zero; removeCallbacks also drops any
                // tick that is still queued.
                showTime = 0;
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
                showtimeHandler.removeCallbacks(runnableTime);
                animation.cancel();
                // The recognized text is read only after stopping. ok_result holds what asr.finish
                // has appended, the last speech's result included.
                asr.send("asr.stop", null, null, 0, 0);
                //录音转字结束了
                int index = 0;
                // Recognized characters are laid over hanzi cells in order; non-hanzi cells are
                // skipped without using up a character. With ok_result "你好" and cells 我 ， 很 好, the
                // cells become 你, the unchanged comma, 好, and 空 for the last one, since no
                // character is left for it.
                for(int i=0;i<recordContextData.size();i++){
                    if(recordContextData.get(i).IsHanzi.equals("true")){
                        if(ok_result.length() > index){
                            String tmpStr = "" + ok_result.charAt(index);
                            recordContextData.get(i).TContext = tmpStr;
                        }else{
                            recordContextData.get(i).TContext = "空";
                        }
                        index++;
                    }
                }
                testContextAdapter.notifyDataSetChanged();
                //最后一段读完，完成测试
                if(showIndex+1==showLength){
                    recordHandler.sendEmptyMessage(2);
                }
            }else{
                // Shows the remaining seconds; no further tick is queued once the end branch has
                // run.
                tvShowTime.setText("剩余："+(contextTime-showTime) +" 秒");
                showtimeHandler.postDelayed(this, 1000);
            }

        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testarticle);
        // initView must run first. It creates asr, which the click handlers, onPause and onDestroy
        // use, and it finds the views that initData fills.
        initView();
        initClick();
        initHandler();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Cancelling drops any pending result, so asrFinish is set here by hand instead of by an
        // asr.finish event.
        asr.send("asr.cancel", "{}", null, 0, 0);
        asrFinish = true;//取消后不再有识别结果
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the countdown so it no longer runs once the activity is gone, then cancels
        // recognition and releases this listener.
        showtimeHandler.removeCallbacks(runnableTime);
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
    }

    @Override
    public void onEvent(String name, String param, byte[] data, int offset, int length) {

        // Logs any raw payload that comes with an event, whatever its name.
        if (length > 0 && data.length > 0) {
            CommFunClass.ShowErrorInfo(",语义解析结果：" + new String(data, offset, length));
        }

        if (name.equals("asr.ready")) {
            // 引擎准备就绪，可以开始说话
            CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");

        } else if (name.equals("asr.begin")) {
            // 检测到用户的已经开始说话
            CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
            asrFinish = false;

        } else if (name.equals("asr.end")) {
            // 检测到用户的已经停止说话
            CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
            if (param != null && !param.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + param);
            }

        } else if (name.equals("asr.partial")) {
            // 识别临时识别结果
            CommFunClass.ShowErrorInfo("识别临时识别结果");
            if (param != null && !param.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + param);
            }
            // Each partial replaces the last, so final_result holds the newest text of the
            // utterance in progress.
            final_result = CommFunYuyin.parseAsrPartialJsonData(param);
            asrFinish = false;
        } else if (name.equals("asr.finish")) {
            if (param != null && !param.isEmpty()) {
                CommFunClass.ShowErrorInfo("params :" + param);
            }
            boolean isOk = CommFunYuyin.parseAsrFinishJsonData(param);
            if(isOk){
                // Appends the last partial of each finished utterance: utterances read as "ab" and
                // then "cd" give ok_result "abcd". A finish that parseAsrFinishJsonData rejects
                // adds nothing.
                ok_result = ok_result + final_result;
                CommFunClass.ShowErrorInfo("最终解析结果:"+ok_result);
            }
            // Set even when the result is rejected, so the countdown stops waiting after a
            // rejected utterance too.
            asrFinish = true;
        }
    }
    private void initView(){
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvTitle = (TextView) findViewById(R.id.tvTitle);
        tvTestTitle = (TextView) findViewById(R.id.tvTestTitle);
        gvTest = (GridView) findViewById(R.id.gvTest);
        ivStartTest = (Button) findViewById(R.id.ivStartTest);
        tvShowTime = (TextView) findViewById(R.id.tvShowTime);
        tvShowTitle = (TextView) findViewById(R.id.tvShowTitle);
        tvPrev = (TextView) findViewById(R.id.tvPrev);
        tvNext = (TextView) findViewById(R.id.tvNext);

        // Created once here and reused for every recording; onDestroy cancels it and removes this
        // listener.
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this); //  EventListener 中 onEvent方法

        // 3600000 degrees over 20000000 ms is 0.18 degrees per ms, half a turn a second around the
        // button's centre; the infinite repeat keeps it turning until cancel is called.
        animation = new RotateAnimation(0, 3600000, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(20000000);
        LinearInterpolator linear = new LinearInterpolator();
        animation.setInterpolator(linear);
        animation.setRepeatCount(Animation.INFINITE);	//无限循环
        animation.setRepeatMode(Animation.RESTART);
    }
    private void start(){
        // Cleared before starting, so the countdown waits only if this recording reports speech
        // through asr.begin or asr.partial.
        asrFinish = true;
        CommFunYuyin.StartASR(getApplicationContext(), 0, false, false, asr);
    }
    private void initClick(){
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        //开始测试
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //状态变化
                showTime = 0;
                // Stops any countdown and recording still running from an earlier start, so
                // pressing again restarts the paragraph from a fresh grid.
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
                showtimeHandler.removeCallbacks(runnableTime);
                animation.cancel();
                //停止录音
                asr.send("asr.stop", null, null, 0, 0);

                // Clearing both means text from an earlier attempt is not laid over this one.
                final_result = "";
                ok_result = "";
                //生成显示源内容
                recordContextData = new ArrayList<XmlPinyinList>();
                // The cells are rebuilt from contextList, so characters overlaid by an earlier
                // attempt are discarded.
                String showSomeText = contextList[showIndex];
                for(int i=0;i<showSomeText.length();i++){
                    XmlPinyinList tmp = new XmlPinyinList();
                    tmp.SysID = ""+i;
                    tmp.Context = ""+showSomeText.charAt(i);
                    // A character for which toPinYin returns empty is marked non-hanzi;
                    // runnableTime skips such cells when it overlays text.
                    tmp.Pinyin = CommFunClass.toPinYin(showSomeText.charAt(i));
                    if(CommFunClass.IsEmpty(tmp.Pinyin)){
                        tmp.IsHanzi = "false";
                    }else{
                        tmp.IsHanzi = "true";
                    }
                    recordContextData.add(tmp);
                }
                // Integer division: 70 cells give 35 seconds and 3 cells give 1. A single cell
                // gives 0, so the countdown ends on its first tick.
                contextTime = recordContextData.size()*500/1000;//每个字0.5秒
                testContextAdapter = new ExamineTestContextAdapter(TestArticleActivity.this,recordContextData);
                gvTest.setAdapter(testContextAdapter);

                // Started after a short delay on a fresh Handler; recordHandler then starts the
                // engine and runnableStartTest queues the countdown.
                new Handler().postDelayed(runnableStartTest, 100);



            }
        });
        //上一段
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back is refused on the first paragraph, since errorNumBefore has no entry
                // before index 0.
                if(showIndex == 0){
                    CommFunClass.showShortToast("已经是第一段");
                }else{
                    // This moves back one paragraph; errorNum goes back to its count from before
                    // that paragraph was left, so it is counted once when it is left again.
                    //停止倒计时和录音
                    tvShowTime.setText("");
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
                    showtimeHandler.removeCallbacks(runnableTime);
                    animation.cancel();
                    // Cancel rather than stop, so recognition for the paragraph being left ends
                    // without waiting for a final result.
                    asr.send("asr.cancel", "{}", null, 0, 0);
                    testContextAdapter.notifyDataSetChanged();;
                    final_result = "";
                    ok_result = "";
                    showIndex = showIndex - 1;
                    // With 3 errors at index 0 and 5 at index 1, moving forward twice leaves
                    // errorNumBefore[0]=0, errorNumBefore[1]=3 and errorNum=8; going back to index
                    // 1 sets errorNum to 3.
                    errorNum = errorNumBefore[showIndex];
                    tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");

                    //生成显示源内容
                    recordContextData = new ArrayList<XmlPinyinList>();
                    String showSomeText = contextList[showIndex];
                    for(int i=0;i<showSomeText.length();i++){
                        XmlPinyinList tmp = new XmlPinyinList();
                        tmp.SysID = ""+i;
                        tmp.Context = ""+showSomeText.charAt(i);
                        tmp.Pinyin = CommFunClass.toPinYin(showSomeText.charAt(i));
                        if(CommFunClass.IsEmpty(tmp.Pinyin)){
                            tmp.IsHanzi = "false";
                        }else{
                            tmp.IsHanzi = "true";
                        }
                        recordContextData.add(tmp);
                    }
                    contextTime = recordContextData.size()*500/1000;//每个字0.5秒
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleActivity.this,recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }

            }
        });
        //下一段
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Next is refused on the last paragraph; that paragraph's errors are counted by
                // recordHandler when its countdown ends.
                if(showIndex + 1 == showLength){
                    CommFunClass.showShortToast("已经是最后一段");
                }else{
                    //停止倒计时和录音
                    tvShowTime.setText("");
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
                    showtimeHandler.removeCallbacks(runnableTime);
                    animation.cancel();
                    asr.send("asr.cancel", "{}", null, 0, 0);
                    testContextAdapter.notifyDataSetChanged();
                    // Saved before this paragraph's errors are added, so the previous button can
                    // take them back out.
                    errorNumBefore[showIndex] = errorNum;
                    for(int i=0;i<recordContextData.size();i++){
                        // Each cell whose IsEqual is the string "false" adds one error to the
                        // running total.
                        if(recordContextData.get(i).IsEqual.equals("false")){
                            errorNum++;
                        }
                    }
                    final_result = "";
                    ok_result = "";
                    // The new paragraph starts unrecorded; its cells are rebuilt below, and
                    // recording waits for the start button.
                    showIndex = showIndex + 1;
                    tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");
                    //生成显示源内容
                    recordContextData = new ArrayList<XmlPinyinList>();
                    String showSomeText = contextList[showIndex];
                    for(int i=0;i<showSomeText.length();i++){
                        XmlPinyinList tmp = new XmlPinyinList();
                        tmp.SysID = ""+i;
                        tmp.Context = ""+showSomeText.charAt(i);
                        tmp.Pinyin = CommFunClass.toPinYin(showSomeText.charAt(i));
                        if(CommFunClass.IsEmpty(tmp.Pinyin)){
                            tmp.IsHanzi = "false";
                        }else{
                            tmp.IsHanzi = "true";
                        }
                        recordContextData.add(tmp);
                    }
                    contextTime = recordContextData.size()*500/1000;//每个字0.5秒
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleActivity.this,recordContextData);
                    gvTest.setAdapter(testContextAdapter);
                }

            }
        });

    }
    private void initData(){
        tvTitle.setText("文章练习");
        // Both extras key the lookup; getid returns the title and full text used for the whole
        // test.
        TestId = getIntent().getStringExtra("TestId");
        TestType = getIntent().getStringExtra("TestType");
        XmlTest = TestlistDBUtil.getInstance(this).getid(TestId,TestType);
        tvTestTitle.setText(XmlTest.Title);

        // contextLen, 70, is passed as the paragraph length. The score later divides by the length
        // of the whole text, not of these pieces.
        contextList = CommFunYuyin.parseContextData(XmlTest.Context,contextLen);//把话分割成段
        showLength = contextList.length;
        // One slot per paragraph, all zero at first, so returning to index 0 restores an error
        // count of zero.
        errorNumBefore = new int[showLength];
        tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");

        //生成显示源内容
        recordContextData = new ArrayList<XmlPinyinList>();
        // showIndex is 0 on first load and after the dialog's restart resets it, so this builds
        // the first paragraph.
        String showSomeText = contextList[showIndex];
        for(int i=0;i<showSomeText.length();i++){
            XmlPinyinList tmp = new XmlPinyinList();
            tmp.SysID = ""+i;
            tmp.Context = ""+showSomeText.charAt(i);
            tmp.Pinyin = CommFunClass.toPinYin(showSomeText.charAt(i));
            if(CommFunClass.IsEmpty(tmp.Pinyin)){
                tmp.IsHanzi = "false";
            }else{
                tmp.IsHanzi = "true";
            }
            recordContextData.add(tmp);
        }

        contextTime = recordContextData.size()*500/1000;//每个字0.5秒
        testContextAdapter = new ExamineTestContextAdapter(this,recordContextData);
        gvTest.setAdapter(testContextAdapter);



    }
    /**
     * A message from the start button starts recording for the current paragraph; the one sent
     * when the last paragraph's countdown ends (2) scores the whole test.
     */
    private void initHandler(){
        //开始录音或者结束测试
        recordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                //开始录音，最后一段读完后完成测试，计算错误率
                if(msg.what<2){
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                    ivStartTest.startAnimation(animation);
                    start();//开始录音
                }else{
                    // Adds the last paragraph's errors; the next button added the earlier
                    // paragraphs' errors as it left them.
                    for(int i=0;i<recordContextData.size();i++){
                        if(recordContextData.get(i).IsEqual.equals("false")){
                            errorNum++;
                        }
                    }
                    // Errors per hundred characters of the whole article, rounded half up to two
                    // places and subtracted from 100: 7 errors in 350 characters give 2.00 and a
                    // score of 98.0.
                    double errorDouble = errorNum*100.0/(XmlTest.Context.length());
                    BigDecimal b = new BigDecimal(errorDouble);
                    errorDouble = 100 - b.setScale(2,BigDecimal.ROUND_HALF_UP).doubleValue();
                    new SweetAlertDialog(TestArticleActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("测试结果")
                            .setContentText("测试完成(正确率："+errorDouble+"%)，需要重新测试吗？")
                            .setCancelText("结束")
                            .setConfirmText("测试")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Finishing closes the activity, and onDestroy then stops the
                                    // countdown and the engine.
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // A restart resets the paragraph, error count and testState,
                                    // reloads the article through initData, and starts recording
                                    // the first paragraph without a press of the start button.
                                    showIndex = 0;
                                    testState = 0;
                                    errorNum = 0;
                                    initData();
                                    new Handler().postDelayed(runnableStartTest, 10);
                                    sDialog.dismiss();
                                }
                            })
                            .show();


                }

            }
        };
    }
}
