package com.belvilio.mmutils.share.douban;

/**
 * A Douban OAuth2 token as DoubanUtils keeps it: access_token, its expiry as an absolute time in
 * milliseconds (see DoubanUtils.parseResult), refresh_token and the user's id and name.
 */
public class DoubanAccessToken {
    private String access_token;
    private long expires;
    private String refresh_token;
    private String douban_user_id;
    private String douban_user_name;

    public DoubanAccessToken(String access_token, long expires, String refresh_token, String douban_user_id,
            String douban_user_name) {
        this.access_token = access_token;
        this.expires = expires;
        this.refresh_token = refresh_token;
        this.douban_user_id = douban_user_id;
        this.douban_user_name = douban_user_name;
    }

    /**
     * True while there is an access token and the expiry time has not passed.
     */
    public boolean isValidate() {
        return access_token != null && !"".equals(access_token) && System.currentTimeMillis() < expires;
    }

    public String getAccess_token() {
        return access_token;
    }

    public long getExpires() {
        return expires;
    }

    public String getRefresh_token() {
        return refresh_token;
    }

    public String getDouban_user_id() {
        return douban_user_id;
    }

    public String getDouban_user_name() {
        return douban_user_name;
    }
}
