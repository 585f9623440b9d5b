// Plain stand-in for Baidu mobile statistics (com.baidu.mobstat.StatService), an analytics service the app
// only configures at start-up: nothing is recorded or sent, and nothing reads a result.
package com.baidu.mobstat;

import android.content.Context;

public class StatService {

    public static void setDebugOn(boolean debugOn) {
    }

    public static void setAppKey(String appKey) {
    }

    public static void setStartType(boolean startType) {
    }

    public static void autoTrace(Context context) {
    }
}
