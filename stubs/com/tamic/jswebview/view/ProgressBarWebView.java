/*
 * Stand-in for the JS bridge library com.tamic.jswebview, which no registry here serves. Written
 * from this app's calls alone: only the members that MainActivity uses.
 */
package com.tamic.jswebview.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import com.tamic.jswebview.browse.BridgeWebView;

/**
 * A BridgeWebView with a horizontal ProgressBar over its top edge, for use in layouts.
 */
public class ProgressBarWebView extends FrameLayout {
    private final BridgeWebView webView;
    private final ProgressBar progressBar;

    public ProgressBarWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        webView = new BridgeWebView(context);
        addView(webView, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        progressBar = new ProgressBar(context, null, android.R.attr.progressBarStyleHorizontal);
        addView(progressBar, new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP));
    }

    public BridgeWebView getWebView() {
        return webView;
    }

    public ProgressBar getProgressBar() {
        return progressBar;
    }
}
