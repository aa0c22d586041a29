/*
 * Gives access to Alibaba Cloud OSS and downloads images and audio over HTTP. One shared instance
 * lazily builds the OSSService and the bucket, both set to a private ACL, the Hangzhou host, and a
 * token generator that signs each request with the configured keys. The static helpers each run
 * their work on a new thread or through the OSS background download. They report back by posting
 * to a Handler supplied by the caller, so the result is handled on that Handler's thread. The head
 * icon helpers cache downloaded avatars under an "ImageHead" folder as the user id plus ".jpg_".
 */
package com.zaldevel.commhelper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;

import com.alibaba.sdk.android.oss.OSSService;
import com.alibaba.sdk.android.oss.OSSServiceProvider;
import com.alibaba.sdk.android.oss.callback.GetFileCallback;
import com.alibaba.sdk.android.oss.model.AccessControlList;
import com.alibaba.sdk.android.oss.model.ClientConfiguration;
import com.alibaba.sdk.android.oss.model.OSSException;
import com.alibaba.sdk.android.oss.model.TokenGenerator;
import com.alibaba.sdk.android.oss.storage.OSSBucket;
import com.alibaba.sdk.android.oss.util.OSSToolKit;
import com.zaldevel.baseclass.BaseApplication;
import com.zaldevel.baseclass.BaseConstantsFunClass;
import com.zaldevel.commutils.BitmapUtil;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.commutils.NetworkUtils;
import com.zaldevel.utils.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;

/*
*阿里Oss帮助类
* */
public class OssHelper {

    /**
     * Root folder for OSS objects, read from BaseConstantsFunClass when the class loads.
     */
    public static final String appRootDir = BaseConstantsFunClass.getOssRootDir();
    // 请对应更换使用的accessKey及secretKey所在的bucketName
    static final String bucketName = "zhfile";
    // 阿里云API的密钥Access Key
    static final String accessKey = "YOUR_ACCESS_KEY_ID";
    // 阿里云API的密钥Secret Key
    static final String secretKey = "YOUR_ACCESS_KEY_SECRET";
    /**
     * Created on the first getOssHelper call and reused after, so ossService and bucket are built
     * once per process.
     */
    private static OssHelper service = null;
    private OSSService ossService;
    private OSSBucket bucket;
    private TokenGenerator tokenGenerator = new TokenGenerator() {
        /**
         * 填入生成Signature的算法,生成Signature放回即可
         *
         * @param HTTPVerb
         * @param contentMD5
         * @param contentType
         * @param date
         * @param canonicalizedOSSHeaders
         * @param canonicalizedResource
         * @return String
         */
        @Override
        public String generateToken(String HTTPVerb, String contentMD5, String contentType,
                                    String date, String canonicalizedOSSHeaders,
                                    String canonicalizedResource) {
            // Builds the string to sign by joining verb, content MD5, content type and date, each
            // followed by a newline, then appending the canonical headers and the resource with no
            // separator. A GET with no MD5 or type gives "GET\n\n\n" + date + "\n" + headers +
            // resource.
            String contentTobeSigned = HTTPVerb + "\n" + contentMD5 + "\n" + contentType + "\n"
                    + date + "\n" + canonicalizedOSSHeaders + canonicalizedResource;
            String signature = OSSToolKit.generateToken(accessKey, secretKey, contentTobeSigned);
            return signature;
        }

    };

    public static OssHelper getOssHelper() {
        if (service == null) {
            service = new OssHelper();
        }
        return service;
    }

