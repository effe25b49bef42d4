package org.brivovo.android.photobar;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class CommonUtils {

	/**
	 * Decodes a drawable or raw resource at its stored size, without density scaling.
	 */
	public static Bitmap getRawBitmap(Context context, int resId) {
		InputStream is = context.getResources().openRawResource(resId);
		try {
			return BitmapFactory.decodeStream(is);
		} finally {
			try {
				is.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * Lower-case hex MD5 of the file's bytes, or null when the file can't be read.
	 */
	public static String getFileMD5(String path) {
		try {
			MessageDigest md5 = MessageDigest.getInstance("MD5");
			InputStream is = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int read;
				while ((read = is.read(buffer)) > 0) {
					md5.update(buffer, 0, read);
				}
			} finally {
				is.close();
			}
			StringBuilder hex = new StringBuilder();
			for (byte b : md5.digest()) {
				hex.append(String.format("%02x", b));
			}
			return hex.toString();
		} catch (IOException e) {
			return null;
		} catch (NoSuchAlgorithmException e) {
			return null;
		}
	}
}
