// Stand-in for the old WeChat SDK's WXImageObject (com.tencent.mm.sdk.openapi), written from its callers (WeixinUtils).
package com.tencent.mm.sdk.openapi;

public class WXImageObject implements WXMediaMessage.IMediaObject {

	/**
	 * 在线图片的地址
	 */
	public String imageUrl;

	private String imagePath;

	/**
	 * 本地图片的路径
	 */
	public void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}
}
