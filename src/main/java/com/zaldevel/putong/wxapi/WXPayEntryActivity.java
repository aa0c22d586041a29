/*
 * Receives the payment result that the WeChat client delivers after a PayReq. onCreate and
 * onNewIntent pass the incoming intent to the IWXAPI, which calls back into onResp. A successful
 * pay response stores rank "2" at once and then refreshes the rank from the server on a worker
 * thread, while a failed one is written to the file log. The activity finishes after every
 * response.
 */
package com.zaldevel.putong.wxapi;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;

import app.calverio.AppConstants;

import com.tencent.mm.opensdk.constants.ConstantsAPI;
import com.tencent.mm.opensdk.modelbase.BaseReq;
import com.tencent.mm.opensdk.modelbase.BaseResp;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.R;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

public class WXPayEntryActivity extends Activity implements IWXAPIEventHandler{

	private IWXAPI api;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_wxpayresult);
    	api = WXAPIFactory.createWXAPI(this, AppConstants.App_WxAppID);
        api.handleIntent(getIntent(), this);
    }

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// setIntent makes getIntent return the newest callback when the activity is reused instead
		// of created again.
		setIntent(intent);
        api.handleIntent(intent, this);
	}

	@Override
	public void onReq(BaseReq req) {
	}

	@Override
	public void onResp(BaseResp resp) {
		// Only pay responses are checked; any other response type just finishes the activity.
		if(resp.getType() == ConstantsAPI.COMMAND_PAY_BY_WX){
			// errCode 0 is WeChat's success code; the local rank is set first, so it changes even
			// if the server query below fails.
			if(resp.errCode == 0) {
				BaseApplication.getInstance().SaveUserRank("2");
				getUserRank();
			}else{
				CommFunClass.addFilelog("购买会员失败，重新购买。");
			}
		}
		finish();
	}

    /**
     * Runs after the activity has finished and touches only the application object, so it does not
     * depend on this activity staying alive. On HTTP 200 the Return value parsed from the reply
     * replaces the rank saved in onResp; without network or on any other status, "2" stays.
     */
    private void getUserRank(){
		new Thread() {
			public void run() {
				try {
					if(NetworkUtils.getCacheNetState()) {
						BaseApplication appObj = BaseApplication.getInstance();
						String sURL = AppConstants.App_AppComUrl+ "Main/getUserRank/";
						Map<String,String> xmlParams=new HashMap<String,String>();
						xmlParams.put("UserID",appObj.GetBaseAppConfig().getSysID());
						sURL=sURL+CommFunClass.getHttpRequestXML(xmlParams);
						URL mURL = new URL(sURL);
						HttpURLConnection conn = (HttpURLConnection) mURL.openConnection();
						conn.setRequestMethod("POST");
						conn.setReadTimeout(5000);

						if (conn.getResponseCode() == 200) {
							String resultError = CommFunClass.getUTF8String(conn.getInputStream());
							XmlGetReturn xmlVer=new XmlGetReturn();
							InputStream inputStream = new ByteArrayInputStream(resultError.getBytes());
							XmlUtils.streamText2Model(inputStream, xmlVer);

							BaseApplication.getInstance().SaveUserRank(xmlVer.Return);
							CommFunClass.addFilelog(xmlVer.Return+"9999999");
						}
					}
				} catch (Exception ex) {
					ex.printStackTrace();
				}
			}

		}.start();
    }
}
