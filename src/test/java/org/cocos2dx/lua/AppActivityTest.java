/*
 * Checks AppActivity's start-up, lifecycle forwarding and Lua bridge calls by comparing logged
 * messages against exact expected strings and list positions. Every read of the log first idles
 * the main looper, so answers the activity posts to the main thread have arrived before they are
 * compared. The failure code is static state in the Xinyd stub that each test may set and
 * resetCode clears afterwards. Start-up leaves five SDK lines, so index 5 is the first line a
 * test's own calls produce. A Lua answer is found by its handle in lines of the form "handle <-
 * value" and "handle released".
 */
package org.cocos2dx.lua;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Environment;
import android.os.Looper;

import com.game168.zombie.XYDApplication;
import com.xyd.platform.android.Xinyd;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.cocos2dx.lib.Cocos2dxLuaJavaBridge;
import org.json.JSONArray;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowWifiInfo;
import org.robolectric.util.ReflectionHelpers;

/**
 * Starts AppActivity as Android does and calls its static methods as Lua does. What Lua receives
 * is read from the Cocos2dxLuaJavaBridge log, what the SDK is handed from the Xinyd log.
 */
@RunWith(RobolectricTestRunner.class)
public class AppActivityTest {

    @Implements(AppActivity.class)
    public static class LandscapeNative extends ShadowActivity {
        @Implementation
        protected static boolean nativeIsLandScape() {
            return true;
        }
    }

    /**
     * Runs after every test, because the error code lives in a static field of the Xinyd stub and
     * a failure code set by one test would otherwise still be in force in the next.
     */
    @After
    public void resetCode() {
        Xinyd.setShortErrorCode(0);
    }

    /**
     * setup() takes the activity through create, start, post-create, resume and visible, which is
     * when the SDK init and the three lifecycle calls checked in startInitialisesTheSdk are
     * logged.
     */
    private static ActivityController<AppActivity> start() {
        return Robolectric.buildActivity(AppActivity.class).setup();
    }

