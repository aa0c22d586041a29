/*
 * Shows the installed version name and, when the check-update row is tapped, asks the server for
 * the latest version on a worker thread. The thread packs a status code and the reply body into a
 * Message for abouthandler, whose callback parses the reply XML into XmlGetAppver and compares its
 * VerName with getBeginVer. A match clears the new-version warning and turns later taps into a
 * toast. A mismatch records the warning, switches the row to a download look and offers a dialog
 * that opens the store listing.
 */
package com.zaldevel.putong;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;

public class AboutActivity extends BaseActivity {
    TextView tvBack;
    TextView tvAppVerName;
    LinearLayout layout_check_update;
    TextView tv_check_update;
    ImageView img_check_update;
    private ImageView  ivNew;
    /**
     * Installed version name, read once in onCreate and compared by exact string equality, so
     * "6.5" against "6.5.0" counts as a newer version.
     */
    private String getBeginVer;
    /**
     * Built at the end of onCreate; getAppNewVer's thread sends its result here so the callbacks
     * can touch views on the handler's thread instead of the worker thread.
     */
    HttpHandler abouthandler = null;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_about);
        tvBack=(TextView)findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener(){
            @Override
            public void onClick(View argv0) {
                finish();
            }

        });
        img_check_update=(ImageView)findViewById(R.id.img_check_update);
        layout_check_update=(LinearLayout)findViewById(R.id.layout_check_update);
        layout_check_update.setOnClickListener(new View.OnClickListener(){

            @Override
            public void onClick(View v) {
                getAppNewVer();
            }
        });
        ivNew=(ImageView)findViewById(R.id.ivNew);
        getBeginVer=CommFunClass.getAppVerName(this, getPackageName());
        tvAppVerName=(TextView)findViewById(R.id.tvAppVerName);
        tvAppVerName.setText(getString(R.string.ver_currentver)+getBeginVer);
        tv_check_update=(TextView)findViewById(R.id.tv_check_update);
        abouthandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object result, int what) {
                try{
                    XmlGetAppver appver=new XmlGetAppver();
                    // A null reply makes toString() throw, and the catch below absorbs it;
                    // getBytes() uses the platform default charset.
                    ByteArrayInputStream in=new ByteArrayInputStream(result.toString().getBytes());
                    XmlUtils.streamText2Model(in,appver);
                    // A missing VerName throws here and is caught, leaving the warning, icon and
                    // listener unchanged.
                    if(appver.VerName.equals(getBeginVer)) {//相同说明无更新
                        AppWarnHelper.DeleteAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        ivNew.setVisibility(View.GONE);
                        // Replacing the listener means further taps only show a toast and send no
                        // new request for as long as this activity lives.
                        layout_check_update.setOnClickListener(new View.OnClickListener(){
                            @Override
                            public void onClick(View v) {
                                CommFunClass.showShortToast(AboutActivity.this,getString(R.string.ver_newappver));
                            }
                        });
                    }
                    else
                    {
                        // Records the new-version warning, the counterpart of DeleteAppWarn in the
                        // matching branch.
                        AppWarnHelper.InsetAppWarn(AppWarnHelper.AppWarnEnum.newver);
                        ivNew.setVisibility(View.VISIBLE);
                        tv_check_update.setText(getResources().getString(R.string.ver_downupdte));
                        img_check_update.setImageResource(R.drawable.download24);
                        new SweetAlertDialog(AboutActivity.this, SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("下载")
                        .setContentText("你的程序版本比较低，去应用市场下载新版本？")
                        .setCancelText("取消")
                        .setConfirmText("下载")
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
                                // The market scheme with this app's package name opens its listing
                                // in a store app; NEW_TASK starts it in a separate task.
                                Uri uri = Uri.parse("market://details?id=" + getPackageName());
                                Intent it = new Intent(Intent.ACTION_VIEW, uri);
                                it.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                startActivity(it);
                                sDialog.dismiss();
                            }
                        }).show();
                    }
                }catch (Exception ex)
                {
                    ex.printStackTrace();
                }

                // Sits after the try/catch so the progress indicator closes even when parsing
                // fails.
                hiddenProgress();

            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // The progress indicator is hidden only when isempty is true, so any other
                // failure leaves it showing.
                if(isempty)
                    hiddenProgress();
            }
        });
    }

    private void getAppNewVer() {
        showProgress(getString(R.string.Network_loadstring));
        // Network I/O runs off the main thread, and all results go back through abouthandler.
        new Thread() {
            @Override
            public void run() {
                String AuthJson = null;
                // Status codes sent as msg.what: 1 means a 200 reply with a body, -1 means no
                // network according to the cached state, -4 means any other HTTP status, and -3
                // means an exception was thrown.
                int ServerReply = 0;
                try {
                    if(NetworkUtils.getCacheNetState()){
                        HashMap<String, String> maps = new HashMap<String, String>();
                        maps.put("AppID", AppConstants.ServerAppID);
                        // Parameters are encoded into the URL path by getHttpRequestXML; no
                        // request body is written even though the method is POST.
                        String httpUrl=AppConstants.App_AppComUrl +"Main/GetAppVer/"+CommFunClass.getHttpRequestXML(maps);
                        URL url = new URL(httpUrl);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read wait is limited, to 5000 ms; the connect timeout keeps its
                        // default.
                        conn.setReadTimeout(5000);
                        if(conn.getResponseCode()==200){
                            AuthJson = CommFunClass.getUTF8String(conn.getInputStream());
                            ServerReply = 1;
                        }else {
                            ServerReply = -4;
                        }
                    }else {
                        ServerReply = -1;
                    }
                }catch (Exception ex){
                    ex.printStackTrace();
                    ServerReply = -3;
                }
                // AuthJson stays null unless the status was 200, so every failure path sends a
                // null obj.
                Message msg = abouthandler.obtainMessage();
                msg.what = ServerReply;
                msg.obj = AuthJson;
                abouthandler.sendMessage(msg);
            }
        }.start();
    }
}
