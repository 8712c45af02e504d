/*
 * Stand-in for the JS bridge library com.tamic.jswebview, which no registry here serves. Written
 * from this app's calls alone: only the members that MainActivity uses.
 */
package com.tamic.jswebview.browse;

import android.net.Uri;
import android.os.Looper;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import org.json.JSONObject;

/**
 * Carries the page's calls to the handlers of a BridgeWebView. The page sends each call as a URL
 * yy://&lt;handler name&gt;?data=&lt;data&gt;&amp;callbackId=&lt;id&gt; (both parameters optional); the
 * answer goes back through WebViewJavascriptBridge._handleResponse(id, data).
 */
public class BridgeWebViewClient extends WebViewClient {
    private static final String SCHEME = "yy://";
    /**
     * Page-side script, injected once a page has loaded: gives the page
     * WebViewJavascriptBridge.callHandler(name, data, callback).
     */
    private static final String PAGE_SCRIPT = "(function() {"
            + "if (window.WebViewJavascriptBridge) return;"
            + "var callbacks = {}, nextId = 0;"
            + "window.WebViewJavascriptBridge = {"
            + "callHandler: function(name, data, callback) {"
            + "var query = [];"
            + "if (data !== undefined && data !== null) query.push('data=' + encodeURIComponent("
            + "typeof data === 'string' ? data : JSON.stringify(data)));"
            + "if (callback) { var id = 'cb_' + (++nextId); callbacks[id] = callback; query.push('callbackId=' + id); }"
            + "var frame = document.createElement('iframe');"
            + "frame.style.display = 'none';"
            + "frame.src = '" + SCHEME + "' + name + '?' + query.join('&');"
            + "document.documentElement.appendChild(frame);"
            + "setTimeout(function() { frame.parentNode.removeChild(frame); }, 0);"
            + "},"
            + "_handleResponse: function(id, data) {"
            + "var callback = callbacks[id]; delete callbacks[id]; if (callback) callback(data);"
            + "}};"
            + "})();";
    private final BridgeWebView webView;

    public BridgeWebViewClient(BridgeWebView webView) {
        this.webView = webView;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        if (!url.startsWith(SCHEME)) {
            return false;
        }
        Uri message = Uri.parse(url);
        BridgeHandler handler = webView.getHandler(message.getHost());
        if (handler != null) {
            String callbackId = message.getQueryParameter("callbackId");
            handler.handler(message.getQueryParameter("data"),
                    callbackId == null ? null : new PageCallback(callbackId));
        }
        return true;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        super.onPageFinished(view, url);
        view.evaluateJavascript(PAGE_SCRIPT, null);
    }

    /**
     * Hands an answer to the page's callback with the given id, on the UI thread.
     */
    private class PageCallback implements CallBackFunction {
        private final String callbackId;

        PageCallback(String callbackId) {
            this.callbackId = callbackId;
        }

        @Override
        public void onCallBack(String data) {
            final String script = "WebViewJavascriptBridge._handleResponse("
                    + JSONObject.quote(callbackId) + ", " + JSONObject.quote(data) + ");";
            Runnable send = new Runnable() {
                @Override
                public void run() {
                    webView.evaluateJavascript(script, null);
                }
            };
            if (Looper.myLooper() == Looper.getMainLooper()) {
                send.run();
            } else {
                webView.post(send);
            }
        }
    }
}
