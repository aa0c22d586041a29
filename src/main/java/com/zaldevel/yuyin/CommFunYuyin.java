/*
 * Wraps one Baidu speech recognition session and also breaks text into short lines. StartASR
 * builds recognizer parameters, can run AsrAutoCheck on them, and sends them as JSON in an
 * asr.start event. The two parse methods turn the SDK's partial-result and finish JSON into a
 * final text or a success flag, and report failures through CommFunClass.ShowErrorInfo.
 * parseContextData normalizes a block of text and splits it into lines no longer than a limit,
 * passing long lines down a chain of helpers that split after 。, then after ？, then after ；, then
 * at ， or at a hard cut.
 */
package com.zaldevel.yuyin;

import AsrFinishJson.AsrFinishJsonData;

import AsrPartialJson.AsrPartialJsonData;

import android.content.Context;
import android.os.Handler;
import android.os.Message;

import com.baidu.speech.EventManager;
import com.google.gson.Gson;
import com.zaldevel.commutils.CommFunClass;

import java.util.LinkedHashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 通用函数类（语音功能）
 */
public class CommFunYuyin
{
    /**
     * 启动百度语音识别
     *
     * @param context       上下文
     * @param iEndTimeout      静音判停时间
     * @param isOffLine      是否启用离线识别
     * @param isCheckFlag   是否开启识别参数自动检测
     * @param asr_EventManager 语音识别事件管理器
     */
    public static void StartASR(Context context, int iEndTimeout,
                                boolean isOffLine, boolean isCheckFlag,
                                EventManager asr_EventManager) {
        // Any exception while building or sending the parameters is caught and dropped, so a
        // failed start gives the caller no signal.
        try {
            /*
             * 语音识别参数设置
             */
            Map<String, Object> asr_Params = new LinkedHashMap<String, Object>();
            asr_Params.put("pid", 1536);// 语音识别的语言类型，1536:普通话(支持简单的英文识别)
            // The decoder value depends only on isOffLine: true gives 2 and false gives 0. The
            // same flag is also passed to AsrAutoCheck below.
            if (isOffLine) {      //如果启用离线识别
                asr_Params.put("decoder", 2); //离在线融合
            } else {
                asr_Params.put("decoder", 0); //仅在线识别
            }
            asr_Params.put("vad", "dnn");
            asr_Params.put("vad.endpoint-timeout", iEndTimeout);  // 以此时间为静音判停的静音时间
            asr_Params.put("accept-audio-data", false); // 是否需要语音音频数据回调
            asr_Params.put("accept-audio-volume", false); // 是否需要语音音量数据回调
            //是否开启Asr自动检测，以判断参数是否出错
            if (isCheckFlag) {
                // The no-argument Handler binds to the calling thread's Looper, so the check
                // result comes back on the thread that called StartASR. Messages with any other
                // what value are ignored.
                AsrAutoCheck asrAutoCheck = new AsrAutoCheck(context,
                        new Handler()
                        {
                            @Override
                            public void handleMessage(Message msg)
                            {
                                if (msg.what == AsrAutoCheck.MSG_CHECK_DONE)
                                {
                                    AsrAutoCheck autoCheck = (AsrAutoCheck) msg.obj;
                                    synchronized (autoCheck)
                                    {
                                        String message = autoCheck
                                                .obtainErrorMessage();
                                        CommFunClass.ShowErrorInfo("AsrAutoCheck:"+message);  //显示错误信息
                                    }
                                }
                            }
                        }, isOffLine);
                // The check gets the same map object that is serialized afterwards.
                asrAutoCheck.checkAsr(asr_Params);
            }
            String asr_Json = new JSONObject(asr_Params).toString();
            asr_EventManager.send("asr.start", asr_Json, null, 0,
                    0);
        } catch (Exception e) {}
    }

