/*
 * Builds ACTION_SEND text intents from a title, description and link, optionally with an image
 * stream and page data as string extras. It then starts them directly or through a system chooser.
 * The platform overloads instead target the QQ package or send a webpage request through the
 * WeChat SDK, and show a toast when the app is missing. Every path goes through isBlank, which
 * treats the text null as empty.
 */
package com.ralnolio.familyhealth.utils;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mm.opensdk.modelmsg.SendMessageToWX;
import com.tencent.mm.opensdk.modelmsg.WXMediaMessage;
import com.tencent.mm.opensdk.modelmsg.WXWebpageObject;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;
import com.umeng.socialize.PlatformConfig;
import com.umeng.socialize.bean.SHARE_MEDIA;

import java.util.HashMap;
import java.util.Map;

/**
 * 分享工具
 * 微信、QQ 的分享要装有对应的客户端；不指定平台时把分享内容交给系统分享面板（ACTION_SEND）。
 */
public class ShareUtil {
    private static final String QQ_PACKAGE = "com.tencent.mobileqq";

    /**
     * 分享 H5 页面传来的链接
     *
     * @param showPanel 是否弹出分享面板；false 时直接交给默认的分享应用
     * @param pageUrl   发起分享的页面，shareUrl 为空时分享它
     * @param data      页面传来的分享数据，随分享一起带出
     * @param platform  分享到的平台，null 由用户在面板里选
     */
    public static void share(Context context, boolean showPanel, String pageUrl, String title, String desc,
                             String shareUrl, HashMap data, SHARE_MEDIA platform) {
        // A shareUrl passed as "null" from the page counts as blank, so pageUrl is shared instead.
        String url = isBlank(shareUrl) ? pageUrl : shareUrl;
        Intent intent = buildTextIntent(title, desc, url);
        putData(intent, data);
        startShare(context, intent, showPanel, platform);
    }

    /**
     * 分享带本地图片的链接
     *
     * @param imageRes 分享图片的资源 id
     */
    public static void share(Context context, boolean showPanel, int imageRes, String title, String desc,
                             String url, HashMap data, SHARE_MEDIA platform) {
        Intent intent = buildTextIntent(title, desc, url);
        if (imageRes != 0) {
            Uri image = Uri.parse("android.resource://" + context.getPackageName() + "/" + imageRes);
            intent.setType("image/*");
            intent.putExtra(Intent.EXTRA_STREAM, image);
            intent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        }
        putData(intent, data);
        startShare(context, intent, showPanel, platform);
    }

    /**
     * 分享网页到指定平台：微信、朋友圈经微信 SDK，QQ 交给 QQ 客户端；没有装对应的应用时提示
     *
     * @param imageUrl 网页封面（微信缩略图须是本地图片数据，这里不带）
     */
    public static void share(Context context, SHARE_MEDIA platform, String title, String content, String imageUrl,
                             String url, HashMap extras) {
        if (platform == SHARE_MEDIA.QQ) {
            Intent intent = buildTextIntent(title, content, url).setPackage(QQ_PACKAGE);
            putData(intent, extras);
            // setPackage limits resolution to QQ, so a null result means no QQ activity can take
            // the intent.
            if (intent.resolveActivity(context.getPackageManager()) == null) {
                ToastUtils.show("未安装QQ");
                return;
            }
            // No chooser is shown because the package is already fixed.
            startShare(context, intent, false, platform);
            return;
        }
        // Every platform other than QQ reaches this WeChat path; the first configured value for
        // the platform is passed as the WeChat app id.
        IWXAPI api = WXAPIFactory.createWXAPI(context, PlatformConfig.getConfig(platform)[0], true);
        if (!api.isWXAppInstalled()) {
            ToastUtils.show("未安装微信");
            return;
        }
        WXMediaMessage message = new WXMediaMessage(new WXWebpageObject(url));
        message.title = title;
        message.description = content;
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // The timestamp suffix gives each request its own transaction string.
        req.transaction = "webpage" + System.currentTimeMillis();
        req.message = message;
        // Only WEIXIN_CIRCLE posts to the timeline; any other platform sends to a chat.
        req.scene = platform == SHARE_MEDIA.WEIXIN_CIRCLE ? SendMessageToWX.Req.WXSceneTimeline : SendMessageToWX.Req.WXSceneSession;
        api.sendReq(req);
    }

    /**
     * @param type 分享类型，1 为链接分享（不带标题）
     */
    public static void share(Context context, SHARE_MEDIA platform, int type, String content, String imageUrl,
                             String url, HashMap extras) {
        // Forwards a null title whatever type is, so only content and url are shared.
        share(context, platform, (String) null, content, imageUrl, url, extras);
    }

    private static Intent buildTextIntent(String title, String desc, String url) {
        StringBuilder text = new StringBuilder();
        if (!isBlank(title)) {
            text.append(title);
        }
        if (!isBlank(desc)) {
            // Parts are joined by newlines with blanks skipped: title A, a blank desc and url u
            // give A, newline, u.
            if (text.length() > 0) text.append('\n');
            text.append(desc);
        }
        if (!isBlank(url)) {
            if (text.length() > 0) text.append('\n');
            text.append(url);
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        if (!isBlank(title)) {
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TITLE, title);
        }
        intent.putExtra(Intent.EXTRA_TEXT, text.toString());
        return intent;
    }

    private static void putData(Intent intent, HashMap data) {
        if (data == null) {
            return;
        }
        // Entries with a null key or value are dropped; the rest become strings through
        // String.valueOf, so a number 5 arrives as "5".
        for (Object entry : data.entrySet()) {
            Map.Entry e = (Map.Entry) entry;
            if (e.getKey() != null && e.getValue() != null) {
                intent.putExtra(String.valueOf(e.getKey()), String.valueOf(e.getValue()));
            }
        }
    }

    private static void startShare(Context context, Intent intent, boolean showPanel, SHARE_MEDIA platform) {
        Intent start = intent;
        if (showPanel) {
            start = Intent.createChooser(intent, platform == null ? "分享到" : "分享到" + platform);
        }
        if (!(context instanceof Activity)) {
            // Android refuses an activity launch from a non-Activity context unless it starts a
            // new task.
            start.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        }
        try {
            context.startActivity(start);
        } catch (android.content.ActivityNotFoundException e) {
            ToastUtils.show("没有可以分享的应用");
        }
    }

    private static boolean isBlank(String s) {
        // H5 传来的空值经 String.valueOf 后是 "null"
        return TextUtils.isEmpty(s) || "null".equals(s);
    }
}
