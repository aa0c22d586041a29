/*
 * Shows and edits the signed-in user's profile. On creation it fetches the full profile on a
 * worker thread and posts the raw reply to getUserInfohandler, which parses it into userXML and
 * fills the views. Tapping a field opens an input screen, a picker or a date dialog. The result
 * updates userXML and the view at once and starts a background POST for that one field. When the
 * server confirms, SettingSuccess rewrites the stored login record with that field replaced.
 * Avatar changes run through the base class's pick, take and crop callbacks, then a cache insert,
 * a server call and a local file copy.
 */
package com.zaldevel.putong;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import app.calverio.AppConstants;
import app.calverio.GlobalApp;

import cn.pedant.SweetAlert.SweetAlertDialog;

import com.zaldevel.baseclass.BaseAppConfig;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseImageActivity;
import com.zaldevel.commhandler.HandlerCallback;
import com.zaldevel.commhandler.HttpHandler;
import com.zaldevel.commhelper.OssHelper;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.FileUtils;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.database.BootAppCacheDBUtil;
import com.zaldevel.database.CitysDBUtil;
import com.zaldevel.datepick.MyAlertDialog;
import com.zaldevel.datepick.MyDatePick;
import com.zaldevel.views.ImageTextButton;
import com.zaldevel.views.RoundImageView;
import com.zaldevel.xmlparser.XmlGetRegAppLogin;
import com.zaldevel.xmlparser.XmlGetReturn;
import com.zaldevel.xmlparser.XmlUserInfo;
import com.zaldevel.xmlparser.XmlUtils;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import ui.baseform.ImportContextActivity;
import ui.baseform.ImportSexActivity;
import ui.baseform.ImportThelabelActivity;
import ui.baseform.WeburlActivity;

/**
 * Relies on BaseImageActivity for SelectPhoto and CropPhotoNew, which call back into
 * onPickPhotoSuccess, onTackPhotoSuccess and onCropPhotoSuccess below.
 */
public class EditUserActivity extends BaseImageActivity {


    /**
     * Header views. tvAge shows the age and also acts as the sex badge, since setUserInfo sets its
     * background from Sex. For one specific SysID, tvAge and tvUserNames also open extra screens.
     */
    TextView tvBack, tvShare, tvUserNames, tvAge, tvUserID, tvCityName, tvSignature;
    TextView tvXieyi, tvYansi;
    ImageView ivHeadFlag, ivHeadPB;
    ScrollView scrollView;
    RoundImageView rivHeadIcon;//用户头像

    TextView tvMemberNo, tvWorkUnit, tvUserRank, tvCollect, tvReadNum, tvIntegral, tvUserName,
            tvSex, tvBirthday, tvTheLabel;//用户资料
    /**
     * Opens a confirmation dialog; only its confirm button calls setUserDelete.
     */
    ImageTextButton BtnDelUser;

    private String ShareImageUrl = "";
    /**
     * The one profile model shared by the response handler, setUserInfo, every click handler and
     * onActivityResult. streamText2Model fills it in place. Edits are written into it before any
     * server reply, so later dialogs prefill with the new value even when the POST does nothing.
     */
    private XmlUserInfo userXML = new XmlUserInfo();
    /**
     * Created in initHandler. getUserInfo's worker thread calls obtainMessage on it, so it must
     * exist before getUserInfo runs.
     */
    private HttpHandler getUserInfohandler = null;
    /**
     * Read at click time by the tvUserNames and tvAge handlers to compare the current SysID.
     */
    BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();

