// Stand-in for the Umeng feedback image loader "a" (com.umeng.fb.image), written from its callers (FbListAdapter): it loads a
// local image file into an ImageView.
package com.umeng.fb.image;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

public class a {

	private static a instance;

	private a() {
	}

	public static synchronized a a() {
		if (instance == null) {
			instance = new a();
		}
		return instance;
	}

	/**
	 * 把本地图片显示在imageView中，解码时缩小到宽、高都不超过size像素左右；文件不存在时清空imageView
	 */
	public void a(String path, ImageView imageView, int size) {
		Bitmap bitmap = null;
		if (path != null) {
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(path, options);
			if (options.outWidth > 0 && options.outHeight > 0) {
				int sampleSize = 1;
				while (size > 0 && (options.outWidth / (sampleSize * 2) >= size || options.outHeight / (sampleSize * 2) >= size)) {
					sampleSize *= 2;
				}
				options = new BitmapFactory.Options();
				options.inSampleSize = sampleSize;
				bitmap = BitmapFactory.decodeFile(path, options);
			}
		}
		imageView.setImageBitmap(bitmap);
	}
}
