/*
 * Checks a speech recognition setup on a background thread: granted permissions, three key entries
 * in the application meta-data, and the start parameters. checkAsr clears the shared report, runs
 * the three checks in that order under this object's lock, then posts message 100 with this object
 * to the handler. The receiver then calls obtainErrorMessage, which takes the same lock, so it
 * cannot read a report while it is being built. Each problem is one line, and a run that finds
 * none leaves a single no-errors line.
 */
package com.zaldevel.yuyin;

import android.Manifest;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;

import java.util.Map;

/**
 * 语音识别参数自动检测：检查权限、应用配置的百度语音密钥和识别参数，
 * 检测结束后向handler发送 what=100、obj=本对象 的消息，用 obtainErrorMessage() 读取检测结果
 */
public class AsrAutoCheck {
    static final int MSG_CHECK_DONE = 100;

    private final Context context;
    private final Handler handler;
    private final boolean enableOffline;
    private final StringBuilder errorMessage = new StringBuilder();

    /**
     * @param context       上下文
     * @param handler       接收检测结果的handler
     * @param enableOffline 是否启用离线识别
     */
    public AsrAutoCheck(Context context, Handler handler, boolean enableOffline) {
        // Only the application context is kept, so the background thread holds no reference to the
        // context passed in.
        this.context = context.getApplicationContext();
        this.handler = handler;
        this.enableOffline = enableOffline;
    }

    /**
     * 在后台线程检测识别参数，完成后通知handler
     *
     * @param params 语音识别参数（asr.start 的参数）
     */
    public void checkAsr(final Map<String, Object> params) {
        new Thread() {
            @Override
            public void run() {
                synchronized (AsrAutoCheck.this) {
                    // Empties the previous run's report, so a reused checker starts clean.
                    errorMessage.setLength(0);
                    checkPermissions();
                    checkAppKeys();
                    checkParams(params);
                    if (errorMessage.length() == 0) {
                        errorMessage.append("未发现错误");
                    }
                }
                // The message is posted after the lock is released; the report itself is read back
                // through obtainErrorMessage.
                handler.obtainMessage(MSG_CHECK_DONE, AsrAutoCheck.this).sendToTarget();
            }
        }.start();
    }

    /**
     * 检测结果文本（每个问题一行）
     */
    public synchronized String obtainErrorMessage() {
        return errorMessage.toString();
    }

    private void checkPermissions() {
        String[] permissions = {Manifest.permission.RECORD_AUDIO,
                Manifest.permission.INTERNET,
                Manifest.permission.ACCESS_NETWORK_STATE};
        for (String permission : permissions) {
            if (context.checkCallingOrSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                addError("缺少权限:" + permission);
            }
        }
    }

    private void checkAppKeys() {
        try {
            ApplicationInfo appInfo = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA);
            Bundle metaData = appInfo.metaData;
            String[] keys = {"com.baidu.speech.APP_ID", "com.baidu.speech.API_KEY",
                    "com.baidu.speech.SECRET_KEY"};
            for (String key : keys) {
                // A key counts as missing when there is no meta-data bundle, no entry, or an entry
                // that is blank after trimming. Numeric entries are checked through toString.
                if (metaData == null || metaData.get(key) == null
                        || metaData.get(key).toString().trim().length() == 0) {
                    addError("AndroidManifest.xml 缺少 meta-data:" + key);
                }
            }
        } catch (Exception e) {
            // A lookup failure becomes one report line instead of ending the thread.
            addError("读取应用配置失败:" + e.getMessage());
        }
    }

    private void checkParams(Map<String, Object> params) {
        if (params == null) {
            addError("识别参数为空");
            return;
        }
        // Only an Integer passes, so a missing pid, or one stored as a Long or a String, is
        // reported.
        if (!(params.get("pid") instanceof Integer)) {
            addError("参数 pid 缺少或不是整数");
        }
        Object decoder = params.get("decoder");
        if (decoder != null) {
            if (!(decoder instanceof Integer)) {
                addError("参数 decoder 不是整数");
            } else {
                int value = (Integer) decoder;
                // Example: decoder 1 is reported as out of range, and decoder 2 passes only when
                // offline recognition was enabled in the constructor. An absent decoder is not
                // checked.
                if (value != 0 && value != 2) {
                    addError("参数 decoder 只能是 0(在线) 或 2(离在线融合):" + value);
                } else if (value == 2 && !enableOffline) {
                    addError("参数 decoder=2 需要启用离线识别");
                }
            }
        }
        Object timeout = params.get("vad.endpoint-timeout");
        // An absent timeout is allowed, but -1 or a String such as "500" is reported.
        if (timeout != null && (!(timeout instanceof Integer) || (Integer) timeout < 0)) {
            addError("参数 vad.endpoint-timeout 应为不小于0的整数:" + timeout);
        }
    }

    private void addError(String message) {
        // A newline goes only between entries, so the report has no leading or trailing line
        // break.
        if (errorMessage.length() > 0) {
            errorMessage.append("\n");
        }
        errorMessage.append(message);
    }
}
