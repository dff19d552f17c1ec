/*
 * Wraps one registered WeChat SDK handle to share text, local or online images and web pages to a
 * chat or to the timeline, and to start a WeChat login. Every send method follows the same path:
 * map the type to a scene, stop with notSupported when the timeline is chosen but the client
 * cannot take it, build a media message with an optional thumbnail kept under 32 KB, send it, and
 * report the boolean result through the optional Callback. The api handle is shared by all
 * instance methods. Login and other replies come back only when the hosting Activity passes its
 * Intent to handleIntent.
 */
package com.belvilio.mmutils.share;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.belvilio.mmutils.BitmapUtils;
import com.belvilio.mmutils.MyLog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.IWXAPIEventHandler;
import com.tencent.mm.sdk.openapi.SendAuth;
import com.tencent.mm.sdk.openapi.SendMessageToWX;
import com.tencent.mm.sdk.openapi.WXAPIFactory;
import com.tencent.mm.sdk.openapi.WXImageObject;
import com.tencent.mm.sdk.openapi.WXMediaMessage;
import com.tencent.mm.sdk.openapi.WXTextObject;
import com.tencent.mm.sdk.openapi.WXWebpageObject;

/**
 * 工具类 ，用于进行微信认证，会话发送，分享到朋友圈
 * 
 */
public class WeixinUtils {
    /**
     * 发送到微信聊天界面的标识
     */
    public static final int TYPE_FRIEND = 0;
    /**
     * 发送朋友圈的标识
     */
    public static final int TYPE_MOMENT = 1;
    /**
     * Created and registered once in the constructor, then used by every send, login,
     * supportMoment and handleIntent call on this instance.
     */
    IWXAPI api;

    /**
     * Registration with the same app id follows creation, so requests sent afterwards carry the
     * registered app identity.
     */
    public WeixinUtils(Context ctx, String app_id) {
        api = WXAPIFactory.createWXAPI(ctx, app_id, true);
        api.registerApp(app_id);
    }

    /**
     * 回调函数，使用以下方法对发送结果进行回调
     */
    public interface Callback {
        /**
         * 回调函数，用于回调发送成功的事件
         */
        public void sendSuccess();

        /**
         * 回调函数，用于回调发送失败的事件
         */
        public void sendFailed();

        /**
         * 回调函数，用于回调当前目标机不支持朋友圈的事件
         */
        public void notSupported();
    }

    /**
     * 生成请求的transaction标识
     * 
     * @param type
     *            要发送的类型
     * @return transaction标识
     */
    private String buildTransaction(final String type) {
        // For example buildTransaction("text") gives "text" followed by the current millisecond
        // count, and a null type gives the bare count.
        return (type == null) ? String.valueOf(System.currentTimeMillis()) : type + System.currentTimeMillis();
    }

    /**
     * 发送文字消息
     * 
     * @param type
     *            文字消息的发送路由，取值为下面其中之一：TYPE_FRIEND, TYPE_MOMENT
     * @param title
     *            发送文字的标题
     * @param text
     *            发送文字的正文
     * @param callback
     *            用于回调的接口，回调发送成功、失败、或者目标平台不支持的情况，可以为空
     */
    public void sendWeixinText(int type, String title, String text, final Callback callback) {
        // Any type other than TYPE_MOMENT, including unknown values, falls back to the chat
        // session scene.
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (TYPE_MOMENT == type) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        // The timeline check runs before any message is built, so an unsupported client gets only
        // notSupported and neither sendSuccess nor sendFailed.
        if (SendMessageToWX.Req.WXSceneTimeline == scene && !supportMoment()) {
            if (callback != null) {
                callback.notSupported();
            }
            return;
        }

        // init a text object
        WXTextObject textObj = new WXTextObject();
        textObj.text = text;

        // build a data message using the text object
        WXMediaMessage msg = new WXMediaMessage();
        msg.mediaObject = textObj;
        // For a text message the title goes into the description field, not into msg.title.
        msg.description = title;

        // build a req object for sending using the data message
        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = buildTransaction("text");
        req.message = msg;
        req.scene = scene;

        // Success or failure here reflects only the boolean from sendReq, not any later reply from
        // WeChat that arrives through handleIntent.
        boolean result = api.sendReq(req);
        if (result) {
            if (callback != null) {
                callback.sendSuccess();
            }
        } else {
            if (callback != null) {
                callback.sendFailed();
            }
        }
    }

