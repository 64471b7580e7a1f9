/* Stand-in for AgentWeb (com.just.agentweb), not served here: a layout that brings its own WebView. */
package com.just.agentweb;

import android.view.ViewGroup;
import android.webkit.WebView;

public interface IWebLayout {
    ViewGroup getLayout();

    WebView getWebView();
}