    /**
     * Always posts exactly one message. what is 1 with the decoded bitmap when the connection
     * returns HTTP 200. Otherwise what is 0 and obj is null, which covers no network, another
     * status code, or an exception. BitmapFactory returns null for data it cannot decode, so what
     * can be 1 with a null bitmap.
     */
    public static void getUrlToImage(final String imageUrl,
                                     final Handler handler) {
        new Thread() {
            @Override
            public void run() {
                int ishandle = 0;
                Bitmap bitmap = null;
                try {
                    // When the cached network state says offline, no connection is tried and the
                    // message still goes out with what 0.
                    if (NetworkUtils.getCacheNetState()) {
                        URL url = new URL(imageUrl);
                        HttpURLConnection conn = (HttpURLConnection) url
                                .openConnection();
                        // Only the connect timeout is set, at 5 seconds. Reading the body uses the
                        // connection's default.
                        conn.setConnectTimeout(5000);
                        conn.setRequestMethod("GET");
                        if (conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
                            InputStream inStream = conn.getInputStream();// 通过输入流获得图片数据
                            bitmap = BitmapFactory.decodeStream(inStream);// 获得图片的二进制数据，从二进制数据中生成位图
                            ishandle = 1;
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                Message msg = handler.obtainMessage();
                msg.what = ishandle;
                msg.obj = bitmap;
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * Shows a user's avatar, using the cached file when it exists. Otherwise it shows a default
     * icon chosen by sex (empty or "男" gives headman, anything else headwoman), then downloads the
     * image, shows it and saves it to the cache. A cached file is never refreshed here.
     */
    public static void getUserHeadIconRead(final ImageView ivHeadIcon,
                                           final String Url, final String userId, String sex) {
        String imgdir = BaseApplication.SDcardCommDir;
        String dirHeadImage = "ImageHead";
        imgdir = BitmapUtil.getFileDir(imgdir, dirHeadImage);
        // For user id "42", the cache file is the ImageHead folder path followed by "42.jpg_". All
        // three head icon methods use this same path.
        final String imagePath = imgdir + userId + ".jpg_";
        File file = new File(imagePath);
        if (!file.exists()) {
            if (CommFunClass.IsEmpty(sex) || sex.equals("男")) {
                ivHeadIcon.setImageResource(R.drawable.headman);
            } else {
                ivHeadIcon.setImageResource(R.drawable.headwoman);
            }
            getUrlToImage(Url, new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    if (msg.what == 1) {
                        Bitmap bitmap = (Bitmap) msg.obj;
                        ivHeadIcon.setImageBitmap(bitmap);
                        BitmapUtil.saveBitmap(bitmap, imagePath);
                    }
                }
            });
        } else {
            BitmapFactory.Options options = new BitmapFactory.Options();
            // A 200x200 cached file decodes to 100x100 in memory.
            options.inSampleSize = 2;// 1/2----如果inSampleSize>1，则image长宽都为原来尺寸的1/inSampleSize。
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath, options);
            ivHeadIcon.setImageBitmap(bitmap);
        }
    }

    /**
     * Ignores any cached file. It shows the default icon by sex, then always downloads and
     * overwrites the cache, so an edited avatar replaces the stale one.
     */
    public static void getUserHeadIconEdit(final ImageView ivHeadIcon,
                                           String Url, final String userId, String sex) {
        String imgdir = BaseApplication.SDcardCommDir;
        String dirHeadImage = "ImageHead";
        imgdir = BitmapUtil.getFileDir(imgdir, dirHeadImage);
        final String imagePath = imgdir + userId + ".jpg_";
        if (CommFunClass.IsEmpty(sex) || sex.equals("男")) {
            ivHeadIcon.setImageResource(R.drawable.headman);
        } else {
            ivHeadIcon.setImageResource(R.drawable.headwoman);
        }
        getUrlToImage(Url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivHeadIcon.setImageBitmap(bitmap);
                    BitmapUtil.saveBitmap(bitmap, imagePath);
                }
            }
        });
    }

