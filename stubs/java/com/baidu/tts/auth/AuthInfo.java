// Stand-in (stubs/) for the Baidu TTS authorisation result: always a success.
package com.baidu.tts.auth;

import com.baidu.tts.aop.tts.TtsError;

public class AuthInfo {

    public boolean isSuccess() {
        return true;
    }

    /** Null: there is no error. */
    public TtsError getTtsError() {
        return null;
    }
}
