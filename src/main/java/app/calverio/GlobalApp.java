/*
 * Application subclass that stores itself in a static field on creation and offers helpers reached
 * through getGlobalApp(). These are a share dialog, the channel name from manifest metadata, and
 * membership, grade and market-version tags derived from the app's shared preferences.
 * getGlobalApp() returns null until onCreate has run, and AppConstants.AppMarket reads the channel
 * name through it.
 */
package app.calverio;

import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.onekeyshare.OnekeyShare;

import com.mob.MobSDK;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.commutils.CommFunClass;

import java.util.HashMap;

public class GlobalApp extends BaseApplication {
	private static GlobalApp mInstance;
    public static GlobalApp getGlobalApp() {
        return mInstance;
    }
    @Override
	public void onCreate() {
		super.onCreate();	
		mInstance = this;
	}	
	// 点击第三方分享直接分享URL
	public void setOneKeyShare(String title,String text,String titleurl,String imageurl){
		try{
			// titleurl serves as both the title link and the shared URL. Success and error results
			// from the chosen platform go to the file log, and cancels are ignored.
			OnekeyShare oks = new OnekeyShare();
			oks.setTitle(title);
			oks.setTitleUrl(titleurl);
			oks.setText(text);
			oks.setImageUrl(imageurl);
			oks.setUrl(titleurl);
			oks.setCallback(new PlatformActionListener() {
				@Override
				public void onComplete(Platform platform, int i, HashMap<String, Object> hashMap) {
					CommFunClass.addFilelog("platform:"+ platform.toString() + "-int"+ i);
				}
				@Override
				public void onError(Platform platform, int i, Throwable throwable) {
					CommFunClass.addFilelog("platform:" + platform.toString() + "-int" + i
							+ "-throwable" + throwable.toString());
				}
				@Override
				public void onCancel(Platform platform, int i) {
				}
			});
            oks.show(MobSDK.getContext());
		}
		catch(Exception ex){
			// Any failure while building or showing the dialog is logged and swallowed, so the
			// caller gets no signal.
			CommFunClass.addFilelog("Exception:"+ex.getMessage());
			ex.printStackTrace();
		}
	}
	//获取应用市场名称
	public String MarketName(){
		String ReturnStr = "";
		try {
			PackageManager packageManager = this.getPackageManager();
			ApplicationInfo appInfo = packageManager.getApplicationInfo(
					this.getPackageName(), PackageManager.GET_META_DATA);
			
			ReturnStr = appInfo.metaData.getString("CHANNEL_NAME");
		} catch (PackageManager.NameNotFoundException e) {
			// Only a failed package lookup falls back to this fixed channel name.
			ReturnStr = "zhonghui";
		}
		return ReturnStr;
	}
	//获取应用标记-账号权限
	public String ifMember(){
		// Returns one of three tags. TheIssue "T" gives YesMember regardless of login. Otherwise
		// an empty or "0" SysID gives NoLogin, UserRank "1" gives NoMember, and any other rank,
		// empty included, gives YesMember. Any exception gives NoLogin.
		String ReturnStr="NoLogin";
		try {
			SharedPreferences appgroup = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			String theusertag = appgroup.getString("Map_Share_AppConfig_SysID", "");
			String theusertyle = appgroup.getString("Map_Share_AppConfig_UserRank", "");
			String theissuetp = appgroup.getString("Map_Share_AppConfig_TheIssue", "I");
			if(theissuetp.equals("T")){
				ReturnStr="YesMember";
			}
			else{
				if(TextUtils.isEmpty(theusertag)){
					ReturnStr="NoLogin";
				}
				else {
					if(theusertag.equals("0")){
						ReturnStr="NoLogin";
					}
					else{
						if(theusertyle.equals("1")){
							ReturnStr="NoMember";
						}
						else{
							ReturnStr="YesMember";
						}
					}
				}
			}
		} catch (Exception e) {
			ReturnStr="NoLogin";
		}
		return ReturnStr;
	}
	//获取应用标记-应用年级
	public String getTheLabel(){
		String ReturnStr = "1";
		try{
			SharedPreferences sharedPre = getSharedPreferences(Share_AppConfig_Tag, Share_Mode);
			// Maps the stored grade label to a level. The six primary labels give "1", the three
			// junior labels give "2" and the three senior labels give "3", e.g. "初二" gives "2". An
			// empty value or an exception gives "1", and an unrecognised label is returned
			// unchanged.
			ReturnStr = sharedPre.getString("Map_Share_AppConfig_TheLabel", "");
			if(CommFunClass.IsEmpty(ReturnStr)){
				ReturnStr="1";
			}
			else{
				if(ReturnStr.equals("一年级")||ReturnStr.equals("二年级")||ReturnStr.equals("三年级")
						||ReturnStr.equals("四年级")||ReturnStr.equals("五年级")||ReturnStr.equals("六年级")){
					ReturnStr="1";
				}
				else{
					if(ReturnStr.equals("初一")||ReturnStr.equals("初二")||ReturnStr.equals("初三")){
						ReturnStr="2";
					}
					else{
						if(ReturnStr.equals("高一")||ReturnStr.equals("高二")||ReturnStr.equals("高三")){
							ReturnStr="3";
						}
					}
				}
			}
		}
		catch(Exception ex){
			ReturnStr="1";
		}
		return ReturnStr;
	}
	//获取应用版本市场标记
	public String getMarketver(){
		String ReturnStr = "";
		try{
			String versionName = CommFunClass.getAppVerName(this, this.getPackageName());
			// For example, channel "abc" and version "1.2.0" give "x-abc-1.2.0", and any failure
			// gives an empty string.
			ReturnStr = AppConstants.AppMarket + "-" + versionName;
		}
		catch(Exception ex){
			ReturnStr = "";
		}
		return ReturnStr;
	}
}
