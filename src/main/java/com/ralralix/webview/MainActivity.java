/*
 * Hosts the web app in a bridge-enabled WebView and lets its scripts call native features: code
 * scanning, sharing, cache clearing, status bar style and closing the screen. onCreate sets up the
 * views and status bar, runs initView to configure the page, then either loads the start page or
 * shows the error panel when there is no network. Work started from the page finishes in
 * onActivityResult. uploadCallBack carries a file-input request from the chrome client to that
 * method, and scanCBFunc carries a callScan request from its handler to that method. These two
 * fields are the only state shared between the request side and the result side.
 */
package com.ralralix.webview;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.ralralix.webview.scancode.CaptureActivity;
import com.ralralix.webview.share.ShareBean;
import com.ralralix.webview.share.ShareWXminiParamsBean;
import com.ralralix.webview.share.WXShareUtil;
import com.ralralix.webview.utils.FunctionUtil;
import com.ralralix.webview.utils.LogUtils;
import com.ralralix.webview.utils.StatusBarUtil;
import com.ralralix.webview.utils.StringUtil;
import com.tamic.jswebview.browse.BridgeHandler;
import com.tamic.jswebview.browse.BridgeWebView;
import com.tamic.jswebview.browse.BridgeWebViewClient;
import com.tamic.jswebview.browse.CallBackFunction;
import com.tamic.jswebview.view.ProgressBarWebView;

