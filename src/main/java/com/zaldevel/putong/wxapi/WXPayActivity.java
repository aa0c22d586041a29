/*
 * Shows a purchase page for reading points or an audio course and starts payment through WeChat or
 * Alipay. onCreate reads paytype, reateid, title and price from the launching URI's query, fills
 * the labels, and builds three handlers; both pay buttons require login first. The WeChat path
 * fetches signed order fields on a worker thread, passes them to getWxpayhandler and sends a
 * PayReq to the WeChat client. The Alipay path builds an order number, fetches order info, and
 * runs AlipayUtils.alipay with setZfbpayHandler. A message with what 1 on that handler triggers
 * setZfbPayAll, which reports the order to the server and passes the reply to getZfbpayHandler.
 */
package com.zaldevel.putong.wxapi;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import app.calverio.AppConstants;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.tencent.mm.opensdk.modelpay.PayReq;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.payutils.AlipayUtils;
import com.zaldevel.putong.LoginActivity;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class WXPayActivity extends BaseActivity {
    /**
     * PayType, ReateID, Title and Price are copied from the launch URI in onCreate and read again
     * by the worker threads; Price is an integer string that the code divides by 100 to get yuan.
     */
    String PayType;
    String ReateID;
    String Title;
    String Price;
    /**
     * Set only by the Alipay button click and read later by setZfbPayAll, so the order report
     * carries the most recently built Alipay order number.
     */
    String OrderNo;

    private TextView tvBack;
    TextView tvTitle;
    TextView tvTime;
    TextView tvPrice;
    TextView tvPayTitle;

    private Button btnLogin;
    private Button btnZfbPay;
    private Button btnWxPay;
    /**
     * All three handlers are created in onCreate on the main thread, so messages that worker
     * threads send to them are handled on the UI thread.
     */
    HttpHandler getWxpayhandler = null;
    HttpHandler getZfbpayHandler = null;
    Handler setZfbpayHandler = null;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_wxpay);

        // The launching intent must carry a data URI with at least paytype and price; a missing
        // URI or a missing paytype throws here or at the first equals call.
        Uri dataUri=this.getIntent().getData();
        PayType=dataUri.getQueryParameter("paytype");
        ReateID=dataUri.getQueryParameter("reateid");
        Title=dataUri.getQueryParameter("title");
        Price=dataUri.getQueryParameter("price");

        tvBack=(TextView)findViewById(R.id.tvBack);
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        tvTitle=(TextView)findViewById(R.id.tvTitle);
        tvTime=(TextView)findViewById(R.id.tvTime);
        tvPrice=(TextView)findViewById(R.id.tvPrice);
        tvPayTitle=(TextView)findViewById(R.id.tvPayTitle);
        // Only "1" selects the reading-points labels; any other value, including "2", gets the
        // audio-course labels.
        if(PayType.equals("1")){
            tvTitle.setText("购买阅读积分");
            tvPayTitle.setText("小说阅读，充值积分");
        }else{
            tvTitle.setText("购买音频教程");
            tvPayTitle.setText("音频教程，购买整套");
        }

        tvTime.setText(CommFunClass.getDateFarmat("M月d日 HH:mm"));
        // The integer division runs before the concatenation, so a price of "1990" gives 1990/100
        // = 19 and shows ￥19元 with the fraction dropped; a missing or non-numeric price throws
        // NumberFormatException.
        tvPrice.setText("￥"+Integer.parseInt(Price)/100+"元");

        // Expects the reply body to be JSON with appid, partnerid, prepayid, noncestr, timestamp,
        // package and sign; if the body is not JSON or any key is missing, getString throws, the
        // exception is printed, and no payment request is sent.
        getWxpayhandler=new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int taskID) {
                try{
                    JSONObject json = new JSONObject(obj.toString());
                    PayReq req = new PayReq();
                    req.appId = json.getString("appid");
                    req.partnerId = json.getString("partnerid");
                    req.prepayId = json.getString("prepayid");
                    req.nonceStr = json.getString("noncestr");
                    req.timeStamp = json.getString("timestamp");
                    req.packageValue = json.getString("package");
                    req.sign = json.getString("sign");
                    req.extData = "app data"; // optional
                    // The API is created and registered with the app ID before sendReq; the WeChat
                    // client then reports the outcome to WXPayEntryActivity.onResp, not back to
                    // this activity.
                    IWXAPI api= WXAPIFactory.createWXAPI(WXPayActivity.this, AppConstants.App_WxAppID);
                    api.registerApp(AppConstants.App_WxAppID);
                    api.sendReq(req);

                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean blError) {
            }
        });

        // Receives the reply that setZfbPayAll gets from the server and parses its XML into an
        // XmlGetReturn; parse errors are only printed.
        getZfbpayHandler=new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int taskID) {
                try{
                    String xmlread=obj.toString();
                    XmlGetReturn xmlobj=new XmlGetReturn();
                    InputStream inputStream = new ByteArrayInputStream(xmlread.getBytes());
                    XmlUtils.streamText2Model(inputStream, xmlobj);
                }catch (Exception ex){
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean blError) {
            }
        });

        // Passed to AlipayUtils.alipay in getzfbPayInfo; only a message with what == 1 starts the
        // order report, and any other value is ignored.
        setZfbpayHandler = new Handler () {
            @Override
            public void handleMessage(Message msg) {
                if(msg.what==1)
                    setZfbPayAll();
            }
        };

        // Only shows a toast telling the user to reopen the app after paying; it is made visible
        // 12 seconds after onCreate.
        btnLogin=(Button)findViewById(R.id.btnLogin);
        btnLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                CommFunClass.showLongToast("付款结束，重新打开APP，就可以使用了。");
            }
        });

        btnZfbPay=(Button)findViewById(R.id.btnZfbPay);
        btnZfbPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // For PayType values other than "1" or "2", the name and remark stay empty
                // strings.
                String sPayName="";
                String sPayRemark="";

                if(PayType.equals("1")){
                    sPayName="[普话]小说阅读,充值积分";
                    sPayRemark="IOS购买小说,阅读积分";
                }
                else if(PayType.equals("2")){
                    sPayName="[普话]购买整套音频教程";
                    sPayRemark="IOS购买整套,音频教程";
                }

                BaseAppConfig config=BaseApplication.getInstance().GetBaseAppConfig();
                // The order number is the user's system ID, "_zfb_", and the current epoch
                // milliseconds, for example "U1_zfb_123456"; it is stored in the field so
                // setZfbPayAll can report the same number.
                OrderNo=config.getSysID()+"_zfb_"+new Date().getTime();

                XmlPayInfo xmlPay=new XmlPayInfo();
                xmlPay.payName = sPayName;
                xmlPay.payRemark = sPayRemark;
                xmlPay.orderNo = OrderNo;
                DecimalFormat df = new DecimalFormat("0.00");
                // DecimalFormat "0.00" always keeps two decimals, so "1990" becomes 1990/100.0 =
                // 19.9 and is sent as "19.90".
                xmlPay.payRMB = df.format(Float.parseFloat(Price)/100.0);

                // A user who is not logged in gets a dialog instead; its confirm button closes the
                // dialog and opens LoginActivity, and no payment starts.
                if(BaseApplication.getInstance().ifLogin()) {
                    getzfbPayInfo(xmlPay);
                }
                else{
                    new SweetAlertDialog(WXPayActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("系统登录")
                            .setContentText("请注册登录后才能支付！")
                            .setConfirmText("登录")
                            .showCancelButton(false)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent intent= new Intent(WXPayActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        });

        btnWxPay=(Button)findViewById(R.id.btnWxPay);
        btnWxPay.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Uses the same login gate as the Alipay button before fetching the WeChat order.
                if(BaseApplication.getInstance().ifLogin()) {
                    getwxPayInfo();
                }
                else{
                    new SweetAlertDialog(WXPayActivity.this, SweetAlertDialog.NORMAL_TYPE)
                            .setTitleText("系统登录")
                            .setContentText("请注册登录后才能支付！")
                            .setConfirmText("登录")
                            .showCancelButton(false)
                            .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                }
                            })
                            .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                @Override
                                public void onClick(SweetAlertDialog sweetAlertDialog) {
                                    sweetAlertDialog.dismiss();
                                    Intent intent= new Intent(WXPayActivity.this, LoginActivity.class);
                                    startActivity(intent);
                                }
                            })
                            .show();
                }
            }
        });

        // The handler is bound to the main looper, so the Runnable may touch btnLogin after the
        // 12000 ms delay.
        Handler mhandler=new Handler();
        mhandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                btnLogin.setVisibility(View.VISIBLE);
            }
        }, 12000);
    }

    /**
     * Does the network call on a worker thread and always posts exactly one message to
     * getWxpayhandler. Its what field is 1 with the body on HTTP 200, -4 on any other status, -1
     * when NetworkUtils reports no network, and -3 on an exception; obj stays null unless the code
     * is 1.
     */
    private void getwxPayInfo(){
        new Thread() {
            public void run() {
                String resultValue=null;
                int callCode=0;
                try {
                    if(NetworkUtils.getCacheNetState()) {
                        BaseApplication appObj = BaseApplication.getInstance();
                        String sURL = AppConstants.App_AppPayUrl+ "Pay/getWxPayAll.html&payid=%s&paytype=%s&memberno=%s&reateid=%s&mobile=A&title=%s&price=%s";
                        // Fills the placeholders in order: payid "3", PayType, the user's system
                        // ID, ReateID, Title and Price, with the values inserted as they stand.
                        sURL= String.format(sURL,"3",PayType,appObj.GetBaseAppConfig().getSysID(),ReateID,Title,Price);
                        URL mURL = new URL(sURL);
                        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            resultValue = CommFunClass.getUTF8String(conn.getInputStream());
                            callCode = 1;
                        }
                        else
                            callCode=-4;
                    }
                    else
                        callCode=-1;
                } catch (Exception e) {
                    callCode=-3;
                    e.printStackTrace();
                }

                Message m=getWxpayhandler.obtainMessage();
                m.what=callCode;
                m.obj=resultValue;
                getWxpayhandler.sendMessage(m);
            }
        }
                .start();
    }

    /**
     * Fetches Alipay order info on a worker thread and, on HTTP 200, parses it into XmlZfbPay and
     * starts AlipayUtils.alipay. When there is no network, the status is not 200, or an outer
     * exception occurs, nothing is posted and the user sees no message.
     */
    private void getzfbPayInfo(final XmlPayInfo xmlPay){
        new Thread() {
            public void run() {
                try {
                    if(NetworkUtils.getCacheNetState()) {
                        String sURL = AppConstants.App_AppPayUrl+ "Pay/zfbPayInfo/";
                        Map<String,String> xmlParams=new HashMap<String,String>();
                        xmlParams.put("OrderNo",xmlPay.orderNo);
                        xmlParams.put("Subject",xmlPay.payName);
                        xmlParams.put("Body",xmlPay.payRemark);
                        xmlParams.put("Price",xmlPay.payRMB);
                        // The string built from the parameter map is appended straight to the
                        // path, and the POST carries no body.
                        sURL=sURL+CommFunClass.getHttpRequestXML(xmlParams);
                        URL mURL = new URL(sURL);
                        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            String resultError = CommFunClass.getUTF8String(conn.getInputStream());

                            try{
                                XmlZfbPay xmlZfbPay=new XmlZfbPay();
                                InputStream inputStream = new ByteArrayInputStream(resultError.getBytes());
                                XmlUtils.streamText2Model(inputStream, xmlZfbPay);

                                // Called from the worker thread; gets this activity,
                                // setZfbpayHandler for its result message, the server's order info
                                // and the local order with its yuan amount.
                                AlipayUtils.alipay(WXPayActivity.this,setZfbpayHandler,xmlZfbPay,xmlPay);
                            }catch (Exception ex){
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Reports a finished Alipay order to the server, using the same result codes as getwxPayInfo
     * (1, -4, -1, -3), and posts them to getZfbpayHandler. It reads the OrderNo field, so it
     * depends on an earlier Alipay button click having set it.
     */
    private void setZfbPayAll(){
        new Thread() {
            public void run() {
                String resultValue=null;
                int callCode=0;
                try {
                    if(NetworkUtils.getCacheNetState()) {
                        BaseApplication appObj = BaseApplication.getInstance();
                        String sURL = AppConstants.App_AppPayUrl+ "Pay/setZfbPayAll/";
                        Map<String,String> xmlParams=new HashMap<String,String>();
                        xmlParams.put("UserID",appObj.GetBaseAppConfig().getSysID());
                        xmlParams.put("PayID","3");
                        xmlParams.put("PayType",PayType);
                        // Unlike the Alipay request, which sends the yuan string, this sends the
                        // raw integer Price from the URI.
                        xmlParams.put("Price",Price);
                        xmlParams.put("ReateID",ReateID);
                        xmlParams.put("OrderNo",OrderNo);

                        sURL=sURL+CommFunClass.getHttpRequestXML(xmlParams);
                        URL mURL = new URL(sURL);
                        HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        if (conn.getResponseCode() == 200) {
                            resultValue = CommFunClass.getUTF8String(conn.getInputStream());
                            callCode = 1;
                        }
                        else
                            callCode=-4;
                    }
                    else
                        callCode=-1;
                } catch (Exception e) {
                    callCode=-3;
                    e.printStackTrace();
                }
                Message m=getZfbpayHandler.obtainMessage();
                m.what=callCode;
                m.obj=resultValue;
                getZfbpayHandler.sendMessage(m);
            }
        }
                .start();
    }

    /**
     * Back closes the page and consumes the event; every other key returns false without calling
     * super, so this override handles no other key.
     */
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        if ((keyCode == KeyEvent.KEYCODE_BACK))
        {
            finish();
            return true;
        }
        return false;
    }
}
