/*
 * Runs the timed passage-reading part of an exam. It loads the exam text from the local database
 * and splits it into segments, showing each one as a grid of characters. For each segment it runs
 * speech recognition while a countdown runs, then places the recognized characters onto the
 * Chinese-character cells and adds that segment's mismatches to errorNum. Control passes in a
 * loop: runnableStartTest messages recordHandler, which starts recognition; runnableTime counts
 * down, fills the grid and queues runnableStartTest again. After the last segment, postExamine
 * sends all three scores to the server, and postExaminehandler opens the result screen. onEvent
 * fills ok_result, which both the countdown and the button tap read.
 */
package ui.kaoshi;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.baidu.speech.EventListener;
import com.baidu.speech.EventManager;
import com.baidu.speech.EventManagerFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.ExamineDBUtil;
import data.entity.XmlExamine;
import data.entity.XmlPinyinList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.WeburlActivity;

/**
 * Speech recognition events arrive through onEvent because initView registers this activity as the
 * listener of the asr manager.
 */
public class TestContextExamineActivity extends BaseActivity implements EventListener {
    TextView tvBack,tvMenu,tvTitle,tvTestTitle;
    GridView gvTest;
    Button ivStartTest;
    TextView tvShowTime;
    RotateAnimation animation;

    /**
     * contextList holds the segments, showIndex is the one on screen and showLength is their
     * count, so the title reads, for example, "2/3" while the second of three segments is shown.
     */
    String[] contextList;
    String ExamId="",WordNum="",PhraseNum="";
    /**
     * final_result holds the latest partial recognition text, and ok_result accumulates every
     * finished phrase of the current segment; recordHandler clears both before it builds the next
     * segment.
     */
    String final_result="";
    String ok_result="";
    /**
     * Holds one item per character of the current segment. It is replaced rather than cleared for
     * each segment, together with a new adapter.
     */
    List<XmlPinyinList> recordContextData;
    ExamineTestContextAdapter testContextAdapter;
    Handler recordHandler;
    XmlExamine XmlExam=new XmlExamine();
    int showLength=0,showIndex=0;
    //语音播放时历时；答题时的时间；错过错误数
    int showTime=0,contextTime=0;
    /**
     * contextLen is the segment length passed to parseContextData. testState stays 0 until the
     * first segment starts, and errorNum keeps adding up across all segments.
     */
    int errorNum=0,contextLen=70,testState=0;
    String wordResult="",phraseResult="";
    EventManager asr;

    Handler showtimeHandler=new Handler();
    private Runnable runnableStartTest = new Runnable() {
        @Override
        public void run() {

            // Only the first run sends 0, which starts the segment already on screen without
            // advancing. Every later run sends 1, which either advances to the next segment or
            // ends the exam.
            if(testState==0) {
                recordHandler.sendEmptyMessage(0);
                testState=1;
            }
            else
                recordHandler.sendEmptyMessage(1);

            // This countdown is posted even when message 1 ends the exam. Both handlers are
            // created on the main thread, so the message is handled after this post, and
            // recordHandler can still remove the countdown.
            showtimeHandler.postDelayed(runnableTime,1000);
        }
    };

