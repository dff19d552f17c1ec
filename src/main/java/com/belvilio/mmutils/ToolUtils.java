package com.belvilio.mmutils;

import android.content.Context;

import java.io.File;

public class ToolUtils {

	/**
	 * Deletes everything inside the folder dir, sub-folders included. The folder itself is kept,
	 * so the caches can be written again at once. A missing folder or a plain file is left alone.
	 */
	public static void delAllFile(Context context, String dir) {
		File folder = new File(dir);
		if (!folder.isDirectory()) {
			return;
		}
		File[] files = folder.listFiles();
		if (files == null) {
			return;
		}
		for (File f : files) {
			if (f.isDirectory()) {
				delAllFile(context, f.getAbsolutePath());
			}
			f.delete();
		}
	}
}
