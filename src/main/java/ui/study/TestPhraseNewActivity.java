/*
 * Runs a phrase-reading practice screen: it loads one test's text, splits it on spaces into
 * phrases, and shows them in pages of pageSize items in a grid, with previous and next buttons
 * that rebuild the page slice. One button toggles microphone recording into soundFile and another
 * plays that file back. The isRecording and isPlaying flags keep the two from overlapping.
 * Microphone permission is requested first, and the outcome reaches setPermissionHandler or
 * onRequestPermissionsResult, which fill getShowPermission and show or hide the explanation panel.
 */
package ui.study;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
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

import data.adapter.ExamineTestPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 词组练习
 */

public class TestPhraseNewActivity extends BaseActivity {
    GridView gvTest;//词组练习内容
    Button ivStartTest;//开始测试按钮
    Button ivStartPlay;//播放按钮
    TextView tvTitle;//标题
    TextView tvBack;//返回
    TextView tvTestTitle;//练习主题名称
    TextView tvShowTitle;//分段标题
    TextView tvPrev;//上一页
    TextView tvNext;//下一页

    /**
     * Boxed flags that stay null until initData sets both to false; the click handlers unbox them,
     * so initData must run before any tap is handled.
     */
    private Boolean isPlaying;//是否播放录音
    private Boolean isRecording;
    private MediaPlayer music = null;
    private MediaRecorder recorder = null;

    /**
     * Both are read from the launching Intent in initData and used together as the key for looking
     * up the test record.
     */
    String TestId = "";//当前分配的任务id
    String TestType = "";//当前任务大主题

