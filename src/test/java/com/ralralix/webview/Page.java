/*
 * Test helpers that all start from a real MainActivity. webView digs the BridgeWebView out of its
 * ProgressBarWebView wrapper. navigate feeds a URL to the WebView client the activity installed,
 * and lastAnswer parses the most recently evaluated script.
 */
package com.ralralix.webview;

import static org.robolectric.Shadows.shadowOf;

import com.tamic.jswebview.browse.BridgeWebView;
import com.tamic.jswebview.view.ProgressBarWebView;

import org.json.JSONArray;
import org.json.JSONException;
import org.robolectric.Robolectric;

/**
 * Plays the portal page in tests: starts MainActivity as Android would, sends the page's bridge
 * calls and reads what the bridge hands back to the page.
 */
public final class Page {
    public static final String URL = "https://www.portal.example/zhrc/commons/user/applogin.html";

    private Page() {
    }

    public static MainActivity start() {
        // setup runs create, start, postCreate, resume and visible, so whatever onCreate and
        // onResume load has already happened.
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    public static BridgeWebView webView(MainActivity activity) {
        return ((ProgressBarWebView) activity.findViewById(R.id.web_view_js_bridge)).getWebView();
    }

    /** Navigates the page to url, as the WebView would; returns whether the app kept it from loading. */
    public static boolean navigate(MainActivity activity, String url) {
        BridgeWebView webView = webView(activity);
        return shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, url);
    }

    /** The data of the last answer the bridge handed to the page, or null when it sent none. */
    public static String lastAnswer(MainActivity activity) throws JSONException {
        String script = shadowOf(webView(activity)).getLastEvaluatedJavascript();
        // Only a _handleResponse call counts as an answer; any other last script, such as the
        // injected bridge, gives null.
        if (script == null || !script.startsWith("WebViewJavascriptBridge._handleResponse(")) return null;
        // The call's argument text is wrapped in brackets and parsed as a JSON array, so for
        // arguments (id, data) the array [id, data] yields data at index 1.
        return new JSONArray("[" + script.substring(script.indexOf('(') + 1, script.lastIndexOf(')')) + "]").getString(1);
    }
}
