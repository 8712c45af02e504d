package com.ralralix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.webkit.WebViewClient;

import com.tamic.jswebview.browse.BridgeWebView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class BridgeHandlersTest {

    @Test
    public void callClearCacheDeletesWebViewDatabasesAndCaches() throws Exception {
        MainActivity activity = Page.start();
        // Databases and both WebView cache locations are created first, so the assertions can see
        // the clear-cache call remove them.
        activity.openOrCreateDatabase("webview.db", 0, null).close();
        activity.openOrCreateDatabase("webviewCache.db", 0, null).close();
        File cacheInCache = new File(activity.getCacheDir(), "org.chromium.android_webview/Cache_Data");
        File cacheInWebViewDir = new File(activity.getCacheDir().getParentFile(), "app_webview/Cache/entries");
        // mkdirs returns false if a folder already exists, so this also asserts that both folders
        // start out absent.
        assertTrue(cacheInCache.mkdirs() && cacheInWebViewDir.mkdirs());
        assertTrue(new File(cacheInWebViewDir, "page").createNewFile());

        // A true result means the bridge URL was intercepted rather than loaded as a page.
        assertTrue(Page.navigate(activity, "yy://callClearCache?callbackId=1"));

        assertEquals("{\"isSuccess\":true}", Page.lastAnswer(activity));
        assertFalse(activity.getDatabasePath("webview.db").exists());
        assertFalse(activity.getDatabasePath("webviewCache.db").exists());
        assertFalse(new File(activity.getCacheDir(), "org.chromium.android_webview").exists());
        // The app_webview/Cache folder itself is deleted, but its parent app_webview must remain.
        assertFalse(cacheInWebViewDir.getParentFile().exists());
        assertTrue(cacheInWebViewDir.getParentFile().getParentFile().exists());
    }

    @Test
    public void setStatusBarTypeSwitchesTheStatusBarText() throws Exception {
        MainActivity activity = Page.start();
        View decor = activity.getWindow().getDecorView();

        // The data parameter is URL-encoded JSON {"type":"light"}; after light the
        // LIGHT_STATUS_BAR flag is clear, and after dark it is set.
        Page.navigate(activity, "yy://setStatusBarType?data=%7B%22type%22%3A%22light%22%7D&callbackId=1");
        assertEquals(0, decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertEquals("{\"isSuccess\":true}", Page.lastAnswer(activity));

        Page.navigate(activity, "yy://setStatusBarType?data=%7B%22type%22%3A%22dark%22%7D&callbackId=2");
        assertTrue((decor.getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR) != 0);
        assertEquals("{\"isSuccess\":true}", Page.lastAnswer(activity));

        // Without a data parameter the handler answers isSuccess false.
        Page.navigate(activity, "yy://setStatusBarType?callbackId=3");
        assertEquals("{\"isSuccess\":false}", Page.lastAnswer(activity));
    }

    @Test
    public void exitAppFinishesTheActivity() {
        MainActivity activity = Page.start();
        Page.navigate(activity, "yy://exitApp?callbackId=1");
        assertTrue(activity.isFinishing());
    }

    @Test
    public void bridgeInjectsThePageScriptAndSkipsUnknownHandlersAndMissingCallbacks() throws Exception {
        MainActivity activity = Page.start();
        BridgeWebView webView = Page.webView(activity);
        WebViewClient client = shadowOf(webView).getWebViewClient();
        // Finishing the page makes the client evaluate the bridge script that defines
        // WebViewJavascriptBridge.
        client.onPageFinished(webView, Page.URL);
        assertTrue(shadowOf(webView).getLastEvaluatedJavascript().contains("WebViewJavascriptBridge = {"));

        // An unknown handler is still intercepted but sends no answer.
        assertTrue(Page.navigate(activity, "yy://noSuchHandler?data=x&callbackId=1"));
        assertNull(Page.lastAnswer(activity));

        // Without a callbackId nothing is sent back to the page.
        Page.navigate(activity, "yy://setStatusBarType?data=%7B%22type%22%3A%22light%22%7D");
        assertEquals(0, activity.getWindow().getDecorView().getSystemUiVisibility() & View.SYSTEM_UI_FLAG_LIGHT_STATUS_BAR);
        assertNull(Page.lastAnswer(activity));
    }
}
