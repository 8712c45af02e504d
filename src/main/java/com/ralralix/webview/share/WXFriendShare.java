/*
 * Builds WeChat SendMessageToWX requests for a chat session and sends them. share creates and
 * registers the API, stops with a toast when WeChat is missing, and stores the bitmap in a field.
 * It then sends whatever BaseShare.generateShareContent picks: mini-program content when the
 * parameters pass checkMiniProgram, else a web page. Both builders read that stored bitmap for the
 * cover or thumbnail, so it must be set before they run. Each one compresses the image to JPEG
 * bytes, lowering the quality step by step until a size cap is met.
 */
package com.ralralix.webview.share;

import android.graphics.Bitmap;
import android.text.TextUtils;
import android.widget.Toast;

import com.ralralix.webview.utils.LogUtils;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

/**
 * 微信分享给朋友
 */
public class WXFriendShare extends BaseShare<SendMessageToWX.Req> {
    private static final String TAG = "WXFriendShare";
    /**
     * Longest side, in pixels, of a web-page thumbnail.
     */
    private static final int THUMB_SIZE = 150;
    //     缩略图的最大为128KB
    private static final int WXMINI_MAX_SIZE = 1024 * 128;
    /**
     * Fixed cover size for mini-program messages. The bitmap is stretched to it whatever its
     * aspect ratio.
     */
    private static final int WXMINI_WIDTH_SIZE = 500;
    private static final int WXMINI_HEIGHT_SIZE = 400;
    /**
     * Created anew on every share call. hasAppInstalled reads it, so it works only after share has
     * set it.
     */
    private IWXAPI api;
    private Bitmap shareBitmap;

    @Override
    public void share(ShareBean shareTypeBean, Bitmap shareBitmap) {
        api = WXAPIFactory.createWXAPI(activity, ShareConstants.getWxAppId(), false);
        // 将该app注册到微信
        api.registerApp(ShareConstants.getWxAppId());

        // 支持微信分享
        if (!hasAppInstalled()) {
            Toast.makeText(activity,"您的设备还没有安装微信", Toast.LENGTH_LONG).show();
            return;
        }

        // Stored before building, because the generate methods read this field rather than a
        // parameter.
        this.shareBitmap = shareBitmap;
        api.sendReq(generateShareContent(shareTypeBean));
    }

    @Override
    public boolean hasAppInstalled() {
        return api.isWXAppInstalled();
    }

    @Override
    public SendMessageToWX.Req generateImageShareContent(ShareBean sendData) {
        return null;
    }

    @Override
    public SendMessageToWX.Req generateWebPageShareContent(ShareBean sendData) {
        LogUtils.d(TAG, "generateWebPageShareContent");
        WXWebpageObject webpage = new WXWebpageObject();

        webpage.webpageUrl = sendData.shareUrl;
        WXMediaMessage msg = new WXMediaMessage(webpage);
        // The title falls back to the URL when it is empty. The description carries the content.
        msg.title = TextUtils.isEmpty(sendData.shareTitle) ? sendData.shareUrl : sendData.shareTitle;
        msg.description = sendData.shareContent;
        if (shareBitmap != null) {
            int w = shareBitmap.getWidth(), h = shareBitmap.getHeight();
            // The longer side is scaled to THUMB_SIZE and the ratio is kept. 600x300 gives 150x75.
            // 3000x200 gives 150x10, which the floor raises to 150x15.
            if (w > h) {
                if (w > THUMB_SIZE) {
                    h = h * THUMB_SIZE / w;
                    if (h < 15) h = 15;
                    w = THUMB_SIZE;
                }

            } else if (w < h) {
                if (h > THUMB_SIZE) {
                    w = w * THUMB_SIZE / h;
                    if (w < 15) w = 15;
                    h = THUMB_SIZE;
                }
            } else {
                // Square images: 400x400 becomes 150x150, and smaller ones keep their size.
                if (w > THUMB_SIZE) {
                    w = THUMB_SIZE;
                }
                h = w;
            }

            LogUtils.d(TAG, "set thumbData");
            Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, w, h, true);
            msg.thumbData = bmpToByteArray(thumbBitmap);
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // dataType text followed by the current milliseconds, built by buildTransaction.
        req.transaction = buildTransaction(sendData.dataType);
        req.message = msg;
        // Chat-session scene. The timeline subclass overwrites it after this returns.
        req.scene = SendMessageToWX.Req.WXSceneSession;
        return req;
    }

