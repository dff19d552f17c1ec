// Stand-in for the Umeng feedback util class "c" (com.umeng.fb.util), written from its callers (FbListAdapter, UMengB).
package com.umeng.fb.util;

import android.content.Context;

import java.io.File;

public class c {

	/**
	 * @return 图片回复在本机的文件路径：应用files目录下的umeng_fb_image/回复id
	 */
	public static String b(Context context, String replyId) {
		return new File(new File(context.getFilesDir(), "umeng_fb_image"), replyId).getAbsolutePath();
	}
}
