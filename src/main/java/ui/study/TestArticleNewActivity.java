/*
 * Screen for reading an article aloud: it loads one test by id and type from the database, splits
 * its text into segments and shows one segment at a time as a grid of characters with pinyin. The
 * user records the microphone to a file and plays it back. The isRecording and isPlaying flags
 * gate the buttons, while music and recorder are held only while in use and released on
 * completion, on failure or in onDestroy. The record-audio permission is requested in onCreate.
 * setPermissionHandler shows an explanation panel, and onRequestPermissionsResult sets the panel
 * text that updatePermissions applies one second later.
 */
package ui.study;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;
import com.zaldevel.yuyin.CommFunYuyin;

import data.adapter.ExamineTestContextAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class TestArticleNewActivity extends BaseActivity {

    //音频播放对象
    private MediaPlayer music = null;
    //录音对象
    private MediaRecorder recorder = null;

    /**
     * TestId and TestType come from the launching Intent and together select the test row read in
     * initData.
     */
    String  TestId = "";
    String  TestType = "";
    XmlTestList XmlTest = new XmlTestList();
    /**
     * showLength is the segment count and showIndex the zero-based segment on screen; paging keeps
     * showIndex between 0 and showLength-1.
     */
    int showLength = 0;
    int showIndex = 0;
    /**
     * Set to half a second per character in whole seconds: a 70-character segment gives
     * 70*500/1000 = 35, a 3-character one gives 1.
     */
    int  contextTime = 0;
    /**
     * Passed to parseContextData as its length argument when the article text is split into
     * segments.
     */
    int contextLen = 70; //分段长度
    /**
     * HTML text for the permission panel; when it is empty, updatePermissions hides the panel
     * instead of showing it.
     */
    String getShowPermission = "";

    TextView   tvBack;
    TextView   tvTitle;  //顶部显示标题
    TextView   tvTestTitle;  //显示文章标题
    GridView   gvTest;
    Button  ivStartTest; //开始录音按钮
    Button  ivStartPlay; //播放录音按钮
    //分页功能
    TextView  tvShowTitle;
    TextView  tvPrev;
    TextView  tvNext;
    /**
     * Article segments; initData and each paging click rebuild the grid from
     * contextList[showIndex].
     */
    String[] contextList;

    /**
     * These boxed flags stay null until initData sets them to false; the click handlers unbox
     * them, so initData must run before any click, which onCreate ensures.
     */
    private Boolean isRecording;    //是否录音
    private Boolean isPlaying;    //是否播放
    /**
     * One path serves both as the recorder output and as the player source.
     */
    private String soundFile;               //录音文件名
    /**
     * One entry per character of the segment on screen, rebuilt on every page change.
     */
    List<XmlPinyinList> recordContextData;
    ExamineTestContextAdapter testContextAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setPermissionHandler is a field initialized when the activity object is built, so it
        // already exists here, before super.onCreate.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_RECORD_AUDIO, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testarticlenew);
        // initView must run first because initClick and initData both use the view fields it
        // fills.
        initView();
        initClick();
        initData();
    }

    @Override
    protected void onDestroy() {
        // The player is stopped and released only if playback has not finished; a completed player
        // was already released and set to null in its completion callback. A recording still
        // running is stopped and released.
        if(music!=null){
            music.stop();
            music.release();
        }
        stopRecord();
        super.onDestroy();
    }

    private void initView(){
        tvBack=(TextView)  findViewById(R.id.tvBack);
        tvTitle=(TextView) findViewById(R.id.tvTitle);
        tvTestTitle=(TextView) findViewById(R.id.tvTestTitle);
        gvTest=(GridView)  findViewById(R.id.gvTest);
        ivStartTest=(Button) findViewById(R.id.ivStartTest);
        ivStartPlay=(Button)  findViewById(R.id.ivStartPlay);
        //分页功能
        tvShowTitle=(TextView) findViewById(R.id.tvShowTitle);
        tvPrev=(TextView)findViewById(R.id.tvPrev);
        tvNext=(TextView)findViewById(R.id.tvNext);
    }

    private void initClick(){
        //点击返回按钮事件
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        // The button toggles: a tap while recording stops and releases the recorder, otherwise
        // Record starts a new take into soundFile.
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(isRecording){
                    isRecording=false;
                    stopRecord();
                }else{
                    Record();
                }
            }
        });

        //录音播放按钮事件
        ivStartPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // Playback is refused while recording or while a previous playback runs, so music
                // holds at most one player at a time.
                if(isRecording){
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                }else if(isPlaying){
                    CommFunClass.showShortToast("朗读正在播放中...");
                }else {
                    try{
                        // Any failure, such as no recording existing yet, leaves the icon and
                        // isPlaying unchanged; the player is released and a toast says so.
                        music = new MediaPlayer();
                        music.setDataSource(soundFile);
                        music.prepare();
                        music.start();
                        ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                        isPlaying = true;

                        // Releasing and clearing music here is what lets onDestroy skip a player
                        // that has already finished.
                        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music.release();
                                music = null;
                                ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                                isPlaying = false;
                            }
                        });
                    }catch (Exception e){
                        music.release();
                        music = null;
                        CommFunClass.showShortToast("没有可播放的录音");
                    }
                }

            }
        });

        //上一段
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Index 0 is the first segment, so stepping back stops there with a toast.
                if(showIndex==0){
                    CommFunClass.showShortToast("已经是第一段");
                }else{
                    showIndex--;
                    // The label is 1-based: showIndex 1 with showLength 3 reads 第2段/共3段.
                    tvShowTitle.setText("第"+ (showIndex+1) +"段/共"+showLength+"段");

                    //1.初始化显示话题内容
                    recordContextData = new ArrayList<>();
                    String  tmpXmlText = contextList[showIndex];
                    // Each character becomes its own grid cell with its position as SysID; a
                    // character whose pinyin comes back empty is flagged IsHanzi "false".
                    for(int i=0;i<tmpXmlText.length();i++){
                        XmlPinyinList tmpXmlList =new XmlPinyinList();
                        tmpXmlList.SysID = i +"";
                        tmpXmlList.Context = tmpXmlText.charAt(i) +"";
                        tmpXmlList.Pinyin = CommFunClass.toPinYin(tmpXmlText.charAt(i));
                        if(CommFunClass.IsEmpty(tmpXmlList.Pinyin)){
                            tmpXmlList.IsHanzi = "false";
                        }else{
                            tmpXmlList.IsHanzi = "true";
                        }
                        recordContextData.add(tmpXmlList);
                    }
                    contextTime = recordContextData.size() * 500 / 1000;

                    //2.绑定显示数据
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleNewActivity.this, recordContextData);
                    // A new adapter replaces the old one, so the grid shows only the new segment.
                    gvTest.setAdapter(testContextAdapter);

                }
            }
        });

        //下一段
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last segment sits at showLength-1: with 3 segments, showIndex 2 gives 2+1==3
                // and paging stops with a toast.
                if(showIndex+1==showLength){
                    CommFunClass.showShortToast("已经是最后一段");
                }else{
                    showIndex++;
                    tvShowTitle.setText("第"+ (showIndex+1) +"段/共"+showLength+"段");

                    //1.初始化显示话题内容
                    recordContextData = new ArrayList<>();
                    String  tmpXmlText = contextList[showIndex];
                    for(int i=0;i<tmpXmlText.length();i++){
                        XmlPinyinList tmpXmlList =new XmlPinyinList();
                        tmpXmlList.SysID = i +"";
                        tmpXmlList.Context = tmpXmlText.charAt(i) +"";
                        tmpXmlList.Pinyin = CommFunClass.toPinYin(tmpXmlText.charAt(i));
                        if(CommFunClass.IsEmpty(tmpXmlList.Pinyin)){
                            tmpXmlList.IsHanzi = "false";
                        }else{
                            tmpXmlList.IsHanzi = "true";
                        }
                        recordContextData.add(tmpXmlList);
                    }
                    contextTime = recordContextData.size() * 500 / 1000;

                    //2.绑定显示数据
                    testContextAdapter = new ExamineTestContextAdapter(TestArticleNewActivity.this, recordContextData);
                    gvTest.setAdapter(testContextAdapter);

                }
            }
        });
    }

    private void initData(){
        tvTitle.setText("文章练习");  //顶部标题显示

        Intent intent=getIntent();//接收传过来的参数
        // getStringExtra yields null for a missing extra; the values go unchanged to the database
        // lookup.
        TestId = intent.getStringExtra("TestId");
        TestType = intent.getStringExtra("TestType");

        XmlTest = TestlistDBUtil.getInstance(this).getid(TestId,TestType);
        tvTestTitle.setText(XmlTest.Title);

        // The first segment is read right after this, so an empty array here would throw on
        // contextList[0].
        contextList=CommFunYuyin.parseContextData(XmlTest.Context,contextLen);
        showLength = contextList.length;
        tvShowTitle.setText("第"+ (showIndex+1) +"段/共"+showLength+"段");
        //1.初始化显示话题内容
        recordContextData = new ArrayList<>();

        // Same per-character build as the paging handlers, here for segment 0.
        String  tmpXmlText = contextList[showIndex];
        for(int i=0;i<tmpXmlText.length();i++){
            XmlPinyinList tmpXmlList =new XmlPinyinList();
            tmpXmlList.SysID = i +"";
            tmpXmlList.Context = tmpXmlText.charAt(i) +"";
            tmpXmlList.Pinyin = CommFunClass.toPinYin(tmpXmlText.charAt(i));
            if(CommFunClass.IsEmpty(tmpXmlList.Pinyin)){
                tmpXmlList.IsHanzi = "false";
            }else{
                tmpXmlList.IsHanzi = "true";
            }
            recordContextData.add(tmpXmlList);
        }
        contextTime = recordContextData.size() * 500 / 1000;

        //2.绑定显示数据
        testContextAdapter = new ExamineTestContextAdapter(this, recordContextData);
        gvTest.setAdapter(testContextAdapter);

        isRecording=false;
        isPlaying=false;
        // Computed once while showIndex is still 0, so every segment records to and plays from the
        // same audio_article_0.mp3 path.
        soundFile= BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_article_" +showIndex +".mp3");

    }

    /**
     *点击按钮开始录音
     */
    private void Record() {
        isRecording=true;
        recorder = new MediaRecorder();
        // MediaRecorder needs this order: audio source, then output format, then output file and
        // encoder, with prepare only after all are set.
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);
        recorder.setOutputFile(soundFile);
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
        try {
            // A failed prepare releases the recorder and leaves the screen not recording.
            recorder.prepare();
        } catch (IOException e) {
            recorder.release();
            recorder = null;
            isRecording=false;
            return;
        }
        // isRecording was set before prepare so the toggle reads right; start is reached only
        // after prepare succeeds.
        recorder.start();


        //动画显示图片
        RotateAnimation animation = new RotateAnimation(0f, 360f, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);// 这里是设置旋转动画的
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);

        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(animation);
    }

    /**
     * 停止录音
     */
    private void stopRecord() {
        // The null check lets stopRecord run at any time, including from onDestroy with nothing
        // recording; the icon and flag are reset either way.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio has been captured yet, as on a tap right after start.
            }
            recorder.release();
            recorder = null;
        }
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        ivStartTest.setAnimation(null);
        isRecording=false;
    }

    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity activity = (Activity) msg.obj;
            int type = msg.what;
            Boolean  isGrant = true;
            // The parity of msg.what carries the outcome: an odd value means granted, and one less
            // is the request code; an even value is the code itself and means the panel must be
            // shown.
            if(type%2==0){
                isGrant=false;
            }else{
                isGrant=true;
                type=type-1;
            }

            //权限显示控件
            if(isGrant==false){//需要显示
                // Only the record-audio code sets a message; for any other code the panel shows
                // whatever getShowPermission already held.
                if(type==PermissionNewUtils.code_permission_RECORD_AUDIO){ //录音权限
                    getShowPermission ="<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                }
                LinearLayout  mlayoutPermission =(LinearLayout)findViewById(R.id.layoutPermission);
                TextView  tvShowMsg =(TextView) findViewById(R.id.tvShowMsg);
                mlayoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are read, as a single permission is requested; an
        // interrupted request delivers empty arrays and is taken as cancelled.
        if(grantResults.length==0){
            return;
        }
        String permissionstr = permissions[0];
        // A grant clears the message so that the delayed update hides the panel; a denial of
        // anything other than RECORD_AUDIO keeps the previous message.
        if(grantResults[0]==PackageManager.PERMISSION_GRANTED){  //授权成功
            getShowPermission ="";
        }else{//授权失败
            //录音权限
            if(permissionstr.equals(Manifest.permission.RECORD_AUDIO)){
                getShowPermission ="<strong>录音权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。" ;
            }
        }
        //延迟一秒更新权限提示框
        Handler handler=new Handler();
        // updatePermissions runs one second later and reads getShowPermission at that moment, not
        // the value set here.
        handler.postDelayed(updatePermissions, 1000);
    }

    Runnable updatePermissions=new Runnable(){

        @Override
        public void run() {
            LinearLayout  mlayoutPermission =(LinearLayout)findViewById(R.id.layoutPermission);
            TextView  tvShowMsg =(TextView) findViewById(R.id.tvShowMsg);
            // The panel is hidden when there is no message and shown with the HTML-rendered
            // message otherwise.
            if(CommFunClass.IsEmpty(getShowPermission)){
                mlayoutPermission.setVisibility(View.GONE);
            }else{
                mlayoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
}
