package com.welrora.chat.utils;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.webkit.MimeTypeMap;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Local files of picked and compressed images.
 */
public class FileUtil {

	private static final String IMAGE_DIR = "images";

	/**
	 * The file path behind a picked Uri: file:// gives its path, a content:// Uri the MediaStore
	 * DATA column; otherwise the content is copied into a cache file and that file's path is
	 * returned. Null when the content can't be read.
	 */
	public static String getPathFromUri(Context context, Uri uri) {
		String scheme = uri.getScheme();
		if (scheme == null || "file".equalsIgnoreCase(scheme)) {
			return uri.getPath();
		}
		if ("content".equalsIgnoreCase(scheme)) {
			Cursor cursor = null;
			try {
				cursor = context.getContentResolver().query(uri,
						new String[]{MediaStore.Images.Media.DATA}, null, null, null);
				if (cursor != null && cursor.moveToFirst()) {
					int index = cursor.getColumnIndex(MediaStore.Images.Media.DATA);
					if (index >= 0) {
						String path = cursor.getString(index);
						if (path != null && path.length() > 0 && new File(path).canRead()) {
							return path;
						}
					}
				}
			} catch (Exception e) {
				// providers without a DATA column: copied below
			} finally {
				if (cursor != null) {
					cursor.close();
				}
			}
		}
		return copyToCache(context, uri);
	}

	private static String copyToCache(Context context, Uri uri) {
		String suffix = MimeTypeMap.getSingleton().getExtensionFromMimeType(
				context.getContentResolver().getType(uri));
		File file = new File(getImageDir(context), "pick_" + System.currentTimeMillis() + "."
				+ (suffix == null ? "jpg" : suffix));
		InputStream in = null;
		OutputStream out = null;
		try {
			in = context.getContentResolver().openInputStream(uri);
			if (in == null) {
				return null;
			}
			out = new FileOutputStream(file);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			return file.getAbsolutePath();
		} catch (IOException e) {
			e.printStackTrace();
			return null;
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				e.printStackTrace();
			}
		}
	}

	/**
	 * The file extension of an image path, lower case and without the dot ("png"); null if it
	 * has none.
	 */
	public static String getImageSuffix(String path) {
		if (path == null) {
			return null;
		}
		String name = new File(path).getName();
		int dot = name.lastIndexOf('.');
		if (dot < 0 || dot == name.length() - 1) {
			return null;
		}
		return name.substring(dot + 1).toLowerCase();
	}

	/**
	 * A new file path in the app's image cache folder for a compressed image; a null or empty
	 * suffix gives a .jpg name.
	 */
	public static String getLocalImageFileName(Context context, String suffix) {
		if (suffix == null || suffix.length() == 0) {
			suffix = "jpg";
		}
		return new File(getImageDir(context), "IMG_" + System.currentTimeMillis() + "." + suffix).getAbsolutePath();
	}

	private static File getImageDir(Context context) {
		File root = context.getExternalCacheDir();
		if (root == null) {
			root = context.getCacheDir();
		}
		File dir = new File(root, IMAGE_DIR);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir;
	}
}
