/*
 * Static helpers with no state: folder paths built from external storage when the class loads,
 * whole-file text write and read in UTF-8, folder creation, and a recursive scan by file
 * extension. Errors are logged through LOG.dev and returned as false or null rather than thrown.
 */
package com.lorvolia.plugin.library.util;

import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;

/**
 * The plugin library's folders on external storage and plain text file access. The folders are
 * fixed when the class loads and end in "/".
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/** The app's home folder; a package's own files sit in HOME_PATH + packageName + "/". */
	public static final String HOME_PATH = Environment.getExternalStorageDirectory().toString()
			+ "/TextCutie/";
	/** Saved plugin configuration (theme.conf, font.conf, ...); the same folder as Utils.initTextCutieDir(). */
	public static final String DATA_PATH = HOME_PATH + ".data/";
	/** Fonts the user shares with the app; its .ttf files show as the "Flipfont" group. */
	public static final String SHARE_LOCAL = HOME_PATH + "fonts/";

	/**
	 * Used for both write and read, so text written here reads back unchanged.
	 */
	private static final String CHARSET = "UTF-8";

	/**
	 * Writes text to path as UTF-8, replacing the file and creating its folder. Returns false on
	 * an error.
	 */
	public static boolean write(String path, String text) {
		// The result of mkdirs is not checked; if the folder cannot be made, opening the stream
		// throws and the method returns false.
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		OutputStream out = null;
		try {
			out = new FileOutputStream(file);
			// A null text writes an empty file, which still replaces any old content.
			out.write((text == null ? "" : text).getBytes(CHARSET));
			out.flush();
			return true;
		} catch (IOException e) {
			LOG.dev(TAG, "write " + path + ": " + e);
			return false;
		} finally {
			if (out != null) {
				// A failure to close is ignored and does not change the result already decided.
				try {
					out.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * The whole file as UTF-8 text, or null when it is missing or unreadable.
	 */
	public static String read(String path) {
		if (path == null) {
			return null;
		}
		InputStream in = null;
		try {
			in = new FileInputStream(path);
			ByteArrayOutputStream buffer = new ByteArrayOutputStream();
			byte[] b = new byte[8192];
			int len;
			while ((len = in.read(b)) != -1) {
				buffer.write(b, 0, len);
			}
			return new String(buffer.toByteArray(), CHARSET);
		} catch (IOException e) {
			// A missing file makes the open throw FileNotFoundException, an IOException, so it
			// also ends here as null.
			LOG.dev(TAG, "read " + path + ": " + e);
			return null;
		} finally {
			if (in != null) {
				try {
					in.close();
				} catch (IOException e) {
				}
			}
		}
	}

	/**
	 * Returns true when the folder exists or was created, and false when path names a plain file
	 * or creation fails.
	 */
	public static boolean checkAndCreatFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		return dir.isDirectory();
	}

	/**
	 * Adds to list every file under dir, sub-folders included, whose name ends in ext (any case).
	 */
	public static void scanFile(String dir, String ext, List<File> list) {
		// ext is lower-cased once here and the private overload relies on that, so ".TTF" matches
		// both "A.ttf" and "b.TtF".
		scanFile(new File(dir), ext.toLowerCase(), list);
	}

	private static void scanFile(File dir, String ext, List<File> list) {
		File[] files = dir.listFiles();
		// listFiles gives null for a plain file or an unreadable folder, which quietly ends that
		// branch.
		if (files == null) {
			return;
		}
		for (File file : files) {
			if (file.isDirectory()) {
				scanFile(file, ext, list);
			} else if (file.getName().toLowerCase().endsWith(ext)) {
				list.add(file);
			}
		}
	}
}
