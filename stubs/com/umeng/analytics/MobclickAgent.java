// Stand-in for Umeng analytics (com.umeng.umsdk:common): the served jar's bytecode does not pass the JVM's verifier,
// so it cannot load under Robolectric. Plain stand-in: keeps the page and event log in memory, sends nothing.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public class MobclickAgent {

    private static final List<String> LOG = Collections.synchronizedList(new ArrayList<>());

    /** What has been recorded, oldest first ("page:", "event:" entries). */
    public static List<String> log() {
        return LOG;
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }

    public static void onPageStart(String page) {
        LOG.add("page:" + page);
    }

    public static void onPageEnd(String page) {
    }

    public static void onEvent(Context context, String eventId) {
        LOG.add("event:" + eventId);
    }

    public static void onEvent(Context context, String eventId, Map<String, String> values) {
        LOG.add("event:" + eventId + values);
    }
}
