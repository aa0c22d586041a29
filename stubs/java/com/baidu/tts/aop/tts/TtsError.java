// Stand-in (stubs/) for the Baidu TTS error detail (never produced by the stand-in engine).
package com.baidu.tts.aop.tts;

public class TtsError {

    private String detailMessage;

    public String getDetailMessage() {
        return detailMessage;
    }
}
