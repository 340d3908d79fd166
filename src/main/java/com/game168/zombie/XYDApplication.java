package com.game168.zombie;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

/**
 * The game's Application, named in the manifest. It keeps the application context from its start
 * and the activity that AppActivity registers as main.
 */
public class XYDApplication extends Application {
    private static Context appContext;

    private static Activity mainActivity;

    @Override
    public void onCreate() {
        super.onCreate();
        appContext = getApplicationContext();
    }

    public static Context getAppContext() {
        return appContext;
    }

    /**
     * AppActivity sets itself in onCreate and onResume and passes null in onPause.
     */
    public static void setMainActivity(Activity activity) {
        mainActivity = activity;
    }
}
