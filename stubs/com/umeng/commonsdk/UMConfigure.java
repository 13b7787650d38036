// Stand-in for Umeng's UMConfigure (com.umeng.umsdk:common), whose bytecode does not pass the JVM's verifier.
// Plain stand-in: remembers the app key and channel.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    private static String appKey;
    private static String channel;

    public static void preInit(Context context, String key, String channelName) {
        appKey = key;
        channel = channelName;
    }
}
