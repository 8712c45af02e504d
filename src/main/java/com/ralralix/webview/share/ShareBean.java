/*
 * Plain data holder for one share request: its text, URLs, optional mini-program parameters and
 * dataType, which starts the transaction string of the request.
 */
package com.ralralix.webview.share;

public class ShareBean {
    /**
     * 分享类型
     */
    public String shareType;
    /**
     * 分享内容
     */
    public String shareContent;
    /**
     * 标题
     */
    public String shareTitle;
    /**
     * 分享地址
     */
    public String shareUrl;
    /**
     * 图片地址
     */
    public String imageUrl;
    /**
     * 小程序路径参数
     */
    public ShareWXminiParamsBean shareWXminiParamsBean;
    /**
     * 数据类型，用于生成transaction
     */
    public int dataType;

}
