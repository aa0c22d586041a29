// Stand-in (stubs/) for the Baidu speech recognition factory: gives a recogniser with no
// microphone; only a test's own call hands it sentences to "hear".
package com.baidu.speech;

import android.content.Context;

import java.util.Arrays;
import java.util.LinkedList;

public class EventManagerFactory {

    private static final LinkedList<String> testSentences = new LinkedList<String>();

    /** The recogniser (the name, "asr" in this app, is not looked at). */
    public static EventManager create(Context context, String name) {
        return new EventManager();
    }

    /**
     * Test hook: replaces the sentences still waiting; each later "asr.start" (of any recogniser)
     * takes the first one and recognises it. With none waiting, a start hears no speech.
     * Called with no arguments, it clears them.
     */
    public static synchronized void setTestSentences(String... sentences) {
        testSentences.clear();
        testSentences.addAll(Arrays.asList(sentences));
    }

    /** The next sentence handed by setTestSentences, once; null when there is none. */
    static synchronized String takeTestSentence() {
        return testSentences.poll();
    }
}
