/*
 * Displays a study article one segment at a time as a grid of characters with their pinyin, and
 * reads each segment aloud through the inherited speech synthesizer. The article is named by the
 * pid and ptype query parameters of the launching Intent's data URI; it comes from the local test
 * database when stored there, otherwise it is fetched on a worker thread, parsed from XML, stored
 * and shown. The text is cut into segments by CommFunYuyin.parseContextData, and showIndex is the
 * shared cursor: startPlay speaks contextList[showIndex] and advances it, while the previous and
 * next buttons move it and trigger startPlay through speechHandler.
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
import com.zaldevel.yuyin.CommFunYuyin;
import com.zaldevel.yuyin.SpeechTtsListener;
import com.zaldevel.yuyin.TtsPlayActivity;

import data.adapter.StudyContextAdapter;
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

import ui.baseform.WeburlActivity;

public class StudyArticleActivity extends TtsPlayActivity {
    TextView tvBack;
    TextView tvStudyTitle;
    TextView tvShowTitle;
    TextView tvPrev;
    TextView tvNext;
    TextView tvPlay;
    TextView tvTest;
    TextView tvAudio;
    GridView gvContext;

    /**
     * Runs startPlay for message 1; it is also handed to the SpeechTtsListener created in
     * TtsRunable.
     */
    Handler speechHandler;
    /**
     * Receives the raw XML that initTestInfo fetches on its worker thread.
     */
    HttpHandler getTestHandler;

    TestlistDBUtil TestDB;
    /**
     * Holds the current article, filled either from the database or by XML parsing; its ToUrl
     * backs the audio button.
     */
    XmlTestList testXML = new XmlTestList();
    StudyContextAdapter playAdapter;
    List<XmlPinyinList> playArticleData;
    String testId = "";
    String testType = "";
    /**
     * True while a segment is being spoken; every stop path here sets it false and restores the
     * play icon.
     */
    boolean IfPlayState = false;
    int showLength = 0;
    /**
     * Index of the next segment startPlay will speak, so after segment k is spoken it holds k + 1;
     * reset to 0 once the end is passed.
     */
    int showIndex = 0;
    /**
     * Segment length handed to parseContextData.
     */
    int contextLen = 56;
    /**
     * Null until initAdapter runs, so the buttons that index it depend on the article having
     * loaded.
     */
    String[] contextList;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.study_article);

        // 初始化sqlitedb
        TestDB = TestlistDBUtil.getInstance(this);

        // Views must be bound before listeners attach, and both handlers must exist before
        // initData, whose network path posts its result to getTestHandler.
        initView();
        initClick();

        initHandler();
        initData();

        // Runs after initData so testId and testType already hold the URI parameters.
        AddRead(testId, testType);
        // TTS setup is posted 100 ms later on the main looper instead of running inside onCreate.
        new Handler().postDelayed(TtsRunable, 100);
    }

    /**
     * Builds the listener around speechHandler and passes speaker, speed and volume as strings to
     * the inherited initialTts in one call.
     */
    Runnable TtsRunable = new Runnable() {
        @Override
        public void run() {
            //初始化tts监听
            SpeechTtsListener ttsListener = new SpeechTtsListener(speechHandler);
            //一次性全部设置
            String ttsSpeaker = "1";
            String ttsSpeed = "4";
            String ttsVolume = "9";
            initialTts(ttsSpeaker, ttsSpeed, ttsVolume,ttsListener);
        }
    };

    private void initView() {
        tvBack = (TextView) findViewById(R.id.tvBack);
        tvStudyTitle = (TextView) findViewById(R.id.tvStudyTitle);
        tvShowTitle = (TextView) findViewById(R.id.tvShowTitle);
        tvPrev = (TextView) findViewById(R.id.tvPrev);
        tvNext = (TextView) findViewById(R.id.tvNext);
        tvPlay = (TextView) findViewById(R.id.tvPlay);
        tvTest = (TextView) findViewById(R.id.tvTest);
        tvAudio = (TextView) findViewById(R.id.tvAudio);
        gvContext = (GridView) findViewById(R.id.gvContext);

    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                StudyArticleActivity.this.finish();
            }
        });
        tvPlay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stopping leaves showIndex where startPlay put it, so pressing play again moves
                // on: if segment 2 was spoken and stopped, showIndex is 3 and play resumes with
                // segment 3.
                if (IfPlayState) {
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);

                    IfPlayState = false;
                } else {
                    speechHandler.sendEmptyMessage(1);
                }
            }
        });
        tvAudio.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the article's ToUrl in the in-app web page titled 音频欣赏.
                WeburlActivity.openUrl(StudyArticleActivity.this,
                        testXML.ToUrl, "音频欣赏");

            }
        });
        tvTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Speech is stopped before the test screen opens; the id and type that loaded this
                // article are passed on to it.
                if (IfPlayState) {
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                }
                Intent inTestData = new Intent(StudyArticleActivity.this, TestArticleActivity.class);
                inTestData.putExtra("TestId", testId);
                inTestData.putExtra("TestType",testType);
                startActivity(inTestData);
            }
        });
        tvPrev.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // startPlay has already incremented showIndex past the segment being spoken, so
                // this check and the neighbouring one in next use the advanced index: the segment
                // before the one spoken is showIndex - 2.
                if (showIndex <= 1) {
                    CommFunClass.showShortToast("已经是第一段");

                } else {
                    mSpeechSynthesizer.stop();

                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                    showIndex = showIndex - 2;
                    // Example: if segment 2 was being spoken, showIndex is 3 and drops to 1, so
                    // the title reads 第2段 and segment 1 is replayed.
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    int i = 0;
                    playArticleData = new ArrayList<XmlPinyinList>();
                    // This shows contextList[showIndex], the segment before the last spoken one,
                    // and the message sent below speaks that same segment.
                    String strInput = contextList[showIndex];
                    for (i = 0; i < strInput.length(); i++) {
                        XmlPinyinList objPinyin = new XmlPinyinList();
                        objPinyin.SysID = "" + i;
                        objPinyin.Context = "" + strInput.charAt(i);
                        objPinyin.Pinyin = CommFunClass.toPinYin(strInput.charAt(i));
                        if (CommFunClass.IsEmpty(objPinyin.Pinyin))
                            objPinyin.IsHanzi = "false";
                        else
                            objPinyin.IsHanzi = "true";
                        playArticleData.add(objPinyin);
                    }
                    playAdapter = new StudyContextAdapter(StudyArticleActivity.this, playArticleData);
                    gvContext.setAdapter(playAdapter);

                    speechHandler.sendEmptyMessage(1);
                }
            }
        });
        tvNext.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // After the last segment is spoken showIndex equals showLength and navigation
                // stops; otherwise showIndex already points past the spoken segment, so with 5
                // segments and segment 1 spoken, segment 2 is shown here and startPlay speaks it
                // and moves the index to 3.
                if (showIndex >= showLength) {
                    CommFunClass.showShortToast("已经是最后一段");
                } else {
                    mSpeechSynthesizer.stop();
                    Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    tvPlay.setCompoundDrawables(drawable, null, null, null);
                    IfPlayState = false;
                    tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
                    int i = 0;
                    playArticleData = new ArrayList<XmlPinyinList>();
                    String strInput = contextList[showIndex];
                    for (i = 0; i < strInput.length(); i++) {
                        XmlPinyinList objPinyin = new XmlPinyinList();
                        objPinyin.SysID = "" + i;
                        objPinyin.Context = "" + strInput.charAt(i);
                        objPinyin.Pinyin = CommFunClass.toPinYin(strInput.charAt(i));
                        if (CommFunClass.IsEmpty(objPinyin.Pinyin))
                            objPinyin.IsHanzi = "false";
                        else
                            objPinyin.IsHanzi = "true";
                        playArticleData.add(objPinyin);
                    }
                    playAdapter = new StudyContextAdapter(StudyArticleActivity.this, playArticleData);
                    gvContext.setAdapter(playAdapter);

                    speechHandler.sendEmptyMessage(1);
                }
            }
        });
    }

    private void initHandler() {

        // Created on the main thread, so messages are handled on the main looper where startPlay
        // can touch views.
        speechHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    startPlay();
                }
            }
        };
        getTestHandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object object, int what) {
                try {
                    // The response text is turned back into bytes for the XML parser, which fills
                    // the testXML fields.
                    InputStream is = new ByteArrayInputStream(object.toString().getBytes());
                    XmlUtils.streamText2Model(is, testXML);
                    if (testXML != null) {
                        // Storing the article lets the next opening take the database path in
                        // initData instead of the network.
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

    private void initData() {
        Uri uri = getIntent().getData();
        // Both parameters key the cache lookup and the server requests.
        testId = uri.getQueryParameter("pid");
        testType=uri.getQueryParameter("ptype");
        if (TestDB.isExist(testId,testType)) {
            testXML = TestDB.getid(testId,testType);
            // On a cache hit the article is shown at once on the main thread.
            initAdapter();
        } else {
            initTestInfo();
        }

    }

    private void startPlay() {

        if (showLength > showIndex) {
            IfPlayState = true;

            Drawable drawable = getResources().getDrawable(R.mipmap.icon_pause);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPlay.setCompoundDrawables(drawable, null, null, null);

            // strInput and ttsInput both hold contextList[showIndex], so the grid is rebuilt from
            // the same text that is spoken.
            String strInput = contextList[showIndex];
            tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");
            playArticleData = new ArrayList<XmlPinyinList>();
            String ttsInput = contextList[showIndex];
            for (int i = 0; i < ttsInput.length(); i++) {
                XmlPinyinList objPinyin = new XmlPinyinList();
                objPinyin.SysID = "" + i;
                objPinyin.Context = "" + ttsInput.charAt(i);
                objPinyin.Pinyin = CommFunClass.toPinYin(ttsInput.charAt(i));
                if (CommFunClass.IsEmpty(objPinyin.Pinyin))
                    objPinyin.IsHanzi = "false";
                else
                    objPinyin.IsHanzi = "true";

                playArticleData.add(objPinyin);
            }
            playAdapter = new StudyContextAdapter(this, playArticleData);
            gvContext.setAdapter(playAdapter);

            int result = mSpeechSynthesizer.speak(strInput);
            // A negative result shows a failure toast, yet showIndex still advances, so the failed
            // segment is passed over on the next play.
            if (result < 0)
                CommFunClass.showLongToast("播放失败！");
            showIndex = showIndex + 1;
        } else {
            // Example: with 3 segments, after segment 2 is spoken showIndex is 3; the next message
            // 1 lands here, stops speech, resets showIndex to 0 and calls initData, which
            // redisplays segment 0 from the database if stored there or fetches it again
            // otherwise.
            mSpeechSynthesizer.stop();

            Drawable drawable = getResources().getDrawable(R.mipmap.icon_play);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            tvPlay.setCompoundDrawables(drawable, null, null, null);
            IfPlayState = false;
            showIndex = 0;
            initData();
        }

    }

    private void initAdapter() {
        tvStudyTitle.setText(testXML.Title);
        // Splits the article body into segments governed by contextLen; showLength counts them.
        contextList = CommFunYuyin.parseContextData(testXML.Context, contextLen);
        showLength = contextList.length;
        playArticleData = new ArrayList<XmlPinyinList>();
        String strInput = contextList[showIndex];
        // One grid cell per char: SysID is its position as text, Pinyin comes from toPinYin, and
        // IsHanzi is "true" exactly when that pinyin is non-empty.
        for (int i = 0; i < strInput.length(); i++) {
            XmlPinyinList objPinyin = new XmlPinyinList();
            objPinyin.SysID = "" + i;
            objPinyin.Context = "" + strInput.charAt(i);
            objPinyin.Pinyin = CommFunClass.toPinYin(strInput.charAt(i));
            if (CommFunClass.IsEmpty(objPinyin.Pinyin))
                objPinyin.IsHanzi = "false";
            else
                objPinyin.IsHanzi = "true";
            playArticleData.add(objPinyin);
        }
        playAdapter = new StudyContextAdapter(this, playArticleData);
        gvContext.setAdapter(playAdapter);

        // Segment numbers shown to the user are 1-based while showIndex is 0-based, so index 0
        // reads 第1段.
        tvShowTitle.setText("第" + (showIndex + 1) + "段/共" + showLength + "段");

    }

    private void initTestInfo() {
        // Network I/O runs on a worker thread because Android forbids it on the main thread; the
        // outcome is posted back through getTestHandler.
        new Thread() {

            @Override
            public void run() {
                String strResult = null;
                int msg = 0;
                try {
                    // Codes put in Message.what: 1 for success with the body in obj, -1 for no
                    // network, -4 for a non-200 response, -3 for any exception; obj stays null
                    // except on success.
                    boolean netstate = NetworkUtils.getCacheNetState();
                    if (netstate) {
                        Map<String, String> keyMap = new HashMap<String, String>();
                        keyMap.put("SysID", testId);
                        // The parameters are encoded into the URL path by getHttpRequestXML, and
                        // the POST carries no body.
                        String strUrl = AppConstants.App_AppOprUrl + "Putong/getTestInfo/" + CommFunClass.getHttpRequestXML(keyMap);
                        URL url = new URL(strUrl);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        // Only a 5-second read timeout is set; connecting uses the default
                        // timeout.
                        con.setReadTimeout(5000);
                        if (con.getResponseCode() == 200) {
                            strResult = CommFunClass.getUTF8String(con.getInputStream());
                            msg = 1;
                        } else {
                            msg = -4;
                        }
                    } else {
                        msg = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg = -3;
                }
                // obtainMessage takes a pooled Message bound to getTestHandler, so handling
                // happens on the thread that created it.
                Message newmsg = getTestHandler.obtainMessage();
                newmsg.what = msg;
                newmsg.obj = strResult;
                getTestHandler.sendMessage(newmsg);
            }

        }.start();
    }

    /**
     * Records that this article was read, tagged with the stored system ID as creator; no result
     * is reported back and errors are only printed.
     */
    private void AddRead(final String readid, final String readtype) {
        new Thread() {

            @Override
            public void run() {
                try {
                    boolean netstate = NetworkUtils.getCacheNetState();
                    if (netstate) {
                        BaseAppConfig setData = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> keyMap = new HashMap<String, String>();
                        keyMap.put("ReadType", readtype);
                        keyMap.put("RelateID", readid);
                        keyMap.put("CreateID", setData.getSysID());
                        String strUrl = AppConstants.App_AppOprUrl + "Putong/AddTestRead/" + CommFunClass.getHttpRequestXML(keyMap);
                        URL url = new URL(strUrl);
                        HttpURLConnection con = (HttpURLConnection) url.openConnection();
                        con.setRequestMethod("POST");
                        con.setReadTimeout(5000);
                        // getResponseCode makes the connection send the request; the response
                        // itself is ignored.
                        con.getResponseCode();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

        }.start();
    }
}
