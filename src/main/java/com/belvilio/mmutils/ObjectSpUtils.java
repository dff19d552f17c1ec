package com.belvilio.mmutils;

import android.content.Context;
import android.content.SharedPreferences;
import android.util.Base64;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.Serializable;

/**
 * Keeps a Serializable object in the SharedPreferences file "sp_instance" (the one MMUtils.init
 * opens as MMUtils.sharedPreferences): the Java serialization of the object, as a Base64 string.
 */
public class ObjectSpUtils {
	private static final String SP_NAME = "sp_instance";

	private static SharedPreferences getSp(Context context) {
		// Mode 0 is Context.MODE_PRIVATE, as in MMUtils.init.
		return context.getSharedPreferences(SP_NAME, 0);
	}

	/**
	 * Stores the object under key. Returns after the write has been committed.
	 */
	public static void saveObject(Context context, String key, Serializable object) {
		try {
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			ObjectOutputStream oos = new ObjectOutputStream(baos);
			oos.writeObject(object);
			oos.close();
			String value = Base64.encodeToString(baos.toByteArray(), Base64.DEFAULT);
			getSp(context).edit().putString(key, value).commit();
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns the object stored under key, or null when nothing (or "", as User.updateUser(ctx,
	 * null) writes) is stored or it cannot be read back.
	 */
	public static Object readObject(Context context, String key) {
		String value = getSp(context).getString(key, null);
		if (value == null || value.length() == 0) {
			return null;
		}
		try {
			byte[] bytes = Base64.decode(value, Base64.DEFAULT);
			ObjectInputStream ois = new ObjectInputStream(new ByteArrayInputStream(bytes));
			Object object = ois.readObject();
			ois.close();
			return object;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}
}
