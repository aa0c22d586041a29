/*
 * Shows the outcome of a finished test: it reads error counts and result strings from the
 * launching Intent, turns the counts into a rounded score and grade band, and fills two grids and
 * a text view with the test's items. Item content comes from the local examine database when
 * ExamId is stored there; otherwise a background thread posts to the server, and getExaminehandler
 * receives the reply, which is parsed, saved and displayed. A recording-permission request is made
 * at the very start of onCreate. setPermissionHandler, onRequestPermissionsResult and
 * updatePermissions all share getShowPermission to show or hide the permission panel.
 */
package ui.kaoshi;

import android.annotation.SuppressLint;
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
import java.math.BigDecimal;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

//考试情况显示Activity
public class ShowTestExamineActivity extends BaseActivity {

    TextView tvBack;
    TextView tvStartTest;
    GridView gvDyjc;
    GridView gvSyjc;
    TextView tvContext;
    TextView tvDj;
    TextView tvFs;
    ExamineDBUtil examDB;

    String ExamId="";
    /**
     * These counts come in as strings and feed the score formula in initData, with weights of 0.1,
     * 0.2 and 0.1.
     */
    int WordNum=0;
    int PhraseNum=0;
    int ContextNum=0;
    String wordResult="";
    String  phraseResult="";
    double TotalValue=0;

    /**
     * Starts empty and is replaced by either the database record or the parsed server reply before
     * initViewData reads it.
     */
    XmlExamine XmlExam =new XmlExamine();
    List<XmlPinyinList> dyjcList;
    List<XmlPinyinList> syjcList;
    ExamineShowAdapter dyjcAdapter;
    ExamineShowAdapter syjcAdapter;

    HttpHandler getExaminehandler = null;
    /**
     * HTML text for the permission panel; an empty value means the panel should be hidden.
     */
    String getShowPermission="";

