/*
 * Stand-in for AgentWeb (com.just.agentweb), not served here: the members that the app calls.
 * Its builder, settings, loader, JS holder, JS entrance, creator and lifecycle are this one object.
 */
package com.just.agentweb;

import android.app.Activity;
import android.view.KeyEvent;
import android.view.ViewGroup;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

public class AgentWeb {
    public enum SecurityType {
        STRICT_CHECK
    }

    private final Activity activity;
    private ViewGroup parent;
    private int index;
    private ViewGroup.LayoutParams params;
    private WebChromeClient chromeClient = new WebChromeClient();
    private WebViewClient viewClient = new WebViewClient();
    private IWebLayout webLayout;
    private WebView webView;

    private AgentWeb(Activity activity) {
        this.activity = activity;
    }

    public static AgentWeb with(Activity activity) {
        return new AgentWeb(activity);
    }

    public AgentWeb setAgentWebParent(ViewGroup parent, int index, ViewGroup.LayoutParams params) {
        this.parent = parent;
        this.index = index;
        this.params = params;
        return this;
    }

    /** No job of the app needs the progress bar: the page's own progress goes to its chrome client. */
    public AgentWeb useDefaultIndicator() {
        return this;
    }

    public AgentWeb setWebChromeClient(WebChromeClient client) {
        chromeClient = client;
        return this;
    }

    public AgentWeb setWebViewClient(WebViewClient client) {
        viewClient = client;
        return this;
    }

    public AgentWeb setWebLayout(IWebLayout layout) {
        webLayout = layout;
        return this;
    }

    /** The web view itself shows the page only @JavascriptInterface methods. */
    public AgentWeb setSecurityType(SecurityType type) {
        return this;
    }

    /** Links of other schemes are left to the web view here; no job of the app hands them on. */
    public AgentWeb interceptUnkownUrl() {
        return this;
    }

    /**
     * The way is dropped here, so nothing asks before a link would open another app; with ASK,
     * AgentWeb asks the user first.
     */
    public AgentWeb setOpenOtherPageWays(DefaultWebClient.OpenOtherPageWays ways) {
        return this;
    }

    /** Puts the web view, or the web layout with its own, into the parent. */
    public AgentWeb createAgentWeb() {
        webView = webLayout != null ? webLayout.getWebView() : new WebView(activity);
        parent.addView(webLayout != null ? webLayout.getLayout() : webView, index, params);
        webView.getSettings().setJavaScriptEnabled(true);
        // The clients go onto the web view as given, whereas AgentWeb puts its own default clients
        // in front and passes calls on to these.
        webView.setWebChromeClient(chromeClient);
        webView.setWebViewClient(viewClient);
        return this;
    }

    public AgentWeb ready() {
        return this;
    }

    public AgentWeb go(String url) {
        webView.loadUrl(url);
        return this;
    }

    public AgentWeb getAgentWebSettings() {
        return this;
    }

    public WebSettings getWebSettings() {
        return webView.getSettings();
    }

    public AgentWeb getUrlLoader() {
        return this;
    }

    public void reload() {
        webView.reload();
    }

    public AgentWeb getJsInterfaceHolder() {
        return this;
    }

    public AgentWeb addJavaObject(String name, Object object) {
        webView.addJavascriptInterface(object, name);
        return this;
    }

    public AgentWeb getJsAccessEntrace() {
        return this;
    }

    public void callJs(String js) {
        activity.runOnUiThread(() -> webView.evaluateJavascript(js, null));
    }

    public AgentWeb getWebCreator() {
        return this;
    }

    public WebView getWebView() {
        return webView;
    }

    public AgentWeb getWebLifeCycle() {
        return this;
    }

    public void onResume() {
        webView.onResume();
    }

    public void onPause() {
        webView.onPause();
    }

    public void onDestroy() {
        webView.destroy();
    }

    /** True when the key is back and the web view went back. */
    public boolean handleKeyEvent(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK && webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }
}
