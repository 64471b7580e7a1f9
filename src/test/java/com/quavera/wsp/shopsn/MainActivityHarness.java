/*
 * Base class for the MainActivity tests. Before each test it starts ShopServer and resets its
 * version, forceUpdate and errorCode. launch builds the app's launcher activity through
 * Robolectric and picks out its WebView. navigate, bridge and idleUntil then let a test act as the
 * page, call the JS interface directly, and wait for background work whose results are posted to
 * the main looper.
 */
package com.quavera.wsp.shopsn;

import static android.os.Looper.getMainLooper;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.view.ViewGroup;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;

import org.junit.Before;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowLog;

import java.util.Map;
import java.util.function.BooleanSupplier;

import shopserver.ShopServer;

/** The stand-in shop server, MainActivity from the launcher intent, and its web view: for the tests and the start. */
abstract class MainActivityHarness {
    Application app = RuntimeEnvironment.getApplication();
    ActivityController<MainActivity> controller;
    MainActivity activity;
    WebView webView;

    @Before
    public void startShopServer() throws Exception {
        ShopServer.start();
        ShopServer.version = "1.0";
        ShopServer.forceUpdate = 0;
        ShopServer.errorCode = 0;
    }

    @SuppressWarnings("unchecked")
    void launch() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        // The launcher class comes from the manifest, so the tests run whatever activity it names,
        // and the cast below assumes it is a MainActivity. setup() runs create, start and resume.
        Class<?> start = Class.forName(launcher.getComponent().getClassName());
        controller = (ActivityController<MainActivity>) Robolectric.buildActivity(start.asSubclass(Activity.class), launcher).setup();
        activity = controller.get();
        // The first child of ll_view is the refresh layout from MyWebLayout, and its first child
        // is the WebView.
        ViewGroup webLayout = (ViewGroup) ((ViewGroup) activity.findViewById(R.id.ll_view)).getChildAt(0);
        webView = (WebView) webLayout.getChildAt(0);
    }

    /** The page navigates to url; true when the app takes it over. */
    boolean navigate(String url) {
        // Calls the installed WebViewClient as a user tap in the main frame would: a GET with no
        // redirect and no headers.
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, new WebResourceRequest() {
            public Uri getUrl() { return Uri.parse(url); }
            public boolean isForMainFrame() { return true; }
            public boolean isRedirect() { return false; }
            public boolean hasGesture() { return true; }
            public String getMethod() { return "GET"; }
            public Map<String, String> getRequestHeaders() { return Map.of(); }
        });
    }

    MainActivity.JsBridge bridge() {
        // The page's JS interface is registered under the name "android".
        return (MainActivity.JsBridge) shadowOf(webView).getJavascriptInterface("android");
    }

    /** Runs the main looper until done, or for millis at most, while other threads work. */
    static boolean idleUntil(long millis, BooleanSupplier done) throws InterruptedException {
        // waited counts only the sleeps, so the real wait can exceed millis. Each idle runs posted
        // tasks such as HttpRequest callbacks.
        for (long waited = 0; !done.getAsBoolean() && waited < millis; waited += 10) {
            shadowOf(getMainLooper()).idle();
            Thread.sleep(10);
        }
        // A final idle and check run after time is up, so a result posted during the last sleep
        // still counts.
        shadowOf(getMainLooper()).idle();
        return done.getAsBoolean();
    }

    /** Waits until the update checks started so far have their answers. */
    static void awaitUpdateChecks(int count) throws InterruptedException {
        // The log count is cumulative within a test, so a second launch waits for 2.
        idleUntil(10000, () -> ShadowLog.getLogsForTag("升级更新requestTools服务器返回:").size() >= count);
    }
}
