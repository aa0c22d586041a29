/*
 * Builds the settings screen by attaching click listeners to its layout rows: back closes the
 * activity, the permission row hands off to PermissionNewUtils, and the share rows pass a title,
 * text, URL and image to GlobalApp.setOneKeyShare. The agreement and privacy rows open
 * WeburlActivity with App_ShownewsUrl formatted with a page argument. The course-sharing row is
 * made visible and clickable only when the configured system ID matches one fixed value. Its click
 * shows Dialog_BuyMember, which is given a Handler that turns message codes 1, 2 and 3 into three
 * different course shares.
 */
package com.zaldevel.putong;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;
import app.calverio.PermissionNewUtils;

import com.zaldevel.baseclass.BaseActivity;
import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_BuyMember;

public class SettingActivity extends BaseActivity {

	TextView tvBack;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);

		tvBack = (TextView) findViewById(R.id.tvBack);
		tvBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				SettingActivity.this.finish();
			}
		});

		// 权限管理
		LinearLayout LayoutPermission = (LinearLayout) findViewById(R.id.LayoutPermission);
		LayoutPermission.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PermissionNewUtils.settingAllPermission(SettingActivity.this);
			}
		});

		//将软件推荐给好友
		LinearLayout LayoutShare = (LinearLayout) findViewById(R.id.LayoutShare);
		LayoutShare.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				GlobalApp gApp = GlobalApp.getGlobalApp();
				BaseAppConfig appcon = gApp.GetBaseAppConfig();
				String shareimageUrl = AppConstants.App_ShareImageUrl;
				String sharetitle = SettingActivity.this.getString(R.string.app_name)+"【邀请加入】";
				// The invitation link is built by substituting the configured system ID into the
				// App_ShareUserUrl format string, so the shared link carries that ID.
				String shareurl = String.format(AppConstants.App_ShareUserUrl, appcon.getSysID());
				String sharetxt = SettingActivity.this.getString(R.string.app_share);
				gApp.setOneKeyShare(sharetitle, sharetxt, shareurl, shareimageUrl);
			}
		});
	//用户使用协议/隐私政策
		LinearLayout LayoutXieyi = (LinearLayout) findViewById(R.id.LayoutXieyi);
		LayoutXieyi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The agreement and privacy rows use the same format string and differ only in the
				// argument passed; the second value is the title the web screen shows.
				String url = String.format(AppConstants.App_ShownewsUrl,"12");
				String webTitle = "软件服务协议";
				WeburlActivity.openUrl(SettingActivity.this, url, webTitle);
			}
		});
		LinearLayout LayoutYinsi = (LinearLayout) findViewById(R.id.LayoutYinsi);
		LayoutYinsi.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String url = String.format(AppConstants.App_ShownewsUrl,"1");
				String webTitle = "隐私政策";
				WeburlActivity.openUrl(SettingActivity.this, url, webTitle);
			}
		});
		//课程报名分享菜单，仅对指定系统ID显示
		LinearLayout LayoutShareALL = (LinearLayout) findViewById(R.id.LayoutShareALL);
		// Both are final so the anonymous Handler below can capture them; they are read when a
		// message arrives, not when the dialog opens.
		final GlobalApp gApp = GlobalApp.getGlobalApp();
		final String shareimageUrl = AppConstants.App_ShareImageUrl;

		// Built with no Looper argument, the Handler binds to the looper of the thread running
		// onCreate, the main thread. Codes other than 1 to 3 fall through and nothing is shared.
		Handler buyMemberhandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				try {
					if (msg.what == 1) {
						String sharetitle = "1对1普通话培训课报名";
						String sharetxt = "普通话水平提高、考证或者只是想系统性学习，改善普通话，达到声音美化、字正腔圆的效果。";
						String shareurl = "https://www.courses.example/AppSaas/Index/buyPuhuaDetail.html";
						gApp.setOneKeyShare(sharetitle, sharetxt, shareurl, shareimageUrl);
					} else if (msg.what == 2) {
						String sharetitle = "朗诵演讲主持培训报名";
						String sharetxt = "朗诵、演讲、口才、主持学习指导，录制标准范音的稿件、对稿件朗诵演讲1对1的指导，提升普通话水平等。";
						String shareurl = "https://www.courses.example/AppSaas/Index/buyLangduDetail.html";
						gApp.setOneKeyShare(sharetitle, sharetxt, shareurl, shareimageUrl);
					} else if (msg.what == 3) {
						String sharetitle = "免费普通话1对1体验课，购买课程礼包";
						String sharetxt = "体验课程只有一节课。课程时间10~40分钟，报名参加赠送APP永久会员，另外自己选择APP音频教程4套免费赠送。";
						String shareurl = "https://www.courses.example/AppSaas/Index/buyTiyanDetail.html";
						gApp.setOneKeyShare(sharetitle, sharetxt, shareurl, shareimageUrl);
					}
				} catch (Exception e) {}
			}
		};
		// Visibility is changed only here, so for every other system ID the row keeps whatever
		// visibility the layout gives it and gets no click listener.
		if(BaseApplication.getInstance().GetBaseAppConfig().getSysID().equals("100001")) {
			LayoutShareALL.setVisibility(View.VISIBLE);
			LayoutShareALL.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The dialog receives buyMemberhandler, so choosing codes 1 to 3 leads to the
					// matching share in handleMessage above.
					Dialog_BuyMember dialog_buyMember = Dialog_BuyMember.getObject(SettingActivity.this, buyMemberhandler);
					dialog_buyMember.showMenuBottom(v);
				}
			});
		}
	}

}
