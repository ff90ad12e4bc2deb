// Stand-in for the live-pusher SDK's logger (the SDK is not available here): hands on to
// android.util.Log.
package org.webrtc.utils;

import android.util.Log;

public class AlivcLog {

    public static void d(String tag, String msg) {
        Log.d(tag, msg);
    }

    public static void w(String tag, String msg) {
        Log.w(tag, msg);
    }

    public static void e(String tag, String msg) {
        Log.e(tag, msg);
    }
}
