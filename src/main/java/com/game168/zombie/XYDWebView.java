package com.game168.zombie;

import android.app.Activity;

/**
 * Holds the activity that the game's web views belong to. AppActivity hands it on in onCreate.
 */
public class XYDWebView {
    private static Activity owner;

    public static void setOwner(Activity activity) {
        owner = activity;
    }
}
