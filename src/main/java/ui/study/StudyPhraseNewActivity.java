/*
 * Shows one Mandarin study lesson as pages of short phrases, each with its pinyin, and plays a
 * recorded reading for the page on screen. Lesson text comes from the local table when cached;
 * otherwise it is fetched on a worker thread, parsed in the HTTP handler's callback and stored.
 * initAdapter splits the text into phrases, picks the grid width and page size, and builds the
 * first page; the prev and next buttons rebuild the page from phraseList. Playback downloads or
 * reuses one MP3 per page, and a Timer posts ticks to updateUIHandler to move the highlight.
 * isPlaying, mediaPlayer, playTimer and playTask are shared by the click handlers, the download
 * thread and the completion listener.
 */
package ui.study;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.util.Log;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.StudyPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 普通话学习-短语
 */
public class StudyPhraseNewActivity extends BaseActivity {
    TextView tvBack, tvStudyTitle, tvShowTitle, tvPrev, tvNext, tvPlay, tvTest;
    GridView gvContext;
    StudyPhraseAdapter playAdapter;
    TestlistDBUtil TestDB;
    XmlTestList testXML = new XmlTestList();
    Handler clickHandler, updateUIHandler;
    TimerTask playTask;
    Timer playTimer;
    MediaPlayer mediaPlayer;
    List<XmlPinyinList> phraseList;
    List<XmlPinyinList> playPhraseData;
    /**
     * isPlaying holds one of four states: "noPlay", "Playing", "Pause" or "Download". playMp3
     * branches on it. pAudioPath is set by startMp3 before downloadMp3 or playMp3 read it.
     */
    String testId = "", testType = "", pAudioPath, isPlaying;
    /**
     * initAdapter overwrites pageSize and phraseLen. playCurrent is reset to -1 when playback
     * starts, so the first timer tick turns it into 0, the first phrase of the page.
     */
    int showLength = 0, showIndex = 0, pageSize = 28, phraseLen = 2, playCurrent = -1; //总段数, 当前段, 每段短语数, 短语长度, 当前播放的短语序号

