/*
 * Plain holder for the fields of a WeChat access-token reply, filled by WeixinOauthUtils; every
 * value stays a string, including expires_in.
 */
package com.belvilio.mmutils.share.wechat;

public class WeixinAccessTokenBean {
	
	public String access_token;
	/**
	 * access_token接口调用凭证超时时间，单位（秒）
	 */
	public String expires_in;
	/**
	 * 用户刷新access_token
	 */
	public String refresh_token;
	/**
	 * 授权用户唯一标识
	 */
	public String openid;
	/**
	 * 用户授权的作用域，使用逗号（,）分隔
	 */
	public String scope;
	/**
	 * 当且仅当该移动应用已获得该用户的userinfo授权时，才会出现该字段
	 */
	public String unionid;

	public void store(){
		// TODO:存储
	}

	public void restore(){
		// TODO:恢复
	}
}
