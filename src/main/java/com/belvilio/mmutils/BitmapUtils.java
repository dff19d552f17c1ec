package com.belvilio.mmutils;

import android.graphics.Bitmap;

import java.io.File;
import java.io.FileOutputStream;

public class BitmapUtils {

	/**
	 * Bytes that one pixel takes in memory for the given config. A null config (unknown format)
	 * counts as ARGB_8888, the decoder's default.
	 */
	public static int getBytesPerPixel(Bitmap.Config config) {
		if (config == Bitmap.Config.ALPHA_8) {
			return 1;
		} else if (config == Bitmap.Config.RGB_565 || config == Bitmap.Config.ARGB_4444) {
			return 2;
		}
		return 4;
	}

	/**
	 * Writes the bitmap as a PNG file at path, creating its folder when needed. Returns true when
	 * the file was written.
	 */
	public static boolean saveBitmapByPNG(Bitmap bitmap, String path) {
		FileOutputStream out = null;
		try {
			File file = new File(path);
			File parent = file.getParentFile();
			if (parent != null && !parent.exists()) {
				parent.mkdirs();
			}
			out = new FileOutputStream(file);
			boolean ok = bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.flush();
			return ok;
		} catch (Exception e) {
			e.printStackTrace();
			return false;
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
		}
	}
}