    //获取详情
    HttpHandler getTestHandler;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // setPermissionHandler is a field initializer, so it already exists here, before
        // super.onCreate runs.
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);  //判断获取音频权限
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase);
        TestDB = TestlistDBUtil.getInstance(this);
        //初始化数据
        initView();
        initClick();
        initHandler();
        initData();
        // Runs after initData because testId and testType are only read from the intent URI there.
        AddRead(testId, testType);
    }

    private void initView()
    {
        tvBack = findViewById(R.id.tvBack);
        tvStudyTitle = findViewById(R.id.tvStudyTitle);
        tvShowTitle = findViewById(R.id.tvShowTitle);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);
        tvPlay = findViewById(R.id.tvPlay);
        tvTest = findViewById(R.id.tvTest);
        gvContext = findViewById(R.id.gvContext);
    }

    private void initClick()
    {
        //返回
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //播放
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //播放
                startMp3();
            }
        });

        //上一段
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // This handler and the next one differ only in the bound check and in the
                // direction showIndex moves.
                int j;
                if (showIndex == 0) {
                    CommFunClass.showShortToast("已经是第一段");
                } else {
                    //初始化播放控制
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        // Tearing down the current player resets the state to "noPlay". The
                        // startMp3 call below then reaches playMp3's fresh-start branch for the
                        // new page instead of resuming the old audio.
                        isPlaying = "noPlay";
                    }
                    stopTimer();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);

                    showIndex--;
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    playPhraseData = new ArrayList<>();
                    // Copies up to pageSize phrases starting at showIndex * pageSize. With 30
                    // phrases and pageSize 14, page index 2 takes items 28 and 29, then stops at j
                    // = 30.
                    for (int i = 0; i < pageSize; i++) {
                        j = showIndex * pageSize + i;
                        if (phraseList.size() <= j) {
                            break;
                        }
                        playPhraseData.add(phraseList.get(j));
                    }

                    //Adapter
                    playAdapter = new StudyPhraseAdapter(StudyPhraseNewActivity.this, playPhraseData, clickHandler);
                    // A new adapter is built for each page, and updateUIHandler's tick calls go to
                    // whichever adapter is current. Playing right after paging downloads or opens
                    // the MP3 for the new showIndex.
                    gvContext.setAdapter(playAdapter);
                    //播放标准音
                    startMp3();
                }
            }
        });

        //下一段
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                int j;
                // showIndex + 1 is the one-based segment number. When it reaches showLength, this
                // is the last segment; while the lesson loads, showLength is 0.
                if (showIndex + 1 >= showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    //初始化播放控制
                    if (mediaPlayer != null) {
                        mediaPlayer.release();
                        mediaPlayer = null;
                        isPlaying = "noPlay";
                    }
                    stopTimer();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);

                    showIndex++;
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    playPhraseData = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        j = showIndex * pageSize + i;
                        if (phraseList.size() <= j) {
                            break;
                        }
                        playPhraseData.add(phraseList.get(j));
                    }

                    //Adapter
                    playAdapter = new StudyPhraseAdapter(StudyPhraseNewActivity.this, playPhraseData, clickHandler);
                    gvContext.setAdapter(playAdapter);
                    //播放标准音
                    startMp3();
                }
            }
        });

        //检测
        tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view)
            {
                //初始化播放控制
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = "noPlay";
                }
                stopTimer();
                Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                tvPlay.setCompoundDrawables(drawable, null, null, null);

                // Stops any playback first so audio does not continue under the test screen. The
                // same lesson id and type are passed on as extras.
                Intent intent = new Intent(StudyPhraseNewActivity.this, TestPhraseNewActivity.class);
                intent.putExtra("TestId", testId);
                intent.putExtra("TestType", testType);
                startActivity(intent);
            }
        });
    }

    /**
     * The lesson is identified by the pid and ptype query parameters of the launching intent's
     * data URI.
     */
    private void initData() {
        isPlaying = "noPlay";
        Uri data = getIntent().getData();
        testId = data.getQueryParameter("pid");
        testType = data.getQueryParameter("ptype");
        // A cached lesson is shown synchronously. Otherwise the page stays empty, with showLength
        // 0, until getTestHandler receives the download.
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            initAdapter();
        } else {
            initTestInfo();
        }
    }

    private void initHandler() {
        //短语点击
        clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
            }
        };

        //播放进度高亮
        updateUIHandler = new Handler() {
            // Each tick advances the highlight by one phrase, and the adapter redraws with that
            // index.
            @Override
            public void handleMessage(Message msg) {
                //根据读音来控制显示内容的高亮与否
                playCurrent = playCurrent + 1;
                // playAdapter must already exist, so ticks only make sense after initAdapter has
                // run.
                playAdapter.setmCurrentLen(playCurrent);
                playAdapter.notifyDataSetChanged();
                CommFunClass.ShowErrorInfo("" + playCurrent);
            }
        };

        //获取详情
        getTestHandler = new HttpHandler(new HandlerCallback()
                {
                    // The response object is turned back into bytes and parsed into the same
                    // testXML instance the activity holds. A parse failure is only printed,
                    // leaving the page unbuilt.
                    public void mHandlerSuccess(Object result, int what)
                    {
                        try
                        {
                            // getBytes() uses the platform default charset to encode the response
                            // string before XmlUtils reads it.
                            ByteArrayInputStream in = new ByteArrayInputStream(result.toString().getBytes());
                            XmlUtils.streamText2Model(in, testXML);
                            if(testXML != null)
                            {
                                //本地存储信息
                                TestDB.insert(testXML);
                                initAdapter();
                            }
                        }
                        catch (Exception ex)
                        {
                            ex.printStackTrace();
                        }
                    }

                    public void mHandlerFair(boolean isempty)
                    {
                    }
                });
    }

    /**
     * Phrases are the space-separated words of testXML.Context, and SysID is each phrase's
     * position in the whole lesson. Layout and the timer interval both use phraseLen, which after
     * the loop holds the length of the last phrase.
     */
    private void initAdapter()
    {
        tvStudyTitle.setText(testXML.Title);

        phraseList = new ArrayList<>();
        // Splitting on the regex " +" treats any run of spaces as one separator.
        String[] strArr = testXML.Context.split(" +");
        for(int i=0; i< strArr.length; i++)
        {
            // phraseLen is reassigned for every phrase, so the grid sizing below follows the
            // lesson's last phrase, not each phrase separately.
            phraseLen = strArr[i].length();
            XmlPinyinList testModel = new XmlPinyinList();
            testModel.SysID = "" + i;
            testModel.Context = strArr[i];
            // Pinyin is built one character at a time and joined by spaces. Any length other than
            // 4, 3 or 1 is read as two characters; runs of spaces leave no empty phrase.
            if(phraseLen == 4)
            {
                testModel.Pinyin = CommFunClass.toPinYin(testModel.Context.charAt(0)) + " " + CommFunClass.toPinYin(testModel.Context.charAt(1)) + " ";
                testModel.Pinyin += CommFunClass.toPinYin(testModel.Context.charAt(2)) + " " + CommFunClass.toPinYin(testModel.Context.charAt(3));
            }
            else if(phraseLen == 3)
            {
                testModel.Pinyin = CommFunClass.toPinYin(testModel.Context.charAt(0)) + " " + CommFunClass.toPinYin(testModel.Context.charAt(1)) + " ";
                testModel.Pinyin += CommFunClass.toPinYin(testModel.Context.charAt(2));
            }
            else if(phraseLen == 1)
            {
                testModel.Pinyin = CommFunClass.toPinYin(testModel.Context.charAt(0));
            }
            else
            {
                testModel.Pinyin = CommFunClass.toPinYin(testModel.Context.charAt(0)) + " " + CommFunClass.toPinYin(testModel.Context.charAt(1));
            }
            phraseList.add(testModel);
        }
        //根据长度，调整布局
        // The columns times the rows per page stay fixed at 7: 2×7 = 14, 3×7 = 21 and 4×7 = 28.
        // This keeps each page filling the grid.
        if(phraseLen == 4)
        {
            gvContext.setNumColumns(2);
            pageSize = 14;
        }
        else if(phraseLen == 3)
        {
            gvContext.setNumColumns(3);
            pageSize = 21;
        }
        else
        {
            gvContext.setNumColumns(4);
            pageSize = 28;
        }
        // This is a ceiling division. For example, 30 phrases at 14 per page gives 30 / 14 = 2,
        // and 2 * 14 = 28 < 30, so there are 3 pages. With 28 phrases the result stays at 2.
        showLength = phraseList.size() / pageSize;
        if(phraseList.size() > showLength * pageSize)
        {
            showLength = showLength + 1;
        }

        // The first page takes at most pageSize phrases, or all of them when the lesson is
        // shorter. showIndex is 0 here on first load.
        playPhraseData = new ArrayList<>();
        for (int i = 0; i < pageSize; i++)
        {
            if (i < phraseList.size())
            {
                playPhraseData.add(phraseList.get(i));
            }
            else
            {
                break;
            }
        }
        //构造适配器
        playAdapter = new StudyPhraseAdapter(this, playPhraseData, clickHandler);
        gvContext.setAdapter(playAdapter);
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
    }

    //获取详情
    private void initTestInfo()
    {
        // Network work runs on its own thread. The outcome always reaches getTestHandler as a
        // message, with what = 1 and the body on success. A failure gives -1 with no cached
        // network, -4 for a non-200 status or -3 for an exception, with obj null.
        new Thread() {
            @Override
            public void run() {
                String responseStr = null;
                int successFlag = 1;
                try {
                    // The request parameters are encoded by getHttpRequestXML and appended to the
                    // URL path, and the request is sent as POST with no body.
                    if (NetworkUtils.getCacheNetState())
                    {
                        //获取详情内容
                        Map sortedParams = new HashMap();
                        sortedParams.put("SysID", testId);
                        String url = AppConstants.App_AppOprUrl + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(sortedParams);
                        URL connectUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
                        conn.setRequestMethod("POST");//使用POST的方式发送
                        conn.setReadTimeout(5000);//5s没响应就说明超时
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK)
                        {
                            responseStr = CommFunClass.getUTF8String(conn.getInputStream());
                        }
                        else
                        {
                            successFlag = -4;
                        }
                    }
                    else
                    {
                        successFlag = -1;
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                    successFlag = -3;
                }

                // Sending through the handler hands the result from this worker thread to the
                // thread that created getTestHandler.
                Message msg = getTestHandler.obtainMessage();
                msg.what = successFlag;
                msg.obj = responseStr;
                getTestHandler.sendMessage(msg);
            }
        }.start();
    }

    //增加阅读记录
    private void AddRead(String readid, String readtype)
    {
        // Fire-and-forget: the response code is read only so the request completes, and every
        // error is printed and ignored.
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState())
                    {
                        // The reader's id comes from the application config and is sent as
                        // CreateID alongside the lesson type and id.
                        BaseAppConfig baseAppConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        //提交阅读记录
                        Map sortedParams = new HashMap();
                        sortedParams.put("ReadType", readtype);
                        sortedParams.put("RelateID", readid);
                        sortedParams.put("CreateID", baseAppConfig.getSysID());
                        String url = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(sortedParams);
                        URL connectUrl = new URL(url);
                        HttpURLConnection conn = (HttpURLConnection) connectUrl.openConnection();
                        conn.setRequestMethod("POST");//使用POST的方式发送
                        conn.setReadTimeout(5000);//5s没响应就说明超时
                        conn.getResponseCode();
                    }
                }
                catch (Exception ex)
                {
                    ex.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Each page has its own cached file, named from testId and showIndex, in the Muisc folder
     * under the app's storage directory. A missing file triggers a download that starts playback
     * when done; an existing one goes straight to playMp3, which also toggles pause.
     */
    private void startMp3()
    {
        //检测音频文件的目录
        String saveDirectory = GlobalApp.getGlobalApp().SDcardCommDir + "/Muisc";
        File pParent =new File(saveDirectory);
        if (!pParent.exists())
        {
            pParent.mkdirs();
        }

        //检测是否存在音频文件
        String fileName = "audio_phrase_" + testId + "_" + showIndex + ".mp3";
        // For example, testId 12 on the second page, showIndex 1, gives audio_phrase_12_1.mp3.
        String audioPath = saveDirectory + "/" + fileName;
        File pAudioFile =new File(audioPath);
        // Any testId whose canonical path would land outside the audio folder makes the method
        // return without a toast or playback.
        if (!isInsideDirectory(pParent, pAudioFile))
        {
            return;
        }
        pAudioPath = audioPath;
        if (!pAudioFile.exists())
        {
            CommFunClass.showLongToast("标准发音下载中,请等待...");
            downloadMp3();
        }
        else
        {
            //直接播放
            playMp3();
        }
    }

    /**
     * Compares canonical paths, so ".." segments and symbolic links are resolved before the prefix
     * test. Any IOException counts as outside.
     */
    private static boolean isInsideDirectory(File dir, File file)
    {
        try
        {
            String base = dir.getCanonicalPath();
            String target = file.getCanonicalPath();
            // The trailing separator stops a sibling such as "Muisc2" from matching the prefix
            // "Muisc".
            String prefix = base.endsWith(File.separator) ? base : base + File.separator;
            return target.startsWith(prefix);
        }
        catch (IOException e)
        {
            return false;
        }
    }

    //异步下载标准音频文件
    private void downloadMp3()
    {
        // The server file name is testId_showIndex.mp3 and is saved under the local name built in
        // startMp3. showIndex is read when the thread runs, so paging away first changes which
        // page is fetched.
        new Thread(){
            public void run() {
                try
                {
                    // While this state is set, playMp3 only shows a toast, so taps during the
                    // download do not open the half-written file.
                    isPlaying = "Download";
                    String fileUrl = AppConstants.App_HomePage + "incUpload/TestFile/" + testId + "_" + showIndex + ".mp3";
                    URL myURL = new URL(fileUrl);
                    URLConnection conn = myURL.openConnection();
                    conn.connect();
                    InputStream is = conn.getInputStream();
                    // A response with no positive Content-Length is treated as a failure, which
                    // runs the catch block: the partial file is deleted and the state reset.
                    int fileSize = conn.getContentLength();//根据响应获取文件大小
                    if (fileSize <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }
                    if (is == null) {
                        throw new RuntimeException("音频流获取为空");
                    }
                    // The stream is copied in 1 KB chunks. count is the total byte count and is
                    // used only in the log line.
                    FileOutputStream fos = new FileOutputStream(pAudioPath);
                    byte[] buf = new byte[1024];
                    int ch = -1;
                    int count = 0;
                    while ((ch = is.read(buf)) != -1) {
                        fos.write(buf, 0, ch);
                        count += ch;
                    }
                    is.close();

                    isPlaying = "noPlay";
                    // playMp3 updates the play button, so it runs on the main thread.
                    runOnUiThread(new Runnable() {
                        public void run() {
                            playMp3();
                        }
                    });
                    Log.e("DOWNLOAD", "size:" + count);
                } catch (Exception e) {
                    Log.e("DOWNLOAD", "error:" + e.getMessage(), e);
                    // A failed download leaves no partial file, and play may be tapped again.
                    new File(pAudioPath).delete();
                    isPlaying = "noPlay";
                }
            }
        }.start();
    }

    //播放标准音频文件
    private void playMp3()
    {
        // Playing goes to Pause, and Pause resumes. Each change swaps the play or pause icon and
        // stops or restarts the highlight timer, so the highlight freezes with the audio.
        if (isPlaying.equals("Playing"))
        {
            isPlaying = "Pause";
            mediaPlayer.pause();
            Drawable img = getResources().getDrawable( R.mipmap.icon_play);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img,null,null,null);
            stopTimer();
        }
        else if (isPlaying.equals("Pause"))
        {
            // Resuming calls startTimer with a freshly created task, and its immediate first run
            // advances playCurrent by one more phrase.
            isPlaying = "Playing";
            mediaPlayer.start();
            Drawable img = getResources().getDrawable( R.mipmap.icon_pause);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img,null,null,null);
            startTimer();
        }
        else if (isPlaying.equals("Download"))
        {
            CommFunClass.showLongToast("音频下载中，等待下载完再播放");
        }
        else
        {
            // Audio is routed as an in-call stream with the speakerphone off before the new player
            // is created.
            AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
            audioManager.setSpeakerphoneOn(false);
            audioManager.setMode(AudioManager.MODE_IN_CALL);
            mediaPlayer = new MediaPlayer();
            try {
                mediaPlayer.reset();
                mediaPlayer.setDataSource(pAudioPath);
                mediaPlayer.prepare();
                mediaPlayer.start();
                // Resetting before startTimer makes the tick that runs at once set the highlight
                // to phrase 0.
                playCurrent = -1;
                startTimer();
            } catch (IOException e) {
                e.printStackTrace();
                // The player never started: it is let go and the state stays "noPlay".
                mediaPlayer.release();
                mediaPlayer = null;
                return;
            }

            isPlaying = "Playing";
            //调用setCompoundDrawables时，必须调用Drawable.setBounds()方法,否则图片不显示
            Drawable img = getResources().getDrawable( R.mipmap.icon_pause);
            img.setBounds(0, 0, img.getMinimumWidth(), img.getMinimumHeight());
            tvPlay.setCompoundDrawables(img,null,null,null);
            // On completion the player is released and the state returns to "noPlay". The next tap
            // therefore starts the page from the beginning rather than resuming.
            mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mp) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                    isPlaying = "noPlay";
                    Drawable drawable = getResources().getDrawable( R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable,null,null,null);
                    //取消定时器
                    stopTimer();
                }
            });
        }
    }

    /**
     * Timer and TimerTask cannot be rescheduled once cancelled, so stopTimer nulls both and this
     * method builds new ones. Ticks start at once and repeat at an interval chosen by phrase
     * length. For any phraseLen other than 4, 3 or 2, no schedule is made and the highlight does
     * not advance.
     */
    private void startTimer() {
        if (playTimer == null) {
            playTimer = new Timer();
        }
        if (playTask == null) {
            playTask = new TimerTask() {
                @Override
                public void run() {
                    //发送播放进度信号量
                    updateUIHandler.sendEmptyMessage(0);
                }
            };
        }
        if (playTimer != null && playTask != null) {
            if (phraseLen == 4) {
                playTimer.schedule(playTask, 0, 3500L);//每隔3.5s执行一次
            } else if (phraseLen == 3) {
                playTimer.schedule(playTask, 0, 3200L);//每隔3.2s执行一次
            } else if (phraseLen == 2) {
                playTimer.schedule(playTask, 0, 3050L);//每隔3.05s执行一次
            }
        }
    }

    /**
     * Cancels the timer and the task and drops both references, so the next startTimer builds
     * fresh ones. It does nothing when nothing is running.
     */
    private void stopTimer() {
        if (playTimer != null) {
            playTimer.cancel();
            playTimer = null;
        }
        if (playTask != null) {
            playTask.cancel();
            playTask = null;
        }
    }


    /*
     * 申请权限Permissions处理器
     */
    Handler setPermissionHandler = new Handler()
    {
        // msg.obj carries the activity and msg.what a permission code. An even what asks for the
        // explanation panel to be shown. An odd what is one more than the permission code and
        // means go on to the next request; only the read permission leads on to the write request.
        @Override
        public void handleMessage(Message msg)
        {
            Activity _activity = (Activity)msg.obj;
            Boolean is_request = false;
            int req_permission = msg.what;
            //偶数：显示权限说明, 奇数：继续申请下一权限
            if (msg.what % 2 == 0)
            {
                is_request = false;
            }
            else
            {
                is_request = true;
                req_permission = msg.what - 1;
            }

            if (is_request)
            {
                if (req_permission == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE)
                {
                    PermissionNewUtils.settingPermissionNew(_activity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
                }
            }
            else
            {
                if (req_permission == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE)
                {
                    getShowPermission = "<strong>获取读取权限说明</strong>：普通话学习，需要读取标准音频文件。";
                }
                else if (req_permission == PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE)
                {
                    getShowPermission = "<strong>获取存储权限说明</strong>：普通话学习，需要缓存标准音频文件。";
                }

                // The panel is shown straight away with the explanation for the permission in
                // question. Any other code leaves the previous text in place.
                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView tvShowMsg = findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    //获取权限处理
    String getShowPermission = "";
    //显示权限调整
    Runnable updatePermissions = new Runnable()
    {
        @Override
        public void run()
        {
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView tvShowMsg = findViewById(R.id.tvShowMsg);

            // An empty message hides the panel, which happens after the write permission is
            // granted.
            if (CommFunClass.IsEmpty(getShowPermission))
            {
                layoutPermission.setVisibility(View.GONE);
            }
            else
            {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    //申请权限回调
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
    {
        // Only the first permission and result in the arrays are checked. A granted read request
        // goes on to request write; any other grant clears the message. A refusal stores a hint
        // for the refused permission, and updatePermissions refreshes the panel one second later.
        String curPermissions = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED)
        {
            //申请完读取权限后，继续申请存储权限
            if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE)
            {
                PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
            }
            else
            {
                getShowPermission = "";
            }
        }
        else
        {
            if (curPermissions.equals("android.permission.READ_EXTERNAL_STORAGE"))
            {
                getShowPermission = "<strong>读取音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
            else if (curPermissions.equals("android.permission.WRITE_EXTERNAL_STORAGE"))
            {
                getShowPermission = "<strong>存储音频权限未授权</strong>:进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        //刷新界面
        new Handler().postDelayed(updatePermissions, 1000);
    }

    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        try
        {
            // Any exception from stopping the timer or pausing the player is swallowed, including
            // the NullPointerException when no player exists.
            stopTimer();
            mediaPlayer.pause();
        }
        catch (Exception ex)
        {

        }
    }
}
