/*
 * Shows the sign-in screen and runs two kinds of login, each gated by the agreement checkbox.
 * Password login posts the typed account and password on a worker thread; QQ or Wechat login first
 * authorizes through ShareSDK, keeps the user's id, name and icon in fields, then asks the server
 * about that id. Every worker thread reports to its own HttpHandler, whose callback parses the XML
 * reply and saves the login or shows a message. When the server has no account for a platform id,
 * postReguser registers one from the same profile fields, so those fields must be set before it
 * runs.
 */
package com.zaldevel.putong;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.URLSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.FormHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;

/**
 * 用户登收录界面
 * 
 */
public class LoginActivity extends BaseActivity {

	Button btnlogin;
	EditText edtLoginID, edtLoginPwd;
	ImageView ivLoginQQ, ivLoginWeibo, ivLoginWeixin;
	CheckBox ckbReadXieyi;// 是否阅读服务协议
	TextView tvXieyi, tvYansi;
	/**
	 * Read from the two inputs on the login click; the getAppLogin worker thread reads these
	 * fields, and loginhandler saves mobile with the login info.
	 */
	String mobile, psw;
	/**
	 * One handler per request kind; each worker thread posts its result Message to its own
	 * handler, whose callback then does the UI and storage work. initHandler builds them in
	 * onCreate, before any click can start a request.
	 */
	HttpHandler loginhandler = null, QQloginhandler = null, WXloginhandler = null,
			WBloginhandler = null, PostReguserhandler = null;
	/**
	 * Profile data from the third-party platform, set in onComplete before the per-platform login
	 * request and read again by postReguser and PostReguserhandler when the server has no account
	 * for that id.
	 */
	String userId, userName, userIcon;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_login);
		// initView must run before initClick, because initClick attaches listeners to the views
		// that initView looks up.
		initView();
		initClick();
		initHandler();
	}

	private void initView() {
		BaseApplication baseapp = BaseApplication.getInstance();
		edtLoginID = (EditText) findViewById(R.id.edtLoginID);
		edtLoginPwd = (EditText) findViewById(R.id.edtLoginPsw);
		// Prefills the account field with the last saved login ID when one is stored.
		if (!CommFunClass.IsEmpty(baseapp.GetBaseAppConfig().getLoginID())) {
			edtLoginID.setText(baseapp.GetBaseAppConfig().getLoginID());
		}
		btnlogin = (Button) findViewById(R.id.btnLogin);
		ivLoginQQ = (ImageView) findViewById(R.id.ivLoginQQ);
		ivLoginWeibo = (ImageView) findViewById(R.id.ivLoginWeibo);
		ivLoginWeixin = (ImageView) findViewById(R.id.ivLoginWeixin);

		ckbReadXieyi = (CheckBox) findViewById(R.id.ckbReadXieyi);

		// 使用服务协议
		tvXieyi = (TextView) findViewById(R.id.tvXieyi);
		// The agreement link is built by putting the argument "12" into the App_ShownewsUrl
		// format; the privacy link below uses "1" the same way.
		String Xieyi = "我已阅读并接受&nbsp;<a href='"
				+ String.format(AppConstants.App_ShownewsUrl, "12") + "'"
				+ "><font color='#00ffff'>软件服务协议" + "</font></a>";
		tvXieyi.setText(Html.fromHtml(Xieyi));
		// LinkMovementMethod is what lets taps on the link spans reach their onClick handlers.
		tvXieyi.setMovementMethod(LinkMovementMethod.getInstance());

		// 声明条款
		tvYansi = (TextView) findViewById(R.id.tvYansi);
		String yinsi = "请您阅读应用&nbsp;<a href='"
				+ String.format(AppConstants.App_ShownewsUrl, "1") + "'"
				+ "><font color='#00ffff'>隐私政策" + "</font></a>";
		tvYansi.setText(Html.fromHtml(yinsi));
		tvYansi.setMovementMethod(LinkMovementMethod.getInstance());

		ckbReadXieyi.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});

		// 使阅读部分样式可点击
		CharSequence text = tvXieyi.getText();
		// When Html.fromHtml gives a Spannable, each URLSpan is replaced by an XyURLSpan over the
		// same start and end. A tap then opens the URL in the app's own WeburlActivity rather than
		// through the default URLSpan handling.
		if (text instanceof Spannable) {
			int end = text.length();
			Spannable sp = (Spannable) tvXieyi.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(text);
			// clearSpans removes every span, the font colour span included; start and end are
			// still read from sp, which holds the unchanged text.
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				XyURLSpan myURLSpan = new XyURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tvXieyi.setText(style);
		}
		// 使阅读部分样式可点击
		CharSequence yinsiText = tvYansi.getText();
		// Same span swap for the privacy text, using YsURLSpan so its page opens under its own
		// title.
		if (yinsiText instanceof Spannable) {
			int end = yinsiText.length();
			Spannable sp = (Spannable) tvYansi.getText();
			URLSpan[] urls = sp.getSpans(0, end, URLSpan.class);
			SpannableStringBuilder style = new SpannableStringBuilder(yinsiText);
			style.clearSpans();// should clear old spans
			for (URLSpan url : urls) {
				YsURLSpan myURLSpan = new YsURLSpan(url.getURL());
				style.setSpan(myURLSpan, sp.getSpanStart(url), sp.getSpanEnd(url),
						Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
			}
			tvYansi.setText(style);
		}
	}

	private void initClick() {
		btnlogin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Password login needs the agreement checkbox, then a non-empty account and
				// password, before getAppLogin runs.
				if (ckbReadXieyi.isChecked() == true) {
					mobile = edtLoginID.getText().toString();
					psw = edtLoginPwd.getText().toString();
					if (mobile == null || "".equals(mobile)) {
						CommFunClass.showShortToast(LoginActivity.this, "账号不能为空");
						return;
					}
					if (psw == null || "".equals(psw)) {
						CommFunClass.showShortToast(LoginActivity.this, "密码不能为空");
						return;
					}

					// mobile and psw must already be set, since the worker thread reads the fields
					// and not locals.
					getAppLogin();
				} else {
					CommFunClass.showShortToast(LoginActivity.this, "需要选择软件协议已经阅读并"
							+ "且接受，才能进行登录。");
				}
			}

		});

		ivLoginQQ.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ckbReadXieyi.isChecked() == true) {
					// loginPlatform only starts the authorization; the server login follows later,
					// from its onComplete.
					loginPlatform(QQ.NAME);
				} else {
					CommFunClass.showShortToast(LoginActivity.this, "请选择已阅读并"
							+ "且接受软件服务协议");
				}

			}
		});

		ivLoginWeixin.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (ckbReadXieyi.isChecked() == true) {
					loginPlatform(Wechat.NAME);
				} else {
					CommFunClass.showShortToast(LoginActivity.this, "请选择已阅读并"
							+ "且接受软件服务协议");
				}
			}
		});

		ivLoginWeibo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
			}
		});
	}

	private void initHandler() {
		// Handles the password login reply, parsed into XmlGetRegAppLogin, where SysID carries the
		// outcome. Exactly noLogin means wrong credentials, a value containing loginInvalid means
		// a disabled account, and any other value is treated as a successful login.
		loginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object pObject, int what) {
				try {
					XmlGetRegAppLogin xgral = new XmlGetRegAppLogin();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(pObject.toString().getBytes()), xgral);
					if (xgral.SysID.equals("noLogin")) {
						CommFunClass.showShortToast(LoginActivity.this, "登录账户或密码输入错误！");
						hiddenProgress();
					} else {
						if ((xgral.SysID.indexOf("loginInvalid")) > -1) {
							CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
							hiddenProgress();
						} else {

							edtLoginID.setText("");
							edtLoginPwd.setText("");
							// 保存登录信息
							GlobalApp globalapp = GlobalApp.getGlobalApp();
							// Saves the parsed login with the typed account; the config read next
							// supplies the IM state and SysID used below.
							globalapp.SaveLoginInfo(xgral, mobile);
							BaseAppConfig basecfg = globalapp.GetBaseAppConfig();
							// When OpenEditInfo returns false, the AppLogin broadcast tells
							// listeners that a login happened and a success toast shows; when it
							// returns true, neither happens here.
							if (!globalapp.OpenEditInfo()) {
								Intent intent = new Intent("android.intent.action.AppLogin");
								sendBroadcast(intent);
								CommFunClass.showShortToast(LoginActivity.this,
										getString(R.string.from_login_success));
							}
							// finish only schedules the close, so the IM registration below still
							// runs, and it is requested only when the stored IM state is "0".
							finish();
							// 注册IM用户

							if (basecfg.getIMState().equals("0")) {
								setIMRegUser(basecfg.getSysID());
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isempty) {
				// A failed request hides the progress from getAppLogin so the user can try again.
				hiddenProgress();
			}
		});

		// QQ reply: same steps as loginhandler except two. A noLogin SysID means the QQ id has no
		// account yet, so postReguser registers one with the profile fields. An empty string is
		// saved as the account instead of a typed login ID.
		QQloginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object pObject, int what) {
				try {
					XmlGetRegAppLogin xgral = new XmlGetRegAppLogin();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(pObject.toString().getBytes()), xgral);
					if (xgral.SysID.equals("noLogin")) {
						postReguser("QQ");
					} else {
						if ((xgral.SysID.indexOf("loginInvalid")) > -1) {
							CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
							hiddenProgress();
						} else {
							// 保存登录信息
							BaseApplication baseapp = BaseApplication.getInstance();
							baseapp.SaveLoginInfo(xgral, "");
							BaseAppConfig basecfg = baseapp.GetBaseAppConfig();
							if (!baseapp.OpenEditInfo()) {
								Intent intent = new Intent("android.intent.action.AppLogin");
								sendBroadcast(intent);
								CommFunClass.showShortToast(LoginActivity.this,
										getString(R.string.from_login_success));
							}
							finish();
							// 注册IM用户

							if (basecfg.getIMState().equals("0")) {
								setIMRegUser(basecfg.getSysID());
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isempty) {
				// Only a toast; no progress dialog is shown before getQQAppLogin.
				CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");

			}
		});
		// Same steps as the QQ handler, with registration type WX.
		WXloginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object pObject, int what) {
				try {
					XmlGetRegAppLogin xgral = new XmlGetRegAppLogin();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(pObject.toString().getBytes()), xgral);
					if (xgral.SysID.equals("noLogin")) {
						postReguser("WX");
					} else {
						if ((xgral.SysID.indexOf("loginInvalid")) > -1) {
							CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
							hiddenProgress();
						} else {
							// 保存登录信息
							BaseApplication baseapp = BaseApplication.getInstance();
							baseapp.SaveLoginInfo(xgral, "");
							BaseAppConfig basecfg = baseapp.GetBaseAppConfig();
							if (!baseapp.OpenEditInfo()) {
								Intent intent = new Intent("android.intent.action.AppLogin");
								sendBroadcast(intent);
								CommFunClass.showShortToast(LoginActivity.this,
										getString(R.string.from_login_success));
							}
							finish();
							// 注册IM用户
							if (basecfg.getIMState().equals("0")) {
								setIMRegUser(basecfg.getSysID());
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isempty) {
				CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");
			}
		});
		// Same steps again, with registration type WB.
		WBloginhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object pObject, int what) {
				try {
					XmlGetRegAppLogin xgral = new XmlGetRegAppLogin();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(pObject.toString().getBytes()), xgral);
					if (xgral.SysID.equals("noLogin")) {
						postReguser("WB");
					} else {
						if ((xgral.SysID.indexOf("loginInvalid")) > -1) {
							CommFunClass.showShortToast(LoginActivity.this, "登录账户已经被禁止！");
							hiddenProgress();
						} else {
							// 保存登录信息
							BaseApplication baseapp = BaseApplication.getInstance();
							baseapp.SaveLoginInfo(xgral, "");
							BaseAppConfig basecfg = baseapp.GetBaseAppConfig();
							if (!baseapp.OpenEditInfo()) {
								Intent intent = new Intent("android.intent.action.AppLogin");
								sendBroadcast(intent);
								CommFunClass.showShortToast(LoginActivity.this,
										getString(R.string.from_login_success));
							}
							finish();
							// 注册IM用户
							if (basecfg.getIMState().equals("0")) {
								setIMRegUser(basecfg.getSysID());
							}
						}
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

			@Override
			public void mHandlerFair(boolean isempty) {
				CommFunClass.showShortToast(LoginActivity.this, "登录失败，请联系管理员！");

			}
		});
		// Registration reply: a Return of false is a failure. Any other value is split on commas,
		// the first part becoming SysID and the saved account, the second AppVer; for example
		// Return 1234,2 gives SysID 1234 and AppVer 2. The other fields come from the platform
		// profile or fixed defaults, and the profile editor opens next.
		PostReguserhandler = new HttpHandler(new HandlerCallback() {
			@Override
			public void mHandlerSuccess(Object pObject, int what) {
				try {
					XmlGetReturn xgr = new XmlGetReturn();
					XmlUtils.streamText2Model(
							new ByteArrayInputStream(pObject.toString().getBytes()), xgr);
					if (xgr.Return.equals("false")) {
						CommFunClass.showShortToast(LoginActivity.this, "注册用户信息失败");
					} else {
						// 返回登陆信息
						XmlGetRegAppLogin xgral = new XmlGetRegAppLogin();
						// A Return with no comma makes regxml[1] throw; the catch below takes it
						// and hiddenProgress still runs.
						String[] regxml = xgr.Return.split(",");
						xgral.SysID = regxml[0];
						xgral.AppVer = regxml[1];
						xgral.UserName = userName;
						xgral.UserRank = "1";
						xgral.Birthday = "";
						xgral.Sex = "";

						xgral.CityID = "";
						xgral.HeadImgUrl = userIcon;
						BaseApplication.getInstance().SaveLoginInfo(xgral, regxml[0]);
						FormHelper.OpenEditUserInfo(getBaseContext());

						finish();
					}

				} catch (Exception ex) {
					ex.printStackTrace();
				}
				// Placed after the try, so the progress shown by postReguser is hidden on success,
				// on a false Return and on a parse error alike.
				hiddenProgress();
			}

			@Override
			public void mHandlerFair(boolean isempty) {
				// Unlike loginhandler, the progress dialog stays up here when isempty is false.
				if (isempty) {
					hiddenProgress();
				}
			}
		});
	}

	/**
	 * Sends the form built from mobile, psw and the market version as a UTF-8 POST body on a
	 * worker thread, as Android does not allow network access on the main thread. msg.what becomes
	 * 1 after a 200 reply is read, -4 for any other status, -1 when the cached network state is
	 * off and -3 on any exception; msg.obj is the reply text or null.
	 */
	private void getAppLogin() {
		showProgress("正在登陆...", true);
		new Thread() {
			public void run() {
				String strResult = null;
				int retFlag = 1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("LoginID", mobile);
						map.put("Password", psw);
						map.put("MarketVer", GlobalApp.getGlobalApp().getMarketver());
						String url = AppConstants.App_AppComUrl + "Main/AppLogin/";
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						// Caps each read at 5 * 1000 = 5000 ms; no connect timeout is set here.
						conn.setReadTimeout(5 * 1000);
						conn.setDoOutput(true);
						conn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = conn.getOutputStream();
						out.write(CommFunClass.getHttpRequestXML(map).getBytes("utf-8"));
						out.close();
						int codeid = conn.getResponseCode();
						if (codeid == 200) {
							InputStream instr = conn.getInputStream();
							strResult = CommFunClass.getUTF8String(instr);
						} else {
							retFlag = -4;
						}

					} else {
						retFlag = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retFlag = -3;
				}
				// The message is sent on every path, error included, so each request yields one
				// reply to loginhandler.
				Message msg = loginhandler.obtainMessage();
				msg.what = retFlag;
				msg.obj = strResult;
				loginhandler.sendMessage(msg);

			};
		}.start();
	}

	/**
	 * Unlike getAppLogin, the parameters are appended to the URL path and no body is written,
	 * though the method is still POST. No progress is shown before this request.
	 */
	private void getQQAppLogin(final String pId) {
		new Thread() {
			public void run() {
				String strResult = null;
				int retFlag = 1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("QQID", pId);
						map.put("MarketVer", GlobalApp.getGlobalApp().getMarketver());
						String url = AppConstants.App_AppComUrl + "Main/QQAppLogin/"
								+ CommFunClass.getHttpRequestXML(map);
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						int codeid = conn.getResponseCode();
						if (codeid == 200) {
							InputStream instr = conn.getInputStream();
							strResult = CommFunClass.getUTF8String(instr);
						} else {
							retFlag = -4;
						}
					} else {
						retFlag = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retFlag = -3;
				}
				Message msg = QQloginhandler.obtainMessage();
				msg.what = retFlag;
				msg.obj = strResult;
				QQloginhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Same request as getQQAppLogin, with the WXID key and the WXAppLogin path, reporting to
	 * WXloginhandler.
	 */
	private void getWXAppLogin(final String pId) {
		new Thread() {
			public void run() {
				String strResult = null;
				int retFlag = 1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("WXID", pId);
						map.put("MarketVer", GlobalApp.getGlobalApp().getMarketver());
						String url = AppConstants.App_AppComUrl + "Main/WXAppLogin/"
								+ CommFunClass.getHttpRequestXML(map);
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						int codeid = conn.getResponseCode();
						if (codeid == 200) {
							InputStream instr = conn.getInputStream();
							strResult = CommFunClass.getUTF8String(instr);
						} else {
							retFlag = -4;
						}
					} else {
						retFlag = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retFlag = -3;
				}
				Message msg = WXloginhandler.obtainMessage();
				msg.what = retFlag;
				msg.obj = strResult;
				WXloginhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Same request again, with the WBID key and the WBAppLogin path, reporting to WBloginhandler.
	 */
	private void getWBAppLogin(final String pId) {
		new Thread() {
			public void run() {
				String strResult = null;
				int retFlag = 1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> map = new HashMap<String, String>();
						map.put("WBID", pId);
						map.put("MarketVer", GlobalApp.getGlobalApp().getMarketver());
						String url = AppConstants.App_AppComUrl + "Main/WBAppLogin/"
								+ CommFunClass.getHttpRequestXML(map);
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						int codeid = conn.getResponseCode();
						if (codeid == 200) {
							InputStream instr = conn.getInputStream();
							strResult = CommFunClass.getUTF8String(instr);
						} else {
							retFlag = -4;
						}
					} else {
						retFlag = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retFlag = -3;
				}
				Message msg = WBloginhandler.obtainMessage();
				msg.what = retFlag;
				msg.obj = strResult;
				WBloginhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Registers a new account for the current platform user from userName, userId and userIcon.
	 * "QQ" and "WX" each pick their own path; any other type, "WB" included, uses the WB path.
	 */
	private void postReguser(final String regType) {
		showProgress(getString(R.string.Network_oprstring));
		new Thread() {
			public void run() {
				String strResult = null;
				int retFlag = 1;
				try {
					if (NetworkUtils.getCacheNetState()) {
						Map<String, String> map = new HashMap<String, String>();

						map.put("RegName", userName);
						map.put("RegId", userId);
						map.put("RegIcon", userIcon);
						map.put("Market", AppConstants.AppMarket);
						map.put("MarketVer", GlobalApp.getGlobalApp().getMarketver());
						String postUrl = "";
						if (regType.equals("QQ")) {
							postUrl = "Main/NQQRegUser/";
						} else if (regType.equals("WX")) {
							postUrl = "Main/NWXRegUser/";
						} else {
							postUrl = "Main/NWBRegUser/";
						}

						String url = AppConstants.App_AppComUrl + postUrl
								+ CommFunClass.getHttpRequestXML(map);
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						int codeid = conn.getResponseCode();
						if (codeid == 200) {
							InputStream instr = conn.getInputStream();
							strResult = CommFunClass.getUTF8String(instr);

						} else {
							retFlag = -4;
						}
					} else {
						retFlag = -1;
					}
				} catch (Exception e) {
					e.printStackTrace();
					retFlag = -3;
				}
				Message msg = PostReguserhandler.obtainMessage();
				msg.what = retFlag;
				msg.obj = strResult;
				PostReguserhandler.sendMessage(msg);
			};
		}.start();
	}

	/**
	 * Asks the server to register the IM user for pSysID; getResponseCode is called only to make
	 * the request go out. The reply is never read, and an error only prints a stack trace.
	 */
	private void setIMRegUser(final String pSysID) {
		new Thread() {
			public void run() {
				try {
					if (NetworkUtils.getCacheNetState()) {
						final Map<String, String> map = new HashMap<String, String>();
						map.put("SysID", pSysID);
						String url = AppConstants.App_AppComUrl + "Main/IMRegUser/"
								+ CommFunClass.getHttpRequestXML(map);
						URL getUrl = new URL(url);
						HttpURLConnection conn = (HttpURLConnection) getUrl.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5 * 1000);
						conn.getResponseCode();

					}
				} catch (Exception e) {
					e.printStackTrace();
				}
			};
		}.start();
	}

	/**
	 * Back calls exitApp, and the event still passes on to the superclass afterwards.
	 */
	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			BaseApplication.getInstance().exitApp(this);
		}
		return super.onKeyUp(keyCode, event);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	/**
	 * 第三方登录授权
	 * 
	 * @param loginType
	 */
	public void loginPlatform(final String loginType) {
		try {
			Platform plat = null;
			plat = ShareSDK.getPlatform(loginType);
			// With no platform, the method returns without starting authorization or showing a
			// message.
			if (plat == null) {
				return;
			}
			// A stored authorization is removed first, so each tap authorizes again before the
			// profile is read.
			if (plat.isAuthValid()) {
				plat.removeAccount(true);
			}
			plat.setPlatformActionListener(new PlatformActionListener() {

				public void onError(Platform platform, int action, Throwable t) {
					// 操作失败的处理代码
					CommFunClass.addFilelog(action + " Error" + t.getMessage());
				}

				// The work is moved onto the UI thread with runOnUiThread before it sets the
				// profile fields and starts the server request.
				public void onComplete(final Platform platform, int action, HashMap<String, Object> res) {
					// 操作成功的处理代码
					LoginActivity.this.runOnUiThread(new Runnable() {
						public void run() {

							if (platform.isAuthValid()) {
								// 如果授权信息有效，直接跳过登录，做自己的登录操作
								userId = platform.getDb().getUserId();
								userName = platform.getDb().getUserName();
								// Straight single quotes in the name become a typographic quote
								// before the name is logged or sent on.
								if (userName != null) userName = userName.replace("'", "‘");
								userIcon = platform.getDb().getUserIcon();
								CommFunClass.addFilelog(userName + "%" + userIcon + " isAuthValid");
								// With no user id yet, showUser is asked again and onComplete runs
								// a second time when it returns.
								if (userId == null || "".equals(userId)) {

									platform.showUser(null);
								} else {
									// Any platform other than QQ and Wechat goes to the WB login.
									if (loginType.equals(QQ.NAME)) {
										getQQAppLogin(userId);
									} else if (loginType.equals(Wechat.NAME)) {
										getWXAppLogin(userId);
									} else {
										getWBAppLogin(userId);
									}
								}
							} else {
								// 手动调用showUser(null)进行授权登录，在ShareSDK接到窗口关闭等通知之后，
								// 就会回调onComplete方法，进而把授权的结果传递给开发者，从而继续登录流程

								platform.showUser(null);
							}
						}
					});
				}

				public void onCancel(Platform platform, int action) {
				}
			});
			plat.SSOSetting(false);
			plat.showUser(null);

		} catch (Exception e) {
			CommFunClass.addFilelog(e.getMessage() + " Exception");
		}
	}

	/**
	 * Link span for the agreement text: a tap sets the view background to transparent and opens
	 * mUrl in WeburlActivity under the agreement title.
	 */
	private class XyURLSpan extends ClickableSpan {

		private String mUrl;

		XyURLSpan(String url) {
			mUrl = url;
		}

		public void onClick(View widget) {
			widget.setBackgroundColor(Color.parseColor("#00ffffff"));
			WeburlActivity.openUrl(LoginActivity.this, mUrl, "软件服务协议");
		}
	}

	/**
	 * Same as XyURLSpan for the privacy-policy link, with its own title.
	 */
	private class YsURLSpan extends ClickableSpan {

		private String mUrl;

		YsURLSpan(String url) {
			mUrl = url;
		}

		public void onClick(View widget) {
			widget.setBackgroundColor(Color.parseColor("#00ffffff"));
			WeburlActivity.openUrl(LoginActivity.this, mUrl, "隐私政策");
		}
	}
}
