/*
 * Stand-in for the JS bridge library com.tamic.jswebview, which no registry here serves. Written
 * from this app's calls alone: only the members that MainActivity uses.
 */
package com.tamic.jswebview.browse;

import android.content.Context;
import android.webkit.WebView;

import java.util.HashMap;
import java.util.Map;

/**
 * A WebView that keeps the native handlers the page can call. BridgeWebViewClient delivers the
 * page's calls to them.
 */
public class BridgeWebView extends WebView {
    private final Map<String, BridgeHandler> handlers = new HashMap<>();

    public BridgeWebView(Context context) {
        super(context);
    }

    public void registerHandler(String name, BridgeHandler handler) {
        handlers.put(name, handler);
    }

    BridgeHandler getHandler(String name) {
        return handlers.get(name);
    }
}
