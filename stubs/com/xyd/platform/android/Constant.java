/*
 * Stand-in for the Xinyd platform SDK, which no registry serves: the activity it works from.
 */
package com.xyd.platform.android;

import android.app.Activity;

public class Constant {
    /** Set by Xinyd.init. */
    public static Activity activity;
}
