/*
 * Builds the profile tab: it shows login state, user name, rank badge, app version and three
 * server counters, and it wires the menu entries to their screens. Each network call runs on a new
 * Thread. That thread posts a Message carrying a status code and the response text to one of the
 * handler fields, and the handler's callback parses the XML on the main thread and updates views.
 * Third-party login goes from the login sheet to loginhandler, then loginPlatform, then a
 * platform-specific login request, and registers through postReguser when the server reports no
 * account. initHandler must run before any request method, and the userName, userId and userIcon
 * fields carry the platform profile between those steps.
 */
package ui.mainfragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;
import cn.sharesdk.framework.Platform;
import cn.sharesdk.framework.PlatformActionListener;
import cn.sharesdk.framework.ShareSDK;
import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseFragment;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.AppWarnHelper;
import com.zaldevel.commhelper.AppWarnHelper.AppWarnEnum;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.putong.BuyMemberActivity;
import com.zaldevel.putong.ConcernActivity;
import com.zaldevel.putong.EditUserActivity;
import com.zaldevel.putong.FreebackActivity;
import com.zaldevel.putong.LoginActivity;
import com.zaldevel.putong.R;
import com.zaldevel.putong.SettingActivity;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetAppver;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.Map;

import ui.baseform.WeburlActivity;
import ui.dialog.Dialog_OpenLogin;
import ui.study.TransformActivity;

/**
 * The unqualified showProgress and hiddenProgress calls come from BaseFragment's hierarchy:
 * postReguser shows the progress indicator and the response handlers hide it.
 */
public class FragmentMyself extends BaseFragment {
    RoundImageView rivHeadIcon;
    LinearLayout LayoutCollect, LayoutReadNum, LayoutIntegrals;
    TextView tvCollect, tvReadNum, tvIntegrals;
    TextView tvFriendName;
    ImageView ivVip;
    TextView tvEdition, tvFreeback, tvSign, tvShare, tvSetting, tvAppraise;
    TextView tvMemberCenter, tvZhuan, tvLogin, tvEditUserInfo;

    LinearLayout layoutIssue;

