/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: tracking events are logged.
 */
package com.xyd.platform.android;

import android.util.Log;

import java.util.Map;
import java.util.TreeMap;

public class XinydTracking {

    public static void tracking(String eventName, Map<String, Object> values) {
        Log.i(Xinyd.TAG, "tracking " + eventName + " " + new TreeMap<String, Object>(values));
    }
}
