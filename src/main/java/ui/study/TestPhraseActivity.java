/*
 * Runs a spoken phrase test. The test's text is loaded by the TestId and TestType intent extras
 * and split on spaces into phrases. The phrases are shown sixteen to a page in a grid and read one
 * at a time through the speech recognizer. Starting a page sends an empty message to
 * recordHandler, which highlights the next phrase and starts recognition; each asr.finish event in
 * onEvent stores the result on that phrase and sends the next message, so handler and listener
 * drive each other until the page ends. Paging buttons cancel recognition, count the errors of the
 * page being left and restart the chain on the new page. After the last page is read, the handler
 * tallies the remaining errors and offers a retake.
 */
package ui.study;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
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

import data.adapter.ExamineTestPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;

/**
 * 说明：测试二级词,先展现一段，然后一个一个读,界面按页把词组展现出来
 */

public class TestPhraseActivity extends BaseActivity implements EventListener {

    String TestId = "";//考卷ID
    String TestType = "";//考卷类型
    /**
     * Holds the newest partial recognition text; onEvent copies it onto the current phrase when
     * the engine finishes.
     */
    String final_result="";

    TextView tvBack;//返回
    TextView tvTitle;//标题
    TextView tvTestTitle;//考卷标题

    GridView gvTest;

    Button ivStartTest;//开始测试

    TextView tvShowTitle;//显示标题
    TextView tvPrev;
    TextView tvNext;

    XmlTestList XmlTest=new XmlTestList();
    /**
     * Ceiling of the phrase count over pageSize, set in initData.
     */
    int showLength=0;//总的显示页数
    /**
     * Zero-based; the handler moves it one past the last page, equal to showLength, to trigger the
     * final tally.
     */
    int showIndex=0;//当前显示页
    /**
     * Only the duration of the rotate animation on the start button; recognition is started
     * separately in start().
     */
    int speektime=3500;//每个词组的动画时长
    int pageSize=16;//每页显示的词组个数
    /**
     * Errors from pages already left forward, plus the last page at the end; the final tally
     * divides it by the total phrase count.
     */
    int errorNum=0;//错误词组
    /**
     * One slot per page, sized in initData; tvNext saves errorNum here before adding a page's
     * errors, and tvPrev restores it.
     */
    int[] errorNumBefore;//每页计入前的错误词组数

    List<XmlPinyinList> phraseList;//所有词组条数
    /**
     * Holds the same XmlPinyinList objects as phraseList, so results written through it stay on
     * phraseList too.
     */
    List<XmlPinyinList> recordPhraseData;//当前显示记录测试结果数据
    ExamineTestPhraseAdapter testPhraseAdapter;

    int testState=0;//0：未测试，1：测试中
    /**
     * Index in recordPhraseData of the phrase being read; -1 means none yet, and the handler
     * increments it before use.
     */
    int recordPhraseCurrent=-1;
    EventManager asr;
    Handler recordHandler;

