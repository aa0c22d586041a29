package com.zaldevel.putong;

import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.support.v4.content.FileProvider;

import org.robolectric.util.ReflectionHelpers;

import java.io.IOException;
import java.io.UncheckedIOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.time.Duration;
import java.util.HashMap;
import java.util.function.BooleanSupplier;

import stubserver.PutongServer;

/**
 * Test helper: one server replacement per JVM, pointed at by app.homepage before the app's classes load;
 * it and the OSS stand-in share the bucket folder app.ossbucket (new for each JVM, under target/).
 */
public final class AppHarness {
    /**
     * One server for the whole JVM, shared by every test class.
     */
    private static PutongServer server;

    public static synchronized PutongServer server() {
        if (server == null) {
            try {
                System.setProperty("app.ossbucket", Files.createTempDirectory(Paths.get("target"), "oss").toAbsolutePath().toString());
            } catch (IOException e) {
                throw new UncheckedIOException(e);
            }
            // Port 0 lets the system pick a free port.
            server = PutongServer.start(0);
            // Set only after start, since the address is known only then.
            System.setProperty("app.homepage", server.homePage());
        }
        return server;
    }

    /** Runs the main looper (and its delayed messages) until the condition holds, while worker threads answer. */
    public static void await(BooleanSupplier condition) {
        // A 15 s deadline, so a condition that never holds fails the test.
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new AssertionError("timed out");
            // This runs main-looper messages due within the next 100 ms. The sleep gives worker
            // threads time to answer.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            try { Thread.sleep(20); } catch (InterruptedException e) { throw new AssertionError(e); }
        }
    }

    /** FileProvider keeps the folders it found for the whole JVM; each test has new ones, so it looks them up anew. */
    public static void freshFileProviderRoots() {
        // Emptying the static cache makes the next FileProvider lookup read the current folders.
        ReflectionHelpers.setStaticField(FileProvider.class, "sCache", new HashMap<>());
    }
}
