// Stand-in for the Sina Weibo SDK 3.x WebpageObject (com.sina.weibo.sdk.api), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class WebpageObject extends BaseMediaObject {

	public String identify;
	public String title;
	public String description;
	public String actionUrl;

	private Bitmap thumbImage;

	public void setThumbImage(Bitmap thumbImage) {
		this.thumbImage = thumbImage;
	}
}
