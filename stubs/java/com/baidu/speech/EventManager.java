// Stand-in (stubs/) for the Baidu speech recogniser. After "asr.start" it reports on the main
// looper asr.ready, then for a sentence handed by EventManagerFactory.setTestSentences asr.begin,
// asr.partial (partial_result, then final_result), asr.end and a successful asr.finish; without one,
// asr.finish with a no-speech error. "asr.stop" lets reported results arrive; "asr.cancel" drops
// those not yet delivered.
package com.baidu.speech;

import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Collections;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class EventManager {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private final List<EventListener> listeners = new ArrayList<EventListener>();

    EventManager() {
    }

    public synchronized void registerListener(EventListener listener) {
        listeners.add(listener);
    }

    public synchronized void unregisterListener(EventListener listener) {
        listeners.remove(listener);
    }

    public void send(String name, String params, byte[] data, int offset, int length) {
        if (name.equals("asr.start")) {
            String sentence = EventManagerFactory.takeTestSentence();
            post("asr.ready", "{}");
            if (sentence != null) {
                post("asr.begin", "{}");
                post("asr.partial", partialJson(sentence.substring(0, (sentence.length() + 1) / 2),
                        "partial_result"));
                post("asr.partial", partialJson(sentence, "final_result"));
                post("asr.end", "{}");
                post("asr.finish", finishJson(0, 0, "Speech Recognize success."));
            } else {
                post("asr.finish", finishJson(7, 7001, "No recognition result match."));
            }
        } else if (name.equals("asr.cancel")) {
            handler.removeCallbacksAndMessages(null);
        }
        // "asr.stop": the results are already on their way; nothing more is heard.
    }

    private void post(final String name, final String params) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                List<EventListener> current;
                synchronized (EventManager.this) {
                    current = new ArrayList<EventListener>(listeners);
                }
                for (EventListener listener : current) {
                    listener.onEvent(name, params, null, 0, 0);
                }
            }
        });
    }

    private static String partialJson(String text, String resultType) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("results_recognition", Collections.singletonList(text));
        json.put("result_type", resultType);
        json.put("best_result", text);
        return new JSONObject(json).toString();
    }

    private static String finishJson(int error, int subError, String desc) {
        Map<String, Object> json = new LinkedHashMap<String, Object>();
        json.put("error", error);
        json.put("sub_error", subError);
        json.put("desc", desc);
        return new JSONObject(json).toString();
    }
}
