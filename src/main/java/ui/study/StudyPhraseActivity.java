/*
 * Shows a lesson's text as a paged grid of phrases with pinyin and reads the phrases aloud with
 * text-to-speech, one page at a time. initData takes pid and ptype from the launching URI and
 * loads the lesson from the local database; if it is not there, initTestInfo fetches it over HTTP
 * on a background thread, and getTestHandler parses it into testXML, stores it and calls
 * initAdapter. Playback runs through speechHandler: each startPlay speaks the next phrase of the
 * current page, and at the end of a page it loads the next one and pauses 2000 ms. The click
 * listeners, both handlers and startPlay all read and change showIndex, showLength, pageSize,
 * playPhraseCurrent and playPhraseData.
 */
package ui.study;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import app.calverio.AppConstants;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.yuyin.SpeechTtsListener;
import com.zaldevel.yuyin.TtsPlayActivity;

import data.adapter.StudyPhraseAdapter;
import data.database.TestlistDBUtil;
import data.entity.XmlPinyinList;
import data.entity.XmlTestList;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class StudyPhraseActivity extends TtsPlayActivity {
    /**
     * The lesson being shown: initData replaces it with the database copy, or XmlUtils fills this
     * instance in place from the downloaded text.
     */
    XmlTestList testXML = new XmlTestList();

    TextView tvBack, tvStudyTitle, tvShowTitle;
    TextView tvPrev, tvNext, tvPlay, tvTest;
    GridView gvContext;
    TestlistDBUtil TestDB;
    String testId = "";
    String testType = "";
    StudyPhraseAdapter playAdapter;
    List<XmlPinyinList> phraseList, playPhraseData;
    Handler clickHandler, speechHandler;
    /**
     * True while automatic playback runs; a delayed what 3 continues playback only while this is
     * still true, so stopping cancels the pending continuation.
     */
    boolean IfPlayState = false;
    int showLength = 0;//显示的段落长度
    int showIndex = 0;//当前的显示段落
    /**
     * initAdapter resets this to 14, 21 or 28, depending on the length of the last phrase.
     */
    int pageSize = 28;//每页条数
    int phraseLen = 2;//词语长度
    /**
     * startPlay adds 1 before it speaks, so -1 makes the next call start at item 0 of the page.
     */
    int playPhraseCurrent = -1;//播放词语
    HttpHandler getTestHandler;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_phrase);
        // The database helper must exist before initData, which queries it.
        TestDB = TestlistDBUtil.getInstance(this);
        initView();
        initClick();
        initHandler();
        initData();
        // Placed after initData because it sends the testId and testType that initData reads from
        // the URI.
        AddRead(testId, testType);
        Handler handler = new Handler();
        // The speech engine is set up 100 ms later on the main thread, with a listener bound to
        // speechHandler.
        handler.postDelayed(TtsRunable, 100);
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvStudyTitle = findViewById(R.id.tvStudyTitle);
        tvShowTitle = findViewById(R.id.tvShowTitle);
        tvPrev = findViewById(R.id.tvPrev);
        tvNext = findViewById(R.id.tvNext);
        tvPlay = findViewById(R.id.tvPlay);
        tvTest = findViewById(R.id.tvTest);
        gvContext = findViewById(R.id.gvContext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Acts as a toggle. Stopping keeps playPhraseCurrent, and sending what 2 resumes
                // at the phrase after it, so the phrase that was cut off is not repeated.
                if(IfPlayState){
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                } else {
                    speechHandler.sendEmptyMessage(2);
                }
            }
        });
        tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops playback before leaving, so speech does not continue behind the test
                // screen.
                if(IfPlayState){
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                }
                Intent intent = new Intent(StudyPhraseActivity.this, TestPhraseActivity.class);
                intent.putExtra("TestId", testId);
                intent.putExtra("TestType", testType);
                startActivity(intent);
            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Going back rebuilds playPhraseData from the slice of phraseList starting at
                // showIndex*pageSize; for example, pageSize 28 and showIndex 1 take items 28 to
                // 55, or fewer if the list ends first.
                if (showIndex != 0) {
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                    showIndex--;
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    playPhraseCurrent = -1;
                    playPhraseData = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        int index = showIndex * pageSize + i;
                        if (phraseList.size() > index) {
                            playPhraseData.add(phraseList.get(index));
                        } else {
                            break;
                        }
                    }
                    // Each page gets a new adapter that holds clickHandler, so a tap on a phrase
                    // can set where playback continues.
                    playAdapter = new StudyPhraseAdapter(StudyPhraseActivity.this, playPhraseData, clickHandler);
                    gvContext.setAdapter(playAdapter);
                    // playPhraseCurrent is -1 here, so what 2 starts reading the new page from its
                    // first phrase.
                    speechHandler.sendEmptyMessage(2);
                } else {
                    CommFunClass.showShortToast("已经是第一段");
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The last page has index showLength-1. While the lesson is still loading,
                // showLength is 0 and there is no next page either.
                if ((showIndex + 1) < showLength) {
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(
                            R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                            drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                    showIndex++;
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    playPhraseCurrent = -1;
                    playPhraseData = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        int index = showIndex * pageSize + i;
                        if (phraseList.size() > index) {
                            playPhraseData.add(phraseList.get(index));
                        } else {
                            break;
                        }
                    }
                    playAdapter = new StudyPhraseAdapter(StudyPhraseActivity.this, playPhraseData, clickHandler);
                    gvContext.setAdapter(playAdapter);
                    speechHandler.sendEmptyMessage(2);
                } else {
                    CommFunClass.showShortToast("已经是最后一段");
                }
            }
        });
    }

    private void initData() {
        Uri uri = getIntent().getData();
        // The lesson id and type come from query parameters of the URI that launched the screen.
        // startPlay also calls initData again once playback has finished, which reloads the lesson
        // from its first page.
        testId = uri.getQueryParameter("pid");
        testType = uri.getQueryParameter("ptype");
        if (TestDB.isExist(testId, testType)) {
            testXML = TestDB.getid(testId, testType);
            initAdapter();
        } else {
            initTestInfo();
        }
    }

    private void initHandler() {
        clickHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // The tapped value is stored minus one, because the next startPlay adds 1 before
                // speaking. what 5 sets 4, so item 5 is read next. Nothing is spoken here; the
                // change takes effect on the next playback step.
                playPhraseCurrent = msg.what - 1;
            }
        };
        speechHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // What 1 means continue after a pause: what 3 comes back 2000 ms later and plays
                // on unless playback was stopped meanwhile. What 2 means play the next item at
                // once. The what values sent by SpeechTtsListener are not visible here.
                if (msg.what == 1) {
                    sendEmptyMessageDelayed(3, 2000);
                } else if (msg.what == 2) {
                    // Cancels any pending delayed continuation, so it cannot call startPlay a
                    // second time and skip a phrase.
                    removeMessages(3);
                    startPlay();
                } else if (msg.what == 3 && IfPlayState) {
                    startPlay();
                }
            }
        };
        getTestHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object msg, int what) {
                try {
                    // Parses the downloaded text into testXML, then saves it so the next visit
                    // loads it from the database. A parse exception is only printed, and the grid
                    // stays empty.
                    XmlUtils
                            .streamText2Model(
                                    new ByteArrayInputStream((msg.toString()
                                            .getBytes())), testXML);
                    if (testXML != null) {
                        TestDB.insert(testXML);
                        initAdapter();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {

            }
        });
    }

    private void startPlay() {
        //还有段落未播放
        if (showLength > showIndex) {
            IfPlayState = true;
            // Moves to the next phrase before the bounds check. On a 28-item page, the call after
            // item 27 sees 28 and takes the page-finished branch.
            playPhraseCurrent += 1;
            if (playPhraseCurrent < playPhraseData.size()) {
                playAdapter.setmCurrentLen(playPhraseCurrent);
                playAdapter.notifyDataSetChanged();
                Drawable drawable = getResources().getDrawable(
                        R.mipmap.icon_pause);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                        drawable.getMinimumHeight());
                tvPlay.setCompoundDrawables(drawable, null, null, null);
                // A negative result from speak is treated as a failure. Only a toast is shown, and
                // IfPlayState stays true.
                int result = mSpeechSynthesizer.speak(playPhraseData.get(playPhraseCurrent).Context);
                if (result < 0) {
                    CommFunClass.showLongToast("播放失败！");
                }
            } else {
                playAdapter.notifyDataSetChanged();
                // After the last page, showIndex becomes equal to showLength. For example, with 3
                // pages it becomes 3 after page index 2, so the delayed startPlay that follows
                // goes into the all-done branch.
                showIndex++;
                if (showLength > showIndex) {
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    playPhraseCurrent = -1;
                    playPhraseData = new ArrayList<>();
                    for (int i = 0; i < pageSize; i++) {
                        int index = showIndex * pageSize + i;
                        if (phraseList.size() > index) {
                            playPhraseData.add(phraseList.get(index));
                        } else {
                            break;
                        }
                    }
                    playAdapter = new StudyPhraseAdapter(StudyPhraseActivity.this, playPhraseData, clickHandler);
                    gvContext.setAdapter(playAdapter);
                }
                // Message 1 makes speechHandler call startPlay 2000 ms later, which pauses between
                // pages.
                speechHandler.sendEmptyMessage(1);
            }
        } else {
            //全部播放完毕
            mSpeechSynthesizer.stop();
            // Ends playback: the icon goes back to play and the position resets to the first page.
            // initData then rebuilds the grid, because initAdapter always shows the first pageSize
            // items.
            Drawable drawable = getResources().getDrawable(
                    R.mipmap.icon_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(),
                    drawable.getMinimumHeight());
            tvPlay.setCompoundDrawables(drawable, null, null, null);
            IfPlayState = false;
            showIndex = 0;
            playPhraseCurrent = -1;
            initData();
        }
    }

    private void initAdapter() {
        // phraseList is rebuilt from scratch on every call, so calling it again after reset does
        // not duplicate phrases.
        tvStudyTitle.setText(testXML.Title);
        phraseList = new ArrayList<>();
        // Phrases are split on runs of spaces, so two spaces in a row produce no empty phrase.
        String[] texts = testXML.Context.split(" +");
        for (int i = 0; i < texts.length; i++) {
            // phraseLen ends up as the length of the last phrase, and that length chooses the grid
            // layout below.
            phraseLen = texts[i].length();
            XmlPinyinList entity = new XmlPinyinList();
            entity.SysID = i + "";
            entity.Context = texts[i];
            // Pinyin is built one character at a time and joined with spaces. Lengths 4, 3 and 1
            // are handled directly; every other length, including longer phrases, gets pinyin for
            // only the first two characters.
            if (phraseLen == 4) {
                entity.Pinyin = CommFunClass.toPinYin(entity.Context
                        .charAt(0))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(1))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(2))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(3));
            } else if (phraseLen == 3) {
                entity.Pinyin = CommFunClass.toPinYin(entity.Context
                        .charAt(0))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(1))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(2));
            } else if (phraseLen == 1) {
                entity.Pinyin = CommFunClass.toPinYin(entity.Context.charAt(0));
            } else {
                entity.Pinyin = CommFunClass.toPinYin(entity.Context
                        .charAt(0))
                        + " "
                        + CommFunClass.toPinYin(entity.Context.charAt(1));
            }
            phraseList.add(entity);
        }
        //根据词语长度，决定显示行列数
        if (phraseLen == 4) {
            gvContext.setNumColumns(2);
            pageSize = 14;
        } else if (phraseLen == 3) {
            gvContext.setNumColumns(3);
            pageSize = 21;
        } else {
            gvContext.setNumColumns(4);
            pageSize = 28;
        }
        //计算翻页长度
        showLength = phraseList.size() / pageSize;
        if (phraseList.size() > pageSize * showLength) {
            showLength += 1;
        }
        //根据显示页数展示数据
        playPhraseData = new ArrayList<>();
        // Always loads the first page, while the title uses showIndex, so callers set showIndex to
        // 0 before this runs.
        for (int i = 0; i < pageSize; i++) {
            if (i < phraseList.size()) {
                playPhraseData.add(phraseList.get(i));
            }
        }
        playAdapter = new StudyPhraseAdapter(this, playPhraseData, clickHandler);
        gvContext.setAdapter(playAdapter);
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
    }

    @Override
    protected void onDestroy() {
        // Drops a pending delayed continuation, so startPlay does not run after the screen is
        // gone.
        speechHandler.removeMessages(3);
        super.onDestroy();
    }

    Runnable TtsRunable = new Runnable() {
        @Override
        public void run() {
            SpeechTtsListener ttsListener = new SpeechTtsListener(speechHandler);
            // The listener wraps speechHandler, so speech events reach the activity as handler
            // messages.
            initialTts("1", "4", "9", ttsListener);
        }
    };

    /**
     * 查询试题XML
     */
    private void initTestInfo() {
        // The request runs off the main thread. Its outcome is sent to getTestHandler as what: 1
        // means a 200 response with its body in obj, -4 another status, -1 no network and -3 an
        // exception.
        new Thread() {
            @Override
            public void run() {
                int flag = -1;
                String msg = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        params.put("SysID", testId);
                        // The parameters are encoded into the URL path, and the POST is sent with
                        // no body.
                        String urlStr = AppConstants.App_AppOprUrl
                                + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(params);
                        URL url = new URL(urlStr);
                        HttpURLConnection huc = (HttpURLConnection) url
                                .openConnection();
                        huc.setRequestMethod("POST");
                        // Only a 5000 ms read timeout is set; connecting uses the default timeout.
                        huc.setReadTimeout(5000);
                        if (huc.getResponseCode() == 200) {
                            InputStream stream = huc.getInputStream();
                            msg = CommFunClass.getUTF8String(stream);
                            flag = 1;
                        } else {
                            flag = -4;
                        }
                    } else {
                        flag = -1;
                    }
                } catch (Exception e) {
                    flag = -3;
                    e.printStackTrace();
                }
                Message m = getTestHandler.obtainMessage();
                m.what = flag;
                m.obj = msg;
                getTestHandler.sendMessage(m);
            }
        }.start();
    }

    /**
     * Records that this lesson was opened. The request is sent only when the network is up, and
     * getResponseCode is called just to carry out the request; the result is ignored.
     */
    private void AddRead(String testID, String testType) {
        new Thread() {
            @Override
            public void run() {
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig baseAppConfig = BaseApplication
                                .getInstance().GetBaseAppConfig();

                        Map<String, String> params = new HashMap<>();
                        params.put("ReadType", testType);
                        params.put("RelateID", testID);
                        // CreateID is the SysID held in the application's configuration.
                        params.put("CreateID", baseAppConfig.getSysID());
                        String urlStr = AppConstants.App_AppOprUrl
                                + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(params);
                        URL url = new URL(urlStr);
                        HttpURLConnection huc = (HttpURLConnection) url
                                .openConnection();
                        huc.setRequestMethod("POST");
                        huc.setReadTimeout(5000);
                        huc.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }.start();
    }
}