    @Override
    public SendMessageToWX.Req generateMiniProgramShareContent(ShareBean sendData) {
        ShareWXminiParamsBean shareWXminiParamsBean = sendData.shareWXminiParamsBean;
        WXMiniProgramObject miniProgramObj = new WXMiniProgramObject();
        miniProgramObj.webpageUrl = sendData.shareUrl;
        // 正式版:0，测试版:1，体验版:2
        miniProgramObj.miniprogramType = shareWXminiParamsBean.miniprogramType;
        // 小程序原始id
        miniProgramObj.userName = shareWXminiParamsBean.userName;
        // 小程序页面路径
        miniProgramObj.path = shareWXminiParamsBean.path;
        miniProgramObj.withShareTicket = shareWXminiParamsBean.withShareTicket;

        WXMediaMessage msg = new WXMediaMessage(miniProgramObj);
        msg.title = sendData.shareTitle;
        msg.description = sendData.shareContent;

        // 小程序消息 封面图片
        Bitmap thumbBitmap = Bitmap.createScaledBitmap(shareBitmap, WXMINI_WIDTH_SIZE, WXMINI_HEIGHT_SIZE, true);
        // The cover is forced to 500x400 and cut to at most about 128KB of JPEG. The scaled copy
        // is recycled once its bytes are taken.
        if (thumbBitmap != null) {
//             缩略图的最大为128KB
            //  使用compress方法压缩bitmap大小
            msg.thumbData = bitmap2byteByLimit(thumbBitmap, WXMINI_MAX_SIZE);
            thumbBitmap.recycle();
        }

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction(sendData.dataType);
        req.message = msg;
        req.scene = SendMessageToWX.Req.WXSceneSession;

        return req;
    }

    /**
     * Turns a thumbnail into JPEG bytes of about 300KB or less. It compresses at quality 100
     * first, then, while the output is still too large, at 90, 80 and down to 20. After that the
     * loop stops and returns the last output even if it is still over the cap.
     */
    private byte[] bmpToByteArray(final Bitmap bmp) {
        //压缩的图片，最大约300KB
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // 第一个参数为保存的格式  第二个参数是图片质量 第三个参数是要输出到的流
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        LogUtils.d(TAG, "baos = " + baos.toByteArray().length);
        int quality = 90;
        // Size in KB as a double, so 307300 bytes is about 300.1 and triggers another pass.
        while (baos.toByteArray().length / 1024.0 > 300) {
            // 清空baos
            baos.reset();
            LogUtils.d(TAG, "quality = " + quality);
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            LogUtils.d(TAG, "baos = " + baos.toByteArray().length);
            quality -= 10;
            if (quality <= 10) break;
        }

        byte[] bts = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException e) {
            LogUtils.e(TAG, "IOException = " + e.getMessage());
        }
        return bts;
    }

    /**
     * bitmap转byte数组
     *
     * @param bmp   图片bitmap
     * @param limit 最大字节数
     * @return 压缩后的JPEG数据
     */
    private byte[] bitmap2byteByLimit(Bitmap bmp, int limit) {
        // Same stepping as bmpToByteArray, but against a byte limit. For 131072 the tries are 100,
        // then 90 down to 20, and the last output is returned even when it is above the limit.
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        bmp.compress(Bitmap.CompressFormat.JPEG, 100, baos);

        int quality = 90;
        while (baos.toByteArray().length > limit) {
            // 清空baos
            baos.reset();
            bmp.compress(Bitmap.CompressFormat.JPEG, quality, baos);
            quality -= 10;
            if (quality <= 10) break;
        }

        byte[] bts = baos.toByteArray();

        try {
            baos.close();
        } catch (IOException e) {
        }
        return bts;
    }

    private String buildTransaction(int dataType) {
        // An int plus a String concatenates, so dataType 1 and a clock of 12345 give "112345". Two
        // calls in the same millisecond with the same dataType give the same value.
        return dataType + String.valueOf(System.currentTimeMillis());
    }
}
