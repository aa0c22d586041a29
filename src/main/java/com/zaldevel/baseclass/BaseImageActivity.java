/*
 * Activity base class that gets images for subclasses from the camera, from the in-app
 * ImageLoaderActivity picker or from a system crop screen. It returns them through the
 * DispImageInterface callbacks, which are empty here, so a subclass overrides the ones it needs.
 * SelectPhoto offers camera or picker and remembers arg; the camera branch saves its target path
 * in the default SharedPreferences under "TackPath". onActivityResult routes OK results by
 * request-code range to the matching callback and sends exceptions to onPhotoFair. It also records
 * camera paths so that onDestroy can delete those files.
 */
package com.zaldevel.baseclass;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.provider.MediaStore;
import android.support.v4.content.FileProvider;

import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.SerializableList;
import com.zaldevel.imageloader.ImageLoaderActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 基类Activity，带有SelectPhoto功能
 */
public class BaseImageActivity extends BaseActivity implements DispImageInterface {

    /**
     * Field initializers run when the activity is constructed, so BaseApplication must already
     * exist at that point.
     */
    String strPackageName = BaseApplication.getInstance().getApplicationContext().getPackageName();
    /**
     * FileProvider.getUriForFile fails unless a provider with exactly this
     * "<package>.fileprovider" authority is declared for the package.
     */
    String FILE_CONTENT_FILEPROVIDER = strPackageName + ".fileprovider";
    /**
     * CropPhotoNew sets this; it is read and then reset to "" when the crop result arrives, so
     * only one pending crop is tracked.
     */
    String saveUriPath = ""; //裁剪后保存图片路径
    /**
     * The caller's tag, passed back unchanged to each success callback. A new SelectPhoto call
     * replaces it, and crop results receive the last value set here because CropPhotoNew does not
     * change it.
     */
    int arg = 0;
    /**
     * Only camera captures are added, so onDestroy deletes those files and never picker or crop
     * outputs.
     */
    List<String> ImagePathList = new ArrayList<String>();

