/*
 * Stand-in for the JS bridge library com.tamic.jswebview, which no registry here serves. Written
 * from this app's calls alone: only the members that MainActivity uses.
 */
package com.tamic.jswebview.browse;

/**
 * A native handler that the page calls by name through WebViewJavascriptBridge.callHandler.
 */
public interface BridgeHandler {

    /**
     * @param data     the data the page sent, or null when it sent none
     * @param function hands the answer back to the page, or null when the page wants none
     */
    void handler(String data, CallBackFunction function);
}
