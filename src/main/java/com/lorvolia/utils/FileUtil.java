/*
 * Creates missing folders and empty files so later writes have a target, reporting the outcome as
 * a boolean rather than an exception.
 */
package com.lorvolia.utils;

import java.io.File;
import java.io.IOException;

/**
 * Makes sure folders and files exist before they are written.
 */
public class FileUtil {
	private static final String TAG = FileUtil.class.getSimpleName();

	/**
	 * Creates the folder and any missing parents. Returns whether it exists afterwards.
	 */
	public static boolean checkAndCreatFolder(String path) {
		File dir = new File(path);
		if (!dir.exists()) {
			dir.mkdirs();
		}
		// The mkdirs result is not relied on, and a plain file already at the path gives false.
		return dir.isDirectory();
	}

	/**
	 * Creates an empty file, and its folder, when it does not exist yet. An existing file is left
	 * as it is. Returns whether the file exists afterwards.
	 */
	public static boolean checkAndCreatFile(String path) {
		File file = new File(path);
		if (file.exists()) {
			return true;
		}
		File parent = file.getParentFile();
		if (parent != null && !parent.exists()) {
			parent.mkdirs();
		}
		try {
			// createNewFile returns false when the file appeared after the exists check, so
			// exists() decides in that case.
			return file.createNewFile() || file.exists();
		} catch (IOException e) {
			LOG.dev(TAG, "checkAndCreatFile " + path, e);
			return false;
		}
	}
}
