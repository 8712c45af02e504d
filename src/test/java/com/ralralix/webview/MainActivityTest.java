/*
 * Robolectric tests of MainActivity as a browser shell. They cover loading the portal URL when
 * online, showing the error layout and retrying only once a network exists, handing non-web links
 * to other apps, routing the back key into WebView history, and the file chooser for page uploads.
 * Network state is changed through Robolectric's connectivity shadow. The file-upload test briefly
 * installs a proxy WebView provider because FileChooserParams.parseResult needs one. Activities
 * start through Page.start, which runs the full start-up sequence.
 */
package com.ralralix.webview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebViewFactory;
import android.webkit.WebViewFactoryProvider;
import android.widget.TextView;

import com.tamic.jswebview.browse.BridgeWebView;

import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.util.ReflectionHelpers;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    @Test
    public void launchOnlineLoadsThePortalPage() {
        MainActivity activity = Page.start();
        BridgeWebView webView = Page.webView(activity);
        assertEquals(Page.URL, shadowOf(webView).getLastLoadedUrl());
        assertTrue(webView.getSettings().getUserAgentString().endsWith("/sqrcyjapp"));
        assertTrue(webView.getSettings().getJavaScriptEnabled());
        assertEquals(View.GONE, activity.findViewById(R.id.error_layout).getVisibility());
    }

    @Test
    public void launchOfflineShowsErrorLayoutAndReloadWaitsForTheNetwork() {
        ConnectivityManager manager = (ConnectivityManager) RuntimeEnvironment.getApplication()
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // The current network is saved so it can be restored before the second reload.
        NetworkInfo network = manager.getActiveNetworkInfo();
        // A null active network means no connection; it is set before start so onCreate already
        // sees the device offline.
        shadowOf(manager).setActiveNetworkInfo(null);
        MainActivity activity = Page.start();
        View errorLayout = activity.findViewById(R.id.error_layout);
        TextView reload = activity.findViewById(R.id.btn_reload);
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertFalse(reload.getText().toString().trim().isEmpty());
        assertEquals(View.GONE, activity.findViewById(R.id.web_view_js_bridge).getVisibility());
        // While offline, no URL is loaded at all.
        assertNull(shadowOf(Page.webView(activity)).getLastLoadedUrl());

        // Reloading while still offline changes nothing: the error layout stays and nothing loads.
        reload.performClick();
        assertEquals(View.VISIBLE, errorLayout.getVisibility());
        assertNull(shadowOf(Page.webView(activity)).getLastLoadedUrl());

        shadowOf(manager).setActiveNetworkInfo(network);
        // Once a network is back, a reload hides the error layout, shows the WebView and loads the
        // portal URL.
        reload.performClick();
        assertEquals(View.GONE, errorLayout.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.web_view_js_bridge).getVisibility());
        assertEquals(Page.URL, shadowOf(Page.webView(activity)).getLastLoadedUrl());
    }

    @Test
    public void outsideLinksGoToAnotherAppAndWebLinksStay() {
        MainActivity activity = Page.start();
        // tel: is not a web scheme, so the app intercepts it and starts an ACTION_VIEW activity
        // with the same URI, while the WebView stays on the portal page.
        assertTrue(Page.navigate(activity, "tel:10086"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, started.getAction());
        assertEquals(Uri.parse("tel:10086"), started.getData());
        assertEquals(Page.URL, shadowOf(Page.webView(activity)).getLastLoadedUrl());

        // An https link returns false, so the WebView loads it itself and no activity is started.
        assertFalse(Page.navigate(activity, "https://www.portal.example/next.html"));
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    @Test
    public void backKeyGoesBackInTheWebView() {
        MainActivity activity = Page.start();
        BridgeWebView webView = Page.webView(activity);
        shadowOf(webView).setCanGoBack(true);
        // A device's WebView hands its key events to the view's OnKeyListener; Robolectric's does not.
        View.OnKeyListener keys = ReflectionHelpers.getField(ReflectionHelpers.getField(webView, "mListenerInfo"), "mOnKeyListener");
        // With history available, the back key is consumed, goBack is called exactly once and the
        // activity keeps running.
        assertTrue(keys.onKey(webView, KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertFalse(activity.isFinishing());
    }

    @Test
    public void fileUploadHandsTheChosenFileToThePage() {
        MainActivity activity = Page.start();
        WebChromeClient chrome = shadowOf(Page.webView(activity)).getWebChromeClient();
        // A one-element array lets the lambda record the value it is handed.
        Uri[][] chosen = new Uri[1][];
        ValueCallback<Uri[]> callback = value -> chosen[0] = value;
        // A true result means the app took over the chooser and started the chooser intent for a
        // result.
        assertTrue(chrome.onShowFileChooser(Page.webView(activity), callback, new Chooser()));
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(Intent.ACTION_GET_CONTENT, request.intent.getAction());
        Uri file = Uri.parse("content://media/external/images/1");
        // parseResult goes through WebViewFactory's provider, so a proxy is installed while the
        // result is delivered and removed in finally so later tests do not inherit it.
        ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", webViewProvider());
        try {
            shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent().setData(file));
        } finally {
            ReflectionHelpers.setStaticField(WebViewFactory.class, "sProviderInstance", null);
        }
        assertEquals(file, chosen[0][0]);

        // Set to a non-null value so the null assertion below proves the callback was really
        // called with null.
        chosen[0] = new Uri[0];
        // checkActivities(true) makes starting an activity fail when nothing resolves the intent,
        // as on a device without a file picker.
        shadowOf(activity.getApplication()).checkActivities(true);
        // Now the chooser cannot start: the method returns false, hands null to the callback and
        // shows a toast.
        assertFalse(chrome.onShowFileChooser(Page.webView(activity), callback, new Chooser()));
        assertNull(chosen[0]);
        assertEquals("没有可以打开的文件选择器", ShadowToast.getTextOfLatestToast());
    }

    /**
     * The device's WebView provider, which Robolectric lacks; FileChooserParams.parseResult asks it
     * for the chosen files.
     */
    private static WebViewFactoryProvider webViewProvider() {
        // The Statics proxy answers only parseFileChooserResult, returning the result intent's
        // data as a one-element array when the result code is RESULT_OK and null otherwise; every
        // other method returns null.
        WebViewFactoryProvider.Statics statics = (WebViewFactoryProvider.Statics) Proxy.newProxyInstance(
                WebViewFactoryProvider.class.getClassLoader(), new Class<?>[]{WebViewFactoryProvider.Statics.class},
                (proxy, method, args) -> method.getName().equals("parseFileChooserResult")
                        && (int) args[0] == Activity.RESULT_OK ? new Uri[]{((Intent) args[1]).getData()} : null);
        // Every method of the outer provider proxy returns the Statics proxy, so asking the
        // provider for its statics yields it.
        return (WebViewFactoryProvider) Proxy.newProxyInstance(WebViewFactoryProvider.class.getClassLoader(),
                new Class<?>[]{WebViewFactoryProvider.class}, (proxy, method, args) -> statics);
    }

    /** The page's file input: any file. */
    private static class Chooser extends WebChromeClient.FileChooserParams {
        @Override
        public int getMode() {
            return MODE_OPEN;
        }

        @Override
        public String[] getAcceptTypes() {
            return new String[]{"*/*"};
        }

        @Override
        public boolean isCaptureEnabled() {
            return false;
        }

        @Override
        public CharSequence getTitle() {
            return null;
        }

        @Override
        public String getFilenameHint() {
            return null;
        }

        @Override
        public Intent createIntent() {
            // This is the intent the app starts for the chooser; the test checks that its action
            // is ACTION_GET_CONTENT.
            return new Intent(Intent.ACTION_GET_CONTENT).setType("*/*");
        }
    }
}
