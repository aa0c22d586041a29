/*
 * Shows the name and picture of a WeChat public account fetched from the server, copies the name
 * to the clipboard on tap, and steps through the storage read and write permission requests. Two
 * worker threads POST to server endpoints and pass a status code and the response text to a
 * handler's callbacks. Those callbacks parse the XML reply and update the text view, or load the
 * image through setGzhImage, which reads a local cache file or downloads the image and saves it
 * there. Permission results arrive either through setPermissionHandler or through
 * onRequestPermissionsResult, and both set getShowPermission. updatePermissions and the denial
 * branch of the handler then show or hide the explanation panel according to that string.
 */
package com.zaldevel.putong;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class FreebackActivity extends BaseActivity {
	Button btnClose;
	TextView tvGzhName;
	ImageView ivGzhImage;
	
	HttpHandler getGzhNamehandler = null;
	HttpHandler getGzhImagehandler = null;
	/**
	 * Empty until the name reply is parsed, so a tap on the name before then copies an empty
	 * string.
	 */
	String gzhName = "";
	String gzhImage = "";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Asks for read access first; once it is granted, both permission paths go on to request
		// write access.
		PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE, setPermissionHandler);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_freeback);
		initView();
		initClick();
		// Must run before the two fetches, because their worker threads call obtainMessage on
		// these handler fields.
		initHandler();
		getGzhName();
		getGzhImage();
	}
	
	private void initView() {
		btnClose = (Button)findViewById(R.id.btnClose);
		tvGzhName = (TextView)findViewById(R.id.tvGzhName);
		ivGzhImage = (ImageView)findViewById(R.id.ivGzhImage);
	}
	
	private void initClick() {
		//返回
		btnClose.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		//点击微信公众号名称事件
		tvGzhName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				//复制公众号
				ClipboardManager cmb = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		        cmb.setText(gzhName); 
		        CommFunClass.showShortToast("公众号名称已经拷贝，请在微信里搜索粘贴，搜索关注公众号");
			}
		});
	}
	
	private void initHandler() {
		//获取公众号名称
		getGzhNamehandler = new HttpHandler(new HandlerCallback() {
			public void mHandlerSuccess(Object obj, int what) {
				try {
					XmlGetReturn wxReturn = new XmlGetReturn();
					// The reply is turned into bytes with the platform default charset and parsed
					// into XmlGetReturn; its Return field is the account name.
					InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(inputStream, wxReturn);
					gzhName = wxReturn.Return;
					
					tvGzhName.setText("关注微信公众号，并且绑定APP，在公众号中反馈问题，公众号名:【" + gzhName + "】");
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			public void mHandlerFair(boolean isempty) {
			}
		});

		//获取公众号图片
		getGzhImagehandler = new HttpHandler(new HandlerCallback() {
			public void mHandlerSuccess(Object obj, int what) {
				try {
					XmlGetReturn wxReturn = new XmlGetReturn();
					InputStream inputStream = new ByteArrayInputStream(obj.toString().getBytes());
					XmlUtils.streamText2Model(inputStream, wxReturn);
					// Return holds a path relative to the images folder, so a reply of x.jpg gives
					// App_HomePage + "BSkin/AppRes/images/x.jpg".
					gzhImage = AppConstants.App_HomePage + "BSkin/AppRes/images/" +  wxReturn.Return;
					setGzhImage(ivGzhImage, gzhImage);
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}
			public void mHandlerFair(boolean isempty) {
			}
		});
	}
	
	private void getGzhName() {
		new Thread() {
			public void run() {
				String text = null;
				// Status codes: 1 means the body was read, -1 means the cached network state is
				// offline, -4 means an HTTP status other than 200, -3 means any exception; text
				// stays null for every code except 1.
				int returnId = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication mApp = BaseApplication.getInstance();
						
						Map<String,String> data = new HashMap<String,String>();
						data.put("UserID", mApp.GetBaseAppConfig().getSysID());
						String strPostData = CommFunClass.getHttpRequestXML(data);
						
						// The XML-encoded UserID is appended to the URL path; the POST sends no
						// body.
						String requestUrl = AppConstants.App_AppComUrl + "Main/getGzhName/" + strPostData;
						URL url = new URL(requestUrl);
					    HttpURLConnection con = (HttpURLConnection) url.openConnection();
					    con.setRequestMethod("POST");
					    // Only the read is limited, to 5000 ms; a read timeout throws an exception
					    // and ends as -3.
					    con.setReadTimeout(5000);
					    if (con.getResponseCode() == 200) {
					    	text = CommFunClass.getUTF8String(con.getInputStream());
							returnId = 1;
						} else returnId = -4; 
					}else returnId = -1;
				} catch (Exception ex) {
					ex.printStackTrace();
					returnId = -3;
				}
				// Sent on every path, so the handler gets a message even on failure, with the
				// status in what and the text (or null) in obj.
				Message msg = getGzhNamehandler.obtainMessage();
				msg.what = returnId;
				msg.obj = text;
				getGzhNamehandler.sendMessage(msg);
			}
		}.start();
	}
	
	private void getGzhImage() {
		new Thread() {
			public void run() {
				String text = null;
				int returnId = 0;
				try {
					if (NetworkUtils.getCacheNetState()) {
						BaseApplication mApp = BaseApplication.getInstance();
						
						Map<String,String> data = new HashMap<String,String>();
						data.put("UserID", mApp.GetBaseAppConfig().getSysID());
						String strPostData = CommFunClass.getHttpRequestXML(data);
						
						// Identical to getGzhName apart from the endpoint and the handler that
						// receives the result.
						String requestUrl = AppConstants.App_AppComUrl + "Main/getGzhImage/" + strPostData;
						URL url = new URL(requestUrl);
					    HttpURLConnection con = (HttpURLConnection) url.openConnection();
					    con.setRequestMethod("POST");
					    con.setReadTimeout(5000);
					    if (con.getResponseCode() == 200) {
					    	text = CommFunClass.getUTF8String(con.getInputStream());
							returnId = 1;
						} else returnId = -4; 
					}else returnId = -1;
				} catch (Exception ex) {
					ex.printStackTrace();
					returnId = -3;
				}
				Message msg = getGzhImagehandler.obtainMessage();
				msg.what = returnId;
				msg.obj = text;
				getGzhImagehandler.sendMessage(msg);
			}
		}.start();
	}
	
	public void setGzhImage(final ImageView ivHeadIcon, String attachUrl) {
		String fileName = "gzh.jpg";
    	// The cache file name is fixed, so once gzh.jpg_ exists, attachUrl is ignored and the
    	// stored image is shown even if the server later returns a different file.
    	String imagePath = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + fileName + "_";
    	File imgFile = new File(imagePath);
    	if (!imgFile.exists()) {
    		OssHelper.getUrlToImage(attachUrl, new Handler() {
				public void handleMessage(android.os.Message message) {
					// Only a message whose what is 1 is treated as carrying a Bitmap; any other
					// message leaves the view blank and saves no file.
					if (message.what == 1) {
						Bitmap bitmap = (Bitmap)(message.obj);
						ivHeadIcon.setImageBitmap(bitmap);
						BitmapUtil.saveBitmap(bitmap, imagePath);
					}
				}
			});
    	} else {
    		BitmapFactory.Options option = new BitmapFactory.Options();
    		// Decodes at half width and height, so a 400x400 cached file shows as 200x200.
    		option.inSampleSize = 2;
    		Bitmap bitmap = BitmapFactory.decodeFile(imagePath, option);
    		ivHeadIcon.setImageBitmap(bitmap);
    	}
	}	
	
    /**
     * 授权
     */
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Reads only the first entry, so each request is expected to carry a single permission; an
		// interrupted request delivers empty arrays and is taken as no answer.
		if (grantResults.length == 0) return;
		String permission = permissions[0];
		if (grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			// A granted read request moves on to the write request; any other granted request
			// clears the panel text.
			if (requestCode == PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE)
				PermissionNewUtils.settingPermissionNew(this, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
			else
				getShowPermission = "";
	    } else {
			// Permissions other than these two leave getShowPermission unchanged.
			if(permission.equals(android.Manifest.permission.READ_EXTERNAL_STORAGE)){
				getShowPermission = "<strong>读取音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
			} else if(permission.equals(android.Manifest.permission.WRITE_EXTERNAL_STORAGE)){
				getShowPermission = "<strong>存储音频权限未授权</strong>:" + "进入【我的】->【系统设置】->【权限设置】进行设置。";
			}
		}
		// After one second, updatePermissions applies the final getShowPermission to the panel.
		new Handler().postDelayed(updatePermissions, 1000);
	}
	
	/**
	 * Shared by both permission paths and by updatePermissions; an empty value means the panel is
	 * hidden.
	 */
	String getShowPermission = "";
	Handler setPermissionHandler = new Handler() { 
		public void handleMessage(Message msg) {
			Activity mActivity = (Activity)msg.obj;
			Boolean isGrant = false;
			int getMsgWhat = msg.what;
			// what packs the request code with a grant flag: an odd value means granted, with code
			// what - 1, and an even value means denied, with code what; for example, 7 is a grant
			// for code 6.
			if ((msg.what%2)==0) {
				isGrant = false;
				getMsgWhat = msg.what;
			}
			else { 
				isGrant = true; 
				getMsgWhat = msg.what - 1;
			}
			if(isGrant) {
				// A granted write needs no follow-up here, and the panel is left as it was.
				if(getMsgWhat==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) PermissionNewUtils.settingPermissionNew(mActivity, PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE, setPermissionHandler);
			} else {
				if(getMsgWhat==PermissionNewUtils.code_permission_READ_EXTERNAL_STORAGE) getShowPermission = "<strong>获取读取权限说明</strong>："+"普通话学习，需要读取标准音频文件。";
				else if(getMsgWhat==PermissionNewUtils.code_permission_WRITE_EXTERNAL_STORAGE) getShowPermission = "<strong>获取存储权限说明</strong>："+"普通话学习，需要缓存标准音频文件。";
				
				// A denial shows the explanation straight away instead of waiting for
				// updatePermissions.
				LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
				TextView tvShowMsg = (TextView)findViewById(R.id.tvShowMsg);
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
			}
		}
	};
	
    //刷新权限
	Runnable updatePermissions = new Runnable() { 
		public void run() {
			LinearLayout layoutPermission = (LinearLayout)findViewById(R.id.layoutPermission);
			TextView tvShowMsg = (TextView)findViewById(R.id.tvShowMsg);
		    // The panel is hidden when no message is pending, which includes after both
		    // permissions are granted.
		    if (CommFunClass.IsEmpty(getShowPermission)) {
		    	layoutPermission.setVisibility(View.GONE);
		    }
		    else {
				layoutPermission.setVisibility(View.VISIBLE);
				tvShowMsg.setText(Html.fromHtml(getShowPermission));
		    }
		}
	};
}