    /**
     * 解析识别中间结果，返回最终结果文本
     *
     * @param jsonData 当前录音的json 的识别数据
     */
    public static String parseAsrPartialJsonData(String jsonData) {
        // Returns the empty string for any message whose result_type is not final_result, and also
        // when parsing throws.
        String OfflineText="";
        try {
            Gson gson = new Gson();
            // If jsonData is null, Gson returns null and the next getter throws, which the catch
            // turns into the empty result.
            AsrPartialJsonData asrPartialJsonData = gson.fromJson(jsonData, AsrPartialJsonData.class);
            String result_type = asrPartialJsonData.getResult_type();
            if (result_type != null && result_type.equals("final_result")) {
                OfflineText = asrPartialJsonData.getBest_result();
            }
        } catch (Exception e) {
        }
        return OfflineText;
    }

    /**
     * 解析识别结束数据，判断识别是否成功
     */
    public static Boolean parseAsrFinishJsonData(String jsonData) {
        // Success requires desc to equal the exact English sentence below. Any other desc,
        // including null, takes the error branch.
        Boolean isSucess = false;
        try {
            Gson gson = new Gson();
            AsrFinishJsonData asrFinishJsonData = gson.fromJson(jsonData, AsrFinishJsonData.class);
            String desc = asrFinishJsonData.getDesc();
            if (desc!=null && desc.equals("Speech Recognize success.")){
                isSucess = true;
            } else {
                int error = asrFinishJsonData.getError();
                String err_msg = "\n错误码:"+ error;
                int sub_error = asrFinishJsonData.getSub_error();
                err_msg += "\n错误子码:"+ sub_error;
                // desc comes first and err_msg already starts with a newline, so the text reads,
                // for example: desc, a blank line, 错误码:3, then 错误子码:2001. A null desc is printed
                // as null.
                err_msg = desc + "\n" + err_msg;
                CommFunClass.ShowErrorInfo("解析错误,原因是:"+ err_msg);  //显示错误信息
            }

        } catch (Exception e) {
        }
        // A thrown exception leaves the result false.
        return isSucess;
    }