    //昵称
    public static final int Private_Activity_Result_UserName = 99905;
    //签名
    public static final int Private_Activity_Result_Signature = 99906;
    //性别
    public static final int Private_Activity_Result_Sex = 99908;
    //学段年级
    public static final int Private_Activity_Result_Thelabel = 99909;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // The order matters. initView must run before initClick, because registering listeners
        // dereferences the views. initHandler must run before getUserInfo, whose thread posts to
        // the handler.
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edituser);

        initView();
        initHandler();
        initClick();

        getUserInfo();
    }

    /**
     * 根据路径回调，相册获取成功回调
     *
     * @param listFile
     * @param requestID
     * @param requestCode
     */
    @Override
    public void onPickPhotoSuccess(List<String> listFile, int requestID, int requestCode) {
        // Each returned path is sent to cropping with a 1:1 aspect and a 600x600 output under the
        // ImageHead directory. Results from any other request ID are passed to super only. If
        // several files come back, one crop is started per file.
        super.onPickPhotoSuccess(listFile, requestID, requestCode);
        if (requestID == AppConstants.Activity_Result_SelectPic_Pick) {
            for (int int_i = 0; int_i < listFile.size(); int_i++) {
                String fileName = listFile.get(int_i);
                CropPhotoNew(fileName, 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
            }
        }
    }

    /**
     * 根据路径回调，拍照获取成功回调
     *
     * @param fileName
     * @param requestID
     * @param requestCode
     */
    @Override
    public void onTackPhotoSuccess(String fileName, int requestID, int requestCode) {
        // A camera result goes through the same 1:1, 600x600 crop as a gallery pick. The request
        // ID must match the take-photo constant, or the result is ignored here.
        super.onTackPhotoSuccess(fileName, requestID, requestCode);
        if (requestID == AppConstants.Activity_Result_SelectPic_Tack)
            CropPhotoNew(fileName, 1, 1, 600, 600, BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "ImageHead"));
    }

    /**
     * 根据路径回调，裁剪图片成功回调
     *
     * @param fileName
     * @param requestID
     * @param requestCode
     */
    @Override
    public void onCropPhotoSuccess(String fileName, int requestID, int requestCode) {
        super.onCropPhotoSuccess(fileName, requestID, requestCode);
        // After a crop, the new avatar is queued in the boot cache, the server is told to switch
        // the head icon, and a copy is kept locally for display.
        if (requestID == AppConstants.Activity_Result_SelectPic_Crop) {
            // This local copy shadows the appCon field with a fresh read of the config.
            BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
            // Registers the cropped file in the boot cache DB under the key ImageHead/<SysID>.jpg.
            // A result above zero is taken as success; zero or below shows the failure toast and
            // skips the upload and the local copy.
            int resutl = BootAppCacheDBUtil.getInstance(getBaseContext()).insertImage(null, null, fileName, "ImageHead/" + appCon.getSysID() + ".jpg", false);
            if (resutl > 0) {
                //执行上传缓存
                BaseApplication.getInstance().toRequestBootCache();
                //上传到服务器
                setUserHeadIcon();
                //并存在本地
                String newfile = BitmapUtil.getFileDir(BaseApplication.SDcardCommDir, "ImageHead") + appCon.getSysID() + ".jpg";
                File file = new File(newfile);
                // Any old avatar at the target path is deleted first, so copyFile writes a fresh
                // file.
                if (file.exists()) file.delete();
                FileUtils.copyFile(fileName, newfile);

                BitmapFactory.Options options = new BitmapFactory.Options();
                // inSampleSize 2 decodes at half the width and half the height. For example, a
                // 600x600 crop becomes a 300x300 bitmap, a quarter of the pixels.
                options.inSampleSize = 2;              //等比例缩放2倍
                Bitmap bitmap = BitmapFactory.decodeFile(newfile, options);
                rivHeadIcon.setImageBitmap(bitmap);
            } else {
                CommFunClass.showShortToast(this, "提交头像失败。");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        // Only RESULT_OK is handled. Cancelled or failed results are dropped, including those for
        // request codes meant for super.
        if (resultCode == RESULT_OK) {
            // Any exception in a branch is caught and ignored, such as a missing extra making
            // getStringExtra return null. The remaining steps of that branch are then skipped, so
            // the view may not change.
            try {
                if (requestCode == Private_Activity_Result_UserName) {
                    // Straight single quotes are replaced with ‘ before the name is stored, sent
                    // and shown. Clearing the compound drawables removes the field's hint icon
                    // once it holds a value.
                    userXML.UserName = data.getStringExtra("content").replace("'", "‘");
                    setUserName(userXML.UserName);
                    tvUserName.setText(userXML.UserName);
                    tvUserName.setCompoundDrawables(null, null, null, null);
                } else if (requestCode == Private_Activity_Result_Signature) {
                    // The signature is kept verbatim, with no quote replacement, unlike the name
                    // and label branches.
                    userXML.Signature = data.getStringExtra("content");
                    setSignature(userXML.Signature);
                    tvSignature.setText(userXML.Signature);
                } else if (requestCode == Private_Activity_Result_Sex) {
                    // The sex label is chosen by comparing with the one literal on the next check.
                    // Any other value, including an unexpected one, gets the second label.
                    userXML.Sex = data.getStringExtra("sex");
                    setUserSex(userXML.Sex);
                    if (userXML.Sex.equals("女"))
                        tvSex.setText("美女");
                    else
                        tvSex.setText("帅哥");
                    tvSex.setCompoundDrawables(null, null, null, null);
                } else if (requestCode == Private_Activity_Result_Thelabel) {
                    // Same quote replacement as the name. The value comes from
                    // ImportThelabelActivity and is one of the choices offered in the tvTheLabel
                    // click handler.
                    userXML.TheLabel = data.getStringExtra("content").replace("'", "‘");
                    setTheLabel(userXML.TheLabel);
                    tvTheLabel.setText(userXML.TheLabel);
                    tvTheLabel.setCompoundDrawables(null, null, null, null);
                } else
                    super.onActivityResult(requestCode, resultCode, data);
            } catch (Exception ex) {
            }
        }
    }

    /*************************************************************************************************/
    private void initView() {
        //公共页面
        tvBack = (TextView) this.findViewById(R.id.tvBack);
        tvShare = (TextView) this.findViewById(R.id.tvShare);
        scrollView = (ScrollView) this.findViewById(R.id.scrollView);

        tvUserNames = (TextView) this.findViewById(R.id.tvUserNames);
        tvAge = (TextView) this.findViewById(R.id.tvAge);
        tvUserID = (TextView) this.findViewById(R.id.tvUserID);
        tvCityName = (TextView) this.findViewById(R.id.tvCityName);
        tvSignature = (TextView) this.findViewById(R.id.tvSignature);

        tvXieyi = (TextView) this.findViewById(R.id.tvXieyi);
        tvYansi = (TextView) this.findViewById(R.id.tvYansi);
        tvIntegral = (TextView) this.findViewById(R.id.tvIntegral);
        tvReadNum = (TextView) this.findViewById(R.id.tvReadNum);
        tvCollect = (TextView) this.findViewById(R.id.tvCollect);
        rivHeadIcon = (RoundImageView) this.findViewById(R.id.rivHeadIcon);
        ivHeadFlag = (ImageView) this.findViewById(R.id.ivHeadFlag);
        ivHeadPB = (ImageView) this.findViewById(R.id.ivHeadPB);

        //用户详细资料
        tvMemberNo = (TextView) findViewById(R.id.tvMemberNo);
        tvWorkUnit = (TextView) findViewById(R.id.tvWorkUnit);
        tvUserRank = (TextView) findViewById(R.id.tvUserRank);
        tvUserName = (TextView) findViewById(R.id.tvUserName);
        tvSex = (TextView) findViewById(R.id.tvSex);
        tvBirthday = (TextView) findViewById(R.id.tvBirthday);
        tvTheLabel = (TextView) findViewById(R.id.tvTheLabel);
        tvSignature = (TextView) findViewById(R.id.tvSignature);
        BtnDelUser = (ImageTextButton) findViewById(R.id.BtnDelUser);

    }

    /**
     * Builds the handler that turns the profile response into UI. Only the success callback does
     * work; the failure callback is empty, so a failed load leaves the layout defaults on screen.
     */
    private void initHandler() {
        getUserInfohandler = new HttpHandler(new HandlerCallback() {
            @Override
            public void mHandlerSuccess(Object obj, int what) {
                try {
                    // obj is the raw response string from getUserInfo. getBytes uses the platform
                    // default charset before the XML parse.
                    InputStream input = new ByteArrayInputStream(obj.toString().getBytes());
                    // Fills the existing userXML fields from the XML. A parse exception is caught
                    // and printed, and setUserInfo is then skipped.
                    XmlUtils.streamText2Model(input, userXML);
                    if (userXML != null)
                        setUserInfo();
                } catch (Exception ex) {
                    ex.printStackTrace();
                }
            }

            @Override
            public void mHandlerFair(boolean isempty) {
            }
        });
    }

    private void setUserInfo() {
        // Nothing is shown unless the parsed model has a non-empty SysID, which guards against an
        // empty or unparsed response.
        if (userXML != null && !CommFunClass.IsEmpty(userXML.SysID)) {
            tvUserNames.setText(userXML.UserName);
            if (!CommFunClass.IsEmpty(userXML.Birthday)) {
                // The age comes from the birthday string via getAge. An empty birthday shows 0.
                tvAge.setText(CommFunClass.getAge(userXML.Birthday) + "岁");
            } else {
                tvAge.setText("0岁");
            }
            // Only a non-empty Sex changes the badge background. One literal selects the first
            // drawable and every other value the second; empty keeps the layout default.
            if (!CommFunClass.IsEmpty(userXML.Sex)) {
                if (userXML.Sex.equals("男")) {
                    tvAge.setBackgroundResource(R.drawable.bg_gender_man_userspace);
                } else {
                    tvAge.setBackgroundResource(R.drawable.bg_gender_woman_userspace);
                }
            }
            tvUserID.setText("会员号:" + userXML.SysID);
            if (!CommFunClass.IsEmpty(userXML.CityID)) {
                // The city name is looked up by ID in the local city database. An empty CityID
                // leaves the view unchanged.
                tvCityName.setText(CitysDBUtil.getInstance(this).getCityName(userXML.CityID));
            }
            //设置用户等级+头像
            userXML.HeadImgUrl = CommFunClass.getHeadImgUrl(userXML.HeadImgUrl);
            // getHeadImgUrl normalises the stored URL, and the result is written back into userXML
            // before OssHelper loads the avatar, using SysID and Sex as extra inputs.
            OssHelper.getUserHeadIconEdit(rivHeadIcon, userXML.HeadImgUrl, userXML.SysID, userXML.Sex);
            //详细资料
            tvMemberNo.setText(userXML.SysID);
            tvWorkUnit.setText(userXML.WorkUnit);
            // Any non-empty rank other than "1" shows the VIP text and the flag icon. An empty
            // rank or "1" shows the ordinary-user text and hides the flag.
            if (!CommFunClass.IsEmpty(userXML.UserRank) && !userXML.UserRank.equals("1")) {
                ivHeadFlag.setVisibility(View.VISIBLE);
                tvUserRank.setText("VIP会员");
            } else {
                tvUserRank.setText("普通用户");
                ivHeadFlag.setVisibility(View.GONE);
            }

            //收藏数量
            if (CommFunClass.IsEmpty(userXML.MyCollect))
                tvCollect.setText("0");
            else
                tvCollect.setText(userXML.MyCollect);
            //阅读文章数
            if (CommFunClass.IsEmpty(userXML.MyReadNum))
                tvReadNum.setText("0");
            else
                tvReadNum.setText(userXML.MyReadNum);
            //积分
            if (CommFunClass.IsEmpty(userXML.MyIntegral))
                tvIntegral.setText("0");
            else
                tvIntegral.setText(userXML.MyIntegral);

            //用户昵称
            tvUserName.setText(userXML.UserName);
            // The placeholder name literal is treated like an empty name, so the hint icon stays.
            // The tvUserName click handler checks the same literal to open the editor blank.
            if (!CommFunClass.IsEmpty(userXML.UserName) && !userXML.UserName.equals("请您修改名称"))
                tvUserName.setCompoundDrawables(null, null, null, null);

            //性别
            if (!CommFunClass.IsEmpty(userXML.Sex)) {
                if (userXML.Sex.equals("女"))
                    tvSex.setText("美女");
                else
                    tvSex.setText("帅哥");
                // The hint icon is removed only when a sex value exists. Otherwise the layout's
                // icon and text stay.
                tvSex.setCompoundDrawables(null, null, null, null);
            }

            //生日
            if (!CommFunClass.IsEmpty(userXML.Birthday)) {
                // The birthday view is filled only when present. The birthday click handler reads
                // this text back as the picker's starting date.
                tvBirthday.setText(userXML.Birthday);
                tvBirthday.setCompoundDrawables(null, null, null, null);
            }

            //年级
            if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
                tvTheLabel.setText(userXML.TheLabel);
                tvTheLabel.setCompoundDrawables(null, null, null, null);
            }

            //签名
            if (CommFunClass.IsEmpty(userXML.Signature))
                tvSignature.setText(getString(R.string.str_signature));
            else {
                tvSignature.setText(userXML.Signature);
                tvSignature.setCompoundDrawables(null, null, null, null);
            }

        }
    }


    private void initClick() {
        //软件协议
        tvXieyi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The page id "12" is formatted into App_ShownewsUrl to build the agreement page
                // URL.
                String siteUrl = String.format(AppConstants.App_ShownewsUrl, "12");
                WeburlActivity.openUrl(EditUserActivity.this, siteUrl, "软件服务协议");
            }
        });

        //隐私政策
        tvYansi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Same URL template as the agreement link, with page id "1".
                String siteUrl = String.format(AppConstants.App_ShownewsUrl, "1");
                WeburlActivity.openUrl(EditUserActivity.this, siteUrl, "隐私政策");
            }
        });
        //昵称/跳转后台管理
        tvUserNames.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //后台管理界面
                if (appCon.getSysID().equals("100001")) {
                    // Runs only when the current SysID equals the literal "100001". For every
                    // other user the tap does nothing.
                    Intent intent = new Intent(getBaseContext(), WeburlActivity.class);
                    intent.putExtra("openurl", AppConstants.App_HomePage + "indexrun.php?s=/Bstage/AppStat/AppManage.html&userid=100001&imei=000000000000000");
                    intent.putExtra("opentitle", "后台管理");
                    startActivity(intent);
                }
            }
        });

        //年龄/关于软件
        tvAge.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                //关于软件界面
                if (appCon.getSysID().equals("100001")) {
                    // Guarded by the same SysID comparison as the name tap above.
                    Intent intent = new Intent(getBaseContext(), AboutActivity.class);
                    startActivity(intent);
                }
            }
        });

        tvBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //分享
        tvShare.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The share link is built from App_ShareUserUrl with the current SysID formatted
                // in. The title is the app name with a fixed suffix, and the image comes from
                // App_ShareImageUrl.
                GlobalApp gAppCon = GlobalApp.getGlobalApp();
                BaseAppConfig appCon = gAppCon.GetBaseAppConfig();
                String ShareImageUrl = AppConstants.App_ShareImageUrl;      //分享图片路径
                String shareTitle = getString(R.string.app_name) + "【邀请加入】";
                String siteUrl = String.format(AppConstants.App_ShareUserUrl, appCon.getSysID());
                gAppCon.setOneKeyShare(shareTitle, getString(R.string.app_share), siteUrl, ShareImageUrl);
            }
        });

        //头像
        rivHeadIcon.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Starts the base class's photo selection, which ends in onPickPhotoSuccess or
                // onTackPhotoSuccess and then in onCropPhotoSuccess.
                SelectPhoto(1, 0);
            }
        });

        //昵称
        tvUserName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // An empty name or the placeholder literal opens the input blank; any real name is
                // passed in as the starting text.
                if (CommFunClass.IsEmpty(userXML.UserName) || userXML.UserName.equals("请您修改名称")) {
                    ImportContextActivity.OpenInputText(EditUserActivity.this, 20, 1, "", "输入昵称", "请输入你的昵称", Private_Activity_Result_UserName);
                } else
                    ImportContextActivity.OpenInputText(EditUserActivity.this, 20, 1, userXML.UserName, "输入昵称", "请输入你的昵称", Private_Activity_Result_UserName);
            }
        });
        //性别
        tvSex.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                // With no stored sex, the picker starts on the first literal.
                String _Sex = "男";
                if (!CommFunClass.IsEmpty(userXML.Sex)) {
                    _Sex = userXML.Sex;
                }
                ImportSexActivity.OpenInputSex(EditUserActivity.this, _Sex, Private_Activity_Result_Sex);
            }
        });

        //年级
        tvTheLabel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The choices are passed as one comma-separated string of twelve entries. When no
                // label is stored, the first entry is the default.
                String _theLabel = "一年级";
                String _strSelecArr = "一年级,二年级,三年级,四年级,五年级,六年级,初一,初二,初三,高一,高二,高三";
                if (!CommFunClass.IsEmpty(userXML.TheLabel)) {
                    _theLabel = userXML.TheLabel;
                }
                ImportThelabelActivity.OpenInputThelabel(EditUserActivity.this, _theLabel, _strSelecArr, Private_Activity_Result_Thelabel);
            }
        });

        //签名
        tvSignature.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The signature editor opens prefilled with the current signature, or blank if
                // there is none.
                String _Signature = "";
                if (!CommFunClass.IsEmpty(userXML.Signature)) {
                    _Signature = userXML.Signature;
                }
                ImportContextActivity.OpenInputText(EditUserActivity.this, 50, 3, _Signature, "输入签名", "请输入你的签名", Private_Activity_Result_Signature);
            }
        });

        //生日
        tvBirthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The start date is read from the view, not from userXML. If setUserInfo never
                // filled it, the view is empty and the default 1990-01-01 is used. Selectable
                // years run from 1900 to 2016.
                String _strBirth = tvBirthday.getText().toString();
                if (CommFunClass.IsEmpty(_strBirth)) _strBirth = "1990-01-01";
                MyAlertDialog.IChooseDateValue iChooseDateValue = new MyAlertDialog.IChooseDateValue() {
                    @Override
                    public void onChooseDateValue(String tmpdate) {
                        // Sends the date and updates the view only. userXML.Birthday and tvAge
                        // stay unchanged until the profile is reloaded.
                        setBirthday(tmpdate);
                        tvBirthday.setText(tmpdate);
                    }
                };
                MyDatePick.showDataPick(EditUserActivity.this, _strBirth, "选择出生年月", 1900, 2016, iChooseDateValue);
            }
        });

        //删除
        BtnDelUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Confirm calls setUserDelete and then dismisses; cancel only dismisses.
                new cn.pedant.SweetAlert.SweetAlertDialog(EditUserActivity.this, cn.pedant.SweetAlert.SweetAlertDialog.NORMAL_TYPE)
                        .setTitleText("删除提醒")
                        .setContentText("执行删除注册信息操作，您登录的用户将会被删除且不可恢复，请慎重操作？")
                        .setCancelText("取消")
                        .setConfirmText("删除")
                        .showCancelButton(true)
                        .setCancelClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                sDialog.dismiss();
                            }
                        })
                        .setConfirmClickListener(new cn.pedant.SweetAlert.SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(cn.pedant.SweetAlert.SweetAlertDialog sDialog) {
                                //执行删除用户操作
                                setUserDelete();
                                sDialog.dismiss();
                            }
                        })
                        .show();
            }
        });
    }

    /**
     * Runs on a worker thread and does nothing when the cached network state is false. On HTTP 200
     * with Return "true", it clears the stored login and starts LoginActivity. Every other outcome
     * is only logged or ignored.
     */
    private void setUserDelete() {
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        // The parameters are serialised by getHttpRequestXML and appended to the
                        // URL path. The POST sends no body.
                        String str_url = AppConstants.App_AppComUrl + "Main/setUserDelete/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        // Only a 5-second read timeout is set; the connect timeout keeps the
                        // connection's default.
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            if (retXml.Return.equals("true")) {
                                GlobalApp.getGlobalApp().ClearLoginInfo();
                                Intent intent = new Intent(EditUserActivity.this, LoginActivity.class);
                                startActivity(intent);
                            }
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    //获取用户信息
    private void getUserInfo() {
        new Thread() {
            public void run() {
                // Result codes: -1 means the network is unavailable, 1 means HTTP 200 with a body,
                // -4 means any other status, and -3 means an exception. A message is sent in every
                // case; obj is null unless the code is 1.
                int STR_Result = -1;
                String strResponse = null;
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        String str_url = AppConstants.App_AppComUrl + "Main/getUserAllInfo/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            strResponse = CommFunClass.getUTF8String(inputStream);
                            STR_Result = 1;
                        } else
                            STR_Result = -4;
                    }
                } catch (Exception ex) {
                    STR_Result = -3;
                    ex.printStackTrace();
                }
                // Sending the message from this worker thread hands the result to the handler's
                // callback, so the views are touched in mHandlerSuccess and not here.
                Message msg = getUserInfohandler.obtainMessage();
                msg.what = STR_Result;
                msg.obj = strResponse;
                getUserInfohandler.sendMessage(msg);
            }
        }.start();
    }

    //上传用户头像
    private void setUserHeadIcon() {
        // Tells the server to adopt the avatar queued in the boot cache, sending SysID and
        // OssHelper.appRootDir.
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();
                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("SysID", appConfig.getSysID());
                        rawParams.put("AppDir", OssHelper.appRootDir);
                        String str_url = AppConstants.App_AppComUrl + "Main/setUserHeadIconNew/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            // Return is treated as the new image URL unless it is "false". Any
                            // other value, including an empty one, is saved as HeadImageUrl.
                            if (!retXml.Return.equals("false"))
                                SettingSuccess("HeadImageUrl", retXml.Return);
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    private void setBirthday(String tmpDate) {
        // Copied into a final local so the anonymous thread can capture it.
        final String _strBirth = tmpDate;
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        rawParams.put("Birthday", _strBirth);
                        String str_url = AppConstants.App_AppComUrl + "Main/setBirthday/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            // The stored login record is updated only when the server answers HTTP
                            // 200 with Return exactly "true".
                            if (retXml.Return.equals("true"))
                                SettingSuccess("Birthday", _strBirth);
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    private void setUserName(String UserName) {
        // Receives the name already quote-replaced in onActivityResult and captures it for the
        // thread.
        final String strUserName = UserName;
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        rawParams.put("UserName", strUserName);
                        String str_url = AppConstants.App_AppComUrl + "Main/setUserName/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            // Sends the key "UserName", which SettingSuccess matches to replace
                            // the stored name.
                            if (retXml.Return.equals("true"))
                                SettingSuccess("UserName", strUserName);
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Posts the new signature like the other setters, but reads only the status code. Signature is
     * not a field SettingSuccess writes, so the stored login record keeps no copy.
     */
    private void setSignature(String Signature) {
        final String strSignature = Signature;
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        rawParams.put("Signature", strSignature);
                        String str_url = AppConstants.App_AppComUrl + "Main/setSignature/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The sex value from ImportSexActivity is sent as-is. On success the key "Sex" updates the
     * stored record.
     */
    private void setUserSex(String Sex) {
        final String _strSex = Sex;
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        rawParams.put("Sex", _strSex);
                        String str_url = AppConstants.App_AppComUrl + "Main/setUserSex/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            if (retXml.Return.equals("true"))
                                SettingSuccess("Sex", _strSex);
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * The key passed on success, "Thelabel", must match the spelling checked in SettingSuccess.
     * Another spelling would leave the stored label unchanged.
     */
    private void setTheLabel(String theLabel) {
        final String _theLabel = theLabel;
        new Thread() {
            public void run() {
                try {
                    //判断网络是否可以正常使用
                    boolean isNetOK = NetworkUtils.getCacheNetState();
                    if (isNetOK) {
                        BaseAppConfig appConfig = BaseApplication.getInstance().GetBaseAppConfig();

                        Map<String, String> rawParams = new HashMap<String, String>();
                        rawParams.put("UserID", appConfig.getSysID());
                        rawParams.put("TheLabel", _theLabel);
                        String str_url = AppConstants.App_AppComUrl + "Main/setThelabel/" + CommFunClass.getHttpRequestXML(rawParams);
                        URL url = new URL(str_url);
                        HttpURLConnection conn = (HttpURLConnection) url.openConnection();
                        conn.setRequestMethod("POST");
                        conn.setReadTimeout(5000);
                        int code = conn.getResponseCode();
                        if (code == 200) {
                            InputStream inputStream = conn.getInputStream();
                            String strResuest = CommFunClass.getUTF8String(inputStream);
                            XmlGetReturn retXml = new XmlGetReturn();
                            InputStream input = new ByteArrayInputStream(strResuest.getBytes());
                            XmlUtils.streamText2Model(input, retXml);
                            if (retXml.Return.equals("true"))
                                SettingSuccess("Thelabel", _theLabel);
                        }
                    }
                } catch (Exception ext) {
                    ext.printStackTrace();
                }
            }
        }.start();
    }

    /**
     * Rebuilds the whole stored login record from the current app config and replaces only the
     * field named by tmpKey. For example, tmpKey "Sex" takes Sex from tmpSetting while UserName,
     * Birthday, TheLabel and HeadImgUrl are copied from appCon. An unknown key rewrites the
     * current values unchanged. It is called from the worker threads.
     */
    private void SettingSuccess(String tmpKey, String tmpSetting) {
        BaseAppConfig appCon = BaseApplication.getInstance().GetBaseAppConfig();
        XmlGetRegAppLogin loginXML = new XmlGetRegAppLogin();
        loginXML.SysID = appCon.getSysID();
        // The name gets the same ‘ replacement as onActivityResult. Applying it again to an
        // already replaced name changes nothing.
        if (tmpKey.equals("UserName"))
            loginXML.UserName = tmpSetting.replace("'", "‘");
        else
            loginXML.UserName = appCon.getUserName();
        // UserRank is never replaced by any key; it is always copied from the config.
        loginXML.UserRank = appCon.getUserRank();

        if (tmpKey.equals("Birthday"))
            loginXML.Birthday = tmpSetting;
        else
            loginXML.Birthday = appCon.getBirthday();

        if (tmpKey.equals("Sex"))
            loginXML.Sex = tmpSetting;
        else
            loginXML.Sex = appCon.getSex();

        if (tmpKey.equals("Thelabel"))
            loginXML.TheLabel = tmpSetting;
        else
            loginXML.TheLabel = appCon.getTheLabel();

        if (tmpKey.equals("HeadImageUrl"))
            loginXML.HeadImgUrl = tmpSetting;
        else
            loginXML.HeadImgUrl = appCon.getHeadImgUrl();

        // AppVer is taken from getTheIssue on every save, whichever field changed.
        loginXML.AppVer = appCon.getTheIssue();
        // Persists the rebuilt record through GlobalApp, so later getters on the config return the
        // updated field.
        GlobalApp.getGlobalApp().SaveLoginInfo(loginXML, "");
    }
}
