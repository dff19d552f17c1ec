package com.belvilio.mmutils.share.douban;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;

/**
 * The app's Douban OAuth2 settings for the authorization-code flow: the authorize page that
 * OAuthDoubanDialog opens, and the fields DoubanUtils posts to the token endpoint with the code.
 */
public class OAuthDoubanProvider {
    private static final String AUTHORIZE_URL = "https://www.douban.com/service/auth2/auth";

    private String client_id;
    private String client_secret;
    private String redirect_uri;
    private String grant_type = "authorization_code";
    private String code;

    public OAuthDoubanProvider(String client_id, String client_secret, String redirect_uri) {
        this.client_id = client_id;
        this.client_secret = client_secret;
        this.redirect_uri = redirect_uri;
    }

    /**
     * The authorize page: client_id, redirect_uri and response_type=code, URL-encoded. Douban
     * then redirects to redirect_uri with ?code=.
     */
    public String getGetAuthorizationCodeUrl() {
        try {
            return AUTHORIZE_URL + "?client_id=" + URLEncoder.encode(client_id, "UTF-8")
                    + "&redirect_uri=" + URLEncoder.encode(redirect_uri, "UTF-8")
                    + "&response_type=code";
        } catch (UnsupportedEncodingException e) {
            throw new RuntimeException(e);
        }
    }

    public String getClient_id() {
        return client_id;
    }

    public String getClient_secret() {
        return client_secret;
    }

    public String getRedirect_uri() {
        return redirect_uri;
    }

    public String getGrant_type() {
        return grant_type;
    }

    public void setCode(String code) {
        this.code = code;
    }
}
