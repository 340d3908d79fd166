/*
 * Stand-in for the Xinyd platform SDK (sign-in, accounts, Facebook, billing, ping reports), which
 * no registry serves. It logs what it is handed under TAG, answers from its inputs and pays
 * nothing. Every answer carries the code that setShortErrorCode last set, 0 unless a test set it.
 */
package com.xyd.platform.android;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.provider.MediaStore;
import android.util.Log;

import com.xyd.platform.android.exception.XinydCallMethodBeforeInitException;
import com.xyd.platform.android.exception.XinydLoginException;
import com.xyd.platform.android.fb.FacebookInterface;
import com.xyd.platform.android.model.XinydUser;

import java.io.File;
import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.LinkedHashSet;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Xinyd {
    public static final String TAG = "Xinyd";

    private static final int PING_TIMEOUT_MS = 1000;

    private static final int REQUEST_GALLERY = 0x5801;

    private static final int REQUEST_CAMERA = 0x5802;

    private static boolean initialised = false;

    private static int shortErrorCode = 0;

    private static final Set<String> boundTpTypes = new LinkedHashSet<String>();

    private static OnHeadPortraitListener headPortraitListener;

    private static int headPortraitRequest;

    private static File photoFile;

    public interface XydLoginListener {
        void onFail(int errorCode, String message);

        void onException(XinydLoginException e);

        void onComplete(XinydResponse response, XinydUser user);
    }

    public interface GetBindedTpTypesListener {
        void onFailed(int errorCode, String message);

        void onComplete(String bindInfo);
    }

    public interface TpBindListener {
        void onFailed(int errorCode, String message, String extraMessage);

        void onException(int errorCode, Exception e);

        void onComplete(String bindInfo);
    }

    public interface OnReportPingResultListener {
        void onComplete(JSONArray result);
    }

    public interface OnHeadPortraitListener {
        void onNoSDCard();

        void onFailed();

        void onComplete(String path);
    }

    /** The code that every later answer carries. Only tests call it. */
    public static void setShortErrorCode(int code) {
        shortErrorCode = code;
    }

    public static void init(Activity activity, int gameID, String lang, int platform, String appID,
            String appSecret, boolean debugMode, String mode, String packageName,
            String resourcePackageName) {
        initialised = true;
        Constant.activity = activity;
        boundTpTypes.clear();
        Log.i(TAG, "init " + gameID + " " + lang + " " + platform + " mode=" + mode + " package="
                + packageName + " resourcePackage=" + resourcePackageName);
    }

    private static void handed(String call) throws XinydCallMethodBeforeInitException {
        if (!initialised) {
            throw new XinydCallMethodBeforeInitException(call + " before Xinyd.init");
        }
        Log.i(TAG, call);
    }

    private static XinydResponse response() {
        return new XinydResponse(shortErrorCode);
    }

    public static void startup() throws XinydCallMethodBeforeInitException {
        handed("startup");
    }

    public static void selectServer(int serverID) throws XinydCallMethodBeforeInitException {
        handed("selectServer " + serverID);
    }

    public static void createPlayer(int serverID, String playerID, String playerName) {
        Log.i(TAG, "createPlayer " + serverID + " " + playerID + " " + playerName);
    }

    public static void xinydOnCreate(Bundle savedInstanceState) throws XinydCallMethodBeforeInitException {
        handed("xinydOnCreate " + savedInstanceState);
    }

    public static void xinydOnStart() throws XinydCallMethodBeforeInitException {
        handed("xinydOnStart");
    }

    public static void xinydOnResume() throws XinydCallMethodBeforeInitException {
        handed("xinydOnResume");
    }

    public static void xinydOnPause() throws XinydCallMethodBeforeInitException {
        handed("xinydOnPause");
    }

    public static void xinydOnStop() throws XinydCallMethodBeforeInitException {
        handed("xinydOnStop");
    }

    public static void xinydOnRestart() throws XinydCallMethodBeforeInitException {
        handed("xinydOnRestart");
    }

    public static void xinydOnNewIntent(Intent intent) throws XinydCallMethodBeforeInitException {
        handed("xinydOnNewIntent " + intent);
    }

    /**
     * Hands a picker's result back to the head-portrait listener that started it.
     */
    public static void xinydOnActivityResult(int requestCode, int resultCode, Intent data)
            throws XinydCallMethodBeforeInitException {
        handed("xinydOnActivityResult " + requestCode + " " + resultCode + " " + data);
        OnHeadPortraitListener listener = headPortraitListener;
        if (listener == null || requestCode != headPortraitRequest) {
            return;
        }
        headPortraitListener = null;
        String path = null;
        if (resultCode == Activity.RESULT_OK) {
            if (requestCode == REQUEST_CAMERA) {
                path = photoFile.getPath();
            } else if (data != null && data.getData() != null) {
                path = data.getData().getPath();
            }
        }
        if (path == null) {
            listener.onFailed();
        } else {
            listener.onComplete(path);
        }
    }

    public static void showLoginView(boolean option, XydLoginListener listener, boolean option2) {
        Log.i(TAG, "showLoginView " + option + " " + option2);
        listener.onComplete(response(), new XinydUser());
    }

    public static void login(XydLoginListener listener, boolean option) {
        Log.i(TAG, "login " + option);
        listener.onComplete(response(), new XinydUser());
    }

    /**
     * Answers the JSON array of the types bound since init.
     */
    public static void getCurrentUserBindedTpTypes(GetBindedTpTypesListener listener)
            throws XinydCallMethodBeforeInitException {
        handed("getCurrentUserBindedTpTypes");
        if (shortErrorCode != 0) {
            listener.onFailed(shortErrorCode, "error " + shortErrorCode);
        } else {
            listener.onComplete(new JSONArray(boundTpTypes).toString());
        }
    }

    public static void tpBind(String tpType, TpBindListener listener)
            throws XinydCallMethodBeforeInitException {
        handed("tpBind " + tpType);
        if (shortErrorCode != 0) {
            listener.onFailed(shortErrorCode, "error " + shortErrorCode, tpType);
        } else {
            boundTpTypes.add(tpType);
            listener.onComplete(new JSONArray(boundTpTypes).toString());
        }
    }

    public static void isUidBindToFb(Context context, FacebookInterface.FbIsBindListener listener) {
        listener.onComplete(response());
    }

    public static void bind(Context context, FacebookInterface.OnBindCompleteListener listener) {
        listener.onComplete(response());
    }

    /**
     * Answers the friends it was handed as the selected ones.
     */
    public static void invite(Context context, FacebookInterface.InviteCompleteListener listener,
            String[] friendIDs, String message) {
        Log.i(TAG, "invite " + Arrays.toString(friendIDs) + " " + message);
        listener.onComplete(response(), Arrays.asList(friendIDs));
    }

    public static void fbShare(Context context, String desc, String link, String title, String img,
            FacebookInterface.OnFbPublishListener listener) {
        Log.i(TAG, "fbShare " + desc + " " + link + " " + title + " " + img);
        listener.onComplete(response());
    }

    public static void showFacebookPlatform(String link, String id)
            throws XinydCallMethodBeforeInitException {
        handed("showFacebookPlatform " + link + " " + id);
        Constant.activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(link)));
    }

    public static void pickupGallery(int gameCodeOfHead, OnHeadPortraitListener listener) {
        startHeadPortrait(new Intent(Intent.ACTION_PICK).setType("image/*"), REQUEST_GALLERY, listener);
    }

    public static void takePhoto(int gameCodeOfHead, OnHeadPortraitListener listener) {
        photoFile = new File(Constant.activity.getExternalFilesDir(Environment.DIRECTORY_PICTURES),
                "head_" + gameCodeOfHead + ".jpg");
        startHeadPortrait(new Intent(MediaStore.ACTION_IMAGE_CAPTURE)
                .putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(photoFile)), REQUEST_CAMERA, listener);
    }

    private static void startHeadPortrait(Intent intent, int requestCode, OnHeadPortraitListener listener) {
        if (!Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState())) {
            listener.onNoSDCard();
            return;
        }
        headPortraitListener = listener;
        headPortraitRequest = requestCode;
        Constant.activity.startActivityForResult(intent, requestCode);
    }

    private static Socket connect(String host, String port) throws IOException {
        Socket socket = new Socket();
        try {
            socket.connect(new InetSocketAddress(host, Integer.parseInt(port)), PING_TIMEOUT_MS);
            return socket;
        } catch (IOException | RuntimeException e) {
            socket.close();
            throw e;
        }
    }

    /**
     * Times a TCP connect to each "host:port" and answers one object per address with its time in
     * milliseconds, -1 where it can't be reached.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String[] addresses,
            boolean isGameClicked, OnReportPingResultListener listener) {
        Log.i(TAG, "ping " + Arrays.toString(addresses) + " " + isGameClicked);
        JSONArray result = new JSONArray();
        for (String address : addresses) {
            long time = -1;
            long start = System.nanoTime();
            int colon = address.lastIndexOf(':');
            try (Socket socket = connect(address.substring(0, colon), address.substring(colon + 1))) {
                time = (System.nanoTime() - start) / 1000000;
            } catch (IOException | RuntimeException e) {
                Log.i(TAG, address + " unreachable: " + e);
            }
            try {
                result.put(new JSONObject().put("address", address).put("time", time));
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        listener.onComplete(result);
    }

    /**
     * Sends the message to url:port.
     */
    public static void reportMessageToBackupPlatformWithPingAddress(String message, String url,
            String port) throws XinydCallMethodBeforeInitException {
        handed("report to " + url + ":" + port);
        try (Socket socket = connect(url, port)) {
            socket.getOutputStream().write(message.getBytes(StandardCharsets.UTF_8));
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    public static void shutdownPingAction() {
        Log.i(TAG, "shutdownPingAction");
    }

    public static void transversalPay(Activity activity, String serverID, String giftbagID, String name,
            String price, String extra1, String extra2, boolean isOn, boolean isDouble,
            String channelID, String extra3) {
        Log.i(TAG, "transversalPay " + Arrays.asList(serverID, giftbagID, name, price, extra1, extra2,
                isOn, isDouble, channelID, extra3) + " unpaid");
    }

    public static void doPurchase(Context context, String channelID, String serverID, boolean isOn,
            boolean isNormalMode, String productID, int[] packageIDs, int[] giftbagIDs, String newIDs)
            throws XinydCallMethodBeforeInitException {
        handed("doPurchase " + channelID + " " + serverID + " " + isOn + " " + isNormalMode + " "
                + productID + " " + Arrays.toString(packageIDs) + " " + Arrays.toString(giftbagIDs)
                + " " + newIDs + " unpaid");
    }
}
