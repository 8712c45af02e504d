/*
 * Holds the shareType strings that WXShareUtil compares against, the two dataType values, and the
 * WeChat app id used to create and register the API.
 */
package com.ralralix.webview.share;

public class ShareConstants {
    public static final String SHARE_WX_FRIEND = "WXFriends";
    public static final String SHARE_WX_MINIP = "WXminiP";
    public static final String SHARE_WX_TIMELINE = "WXChat";
    public static final int SHARE_WEB_PAGE = 0;
    public static final int SHARE_BITMAP = 1;

    /**
     * @return 微信的AppId
     */
    public static String getWxAppId() {
        return "YOUR_WX_APP_ID";
    }
}
