// Stand-in (stubs/) for the Baidu TTS error report (the stand-in engine never fails).
package com.baidu.tts.client;

public class SpeechError {

    public int code;
    public String description;
}
