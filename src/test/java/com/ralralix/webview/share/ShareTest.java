package com.ralralix.webview.share;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.os.Looper;

import com.ralralix.webview.MainActivity;
import com.ralralix.webview.Page;
import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMiniProgramObject;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;

import java.io.File;
import java.io.FileOutputStream;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class ShareTest {
    private static final String SHARE_URL = "https://www.portal.example/news/1.html";

    @After
    public void forgetActivity() {
        WXShareUtil.destroy();
    }

    @Test
    public void wxFriendsSendsTheWebPageToAChat() throws Exception {
        MainActivity activity = startWithWeChat();
        // WXFriends maps to the chat scene; the extras are unpacked into a SendMessageToWX.Req for
        // inspection.
        SendMessageToWX.Req req = new SendMessageToWX.Req(share(activity, shareData("WXFriends", activity)));
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        assertEquals(SHARE_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("Portal news", req.message.title);
        assertEquals("What happened today", req.message.description);
        // The 300x150 image arrives as a 150x75 thumbnail, half size with the aspect ratio kept.
        assertThumbSize(req, 150, 75);
    }

    @Test
    public void wxChatSendsTheWebPageToTheTimeline() throws Exception {
        MainActivity activity = startWithWeChat();
        SendMessageToWX.Req req = new SendMessageToWX.Req(share(activity, shareData("WXChat", activity)));
        // WXChat maps to the timeline scene.
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, req.scene);
        assertEquals(SHARE_URL, ((WXWebpageObject) req.message.mediaObject).webpageUrl);
        assertEquals("What happened today", req.message.description);
    }

    @Test
    public void wxMiniPSendsTheMiniProgramToAChat() throws Exception {
        MainActivity activity = startWithWeChat();
        JSONObject data = shareData("WXminiP", activity);
        // miniPData carries the mini-program's user name, path, HD image URL and type; type 2 must
        // come back unchanged.
        data.put("miniPData", new JSONObject().put("userName", "gh_0123456789ab").put("path", "pages/news?id=1")
                .put("hdImageUrl", data.getString("imageUrl")).put("miniprogramType", 2));
        Bundle toWeChat = share(activity, data);
        SendMessageToWX.Req req = new SendMessageToWX.Req(toWeChat);
        assertEquals(SendMessageToWX.Req.WXSceneSession, req.scene);
        WXMiniProgramObject miniProgram = new WXMiniProgramObject();
        // The mini-program fields are read back from the same extras bundle through the SDK
        // object's unserialize.
        miniProgram.unserialize(toWeChat);
        assertEquals("gh_0123456789ab", miniProgram.userName);
        assertEquals("pages/news?id=1", miniProgram.path);
        assertEquals(2, miniProgram.miniprogramType);
        // For a mini-program the same 300x150 image gives a 500x400 thumbnail.
        assertThumbSize(req, 500, 400);
    }

    @Test
    public void aShareUnderWayStillReachesWeChatAfterDestroy() throws Exception {
        MainActivity activity = startWithWeChat();
        // The share is sent and destroy runs before the image has loaded; the intent must still be
        // started afterwards.
        send(activity, shareData("WXChat", activity));
        WXShareUtil.destroy();
        assertEquals(SendMessageToWX.Req.WXSceneTimeline, new SendMessageToWX.Req(toWeChat(activity)).scene);
    }

    @Test
    public void missingUrlsSendNothingAndNoWeChatGivesAToast() throws Exception {
        MainActivity activity = Page.start();
        // An empty imageUrl or an empty shareUrl sends nothing: no answer reaches the page and no
        // activity starts, even after the looper runs.
        send(activity, shareData("WXFriends", activity).put("imageUrl", ""));
        send(activity, shareData("WXFriends", activity).put("shareUrl", ""));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(Page.lastAnswer(activity));
        assertNull(shadowOf(activity).getNextStartedActivity());

        // Without the package installed, the call still answers isSuccess true, then shows the
        // toast instead of starting an activity.
        send(activity, shareData("WXFriends", activity));
        assertEquals("{\"isSuccess\":true}", Page.lastAnswer(activity));
        // Idles the main looper every 20 ms for at most ten seconds, waiting for the toast posted
        // after the background image load.
        for (long end = System.currentTimeMillis() + 10000; ShadowToast.getTextOfLatestToast() == null
                && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertEquals("您的设备还没有安装微信", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(activity).getNextStartedActivity());
    }

    private static void assertThumbSize(SendMessageToWX.Req req, int width, int height) {
        Bitmap thumb = BitmapFactory.decodeByteArray(req.message.thumbData, 0, req.message.thumbData.length);
        assertEquals(width, thumb.getWidth());
        assertEquals(height, thumb.getHeight());
    }

    /** MainActivity with WeChat marked installed in Robolectric's package manager, WeChat's stand-in. */
    private static MainActivity startWithWeChat() {
        MainActivity activity = Page.start();
        // Registering a package named com.tencent.mm is what makes the app see WeChat as
        // installed.
        shadowOf(activity.getPackageManager()).installPackage(packageInfo("com.tencent.mm"));
        return activity;
    }

    private static PackageInfo packageInfo(String name) {
        PackageInfo info = new PackageInfo();
        info.packageName = name;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = name;
        return info;
    }

    /** The page's shareData, with a 300x150 image in the app's cache folder. */
    private static JSONObject shareData(String shareType, MainActivity activity) throws Exception {
        File image = new File(activity.getCacheDir(), "share.png");
        // The image is written once per cache folder and reused by later shareData calls in the
        // same test.
        if (!image.exists()) {
            Bitmap bitmap = Bitmap.createBitmap(300, 150, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            try (FileOutputStream out = new FileOutputStream(image)) {
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
            }
        }
        return new JSONObject().put("shareType", shareType).put("title", "Portal news")
                .put("content", "What happened today").put("shareUrl", SHARE_URL)
                .put("imageUrl", Uri.fromFile(image).toString());
    }

    private static void send(MainActivity activity, JSONObject shareData) throws Exception {
        // shareData is wrapped in an outer object and URI-encoded into the data parameter, the way
        // the page's bridge sends it.
        String data = new JSONObject().put("shareData", shareData).toString();
        Page.navigate(activity, "yy://callNativeShare?callbackId=1&data=" + Uri.encode(data));
    }

    /** Shares as the page does and returns what WeChat receives, once Glide has loaded the image. */
    private static Bundle share(MainActivity activity, JSONObject shareData) throws Exception {
        send(activity, shareData);
        assertEquals("{\"isSuccess\":true}", Page.lastAnswer(activity));
        return toWeChat(activity);
    }

    private static Bundle toWeChat(MainActivity activity) throws Exception {
        Intent toWeChat = null;
        // Polls for the started intent the same way; if none comes within ten seconds, toWeChat
        // stays null and the next line fails.
        for (long end = System.currentTimeMillis() + 10000; toWeChat == null && System.currentTimeMillis() < end; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            toWeChat = shadowOf(activity).getNextStartedActivity();
        }
        // The intent must target the com.tencent.mm package; its extras are what the SDK request
        // objects unpack.
        assertEquals("com.tencent.mm", toWeChat.getComponent().getPackageName());
        return toWeChat.getExtras();
    }
}
