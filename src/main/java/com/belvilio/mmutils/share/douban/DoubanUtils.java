/*
 * Logs in to Douban through an OAuth dialog, keeps the resulting token in shared preferences, and
 * posts statuses with that token. Login shows the dialog, trades the returned code for a token on
 * a worker thread, stores it with saveDoubanAccessToken and then calls back. isLogin, send and
 * restoreDoubanAccessToken read the same five preference keys that save writes and clean removes.
 * Sending also runs on its own thread and checks the stored token before building a multipart
 * POST. Network callbacks therefore arrive on background threads.
 */
package com.belvilio.mmutils.share.douban;

import android.content.Context;

import com.belvilio.mmutils.HttpUtil;
import com.belvilio.mmutils.MMUtils;

import java.io.File;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpConnectionManagerParams;
import org.json.JSONObject;

public class DoubanUtils {

    /**
     * loginSuccess comes only after the token is stored; an error, a cancellation, an empty reply
     * or a reply missing required fields all give loginFailed.
     */
    public interface LoginCallback {
        public void loginSuccess(DoubanAccessToken token);

        public void loginFailed();
    }

    /**
     * Both methods are called from the worker thread that send starts, never from the caller's
     * thread.
     */
    public interface SendCallback {
        public void sendSuccess();

        public void sendFailed();
    }

    /**
     * The provider holds the client credentials and builds the authorization URL; the dialog's
     * listener then drives the rest of the login.
     */
    public static void Login(Context ctx, String client_id, String client_secret, String redirect_uri,
            final LoginCallback loginCallback) {
        final OAuthDoubanProvider provider = new OAuthDoubanProvider(client_id, client_secret, redirect_uri);
        OAuthDoubanDialog dialog =
                new OAuthDoubanDialog(ctx, provider.getGetAuthorizationCodeUrl(), redirect_uri, new DoubanAuthListener() {

                    @Override
                    public void onError() {
                        if (loginCallback != null) {
                            loginCallback.loginFailed();
                        }
                    }

                    @Override
                    public void onComplete(String code) {
                        provider.setCode(code);
                        // These form fields, together with the code the dialog returned, are
                        // exchanged for an access token.
                        final Map<String, String> params = new HashMap<String, String>();
                        params.put("client_id", provider.getClient_id());
                        params.put("client_secret", provider.getClient_secret());
                        params.put("redirect_uri", provider.getRedirect_uri());
                        params.put("grant_type", provider.getGrant_type());
                        params.put("code", code);
                        // The token request runs on a new thread, so loginSuccess and loginFailed
                        // reach the caller from that thread.
                        new Thread(new Runnable() {
                            public void run() {
                                String str = HttpUtil.doPost("https://www.douban.com/service/auth2/token", params);

                                // A null or empty reply is treated as a failed login without
                                // trying to parse it.
                                if (str != null && !"".equals(str)) {
                                    DoubanAccessToken token = parseResult(str);
                                    if (token != null) {
                                        // The token is saved before loginSuccess, so isLogin and
                                        // send already see it inside the callback.
                                        saveDoubanAccessToken(token);
                                        if (loginCallback != null) {
                                            loginCallback.loginSuccess(token);
                                        }
                                    } else {
                                        if (loginCallback != null) {
                                            loginCallback.loginFailed();
                                        }
                                    }
                                } else {
                                    if (loginCallback != null) {
                                        loginCallback.loginFailed();
                                    }
                                }
                            }
                        }).start();
                    }

                    @Override
                    public void onCancel() {
                        if (loginCallback != null) {
                            loginCallback.loginFailed();
                        }
                    }
                });
        dialog.show();
    }

    /**
     * Returns false when any required stored field is missing; otherwise the result comes from the
     * token's own isValidate check.
     */
    public static boolean isLogin() {
        DoubanAccessToken token = restoreDoubanAccessToken();
        if (token != null) {
            return token.isValidate();
        }
        return false;
    }

    /**
     * Removes all five stored token keys, so isLogin is false afterwards and send reports failure.
     */
    public static void logout() {
        cleanDoubanAccessToken();
    }

    /**
     * A null image sends send down the recommendation branch, posting the rec_ fields with the
     * text.
     */
    public static void sendWeb(String source, String text, String rec_title, String rec_url, String rec_desc,
            String rec_image, final SendCallback sendCallback) {
        send(source, text, null, rec_title, rec_url, rec_desc, rec_image, sendCallback);
    }

    /**
     * The rec_ fields go in as null and are used only when image is null or empty, in which case
     * every rec_ part is built from null.
     */
    public static void sendImage(String source, String text, String image, final SendCallback sendCallback) {
        send(source, text, image, null, null, null, null, sendCallback);
    }

