// Stand-in for the Sina Weibo SDK 3.x ImageObject (com.sina.weibo.sdk.api), written from its callers (SaleDetailAct,
// SpecDetailActivity).
package com.sina.weibo.sdk.api;

import android.graphics.Bitmap;

public class ImageObject extends BaseMediaObject {

	private Bitmap bitmap;

	public void setImageObject(Bitmap bitmap) {
		this.bitmap = bitmap;
	}
}
