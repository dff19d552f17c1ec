// Stand-in for the Sina Weibo SDK 3.x WeiboException (com.sina.weibo.sdk.exception), written from its callers (SinaUtils).
package com.sina.weibo.sdk.exception;

/**
 * 微博请求或授权的错误。服务器返回的错误是JSON文本，作为message
 */
public class WeiboException extends RuntimeException {

	private static final long serialVersionUID = 1L;

	public WeiboException(String message) {
		super(message);
	}
}