import java.io.File;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends Activity {
    /**
     * URL is the single start page, loaded both at launch and by the reload button; TAG prefixes
     * every log line.
     */
    private static final String URL = "https://www.portal.example/zhrc/commons/user/applogin.html", TAG = "MainActivity";
    private ProgressBarWebView webViewJsBridge;
    private View errorLayout;
    private TextView reloadBtn;
    /**
     * Holds at most one pending file-input callback from the page. It is set in onShowFileChooser
     * and set back to null once a result or null has been delivered.
     */
    private ValueCallback<Uri[]> uploadCallBack;
    /**
     * Request codes for startActivityForResult. onActivityResult treats every code other than
     * ACTIVITY_REQ_SELECT_FILE as a scan reply.
     */
    private static final int ACTIVITY_REQ_SCAN = 500, ACTIVITY_REQ_SELECT_FILE = 600;
    /**
     * Reply channel of the latest callScan request. It is replaced by the next callScan but not
     * cleared after use.
     */
    private CallBackFunction scanCBFunc;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        webViewJsBridge = findViewById(R.id.web_view_js_bridge);
        errorLayout = findViewById(R.id.error_layout);
        FrameLayout containerView = findViewById(R.id.container_view);
        StatusBarUtil.setStatusBarTransparent(this);
        StatusBarUtil.setRootViewFitsSystemWindows(this, true);
        StatusBarUtil.setTopView(this, containerView);
        reloadBtn = findViewById(R.id.btn_reload);
        // Reload only acts when a connection is present; otherwise the tap does nothing and the
        // error panel stays up.
        reloadBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (FunctionUtil.isNetConnect(MainActivity.this)) {
                    webViewJsBridge.setVisibility(View.VISIBLE);
                    errorLayout.setVisibility(View.GONE);
                    webViewJsBridge.getWebView().loadUrl(URL);
                }

            }
        });
        // Runs before the first loadUrl so that settings, clients and bridge handlers are in place
        // when the start page begins loading.
        initView();
        // Exactly one of the WebView and the error panel is visible after this branch.
        if (!FunctionUtil.isNetConnect(MainActivity.this)) {
            errorLayout.setVisibility(View.VISIBLE);
            webViewJsBridge.setVisibility(View.GONE);
        } else {
            webViewJsBridge.setVisibility(View.VISIBLE);
            errorLayout.setVisibility(View.GONE);
            webViewJsBridge.getWebView().loadUrl(URL);
        }
    }

    /**
     * 初始化控件
     */
    @SuppressLint({"SetJavaScriptEnabled", "JavascriptInterface", "CheckResult"})
    private void initView() {
        LogUtils.d(TAG, "initView");
        if (webViewJsBridge.getProgressBar() != null) {
            webViewJsBridge.getProgressBar().setVisibility(View.GONE);
        }
        WebSettings settings = webViewJsBridge.getWebView().getSettings();
        // Appends a marker to the existing user agent, so the page can tell it is running inside
        // this app.
        settings.setUserAgentString(settings.getUserAgentString() + "/sqrcyjapp");  //添加app标识
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
        settings.setLoadWithOverviewMode(true);
        settings.setUseWideViewPort(true);
        settings.setBuiltInZoomControls(false); // 不显示缩放按钮
        settings.setSupportZoom(false); // 不支持缩放
        settings.setJavaScriptCanOpenWindowsAutomatically(true);
        // The app cache limit is 8 MiB: 1024 * 1024 * 8 = 8,388,608 bytes.
        settings.setAppCacheMaxSize(1024 * 1024 * 8);
        String appCachePath = getApplicationContext().getCacheDir().getAbsolutePath();
        settings.setAppCachePath(appCachePath);
        settings.setAppCacheEnabled(true);
        settings.setCacheMode(WebSettings.LOAD_DEFAULT);//缓存策略
        // setMixedContentMode exists only from API 21 (LOLLIPOP), so older devices skip it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            settings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
        BridgeWebView bridgeWebView = webViewJsBridge.getWebView();
        bridgeWebView.setOnLongClickListener(null);//禁止长按
        bridgeWebView.setWebViewClient(new BridgeWebViewClient(bridgeWebView) {
            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                LogUtils.d(TAG, "shouldOverrideUrlLoading = " + url);
                // Links whose scheme does not start with http, file or yy go to another app
                // through ACTION_VIEW. For example, "tel:123" leaves the WebView. "http" also
                // matches https. Returning true stops the WebView from loading the link even when
                // no app accepts it, because that case is caught and only logged.
                if (!(url.startsWith("http") || url.startsWith("file") || url.startsWith("yy"))) {
                    try {
                        Intent browse = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
                        // The browsable category, together with a null component and selector,
                        // limits resolution to activities that accept browsable links.
                        browse.addCategory(Intent.CATEGORY_BROWSABLE);
                        browse.setComponent(null);
                        browse.setSelector(null);
                        startActivity(browse);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    return true;
                }
                // http, file and yy URLs are left to the bridge client's own handling.
                return super.shouldOverrideUrlLoading(view, url);
            }

            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
                LogUtils.d(TAG, "onPageStarted = " + url);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                LogUtils.d(TAG, "h5Title = " + webViewJsBridge.getWebView().getTitle());
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
                LogUtils.d(TAG, "onReceivedError = " + description);
            }
        });
        bridgeWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public void onProgressChanged(WebView view, int newProgress) {
                super.onProgressChanged(view, newProgress);
            }

            @Override
            public boolean onShowFileChooser(WebView webView, ValueCallback<Uri[]> filePathCallback, FileChooserParams fileChooserParams) {
                // An earlier chooser request that is still pending is answered with null first, so
                // the old page request completes before its callback is replaced.
                if (uploadCallBack != null) {
                    uploadCallBack.onReceiveValue(null);
                    uploadCallBack = null;
                }
                uploadCallBack = filePathCallback;
                // createIntent builds the picker intent from the page's file-input parameters.
                Intent intent = fileChooserParams.createIntent();
                try {
                    startActivityForResult(intent, ACTIVITY_REQ_SELECT_FILE);
                    return true;
                } catch (ActivityNotFoundException e) {
                    uploadCallBack.onReceiveValue(null);
                    uploadCallBack = null;
                    Toast.makeText(MainActivity.this, "没有可以打开的文件选择器", Toast.LENGTH_SHORT).show();
                    return false;
                }
            }
        });
        bridgeWebView.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View view, int keyCode, KeyEvent keyEvent) {//监听keycode_back事件
                // Back is consumed only on key-down and only while the WebView has history.
                // Otherwise false passes the key on to the activity's normal back handling.
                if (keyEvent.getAction() == KeyEvent.ACTION_DOWN && keyCode == KeyEvent.KEYCODE_BACK && webViewJsBridge.getWebView().canGoBack()) {
                    webViewJsBridge.getWebView().goBack();// 返回前一个页面
                    return true;
                }
                return false;
            }
        });
        // The reply is not sent here. The callback is stored and answered from onActivityResult
        // after the scanner returns.
        webViewJsBridge.getWebView().registerHandler("callScan", new BridgeHandler() {   //调用扫码
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.d(TAG, "callScan = " + data);
                scanCBFunc = callBackFunction;
                startScan();
            }
        });

        webViewJsBridge.getWebView().registerHandler("callNativeShare", new BridgeHandler() {   //调用分享
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.d(TAG, "callNativeShare = " + data);
                // Empty data, a missing shareData object or failed checks below all return without
                // calling the page back.
                if (StringUtil.isEmptyOrNull(data)) {
                    return;
                }
                try {
                    JSONObject jsonObject = new JSONObject(data);
                    JSONObject shareJsonObject = jsonObject.optJSONObject("shareData");
                    if (shareJsonObject != null) {
                        ShareBean shareBean = new ShareBean();
                        shareBean.shareType = shareJsonObject.optString("shareType");
                        shareBean.shareTitle = shareJsonObject.optString("title");
                        shareBean.shareContent = shareJsonObject.optString("content");
                        shareBean.shareUrl = shareJsonObject.optString("shareUrl");
                        shareBean.imageUrl = shareJsonObject.optString("imageUrl");
                        // Mini program parameters are built only when shareType is exactly
                        // "WXminiP" and miniPData is a JSON object. Every other case leaves the
                        // field null.
                        if ("WXminiP".equals(shareBean.shareType) && shareJsonObject.has("miniPData") && shareJsonObject.optJSONObject("miniPData") != null) {
                            JSONObject miniJsonData = shareJsonObject.optJSONObject("miniPData");
                            shareBean.shareWXminiParamsBean = new ShareWXminiParamsBean(miniJsonData);
                        } else {
                            shareBean.shareWXminiParamsBean = null;
                        }
                        // The share needs both an image URL and a share URL. Mini program
                        // parameters, when present, must also pass checkMiniProgram, or nothing is
                        // sent.
                        if (StringUtil.isEmptyOrNull(shareBean.imageUrl) || StringUtil.isEmptyOrNull(shareBean.shareUrl)
                                || (shareBean.shareWXminiParamsBean != null && !WXShareUtil.checkMiniProgram(shareBean.shareWXminiParamsBean)))
                            return;
                        shareBean.dataType = 0;
                        WXShareUtil.imageWxShare(MainActivity.this, shareBean);
                        // Success is reported as soon as imageWxShare returns; the reply does not
                        // wait for the outcome of the share itself.
                        JSONObject jsonData = new JSONObject();
                        try {
                            jsonData.put("isSuccess", true);
                        } catch (Exception e) {
                        }
                        if (callBackFunction != null) {
                            callBackFunction.onCallBack(jsonData.toString());
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });
        webViewJsBridge.getWebView().registerHandler("callClearCache", new BridgeHandler() {   //调用清除缓存
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.d(TAG, "callClearCache = " + data);
                // The page is told isSuccess true whatever the deletion steps in clearWebViewCache
                // managed to remove.
                clearWebViewCache(MainActivity.this);
                JSONObject jsonObject = new JSONObject();
                try {
                    jsonObject.put("isSuccess", true);
                } catch (Exception e) {
                }
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(jsonObject.toString());
                }

            }
        });
        webViewJsBridge.getWebView().registerHandler("setStatusBarType", new BridgeHandler() {   //设置状态栏样式
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.d(TAG, "setStatusBarType = " + data);
                JSONObject jsonObject = new JSONObject();
                // Empty data gets an explicit {"isSuccess":false} reply, unlike callNativeShare,
                // which stays silent.
                if (StringUtil.isEmptyOrNull(data)) {
                    try {
                        jsonObject.put("isSuccess", false);
                    } catch (Exception e) {
                    }
                    if (callBackFunction != null) {
                        callBackFunction.onCallBack(jsonObject.toString());
                    }
                    return;
                }
                try {
                    JSONObject dataJsonObject = new JSONObject(data);
                    String type = dataJsonObject.optString("type");
                    // A type of "light", in any letter case, passes true. Any other value,
                    // including a missing type, passes false. Unparsable JSON is only logged, and
                    // the handler still replies success below.
                    StatusBarUtil.changeStatusBar(MainActivity.this, "light".equalsIgnoreCase(type));
                } catch (JSONException e) {
                    e.printStackTrace();
                }
                try {
                    jsonObject.put("isSuccess", true);
                } catch (Exception e) {
                }
                if (callBackFunction != null) {
                    callBackFunction.onCallBack(jsonObject.toString());
                }

            }
        });

        webViewJsBridge.getWebView().registerHandler("exitApp", new BridgeHandler() {   //调用退出APP
            @Override
            public void handler(String data, CallBackFunction callBackFunction) {
                LogUtils.d(TAG, "exitApp = " + data);
                // finish closes this activity. The page receives no reply.
                finish();
            }
        });
    }

    /**
     * 启扫码
     */
    private void startScan() {
        Intent activityCode = new Intent(MainActivity.this, CaptureActivity.class);
        startActivityForResult(activityCode, ACTIVITY_REQ_SCAN);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // File results are delivered only on API 21 and later, where the chrome client's Uri[]
        // chooser is used. parseResult turns the result code and intent into a Uri array, or null
        // when the pick was cancelled.
        if (requestCode == ACTIVITY_REQ_SELECT_FILE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (uploadCallBack == null) return;
                uploadCallBack.onReceiveValue(WebChromeClient.FileChooserParams.parseResult(resultCode, data));
                uploadCallBack = null;
            }
        } else {
            // Scan replies default to failure with an empty result. They switch to success only
            // with RESULT_OK, a non-null intent and a non-empty "code" extra. For example, backing
            // out of the scanner sends {"isSuccess":false,"result":""}.
            JSONObject jsonData = new JSONObject();
            try {
                jsonData.put("isSuccess", false);
                jsonData.put("result", "");
            } catch (Exception e) {
            }
            if (requestCode == ACTIVITY_REQ_SCAN && resultCode == RESULT_OK) {
                if (data != null) {
                    String result = data.getStringExtra("code");
                    if (!StringUtil.isEmptyOrNull(result)) {
                        try {
                            jsonData.put("isSuccess", true);
                            jsonData.put("result", result);
                        } catch (Exception e) {
                        }
                    }
                    LogUtils.d(result);
                }
            }
            // Any request code other than the file chooser reaches here. The stored scan callback
            // is answered each time, whichever request started the result.
            if (scanCBFunc != null) {
                scanCBFunc.onCallBack(jsonData.toString());
            }
        }
    }

    /**
     * 清除webview缓存
     */
    @SuppressWarnings("deprecation")
    private void clearWebViewCache(Context context) {
        //清除webview缓存
        try {
            // deleteDatabase removes the named database files from the app's database directory,
            // if they exist.
            context.deleteDatabase("webview.db");
            context.deleteDatabase("webviewCache.db");
        } catch (Exception e) {
            e.printStackTrace();
        }
        //WebView 缓存文件
        File parentFile = context.getCacheDir().getParentFile();
        @SuppressLint("SdCardPath")
        File[] cacheFileList = parentFile.listFiles();
        for (File file : cacheFileList) {
            String fileName = file.getName();
            // Inside a folder named "cache", only the first entry whose name contains one of the
            // four webview spellings is deleted recursively, then the search stops.
            if ("cache".equalsIgnoreCase(fileName)) {
                File[] firstList = file.listFiles();
                for (File cFile : firstList) {
                    if (cFile.getName().contains("webview") || cFile.getName().contains("webView") || cFile.getName().contains("Webview") || cFile.getName().contains("WebView")) {
                        deleteFile(cFile);
                        break;
                    }
                }
            } else if (fileName.contains("webview") || fileName.contains("webView") || fileName.contains("Webview") || fileName.contains("WebView")) {
                File[] firstList = file.listFiles();
                for (File cFile : firstList) {
                    if ("cache".equalsIgnoreCase(cFile.getName())) {
                        deleteFile(cFile);
                        break;
                    }
                }
            }
        }

    }

    /**
     * 递归删除
     */
    private static void deleteFile(File file) {
        // Nothing happens for a path that no longer exists. Directories are emptied child by child
        // before the final delete, because File.delete removes a directory only when it is empty.
        if (file.exists()) {
            if (file.isFile()) {
                file.delete();
            } else if (file.isDirectory()) {
                File files[] = file.listFiles();
                for (int i = 0; i < files.length; i++) {
                    deleteFile(files[i]);
                }
            }
            // This removes the now-empty directory, or the plain file just deleted above.
            file.delete();
        }
    }
}
