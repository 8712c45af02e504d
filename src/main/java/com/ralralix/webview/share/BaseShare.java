package com.ralralix.webview.share;

import android.app.Activity;
import android.graphics.Bitmap;

/**
 * 分享的抽象类
 */
public abstract class BaseShare<T> {
    /**
     * Set through setActivity before share is called. Subclasses use it to create the SDK client
     * and to show messages.
     */
    protected Activity activity;

    /**
     * 设置当前授权界面所处的Activity
     * @param activity activity
     */
    public void setActivity(Activity activity) {
        this.activity = activity;
    }

    /**
     * 分享
     *
     * @param shareTypeBean 分享的类型
     * @param bitmap        分享的图片
     */
    public abstract void share(ShareBean shareTypeBean, Bitmap bitmap);

    /**
     * 是否第三方应用有没有安装
     *
     * @return 是或者不是
     */
    public abstract boolean hasAppInstalled();

    /**
     * 小程序参数有效时生成小程序分享数据，否则生成链接分享数据
     * {@link #generateMiniProgramShareContent(ShareBean)}
     * {@link #generateWebPageShareContent(ShareBean)}
     *
     * @param sendData 发送的对象
     * @return 待发送的数据
     */
    T generateShareContent(ShareBean sendData) {
        // A null bean skips the check and goes to the web page builder. The mini-program builder
        // runs only when the parameters pass WXShareUtil.checkMiniProgram.
        if (sendData != null &&
                WXShareUtil.checkMiniProgram(sendData.shareWXminiParamsBean)) {
            return generateMiniProgramShareContent(sendData);
        }

        return generateWebPageShareContent(sendData);
    }

    /**
     * 生成分享照片的数据
     *
     * @param sendData 发送的对象
     * @return 待发送的数据
     */
    public abstract T generateImageShareContent(ShareBean sendData);

    /**
     * 生成分享链接数据
     *
     * @param sendData 发送的对象
     * @return 分享链接数据
     */
    public abstract T generateWebPageShareContent(ShareBean sendData);

    public abstract T generateMiniProgramShareContent(ShareBean sendData);
}