    /**
     * 发送保存在本地的图片
     * 
     * @param type
     *            图片消息的发送路由，取值为下面其中之一：TYPE_FRIEND, TYPE_MOMENT
     * @param title
     *            发送图片的标题
     * @param description
     *            发送图片的正文
     * @param thumbImage
     *            发送图片的预览图，可以为空
     * @param imageLocalPath
     *            发送图片的本地路径
     * @param callback
     *            用于回调的接口，回调发送成功、失败、或者目标平台不支持的情况，可以为空
     */
    public void sendWeixinLocalImage(int type, String title, String description, Bitmap thumbImage,
            final String imageLocalPath,
            final Callback callback) {
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (TYPE_MOMENT == type) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (SendMessageToWX.Req.WXSceneTimeline == scene && !supportMoment()) {
            if (callback != null) {
                callback.notSupported();
            }
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        // Marks that the thumbnail bitmap was decoded here, so this method owns it and may recycle
        // it; a caller's bitmap is never marked.
        boolean recycled = false;
        // With no usable preview, the full image at the local path is decoded as the thumbnail
        // source; if decoding fails, the message simply goes out without a thumbnail.
        if (thumbImage == null || thumbImage.isRecycled()) {
            try {
                thumbImage = BitmapFactory.decodeFile(imageLocalPath);
                recycled = true;
            } catch (Exception ex)
            {
            }
        }
        if (thumbImage != null && !thumbImage.isRecycled()) {
            // Estimated raw size is width times height times bytes per pixel, and 32 KB is the
            // threshold for using the bitmap as it is.
            int size = thumbImage.getWidth() * thumbImage.getHeight()
                    * BitmapUtils.getBytesPerPixel(thumbImage.getConfig()); // 计算本来的缩略图的size，单位是byte
            if (size <= 32 * 1024) {
                msg.setThumbImage(thumbImage);
            } else {
                // 因为 size 是平方关系，所以要 平方根
                double t = size / (32 * 1024.0);
                // Example: a 200x200 bitmap reported at 4 bytes per pixel is 160000 bytes, so t is
                // about 4.88, its root about 2.21, and k becomes 3, giving a 66x66 copy of 17424
                // bytes.
                int k = (int) Math.ceil(Math.sqrt(t));
                Bitmap newB =
                        Bitmap.createScaledBitmap(thumbImage, thumbImage.getWidth() / k, thumbImage.getHeight() / k, true);
                msg.setThumbImage(newB);
                // Only the self-decoded bitmap is recycled, and only once the scaled copy exists;
                // below the limit that bitmap is itself the thumbnail and is kept.
                if (recycled) {
                    thumbImage.recycle();
                }
            }
        }

        WXImageObject imgMsg = new WXImageObject();
        // The image travels by local file path while the thumbnail is attached separately as a
        // bitmap.
        imgMsg.setImagePath(imageLocalPath);
        msg.mediaObject = imgMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        // Unlike the text sender, the transaction here is the bare millisecond count with no type
        // prefix.
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        boolean result = api.sendReq(req);
        if (result) {
            if (callback != null) {
                callback.sendSuccess();
            }
        } else {
            if (callback != null) {
                callback.sendFailed();
            }
        }
    }

    /**
     * 发送在线的图片
     * 
     * @param type
     *            图片消息的发送路由，取值为下面其中之一：TYPE_FRIEND, TYPE_MOMENT
     * @param title
     *            发送图片的标题
     * @param description
     *            发送图片的正文
     * @param thumbImage
     *            发送图片的预览图，可以为空
     * @param imageUrl
     *            发送图片的在线URL
     * @param callback
     *            用于回调的接口，回调发送成功、失败、或者目标平台不支持的情况，可以为空
     */
    public void sendWeixinOnlineImage(int type, String title, String description, Bitmap thumbImage,
            final String imageUrl, final Callback callback) {
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (TYPE_MOMENT == type) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (SendMessageToWX.Req.WXSceneTimeline == scene && !supportMoment()) {
            if (callback != null) {
                callback.notSupported();
            }
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        // There is no fallback decode here because only a URL is known; without a usable preview
        // bitmap the message has no thumbnail.
        if (thumbImage != null && !thumbImage.isRecycled()) {
            int size = thumbImage.getWidth() * thumbImage.getHeight()
                    * BitmapUtils.getBytesPerPixel(thumbImage.getConfig()); // 计算本来的缩略图的size，单位是byte
            if (size <= 32 * 1024) {
                msg.setThumbImage(thumbImage);
            } else {
                // 因为 size 是平方关系，所以要 平方根
                double t = size / (32 * 1024.0);
                int k = (int) Math.ceil(Math.sqrt(t));
                Bitmap newB =
                        Bitmap.createScaledBitmap(thumbImage, thumbImage.getWidth() / k, thumbImage.getHeight() / k, true);
                msg.setThumbImage(newB);
            }
        }

        WXImageObject imgMsg = new WXImageObject();
        // WeChat receives the image only as a URL, so this method reads no image data itself.
        imgMsg.imageUrl = imageUrl;
        msg.mediaObject = imgMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        boolean result = api.sendReq(req);
        if (result) {
            if (callback != null) {
                callback.sendSuccess();
            }
        } else {
            if (callback != null) {
                callback.sendFailed();
            }
        }
    }

    /**
     * 发送WEB页面
     * 
     * @param type
     *            页面消息的发送路由，取值为下面其中之一：TYPE_FRIEND, TYPE_MOMENT
     * @param title
     *            发送页面的标题
     * @param description
     *            发送页面的正文
     * @param thumbImage
     *            发送页面的预览图，可以为空
     * @param url
     *            发送的web页面地址
     * @param callback
     *            用于回调的接口，回调发送成功、失败、或者目标平台不支持的情况，可以为空
     */
    public void sendWeixinWebpage(int type, String title, String description, Bitmap thumbImage, final String url,
            final Callback callback) {
        int scene = SendMessageToWX.Req.WXSceneSession;
        if (TYPE_MOMENT == type) {
            scene = SendMessageToWX.Req.WXSceneTimeline;
        }
        if (SendMessageToWX.Req.WXSceneTimeline == scene && !supportMoment()) {
            if (callback != null) {
                callback.notSupported();
            }
            return;
        }

        WXMediaMessage msg = new WXMediaMessage();
        msg.title = title;
        msg.description = description;
        // Same 32 KB thumbnail rule as the image senders; the scaled copy is attached and the
        // caller's bitmap is never recycled.
        if (thumbImage != null && !thumbImage.isRecycled()) {
            int size = thumbImage.getWidth() * thumbImage.getHeight()
                    * BitmapUtils.getBytesPerPixel(thumbImage.getConfig()); // 计算本来的缩略图的size，单位是byte
            if (size <= 32 * 1024) {
                msg.setThumbImage(thumbImage);
            } else {
                // 因为 size 是平方关系，所以要 平方根
                double t = size / (32 * 1024.0);
                int k = (int) Math.ceil(Math.sqrt(t));
                Bitmap newB =
                        Bitmap.createScaledBitmap(thumbImage, thumbImage.getWidth() / k, thumbImage.getHeight() / k, true);
                msg.setThumbImage(newB);
            }
        }

        WXWebpageObject webMsg = new WXWebpageObject();
        // The page is shared as a link to this URL, with title, description and thumbnail as its
        // preview.
        webMsg.webpageUrl = url;
        msg.mediaObject = webMsg;

        SendMessageToWX.Req req = new SendMessageToWX.Req();
        req.transaction = String.valueOf(System.currentTimeMillis());
        req.message = msg;
        req.scene = scene;

        boolean result = api.sendReq(req);
        if (result) {
            if (callback != null) {
                callback.sendSuccess();
            }
        } else {
            if (callback != null) {
                callback.sendFailed();
            }
        }
    }

    /**
     * 判断当前目标机是否安装微信客户端
     * 
     * @param context
     *            安卓context
     * @return true安装，false未安装
     */
    public static boolean isWeixinInstalled(Context context) {
        // Static and independent of the api handle: it checks only whether the WeChat package is
        // installed on the device.
        PackageInfo packageInfo = null;
        try {
            // A missing package throws NameNotFoundException, which is caught and logged so the
            // method returns false instead of throwing.
            packageInfo = context.getPackageManager().getPackageInfo("com.tencent.mm", 0);
        } catch (PackageManager.NameNotFoundException e) {
            packageInfo = null;
            e.printStackTrace();
        }

        if (packageInfo == null) {
            return false;
        }

        return true;
    }

    /**
     * 判断场景是否支持（朋友圈）
     * 
     * @return 场景是否支持
     */
    public boolean supportMoment() {
        // The client's supported API level is queried and logged on every call rather than cached,
        // so every timeline send repeats this query.
        int supportApi = api.getWXAppSupportAPI();
        MyLog.i("weixin supportApi:" + supportApi);
        // Greater or equal: a client reporting exactly this value counts as supporting the
        // timeline.
        if (supportApi >= 0x21020001) //朋友圈api是553779201
        {
            return true;
        }
        return false;
    }

    /**
     * 触发微信登陆，请指定活动Activity的launchMode="singleTop"
     */
    public void login() {
        // Requests user-info scope with a fixed state string; the result of sendReq is ignored,
        // and the authorization reply reaches the app only through handleIntent.
        SendAuth.Req req = new SendAuth.Req();
        req.scope = "snsapi_userinfo";
        req.state = "belvilio_wechat_state";
        api.sendReq(req);
    }

    /**
     * 将Activity的Intent传递给handleIntent，用来内部进行消息回调的派发，请指定活动Activity的launchMode="singleTop"
     * 
     * @param intent
     *            活动Activity的Intent
     * @param handler
     *            用来处理分发消息的回调的Handler
     */
    public void handleIntent(Intent intent, IWXAPIEventHandler handler) {
        // Passes the Activity's Intent to the SDK, which hands any WeChat reply in it to the given
        // handler, including replies to login.
        api.handleIntent(intent, handler);
    }

}
