/*
 * Stand-in for the JS bridge library com.tamic.jswebview, which no registry here serves. Written
 * from this app's calls alone: only the members that MainActivity uses.
 */
package com.tamic.jswebview.browse;

/**
 * Hands a native handler's answer to the page's callback.
 */
public interface CallBackFunction {

    void onCallBack(String data);
}