    public static void send(final String source, final String text, final String image, final String rec_title,
            final String rec_url, final String rec_desc,
            final String rec_image, final SendCallback sendCallback) {
        // All work runs on a new thread, and any exception inside it, from the network or JSON
        // parsing, ends in sendFailed.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    DoubanAccessToken token = restoreDoubanAccessToken();
                    // A missing or invalid stored token gives sendFailed without any network
                    // request.
                    if (token != null && token.isValidate()) {
                        HttpClient httpClient = new HttpClient();
                        PostMethod postMethod = new PostMethod("https://api.douban.com/shuo/v2/statuses/");
                        // The stored access token goes out as an OAuth bearer header.
                        postMethod.addRequestHeader("Authorization", "Bearer " +
                                token.getAccess_token());
                        StringPart sourcePart = new StringPart("source", source);
                        // The text part is encoded as UTF-8, while the source part uses the part's
                        // default charset.
                        StringPart textPart = new StringPart("text", text, "utf-8");
                        MultipartRequestEntity requestEntity = null;
                        if (image != null && !"".equals(image)) {
                            File file = new File(image);
                            // The file is attached as the image field, declared as image/png,
                            // under its own file name.
                            DoubanFilePart filePart = new DoubanFilePart("image", file.getName(),
                                    file, "image/png", "UTF-8");
                            Part[] parts = new Part[] { sourcePart, textPart, filePart };
                            requestEntity =
                                    new MultipartRequestEntity(
                                            parts, postMethod.getParams());

                        } else {
                            StringPart rec_titlePart = new StringPart("rec_title", rec_title, "utf-8");
                            StringPart rec_urlPart = new StringPart("rec_url", rec_url, "utf-8");
                            StringPart rec_descPart = new StringPart("rec_desc", rec_desc, "utf-8");
                            StringPart rec_imagePart = new StringPart("rec_image", rec_image, "utf-8");
                            Part[] parts = new Part[] { sourcePart, textPart, rec_titlePart, rec_urlPart, rec_descPart,
                                    rec_imagePart };
                            requestEntity =
                                    new MultipartRequestEntity(
                                            parts, postMethod.getParams());
                        }
                        postMethod.setRequestEntity(requestEntity);
                        HttpConnectionManagerParams params = httpClient.getHttpConnectionManager().getParams();
                        params.setConnectionTimeout(50000); // 设置连接超时时间(单位毫秒)
                        String strResult;
                        // The connection is released in finally, so even when execution throws it
                        // is freed before the exception reaches the outer catch.
                        try {
                            httpClient.executeMethod(postMethod);
                            strResult = postMethod.getResponseBodyAsString();
                        } finally {
                            postMethod.releaseConnection();
                        }
                        // A reply whose user field is missing or null counts as failure, and a
                        // reply that is not JSON throws into the catch below.
                        JSONObject object = new JSONObject(strResult);
                        if (object.isNull("user")) {
                            if (sendCallback != null) {
                                sendCallback.sendFailed();
                            }
                        } else {
                            if (sendCallback != null) {
                                sendCallback.sendSuccess();
                            }
                        }
                    } else {
                        if (sendCallback != null) {
                            sendCallback.sendFailed();
                        }
                    }
                } catch (Exception e) {
                    if (sendCallback != null) {
                        sendCallback.sendFailed();
                    }
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * Returns null unless access_token, douban_user_id, refresh_token and expires_in are all
     * present; the user name may be missing.
     */
    public static DoubanAccessToken parseResult(String result) {
        try {
            JSONObject object = new JSONObject(result);
            String access_token = null;
            if (object.isNull("access_token") == false) {
                access_token = object.getString("access_token");
            }
            String douban_user_name = null;
            if (object.isNull("douban_user_name") == false) {
                douban_user_name = object.getString("douban_user_name");
            }

            String douban_user_id = null;
            if (object.isNull("douban_user_id") == false) {
                douban_user_id = object.getString("douban_user_id");
            }

            long expires_in = -1;
            if (object.isNull("expires_in") == false) {
                expires_in = object.getLong("expires_in");
            }

            // The reply gives seconds: made absolute in milliseconds; this is the value that
            // gets stored and restored.
            if (expires_in != -1) {
                // Example: expires_in of 3600 seconds becomes the current time in milliseconds
                // plus 3,600,000.
                expires_in = expires_in * 1000 + System.currentTimeMillis();
            }

            String refresh_token = null;
            if (object.isNull("refresh_token") == false) {
                refresh_token = object.getString("refresh_token");
            }

            if (access_token != null && douban_user_id != null && refresh_token != null && expires_in != -1) {
                return new DoubanAccessToken(access_token, expires_in, refresh_token, douban_user_id, douban_user_name);
            } else {
                return null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }

    /**
     * Writes the five fields under the keys that restoreDoubanAccessToken reads, with the absolute
     * expiry time stored under douban_expires_in, and commits them at once.
     */
    public static void saveDoubanAccessToken(DoubanAccessToken token) {
        MMUtils.editor.
                putString("douban_access_token", token.getAccess_token()).
                putString("douban_user_name", token.getDouban_user_name()).
                putString("douban_user_id", token.getDouban_user_id()).
                putLong("douban_expires_in", token.getExpires()).
                putString("douban_refresh_token", token.getRefresh_token()).commit();
    }

    /**
     * Rebuilds the token from preferences and, like parseResult, returns null when any required
     * field is missing.
     */
    public static DoubanAccessToken restoreDoubanAccessToken() {
        String access_token = MMUtils.sharedPreferences.getString("douban_access_token", null);
        String douban_user_name = MMUtils.sharedPreferences.getString("douban_user_name", null);
        String douban_user_id = MMUtils.sharedPreferences.getString("douban_user_id", null);
        // A default of -1 matches the missing-expiry sentinel used by parseResult, so a token that
        // was never stored restores as null.
        long expires_in = MMUtils.sharedPreferences.getLong("douban_expires_in", -1);
        String refresh_token = MMUtils.sharedPreferences.getString("douban_refresh_token", null);
        if (access_token != null && douban_user_id != null && refresh_token != null && expires_in != -1) {
            return new DoubanAccessToken(access_token, expires_in, refresh_token, douban_user_id, douban_user_name);
        } else {
            return null;
        }
    }

    /**
     * Reads the stored name directly without checking whether the token exists or is still valid.
     */
    public static String getUserName() {
        return MMUtils.sharedPreferences.getString("douban_user_name", null);
    }

    /**
     * Removes the same five keys that saveDoubanAccessToken writes, so a later restore returns
     * null.
     */
    private static void cleanDoubanAccessToken() {
        MMUtils.editor.remove("douban_access_token").
                remove("douban_user_name").
                remove("douban_user_id").
                remove("douban_expires_in").
                remove("douban_refresh_token").commit();
    }
}