    private Runnable runnableTime = new Runnable() {
        @Override
        public void run() {
            showTime++;
            // Ticks once a second. With contextTime 35, the label counts from 34 down to 0, and
            // the 36th tick closes the segment, about 36 seconds after runnableStartTest ran.
            if(showTime>contextTime) {
                showTime=0;
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
                showtimeHandler.removeCallbacks(runnableTime);
                animation.cancel();
                // Recognized characters go in order to Chinese-character cells only. Punctuation
                // cells are skipped without using up a character, surplus characters are dropped,
                // and cells left without a character are emptied. For example, the cells
                // character, comma, character with a one-character ok_result fill the first cell
                // and blank the third.
                int index=0;
                for (int i=0;i<recordContextData.size();i++){
                    if(recordContextData.get(i).IsHanzi.equals("true")) {
                        if(ok_result.length()>index) {
                            String context = ""+ok_result.charAt(index);
                            recordContextData.get(i).TContext=context;
                        }
                        else
                            recordContextData.get(i).TContext="";
                        index++;
                    }
                }
                testContextAdapter.notifyDataSetChanged();
                // Leaves a three-second pause before the next segment starts or the exam ends.
                showtimeHandler.postDelayed(runnableStartTest,3000);
            }
            else {
                tvShowTime.setText("剩余：" + (contextTime - showTime)+" 秒");
                showtimeHandler.postDelayed(this, 1000);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request is made before the layout exists. The handler it receives looks
        // up the banner views with findViewById, and those views exist only once setContentView
        // has run.
        PermissionNewUtils.settingPermissionNew(TestContextExamineActivity.this, PermissionNewUtils.code_permission_RECORD_AUDIO, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examine_testcontext);
        initView();
        initClick();
        initHandler();
        initData();

        // The first segment starts one second after creation.
        showtimeHandler.postDelayed(runnableStartTest,1000);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开时停止倒计时、未执行的消息和语音识别
        showtimeHandler.removeCallbacksAndMessages(null);
        recordHandler.removeCallbacksAndMessages(null);
        // Recognition is cancelled while this activity is still registered, and only then is the
        // listener removed.
        asr.send("asr.cancel", "{}", null, 0, 0);
        asr.unregisterListener(this);
    }

    private void initView() {
        tvBack=findViewById(R.id.tvBack);
        tvMenu=findViewById(R.id.tvMenu);
        tvTitle=findViewById(R.id.tvTitle);
        tvTestTitle=findViewById(R.id.tvTestTitle);
        gvTest=findViewById(R.id.gvTest);
        ivStartTest=findViewById(R.id.ivStartTest);
        tvShowTime=findViewById(R.id.tvShowTime);
        asr=EventManagerFactory.create(this, "asr");
        asr.registerListener(this);

        // 3,600,000 degrees over 20,000,000 ms is 0.18 degrees per ms, or one full turn every two
        // seconds. It is linear and repeats without end, so the button keeps spinning until
        // cancel() is called.
        animation = new RotateAnimation( 0, 3600000, Animation.RELATIVE_TO_SELF,
                0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(20000000);
        LinearInterpolator lir = new LinearInterpolator();
        animation.setInterpolator(lir);
        animation.setRepeatCount( Animation.INFINITE );
        animation.setRepeatMode( Animation.RESTART );
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url=String.format(AppConstants.App_HelpShowUrl,"140");
                WeburlActivity.openUrl(TestContextExamineActivity.this, url, "应用帮助");
            }
        });

        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showTime=0;
                tvShowTime.setText("");
                ivStartTest.setBackgroundResource(R.mipmap.icon_volume2);
                // Stops the pending countdown and a pending next segment first, so a tap during a
                // segment or the pause after it never leaves two countdown chains ticking.
                showtimeHandler.removeCallbacks(runnableTime);
                showtimeHandler.removeCallbacks(runnableStartTest);
                animation.cancel();

                // Uses the same mapping as the countdown, so a tap ends the segment early with the
                // same grid result. The next step follows 100 ms later, and a tap before the first
                // start still sends message 0.
                int index=0;
                for (int i=0;i<recordContextData.size();i++){
                    if(recordContextData.get(i).IsHanzi.equals("true")) {
                        if(ok_result.length()>index) {
                            String context = ""+ok_result.charAt(index);
                            recordContextData.get(i).TContext=context;
                        }
                        else
                            recordContextData.get(i).TContext="";
                        index++;
                    }
                }
                testContextAdapter.notifyDataSetChanged();
                showtimeHandler.postDelayed(runnableStartTest,100);
            }
        });
    }

    private void initData() {
        tvTitle.setText("400字短文朗读");

        ExamId=getIntent().getStringExtra("ExamId");
        WordNum=getIntent().getStringExtra("WordNum");
        PhraseNum=getIntent().getStringExtra("PhraseNum");
        wordResult=getIntent().getStringExtra("WordResult");
        phraseResult=getIntent().getStringExtra("PhraseResult");
        // The exam row is looked up by the ExamId passed in the intent, and its TestContext is the
        // text that gets split into segments.
        XmlExam=ExamineDBUtil.getInstance(this).get(ExamId);
        contextList=CommFunYuyin.parseContextData(XmlExam.TestContext,contextLen);
        showLength=contextList.length;
        tvTestTitle.setText((showIndex+1)+"/"+showLength);

        recordContextData=new ArrayList<>();
        String everyContext=contextList[showIndex];
        for(int i=0;i<everyContext.length();i++){
            XmlPinyinList contextItem=new XmlPinyinList();
            contextItem.SysID = "" + i;
            contextItem.Context = everyContext.charAt(i)+"";
            contextItem.Pinyin = CommFunClass.toPinYin(everyContext.charAt(i));
            // An item is a Chinese-character cell only when toPinYin returns non-empty text, and
            // only those cells receive recognized characters.
            if(CommFunClass.IsEmpty(contextItem.Pinyin))
                contextItem.IsHanzi="false";
            else
                contextItem.IsHanzi="true";
            recordContextData.add(contextItem);
        }
        // Allows half a second per character, using integer division. 70 characters give 35
        // seconds and 9 give 4. A single character gives 0, so the first tick, one second in,
        // already closes the segment.
        contextTime=recordContextData.size()*500/1000;

        testContextAdapter=new ExamineTestContextAdapter(TestContextExamineActivity.this, recordContextData);
        gvTest.setAdapter(testContextAdapter);
    }

    private void initHandler() {
        recordHandler=new Handler(){
            @Override
            public void handleMessage(android.os.Message msg) {

                // The first message (0) starts reading the segment shown, even when it is the only
                // one. A later message advances only while another segment follows the current
                // index; after the last segment its errors are counted and the result is posted.
                if(msg.what==0||showLength>showIndex+1){
                    // Mismatches are counted before recordContextData is replaced, so the finished
                    // segment's errors are kept in errorNum.
                    if(msg.what==1) {
                        testContextAdapter.notifyDataSetChanged();
                        //计入错别字数量
                        for(int i=0;i<recordContextData.size();i++){
                            if(recordContextData.get(i).IsEqual.equals("false"))
                                errorNum ++;
                        }
                        // Cleared so that text recognized for the previous segment never fills the
                        // new grid.
                        final_result="";
                        ok_result="";
                        showIndex++;
                        tvTestTitle.setText((showIndex+1)+"/"+showLength);

                        recordContextData=new ArrayList<>();
                        String everyContext=contextList[showIndex];
                        for(int i=0;i<everyContext.length();i++){
                            XmlPinyinList contextItem=new XmlPinyinList();
                            contextItem.SysID = "" + i;
                            contextItem.Context = everyContext.charAt(i)+"";
                            contextItem.Pinyin = CommFunClass.toPinYin(everyContext.charAt(i));
                            if(CommFunClass.IsEmpty(contextItem.Pinyin))
                                contextItem.IsHanzi="false";
                            else
                                contextItem.IsHanzi="true";
                            recordContextData.add(contextItem);
                        }
                        contextTime=recordContextData.size()*500/1000;

                        // A new adapter is needed because the list is a new object and not the one
                        // the old adapter was given.
                        testContextAdapter=new ExamineTestContextAdapter(TestContextExamineActivity.this, recordContextData);
                        gvTest.setAdapter(testContextAdapter);
                    }
                    // The volume icon swaps and spins while recognition runs, until the countdown
                    // ends or the button is tapped.
                    ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                    ivStartTest.startAnimation(animation);
                    start();
                }
                else {
                    //计入错别字数量
                    for(int i=0;i<recordContextData.size();i++){
                        if(recordContextData.get(i).IsEqual.equals("false"))
                            errorNum ++;
                    }
                    // The countdown that runnableStartTest queued after this message is removed
                    // here, so no segment timer runs once the result is being posted.
                    showtimeHandler.removeCallbacks(runnableTime); //考试结束，停止倒计时
                    postExamine();
                }
            }
        };

        //创建测试历史记录，并统计评估分数
        postExaminehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object json, int what) {
                try
                {
                    // The response text is parsed as XML. Any Return value other than "false"
                    // opens the result screen, passing the earlier scores along with errorNum as
                    // ContextNum. A parse exception only prints its trace and leaves this screen
                    // open.
                    XmlGetReturn httpResponse=new XmlGetReturn();
                    InputStream stream=new ByteArrayInputStream(json.toString().getBytes());
                    XmlUtils.streamText2Model(stream, httpResponse);
                    if(!httpResponse.Return.equals("false")) {
                        Intent intent = new Intent(TestContextExamineActivity.this, ShowTestExamineActivity.class);
                        intent.putExtra("ExamId", ExamId);
                        intent.putExtra("WordNum", WordNum);
                        intent.putExtra("PhraseNum", PhraseNum);
                        intent.putExtra("ContextNum", ""+errorNum);
                        intent.putExtra("WordResult", wordResult);
                        intent.putExtra("PhraseResult", phraseResult);
                        startActivity(intent);
                        finish();
                    }
                }catch (Exception e){
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // On failure the progress indicator is hidden and the activity stays where it is.
                hiddenProgress();
            }
        });
    }

    private void start() {
        CommFunYuyin.StartASR(getApplicationContext(), 0, false, false, asr);
    }

    @Override
    public void onEvent(String name, String param, byte[] data, int offset, int length) {
        // Each partial replaces final_result, and a finish that the parser accepts appends it. For
        // example, if ok_result is "xy" and the last partial is "ab", ok_result becomes "xyab".
        if (name.equals("asr.partial")) {
            final_result = CommFunYuyin.parseAsrPartialJsonData(param);
        } else if (name.equals("asr.finish") && CommFunYuyin.parseAsrFinishJsonData(param)) {
            ok_result = ok_result + final_result;
        }
    }

    /**
     * 创建测试历史记录，并统计评估分数
     */
    HttpHandler postExaminehandler;
    private void postExamine() {
        // The request runs on its own thread, and its outcome reaches the main thread only as a
        // message to postExaminehandler.
        new Thread(){
            public void run() {
                int signId;
                String result = null;
                try {
                    // The what values passed to the handler are 1 for an HTTP 200 with a body,
                    // -1 for no cached network, -3 for an exception, and -4 for any other status
                    // code.
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("ExamID", ExamId);
                        map.put("WordValue", WordNum);
                        map.put("PhraseValue", PhraseNum);
                        map.put("ContextValue", ""+errorNum);
                        map.put("CreateID", appConfig.getSysID());
                        // All parameters are encoded into the URL path and the POST is sent with
                        // no body. setReadTimeout bounds only the wait for the response, at 5
                        // seconds.
                        String urlVal = CommFunClass.getHttpRequestXML(map);
                        String requestUrl = AppConstants.App_AppOprUrl+"Putong/postExamine/"+urlVal;
                        URL url = new URL(requestUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if(conn.getResponseCode() == 200){
                            InputStream is = conn.getInputStream();
                            result = CommFunClass.getUTF8String(is);
                            signId = 1;
                        } else {
                            signId = -4;
                        }
                    } else {
                        signId = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    signId = -3;
                }
                // result stays null unless the server answered 200, so the handler receives text
                // only in the success case.
                Message handlerMessage = postExaminehandler.obtainMessage();
                handlerMessage.what = signId;
                handlerMessage.obj = result;
                postExaminehandler.sendMessage(handlerMessage);
            }
        }.start();
    }

    /**
     *  获得系统的请求权限结果
     * */
    Handler setPermissionHandler=new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // msg.obj must be an Activity, or this cast throws.
            final Activity thisActivity = (Activity) msg.obj;
            Boolean isGrant=false;
            int requestCode=0;
            // The low bit of what marks a permission already granted, and the rest is the request
            // code. For example, 11 means request code 10 granted, and 10 means request code 10
            // not granted.
            if(msg.what % 2==0) {
                requestCode = msg.what;
            } else {
                isGrant=true;
                requestCode=msg.what-1;
            }

            // The explanation banner is shown only for requests that are not granted, and its
            // text is set only for request code 10, the recording permission.
            if(!isGrant){
                if(requestCode==PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission="<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                }

                LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
                TextView tvShowMsg=(TextView)findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    String getShowPermission="";
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and its first result are examined.
        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String permission = permissions[0];
        //录音权限检测
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getShowPermission="";
        }
        else if(permission.equals("android.permission.RECORD_AUDIO")) {
            getShowPermission="<strong>录音权限未授权</strong>:"
                    +"进入【我的】->【系统设置】->【权限设置】进行设置。";
        }

        Handler handler=new Handler();
        // The banner is refreshed one second later by updatePermissions rather than at once.
        handler.postDelayed(updatePermissions,1000);
    }

    Runnable updatePermissions =new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowMsg=(TextView) findViewById(R.id.tvShowMsg);

            // Empty text hides the banner; otherwise the HTML text is shown in it.
            if(CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            }
            else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

}
