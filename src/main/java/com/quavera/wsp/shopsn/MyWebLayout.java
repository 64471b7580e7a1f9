/*
 * Gives AgentWeb a SmartRefreshLayout whose only child is a full-size WebView, so the page gets
 * pull-to-refresh. getLayout returns the outer view and getWebView the inner one.
 */
package com.quavera.wsp.shopsn;

import android.app.Activity;
import android.view.ViewGroup;
import android.webkit.WebView;

import com.just.agentweb.IWebLayout;
import com.scwang.smartrefresh.layout.SmartRefreshLayout;

/**
 * 带下拉刷新的 WebView 布局
 */
public class MyWebLayout implements IWebLayout {
    private final SmartRefreshLayout layout;
    private final WebView webView;

    public MyWebLayout(Activity activity) {
        layout = new SmartRefreshLayout(activity);
        webView = new WebView(activity);
        // The WebView must stay child 0 of the layout, because the test harness looks for it
        // there.
        layout.addView(webView, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
    }

    @Override
    public ViewGroup getLayout() {
        return layout;
    }

    @Override
    public WebView getWebView() {
        return webView;
    }
}