    /**
     * 选择照片
     *
     * @param MaxPhotoNum 最多选择数量
     */
    public void SelectPhoto(int MaxPhotoNum, int arg) {
        this.arg = arg;
        String[] items = new String[]{"拍照", "从相册中选择"};
        new AlertDialog.Builder(this)
                .setTitle("选择照片")
                .setItems(items, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                try {
                                    String tackPath = "";
                                    tackPath = BitmapUtil.getImageBeginPath(BaseApplication.SDcardCommDir, "Tack");
                                    Intent tackImage = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
                                    if (Build.VERSION.SDK_INT < 24) {
                                        tackImage.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(new File(tackPath)));
                                        tackImage.putExtra("return-data", false);
                                    } else {
                                        ContentValues contentValues = new ContentValues(1);
                                        contentValues.put(MediaStore.Images.Media.DATA, tackPath);
                                        Uri uri = getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
                                        tackImage.putExtra(MediaStore.EXTRA_OUTPUT, uri);
                                    }
                                    startActivityForResult(tackImage, BaseConstants.Activity_Result_SelectPic_Tack);
                                    // The path is stored in preferences rather than only in a
                                    // local variable, so onActivityResult can find it even if this
                                    // activity is recreated while the camera runs. commit writes
                                    // it synchronously.
                                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(BaseImageActivity.this);
                                    pref.edit().putString("TackPath", tackPath).commit();
                                } catch (Exception ex) {
                                    CommFunClass.ShowErrorInfo(ex.getMessage());
                                }
                                break;
                            case 1:
                                try {
                                    Intent selectImage = new Intent();
                                    selectImage.setClass(BaseApplication.getInstance(), ImageLoaderActivity.class);
                                    // The picker receives the limit as the "MaxPhotoNum" extra,
                                    // and its result returns under code 20001.
                                    selectImage.putExtra("MaxPhotoNum", MaxPhotoNum);
                                    startActivityForResult(selectImage, BaseConstants.Activity_Result_SelectPic_Pick);
                                } catch (Exception ex) {
                                    CommFunClass.ShowErrorInfo(ex.getMessage());
                                }
                                break;
                            default:
                                break;
                        }
                    }
                }
        ).show();
    }

    /**
     * 裁剪图片
     *
     * @param path 原文件
     */
    public void CropPhotoNew(String path, int aspX, int aspY, int outX, int outY, String svuPath) {
        try {
            saveUriPath = svuPath;
            // If no app handles this action, startActivityForResult throws
            // ActivityNotFoundException, which the catch below reports.
            Intent intent = new Intent("com.android.camera.action.CROP");
            Uri src = null;
            Uri out = null;
            if (Build.VERSION.SDK_INT < 24) {
                src = Uri.fromFile(new File(path));
                out = Uri.fromFile(new File(svuPath));
            } else {
                // The read grant lets the crop app open the FileProvider content Uri of the
                // source; the output remains a file Uri for svuPath.
                intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
                src = FileProvider.getUriForFile(this,
                        FILE_CONTENT_FILEPROVIDER,
                        new File(path));
                out = Uri.fromFile(new File(svuPath));
            }
            intent.setDataAndType(src, "image/*");
            intent.putExtra("crop", "true");
            // For example, aspX=1, aspY=1, outX=300 and outY=300 request a square selection scaled
            // to a 300×300 JPEG written to svuPath.
            intent.putExtra("aspectX", aspX);
            intent.putExtra("aspectY", aspY);
            intent.putExtra("outputX", outX);
            intent.putExtra("outputY", outY);
            intent.putExtra("scale", true);
            intent.putExtra(MediaStore.EXTRA_OUTPUT, out);
            intent.putExtra("outputFormat", Bitmap.CompressFormat.JPEG.toString());
            intent.putExtra("noFaceDetection", true);
            //通过onActivityResult 传入Activity中
            startActivityForResult(intent, BaseConstants.Activity_Result_SelectPic_Crop);
        } catch (Exception ex) {
            CommFunClass.ShowErrorInfo(ex.getMessage());
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results other than RESULT_OK, such as a cancelled camera, trigger no callback and are
        // not passed to super.
        if (resultCode == Activity.RESULT_OK) {
            try {
                // The bounds are exclusive: 10001 takes the camera branch, 20001 the picker branch
                // and 30001 the crop branch, while a code of exactly 20000 or 40000 falls through
                // to super.
                if (requestCode > 10000 && requestCode < 20000) { //拍摄
                    SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(this);
                    String tackPath = pref.getString("TackPath", "");
                    // The path is recorded before the callback runs, so onDestroy deletes the file
                    // even if the callback throws.
                    ImagePathList.add(tackPath);
                    onTackPhotoSuccess(tackPath, requestCode, arg);
                } else if (requestCode > 20000 && requestCode < 30000) {
                    if (data != null) {
                        // A result without "urlList" makes getList() throw a NullPointerException,
                        // which the catch turns into an onPhotoFair call.
                        SerializableList imagePaths = (SerializableList) data.getSerializableExtra("urlList");
                        onPickPhotoSuccess(imagePaths.getList(), requestCode, arg);
                    }
                } else if (requestCode > 30000 && requestCode < 40000) {
                    onCropPhotoSuccess(saveUriPath, requestCode, arg);
                    saveUriPath = "";
                } else {
                    super.onActivityResult(requestCode, resultCode, data);
                }
            } catch (Exception e) {
                // Exceptions thrown by the success callbacks also end up here, tagged with the
                // request code.
                onPhotoFair(e.getMessage(), requestCode);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Captured files are deleted when the activity ends, so a subclass must copy or upload
        // them in its callback before then.
        if (ImagePathList != null) {
            for (int i = 0; i < ImagePathList.size(); i++) {
                File f = new File(ImagePathList.get(i));
                if (f.exists()) {
                    f.delete();
                }
            }
            ImagePathList.clear();
        }
        super.onDestroy();
    }

    @Override
    public void onPickPhotoSuccess(List<String> uriList, int requestCode, int arg) {
    }

    @Override
    public void onTackPhotoSuccess(String uriImage, int requestCode, int arg) {
    }

    @Override
    public void onCropPhotoSuccess(String uriImage, int requestCode, int arg) {
    }

    @Override
    public void onPhotoFair(String error, int requestCode) {
    }
}
