/*
 * Carries the mini-program fields of a share, filled by key from a JSON object.
 */
package com.ralralix.webview.share;

import org.json.JSONObject;

public class ShareWXminiParamsBean {
    /**
     * 小程序原始id
     */
    public String userName;
    //    微信小程序的页面，可以带参数
    public String path;
    //     小程序页面的高清大图
    public String hdImageUrl;
    //         是否使用带shareTicket的分享
    public boolean withShareTicket;
    //         小程序版本
    public int miniprogramType;

    public ShareWXminiParamsBean() {
    }

    /**
     * Copies only the keys that are present, so a null object or a missing key leaves null
     * strings, false and 0.
     */
    public ShareWXminiParamsBean(JSONObject jsonParams) {
        if (jsonParams == null) return;
        if (jsonParams.has("userName")) {
            userName = jsonParams.optString("userName");
        }
        if (jsonParams.has("path")) {
            path = jsonParams.optString("path");
        }
        if (jsonParams.has("hdImageUrl")) {
            hdImageUrl = jsonParams.optString("hdImageUrl");
        }
        if (jsonParams.has("withShareTicket")) {
            // True only when the value reads as "true" in any case, so JSON true or "TRUE" sets it
            // and "yes" does not.
            withShareTicket = "true".equalsIgnoreCase(jsonParams.optString("withShareTicket"));
        }
        if (jsonParams.has("miniprogramType")) {
            // optInt gives 0 for a value that is not a number.
            miniprogramType = jsonParams.optInt("miniprogramType");
        }
    }
}
