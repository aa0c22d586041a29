/*
 * Shows an exam's word grid, phrase grid and passage, and starts the word test from it. The exam
 * is found by id in a local database, or fetched by HTTP on a background thread. In that case the
 * XML reply is parsed, stored and then displayed. The record-audio permission is requested at
 * creation. A notice panel is shown while permission is lacking and is refreshed one second after
 * each permission result.
 */
package ui.kaoshi;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlUtils;

import data.adapter.ExamineShowAdapter;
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

public class ShowExamineActivity extends BaseActivity {

    TextView tvBack;
    TextView tvStartTest;

    GridView gvDyjc;
    GridView gvSyjc;

    TextView tvContext;

    ExamineShowAdapter dyjcAdapter;
    ExamineShowAdapter syjcAdapter;

    List<XmlPinyinList> dyjcList;
    List<XmlPinyinList> syjcList;

    /**
     * The id comes from the "ExamId" extra or from the launching URI.
     */
    String ExamId = "";
    /**
     * Starts empty, so TestWord stays null until an exam is loaded; the start button relies on
     * this.
     */
    XmlExamine XmlExam = new XmlExamine();

    HttpHandler getExaminehandler = null;
    ExamineDBUtil examDB;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_RECORD_AUDIO, setPermissionHandler); //录音权限

        super.onCreate(savedInstanceState);

        setContentView(R.layout.examine_show);
        initView();
        initClick();
        initHandler();
        initData();
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvStartTest = findViewById(R.id.tvStartTest);

        gvDyjc = findViewById(R.id.gvDyjc);
        gvSyjc = findViewById(R.id.gvSyjc);

        tvContext = findViewById(R.id.tvContext);
    }

    private void initClick() {
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (XmlExam.TestWord == null) //试卷未加载时不能开始
                    return;
                // The counts and result strings below are fixed literals and are not derived from
                // the loaded exam.
                Intent it = new Intent(ShowExamineActivity.this, TestWordExamineActivity.class);
                it.putExtra("ExamId", ExamId);
                it.putExtra("WordNum", "20");
                it.putExtra("PhraseNum", "3");
                it.putExtra("ContextNum", "22");

                it.putExtra("WordResult", "1011011101101110111011101101111011110111101111011111011110111111011111011111110111110111110111111011");
                it.putExtra("PhraseResult", "11101101101111111111111111111111111111111111111111");
                startActivity(it);
                // This screen closes once the test starts, so going back from the test does not
                // return here.
                finish();
            }
        });

    }

    private void initData() {
        examDB = ExamineDBUtil.getInstance(this);

        ExamId = getIntent().getStringExtra("ExamId");
        // Without an ExamId extra, the id is taken from the "pid" query parameter of the launching
        // URI.
        if (CommFunClass.IsEmpty(ExamId))
            ExamId = getIntent().getData().getQueryParameter("pid");

        // A stored exam is shown at once; otherwise the grids stay empty until the fetched reply
        // is parsed in the success callback.
        if (examDB.isExist(ExamId)) {
            XmlExam = examDB.get(ExamId);
            initViewData();
        } else {
            getExamine();
        }
    }

    private void initViewData() {
        dyjcList = new ArrayList<XmlPinyinList>();
        // Each space-separated token becomes one grid cell whose SysID is its index; "a b c" gives
        // items 0, 1 and 2. Doubled spaces produce empty cells.
        String[] strWord = XmlExam.TestWord.split(" ");
        for (int i = 0; i < strWord.length; i++) {
            XmlPinyinList item = new XmlPinyinList();
            item.SysID = "" + i;
            item.Context = strWord[i];
            dyjcList.add(item);
        }
        dyjcAdapter = new ExamineShowAdapter(ShowExamineActivity.this, dyjcList, "");
        gvDyjc.setAdapter(dyjcAdapter);

        syjcList = new ArrayList<XmlPinyinList>();
        String[] strPhrase = XmlExam.TestPhrase.split(" ");
        for (int i = 0; i < strPhrase.length; i++) {
            XmlPinyinList item = new XmlPinyinList();
            item.SysID = "" + i;
            item.Context = strPhrase[i];
            syjcList.add(item);
        }
        syjcAdapter = new ExamineShowAdapter(ShowExamineActivity.this, syjcList, "");
        gvSyjc.setAdapter(syjcAdapter);

        tvContext.setText(XmlExam.TestContext);

    }

    private void initHandler() {
        getExaminehandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object data, int what) {
                try {
                    XmlExamine UpdExam = new XmlExamine();
                    // The reply text is turned back into bytes with the platform default charset
                    // so the XML parser can read it.
                    InputStream is = new ByteArrayInputStream(data.toString().getBytes());
                    XmlUtils.streamText2Model(is, UpdExam);

                    // The exam is stored before it is displayed, so a later visit with the same id
                    // reads it from the database.
                    examDB.update(UpdExam);
                    XmlExam = UpdExam;

                    initViewData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // On failure only the progress indicator is hidden; nothing is retried.
                hiddenProgress();
            }
        });
    }

    private void getExamine() {
        new Thread() {
            @Override
            public void run() {
                // The codes sent as msg.what are 1 for success, -1 for no network, -3 for an
                // exception and -4 for a non-200 status. strResult stays null except on success.
                int httpCode = 0;
                String strResult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> map = new HashMap<String, String>();
                        map.put("pid", ExamId);
                        // pid is encoded into the URL path, and the POST is sent without a body.
                        String strHttpPath = AppConstants.App_AppOprUrl + "Putong/getExamine/" + CommFunClass.getHttpRequestXML(map);
                        URL httpURL = new URL(strHttpPath);
                        HttpURLConnection conn = (HttpURLConnection) httpURL.openConnection();
                        conn.setRequestMethod("POST");
                        // Only a read timeout is set; the connect timeout keeps its default.
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            strResult = CommFunClass.getUTF8String(conn.getInputStream());
                            httpCode = 1;//http成功与错误代码为正负
                        } else {
                            httpCode = -4;
                        }
                    } else {
                        httpCode = -1;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    httpCode = -3;
                }
                Message msg = getExaminehandler.obtainMessage();
                msg.what = httpCode;
                msg.obj = strResult;
                getExaminehandler.sendMessage(msg);
            }
        }.start();
    }

    //获取录音相关权限
    String getShowPermission = "";
    /**
     * Shows the permission panel when the result decoded from msg.what is a denial; grants change
     * nothing here.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            Activity act = (Activity) msg.obj;
            Boolean isGrant = false;
            int intPermissionCode = 0;
            // An odd what means the request code plus one, for example 11 becomes code 10 with
            // isGrant true; an even what is the code itself.
            if (msg.what % 2 == 0) {
                isGrant = false;
                intPermissionCode = msg.what;
            } else {
                isGrant = true;
                intPermissionCode = msg.what - 1;
            }

            if (!isGrant) {
                // For any other permission code, the panel shows whatever message
                // getShowPermission already holds.
                if (intPermissionCode == PermissionNewUtils.code_permission_RECORD_AUDIO)
                    getShowPermission = "<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";

                LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
                TextView tvShowMsg = findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    /**
     * Syncs the panel with getShowPermission: it is hidden when the message is empty and shown
     * with the message otherwise.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission = findViewById(R.id.layoutPermission);
            TextView tvShowMsg = findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission))
                layoutPermission.setVisibility(View.GONE);
            else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first permission and result are inspected.
        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String permission = permissions[0];
        // A grant clears the message so the delayed update hides the panel. A RECORD_AUDIO denial
        // sets the settings hint. A denial of any other permission leaves the message unchanged.
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getShowPermission = "";
        } else if (permission.equals(Manifest.permission.RECORD_AUDIO)) {
            getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
        }
        //延时1秒再执行界面更新
        new Handler().postDelayed(updatePermissions, 1000);
    }
}
