/*
 * Robolectric tests that drive MainActivity as its web page would: through URLs given to the
 * WebViewClient, calls on the JS bridge, broadcasts, key events and permission results. They check
 * the JavaScript sent back, toasts, dialogs, preferences and started intents. Update, payment and
 * order tests talk to ShopServer over HTTP, so they wait for background answers with idleUntil or
 * awaitStarted. Permission results are fed in by hand with the activity's request codes: 10000 for
 * location and 10001 for scanning.
 */
package com.quavera.wsp.shopsn;

import static android.Manifest.permission.*;
import static android.os.Looper.getMainLooper;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.*;
import android.content.*;
import android.content.pm.*;
import android.hardware.Camera;
import android.location.*;
import android.os.Bundle;
import android.provider.Settings;
import android.view.*;
import android.widget.*;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.quavera.wsp.shopsn.config.ApiUrls;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import cn.jpush.android.api.JPushInterface;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.*;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.security.Permission;
import java.time.Duration;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import shopserver.ShopServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest extends MainActivityHarness {
    /**
     * The order matters, because the scan test compares the requested array exactly.
     */
    private static final String[] SCAN = {CAMERA, WRITE_EXTERNAL_STORAGE, READ_EXTERNAL_STORAGE};
    private static final String[] LOCATION = {ACCESS_FINE_LOCATION, ACCESS_COARSE_LOCATION};

    /**
     * The main looper is idled first so that evaluateJavascript calls posted to the main thread
     * have run.
     */
    private String lastJs() {
        shadowOf(getMainLooper()).idle();
        return shadowOf(webView).getLastEvaluatedJavascript();
    }

    /**
     * Drives the chrome client the way a loading page would, with percent going up to 100.
     */
    private void progress(int percent) {
        shadowOf(webView).getWebChromeClient().onProgressChanged(webView, percent);
    }

    /**
     * peek leaves the intent queued and get then removes it, so each start is returned only once.
     */
    private Intent awaitStarted() throws InterruptedException {
        idleUntil(10000, () -> shadowOf(app).peekNextStartedActivity() != null);
        return shadowOf(app).getNextStartedActivity();
    }

    @Test
    public void startShowsShopPageInRefreshLayoutUntilLoaded() throws Exception {
        launch();
        assertTrue(webView.getParent() instanceof SmartRefreshLayout);
        // The loaded URL is shop.url plus /wap/, the same value ApiUrls.baseUrl shows in tv_test.
        assertEquals(System.getProperty("shop.url") + "/wap/", shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertNotNull(bridge());
        assertEquals(ApiUrls.baseUrl, ((EditText) activity.findViewById(R.id.tv_test)).getText().toString());
        // During loading the iv_main_back view is visible, and at 100% it is gone.
        progress(60);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.iv_main_back).getVisibility());
        progress(100);
        assertEquals(View.GONE, activity.findViewById(R.id.iv_main_back).getVisibility());
    }

    /**
     * Sends a down, move and up at x=50, dragging from y=10 down to toY.
     */
    private static void pull(SmartRefreshLayout layout, float toY) {
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 50, 10, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 10, MotionEvent.ACTION_MOVE, 50, toY, 0));
        layout.dispatchTouchEvent(MotionEvent.obtain(0, 20, MotionEvent.ACTION_UP, 50, toY, 0));
    }

    @Test
    public void pullDownPastThresholdReloadsUntilPageLoaded() throws Exception {
        launch();
        // A drag of 60 px (10 to 70) stays below the refresh threshold, so nothing reloads.
        pull((SmartRefreshLayout) webView.getParent(), 70);
        assertEquals(0, shadowOf(webView).getReloadInvocations());
        // A drag of 590 px triggers one reload, and the web view stays shifted down until the page
        // reports 100%.
        pull((SmartRefreshLayout) webView.getParent(), 600);
        assertEquals(1, shadowOf(webView).getReloadInvocations());
        assertTrue(webView.getTranslationY() > 0);
        progress(100);
        assertEquals(0, webView.getTranslationY(), 0);
    }

    @Test
    public void backGoesBackThenAsksThenExits() throws Exception {
        launch();
        KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
        // With history, back goes back in the page and the key is consumed.
        shadowOf(webView).setCanGoBack(true);
        assertTrue(activity.onKeyDown(KeyEvent.KEYCODE_BACK, back));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        shadowOf(webView).setCanGoBack(false);
        // The clock moves on 3 s so this press can't fall within 2 s of an earlier one and only
        // shows the exit toast.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(3));
        activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
        assertEquals("再按一次退出程序", ShadowToast.getTextOfLatestToast());
        // checkPermission allows everything, so the manager can be installed and later removed.
        // checkExit turns System.exit into a SecurityException that carries the status, so the JVM
        // keeps running.
        System.setSecurityManager(new SecurityManager() {
            public void checkPermission(Permission perm) {
            }

            public void checkExit(int status) {
                throw new SecurityException("exit " + status);
            }
        });
        try {
            activity.onKeyDown(KeyEvent.KEYCODE_BACK, back);
            fail("a second back within 2 s exits");
        } catch (SecurityException e) {
            assertEquals("exit 0", e.getMessage());
        } finally {
            // Removing the manager keeps the exit check out of later tests.
            System.setSecurityManager(null);
        }
    }

    @Test
    public void loadUrlBroadcastLoadsThatPage() throws Exception {
        launch();
        // setPackage limits the broadcast to this app, and its delivery is posted to the main
        // looper, hence the idle.
        app.sendBroadcast(new Intent("load_url").setPackage(app.getPackageName()).putExtra("url", "http://s/cart"));
        shadowOf(getMainLooper()).idle();
        assertEquals("http://s/cart", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void loginCheckKeepsUserAndKey() throws Exception {
        launch();
        // false means the login URL still loads in the page, but its us and ks values are saved as
        // u and k in user_info.
        assertFalse(navigate(ApiUrls.baseUrl + "index.php?ctl=Login&met=check&typ=e&us=alice&ks=k3y"));
        SharedPreferences user = app.getSharedPreferences(UserInfoPrefs.NAME, 0);
        assertEquals("alice k3y", user.getString("u", null) + " " + user.getString("k", null));
    }

    @Test
    public void appVersionGoesToPage() throws Exception {
        launch();
        bridge().acquireAppVersion();
        // The version name arrives quoted, as a JavaScript string argument.
        assertEquals("javascript:sendAppVersion(\"1.0\")", lastJs());
    }

    @Test
    public void clearCacheDeletesWebViewDiskCache() throws Exception {
        launch();
        // Both mkdirs and createNewFile must succeed. clearCache must then remove the whole
        // WebView directory, not just this file.
        File cached = new File(app.getCacheDir(), "WebView/Default/HTTP Cache/data_0");
        assertTrue(cached.getParentFile().mkdirs() && cached.createNewFile());
        bridge().clearCache();
        assertFalse(new File(app.getCacheDir(), "WebView").exists());
    }

    @Test
    public void pushRegistrationIdGoesToPage() throws Exception {
        launch();
        bridge().acquireJpushRegistrationID();
        // JPush must have an id, and the page gets that same id quoted.
        String id = JPushInterface.getRegistrationID(app);
        assertFalse(id.isEmpty());
        assertEquals("javascript:sendJpushRegistrationID(\"" + id + "\")", lastJs());
    }

    @Test
    public void resumeClearsPushCountAndNotifications() throws Exception {
        launch();
        NotificationManager notifications = app.getSystemService(NotificationManager.class);
        // A posted notification and a push count of 3 must both be cleared by onResume. The -1
        // default would show up if the key were gone instead of set to 0.
        notifications.notify(7, new Notification.Builder(app, "push").setSmallIcon(android.R.drawable.stat_notify_chat).build());
        SharedPrefs.put(app, "push", 3);
        // pause().resume() runs onResume a second time after launch.
        controller.pause().resume();
        assertEquals(0, app.getSharedPreferences(SharedPrefs.NAME, 0).getInt("push", -1));
        assertEquals(0, shadowOf(notifications).size());
    }

    @Test
    public void sharePopupShowsAtBottomAndCloses() throws Exception {
        launch();
        activity.showPopWindow(webView);
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        // The popup's gravity is read from the window layout params of its root view and must be
        // at the bottom.
        WindowManager.LayoutParams params = (WindowManager.LayoutParams) popup.getContentView().getRootView().getLayoutParams();
        assertEquals(Gravity.BOTTOM, params.gravity & Gravity.VERTICAL_GRAVITY_MASK);
        // tvTitle closes the popup just as btnCancel does, and the second call shows the same
        // PopupWindow again.
        popup.getContentView().findViewById(R.id.tvTitle).performClick();
        assertFalse(popup.isShowing());
        activity.showPopWindow(webView);
        assertTrue(popup.isShowing());
        popup.getContentView().findViewById(R.id.btnCancel).performClick();
        assertFalse(popup.isShowing());
    }

    @Test
    public void sharePageBoardHandsDecodedTextAndLinkToChosenApp() throws Exception {
        // A WeChat-package activity that accepts ACTION_SEND of text/plain, so the activity's
        // share intent has a target to resolve to.
        ComponentName weChat = new ComponentName("com.tencent.mm", "com.tencent.mm.ShareUI");
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND, "text/plain");
        send.addCategory(Intent.CATEGORY_DEFAULT);
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(weChat);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(weChat, send);
        launch();
        // The share page URL is taken over. Its percent-encoded title arrives decoded in the
        // shared text, followed by a space and url.
        assertTrue(navigate(ApiUrls.baseUrl + "share_toall.html?id=3&title=%E5%A5%BD%E7%89%A9%20%E6%8E%A8%E8%8D%90"
                + "&img=http://s/3.png&url=http://s/3"));
        ShadowAlertDialog board = shadowOf(ShadowAlertDialog.getLatestAlertDialog());
        // The items come in this order, so index 2 picks WEIXIN.
        assertArrayEquals(new String[]{"QQ", "QZONE", "WEIXIN", "WEIXIN_CIRCLE", "SINA"}, board.getItems());
        board.clickOnItem(2);
        Intent sent = shadowOf(app).getNextStartedActivity();
        assertEquals("好物 推荐 http://s/3", sent.getStringExtra(Intent.EXTRA_TEXT));
        // img travels as the thumb extra, and the toast names the chosen channel.
        assertEquals("http://s/3.png", sent.getStringExtra("thumb"));
        assertEquals("WEIXIN 分享成功啦", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void shareContentReachesEachChannelsPlatform() throws Exception {
        launch();
        // Channel n maps to platforms[n]. The trailing space stops "Wechat " from matching a
        // WechatMoments entry.
        String[] platforms = {"Wechat ", "WechatMoments ", "QQ ", "QZone "};
        for (int channel = 0; channel < 4; channel++) {
            bridge().shareContent("" + channel, "title" + channel, "text", "http://s/1.png", "http://s/1");
            // Each call adds one ShareSDK log entry, so entry number channel belongs to the call
            // just made.
            List<ShadowLog.LogItem> shared = ShadowLog.getLogsForTag("ShareSDK");
            assertTrue(shared.get(channel).msg.startsWith(platforms[channel]));
            assertTrue(shared.get(channel).msg.contains("title=title" + channel));
        }
    }

    @Test
    public void newerVersionShowsUpdateThatDownloadsApk() throws Exception {
        // Installed 1.9 against server 1.10. As text, 1.9 would sort higher, so a dialog here
        // shows the comparison is numeric.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionName = "1.9";
        ShopServer.version = "1.10";
        launch();
        awaitUpdateChecks(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(shadowOf(dialog).getMessage().toString().startsWith("新版本 1.10"));
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The first enqueued request must point at the server's APK for that version, and
        // ShopServer.start() yields the server's base URL.
        DownloadManager.Request apk = shadowOf(app.getSystemService(DownloadManager.class)).getRequest(0);
        assertEquals(ShopServer.start() + "/download/shopsn-1.10.apk", shadowOf(apk).getUri().toString());
        // A non-forced update closes after the click.
        assertFalse(dialog.isShowing());
    }

    @Test
    public void sameVersionOrServerErrorShowsNoUpdate() throws Exception {
        // The first launch meets the same version as the one installed. The second meets a 500
        // error with a newer version that would otherwise prompt. Both answers must be logged
        // before asserting that no dialog was ever shown.
        launch();
        awaitUpdateChecks(1);
        ShopServer.version = "9.9";
        ShopServer.errorCode = 500;
        launch();
        awaitUpdateChecks(2);
        assertNull(ShadowAlertDialog.getLatestAlertDialog());
    }

    @Test
    public void forcedUpdateCantBeDismissed() throws Exception {
        ShopServer.version = "2.0";
        ShopServer.forceUpdate = 1;
        launch();
        awaitUpdateChecks(1);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // For a forced update, back and outside taps can't cancel and the later button is hidden.
        // A click downloads once and leaves the dialog up.
        assertFalse(shadowOf(dialog).isCancelable());
        assertEquals(View.GONE, dialog.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertEquals(1, shadowOf(app.getSystemService(DownloadManager.class)).getRequestCount());
        assertTrue(dialog.isShowing());
    }

    /** WeChat as its SDK finds it: signed as the SDK checks, with its SDK version and pay entry. */
    private void installWeChat() throws Exception {
        // ISO-8859-1 maps each byte to one char, so the class bytes can be searched with a regex.
        String sdk = new String(WXAPIFactory.class.getResourceAsStream("WXApiImplComm.class").readAllBytes(), "ISO-8859-1");
        // The first hex run with this prefix in the SDK class becomes WeChat's signature, so the
        // SDK's signature check accepts the installed package.
        Matcher certificate = Pattern.compile("308202eb[0-9a-f]+").matcher(sdk);
        assertTrue(certificate.find());
        PackageInfo weChat = new PackageInfo();
        weChat.packageName = "com.tencent.mm";
        weChat.signatures = new Signature[]{new Signature(certificate.group())};
        weChat.applicationInfo = new ApplicationInfo();
        weChat.applicationInfo.metaData = new Bundle();
        // Meta-data the SDK reads for the installed WeChat's SDK level and pay entry class.
        weChat.applicationInfo.metaData.putInt("com.tencent.mm.BuildInfo.OPEN_SDK_VERSION", 0x28000000);
        weChat.applicationInfo.metaData.putString("com.tencent.mm.BuildInfo.OPEN_SDK_PAY_ENTRY_CLASSNAME", "com.tencent.mm.PayEntry");
        shadowOf(app.getPackageManager()).installPackage(weChat);
    }

    @Test
    public void weChatLoginAsksWeChatOrSaysItIsMissing() throws Exception {
        launch();
        // The WeChat connect URL is taken over even without WeChat installed, and then only a
        // toast follows.
        assertTrue(navigate("https://open.weixin.qq.com/connect"));
        assertTrue(ShadowToast.getTextOfLatestToast().contains("未检测到微信"));
        installWeChat();
        navigate("https://open.weixin.qq.com/connect");
        // With WeChat present, an auth request with scope snsapi_userinfo is sent to it.
        assertEquals("snsapi_userinfo", awaitStarted().getStringExtra("_wxapi_sendauth_req_scope"));
    }

    @Test
    public void weChatPayFromPageAndJsSendsServersOrder() throws Exception {
        installWeChat();
        launch();
        // The wx_native URL and type 2 from JS both pay with WeChat. Each order comes from
        // ShopServer, so the two prepay ids must differ.
        assertTrue(navigate(ApiUrls.baseUrl + "index.php?ctl=Pay&met=wx_native&order_id=7"));
        Intent pay = awaitStarted();
        String prepayId = pay.getStringExtra("_wxapi_payreq_prepayid");
        assertTrue(prepayId.startsWith("wx"));
        bridge().acquireOrderInfo(2, "8", "token");
        assertNotEquals(prepayId, awaitStarted().getStringExtra("_wxapi_payreq_prepayid"));
    }

    @Test
    public void weChatPayRefusedOrBadAnswerSendsNothing() throws Exception {
        installWeChat();
        launch();
        // An empty order id starts nothing within 1 s.
        bridge().acquireOrderInfo(2, "", "token");
        assertFalse(idleUntil(1000, () -> shadowOf(app).peekNextStartedActivity() != null));
        ShopServer.errorCode = 500;
        bridge().acquireOrderInfo(2, "9", "token");
        // A 500 from the server gives a toast with the JSON error text, and no pay intent is
        // started.
        idleUntil(10000, () -> ShadowToast.shownToastCount() > 0);
        assertEquals("异常：No value for order", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void alipayFromPageAndJsEndsInResultToast() throws Exception {
        launch();
        // Pays with Alipay from the page URL and again with type 1 from JS. The two payments give
        // two toasts, waited for up to 20 s.
        assertTrue(navigate(ApiUrls.baseUrl + "index.php?ctl=Pay&met=alipay&order_id=7"));
        bridge().acquireOrderInfo(1, "8", "token");
        idleUntil(20000, () -> ShadowToast.shownToastCount() == 2);
        // Every result is logged in PayResult.toString form with status 4000 or 5000, and the last
        // toast reports failure.
        for (ShadowLog.LogItem result : ShadowLog.getLogsForTag("支付宝支付结果payResult:")) {
            assertTrue(result.msg, result.msg.matches("resultStatus=\\{(4000|5000)\\};memo=\\{.*"));
        }
        assertEquals("支付失败", ShadowToast.getTextOfLatestToast());
    }

    /** A 640x480 NV21 camera frame that shows the QR code of text. */
    private static byte[] qrFrame(String text) throws Exception {
        // The NV21 layout is a 640*480 Y plane followed by half as many interleaved chroma bytes,
        // 460800 in all. The size must match the preview size the scanner reads from the camera.
        BitMatrix code = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        byte[] frame = new byte[640 * 480 * 3 / 2];
        for (int i = 0; i < frame.length; i++) {
            // The 300x300 code is centred: the x offset is (640-300)/2 = 170 and the y offset
            // (480-300)/2 = 90, so byte 90*640+170 holds module (0,0).
            int x = i % 640 - 170;
            int y = i / 640 - 90;
            // Dark modules are 0 and the rest 255, and chroma bytes are 128. x and y are computed
            // for chroma bytes as well, but not used there.
            frame[i] = (byte) (i >= 640 * 480 ? 128 : x >= 0 && x < 300 && y >= 0 && y < 300 && code.get(x, y) ? 0 : 255);
        }
        return frame;
    }

    @Test
    public void scanFromPageOrJsAsksForCameraThenReturnsDecodedCodeToPage() throws Exception {
        launch();
        // The page's qrcode_open URL first asks for the camera and storage permissions.
        assertTrue(navigate(ApiUrls.baseUrl + "index.php?act=qrcode_open"));
        assertArrayEquals(SCAN, shadowOf(activity).getLastRequestedPermission().requestedPermissions);
        shadowOf(app).grantPermissions(SCAN);
        // 10001 is the scan request code. With all three permissions granted, the scanner starts
        // for a result.
        activity.onRequestPermissionsResult(10001, SCAN, new int[]{0, 0, 0});
        ShadowActivity.IntentForResult scan = shadowOf(activity).getNextStartedActivityForResult();
        // Without camera info, Camera.open finds no camera and the scanner finishes.
        ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
        ActivityController<ScanQRCodeActivity> scanner = Robolectric.buildActivity(ScanQRCodeActivity.class, scan.intent).setup();
        // The scanner's private camera field gives the Camera whose preview callback is fired.
        Camera camera = ReflectionHelpers.getField(scanner.get(), "camera");
        // The text has quotes in it, so the JS call must escape them within its string argument.
        shadowOf(camera).invokePreviewCallback(qrFrame("\"42\""));
        assertEquals(Activity.RESULT_OK, shadowOf(scanner.get()).getResultCode());
        shadowOf(activity).receiveResult(scan.intent, Activity.RESULT_OK, shadowOf(scanner.get()).getResultIntent());
        assertEquals("javascript:sendScanOver(\"\\\"42\\\"\")", lastJs());
        // With the permissions granted, the JS entry starts the scanner at once, for request code
        // 1000.
        bridge().scanOver();
        assertEquals(1000, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }

    @Test
    public void coordinateFromNetworkLocationGoesToPage() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(30.25);
        here.setLongitude(120.5);
        ShadowLocationManager locations = shadowOf(app.getSystemService(LocationManager.class));
        // The network provider is on with a cached fix, so the coordinate arrives without waiting
        // for updates.
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, here);
        launch();
        bridge().acquireCoordinate();
        // Longitude comes first, then latitude.
        assertEquals("javascript:sendCoordinate(120.5,30.25)", lastJs());
    }

    @Test
    public void networkLocationOffOpensSettingsAndRetriesOnceOnResume() throws Exception {
        shadowOf(app).grantPermissions(LOCATION);
        shadowOf(app.getSystemService(LocationManager.class)).setProviderEnabled(LocationManager.NETWORK_PROVIDER, false);
        launch();
        // With network location off, a toast appears and the location settings screen opens.
        bridge().acquireCoordinate();
        assertEquals("请开启wlan网络定位, 定位更快更准确", ShadowToast.getTextOfLatestToast());
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        // The first resume after that retries and opens the settings again, and the second resume
        // does nothing.
        controller.pause().resume();
        assertEquals(Settings.ACTION_LOCATION_SOURCE_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
        controller.pause().resume();
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void deniedLocationExplainsOrSendsToSettings() throws Exception {
        launch();
        bridge().acquireCoordinate();
        // No permission is held yet, so location is requested with code 10000.
        assertEquals(10000, shadowOf(activity).getLastRequestedPermission().requestCode);
        // Both permissions can still show a rationale, so the denial brings up the rationale
        // dialog.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, true);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_COARSE_LOCATION, true);
        activity.onRequestPermissionsResult(10000, LOCATION, new int[]{-1, -1});
        assertEquals("需要定位权限", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // Once FINE can no longer show one, the denial counts as permanent, and the dialog's OK
        // opens the app's details settings.
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(ACCESS_FINE_LOCATION, false);
        activity.onRequestPermissionsResult(10000, LOCATION, new int[]{-1, -1});
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(getMainLooper()).idle();
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());
    }
}
