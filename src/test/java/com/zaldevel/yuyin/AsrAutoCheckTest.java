package com.zaldevel.yuyin;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.os.Handler;
import android.os.Looper;

import com.zaldevel.putong.AppHarness;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.LinkedHashMap;
import java.util.Map;

/** AsrAutoCheck checks the microphone and network permissions, the speech keys in the manifest and the start parameters. */
@RunWith(RobolectricTestRunner.class)
public class AsrAutoCheckTest {

    private static String check(boolean offline, Object decoder, Object timeout) {
        Map<String, Object> params = new LinkedHashMap<>();
        params.put("pid", 1536);
        params.put("decoder", decoder);
        params.put("vad", "dnn");
        params.put("vad.endpoint-timeout", timeout);
        String[] result = new String[1];
        Handler handler = new Handler(Looper.getMainLooper(), msg -> {
            if (msg.what == 100) result[0] = ((AsrAutoCheck) msg.obj).obtainErrorMessage();
            return true;
        });
        new AsrAutoCheck(RuntimeEnvironment.getApplication(), handler, offline).checkAsr(params);
        AppHarness.await(() -> result[0] != null);
        return result[0];
    }

    @Test
    public void reportsEachFaultAndOnlyThose() {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.INTERNET, Manifest.permission.ACCESS_NETWORK_STATE);
        assertEquals("缺少权限:android.permission.RECORD_AUDIO\n参数 decoder=2 需要启用离线识别\n参数 vad.endpoint-timeout 应为不小于0的整数:-1",
                check(false, 2, -1));
        shadowOf(app).grantPermissions(Manifest.permission.RECORD_AUDIO);
        assertEquals("参数 decoder 只能是 0(在线) 或 2(离在线融合):1", check(true, 1, 1400));
        assertEquals("未发现错误", check(true, 2, 0));
    }
}
