/*
 * Runs a timed, page-by-page reading drill over the single-syllable words of one exam, then offers
 * to continue with the multi-syllable drill. initData splits the exam's word string into entries
 * and loads the first page into a grid. A tap on the start button sends the first message to
 * recordHandler, which highlights one word at a time, while start() marks each word after a fixed
 * delay and sends the next message. At each page end the handler adds the page's results to
 * errorNum and wordResult and loads the next page; after the last page it shows a dialog that
 * passes the tallies on. A separate handler and the permission callback show or hide a banner
 * explaining the microphone permission.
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

import data.adapter.ExamineTestWordAdapter;
import data.database.ExamineDBUtil;
import data.entity.XmlExamine;
import data.entity.XmlPinyinList;

import java.util.ArrayList;
import java.util.List;

import ui.baseform.WeburlActivity;

public class TestWordExamineActivity extends BaseActivity {
    TextView tvBack, tvMenu,tvTitle,tvTestTitle;
    GridView gvTest;
    Button ivStartTest;

    Handler recordHandler;

    /**
     * ExamId comes from the launching intent, selects the exam record in initData, and is
     * forwarded to the next activity.
     */
    String ExamId = "", final_result = "";
    XmlExamine XmlExam = new XmlExamine();
    List<XmlPinyinList> wordList, recordWordData;
    ExamineTestWordAdapter testWordAdapter;

    /**
     * showLength is the page count, showIndex the zero-based page being read, speektime the
     * per-word delay in milliseconds used both for the spin animation and for start(), and
     * pageSize the number of words per page.
     */
    int showLength = 0, showIndex = 0, speektime = 2100,pageSize = 32;
    /**
     * errorNum counts entries whose IsEqual is "false" across all finished pages; testState goes
     * from 0 to 1 on the first start tap and is never reset here, so later taps do nothing.
     */
    int errorNum = 0, testState = 0;
    /**
     * Gets one character per word in reading order, "0" for a miss and "1" otherwise; a page whose
     * IsEqual values are false, true, false adds "010" here and 2 to errorNum.
     */
    String wordResult = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The request is made before super.onCreate; setPermissionHandler is a field initializer,
        // so it already exists when it is passed here.
        PermissionNewUtils.settingPermissionNew(TestWordExamineActivity.this, PermissionNewUtils.code_permission_RECORD_AUDIO, setPermissionHandler);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.examine_testword);

        // initView must run first because initClick and initData use the views it finds;
        // initHandler must run before a tap can send a message.
        initView();
        initClick();
        initHandler();
        initData();
    }

    private void initView() {
        tvBack = findViewById(R.id.tvBack);
        tvMenu = findViewById(R.id.tvMenu);
        tvTitle = findViewById(R.id.tvTitle);
        tvTestTitle = findViewById(R.id.tvTestTitle);
        gvTest = findViewById(R.id.gvTest);
        ivStartTest = findViewById(R.id.ivStartTest);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        //离开时停止未执行的消息
        recordHandler.removeCallbacksAndMessages(null);
    }

    private void start() {
        // Posted on recordHandler, so onDestroy removes it when the activity goes.
        recordHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                // Reads the field when the runnable fires; only the next message advances
                // recordWordCurrent, so it still points at the word highlighted when start() was
                // called.
                recordWordData.get(recordWordCurrent).TContext = "√";
                recordHandler.sendEmptyMessage(0);
            }
        }, speektime);
    }

    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                TestWordExamineActivity.this.finish();
            }
        });

        tvMenu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String url = String.format(AppConstants.App_HelpShowUrl, "140");
                WeburlActivity.openUrl(TestWordExamineActivity.this, url, "应用帮助");
            }
        });

        ivStartTest.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The guard keeps repeated taps from starting a second, interleaved message chain.
                if (testState == 0) {
                    recordHandler.sendEmptyMessage(0);
                    testState = 1;
                }
            }
        });
    }

    private void initData(){
        tvTitle.setText("单音节词练习");
        ExamId = getIntent().getStringExtra("ExamId");
        XmlExam = ExamineDBUtil.getInstance(this).get(ExamId);
        wordList = new ArrayList<>();
        // Words are separated by single spaces; each becomes an entry whose SysID is its position,
        // Context the word, and TContext empty until start() marks it.
        String[] wordText = XmlExam.TestWord.split(" ");

        for(int i = 0; i < wordText.length; i ++){
            XmlPinyinList xmlPinyinList = new XmlPinyinList();
            xmlPinyinList.SysID = "" + i;
            xmlPinyinList.Context = wordText[i];
            xmlPinyinList.TContext = "";
            wordList.add(xmlPinyinList);
        }

        // Ceiling division: for 70 words, 70 / 32 = 2, and 70 > 64, so showLength becomes 3 and
        // the last page holds 6 words.
        showLength = wordList.size() / pageSize;
        if (wordList.size() > showLength * pageSize) {
            showLength++;
        }
        tvTestTitle.setText((showIndex + 1) + "/" + showLength);

        recordWordData = new ArrayList<>();
        // The first page takes up to pageSize words, or fewer when the list is shorter.
        for (int j = 0; j < pageSize; j++) {
            if (wordList.size() <= j) {
                break;
            }
            recordWordData.add(wordList.get(j));
        }
        testWordAdapter = new ExamineTestWordAdapter(this, recordWordData);
        gvTest.setAdapter(testWordAdapter);
    }

    /**
     * A value of -1 means no word on the current page is highlighted yet; the first message raises
     * it to 0.
     */
    int recordWordCurrent = -1;

    private void initHandler(){
        recordHandler = new Handler() {
            @Override
            public void handleMessage(android.os.Message msg) {
                // While showIndex < showLength a page is still active; once the last page has been
                // tallied this is false and the finish dialog is shown instead.
                if (showLength > showIndex) {
                    recordWordCurrent++;
                    // Each message highlights the next word, spins the start button for speektime,
                    // and schedules start(), which marks the word and sends the following message,
                    // so words advance one every 2100 ms.
                    if (recordWordCurrent < recordWordData.size()) {
                        testWordAdapter.setmCurrentLen(recordWordCurrent);
                        testWordAdapter.notifyDataSetChanged();
                        RotateAnimation am = new RotateAnimation(0, 360,
                                Animation.RELATIVE_TO_SELF, 0.5f,
                                Animation.RELATIVE_TO_SELF, 0.5f);
                        am.setDuration(speektime);
                        ivStartTest.setBackgroundResource(R.mipmap.icon_volume1);
                        ivStartTest.startAnimation(am);
                        start();
                    } else {
                        // Past the page's last word: every word on the page is tallied, then
                        // showIndex moves on.
                        testWordAdapter.notifyDataSetChanged();
                        for (int m = 0; m < recordWordData.size(); m++) {
                            if (recordWordData.get(m).IsEqual.equals("false")) {
                                errorNum++;
                                wordResult += "0";
                            } else {
                                wordResult += "1";
                            }
                        }
                        showIndex++;
                        if (showLength > showIndex) {
                            tvTestTitle.setText((showIndex + 1) + "/" + showLength);
                            recordWordCurrent = -1;
                            recordWordData = new ArrayList<>();
                            for (int j = 0; j < pageSize; j++) {
                                // Page showIndex covers indices showIndex*pageSize up to that plus
                                // pageSize-1, stopping at the list end; with 70 words, page 2
                                // covers 64 to 69.
                                int index = showIndex * pageSize + j;
                                if (wordList.size() <= index) {
                                    break;
                                } else {
                                    recordWordData.add(wordList.get(index));
                                }
                            }
                            // A new adapter is built for the new page list and set on the grid in
                            // place of the previous one.
                            testWordAdapter = new ExamineTestWordAdapter(TestWordExamineActivity.this, recordWordData);
                            gvTest.setAdapter(testWordAdapter);
                        }
                        // Fires even after the last page, so the next message reaches the else
                        // branch below and shows the finish dialog.
                        recordHandler.sendEmptyMessage(0);
                    }
                } else {
                    // Cancel only closes the dialog and leaves this screen open; confirm opens
                    // TestPhraseExamineActivity with the exam id, the miss count as a string and
                    // the per-word result string, then finishes this activity.
                    SweetAlertDialog pdialog = new SweetAlertDialog(TestWordExamineActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("提醒")
                            .setContentText("单音节词练习完成，继续练习多音节词吗？")
                            .setCancelText("取消")
                            .setConfirmText("继续")
                            .showCancelButton(true)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    Intent it = new Intent(TestWordExamineActivity.this, TestPhraseExamineActivity.class);
                                    it.putExtra("ExamId", ExamId);
                                    it.putExtra("WordNum", errorNum + "");
                                    it.putExtra("WordResult", wordResult);
                                    startActivity(it);
                                    TestWordExamineActivity.this.finish();
                                    sweetAlertDialog.dismiss();
                                }
                            });
                    pdialog.show();
                }
            }
        };
    }

    String getShowPermission = "";
    /**
     * On a denied record-audio request this shows the permission banner with an explanation; a
     * granted request changes nothing here. The views are looked up on this activity, not on the
     * Activity taken from msg.obj.
     */
    Handler setPermissionHandler = new Handler() {
        @Override
        public void handleMessage(android.os.Message msg) {
            Activity activity = ((Activity) msg.obj);

            // an odd code marks a granted request; the permission code is the even value below it
            Boolean isGrant = false;
            int requestCode = 0;
            // Odd codes are grants; the matching permission code is one lower, so 11 maps back to
            // 10.
            if ((msg.what % 2) == 0) {
                isGrant = false;
                requestCode = msg.what;
            } else {
                isGrant = true;
                requestCode = msg.what - 1;
            }
            if (!isGrant) {
                // For any other denied code getShowPermission keeps its previous text, which is
                // still shown.
                if (requestCode == PermissionNewUtils.code_permission_RECORD_AUDIO) {
                    getShowPermission = "<strong>获取录音权限说明</strong>：普通话学习，需要使用麦克风录音权限。";
                }
                final LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
                final TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);

                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        String errorInfo = "", titleInfo = "";
        // Only the first permission in the result is checked.
        // 申请被中断时结果数组为空
        if (permissions.length == 0 || grantResults.length == 0) {
            return;
        }
        String permission = permissions[0];
        if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
            // An empty text makes updatePermissions hide the banner.
            getShowPermission = "";
        } else {
            if (permission.equals("android.permission.RECORD_AUDIO")) {
                titleInfo = "<strong>录音权限未授权</strong>:";
                errorInfo = "进入【我的】->【系统设置】->【权限设置】进行设置。";
                getShowPermission = titleInfo + errorInfo;
            }
        }
        new Handler().postDelayed(updatePermissions, 1000);
    }

    /**
     * Hides the banner when getShowPermission is empty; otherwise shows it with the text rendered
     * as HTML.
     */
    Runnable updatePermissions = new Runnable() {
        @Override
        public void run() {
            final LinearLayout layoutPermission = (LinearLayout) findViewById(R.id.layoutPermission);
            final TextView tvShowMsg = (TextView) findViewById(R.id.tvShowMsg);
            if (CommFunClass.IsEmpty(getShowPermission)) {
                layoutPermission.setVisibility(View.GONE);
            } else {
                layoutPermission.setVisibility(View.VISIBLE);
                tvShowMsg.setText(Html.fromHtml(getShowPermission));
            }
        }
    };


}
