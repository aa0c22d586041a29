/*
 * Receives callbacks from the speech synthesizer, logs each stage together with its utterance id
 * through CommFunClass.ShowErrorInfo, and reports the end of playback or an error to the screen's
 * Handler. The data-arrival and progress callbacks do nothing.
 */
package com.zaldevel.yuyin;

import android.os.Handler;

import com.baidu.tts.client.SpeechError;
import com.baidu.tts.client.SpeechSynthesizerListener;
import com.zaldevel.commutils.CommFunClass;

public class SpeechTtsListener implements SpeechSynthesizerListener {

    /**
     * Handler supplied by the owning screen; it receives only the two empty messages sent below.
     */
    private Handler mainHandler;

    public SpeechTtsListener(Handler handler){
        mainHandler=handler;
    }

    @Override
    public void onSynthesizeStart(String s) {
        CommFunClass.ShowErrorInfo("准备开始合成,序列号:" + s);
    }

    @Override
    public void onSynthesizeDataArrived(String s, byte[] bytes, int i) {

    }

    @Override
    public void onSynthesizeFinish(String s) {
        CommFunClass.ShowErrorInfo("合成结束回调, 序列号:" + s);
    }

    @Override
    public void onSpeechStart(String s) {
        CommFunClass.ShowErrorInfo("播放开始回调, 序列号:" + s);
    }

    @Override
    public void onSpeechProgressChanged(String s, int i) {

    }

    @Override
    public void onSpeechFinish(String s) {
        CommFunClass.ShowErrorInfo("播放结束回调, 序列号:" + s);
        // An empty message with what 1 marks finished playback, so the handler can tell it apart
        // from the what 0 sent by onError.
        mainHandler.sendEmptyMessage(1);
    }

    @Override
    public void onError(String s, SpeechError speechError) {
        CommFunClass.ShowErrorInfo("错误发生：" + speechError.description + "，错误编码："
                + speechError.code + "，序列号:" + s);
        // what 0 marks failure; the error description and code are only logged and are not passed
        // on in the message.
        mainHandler.sendEmptyMessage(0);
    }
}