    XmlTestList XmlTest = new XmlTestList();
    ExamineTestPhraseAdapter testPhraseAdapter;
    List<XmlPinyinList> phraseList;
    /**
     * showLength is the page count, showIndex the zero-based page on screen, and pageSize the
     * number of phrases a page holds.
     */
    int showLength = 0;
    int showIndex = 0;
    int pageSize = 16;
    /**
     * The current page's slice of phraseList, rebuilt on every page change and handed to a new
     * adapter.
     */
    List<XmlPinyinList> recordPhraseData;
    /**
     * Reset to -1 each time the page changes.
     */
    int recordPhraseCurrent = -1;//当前录音语句位置
    private String soundFile;//文件位置

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission request is made before the layout is set; its outcome is delivered to
        // setPermissionHandler as a message code.
        PermissionNewUtils.settingPermissionNew(TestPhraseNewActivity.this, PermissionNewUtils.code_permission_RECORD_AUDIO, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_testphrasenew);
        // Views are bound first because initClick and initData both dereference these fields.
        initView();
        initClick();
        initData();
    }

    //停止播放，停止录音
    @Override
    protected void onDestroy() {
        // music is null when nothing was played or when the completion listener has already
        // released it, so only a live player is stopped here.
        if (music != null) {
            music.stop();
            music.release();
        }
        // stopRecord tolerates a null recorder, so this is also correct when no recording was
        // started.
        stopRecord();
        super.onDestroy();
    }

    //绑定控件
    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvTitle = findViewById(R.id.tvTitle);

        tvTestTitle = findViewById(R.id.tvTestTitle);
        gvTest = findViewById(R.id.gvTest);
        ivStartTest = findViewById(R.id.ivStartTest);
        ivStartPlay = findViewById(R.id.ivStartPlay);

        tvShowTitle = findViewById(R.id.tvShowTitle);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);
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
        //开始测试
        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // One button toggles recording: a tap while recording stops it, and any other tap
                // starts a new recording into soundFile, replacing the previous take.
                if (isRecording) {
                    isRecording = false;
                    stopRecord();
                } else {
                    Record();
                }
            }
        });
        // 播放录音
        ivStartPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Playback is refused during recording because both use the same soundFile.
                if (isRecording) {
                    CommFunClass.showShortToast("先停止朗读测试，才能继续操作");
                    return;
                }
                if (isPlaying) {
                    CommFunClass.showShortToast("朗读正在播放中...");
                } else {
                    try {
                        // A fresh player is built on each tap; the completion listener releases it
                        // and sets music to null, so the next tap starts clean.
                        music = new MediaPlayer();
                        music.setDataSource(soundFile);
                        music.prepare();
                        music.start();
                        ivStartPlay.setBackgroundResource(R.mipmap.icon_pausemusic);
                        isPlaying = true;
                        music.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                            @Override
                            public void onCompletion(MediaPlayer mp) {
                                music.release();
                                music = null;
                                ivStartPlay.setBackgroundResource(R.mipmap.icon_playmusic);
                                isPlaying = false;
                            }
                        });
                    } catch (Exception e) {
                        // No recording yet, or one that cannot be played: the player is released.
                        music.release();
                        music = null;
                        CommFunClass.showShortToast("没有可播放的录音");
                    }
                }
            }
        });
        //上一页按钮
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showIndex is zero-based, so index 0 is the first page and there is nothing
                // before it.
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    showIndex--;
                    // Keeps the page index inside the page count before the slice is rebuilt.
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                        recordPhraseCurrent = -1;
                        recordPhraseData = new ArrayList<>();
                        // Takes up to pageSize phrases starting at showIndex * pageSize; with 35
                        // phrases, page 2 (showIndex 1) gets indices 16 to 31, and page 3 gets 32
                        // to 34 before the size check breaks the loop.
                        for (int i = 0; i < pageSize; i++) {
                            int nsi = showIndex * pageSize + i;
                            if (phraseList.size() <= nsi) {
                                break;
                            }
                            recordPhraseData.add(phraseList.get(nsi));
                        }
                        // A new adapter is made for each page instead of changing the old one's
                        // data.
                        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseNewActivity.this, recordPhraseData);
                        gvTest.setAdapter(testPhraseAdapter);
                    }
                }
            }
        });
        //下一页按钮
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // showIndex + 1 equal to showLength means the last page is already on screen.
                if (showIndex + 1 == showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    showIndex++;
                    if (showLength > showIndex) {
                        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                        recordPhraseCurrent = -1;
                        recordPhraseData = new ArrayList<>();
                        for (int i = 0; i < pageSize; i++) {
                            int nsi = showIndex * pageSize + i;
                            if (phraseList.size() <= nsi) {
                                break;
                            }
                            recordPhraseData.add(phraseList.get(nsi));
                        }
                        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseNewActivity.this, recordPhraseData);
                        gvTest.setAdapter(testPhraseAdapter);
                    }
                }
            }
        });
    }

    //绑定值
    private void initData() {
        tvTitle.setText("词组练习");
        TestId = getIntent().getStringExtra("TestId");
        TestType = getIntent().getStringExtra("TestType");
        // Fetches the test record by id and type; its Title and Context fill the screen.
        XmlTest = TestlistDBUtil.getInstance(TestPhraseNewActivity.this).getid(TestId, TestType);
        tvTestTitle.setText(XmlTest.Title);

        XmlPinyinList tmpP;
        phraseList = new ArrayList<>();
        // Splits on single spaces, so "a b" gives two phrases; two spaces in a row give an empty
        // phrase between them, and an empty Context still gives one empty phrase.
        String[] aContent = XmlTest.Context.split(" ");
        for (int i = 0; i < aContent.length; i++) {
            tmpP = new XmlPinyinList();
            // SysID holds the phrase's position in the whole list as text, not its position on the
            // page.
            tmpP.SysID = "" + i;
            tmpP.Context = aContent[i];
            tmpP.TContext = "";
            phraseList.add(tmpP);
        }

        // Ceiling division: 35 phrases give 35 / 16 = 2, and since 35 > 32 one more page is added,
        // for 3 pages.
        showLength = phraseList.size() / pageSize;
        if (phraseList.size() > showLength * pageSize) {
            showLength = showLength + 1;
        }
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
        recordPhraseData = new ArrayList<>();
        // Fills the first page directly from index 0, since showIndex is still 0 here.
        for (int i = 0; i < pageSize; i++) {
            if (phraseList.size() <= i) {
                break;
            }
            recordPhraseData.add(phraseList.get(i));
        }
        testPhraseAdapter = new ExamineTestPhraseAdapter(TestPhraseNewActivity.this, recordPhraseData);
        gvTest.setAdapter(testPhraseAdapter);
        isRecording = false;
        isPlaying = false;
        // The path is computed once, while showIndex is 0, so every page records to and plays from
        // audio_phrase_0.mp3 under the "Muisc" folder.
        soundFile = BitmapUtil.getFilePath(GlobalApp.SDcardCommDir, "Muisc", "audio_phrase_" + showIndex + ".mp3");
    }


    //开始录音
    private void Record() {
        // The flag is set before prepare so that the failure path below has a state to reset.
        isRecording = true;
        recorder = new MediaRecorder();//创建MediaRecorder对象
        recorder.setAudioSource(MediaRecorder.AudioSource.MIC);//设置音频来源
        recorder.setOutputFormat(MediaRecorder.OutputFormat.THREE_GPP);//设置输出格式
        recorder.setOutputFile(soundFile);//设置输出文件
        recorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);//设置音频编码
        try {
            recorder.prepare();//准备录制
        } catch (IOException e) {
            // A failed prepare releases the recorder and leaves the screen not recording.
            recorder.release();
            recorder = null;
            isRecording = false;
            return;
        }
        recorder.start();//开始录制

        // Spins the button around its own centre, one full turn every 3.5 seconds, repeating until
        // stopRecord clears the animation.
        RotateAnimation animation = new RotateAnimation(
                0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        animation.setDuration(3500);
        animation.setRepeatCount(Animation.INFINITE);
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
        ivStartTest.startAnimation(animation);
    }

    //停止录音
    private void stopRecord() {
        // recorder is null when recording never started or was already stopped, so repeated calls,
        // such as onDestroy after a manual stop, only reset the button.
        if (recorder != null) {
            try {
                recorder.stop();
            } catch (RuntimeException e) {
                // stop() throws when no audio has been captured yet, as on a tap right after start.
            }
            recorder.release();
            recorder = null;
        }
        // The idle icon and cleared animation are restored on every call, including when there was
        // no recorder.
        ivStartTest.setBackgroundResource(R.mipmap.icon_volume);
        ivStartTest.setAnimation(null);
        isRecording = false;
    }


    //start自动获取权限后操作
    String getShowPermission = "";
    /**
     * Receives the permission outcome from PermissionNewUtils, where msg.what is the permission's
     * code, plus one when granted. For a refusal it writes the microphone explanation into
     * getShowPermission and shows the panel.
     */
    @SuppressLint("HandlerLeak")
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity oAct = (Activity) msg.obj;
            Boolean isGrant = false;
            int msgNo = msg.what;
            // An odd message code marks a granted permission and is folded back to its even base
            // code; only even (not granted) codes show the explanation panel.
            if (msgNo % 2 != 0) {
                isGrant = true;
                msgNo = msgNo - 1;
            }
            if (!isGrant) {
                if (msgNo == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                }
                // The panel lives in this screen's layout, so the lookup needs setContentView to
                // have run.
                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView tvShowMsg = findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                // Html.fromHtml renders the strong tag in the message as bold.
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /* 刷新权限提示 */
    Runnable updatePermissions = new Runnable() {
        // Syncs the panel with getShowPermission: an empty message hides it, and any other message
        // is shown as HTML.
        public void run() {
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView tvShowMsg = findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are read, since a single permission is requested at
        // a time; an interrupted request delivers empty arrays and is taken as cancelled.
        if (grantResults.length == 0) {
            return;
        }
        String permission = permissions[0];
        // A grant clears the message, so updatePermissions hides the panel. A refused microphone
        // permission sets the settings hint, and a refusal of any other permission keeps the
        // earlier text.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getShowPermission = "";
        } else {
            if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
                getShowPermission = "<strong>录音权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The refresh is posted one second later on this thread's looper instead of running at
        // once.
        Handler handler = new Handler();
        handler.postDelayed(updatePermissions, 1000);// 间隔一秒
    }

}