    /**
     * Idling first runs whatever the activity posted to the main looper, so its log lines are
     * present; the messages come back in the order they were logged.
     */
    private static List<String> logs(String tag) {
        shadowOf(Looper.getMainLooper()).idle();
        List<String> messages = new ArrayList<String>();
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(tag)) {
            messages.add(item.msg);
        }
        return messages;
    }

    private static List<String> lua() {
        return logs(Cocos2dxLuaJavaBridge.TAG);
    }

    private static List<String> sdk() {
        return logs(Xinyd.TAG);
    }

    /** The last value that Lua received on the handle, checking that the handle was released. */
    private static String answer(int handle) {
        List<String> lua = lua();
        String value = null;
        for (int i = 0; i < lua.size(); i++) {
            // The prefix includes the space after the handle, so handle 1 does not match "11 <- ".
            // Each match overwrites value, so the last answer wins, and each must have its release
            // line somewhere after it: with ["3 <- 9", "3 released"] handle 3 gives "9". A handle
            // with no answer gives null.
            if (lua.get(i).startsWith(handle + " <- ")) {
                value = lua.get(i).substring((handle + " <- ").length());
                assertTrue(lua.subList(i, lua.size()).contains(handle + " released"));
            }
        }
        return value;
    }

    private static Object mainActivity() {
        // The field is private and XYDApplication only offers a setter, so it is read by
        // reflection.
        return ReflectionHelpers.getStaticField(XYDApplication.class, "mainActivity");
    }

    @Test
    public void startInitialisesTheSdk() {
        // Expects sensor portrait by default, the activity registered as main, the Lua library
        // load logged, and the SDK to see init followed by startup and the create, start and
        // resume calls, in that order.
        AppActivity activity = start().get();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, activity.getRequestedOrientation());
        assertSame(activity, mainActivity());
        assertTrue(logs("Cocos2dxActivity").contains("loaded cocos2dlua"));
        assertEquals(Arrays.asList("init 118 en_EN 29 mode=anonymous_only package=com.game168.zombie"
                + " resourcePackage=com.game168.zombie", "startup", "xinydOnCreate null",
                "xinydOnStart", "xinydOnResume"), sdk());
    }

    @Test
    @Config(shadows = LandscapeNative.class)
    public void nativeLandscapeSetsLandscape() {
        // With the landscape shadow in place, the requested orientation is expected to switch to
        // sensor landscape.
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE, start().get().getRequestedOrientation());
    }

    @Test
    public void lifecycleReachesTheSdk() {
        // Pausing must clear the main activity and resuming must set it again. The seven calls
        // made here must fill positions 5 to 11, right after start-up's five lines. Request code 3
        // with RESULT_OK (-1) and no data must reach the SDK as "3 -1 null".
        ActivityController<AppActivity> controller = start();
        controller.pause();
        assertNull(mainActivity());
        controller.stop().restart().resume().newIntent(new Intent("next"));
        assertSame(controller.get(), mainActivity());
        controller.get().startActivityForResult(new Intent("x"), 3);
        shadowOf(controller.get()).receiveResult(new Intent("x"), Activity.RESULT_OK, null);
        assertEquals(Arrays.asList("xinydOnPause", "xinydOnStop", "xinydOnRestart", "xinydOnStart",
                "xinydOnResume", "xinydOnNewIntent Intent { act=next }", "xinydOnActivityResult 3 -1 null"),
                sdk().subList(5, 12));
    }

    @Test
    public void localAddressIsTheWifiAddressAtStart() throws Exception {
        WifiManager wifi = (WifiManager) RuntimeEnvironment.getApplication().getSystemService(Context.WIFI_SERVICE);
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByAddress(new byte[] {10, 1, 2, 3}));
        shadowOf(wifi).setConnectionInfo(info);
        start();
        assertEquals("10.1.2.3", AppActivity.getLocalIpAddress());
    }

    @Test
    public void sdkInitFromLuaInNormalMode() {
        start();
        // A second init from Lua in normal mode must be the first line after start-up, at index 5,
        // with its startup at index 6.
        AppActivity.xydSdkInit(false);
        assertTrue(sdk().get(5).contains(" mode=normal package=com.game168.zombie resourcePackage=com.game168.zombie"));
        assertEquals("startup", sdk().get(6));
    }

    @Test
    public void selectServerReachesTheSdk() {
        start();
        AppActivity.xydSelectServer(7);
        assertEquals("selectServer 7", sdk().get(5));
    }

    @Test
    public void createPlayerReachesTheSdk() {
        start();
        AppActivity.xydCreatePlayer(7, "p1", "Ann");
        assertEquals("createPlayer 7 p1 Ann", sdk().get(5));
    }

    private static void assertTokenAndSid() {
        // Handles 1 and 2 must each get a 36-character value, and the two values must differ.
        String token = answer(1);
        String sid = answer(2);
        assertEquals(36, token.length());
        assertEquals(36, sid.length());
        assertFalse(token.equals(sid));
    }

    @Test
    public void loginViewSendsTokenAndSid() {
        start();
        // No accounts are bound after start-up, so handle 4 of xydGetBinded is expected to get the
        // empty string.
        AppActivity.showLoginView(1, 2, 3);
        AppActivity.xydGetBinded(4);
        assertTokenAndSid();
        assertEquals("", answer(4));
    }

    @Test
    public void loginSendsTokenAndSid() {
        start();
        AppActivity.xyLogin(1, 2);
        assertTokenAndSid();
    }

    @Test
    public void newLoginSendsTokenAndSidThenInitialisesPay() {
        start();
        // On success, failure handle 3 gets no answer at all, and the pay setup for google must
        // follow the login.
        AppActivity.xydNewLogin(1, 2, 3);
        assertTokenAndSid();
        assertNull(answer(3));
        assertTrue(sdk().contains("initPayParams google"));
    }

    @Test
    public void loginCodesOtherThanZeroAreNotSuccess() {
        start();
        // With code 9, neither login path counts as success: failure handles 3 and 6 each get "9"
        // once and are released, and these four lines are the whole Lua log, so token and sid
        // handles get nothing.
        Xinyd.setShortErrorCode(9);
        AppActivity.xydNewLogin(1, 2, 3);
        AppActivity.showLoginView(4, 5, 6);
        assertEquals("9", answer(3));
        assertEquals(Arrays.asList("3 <- 9", "3 released", "6 <- 9", "6 released"), lua());
        assertFalse(sdk().contains("initPayParams google"));
    }

    @Test
    public void bindingThenBindedAccounts() {
        start();
        // Before binding, handle 1 gets ""; after the two binding calls, which between them must
        // bind fb and google, the bound-accounts answer on handle 4 is "1".
        AppActivity.xydGetBinded(1);
        assertEquals("", answer(1));
        AppActivity.xydBinding(true, 2, 3);
        AppActivity.xydBinding(false, 2, 3);
        assertEquals("", answer(2));
        AppActivity.xydGetBinded(4);
        assertEquals("1", answer(4));
        assertTrue(sdk().containsAll(Arrays.asList("tpBind fb", "tpBind google")));
    }

    @Test
    public void bindFailuresReachOnlyTheFailureHandle() {
        start();
        // With code 5, only failure handle 3 hears of the bind, as "error 5"; the xydGetBinded
        // call that follows adds no line at all to the Lua log.
        Xinyd.setShortErrorCode(5);
        AppActivity.xydBinding(true, 2, 3);
        AppActivity.xydGetBinded(4);
        assertEquals(Arrays.asList("3 <- error 5", "3 released"), lua());
    }

    @Test
    public void trackingLeavesOutNulls() {
        start();
        // Arguments after the event name map by position to af_param_1 onward. The nulls in
        // positions 3 and 5 must be left out of the map rather than sent; the stub logs the map
        // through a TreeMap, so keys appear sorted.
        AppActivity.tracking("level_up", "u1", "s1", null, "Ann", null, "x");
        assertTrue(sdk().contains("tracking level_up {af_param_1=u1, af_param_2=s1, af_param_4=Ann, af_param_6=x}"));
    }

    private static void assertCodes(Runnable call, int handle, int[] codes, String... expected) {
        // Sets the SDK code before each call and checks the handle's last answer against the
        // expected value at the same index; the assertion message names the code.
        for (int i = 0; i < codes.length; i++) {
            Xinyd.setShortErrorCode(codes[i]);
            call.run();
            assertEquals("code " + codes[i], expected[i], answer(handle));
        }
    }

    @Test
    public void facebookBoundCodes() {
        start();
        // Expected mapping: 0 to "0", 331 to "-2", 8512 to "-4", and 7, a code not in the list, to
        // "-1".
        assertCodes(() -> AppActivity.xydIsBindToFb(1), 1, new int[] {0, 331, 8512, 7}, "0", "-2", "-4", "-1");
    }

    @Test
    public void facebookBindCodes() {
        start();
        // Expected mapping: 0 to "0", 4411 to "4", 4412 to "5", 4413 to "-1", 4414 to "2", 8496 to
        // "-3", and the unlisted 7 to "-1".
        assertCodes(() -> AppActivity.xydFBBind(1, 2), 1, new int[] {0, 4411, 4412, 4413, 4414, 8496, 7},
                "0", "4", "5", "-1", "2", "-3", "-1");
    }

    @Test
    public void inviteSendsCodeAndLengthPrefixedIds() {
        start();
        // The friend string is a run of three-digit lengths, each followed by that many
        // characters: "005abcde003xyz" gives abcde and xyz. Lua gets the code, a colon, then the
        // ids joined by &.
        AppActivity.xydInviteFBFriends("005abcde003xyz", 1, 2, "come");
        assertEquals("0:abcde&xyz", answer(1));
        assertTrue(sdk().contains("invite [abcde, xyz] come"));
    }

    @Test
    public void inviteDropsShortRemainderAndMapsCodes() {
        start();
        // Here "003" has no characters after it, so only abcde is kept. Codes 346, 4445 and 4446
        // all answer 2, and 7 answers -1, each followed by the kept id.
        assertCodes(() -> AppActivity.xydInviteFBFriends("005abcde003", 1, 2, "m"), 1,
                new int[] {346, 4445, 4446, 7}, "2:abcde", "2:abcde", "2:abcde", "-1:abcde");
    }

    @Test
    public void shareAnswersOnlyOnSuccess() {
        start();
        // Success gives "" on handle 1; with code 3, handle 2 gets no line at all, so answer
        // returns null.
        AppActivity.fbShare(1, "d", "l", "t", "i");
        assertEquals("", answer(1));
        Xinyd.setShortErrorCode(3);
        AppActivity.fbShare(2, "d", "l", "t", "i");
        assertNull(answer(2));
    }

    @Test
    public void facebookPageIsShown() {
        AppActivity activity = start().get();
        // fbPraise must start a VIEW intent for the link on the running activity; the id is not
        // checked.
        AppActivity.fbPraise("https://www.facebook.com/page", "id");
        Intent shown = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, shown.getAction());
        assertEquals("https://www.facebook.com/page", shown.getDataString());
    }

    @Test
    public void pingAnswersEachAddress() throws Exception {
        start();
        int closed;
        // This server is closed as soon as its port is read, so nothing is listening there and a
        // connect to it is expected to fail; the second server stays open. The ping string joins
        // host:port pairs with |, and the JSON answer keeps that order: the open port gets a time
        // of at least 0 and the closed one gets -1.
        try (ServerSocket gone = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = gone.getLocalPort();
        }
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppActivity.xydPing("127.0.0.1:" + server.getLocalPort() + "|127.0.0.1:" + closed, true, 1);
            JSONArray result = new JSONArray(answer(1));
            assertEquals(2, result.length());
            assertEquals("127.0.0.1:" + server.getLocalPort(), result.getJSONObject(0).getString("address"));
            assertTrue(result.getJSONObject(0).getLong("time") >= 0);
            assertEquals(-1, result.getJSONObject(1).getLong("time"));
        }
    }

    @Test
    public void pingOneSendsTheMessage() throws Exception {
        start();
        try (ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            AppActivity.xydPingOne("hello", "127.0.0.1", String.valueOf(server.getLocalPort()));
            // With a backlog of 1 the connection can complete before accept() is called.
            // readAllBytes reads until the sender closes its side, so the whole message must
            // arrive as UTF-8 "hello".
            try (Socket peer = server.accept()) {
                assertEquals("hello", new String(peer.getInputStream().readAllBytes(), "UTF-8"));
            }
        }
    }

    @Test
    public void shutdownPingStopsTheSdk() {
        start();
        // Only checks that the SDK's shutdownPingAction is called.
        AppActivity.xydShutdownPing();
        assertTrue(sdk().contains("shutdownPingAction"));
    }

    @Test
    public void newPurchaseIsHandedOnUnpaid() {
        start();
        // Read against the stub's argument order, this is server 5, gift bag gift9, name Gems,
        // price 0.99, two empty extras, on true, double false, channel 2 and an empty last extra;
        // the 8 does not appear, and "unpaid" is the stub's own suffix.
        AppActivity.xydNewPurchase(2, 5, true, 8, "gift9", false, "0.99", "Gems");
        assertTrue(sdk().contains("transversalPay [5, gift9, Gems, 0.99, , , true, false, 2, ] unpaid"));
    }

    @Test
    public void purchasesParsePipeSeparatedIds() {
        start();
        // Read against the stub's argument order: channel 2, server 5, productID and giftbagIDs
        // null, "3|7" split on | into the int array [3, 7], and "4|5" reaching the SDK as the
        // string "[4,5]".
        AppActivity.xydPurchases(2, 5, true, 8, true, "3|7", "4|5");
        assertTrue(sdk().contains("doPurchase 2 5 true true null [3, 7] null [4,5] unpaid"));
    }

    @Test
    public void purchasesWithEmptyOrNonNumericIds() {
        start();
        // An empty id string gives a single 0 rather than an empty array, while empty new ids give
        // "[]". A non-numeric id lets NumberFormatException out to the caller, and doPurchase is
        // still logged only once.
        AppActivity.xydPurchases(2, 5, true, 8, true, "", "");
        assertTrue(sdk().contains("doPurchase 2 5 true true null [0] null [] unpaid"));
        try {
            AppActivity.xydPurchases(2, 5, true, 8, true, "3|x", "4");
            fail();
        } catch (NumberFormatException expected) {
            assertEquals(1, sdk().stream().filter(s -> s.startsWith("doPurchase")).count());
        }
    }

    @Test
    public void purchaseFinishLogsTheIds() {
        start();
        // Each id split from "4|5" is logged under the tag "newIDs[i] =", so the messages are the
        // bare ids.
        AppActivity.xydPurchaseFinish("4|5");
        assertEquals(Arrays.asList("4", "5"), logs("newIDs[i] ="));
    }

    /** Answers the picker that the activity started last, and returns the picker's intent. */
    private static Intent pickerReturns(Activity activity, int resultCode, Intent data) {
        // getNextStartedActivityForResult removes the intent it returns, so each call answers the
        // next picker. receiveResult hands the result on with that intent's request code.
        Intent picker = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(picker, resultCode, data);
        return picker;
    }

    @Test
    public void galleryPickSendsThePath() {
        AppActivity activity = start().get();
        // Storage is mounted after start() but before the pick; the path of the returned file URI,
        // /sdcard/a.jpg, is what handle 6 must get.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity.xydPickupGallery(1, 6);
        Intent pick = pickerReturns(activity, Activity.RESULT_OK, new Intent().setData(Uri.parse("file:///sdcard/a.jpg")));
        assertEquals(Intent.ACTION_PICK, pick.getAction());
        assertEquals("/sdcard/a.jpg", answer(6));
    }

    @Test
    public void cameraPhotoSendsThePath() {
        AppActivity activity = start().get();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The camera returns no data; the path comes from the file made for the first argument, 1,
        // so it ends in head_1.jpg.
        AppActivity.xydTakePhoto(1, 6);
        pickerReturns(activity, Activity.RESULT_OK, null);
        assertTrue(answer(6).endsWith("/head_1.jpg"));
    }

    @Test
    public void headPortraitCancelledOrNoStorageGivesFalse() {
        AppActivity activity = start().get();
        // Storage is not mounted yet, so taking a photo must answer "FALSE" on handle 5. The log
        // is still empty before answer() idles the looper, so that answer is posted rather than
        // given inside the call. After the cancelled gallery pick, only handle 5's two lines are
        // in the log, since handle 6's answer also waits on the looper.
        AppActivity.xydTakePhoto(1, 5);
        assertTrue(ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).isEmpty());
        assertEquals("FALSE", answer(5));
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        AppActivity.xydPickupGallery(1, 6);
        pickerReturns(activity, Activity.RESULT_CANCELED, null);
        assertEquals(2, ShadowLog.getLogsForTag(Cocos2dxLuaJavaBridge.TAG).size());
        assertEquals("FALSE", answer(6));
    }

    @Test
    public void expansionFileIsFoundOnMountedStorage() throws Exception {
        // The path is checked three times: unmounted with the directory present, mounted without
        // the file, and mounted with the file. Only the last must return the file's path; the
        // other two give "".
        start();
        File dir = new File(Environment.getExternalStorageDirectory(), "Android/obb/com.game168.zombie");
        assertTrue(dir.mkdirs());
        File obb = new File(dir, "main.1.com.game168.zombie.obb");
        assertEquals("", AppActivity.getAPKExpansionFile());
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        assertEquals("", AppActivity.getAPKExpansionFile());
        assertTrue(obb.createNewFile());
        assertEquals(obb.getPath(), AppActivity.getAPKExpansionFile());
    }

    @Test
    public void channelIsZero() {
        // getChannel is expected to give 0 after a normal start.
        start();
        assertEquals(0, AppActivity.getChannel());
    }
}
