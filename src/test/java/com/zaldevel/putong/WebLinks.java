package com.zaldevel.putong;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.os.Looper;
import android.webkit.WebView;

import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/** Test helper: the links of a server replacement page, and a tap on one (its WebViewClient's shouldOverrideUrlLoading). */
public final class WebLinks {
    /**
     * Matches only double-quoted href values; single-quoted or unquoted links are not found.
     */
    private static final Pattern HREF = Pattern.compile("href=\"([^\"]*)\"");

    /** The links of the page at url. */
    public static List<String> of(String url) throws IOException {
        HttpURLConnection c = (HttpURLConnection) new URL(url).openConnection();
        // Any status other than 200 fails, with the URL as the message.
        assertEquals(url, 200, c.getResponseCode());
        try (InputStream in = c.getInputStream()) {
            Matcher m = HREF.matcher(new String(in.readAllBytes(), StandardCharsets.UTF_8));
            List<String> links = new ArrayList<>();
            while (m.find()) links.add(m.group(1).replace("&amp;", "&"));
            return links;
        }
    }

    /** The first link of the page at url that contains part. */
    public static String find(String url, String part) throws IOException {
        // Goes in page order; throws AssertionError when no link contains part.
        for (String link : of(url)) if (link.contains(part)) return link;
        throw new AssertionError(part + " not linked from " + url);
    }

    /** Taps link in view: returns the screen started, or null when the view loaded the link itself. */
    public static Intent tap(Activity activity, WebView view, String link) {
        String shown = view.getUrl();
        // Calls the client directly. The link must be overridden (true), whether it opens a screen
        // or loads in the view.
        assertTrue(link, shadowOf(view).getWebViewClient().shouldOverrideUrlLoading(view, link));
        // Runs posted work so a started screen or a load is visible below.
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(activity).getNextStartedActivity();
        if (started == null) {
            assertEquals(link, view.getUrl());
            // Robolectric's WebView keeps no history of loads: record it as a real WebView does
            if (view.copyBackForwardList().getSize() == 0) shadowOf(view).pushEntryToHistory(shown);
            shadowOf(view).pushEntryToHistory(link);
        }
        return started;
    }

    /** The app's screen that takes a zhappurl:// link handed on as ACTION_VIEW (the manifest's deep links). */
    public static String screen(Activity activity, Intent view, String link) {
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals(link, view.getDataString());
        // Resolves through the manifest's intent filters; null means no screen of the app takes
        // the link.
        ResolveInfo info = activity.getPackageManager().resolveActivity(view, 0);
        assertNotNull(link, info);
        return info.activityInfo.name;
    }
}
