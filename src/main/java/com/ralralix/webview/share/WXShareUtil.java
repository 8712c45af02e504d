/*
 * Loads the share image with Glide on a background thread, then on the UI thread hands it to a
 * WeChat sharer. When the mini-program parameters are complete, it loads hdImageUrl at 500x400 and
 * shares to a friend, and WXFriendShare builds mini-program content from it. Otherwise it loads
 * imageUrl at full size and picks friend or timeline by shareType. That share goes out as web-page
 * content with the image as its thumbnail. A static weak reference holds the Activity between
 * calls, and destroy clears it.
 */
package com.ralralix.webview.share;

import android.app.Activity;
import android.graphics.Bitmap;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.FutureTarget;
import com.bumptech.glide.request.target.Target;
import com.ralralix.webview.utils.StringUtil;

import java.lang.ref.WeakReference;
import java.util.concurrent.ExecutionException;

public class WXShareUtil {

    private static final int WXMINI_WIDTH_SIZE = 500;
    private static final int WXMINI_HEIGHT_SIZE = 400;
    /**
     * Replaced only when empty or cleared. While the first Activity is alive, a later call with
     * another Activity still loads and shares through the first one.
     */
    private static WeakReference<Activity> mReference;
    private static final int WXMINI_MAX_SIZE = 1024 * 128;

    public static void destroy() {
        mReference = null;
    }

    public static void imageWxShare(final Activity activity, final ShareBean shareBean) {
        if (activity == null || shareBean == null) return;
        if (mReference == null || mReference.get() == null) {
            mReference = new WeakReference<>(activity);
        }
        // The loads keep this reference, as destroy may clear the field while they run.
        final WeakReference<Activity> reference = mReference;

        if (shareBean != null
                && shareBean.shareWXminiParamsBean != null
                && checkMiniProgram(shareBean.shareWXminiParamsBean)) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        String url = shareBean.shareWXminiParamsBean.hdImageUrl;
                        // futureTarget.get blocks until Glide finishes, which is why this work
                        // runs on its own thread.
                        final FutureTarget<Bitmap> futureTarget =
                                Glide.with(reference.get())
                                        .load(url)
                                        .asBitmap()
                                        .into(WXMINI_WIDTH_SIZE, WXMINI_HEIGHT_SIZE);
                        final Bitmap bitmap = futureTarget.get();
                        // Read again after the wait. If the Activity was collected meanwhile, the
                        // share is dropped.
                        final Activity current = reference.get();
                        if (current == null) return;
                        current.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    return;
                                }
                                WXShareUtil.shareImgToWechatMiniProgram(current, shareBean, bitmap);
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        // A failed or interrupted load is only printed. No share and no message
                        // follow.
                        e.printStackTrace();
                    }
                }
            }).start();
        } else {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    try {
                        final String url = shareBean.imageUrl;
                        // Target.SIZE_ORIGINAL asks for the image at its own dimensions.
                        // WXFriendShare later scales it down to the thumbnail.
                        final FutureTarget<Bitmap> futureTarget =
                                Glide.with(reference.get())
                                        .load(url)
                                        .asBitmap()
                                        .into(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL);
                        final Bitmap bitmap = futureTarget.get();
                        final Activity current = reference.get();
                        if (current == null) return;
                        current.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (bitmap == null) {
                                    return;
                                }
                                WXShareUtil.shareImgToWechat(current, shareBean, bitmap);
                            }
                        });
                    } catch (ExecutionException | InterruptedException e) {
                        e.printStackTrace();
                    }
                }
            }).start();
        }
    }

    /**
     * web页面分享图片到微信的朋友或朋友圈
     *
     * @param shareBean 分享类型
     * @param bitmap    分享的图片文件
     */
    private static void shareImgToWechat(Activity activity, ShareBean shareBean, Bitmap bitmap) {
        // Only WXFriends and WXChat share. Any other shareType, including WXminiP, drops the
        // loaded image without notice.
        if (ShareConstants.SHARE_WX_FRIEND.equals(shareBean.shareType)) {
            WXFriendShare wxShare = new WXFriendShare();
            wxShare.setActivity(activity);
            wxShare.share(shareBean, bitmap);
        } else if (ShareConstants.SHARE_WX_TIMELINE.equals(shareBean.shareType)) {
            WXSceneTimelineShare wxShare = new WXSceneTimelineShare();
            wxShare.setActivity(activity);
            wxShare.share(shareBean, bitmap);
        }
    }

    /**
     * web页面分享小程序给微信的朋友
     */
    private static void shareImgToWechatMiniProgram(Activity activity, ShareBean shareBean, Bitmap bitmap) {
        // No shareType check here, so mini-program content always goes to a chat session.
        WXFriendShare wxShare = new WXFriendShare();
        wxShare.setActivity(activity);
        wxShare.share(shareBean, bitmap);
    }

    /**
     * All three strings must pass StringUtil.isEmptyOrNull. miniprogramType is checked as its
     * decimal text, so 0 becomes "0".
     */
    public static boolean checkMiniProgram(ShareWXminiParamsBean shareWXminiParamsBean) {
        return shareWXminiParamsBean != null
                && !StringUtil.isEmptyOrNull(shareWXminiParamsBean.userName)
                && !StringUtil.isEmptyOrNull(shareWXminiParamsBean.path)
                && !StringUtil.isEmptyOrNull(shareWXminiParamsBean.hdImageUrl)
                && !StringUtil.isEmptyOrNull(String.valueOf(shareWXminiParamsBean.miniprogramType));
    }
}