    //获取权限Handler
    @SuppressLint("HandlerLeak")
    Handler setPermissionHandler=new Handler(){

        @Override
        public void handleMessage(Message msg) {
            Activity mActivity=(Activity)msg.obj;
            Boolean isGrant=false;
            int iTemp=0;
            // An even code is a request, and an odd code is that same request plus one, marked as
            // granted. Only even codes update the panel.
            if (msg.what%2==0){
                isGrant=false;
                iTemp=msg.what;
            }else{
                isGrant=true;
                iTemp=msg.what-1;
            }

            if (!isGrant){
                switch (iTemp){
                    case PermissionNewUtils.code_permission_RECORD_AUDIO:
                        getShowPermission="<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                        break;
                }

                LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
                TextView tvShowMsg = (TextView)findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        //申请录音权限
        PermissionNewUtils.settingPermissionNew(this,PermissionNewUtils.code_permission_RECORD_AUDIO,setPermissionHandler);

        super.onCreate(savedInstanceState);
        setContentView(R.layout.examine_showtest);

        // Order matters: views must exist before listeners and texts are set, and initHandler must
        // run before initData, because getExamine's thread posts to getExaminehandler.
        initView();
        initClick();
        initHandler();
        initData();
    }


    private void initView() {

        tvBack = (TextView)findViewById(R.id.tvBack);
        tvStartTest = (TextView)findViewById(R.id.tvStartTest);
        gvDyjc = (GridView)findViewById(R.id.gvDyjc);
        gvSyjc = (GridView)findViewById(R.id.gvSyjc);
        tvContext = (TextView)findViewById(R.id.tvContext);
        tvDj = (TextView)findViewById(R.id.tvDj);
        tvFs = (TextView)findViewById(R.id.tvFs);
    }


    private void initClick() {

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // The counts are sent as strings, matching the way this screen reads its own
                // extras with getStringExtra and Integer.parseInt.
                Intent intent = new Intent(ShowTestExamineActivity.this, TestWordExamineActivity.class);
                intent.putExtra("ExamId", ExamId);
                intent.putExtra("WordNum", "10");
                intent.putExtra("PhraseNum", "10");
                startActivity(intent);
                finish();
            }
        });
    }

    private void initData() {

        examDB = ExamineDBUtil.getInstance(this);

        ExamId = getIntent().getStringExtra("ExamId");
        // Integer.parseInt throws NumberFormatException if an extra is missing or not numeric, so
        // the caller must supply all three count extras as digit strings.
        WordNum = Integer.parseInt(getIntent().getStringExtra("WordNum"));
        PhraseNum = Integer.parseInt(getIntent().getStringExtra("PhraseNum"));
        ContextNum = Integer.parseInt(getIntent().getStringExtra("ContextNum"));
        wordResult = getIntent().getStringExtra("WordResult");
        phraseResult = getIntent().getStringExtra("PhraseResult");


        //计算总成绩
        TotalValue = 1.00*(60-(WordNum*0.1+PhraseNum*0.2+ContextNum*0.1))+(60-(WordNum*0.1+PhraseNum*0.2+ContextNum*0.1))*2/3;

        // The BigDecimal takes the exact binary value of the double and rounds half-up to two
        // places, so 98.833… becomes 98.83.
        BigDecimal bigDecimal = new BigDecimal(TotalValue);
        BigDecimal rounded = bigDecimal.setScale(2, BigDecimal.ROUND_HALF_UP);

        TotalValue = rounded.doubleValue();

        // Bands are tested from highest to lowest, so the first match wins: 98.83 gives 一甲, 86.99
        // gives 二乙, and anything below 60 gives 无等级.
        if (TotalValue>=97){
            tvDj.setText("一甲");
        }else if (TotalValue>=92){
            tvDj.setText("一乙");
        }else if (TotalValue>=87){
            tvDj.setText("二甲");
        }else if (TotalValue>=80){
            tvDj.setText("二乙");
        }else if (TotalValue>=70){
            tvDj.setText("三甲");
        }else if (TotalValue>=60){
            tvDj.setText("三乙");
        }else{
            tvDj.setText("无等级");
        }

        // Uses Double's string form, so a whole score shows as "100.0分" and 98.83 shows as
        // "98.83分".
        tvFs.setText(TotalValue+"分");

        //判断数据是否存在
        if (examDB.isExist(ExamId)){
            XmlExam=examDB.get(ExamId);
            initViewData();
        }else{
            getExamine();
        }
    }

    private void initViewData() {
        //单音节词
        dyjcList=new ArrayList<>();
        // Each space-separated token becomes one grid cell whose SysID is its index as a string;
        // consecutive spaces yield empty cells, and TestWord must be non-null.
        String[] aTemp=XmlExam.TestWord.split(" ");
        for (int i=0;i<aTemp.length;i++){
            XmlPinyinList xmlPinyinList=new XmlPinyinList();
            xmlPinyinList.SysID=""+i;
            xmlPinyinList.Context=aTemp[i];
            dyjcList.add(xmlPinyinList);
        }
        dyjcAdapter=new ExamineShowAdapter(this,dyjcList,wordResult);
        gvDyjc.setAdapter(dyjcAdapter);

        //双音节词
        syjcList=new ArrayList<>();
        // Built the same way as the monosyllable list, from TestPhrase.
        aTemp=XmlExam.TestPhrase.split(" ");
        for (int i=0;i<aTemp.length;i++){
            XmlPinyinList xmlPinyinList=new XmlPinyinList();
            xmlPinyinList.SysID=""+i;
            xmlPinyinList.Context=aTemp[i];
            syjcList.add(xmlPinyinList);
        }
        syjcAdapter=new ExamineShowAdapter(this,syjcList,phraseResult);
        gvSyjc.setAdapter(syjcAdapter);

        //测试内容
        tvContext.setText(XmlExam.TestContext);
    }

    private void initHandler() {

        getExaminehandler = new HttpHandler(new HandlerCallback() {

            @Override
            public void mHandlerSuccess(Object obj, int what) {

                try {
                    XmlExamine xmlExamine=new XmlExamine();

                    // The reply text is encoded with the platform default charset before XML
                    // parsing. If anything fails here, the stack trace is printed and the grids
                    // stay as they were.
                    InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
                    XmlUtils.streamText2Model(inputStream, xmlExamine);
                    // Saving before display means the next visit for this ExamId takes the
                    // database path in initData.
                    examDB.update(xmlExamine);

                    XmlExam=xmlExamine;
                    initViewData();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // On failure only the progress indicator is hidden; no content is shown.
                hiddenProgress();
            }
        });
    }

    @SuppressWarnings("static-access")
    private void getExamine() {

        new Thread() {

            public void run() {

                String resultg = null;
                try {

                    // Status codes passed as msg.what: 1 after a request was made, -1 when no
                    // network is cached, -4 for a non-200 response, and -3 when an exception
                    // occurs; the body travels in msg.obj.
                    int ncheck = 1;
                    if (NetworkUtils.getCacheNetState()) {

                        Map<String, String> map = new HashMap<String, String>();
                        map.put("pid", ExamId);
                        String params = CommFunClass.getHttpRequestXML(map);
                        // Parameters are appended to the URL path, and the POST is sent without a
                        // body.
                        String urlStr = AppConstants.App_AppOprUrl + "Putong/getExamine/" + params;

                        URL url = new URL(urlStr);
                        HttpURLConnection uRLConnection = (HttpURLConnection) url.openConnection();
                        uRLConnection.setRequestMethod("POST");

                        // Only a read timeout of 5000 ms is set; the connect timeout keeps its
                        // default.
                        uRLConnection.setReadTimeout(5000);
                        if (uRLConnection.getResponseCode() == 200) {
                            InputStream inputStream = uRLConnection.getInputStream();
                            resultg = CommFunClass.getUTF8String(inputStream);
                        } else {
                            ncheck = -4;
                        }
                    } else {
                        ncheck = -1;
                    }
                    Message objMessage = getExaminehandler.obtainMessage();
                    objMessage.what = ncheck;
                    objMessage.obj = resultg;
                    getExaminehandler.sendMessage(objMessage);
                } catch (Exception e) {
                    e.printStackTrace();
                    Message objMessage = getExaminehandler.obtainMessage();
                    objMessage.what = -3;
                    getExaminehandler.sendMessage(objMessage);
                }
            }
        }.start();
    }


    /**
     * 授予申请权限结果
     *
     * @param requestCode
     * @param permissions
     * @param grantResults
     */
    @SuppressWarnings("static-access")
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {

        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // Only the first permission and its result are examined.
        String strPermission = permissions[0];
        //开启了权限
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            getShowPermission = "";
        } else {
            // A denied permission other than RECORD_AUDIO leaves getShowPermission unchanged.
            if (strPermission.equals("android.permission.RECORD_AUDIO")) {
                getShowPermission = "<strong>录音权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
            }
        }
        // The panel refresh runs one second later on a Handler created here, using whatever
        // getShowPermission holds at that moment.
        new Handler().postDelayed(updatePermissions, 1000);
    }

    //更新权限开启状态
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            // Views are looked up on each run, and the panel's visibility follows
            // getShowPermission: empty hides it, anything else shows it as HTML.
            LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowMsg = (TextView)findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

}