    /**
     * Downloads and shows the avatar with no default icon and no cache read. On success it still
     * writes the cache file.
     */
    public static void getUserHeadIconShow(final ImageView ivHeadIcon,
                                           String Url, final String userId, String flag) {
        String imgdir = BaseApplication.SDcardCommDir;
        String dirHeadImage = "ImageHead";
        imgdir = BitmapUtil.getFileDir(imgdir, dirHeadImage);
        final String imagePath = imgdir + userId + ".jpg_";
        getUrlToImage(Url, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                if (msg.what == 1) {
                    Bitmap bitmap = (Bitmap) msg.obj;
                    ivHeadIcon.setImageBitmap(bitmap);
                    BitmapUtil.saveBitmap(bitmap, imagePath);
                }
            }
        });
    }

    /**
     * Downloads an OSS object to downPath in the background through the shared bucket. Only
     * success posts to setHandler, as empty message 1. Progress and failure show text through
     * ShowErrorInfo instead. A failure deletes any partly written file, so the caller gets no
     * message then.
     */
    public static void downloadFileOss(String ossKey, final String downPath,
                                       final Handler setHandler) {
        OssHelper ossHelper = getOssHelper();
        ossHelper.getOSSService().getOssFile(ossHelper.getBucket(), ossKey)
                .downloadToInBackground(downPath, new GetFileCallback() {
                    @Override
                    public void onSuccess(String objectKey, String cacheControl) {
                        setHandler.sendEmptyMessage(1);
                    }

                    @Override
                    public void onProgress(String objectKey, int byteCount, int totalSize) {
                        CommFunClass.ShowErrorInfo(byteCount + "");
                    }

                    @Override
                    public void onFailure(String objectKey, OSSException ossException) {
                        CommFunClass.ShowErrorInfo(ossException.getException().getMessage());
                        File file = new File(downPath);
                        if (file.exists()) {
                            file.delete();
                        }
                    }
                });
    }

    /**
     * Streams the file at recordPath to the local path in 1024-byte chunks on a new thread, then
     * posts empty message 1. Any exception is caught and ignored, so the Handler gets no message
     * on failure.
     */
    public static void forumMp3(final String recordPath, final String path, final Handler setHandler) {
        new Thread() {
            @Override
            public void run() {
                try {
                    URL url = new URL(recordPath);
                    URLConnection con = url.openConnection();
                    con.connect();
                    InputStream in = con.getInputStream();
                    int contentLength = con.getContentLength();
                    // A response with no usable length, reported as -1 when the Content-Length
                    // header is absent, or an empty one, is rejected before any file is created.
                    if (contentLength <= 0) {
                        throw new RuntimeException("无法获知音频文件大小 ");
                    }
                    if (in == null) {
                        throw new RuntimeException("音频流获取为空");
                    }
                    FileOutputStream fileout = new FileOutputStream(path);
                    byte[] buffer = new byte[1024];
                    int byteread = 0;
                    while ((byteread = in.read(buffer)) != -1) {
                        fileout.write(buffer, 0, byteread);
                    }
                    in.close();
                    setHandler.sendEmptyMessage(1);
                } catch (Exception e) {
                }
            }
        }.start();
    }

    /**
     * Built on first use from getOSSService's service, with the "zhfile" bucket set to private
     * ACL, the Hangzhou host and this instance's token generator.
     */
    public OSSBucket getBucket() {
        if (bucket == null) {
            bucket = getOSSService().getOssBucket(bucketName);
            bucket.setBucketACL(AccessControlList.PRIVATE);
            bucket.setBucketHostId("oss-cn-hangzhou.aliyuncs.com");
            bucket.setBucketTokenGen(tokenGenerator);
        }
        return bucket;
    }

    /**
     * Sets process-wide defaults on the OSS service (token generator, private ACL, Hangzhou host,
     * application context), plus 15-second connect and socket timeouts and up to 50 connections.
     * This runs only on first use, so later changes here need a new process.
     */
    public OSSService getOSSService() {
        if (ossService == null) {
            ossService = OSSServiceProvider.getService();
            ossService.setGlobalDefaultTokenGenerator(tokenGenerator);
            ossService.setGlobalDefaultACL(AccessControlList.PRIVATE);
            ossService.setGlobalDefaultHostId("oss-cn-hangzhou.aliyuncs.com");
            ossService
                    .setApplicationContext(BaseApplication.getInstance());
            ClientConfiguration conf = new ClientConfiguration();
            conf.setConnectTimeout(15 * 1000);
            conf.setSocketTimeout(15 * 1000);
            conf.setMaxConnections(50);
            ossService.setClientConfiguration(conf);
        }
        return ossService;
    }

}
