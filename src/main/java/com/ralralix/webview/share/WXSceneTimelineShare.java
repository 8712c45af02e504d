/*
 * Reuses the friend sharer's content building and only moves the finished request to the timeline
 * scene, overwriting the chat-session scene.
 */
package com.ralralix.webview.share;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;

/**
 * 微信分享-朋友圈
 */
public class WXSceneTimelineShare extends WXFriendShare {

    /**
     * 生成分享数据，并将分享场景设为朋友圈
     */
    @Override
    public SendMessageToWX.Req generateShareContent(ShareBean sendData) {
        SendMessageToWX.Req shareContent = super.generateShareContent(sendData);
        shareContent.scene = SendMessageToWX.Req.WXSceneTimeline;

        return shareContent;
    }
}