    /**
     * Declared as a plain Handler but assigned an HttpHandler in initHandler; getMyselfInfo only
     * needs obtainMessage and sendMessage from it, so the wider type is enough.
     */
    Handler myselfhandler = null; //更新个人信息
    /**
     * Receives the choice made in Dialog_OpenLogin: what 1 starts QQ login, 2 starts WeChat login,
     * 4 opens LoginActivity, and any other value is ignored.
     */
    Handler loginhandler = null; //弹出登录对话框
    /**
     * Each login handler receives the reply of its own server login request, and its callback
     * decides between registering, refusing or saving the login.
     */
    HttpHandler QQloginhandler = null; //QQ登录
    HttpHandler WXloginhandler = null; //微信登录
    HttpHandler WBloginhandler = null; //微博登录
    HttpHandler PostReguserhandler = null; //注册用户信息
    HttpHandler settinghandler = null;    //获取最新版本
    /**
     * Profile values from the last completed platform authorization, written on the UI thread in
     * loginPlatform and read later by postReguser's worker thread and by PostReguserhandler when
     * building the new account.
     */
    String userName;
    String userId;
    String userIcon;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // initView must run before initData, because initData writes into the bound views. The
        // handlers are created before the view is returned, so they exist before any click or
        // onResume can start a request.
        View viewMain = inflater.inflate(R.layout.mainfragment_myself, container, false);
        initView(viewMain);
        initData();
        initClick();
        initHandler();
        return viewMain;
    }

    @Override
    public void onResume() {
        // onResume runs after onCreateView, so myselfhandler already exists when getMyselfInfo
        // posts to it. The counter request is sent whether or not a user is logged in.
        super.onResume();
        //更新个人信息
        getMyselfInfo();
        // Re-applies login state, badge and version on every return to this tab, so a login or
        // logout done in another activity shows here.
        initData();
        //刷新头像
        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
        // When logged in, the head icon is loaded again with the Show variant, after initData has
        // already called the Read variant with the same arguments.
        if (BaseApplication.getInstance().ifLogin()) {
            OssHelper.getUserHeadIconShow(rivHeadIcon, appConfig.getHeadImgUrl(), appConfig.getSysID(), appConfig.getSex());
        }
    }

    /**
     * 初始化控件
     */
    private void initView(View viewMain) {
        // Every id must exist in mainfragment_myself; a missing one leaves its field null and the
        // later setText or setOnClickListener on it throws.
        rivHeadIcon = (RoundImageView) viewMain.findViewById(R.id.rivHeadIcon);
        LayoutCollect = (LinearLayout) viewMain.findViewById(R.id.LayoutCollect);
        LayoutReadNum = (LinearLayout) viewMain.findViewById(R.id.LayoutReadNum);
        LayoutIntegrals = (LinearLayout) viewMain.findViewById(R.id.LayoutIntegrals);
        tvCollect = (TextView) viewMain.findViewById(R.id.tvCollect);
        tvReadNum = (TextView) viewMain.findViewById(R.id.tvReadNum);
        tvIntegrals = (TextView) viewMain.findViewById(R.id.tvIntegrals);
        tvFriendName = (TextView) viewMain.findViewById(R.id.tvFriendName);
        ivVip = (ImageView) viewMain.findViewById(R.id.ivVip);
        tvEdition = (TextView) viewMain.findViewById(R.id.tvEdition);
        tvFreeback = (TextView) viewMain.findViewById(R.id.tvFreeback);
        tvSign = (TextView) viewMain.findViewById(R.id.tvSign);
        tvShare = (TextView) viewMain.findViewById(R.id.tvShare);
        tvSetting = (TextView) viewMain.findViewById(R.id.tvSetting);
        tvAppraise = (TextView) viewMain.findViewById(R.id.tvAppraise);
        tvMemberCenter = (TextView) viewMain.findViewById(R.id.tvMemberCenter);
        tvZhuan = (TextView) viewMain.findViewById(R.id.tvZhuan);
        tvLogin = (TextView) viewMain.findViewById(R.id.tvLogin);
        tvEditUserInfo = (TextView) viewMain.findViewById(R.id.tvEditUserInfo);

        layoutIssue = (LinearLayout) viewMain.findViewById(R.id.layoutIssue);
    }

    /**
     * 初始化数据
     */
    private void initData() {
        // The config object is read fresh each time, so the views reflect whatever login info was
        // last saved or cleared.
        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
        //设置用户头像
        if (BaseApplication.getInstance().ifLogin()) {
            OssHelper.getUserHeadIconRead(rivHeadIcon, appConfig.getHeadImgUrl(), appConfig.getSysID(), appConfig.getSex());
            tvFriendName.setText(appConfig.getUserName());
            // Rank "1" shows the normal-user badge and every other rank shows the VIP badge; a
            // null rank would throw here. The same "1" test decides whether the member-center
            // entry offers a purchase.
            if (appConfig.getUserRank().equals("1")) {
                ivVip.setImageResource(com.zaldevel.utils.R.drawable.profile_img_normaluser);
            } else {
                ivVip.setImageResource(com.zaldevel.utils.R.drawable.profile_img_vip);
            }
            // When logged in, the login entry becomes a logout entry: its top icon and text
            // switch, and the click handler then clears the login instead of opening the sheet.
            Drawable myselfexit = getResources().getDrawable(R.drawable.myself_exit);
            tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, myselfexit, null, null);
            tvLogin.setText(getString(R.string.from_myself_exit));
            // The tag mirrors login state as "OK" or "NO", and the logout branch of the tvLogin
            // click resets it to "NO".
            tvLogin.setTag("OK");
        } else {
            tvFriendName.setText("用户未登录");
            ivVip.setImageResource(com.zaldevel.utils.R.drawable.profile_img_normaluser);
            rivHeadIcon.setImageResource(com.zaldevel.views.R.drawable.headman);
            Drawable myselfLogin = getResources().getDrawable(R.drawable.myself_login);
            tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, myselfLogin, null, null);
            tvLogin.setText(getString(R.string.from_myself_login));
            tvLogin.setTag("NO");
        }

        // Both branches store the installed version name in the tag, because settinghandler
        // compares the server's version against this tag. Only the text and icon differ, depending
        // on the stored new-version flag.
        if (AppWarnHelper.getAppWarn(AppWarnEnum.newver)) {
            tvEdition.setText("下新版本");
            Activity activity = getActivity();
            String appverName = CommFunClass.getAppVerName(activity, activity.getPackageName());
            // Example: installed "2.1" gives tag "2.1"; a server reply of "2.1" clears the flag,
            // while "2.2" sets it and shows the download prompt.
            tvEdition.setTag(appverName);
            Drawable drawable = getResources().getDrawable(R.drawable.myself_edition_new);
            tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        } else {
            Activity activity = getActivity();
            String appverName = CommFunClass.getAppVerName(activity, activity.getPackageName());
            tvEdition.setText("版本:" + appverName);
            tvEdition.setTag(appverName);
            Drawable drawable = getResources().getDrawable(R.drawable.myself_edition);
            tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
        }

        // An issue value of exactly "I" shows the issue block; any other value hides it. The
        // feedback click uses the same test to choose between a screen and a dialog.
        if (appConfig.getTheIssue().equals("I")) {
            layoutIssue.setVisibility(View.VISIBLE);
        } else {
            layoutIssue.setVisibility(View.GONE);
        }
    }

    /**
     * 绑定事件
     */
    private void initClick() {
        // Each login-gated entry either opens its screen or shows the login sheet anchored at the
        // clicked view; after a successful login the user must tap the entry again.
        tvEditUserInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    Intent toEdit = new Intent(getActivity(), EditUserActivity.class);
                    startActivity(toEdit);
                } else {
                    openLogin(v);
                }
            }
        });

        //所有我的收藏
        LayoutCollect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-out tap opens the login sheet; a logged-in tap returns without further
                // action in this listener.
                if (!BaseApplication.getInstance().ifLogin()) {
                    openLogin(v);
                    return;
                }

            }
        });

        //阅读中
        LayoutReadNum.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (!BaseApplication.getInstance().ifLogin()) {
                    openLogin(view);
                    return;
                }

            }
        });
        //积分
        LayoutIntegrals.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                // Only a sys ID equal to this exact literal opens TransformActivity; for any other
                // ID the tap does nothing.
                if (appConfig.getSysID().equals("100001")) {
                    Intent intent = new Intent(getContext(), TransformActivity.class);
                    startActivity(intent);
                }
            }
        });

        //如果新版本程序更新
        tvEdition.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Always queries the server for the latest version; the installed name comes from
                // tvEdition's tag, not from this call.
                getAppNewVer();
            }
        });


        //问题反馈
        tvFreeback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {

                    BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                    // With issue value "I" the user gets the feedback screen; otherwise a
                    // one-button dialog shows fixed contact text, and both its buttons only
                    // dismiss it.
                    if (appConfig.getTheIssue().equals("I")) {
                        Intent intent = new Intent(getActivity(), FreebackActivity.class);
                        startActivity(intent);
                    } else {
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("问题反馈")
                                .setContentText("使用系统过程中遇到问题可以向管理员反馈\n" +
                                        "邮箱：support@mail.example\n" +
                                        "电话：10000000000。")
                                .setConfirmText("OK").showCancelButton(false)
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
                                    }
                                })
                                .show();
                    }
                } else {
                    openLogin(v);
                }
            }
        });

        //每日签到
        tvSign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                    // The sign-in page address is a format template filled with the user's sys ID,
                    // then opened in WeburlActivity with the given title.
                    String signUrl = String.format(AppConstants.App_DaySignUrl, appConfig.getSysID());
                    WeburlActivity.openUrl(getActivity(), signUrl, "每日签到");
                } else {
                    openLogin(v);
                }
            }
        });


        //打开设置窗口
        tvSetting.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Settings opens whether or not a user is logged in.
                Intent intent = new Intent(getActivity(), SettingActivity.class);
                startActivity(intent);
            }
        });

        //分享
        tvShare.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                GlobalApp globalApp = GlobalApp.getGlobalApp();
                BaseAppConfig appConfig = globalApp.GetBaseAppConfig();
                String imageUrl = AppConstants.App_ShareImageUrl;

                // The share title is the app name followed by a fixed invitation suffix. Share is
                // not login-gated, so the sys ID placed in the link is whatever the config holds
                // at that moment.
                String title = getString(com.zaldevel.utils.R.string.app_name) + "【邀请加入】";
                // The invite link puts the sharer's sys ID into the App_ShareUserUrl template, for
                // example turning a %s slot into that ID.
                String AppShareUrl = String.format(AppConstants.App_ShareUserUrl, appConfig.getSysID());
                globalApp.setOneKeyShare(title,
                        getString(R.string.app_share),
                        AppShareUrl, imageUrl);
            }
        });

        //打开市场
        tvAppraise.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Builds a market details URI from the package name; startActivity throws
                // ActivityNotFoundException when no installed app handles that scheme.
                Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent);
            }
        });

        //  会员中心
        tvMemberCenter.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                    // Only rank "1" users are sent to the purchase screen; higher ranks get a
                    // toast instead.
                    if(appConfig.getUserRank().equals("1")){
                        Intent intent = new Intent(getActivity(), BuyMemberActivity.class);
                        // The purchase screen is opened with LibraryId "0" as an extra.
                        intent.putExtra("LibraryId", "0");
                        startActivity(intent);
                    }else{
                        CommFunClass.showLongToast("你已经是会员！");
                    }
                } else {
                    openLogin(v);
                }
            }
        });

        // 我的专注
        tvZhuan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    Intent intent = new Intent(getActivity(), ConcernActivity.class);
                    startActivity(intent);
                } else {
                    openLogin(v);
                }
            }
        });


        //点击登录处理
        tvLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (BaseApplication.getInstance().ifLogin()) {
                    // Logout resets the same views as the logged-out branch of initData. It
                    // updates the views first and then clears the stored login, so the next
                    // initData also sees the logged-out state.
                    tvFriendName.setText("用户未登录");
                    ivVip.setImageResource(com.zaldevel.utils.R.drawable.profile_img_normaluser);
                    rivHeadIcon.setImageResource(com.zaldevel.views.R.drawable.headman);
                    Drawable myselfLogin = getResources().getDrawable(R.drawable.myself_login);
                    tvLogin.setCompoundDrawablesWithIntrinsicBounds(null, myselfLogin, null, null);
                    tvLogin.setText(getString(R.string.from_myself_login));
                    tvLogin.setTag("NO");
                    // The counters in tvCollect, tvReadNum and tvIntegrals are not reset here;
                    // they change on the next getMyselfInfo reply.
                    BaseApplication.getInstance().ClearLoginInfo();
                } else {
                    openLogin(v);
                }
            }
        });

        //打开后台管理
        rivHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                // The head icon opens the management web page only when the sys ID equals this
                // exact literal; other users get no action.
                if (appConfig.getSysID().equals("100001")) {
                    //后台管理
                    Intent ChatMsg = new Intent(getContext(), WeburlActivity.class);
                    // The page address is the home page plus a fixed query path, with the market
                    // constant appended at the end.
                    ChatMsg.putExtra("openurl", AppConstants.App_HomePage + "indexrun.php?s=/Bstage/AppStat/AppManage.html&userid=100001&imei=000000000000000&market=" + AppConstants.AppMarket);
                    ChatMsg.putExtra("opentitle", "后台管理");
                    startActivity(ChatMsg);
                }
            }
        });
    }

    /**
     * 初始化handler
     */
    private void initHandler() {
        // The no-argument Handler constructor binds to the thread running initHandler, which is
        // the main thread from onCreateView, so loginPlatform and startActivity run there. Any
        // exception is swallowed, so a failed launch leaves the tab unchanged.
        loginhandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                try {
                    // The value 3 is not handled, so it falls through with no action.
                    if (msg.what == 1) {
                        loginPlatform(QQ.NAME);
                    } else if (msg.what == 2) {
                        loginPlatform(Wechat.NAME);
                    } else if (msg.what == 4) {
                        Intent intent = new Intent(getActivity(), LoginActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                }
            }
        };

        // Parses the server reply into XmlGetRegAppLogin and branches on SysID. "noLogin" means
        // the platform ID has no account yet, so the user is registered via postReguser("QQ"). Any
        // SysID containing "loginInvalid" shows a banned-account toast. Otherwise the reply is
        // saved as the login.
        QQloginhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetRegAppLogin mload = new XmlGetRegAppLogin();
                    // The reply string is re-encoded with the platform default charset for the XML
                    // parser. A null reply throws here and is only printed by the catch below.
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, mload);
                    if (mload.SysID.equals("noLogin")) {
                        //说明目前没有注册，直接注册用户
                        postReguser("QQ");
                    } else if (mload.SysID.indexOf("loginInvalid") > -1) {
                        // hiddenProgress is called on this branch; no progress is shown before
                        // this request in the code here.
                        CommFunClass.showShortToast(getActivity(), "登录账户已经被禁止！");
                        hiddenProgress();
                    } else {
                        BaseApplication BApp = BaseApplication.getInstance();
                        GlobalApp GApp = GlobalApp.getGlobalApp();
                        // The login is saved with an empty second argument, whereas registration
                        // passes the new sys ID. GetBaseAppConfig is then called, which reloads
                        // the config the views read.
                        GApp.SaveLoginInfo(mload, "");
                        BApp.GetBaseAppConfig();
                        // The success toast appears only when OpenEditInfo returns false.
                        boolean isComplete = BApp.OpenEditInfo();
                        if (!isComplete) {
                            CommFunClass.showShortToast(getString(R.string.from_login_success));
                        }
                        // Refreshes name, badge and logout entry right away instead of waiting for
                        // the next onResume.
                        initData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // Any failure callback shows the same contact-admin toast, whatever the status
                // code was.
                CommFunClass.showShortToast("登录失败，请联系管理员！");
            }
        });

        // Same flow as the QQ handler; only the registration type differs: "WX" selects the WeChat
        // registration endpoint in postReguser.
        WXloginhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetRegAppLogin mload = new XmlGetRegAppLogin();
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, mload);
                    if (mload.SysID.equals("noLogin")) {
                        //说明目前没有注册，直接注册用户
                        postReguser("WX");
                    } else if (mload.SysID.indexOf("loginInvalid") > -1) {
                        CommFunClass.showShortToast("登录账户已经被禁止！");
                        hiddenProgress();
                    } else {
                        BaseApplication BApp = BaseApplication.getInstance();
                        GlobalApp GApp = GlobalApp.getGlobalApp();
                        GApp.SaveLoginInfo(mload, "");
                        BApp.GetBaseAppConfig();
                        boolean isComplete = BApp.OpenEditInfo();
                        if (!isComplete) {
                            CommFunClass.showShortToast(getString(R.string.from_login_success));
                        }
                        initData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                CommFunClass.showShortToast("登录失败，请联系管理员！");
            }
        });

        // Same flow again with registration type "WB"; in postReguser any type other than "QQ" or
        // "WX" uses this same endpoint.
        WBloginhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetRegAppLogin mload = new XmlGetRegAppLogin();
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, mload);
                    if (mload.SysID.equals("noLogin")) {
                        //说明目前没有注册，直接注册用户
                        postReguser("WB");
                    } else if (mload.SysID.indexOf("loginInvalid") > -1) {
                        CommFunClass.showShortToast("登录账户已经被禁止！");
                        hiddenProgress();
                    } else {
                        BaseApplication BApp = BaseApplication.getInstance();
                        GlobalApp GApp = GlobalApp.getGlobalApp();
                        GApp.SaveLoginInfo(mload, "");
                        BApp.GetBaseAppConfig();
                        boolean isComplete = BApp.OpenEditInfo();
                        if (!isComplete) {
                            CommFunClass.showShortToast(getString(R.string.from_login_success));
                        }
                        initData();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                CommFunClass.showShortToast("登录失败，请联系管理员！");
            }
        });

        // Handles the registration reply. Return "false" means registration failed. Any other
        // value is read as a comma-separated sys ID and app version, and a local login record is
        // built from those values plus the saved platform profile.
        PostReguserhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetReturn getstr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, getstr);
                    // The comparison is exact, so "False" or an empty string goes to the success
                    // branch and is parsed there.
                    if (getstr.Return.equals("false")) {
                        CommFunClass.showShortToast("注册用户信息失败");
                    } else {
                        XmlGetRegAppLogin Regless = new XmlGetRegAppLogin();
                        // Example: "123456,3.0" gives SysID "123456" and AppVer "3.0". A reply
                        // without a comma throws ArrayIndexOutOfBoundsException at index 1, the
                        // catch prints it and nothing is saved.
                        String[] userArry = getstr.Return.split(",");
                        Regless.SysID = userArry[0];
                        Regless.AppVer = userArry[1];
                        Regless.UserName = userName;
                        Regless.UserRank = "1";
                        Regless.Birthday = "";
                        Regless.Sex = "";
                        Regless.CityID = "";
                        // A new account always starts at rank "1" with empty birthday, sex and
                        // city, and the platform avatar URL captured in loginPlatform.
                        Regless.HeadImgUrl = userIcon;
                        //储存缓存
                        GlobalApp GApp = GlobalApp.getGlobalApp();
                        // Unlike the login path, the new sys ID is passed as the second argument.
                        // EditUserActivity then opens so the new user can fill in the empty
                        // profile fields.
                        GApp.SaveLoginInfo(Regless, userArry[0]);
                        Intent intent = new Intent(getActivity(), EditUserActivity.class);
                        startActivity(intent);
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after the try block, so the progress shown by postReguser is hidden on
                // success, on a "false" reply and on a parse exception alike.
                hiddenProgress();
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // On failure the progress is hidden only when isempty is true; otherwise it stays
                // on screen.
                if (isempty) {
                    hiddenProgress();
                }
            }
        });

        //获取最新版本
        settinghandler = new HttpHandler(new HandlerCallback() {
            // Compares the server's VerName with the installed name stored in tvEdition's tag by
            // initData. A match clears the new-version flag and restores the normal icon. Any
            // other value sets the flag, marks the entry and offers the market page.
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetAppver mload = new XmlGetAppver();
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, mload);
                    String lastver = mload.VerName;
                    // This is plain string equality, so any differing name, such as "2.0" against
                    // "2.1", counts as a new version. A null VerName throws and is only printed.
                    if (lastver.equals(tvEdition.getTag().toString())) {
                        AppWarnHelper.DeleteAppWarn(AppWarnEnum.newver);
                        Drawable drawable = getResources().getDrawable(R.drawable.myself_edition);
                        tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                    } else {
                        // The flag stored here is what initData reads later, so the "new version"
                        // mark persists across visits until a matching check clears it.
                        AppWarnHelper.InsetAppWarn(AppWarnEnum.newver);
                        Drawable drawable = getResources().getDrawable(R.drawable.myself_edition_new);
                        tvEdition.setCompoundDrawablesWithIntrinsicBounds(null, drawable, null, null);
                        tvEdition.setText("下新版本");
                        new SweetAlertDialog(getActivity(), SweetAlertDialog.NORMAL_TYPE)
                                .setTitleText("下载")
                                .setContentText("你的程序版本比较低，去应用市场下载新版本？")
                                .setCancelText("取消").setConfirmText("下载").showCancelButton(true)
                                .setCancelClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                                    @Override
                                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                                        Uri uri = Uri.parse("market://details?id=" + getActivity().getPackageName());
                                        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                        startActivity(intent);
                                        sweetAlertDialog.dismiss();
                                    }
                                })
                                .show();
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
                // Runs after the try, so the progress indicator is hidden whichever branch ran or
                // threw.
                hiddenProgress();
            }

            @Override
            public void mHandlerFair(boolean isempty) {
                // As in registration, the failure path hides progress only when isempty is true.
                if (isempty) {
                    hiddenProgress();
                }
            }
        });

        // Fills the three counters from a comma-separated Return value. Example: "5,2,30" sets
        // collect to 5, reading to 2 and integrals to 30.
        myselfhandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object rev_info, int what) {
                try {
                    XmlGetReturn getstr = new XmlGetReturn();
                    InputStream in = new ByteArrayInputStream(rev_info.toString().getBytes());
                    XmlUtils.streamText2Model(in, getstr);
                    // A reply with fewer than three parts throws after setting the counters it
                    // reached; the exception is only printed.
                    String[] myselfRecord = getstr.Return.split(",");
                    tvCollect.setText(myselfRecord[0]);
                    tvReadNum.setText(myselfRecord[1]);
                    tvIntegrals.setText(myselfRecord[2]);
                } catch (Exception ex) {
                    ex.printStackTrace();
                }

            }

            // Failures leave the counters with whatever text they had before.
            @Override
            public void mHandlerFair(boolean isempty) {

            }
        });
    }

    /**
     * 打开登录窗口
     */
    private void openLogin(View v) {
        // The sheet is given loginhandler, so the platform the user picks comes back as a message
        // whose what value selects the login route. The sheet is positioned from the clicked view.
        Dialog_OpenLogin dialog_login = Dialog_OpenLogin.getObject(getActivity(), loginhandler);
        dialog_login.showMenuBottom(v);
    }

    /**
     * 获取最新版本
     */
    private void getAppNewVer() {
        // Runs on a new Thread because Android does not allow network I/O on the main thread. The
        // handler always gets exactly one message: what is 1 with the body, -4 for a non-200
        // status, -1 with no network, or -3 on an exception, and obj is null except on 200.
        new Thread() {
            @Override
            public void run() {
                String absString = null;
                int what = 0;
                try {
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        // The parameter map is serialized by getHttpRequestXML and appended to the
                        // URL path, so the POST itself sends no body.
                        Map<String, String> params = new HashMap<>();
                        params.put("AppID", AppConstants.ServerAppID);
                        String HttpUrl = AppConstants.App_AppComUrl + "Main/GetAppVer/";
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        HttpUrl = HttpUrl + RequestXML;
                        //创建一个URL对象
                        URL url = new URL(HttpUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only the read timeout is set (5000 ms); the connect timeout stays at the
                        // connection's default.
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = settinghandler.obtainMessage();
                // The message goes to settinghandler's thread, so the reply is handled on the main
                // thread, where views can be touched.
                msg.what = what;
                msg.obj = absString;
                settinghandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取用户相关数据
     */
    private void getMyselfInfo() {
        // Same request pattern as getAppNewVer, sent to the record endpoint with the config's sys
        // ID as UserID. The reply is delivered to myselfhandler.
        new Thread() {
            @Override
            public void run() {
                //设置结果
                String absString = null;
                int what = 0;
                try {
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> params = new HashMap<>();
                        // The sys ID is read on this worker thread when the request is built, not
                        // when onResume started it.
                        params.put("UserID", appConfig.getSysID());
                        String HttpUrl = AppConstants.App_AppComUrl + "Myself/getMyselfRecord/";
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        HttpUrl = HttpUrl + RequestXML;
                        //创建一个URL对象
                        URL url = new URL(HttpUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = myselfhandler.obtainMessage();
                msg.what = what;
                msg.obj = absString;
                myselfhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 登录第三方平台
     */
    public void loginPlatform(final String loginType) {
        try {
            // An unknown platform name returns silently with no feedback to the user.
            Platform platform = ShareSDK.getPlatform(loginType);
            if (platform == null) {
                return;
            }

            // A still-valid earlier authorization is removed first, so showUser below always goes
            // through a fresh authorization.
            if (platform.isAuthValid()) {
                platform.removeAccount(true);
            }

            // Only onComplete moves the flow forward; errors and cancels are written to the file
            // log, and the sheet is not shown again.
            platform.setPlatformActionListener(new PlatformActionListener() {
                @Override
                public void onError(Platform platform, int i, Throwable throwable) {
                    // The log line holds the error code and message, separated by "%".
                    CommFunClass.addFilelog(" Error" + i + "%" + throwable.getMessage());

                }

                // The callback may arrive off the main thread, so the work is posted with
                // runOnUiThread; the later steps touch fragment fields and start requests from
                // there.
                @Override
                public void onComplete(final Platform plat, int i, HashMap<String, Object> map) {
                    // 在子线程中，需要在UI线程中操作，否则可能无法触发
                    getActivity().runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            CommFunClass.addFilelog("loginType12:" + loginType);

                            // The profile fields are copied into the shared fields only while
                            // authorization is valid; otherwise showUser is called to authorize
                            // again.
                            if (plat.isAuthValid()) {
                                userId = plat.getDb().getUserId();
                                // A null name becomes ""; straight apostrophes are replaced with a
                                // typographic quote, so "O'Neil" is stored as "O‘Neil".
                                userName = plat.getDb().getUserName() == null ? "" : plat.getDb().getUserName().replace("'", "‘");
                                userIcon = plat.getDb().getUserIcon();
                                CommFunClass.addFilelog(userId + "%" + userName);

                                //得到用户列表
                                if (userId == null || "".equals(userId)) {
                                    // An empty or null user ID restarts authorization instead of
                                    // sending a login request.
                                    plat.showUser(null);    //重新登录
                                } else {
                                    // QQ and WeChat names pick their own requests; any other
                                    // platform name falls through to the WB request.
                                    if (loginType.equals(QQ.NAME)) {
                                        getQQAppLogin(userId);
                                    } else if (loginType.equals(Wechat.NAME)) {
                                        getWXAppLogin(userId);
                                    } else {
                                        getWBAppLogin(userId);
                                    }
                                }
                            } else {
                                plat.showUser(null);    //重新登录
                            }
                        }
                    });
                }

                @Override
                public void onCancel(Platform platform, int i) {
                    CommFunClass.addFilelog("Cancel:" + loginType);
                }
            });

            //如果已经授权过，则用SSO授权，如果没有授权过则进入密码登录页面
            platform.SSOSetting(false);

            // Starts authorization and the user-info fetch; the result arrives later in the
            // listener set above, not as a return value.
            platform.showUser(null);    //重新登录
        } catch (Exception ex) {
            // Exceptions here are only logged by message; the login sheet is already gone, so the
            // tap appears to do nothing.
            CommFunClass.addFilelog(ex.getMessage());
        }
    }


    /**
     * 获取QQAppLogin最新数据
     */
    private void getQQAppLogin(final String pId) {
        // Sends the QQ ID with the market version to the QQ login endpoint, using the same status
        // codes as getAppNewVer, and delivers the reply to QQloginhandler.
        new Thread() {
            @Override
            public void run() {
                String absString = null;
                int what = 0;
                try {
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        // The platform user ID goes in as QQID; the server uses it to decide
                        // between an existing account, "noLogin" and "loginInvalid".
                        params.put("QQID", pId);
                        params.put("MarketVer",GlobalApp.getGlobalApp().getMarketver());
                        String HttpUrl = AppConstants.App_AppComUrl + "Main/QQAppLogin/";
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        HttpUrl = HttpUrl + RequestXML;
                        //创建一个URL对象
                        URL url = new URL(HttpUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = QQloginhandler.obtainMessage();
                msg.what = what;
                msg.obj = absString;
                QQloginhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取WXAppLogin最新数据
     */
    private void getWXAppLogin(final String pId) {
        // Same request as the QQ variant, with WXID sent to the WeChat login endpoint and the
        // reply delivered to WXloginhandler.
        new Thread() {
            @Override
            public void run() {
                String absString = null;
                int what = 0;
                try {
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        // The platform user ID goes in as WXID, with the same market version field
                        // as the other login requests.
                        params.put("WXID", pId);
                        params.put("MarketVer",GlobalApp.getGlobalApp().getMarketver());
                        String HttpUrl = AppConstants.App_AppComUrl + "Main/WXAppLogin/";
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        HttpUrl = HttpUrl + RequestXML;
                        //创建一个URL对象
                        URL url = new URL(HttpUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = WXloginhandler.obtainMessage();
                msg.what = what;
                msg.obj = absString;
                WXloginhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 获取getWBAppLogin最新数据
     */
    private void getWBAppLogin(final String pId) {
        // Same request pattern with WBID; this is the route for any platform name other than QQ or
        // WeChat.
        new Thread() {
            @Override
            public void run() {
                String absString = null;
                int what = 0;
                try {
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        Map<String, String> params = new HashMap<>();
                        // The platform user ID goes in as WBID, with the same market version field
                        // as the other login requests.
                        params.put("WBID", pId);
                        params.put("MarketVer",GlobalApp.getGlobalApp().getMarketver());
                        String HttpUrl = AppConstants.App_AppComUrl + "Main/WBAppLogin/";
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        HttpUrl = HttpUrl + RequestXML;
                        //创建一个URL对象
                        URL url = new URL(HttpUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = WBloginhandler.obtainMessage();
                msg.what = what;
                msg.obj = absString;
                WBloginhandler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 注册第三方用户信息
     */
    private void postReguser(final String regType) {
        // The progress indicator is shown on the calling thread before the worker starts, and
        // PostReguserhandler hides it after a reply.
        showProgress(getString(com.zaldevel.utils.R.string.Network_oprstring));
        // The worker reads userName, userId and userIcon as they stand when it runs, so they must
        // still hold the profile from the authorization that led here.
        new Thread() {
            @Override
            public void run() {
                String absString = null;
                int what = 0;
                try {
                    String wsdlUrl = "";
                    //判断是否存在网络
                    if (NetworkUtils.getCacheNetState()) {
                        // Device info is read on the worker thread and sent as DeviceId, together
                        // with the market constant and the market version.
                        CommFunClass.PhoneInfo phoneinfo = CommFunClass.getPhoneinfo(getActivity());
                        Map<String, String> params = new HashMap<>();
                        params.put("RegName", userName);
                        params.put("RegId", userId);
                        params.put("RegIcon", userIcon);
                        params.put("DeviceId", phoneinfo.DeviceId);
                        params.put("Market", AppConstants.AppMarket);
                        params.put("MarketVer",GlobalApp.getGlobalApp().getMarketver());

                        // "QQ" and "WX" pick their own registration endpoints; any other type
                        // string, including "WB", uses the third endpoint.
                        if (regType.equals("QQ")) {
                            wsdlUrl = AppConstants.App_AppComUrl + "Main/NQQRegUser/";
                        } else {
                            if (regType.equals("WX")) {
                                wsdlUrl = AppConstants.App_AppComUrl + "Main/NWXRegUser/";
                            } else {
                                wsdlUrl = AppConstants.App_AppComUrl + "Main/NWBRegUser/";
                            }
                        }
                        String RequestXML = CommFunClass.getHttpRequestXML(params);
                        // When there is no network this line is never reached, and the empty
                        // initial address is never used.
                        wsdlUrl += RequestXML;
                        //创建一个URL对象
                        URL url = new URL(wsdlUrl);
                        //创建一个Http请求
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int Code = conn.getResponseCode();
                        if (Code == 200) {
                            InputStream inStream = conn.getInputStream();
                            absString = CommFunClass.getUTF8String(inStream);
                            //拿到执行结果
                            what = 1;
                        } else {
                            what = -4;
                        }
                    } else {
                        what = -1;
                    }
                } catch (Exception ex) {
                    ex.printStackTrace();
                    what = -3;
                }
                //需要手动通知handler更新
                Message msg = PostReguserhandler.obtainMessage();
                // Status code and body travel to PostReguserhandler the same way as in the other
                // request methods.
                msg.what = what;
                msg.obj = absString;
                PostReguserhandler.sendMessage(msg);
            }
        }.start();
    }


}
