/*
 * Requests single runtime permissions, reports their state to a Handler, and offers a dialog that
 * sends the user to the app's system settings page. Request codes are spaced by ten, so codeId and
 * codeId+1 for one permission never match another code. The user's answer to the permission prompt
 * is delivered to the activity's onRequestPermissionsResult with codeId as the request code, not
 * to the handler.
 */
package app.calverio;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;

public class PermissionNewUtils {

    /*申请录音权限*/
    public static final int code_permission_RECORD_AUDIO=10;
    /*申请从外部存储器读取数据权限*/
    public static final int code_permission_READ_EXTERNAL_STORAGE=20;
    /*申请从外部存储器写入数据权限*/
    public static final int code_permission_WRITE_EXTERNAL_STORAGE=30;

    /*
    codeId：权限请求码
    mHandler：接收结果消息，未授权为codeId，已授权为codeId+1
    * */
    public static void settingPermissionNew(final Activity activity,int codeId,Handler mHandler){
        // Below API 23 permissions are granted at install, so the granted message is sent.
        if (Build.VERSION.SDK_INT >= 23) {
            String permState[]=new String[1];
            // Any code other than the three constants leaves the permission name empty.
            if (codeId==code_permission_RECORD_AUDIO){
                permState[0] = Manifest.permission.RECORD_AUDIO;
            }else if (codeId==code_permission_READ_EXTERNAL_STORAGE){
                permState[0] = Manifest.permission.READ_EXTERNAL_STORAGE;
            }else if (codeId==code_permission_WRITE_EXTERNAL_STORAGE){
                permState[0] = Manifest.permission.WRITE_EXTERNAL_STORAGE;
            }else {
                permState[0] = "";
            }

                if (ActivityCompat.checkSelfPermission(activity, permState[0]) != PackageManager.PERMISSION_GRANTED) {
                    //未授权回调
                    Message msg = new Message();
                    // The not-granted message (what = codeId, e.g. 20) is sent before the request,
                    // so the handler receives it before the user answers. obj is the activity in
                    // every message.
                    msg.what = (codeId+0);
                    msg.obj=activity;
                    mHandler.sendMessage(msg);

                    //未授权时申请
                    ActivityCompat.requestPermissions(activity, permState, codeId);
                }else {
                    Message msg = new Message();
                    // When granted, what = codeId+1, e.g. 21 for read storage.
                    msg.what = (codeId+1);
                    msg.obj=activity;
                    mHandler.sendMessage(msg);
                }

        }else {
            mHandler.sendMessage(mHandler.obtainMessage(codeId+1, activity));
        }
    }


    public static void settingAllPermission(final Activity activity){
        // Does nothing below API 23. Otherwise the positive button opens the system app-details
        // page for this package, and the negative button only dismisses the dialog.
        if (Build.VERSION.SDK_INT >= 23) {
        //跳转到设置界面
        new AlertDialog.Builder(activity)
                .setMessage("对应用需要的权限进行管理，请点开【权限】进行设置。")
                .setPositiveButton("打开权限", new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        Intent intent = new Intent();
                        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                        activity.startActivity(intent);
                    }
                }).setNegativeButton("取消", null).create().show();
        }
    }


}
