// Stand-in (stubs/) for the Baidu TTS engine: speak() makes no sound and reports the listener's
// callbacks in an engine's order, posted on the main looper; auth always succeeds.
package com.baidu.tts.client;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.baidu.tts.auth.AuthInfo;

public class SpeechSynthesizer {

    public static final String PARAM_SPEAKER = "per";
    public static final String PARAM_VOLUME = "vol";
    public static final String PARAM_SPEED = "spd";
    public static final String PARAM_PITCH = "pit";

    private static SpeechSynthesizer instance;

    private final Handler handler = new Handler(Looper.getMainLooper());
    private SpeechSynthesizerListener listener;
    private int nextUtteranceId;

    public static synchronized SpeechSynthesizer getInstance() {
        if (instance == null) {
            instance = new SpeechSynthesizer();
        }
        return instance;
    }

    public void setContext(Context context) {
    }

    public void setSpeechSynthesizerListener(SpeechSynthesizerListener listener) {
        this.listener = listener;
    }

    public int setAppId(String appId) {
        return 0;
    }

    public int setApiKey(String apiKey, String secretKey) {
        return 0;
    }

    /**
     * The key and value are ignored in this stub; the Baidu engine applies speaker, volume, speed
     * and pitch.
     */
    public int setParam(String key, String value) {
        return 0;
    }

    public AuthInfo auth(TtsMode mode) {
        return new AuthInfo();
    }

    public int initTts(TtsMode mode) {
        return 0;
    }

    /** Queues the utterance; its callbacks follow those of earlier ones. */
    public int speak(final String text) {
        final SpeechSynthesizerListener l = listener;
        final String id = String.valueOf(nextUtteranceId++);
        final int length = text == null ? 0 : text.length();
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSynthesizeStart(id);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSynthesizeDataArrived(id, new byte[0], length);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSynthesizeFinish(id);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSpeechStart(id);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSpeechProgressChanged(id, length);
            }
        });
        handler.post(new Runnable() {
            @Override
            public void run() {
                l.onSpeechFinish(id);
            }
        });
        return 0;
    }

    /** Drops every utterance not yet reported; no further callbacks for them. */
    public int stop() {
        handler.removeCallbacksAndMessages(null);
        return 0;
    }

    public int release() {
        stop();
        listener = null;
        synchronized (SpeechSynthesizer.class) {
            instance = null;
        }
        return 0;
    }
}