    /**
     * The testState check keeps repeated presses of start from launching a second reading chain
     * while one is running.
     */
    private Runnable runnableStartTest= new Runnable(){
        public void run() {
            if(testState==0) {
                recordHandler.sendEmptyMessage(0);
                testState=1;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testphrase);
        // Views must be bound before initClick attaches listeners to them, and recordHandler must
        // exist before any click can send to it.
        initView();
        initClick();
        initHandler();
        initData();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Pausing cancels any recognition in progress. The reading chain does not restart on its
        // own when the screen resumes; start reads on from the phrase that was cut off.
        asr.send("asr.cancel", "{}", null, 0, 0);
        if(testState==1){
            testState=0;
            recordPhraseCurrent--;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling and then unregistering stops the engine from calling onEvent on a destroyed
        // activity.
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);


    }
    /**
     * 语音识别监听回调
     */
    @Override
    public void onEvent(String name, String params, byte[] data, int offset, int length) {

        // Logs the raw payload attached to any event, decoded with the platform default charset.
        if (length > 0 && data.length > 0)
            CommFunClass.ShowErrorInfo(", 语义解析结果：" + new String(data, offset, length));

        if (name.equals("asr.ready")) {
            // 引擎准备就绪，可以开始说话
            CommFunClass.ShowErrorInfo("引擎准备就绪，可以开始说话");
        } else if (name.equals("asr.begin")) {
            CommFunClass.ShowErrorInfo("检测到用户的已经开始说话");
        } else if (name.equals("asr.end")) {
            CommFunClass.ShowErrorInfo("检测到用户的已经停止说话");
            if (params != null && !params.isEmpty())
                CommFunClass.ShowErrorInfo("params :" + params);
        } else if (name.equals("asr.partial")) {
            // 识别临时结果回调，记录当前识别内容
            CommFunClass.ShowErrorInfo("识别临时结果回调");
            if (params != null && !params.isEmpty())
                CommFunClass.ShowErrorInfo("params :" + params);
            // Each partial result replaces the last, so final_result ends as the newest text heard
            // before the engine finishes.
            final_result = CommFunYuyin.parseAsrPartialJsonData(params);
        } else if (name.equals("asr.finish")) {
            //识别结果回调
            asr.send("asr.stop", null, null, 0, 0);

            if (params != null && !params.isEmpty())
                CommFunClass.ShowErrorInfo("params :" + params);

            // On success the last partial text becomes the phrase's answer; otherwise 无 is stored.
            // Both paths send the next message, so a failed phrase does not stall the page.
            if(CommFunYuyin.parseAsrFinishJsonData(params)==true){
                // recordPhraseCurrent points at the phrase being read when the engine finishes: a
                // page change cancels the recognition before it resets the cursor to -1.
                recordPhraseData.get(recordPhraseCurrent).TContext=final_result;
                recordHandler.sendEmptyMessage(0);
                CommFunClass.ShowErrorInfo("最终解析结果:"+final_result);
            }else{
                recordPhraseData.get(recordPhraseCurrent).TContext="无";
                recordHandler.sendEmptyMessage(0);
            }
        }
    }
    /**
     * 初始化所有控件
     */
    private void initView() {

        tvBack=(TextView)findViewById(R.id.tvBack);
        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTestTitle=(TextView)findViewById(R.id.tvTestTitle);

        gvTest = (GridView) findViewById(R.id.gvTest);

        ivStartTest=(Button)findViewById(R.id.ivStartTest);

        tvShowTitle=(TextView)findViewById(R.id.tvShowTitle);
        tvPrev=(TextView)findViewById(R.id.tvPrev);
        tvNext=(TextView)findViewById(R.id.tvNext);

        // Recognition events from this manager arrive in onEvent; the manager is cancelled in
        // onPause and onDestroy.
        asr = EventManagerFactory.create(this, "asr");
        asr.registerListener(this); //  EventListener 中 onEvent方法

    }
    /**
     * 开始说话
     */
    private void start() {
        // Starts one recognition session on asr; its asr.finish event is what advances the handler
        // to the next phrase.
        CommFunYuyin.StartASR(getApplicationContext(),1400,false,false,asr);

    }
    /**
     * 初始化所有事件控件
     */
    private void initClick() {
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
                // The Handler is created on the main thread, so runnableStartTest runs there 10 ms
                // later.
                Handler handler = new Handler();
                handler.postDelayed(runnableStartTest, 10);
            }
        });
        //前一页
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // showIndex is zero-based, so 0 is the first page.
                if(showIndex==0)
                    CommFunClass.showShortToast("已经是第一段");
                else{

                    testPhraseAdapter.notifyDataSetChanged();
                    asr.send("asr.cancel", "{}", null, 0, 0);

                    showIndex--;
                    // The page gone back to is counted again when it is left forward.
                    errorNum=errorNumBefore[showIndex];
                    if(showLength>showIndex){
                        tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");

                        recordPhraseCurrent=-1;
                        recordPhraseData=new ArrayList<XmlPinyinList>();
                        for (int i = 0; i <pageSize; i++) {
                            // Page p holds phraseList indices p*16 to p*16+15; the break ends a
                            // short last page, e.g. page index 2 of 35 phrases holds 32 to 34.
                            int indexv= showIndex*pageSize+i;
                            if(phraseList.size()<=indexv)
                                break;
                            recordPhraseData.add(phraseList.get(indexv));
                        }
                        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseActivity.this, recordPhraseData);
                        gvTest.setAdapter(testPhraseAdapter);
                    }
                    // Sends the first phrase of the new page straight to the handler, so changing
                    // page starts reading without pressing start.
                    recordHandler.sendEmptyMessage(0);
                }
            }
        });
        //后一页
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page is reached when showIndex+1 equals showLength. Moving past it is
                // blocked here; the handler moves past it for the final tally once that page has
                // been read.
                if(showIndex+1==showLength){
                    CommFunClass.showShortToast("已经是最后一段");
                }else{

                    //统计上一页的错误词组数
                    testPhraseAdapter.notifyDataSetChanged();
                    asr.send("asr.cancel", "{}", null, 0, 0);
                    // Wrong answers on the page being left are added to errorNum before the page
                    // changes. Going back with tvPrev restores the count from before, so a page
                    // that is reread and then left forward again is counted once.
                    errorNumBefore[showIndex]=errorNum;
                    for (int i = 0; i < recordPhraseData.size(); i++) {
                        // Each phrase whose IsEqual is "false" counts as one error; any other
                        // value counts as correct.
                        if(recordPhraseData.get(i).IsEqual.equals("false"))
                            errorNum++;
                    }

                    showIndex++;
                    if(showLength>showIndex){
                            tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");

                            recordPhraseCurrent=-1;
                            recordPhraseData=new ArrayList<XmlPinyinList>();
                            for (int i = 0; i <pageSize; i++) {
                                int indexv= showIndex*pageSize+i;
                                if(phraseList.size()<=indexv)
                                    break;
                                recordPhraseData.add(phraseList.get(indexv));
                            }
                            testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseActivity.this, recordPhraseData);
                            gvTest.setAdapter(testPhraseAdapter);

                    }
                    // As with going back, this starts reading the new page's first phrase at once.
                    recordHandler.sendEmptyMessage(0);
                }
            }
        });
    }

    /**
     * 初始化数据
     */
    private void initData() {

        tvTitle.setText("词组练习");

        TestId=getIntent().getStringExtra("TestId");
        TestType=getIntent().getStringExtra("TestType");

        // Loads the test record; its Title heads the screen and its Context holds the phrases
        // separated by spaces.
        XmlTest=TestlistDBUtil.getInstance(this).getid(TestId,TestType);
        tvTestTitle.setText(XmlTest.Title);

        phraseList=new ArrayList<>();
        // Each space-separated token becomes one phrase, and SysID records its position in
        // phraseList.
        String[] strcontext=XmlTest.Context.split(" ");
        for (int i = 0; i < strcontext.length; i++) {
            XmlPinyinList xmlPinyin=new XmlPinyinList();
            xmlPinyin.SysID=""+i;
            xmlPinyin.Context=strcontext[i];
            xmlPinyin.TContext="";
            phraseList.add(xmlPinyin);
        }

        //总共显示页数
        showLength=phraseList.size()/pageSize;
        // Adds a page for a remainder: 35 phrases give 2 from integer division, and 35 > 32 raises
        // it to 3.
        if(phraseList.size()>pageSize*showLength)
            showLength=showLength+1;
        // Reallocated on every initData call, so a retake starts with zeroed per-page counts.
        errorNumBefore=new int[showLength];

        tvShowTitle.setText("第"+(showIndex+1)+"段/共"+showLength+"段");

        recordPhraseData=new ArrayList<XmlPinyinList>();
        // Fills the first page with no offset, since showIndex is 0 whenever initData runs.
        for (int i = 0; i < pageSize; i++) {
            if(phraseList.size()<=i)
                break;
            recordPhraseData.add(phraseList.get(i));
        }
        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseActivity.this, recordPhraseData);
        gvTest.setAdapter(testPhraseAdapter);
    }

    private void initHandler() {
        // Created with no looper during onCreate, so messages are handled on the main thread.
        recordHandler=new Handler(){
            @Override
            public void handleMessage(Message msg) {
            // While showIndex names a real page, each message reads the next phrase; once it
            // passes the last page, the message runs the final tally.
            if(showLength>showIndex) {
                    recordPhraseCurrent++;
                    // Once the last phrase on the page has been read, the cursor goes back to -1
                    // and testState returns to 0. The user must press start again, or change page,
                    // to continue; after the last page the tally follows.
                    if (recordPhraseCurrent < recordPhraseData.size()) {
                        testState=1;
                        // Tells the adapter which phrase to highlight before the grid is redrawn.
                        testPhraseAdapter.setmCurrentLen(recordPhraseCurrent);
                        testPhraseAdapter.notifyDataSetChanged();

                        RotateAnimation rotate = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotate.setDuration(speektime);

                        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                        ivStartTest.startAnimation(rotate);

                        // 开始语音识别当前词组
                        start();

                    } else {
                        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);

                        testState=0;

                        recordPhraseCurrent=-1;

                        testPhraseAdapter.notifyDataSetChanged();
                        // 最后一页读完，转入测试结果统计
                        if(showIndex+1==showLength){
                            // With 3 pages, showIndex goes from 2 to 3, which fails
                            // showLength>showIndex on the next message and reaches the tally.
                            showIndex++;
                            recordHandler.sendEmptyMessage(0);
                        }
                    }
                } else{
                    //进行测试结果统计
                    for (int i = 0; i < recordPhraseData.size(); i++) {
                        // Only the last page is counted here; earlier pages were added to errorNum
                        // when tvNext left them, and tvNext cannot leave the last page.
                        if(recordPhraseData.get(i).IsEqual.equals("false"))
                            errorNum++;
                    }
                    //一次考试完，测试结果判断
                    double dv=errorNum*100.0 / phraseList.size();//按词组的错误率
                    // Accuracy is 100 minus the error rate, rounded half-up to two places: 4
                    // errors of 35 give 100 - 11.4286 = 88.5714, shown as 88.57.
                    BigDecimal db = new BigDecimal(100-dv);
                    dv = db.setScale(2, BigDecimal.ROUND_HALF_UP).doubleValue();
                    SweetAlertDialog pDialog =new SweetAlertDialog(TestPhraseActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("测试结果")
                            .setContentText("测试完成(正确率："+dv+"%)，需要重新测试吗？")
                            .setCancelText("结束")
                            .setConfirmText("测试")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Ends the activity; the dialog is dismissed after the finish
                                    // is requested.
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    // Resets the page, cursor, state and counters before initData
                                    // reloads the phrases from the database, so the retake starts
                                    // on page 1 with fresh results.
                                    showIndex=0;
                                    recordPhraseCurrent=-1;
                                    testState=0;
                                    errorNum=0;

                                    initData();

                                    Handler handler = new Handler();
                                    // testState is 0 again, so the posted runnable passes its
                                    // guard and starts reading page 1.
                                    handler.postDelayed(runnableStartTest, 10);

                                    sDialog.dismiss();
                                }
                            });
                    pDialog.show();
                }
            }
        };
    }
}
