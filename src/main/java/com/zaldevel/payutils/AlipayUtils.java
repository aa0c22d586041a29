/*
 * Starts an Alipay payment on a new thread and reports the outcome through the caller's Handler.
 * The thread builds the order string, adding the separate signature when needed. It then runs
 * PayTask.payV2 and reads resultStatus from the returned map. One message is posted in every case:
 * when the payment ran, when it was skipped for an empty order, and when it threw.
 */
package com.zaldevel.payutils;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import com.alipay.sdk.app.PayTask;
import com.zaldevel.commutils.CommFunClass;
import com.zaldevel.xmlparser.XmlPayInfo;
import com.zaldevel.xmlparser.XmlZfbPay;

import java.net.URLEncoder;
import java.util.Map;

/**
 * 支付宝支付工具类：用服务器返回的订单信息调起支付宝支付，
 * 支付成功（resultStatus 为 "9000"）时向handler发送 what=1，否则发送 what=0
 */
public class AlipayUtils {
    private static final int PAY_SUCCESS = 1;  //支付成功
    private static final int PAY_FAIL = 0;     //未支付（失败、取消、处理中）

    /**
     * 支付宝支付（支付在后台线程中进行）
     *
     * @param activity   发起支付的界面
     * @param handler    接收支付结果，what=1 为支付成功，msg.obj 为支付宝返回的 resultStatus
     * @param xmlZfbPay  服务器返回的支付信息（ORDERINFO 订单信息，SIGN 签名）
     * @param xmlPayInfo 订单内容
     */
    public static void alipay(final Activity activity, final Handler handler,
                              final XmlZfbPay xmlZfbPay, final XmlPayInfo xmlPayInfo) {
        new Thread() {
            @Override
            public void run() {
                String resultStatus = null;
                try {
                    String orderInfo = xmlZfbPay.ORDERINFO;
                    if (!CommFunClass.IsEmpty(orderInfo)) {
                        // 签名单独返回时拼接到订单信息后
                        if (!CommFunClass.IsEmpty(xmlZfbPay.SIGN) && !orderInfo.contains("sign=")) {
                            // Example: order a=1 with SIGN s becomes a=1&sign=s, with the
                            // signature URL-encoded; a string already holding sign= is left alone.
                            orderInfo += "&sign=" + URLEncoder.encode(xmlZfbPay.SIGN, "utf-8");
                        }
                        PayTask payTask = new PayTask(activity);
                        // The second argument, true, lets the SDK show its loading screen.
                        Map<String, String> result = payTask.payV2(orderInfo, true);
                        if (result != null) {
                            resultStatus = result.get("resultStatus");
                        }
                    }
                } catch (Exception e) {
                    CommFunClass.ShowErrorInfo("alipay " + xmlPayInfo.orderNo + ":" + e.getMessage());
                }
                // A null status, whether from an empty order, a null result or an exception,
                // counts as failure.
                int what = TextUtils.equals(resultStatus, "9000") ? PAY_SUCCESS : PAY_FAIL;
                handler.obtainMessage(what, resultStatus).sendToTarget();
            }
        }.start();
    }
}
