/*
 * Runs a timed multi-syllable phrase drill: the exam's phrase text is split into words, shown 16
 * per page in a grid, and each word is highlighted in turn for a fixed interval. recordHandler
 * drives the steps: each message highlights the next word and start() schedules the next message
 * after speektime. At the end of each page the results are tallied, and at the end of the last
 * page a dialog offers to pass the results on to TestContextExamineActivity. Record-audio
 * permission state is shown separately in a panel fed by setPermissionHandler and
 * onRequestPermissionsResult.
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
import android.view.animation.Animation;
import android.view.animation.RotateAnimation;
import android.widget.Button;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.putong.R;

import data.adapter.ExamineTestPhraseAdapter;
import data.database.ExamineDBUtil;
import data.entity.XmlExamine;
import data.entity.XmlPinyinList;

import java.util.ArrayList;
import java.util.List;

import ui.baseform.WeburlActivity;

/**
 * 功能：多音节词考试界面
 */
public class TestPhraseExamineActivity extends BaseActivity {
    String ExamId="";
    String WordNum="";
    String final_result="";
    XmlExamine XmlExam=new XmlExamine();
    /**
     * Number of pages, rounded up from phraseList.size() / pageSize in initData.
     */
    int showLength=0;
    /**
     * Zero-based index of the page being drilled; the drill ends once it reaches showLength.
     */
    int showIndex=0;
    /**
     * Milliseconds each word stays highlighted, used both as the step delay in start() and as the
     * icon's rotation time, so the two stay in step.
     */
    int speektime=3500;
    int pageSize=16;
    int errorNum=0;
    /**
     * Set to 1 the first time runnableStartTest runs, so the drill's first message is sent only
     * once.
     */
    int testState=0;
    String wordResult="";
    /**
     * One character per finished phrase, in order: "0" where IsEqual is "false", otherwise "1".
     */
    String phraseResult="";
    /**
     * Index within recordPhraseData of the highlighted word; -1 before a page starts, so the first
     * increment gives 0.
     */
    int recordPhraseCurrent=-1;
    List<XmlPinyinList> phraseList;
    /**
     * Current page's slice of phraseList; its items are the same objects, so marks set here also
     * show in phraseList.
     */
    List<XmlPinyinList> recordPhraseData;
    ExamineTestPhraseAdapter testPhraseAdapter;
    Handler recordHandler;
    GridView gvTest;
    Button ivStartTest;
    TextView tvTitle,tvBack,tvMenu,tvTestTitle;
    /**
     * HTML text for the permission panel; an empty value means the panel is hidden in
     * updatePermissions.
     */
    String getShowPermission ="";
    //获取录音权限
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The permission outcome is reported back through setPermissionHandler, which looks up
        // layout views only when it handles a message.
        PermissionNewUtils.settingPermissionNew(TestPhraseExamineActivity.this,PermissionNewUtils.code_permission_RECORD_AUDIO,setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examine_testphrase);
        initView();
        initClick();
        initHandler();
        initData();
        // The drill begins one second after the screen is built.
        recordHandler.postDelayed(runnableStartTest, 1000);
    }

    @Override
    protected void onDestroy() {
        // Removing pending messages and runnables stops start() callbacks from advancing the drill
        // after the screen is gone.
        super.onDestroy();
        //离开时停止未执行的消息
        recordHandler.removeCallbacksAndMessages(null);
    }
    Handler setPermissionHandler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            final Activity activity= (Activity) msg.obj;
            Boolean isGrant=false;
            int gkey;
            // An odd what means granted, with the permission key being what minus one; an even
            // what means denied, with the key being what itself.
            if (msg.what % 2 == 0) {
                isGrant=false;
                gkey=msg.what;
            }
            else{
                isGrant=true;
                gkey=msg.what-1;
            }
            if(isGrant==false){
                if(gkey==PermissionNewUtils.code_permission_RECORD_AUDIO){
                    getShowPermission="<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                }
                // This handler only shows the panel on denial; hiding it happens in
                // updatePermissions.
                LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
                TextView tvShowMsg=(TextView)findViewById(R.id.tvShowMsg);
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    private Runnable runnableStartTest = new Runnable() {
        @Override
        public void run() {
            if (testState == 0) {
                recordHandler.sendEmptyMessage(0);
                testState=1;
            }
        }
    };
    /**
     * 功能描述：重新加载权限
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Only the first entry of permissions and grantResults is read, so this assumes one
        // permission per request.
        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        // The denial text is set only for RECORD_AUDIO; for other permissions getShowPermission
        // keeps its previous value.
        String keyPermission=permissions[0];
        if(grantResults[0]==PackageManager.PERMISSION_GRANTED){
            getShowPermission="";
        }
        else{
            if(keyPermission.equals(Manifest.permission.RECORD_AUDIO)){
                getShowPermission="<strong>录音权限未授权</strong>:"+"进入【我的】->【系统设置】->【权限设置】进行设置。";
            }

        }
        // The panel is refreshed one second later through updatePermissions.
        new Handler().postDelayed(updatePermissions, 1000);
    }
    Runnable updatePermissions =new Runnable() {
        @Override
        public void run() {
            LinearLayout layoutPermission=(LinearLayout)findViewById(R.id.layoutPermission);
            TextView tvShowMsg=(TextView)findViewById(R.id.tvShowMsg);
            // An empty message, as set when the permission is granted, hides the panel.
            if(CommFunClass.IsEmpty(getShowPermission)){

                layoutPermission.setVisibility(View.GONE);
            }
            else{
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };
    /**
     * 功能：初始化页面布局
     */
    private void  initView(){
        tvBack=(TextView)findViewById(R.id.tvBack);
        tvMenu=(TextView)findViewById(R.id.tvMenu);
        tvTitle =(TextView)findViewById(R.id.tvTitle);
        tvTestTitle=(TextView)findViewById(R.id.tvTestTitle);
        gvTest=(GridView)findViewById(R.id.gvTest);
        ivStartTest= (Button) findViewById(R.id.ivStartTest);
    }
    /**
     * 功能：开始多音节词考试
     */
    private void start() {
        recordHandler.postDelayed(new Runnable(){
            @Override
            public void run() {
                // Runs speektime ms after the word was highlighted, ticks that same word, then the
                // message moves to the next one.
                recordPhraseData.get(recordPhraseCurrent).TContext="√";
                recordHandler.sendEmptyMessage(0);
            }
        }, speektime);
    }
    /**
     * 功能：初始化表单事件
     */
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
                // Fills the help URL template with the page key "140" and opens it in the in-app
                // web view.
                String url = String.format(AppConstants.App_HelpShowUrl,"140");
                WeburlActivity.openUrl(TestPhraseExamineActivity.this, url, "应用帮助");
            }
        });
    }

    /**
     * 功能：初始化数据
     */
    private void initData() {
        //{多音节词}
        tvTitle.setText("多音节词练习");
        ExamId=getIntent().getStringExtra("ExamId");
        WordNum=getIntent().getStringExtra("WordNum");
        wordResult=getIntent().getStringExtra("WordResult");
        // The exam record is looked up by the id passed in the intent; its TestPhrase text
        // supplies the phrases.
        XmlExam=ExamineDBUtil.getInstance(this).get(ExamId);
        phraseList=new ArrayList<XmlPinyinList>();
        // Each space-separated token becomes one phrase, with SysID set to its position and an
        // empty TContext.
        String[] TestWordLists= XmlExam.TestPhrase.split(" ");
        for(int i=0;i<TestWordLists.length;i++){
            XmlPinyinList xmlPinyinList =new XmlPinyinList();
            xmlPinyinList.SysID=""+i;
            xmlPinyinList.Context=TestWordLists[i];
            xmlPinyinList.TContext="";
            phraseList.add(xmlPinyinList);
        }
        // Ceiling division: for example, 50 phrases give 50 / 16 = 3, and since 50 > 48 this
        // becomes 4 pages.
        showLength=phraseList.size() / pageSize;
        if(phraseList.size() > showLength * pageSize){
            showLength=showLength+1;
        }
        tvTestTitle.setText((showIndex+1)+"/"+showLength);
        recordPhraseData=new ArrayList<XmlPinyinList>();
        // Fills the first page with at most pageSize phrases, stopping early when there are fewer.
        for(int i=0;i<pageSize;i++){
            if(phraseList.size() <= i){
                break;
            }
            recordPhraseData.add(phraseList.get(i));
        }

        testPhraseAdapter = new ExamineTestPhraseAdapter(this,recordPhraseData);
        gvTest.setAdapter(testPhraseAdapter);
    }

    /**
     * 功能：初始化Handler对象
     */
    private void initHandler() {
        recordHandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {

                // While pages remain, each message either highlights the next word or closes the
                // page; otherwise the completion dialog is shown.
                if(showLength > showIndex){
                    recordPhraseCurrent=recordPhraseCurrent+1;

                    if (recordPhraseCurrent < recordPhraseData.size()) {
                        testPhraseAdapter.setmCurrentLen(recordPhraseCurrent);
                        testPhraseAdapter.notifyDataSetChanged();
                        // Rotates the start icon once around its centre over speektime, matching
                        // the delay in start().
                        RotateAnimation rotateAnimation = new RotateAnimation(0, 360, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
                        rotateAnimation.setDuration(speektime);
                        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                        ivStartTest.startAnimation(rotateAnimation);
                        // Schedules the tick for this word and the next message, so the messages
                        // chain on their own until the page ends.
                        start();
                    } else {
                        // Page finished: refreshes the grid so the last tick shows, then tallies
                        // every item on the page.
                        testPhraseAdapter.notifyDataSetChanged();
                        for(int i = 0; i< recordPhraseData.size(); i++){
                            // Each "false" counts as one error and adds a "0"; any other value
                            // adds a "1".
                            if(recordPhraseData.get(i).IsEqual.equals("false")){
                                errorNum=errorNum+1;
                                phraseResult=phraseResult+"0";
                            }
                            else{
                                phraseResult=phraseResult+"1";
                            }
                        }
                        showIndex=showIndex+1;
                        // Loads the next page if any remain; after the last page showIndex equals
                        // showLength, so the next message shows the dialog.
                        if(showLength > showIndex){
                            tvTestTitle.setText((showIndex+1)+"/"+showLength);
                            recordPhraseCurrent=-1;
                            recordPhraseData=new ArrayList<XmlPinyinList>();
                            for(int i=0;i<pageSize;i++){
                                // Absolute index into phraseList; for example, with 50 phrases
                                // page 3 (showIndex 3) takes 48 and 49, then stops.
                                int currIndex=showIndex*pageSize+i;
                                if(phraseList.size() > currIndex){
                                    recordPhraseData.add(phraseList.get(currIndex));
                                }
                                else{
                                    break;
                                }
                            }
                            // A new adapter is created for each page rather than reusing the old
                            // one with new data.
                            testPhraseAdapter=new ExamineTestPhraseAdapter(TestPhraseExamineActivity.this,recordPhraseData);
                            gvTest.setAdapter(testPhraseAdapter);
                        }
                        // Sent at once, with no delay: it either starts highlighting the new page
                        // or, if the drill is over, shows the dialog.
                        recordHandler.sendEmptyMessage(0);
                    }
                }
                else{
                    // Cancel only closes the dialog and leaves this screen open; Confirm carries
                    // the results forward.
                    new SweetAlertDialog(TestPhraseExamineActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("多音节词练习完成，继续练习400字短文朗读吗？")
                            .setCancelText("取消")
                            .setConfirmText("继续")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    sDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sDialog) {
                                    Intent nextIntent = new Intent( TestPhraseExamineActivity.this,TestContextExamineActivity.class);
                                    nextIntent.putExtra("ExamId", ExamId);
                                    nextIntent.putExtra("WordNum", WordNum);
                                    // PhraseNum is the total error count as a string, and
                                    // PhraseResult is the per-phrase 0/1 string built page by
                                    // page.
                                    nextIntent.putExtra("PhraseNum", ""+errorNum);
                                    nextIntent.putExtra("WordResult",wordResult);
                                    nextIntent.putExtra("PhraseResult", phraseResult);
                                    startActivity(nextIntent);
                                    // Finishing here means going back from the next screen does
                                    // not return to this finished drill.
                                    finish();
                                    sDialog.dismiss();
                                }
                            })
                            .show();
                }
            }
        };
    }
}
