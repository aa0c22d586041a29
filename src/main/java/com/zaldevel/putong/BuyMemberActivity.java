/*
 * Runs the screen where a signed-in user either unlocks one question library with points or buys
 * lifetime membership with real money. onCreate builds the views, wires the clicks, creates the
 * response handlers and then starts two background requests: the membership price and, for a
 * logged-in user, the library's point figures. Each request runs on its own thread and posts its
 * result code and body to a matching HttpHandler, whose callback parses the XML or JSON reply and
 * updates the shared fields and views. Paying for membership goes through a pay-type dialog, then
 * Alipay or WeChat, and an Alipay result then triggers the server call that records the
 * membership.
 */
package com.zaldevel.putong;

import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.BackgroundColorSpan;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.URLSpan;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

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
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlUtils;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.io.ByteArrayInputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_ShopPay;

/**
 * Keeps state across threads: worker threads read LibraryId, OrderNo and BuyPrice, while the
 * handlers' callbacks write BuyPrice and the view tags that the buy button later reads.
 */
public class BuyMemberActivity extends BaseActivity {
    TextView tvBack;
    TextView tvZhuan;
    TextView tvRemark;
    TextView tvXieyi;
    LinearLayout layoutLibrary;
    TextView tvSurplus;
    TextView tvBuylibrary;
    TextView tvLibraryTitle;
    CheckBox ckbBuylibrary;
    CheckBox ckbBuyMember;
    Button btnBuy;

    /**
     * Comes from the intent in initData; the value "0" means no library was chosen and only
     * membership can be bought.
     */
    String LibraryId = "";
    String OrderNo = "";
    /**
     * Fallback membership price in yuan, used until getMemberBuyhandler replaces it with the
     * server's figure.
     */
    String BuyPrice="20.0";
    HttpHandler libraryhandler = null;
    HttpHandler buylibraryhandler = null;
    HttpHandler buymemberhandler = null;
    HttpHandler getMemberBuyhandler = null;
    HttpHandler getWxMemberBuyhandler = null;
    Handler mResultPayHandler = null;
    Handler mSetPayTypeHandler = null;
    /**
     * Holds the parsed Alipay signing reply; it is written on the worker thread in
     * getZfbPayInfoSign just before the payment starts.
     */
    XmlZfbPay xmlZFB;



