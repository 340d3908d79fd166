/*
 * Stand-in for the Java side of the Cocos2d-x engine: no GL view and no native game library are
 * part of this project. It keeps the activity for getContext(), calls onLoadNativeLibraries()
 * from onCreate as the engine does, and runs GL-thread work on the main looper, in order.
 */
package org.cocos2dx.lib;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

public class Cocos2dxActivity extends Activity {
    private static final String TAG = "Cocos2dxActivity";

    private static Context sContext = null;

    private final Handler glHandler = new Handler(Looper.getMainLooper());

    public static Context getContext() {
        return sContext;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        sContext = this;
        onLoadNativeLibraries();
    }

    /**
     * Loads the game library named by the "android.app.lib_name" meta-data.
     */
    protected void onLoadNativeLibraries() {
        try {
            String libName = getPackageManager()
                    .getApplicationInfo(getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("android.app.lib_name");
            System.loadLibrary(libName);
            Log.i(TAG, "loaded " + libName);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void runOnGLThread(Runnable runnable) {
        glHandler.post(runnable);
    }
}
