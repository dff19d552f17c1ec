// Stand-in for the feedback SDK helper UMengB (phone.com.belvilio.fb), written from its callers (FbFragment): it tells whether
// a picked Uri is an image and copies it into the phone's feedback image file named by a reply id.
package phone.com.belvilio.fb;

import android.content.Context;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;

import com.umeng.fb.util.c;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URLConnection;

public class UMengB {

	/**
	 * 判断uri指向的是否是图片：先问ContentResolver，没有类型时按文件名推断
	 */
	public static boolean a(Context context, Uri uri) {
		if (uri == null) {
			return false;
		}
		String type = context.getContentResolver().getType(uri);
		if (type == null && uri.getPath() != null) {
			type = URLConnection.guessContentTypeFromName(uri.getPath());
		}
		return type != null && type.startsWith("image/");
	}

	/**
	 * 把uri指向的图片复制到id对应的本地文件（com.umeng.fb.util.c.b给出路径），完成后向handler发一条msg.obj为id的消息。
	 * 复制失败时不发消息
	 */
	public static void a(Context context, Uri uri, String id, Handler handler) {
		File file = new File(c.b(context, id));
		file.getParentFile().mkdirs();
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int count;
			while ((count = in.read(buffer)) != -1) {
				out.write(buffer, 0, count);
			}
			out.close();
			out = null;
		} catch (Exception e) {
			e.printStackTrace();
			closeQuietly(out);
			file.delete();
			return;
		} finally {
			closeQuietly(in);
		}
		Message msg = handler.obtainMessage();
		msg.obj = id;
		handler.sendMessage(msg);
	}

	private static void closeQuietly(java.io.Closeable closeable) {
		if (closeable != null) {
			try {
				closeable.close();
			} catch (IOException e) {
			}
		}
	}
}