    /*
    ** 重写Activity的onCreate方法(入口)
    ** @param Bundle 参数对象
    ** @return
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_buymember);
        // initHandler must run before getMemberBuy and the request in initData, because each
        // worker thread posts to a handler field and would find it null otherwise.
        initView();     //初始化界面
        initClick();    //初始化事件
        initHandler();  //初始化其他
        initData();     //初始化数据
        getMemberBuy(); //获取会员收费金额
    }

    /*
    ** 初始化界面
    ** @param
    ** @return
     */
    private void initView(){
        tvBack=(TextView)findViewById(R.id.tvBack);
        tvZhuan=(TextView)findViewById(R.id.tvZhuan);
        tvRemark=(TextView)findViewById(R.id.tvRemark);
        tvXieyi=(TextView)findViewById(R.id.tvXieyi);
        // The agreement link points at the news page with id 16, built from the same URL pattern
        // as the points help page.
        String strXieyi="开通前请阅读&nbsp;<a href='"+ String.format(AppConstants.App_ShownewsUrl, "16")+"'><font color='#00BCD4'>《会员服务协议》</font></a>";
        tvXieyi.setText(Html.fromHtml(strXieyi));
        tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());
        // Html.fromHtml returns a Spanned with plain URLSpans; the block below swaps each one for
        // a YsURLSpan at the same range so a tap opens WeburlActivity instead of the default view
        // intent.
        CharSequence txt = tvXieyi.getText();
        if (txt instanceof Spannable) {
            int end = txt.length();
            Spannable sp = (Spannable) tvXieyi.getText();
            URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
            SpannableStringBuilder style = new SpannableStringBuilder(txt);
            // clearSpans drops every span copied from the HTML, including the font color, so only
            // the new clickable spans stay on the text.
            style.clearSpans();

            for (URLSpan url : urls) {
                YsURLSpan myURLSpan = new YsURLSpan(url.getURL());
                style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
            }
            tvXieyi.setText(style);

        }
        layoutLibrary=(LinearLayout)findViewById(R.id.layoutLibrary);
        tvSurplus=(TextView)findViewById(R.id.tvSurplus);
        tvBuylibrary=(TextView)findViewById(R.id.tvBuylibrary);
        tvLibraryTitle=(TextView)findViewById(R.id.tvLibraryTitle);
        ckbBuylibrary=(CheckBox)findViewById(R.id.ckbBuylibrary);
        ckbBuyMember=(CheckBox)findViewById(R.id.ckbBuyMember);
        btnBuy=(Button)findViewById(R.id.btnBuy);
    }
    /*
    ** 初始化事件
    ** @param
    ** @return
     */
    private void initClick(){
        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BuyMemberActivity.this.finish();
            }
        });
        tvZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                String appurl = String.format(AppConstants.App_ShownewsUrl, AppConstants.App_ZhuanID);
                WeburlActivity.openUrl(BuyMemberActivity.this, appurl, "怎么赚积分");
            }
        });
        // The two checkboxes act as a pair: a click on either sets the other to the opposite
        // state, so after any click exactly one of them is checked.
        ckbBuyMember.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ckbBuyMember.isChecked()){
                    ckbBuylibrary.setChecked(false);
                }else{
                    ckbBuylibrary.setChecked(true);
                }
            }
        });
        ckbBuylibrary.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if(ckbBuylibrary.isChecked()){
                    ckbBuyMember.setChecked(false);

                }else{
                    ckbBuyMember.setChecked(true);
                }
            }
        });
        btnBuy.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
               // The membership path opens the pay-type dialog, which reports the chosen method
               // back through mSetPayTypeHandler.
               if(ckbBuyMember.isChecked()){
                   //购买会员升级为终身会员权限
                   Dialog_ShopPay menu = Dialog_ShopPay.getObject(BuyMemberActivity.this, mSetPayTypeHandler);
                   menu.showMenuBottom(tvBack);
               }else{
                   // Both tags are strings set by libraryhandler from the server reply, so this
                   // branch needs that reply to have arrived first. For example, tags "120" and
                   // "50" pass the check and spend 50 points; "30" and "50" show the "too few
                   // points" toast.
                   int Surplus = Integer.parseInt(tvSurplus.getTag().toString());
                   int BuyLibrary = Integer.parseInt(tvBuylibrary.getTag().toString());
                   if(BuyLibrary > Surplus){
                       CommFunClass.showShortToast("你的积分太少，不能购买该题库！");
                   }else{
                       BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                       buyLibraryInfo(config.getSysID(),BuyLibrary+"");
                   }
                }
            }
        });
    }
    /*
    ** 初始化数据
    ** @param
    ** @return
     */
    private void initData(){
        // A library id from the intent extras wins; otherwise the id comes from the "pid" query
        // parameter of the intent's data URI, so the screen can also be opened from a link.
        LibraryId = getIntent().getStringExtra("LibraryId");
        if(CommFunClass.IsEmpty(LibraryId)){
            Uri uri = getIntent().getData();
            LibraryId = uri.getQueryParameter("pid");
        }
        // With id "0" membership is preselected and the library section hidden; any other id
        // preselects the library purchase and shows its point figures.
        if(LibraryId.equals("0")){
            ckbBuyMember.setChecked(true);
            layoutLibrary.setVisibility(View.GONE);
        }else{
            ckbBuylibrary.setChecked(true);
            layoutLibrary.setVisibility(View.VISIBLE);
        }
        // Library figures are only fetched for a logged-in user; otherwise the login screen is
        // opened on top of this one.
        if(BaseApplication.getInstance().ifLogin()){    //检查是否已经登录
            BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
            getLibraryInfo(config.getSysID());
        }else{
            startActivity(new Intent(this, LoginActivity.class));//进登录页面
        }
    }
    /*
    ** 初始化其他
    ** @param
    ** @return
     */
    private void initHandler(){
        //获取会员收费信息
        getMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            // Reads the price from the reply's Return field, which holds ten times the charged
            // amount in yuan. For example Return "200" gives 200 / 10 = 20.0, formatted as "20.0",
            // stored in BuyPrice and shown as the special price next to the list price 200.
            @Override
            public void mHandlerSuccess(Object m, int err) {
                XmlGetReturn xml = null;
                try {
                    xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(m.toString().getBytes()), xml);
                    int nreturn = Integer.parseInt(xml.Return);
                    double dcall = nreturn;
                    dcall=dcall/10;
                    try {
                        DecimalFormat df = new DecimalFormat("0.0");
                        BuyPrice=df.format(dcall);
                        // The span offsets count characters of the fixed text: 0 to 6 covers the
                        // six bracketed title characters in red, and 6 to 10 covers the space, the
                        // two "limited time" characters and the next space, drawn white on blue.
                        SpannableString ss = new SpannableString(String.format("【终身会员】 限时 特价￥%s元，原价%s元",BuyPrice, xml.Return));
                        ss.setSpan(new ForegroundColorSpan(Color.RED), 0, 6, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new ForegroundColorSpan(Color.WHITE), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        ss.setSpan(new BackgroundColorSpan(Color.parseColor("#0094DD")), 6, 10, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        tvRemark.setText(ss);
                    }catch (Exception ex){
                        ex.printStackTrace();
                    }

                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean err) {
            }
        });

        // Turns the server's JSON order into a WeChat PayReq; every field listed must be present,
        // since getString throws on a missing key and the exception message is shown as a toast.
        getWxMemberBuyhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object m, int err) {
                try {
                    JSONObject jsonobj= new JSONObject(m.toString());
                    PayReq req = new PayReq();
                    req.appId = jsonobj.getString("appid");
                    req.partnerId = jsonobj.getString("partnerid");
                    req.prepayId = jsonobj.getString("prepayid");
                    req.nonceStr = jsonobj.getString("noncestr");
                    req.timeStamp = jsonobj.getString("timestamp");
                    req.packageValue = jsonobj.getString("package");
                    req.sign = jsonobj.getString("sign");
                    req.extData = "app data";
                    // The API object is created and registered with the app id each time a payment
                    // starts, before sendReq hands the request to WeChat.
                    final IWXAPI msgApi = WXAPIFactory.createWXAPI(BuyMemberActivity.this, AppConstants.App_WxAppID);
                    msgApi.registerApp(AppConstants.App_WxAppID);
                    msgApi.sendReq(req);
                }catch (Exception e){
                    CommFunClass.showLongToast(e.getMessage());
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean err) {
            }
        });
        //获取题库回调方法
        libraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object m, int err) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(m.toString().getBytes()), xml);
                    // Return is a comma list of points owned, points the library costs and the
                    // library title; for "120,50,Title" the views read 120 points, 50 points and
                    // Title. Fewer than three parts throws, which is caught and only printed.
                    String[] rtnstr = xml.Return.split(",");
                    tvSurplus.setText("您有"+rtnstr[0]+"积分");
                    // The raw numbers go into the view tags so the buy button can compare them
                    // without parsing the display text.
                    tvSurplus.setTag(rtnstr[0]);
                    tvBuylibrary.setText("选择的题库需要"+rtnstr[1]+"积分");
                    tvBuylibrary.setTag(rtnstr[1]);
                    tvLibraryTitle.setText(rtnstr[2]);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean err) {
            }
        });
        //购买题库回调方法
        buylibraryhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object m, int err) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(m.toString().getBytes()), xml);
                    // A Return of exactly "true" means the points purchase went through; the
                    // screen then closes, and any other value keeps it open with a failure toast.
                    if(xml.Return.equals("true")){
                        CommFunClass.showLongToast("购买成功，重新打开APP，就可以使用了。");
                        BuyMemberActivity.this.finish();
                    }else{
                        CommFunClass.showLongToast("购买失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean err) {
            }
        });

        // Receives the pay method from Dialog_ShopPay: what 2 starts Alipay, and any other value
        // starts WeChat.
        mSetPayTypeHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what==2){
                    BaseAppConfig config = BaseApplication.getInstance().GetBaseAppConfig();
                    // The order number joins the user id, "_zfb_" and the current epoch
                    // milliseconds, so user 1001 gets an id of the form 1001_zfb_ followed by that
                    // number; setVipRMBMember later sends the same OrderNo to the server.
                    OrderNo=config.getSysID()+"_zfb_"+(new Date()).getTime();
                    XmlPayInfo xmlPayInfo=new XmlPayInfo();
                    xmlPayInfo.payName="购买会员";
                    xmlPayInfo.payRemark=getString(R.string.app_name)+"，购买会员";
                    xmlPayInfo.payRMB=BuyPrice;
                    xmlPayInfo.orderNo=OrderNo;
                    //支付宝支付
                    getZfbPayInfoSign(xmlPayInfo);
                }else{
                    //微信支付
                    getwxPayInfo();
                    // The screen closes right after the WeChat request thread starts; that thread
                    // still posts to getWxMemberBuyhandler, which builds and sends the PayReq.
                    BuyMemberActivity.this.finish();
                }
            }
        };
        // Passed into AlipayUtils.alipay; only a message with what 1 goes on to record the
        // membership on the server, and other results are ignored here.
        mResultPayHandler = new Handler() {
            public void handleMessage(Message msg) {
                if(msg.what==1){
                    setVipRMBMember();
                }
            }
        };
        //终身会员购买
        buymemberhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object m, int err) {
                try {
                    XmlGetReturn xml = new XmlGetReturn();
                    XmlUtils.streamText2Model(new ByteArrayInputStream(m.toString().getBytes()), xml);
                    // On "true" the stored user rank is set to "2" locally before the screen
                    // closes.
                    if(xml.Return.equals("true")){
                        CommFunClass.showLongToast("购买会员成功，重新登录APP，就可以使用了。");
                        GlobalApp.getGlobalApp().SaveUserRank("2");
                        BuyMemberActivity.this.finish();
                    }else{
                        CommFunClass.showLongToast("购买会员失败！");
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            @Override
            public void mHandlerFair(boolean err) {
            }
        });
    }
    /*
    ** 获取微信的统一下单地址
    ** @param
    ** @return
     */
    private void getwxPayInfo() {
        // Each request thread reports one code in the message: 1 with the body on HTTP 200, -4 for
        // another status, -1 when the cached network state says offline, and -3 when an exception
        // is thrown; obj stays null for every code but 1.
        new Thread() {
            public void run() {
                int result = 0;
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication app = BaseApplication.getInstance();
                        // The member number and pay id 3 are sent as parameters appended to the
                        // URL, and the POST itself carries no body.
                        String BASE_URL = AppConstants.App_AppPayUrl + "Pay/getWxPayMember.html&payid=3&memberno=" + app.GetBaseAppConfig().getSysID();
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            result = 1;
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                        } else {
                            result = -4; //请求失败
                        }
                    } else {
                        result = -1;  //无网络
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -3;
                }
                // Posting through the handler moves the result from this worker thread to the
                // handler's thread, where the callback updates the UI.
                Message mess = getWxMemberBuyhandler.obtainMessage();
                mess.what = result;
                mess.obj = CONTENTresult;
                getWxMemberBuyhandler.sendMessage(mess);
            }
        }.start();
    }

    /*
    ** 终身会员购买
    ** @param
    ** @return
     */
    private void setVipRMBMember() {
        new Thread() {
            public void run() {
                int result = 0;
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        BaseApplication app = BaseApplication.getInstance();
                        // Records the paid membership; the server receives the Alipay order number
                        // and the price that was charged, both read from the activity's fields
                        // when this thread runs.
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("UserID", app.GetBaseAppConfig().getSysID());
                        params.put("AppName", "Android");
                        params.put("OrderNo", OrderNo);
                        params.put("PayPrice", BuyPrice);
                        // CommFunClass.getHttpRequestXML turns the parameter map into a string
                        // that is appended straight to the URL path, the same pattern the other
                        // points and pay requests use.
                        String CONTENTtext = CommFunClass.getHttpRequestXML(params);
                        String BASE_URL = AppConstants.App_AppOprUrl + "Putong/buildVipRMBMember/" + CONTENTtext;
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            result = 1;
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                        } else {
                            result = -4; //请求失败
                        }
                    } else {
                        result = -1;  //无网络
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -3;
                }
                Message mess = buymemberhandler.obtainMessage();
                mess.what = result;
                mess.obj = CONTENTresult;
                buymemberhandler.sendMessage(mess);
            }
        }.start();
    }

    /*
    ** 获取支付宝的签名
    ** @param  XmlPayInfo 支付的内容
    ** @return
     */
    private void getZfbPayInfoSign(final XmlPayInfo xmlPay) {
        // Unlike the other request threads, this one posts no result message: when offline, on a
        // status other than 200, or when parsing fails, no payment is started and nothing is
        // shown.
        new Thread() {
            public void run() {
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("OrderNo", xmlPay.orderNo);
                        params.put("Subject", xmlPay.payName);
                        params.put("Body", xmlPay.payRemark);
                        params.put("Price", xmlPay.payRMB);
                        String CONTENTtext = CommFunClass.getHttpRequestXML(params);
                        String BASE_URL = AppConstants.App_AppPayUrl + "Pay/zfbPayInfo/" + CONTENTtext;
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                            try {
                                // The parsed signing reply and the original pay info both go to
                                // AlipayUtils.alipay, which runs from this worker thread.
                                xmlZFB=new XmlZfbPay();
                                XmlUtils.streamText2Model(new ByteArrayInputStream(CONTENTresult.getBytes()), xmlZFB);
                                //执行支付
                                AlipayUtils.alipay(BuyMemberActivity.this, mResultPayHandler,xmlZFB,xmlPay);
                            } catch (Exception ex) {
                                ex.printStackTrace();
                            }
                        }
                    }
                } catch (Exception ex) {

                }
            }
        }.start();
    }
    /*
    ** 获取会员收费标准
    ** @param
    ** @return
     */
    private void getMemberBuy() {
        new Thread() {
            public void run() {
                int result = 0;
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<String, String>();
                        // Pay id 3 is the same id the WeChat member order uses, so both read the
                        // same membership product.
                        params.put("payid","3");
                        String CONTENTtext = CommFunClass.getHttpRequestXML(params);
                        String BASE_URL = AppConstants.App_AppPayUrl + "Pay/getMemberBuy/" + CONTENTtext;
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            result = 1;
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                        } else {
                            result = -4; //请求失败
                        }
                    } else {
                        result = -1;  //无网络
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -3;
                }
                Message mess = getMemberBuyhandler.obtainMessage();
                mess.what = result;
                mess.obj = CONTENTresult;
                getMemberBuyhandler.sendMessage(mess);
            }
        }.start();
    }
    /*
    ** 获取题库信息
    ** @param userid:用户ID
    ** @return
     */
    private void getLibraryInfo(final String userid) {
        new Thread() {
            public void run() {
                int result = 0;
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<String, String>();
                        // LibraryId is read from the field when the thread runs, so it is the
                        // value initData set before starting this request.
                        params.put("LibraryID",LibraryId);
                        params.put("UserID",userid);
                        String CONTENTtext = CommFunClass.getHttpRequestXML(params);
                        String BASE_URL = AppConstants.App_AppOprUrl + "Putong/getLibraryInfo/" + CONTENTtext;
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            result = 1;
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                        } else {
                            result = -4; //请求失败
                        }
                    } else {
                        result = -1;  //无网络
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -3;
                }
                Message mess = libraryhandler.obtainMessage();
                mess.what = result;
                mess.obj = CONTENTresult;
                libraryhandler.sendMessage(mess);
            }
        }.start();
    }
    /*
    ** 购买题库
    ** @param userid:用户ID
    ** @param buyintegral:要购买的积分
    ** @return
     */
    private void buyLibraryInfo(final String userid,final String buyintegral) {
        new Thread() {
            public void run() {
                int result = 0;
                String CONTENTresult = null;
                try {
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<String, String>();
                        params.put("LibraryID",LibraryId);
                        params.put("UserID",userid);
                        // The point cost is sent as given by the button handler, taken from the
                        // tag of tvBuylibrary.
                        params.put("BuyIntegral",buyintegral);
                        String CONTENTtext = CommFunClass.getHttpRequestXML(params);
                        String BASE_URL = AppConstants.App_AppOprUrl + "Putong/buyLibraryInfo/" + CONTENTtext;
                        URL url = new URL(BASE_URL);
                        HttpURLConnection urlConnection = (HttpURLConnection) url.openConnection();
                        urlConnection.setRequestMethod("POST");
                        urlConnection.setReadTimeout(5000);
                        if (urlConnection.getResponseCode() == 200) {
                            result = 1;
                            CONTENTresult = CommFunClass.getUTF8String(urlConnection.getInputStream());
                        } else {
                            result = -4; //请求失败
                        }
                    } else {
                        result = -1;  //无网络
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    result = -3;
                }
                Message mess = buylibraryhandler.obtainMessage();
                mess.what = result;
                mess.obj = CONTENTresult;
                buylibraryhandler.sendMessage(mess);
            }
        }.start();
    }
    //定义独立的URLSpan类，继承ClickableSpan即可
    private class YsURLSpan extends ClickableSpan {
        /**
         * Keeps the link target taken from the replaced URLSpan.
         */
        private String mUrl;
        YsURLSpan(String url) {
            mUrl = url;
        }

        @Override
        public void onClick(View widget) {
            // Sets the tapped text view's background to fully transparent before the agreement
            // page opens in the in-app browser titled with the agreement's name.
            widget.setBackgroundColor(Color.parseColor("#00ffffff"));
            WeburlActivity.openUrl(BuyMemberActivity.this,mUrl, "会员服务协议");
        }
    }
}