    /**
     * 处理语音上下文的文本
     */
    public static String[] parseContextData(String contextText,int maxLength)
    {
        String[] strCurTextList;
        // A null contextText throws here, because this method catches nothing. Line endings and
        // runs of blank lines are reduced first. Then ASCII . ? ; , become 。？；， so the splitters
        // below only search for full-width marks; a number such as 3.5 also becomes 3。5.
        contextText = contextText.replace("\r\n", "\n");
        contextText = contextText.replace("\n\n\n\n\n", "\n");
        contextText = contextText.replace("\n\n\n\n", "\n");
        contextText = contextText.replace("\n\n\n", "\n");
        contextText = contextText.replace("\n\n", "\n");
        contextText = contextText.replace(".", "。");
        contextText = contextText.replace("?", "？");
        contextText = contextText.replace(";", "；");
        contextText = contextText.replace(",", "，");

        //去掉空格后按行拆分
        String strText = "";
        // Removes every ASCII space, including spaces inside a line. Other whitespace such as tabs
        // is left to the trim calls.
        contextText = contextText.replace(" ", "");
        strCurTextList = contextText.split("\n");
        for (int i = 0; i < strCurTextList.length; i++) {
            String strCur = strCurTextList[i];
            // Length is tested before trimming, so a line is kept whole when its untrimmed length
            // fits maxLength.
            if (strCur.length()<=maxLength)   //不超过max的直接加
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = strCur.trim();    //去除首尾空格：trim()
                }
                else
                    strText += "\n" + strCur.trim();
            }
            else   //大于max的需要拆分
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    // A long line comes back as several newline-joined pieces, each at most
                    // maxLength characters when maxLength is positive.
                    strText = getPhrase(strCur,maxLength);
                }
                else
                    strText += "\n" + getPhrase(strCur,maxLength);
            }
        }
        // A single replace pass merges adjacent newlines left by empty lines, then the text is
        // split into the returned array.
        strText = strText.replace("\n\n", "\n");
        strCurTextList = strText.split("\n");
        return strCurTextList;
    }

    /**
     * Inserts a newline after each 。 so every sentence keeps its own stop; for example, 你好。再见。
     * splits into 你好。 and 再见。. Pieces still over maxLength go on to the question-mark split.
     */
    private static String getPhrase(String strCur,int maxLength)
    {
        String strText = "";
        strCur = strCur.replace("。", "。\n");
        String[] textList = strCur.split("\n");
        for (int i = 0; i < textList.length; i++) {
            String item = textList[i];
            if (item.length()<=maxLength)   //不超过max的直接加
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = item.trim();    //去除首尾空格：trim()
                }
                else
                    strText += "\n" + item.trim();
            }
            else   //大于max的需要拆分
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = getPhrase2(item,maxLength);
                }
                else
                    strText += "\n" + getPhrase2(item,maxLength);
            }
        }
        return strText;
    }

    /**
     * Same pattern as getPhrase, but it splits after ？ and passes pieces that are still too long
     * to getPhrase3.
     */
    private static String getPhrase2(String strCur,int maxLength)
    {
        String strText = "";
        strCur = strCur.replace("？", "？\n");
        String[] textList = strCur.split("\n");
        for (int i = 0; i < textList.length; i++) {
            String item = textList[i];
            if (item.length()<=maxLength)   //不超过max的直接加
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = item.trim();    //去除首尾空格：trim()
                }
                else
                    strText += "\n" + item.trim();
            }
            else   //大于max的需要拆分
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = getPhrase3(item,maxLength);
                }
                else
                    strText += "\n" + getPhrase3(item,maxLength);
            }
        }
        return strText;
    }

    /**
     * Splits after ； and hands any piece still over maxLength to getPhraseEnd with an empty head,
     * so that piece's first part gets no leading newline.
     */
    private static String getPhrase3(String strCur,int maxLength)
    {
        String strText = "";
        strCur = strCur.replace("；", "；\n");
        String[] textList = strCur.split("\n");
        for (int i = 0; i < textList.length; i++) {
            String item = textList[i];
            if (item.length()<=maxLength)   //不超过max的直接加
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = item.trim();    //去除首尾空格：trim()
                }
                else
                    strText += "\n" + item.trim();
            }
            else   //大于max的需要拆分
            {
                if (CommFunClass.IsEmpty(strText))
                {
                    strText = getPhraseEnd("", item,maxLength);
                }
                else
                    strText += "\n" + getPhraseEnd("", item,maxLength);
            }
        }
        return strText;
    }

    //按逗号拆分超长的句子
    private static String getPhraseEnd(String headStr, String strCur,int maxLength)
    {
        String strLine = "";
        // headStr is only tested for emptiness. A non-empty head means earlier pieces exist, so
        // this piece gets a newline in front of it.
        if (strCur.length()<=maxLength) {
            if (CommFunClass.IsEmpty(headStr))
            {
                strLine = strCur.trim();    //去除首尾空格：trim()
            }
            else
                strLine = "\n" + strCur.trim();
        }
        else {
            // Cuts just after the last ， within the first maxLength characters. For example, with
            // maxLength 5 and 甲乙，丙丁戊己庚, the last ， in 甲乙，丙丁 is at index 2, so the cut is at 3.
            // That gives 甲乙， and then 丙丁戊己庚, which fits and is returned with a leading newline.
            int nPosIndex = strCur.substring(0, maxLength)
                    .lastIndexOf("，") + 1;
            if (nPosIndex == 0)   //没有逗号时按最大长度截断
                nPosIndex = Math.max(maxLength, 1);
            String strCurHead = strCur.substring(0, nPosIndex);
            String strCurEnd = strCur.substring(nPosIndex);
            if (CommFunClass.IsEmpty(headStr))
            {
                strCurHead = strCurHead.trim();    //去除首尾空格：trim()
            }
            else
                strCurHead = "\n" + strCurHead.trim();
            // The prepared head is passed as headStr, so every later piece gets a newline before
            // it and all the pieces join into one newline-separated string.
            strLine = strCurHead + getPhraseEnd(strCurHead,strCurEnd,maxLength);
        }
        return strLine;
    }

}
