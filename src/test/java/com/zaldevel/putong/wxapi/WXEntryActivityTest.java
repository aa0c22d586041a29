/*
 * Checks how the WeChat entry screen handles two kinds of request sent by WeChat. A get-message
 * request starts MainActivity. A show-message request shows the extInfo text of a
 * WXAppExtendObject as a toast. One activity instance, built through Robolectric's full setup,
 * takes both calls.
 */
package com.zaldevel.putong.wxapi;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import com.zaldevel.putong.MainActivity;

import cn.sharesdk.wechat.utils.WXAppExtendObject;
import cn.sharesdk.wechat.utils.WXMediaMessage;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class WXEntryActivityTest {

    @Test
    public void messagesFromWeChatReopenTheAppOrShowTheirText() {
        WXEntryActivity entry = Robolectric.buildActivity(WXEntryActivity.class).setup().get();
        WXMediaMessage msg = new WXMediaMessage();
        entry.onGetMessageFromWXReq(msg);
        // getNextStartedActivity returns the intent the entry screen started for a message that
        // has no mediaObject set.
        assertEquals(MainActivity.class.getName(), shadowOf(entry).getNextStartedActivity().getComponent().getClassName());

        WXAppExtendObject ext = new WXAppExtendObject();
        ext.extInfo = "来自微信的消息";
        // The same message object is reused with only mediaObject added, so the toast text can
        // only come from extInfo.
        msg.mediaObject = ext;
        entry.onShowMessageFromWXReq(msg);
        assertEquals("来自微信的消息", ShadowToast.getTextOfLatestToast());
    }
}
