/*
 * Stand-in for the engine's bridge into Lua. Lua is not part of this project: each call writes
 * the handle and what Lua would receive to the log under TAG.
 */
package org.cocos2dx.lib;

import android.util.Log;

public class Cocos2dxLuaJavaBridge {
    public static final String TAG = "Cocos2dxLuaJavaBridge";

    public static int callLuaFunctionWithString(int luaFunctionId, String value) {
        Log.i(TAG, luaFunctionId + " <- " + value);
        return 0;
    }

    public static int releaseLuaFunction(int luaFunctionId) {
        Log.i(TAG, luaFunctionId + " released");
        return 0;
    }
}
