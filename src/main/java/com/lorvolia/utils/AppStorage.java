/*
 * Static helpers that build paths under one folder fixed when the class loads, creating each
 * folder as its path is asked for, along with bitmap saving, file copying and recursive deletion.
 * The name builders add the clock in milliseconds, so two calls in the same millisecond return the
 * same name. Errors are logged and reported as false rather than thrown.
 */
package com.lorvolia.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Environment;

import com.lorvolia.plugin.library.util.Utils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Folders and files on external storage. Saved pictures sit directly in PIC_File_Dir, which is
 * also the folder the gallery lists; work files live in hidden sub-folders of it.
 */
public class AppStorage {
	private static final String TAG = AppStorage.class.getSimpleName();

	/**
	 * The folder saved pictures go to, ending in "/". Set once when the class loads.
	 */
	public static String PIC_File_Dir = Environment.getExternalStorageDirectory().toString()
			+ "/" + LOG.DATA_FOLDER + "/";

	/**
	 * Hidden folders, marked by the leading dot, inside PIC_File_Dir; each getter below creates
	 * its own folder on demand.
	 */
	private static final String TEMP_FOLDER = ".temp/";
	private static final String SHAPE_FOLDER = ".shape/";
	private static final String STICKER_FOLDER = ".sticker/";

	public static void createPicFileDir() {
		mkdirs(PIC_File_Dir);
	}

	/**
	 * The folder getSaveName() saves to.
	 */
	public static String GetMyFileDir() {
		// Creates the folder first, so a caller can write to the returned path straight away.
		createPicFileDir();
		return PIC_File_Dir;
	}

	/**
	 * A new picture name in GetMyFileDir(), e.g. ".../TextCutie/TextCutie_1400000000000.jpg".
	 */
	public static String getSaveName() {
		return GetMyFileDir() + LOG.DATA_FOLDER + "_" + System.currentTimeMillis() + ".jpg";
	}

	/**
	 * A new PNG name for a shape sticker. Shape stickers keep their transparency and stay, since
	 * saved sticker tracks point at them.
	 */
	public static String getShapeSaveName() {
		String dir = PIC_File_Dir + SHAPE_FOLDER;
		mkdirs(dir);
		// PNG because saveBitmap picks the format from the extension, and only PNG keeps
		// transparency.
		return dir + "shape_" + System.currentTimeMillis() + ".png";
	}

	/**
	 * Work folder for shots, crops and camera pictures, ending in "/". StickerActivity empties it
	 * when it closes.
	 */
	public static String getTempSaveDir() {
		String dir = PIC_File_Dir + TEMP_FOLDER;
		mkdirs(dir);
		return dir;
	}

	/**
	 * Where the sticker screen renders its result before it is copied to a saved picture.
	 */
	public static File getTempSaveFile() {
		// Fixed name, so each render overwrites the previous one.
		return new File(getTempSaveDir() + "temp_save.jpg");
	}

	/**
	 * Where the camera writes a picture taken for the app.
	 */
	public static File getCameraSaveFile() {
		// Fixed name as well, so a new shot replaces the last one.
		return new File(getTempSaveDir() + "camera.jpg");
	}

	/**
	 * The image loader's disc cache folder, ending in "/".
	 */
	public static String getCacheFileDir() {
		// Unlike the other folders, this one comes from Utils and not from PIC_File_Dir.
		return Utils.initTextCutieTempDir().getAbsolutePath() + "/";
	}

	/**
	 * Prefix of a background made from the user's own photo. Such a theme's filePath is the
	 * file:// URI of the crop saved in getTempSaveDir(), so the prefix is that URI.
	 */
	public static String getCustomPhotoDir() {
		return "file://" + getTempSaveDir();
	}

	/**
	 * Folder of drawn (signature) stickers, ending in "/". They stay, since saved sticker tracks
	 * point at them.
	 */
	public static String getCustomStickerDir() {
		String dir = PIC_File_Dir + STICKER_FOLDER;
		mkdirs(dir);
		return dir;
	}

	/**
	 * A new PNG name for a drawn sticker, to append to getCustomStickerDir().
	 */
	public static String getCustomStickerFileName() {
		// Only a file name with no folder: callers join it to getCustomStickerDir(), which makes
		// the folder.
		return "sticker_" + System.currentTimeMillis() + ".png";
	}

	public static boolean isSDCardMounted() {
		return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
	}

	/**
	 * Free space on external storage in MB; 0 when it is not mounted.
	 */
	public static long getSDFreeSize() {
		if (!isSDCardMounted()) {
			return 0;
		}
		File dir = Environment.getExternalStorageDirectory();
		// Integer division truncates: 5,368,709,120 usable bytes give 5120 MB, and anything below
		// 1,048,576 bytes gives 0.
		return dir.getUsableSpace() / (1024 * 1024);
	}

	/**
	 * Writes the bitmap to path, creating its folder: PNG for a ".png" name, otherwise JPEG at
	 * full quality. Returns false for a null or recycled bitmap or on any write error.
	 */
	public static boolean saveBitmap(Bitmap bitmap, String path) {
		if (bitmap == null || bitmap.isRecycled() || path == null) {
			return false;
		}
		File file = new File(path);
		if (file.getParentFile() != null) {
			file.getParentFile().mkdirs();
		}
		// The check ignores case, so "A.PNG" is saved as PNG; every other name, ".jpg" or none,
		// gets JPEG.
		Bitmap.CompressFormat format = path.toLowerCase().endsWith(".png") ? Bitmap.CompressFormat.PNG
				: Bitmap.CompressFormat.JPEG;
		OutputStream out = null;
		try {
			out = new BufferedOutputStream(new FileOutputStream(file));
			// Quality 100 matters only for JPEG, since PNG ignores it; compress returns false
			// instead of throwing when it fails.
			boolean ok = bitmap.compress(format, 100, out);
			out.flush();
			// flush runs before the stream closes in finally, so buffered bytes reach the file.
			return ok;
		} catch (IOException e) {
			LOG.dev(TAG, "saveBitmap " + path, e);
			return false;
		} finally {
			closeQuietly(out);
		}
	}

	/**
	 * Copies src to dest, creating dest's folder. Returns false when src is missing or the copy
	 * fails. The callers register the copy with MediaStore themselves.
	 */
	public static boolean copyFile(File src, File dest, Context context) {
		// src must be an existing regular file; a folder or a missing file is rejected.
		if (src == null || dest == null || !src.isFile()) {
			return false;
		}
		if (dest.getParentFile() != null) {
			dest.getParentFile().mkdirs();
		}
		InputStream in = null;
		OutputStream out = null;
		try {
			in = new FileInputStream(src);
			// An existing dest is overwritten, not appended to.
			out = new FileOutputStream(dest);
			byte[] buffer = new byte[8192];
			int len;
			while ((len = in.read(buffer)) != -1) {
				out.write(buffer, 0, len);
			}
			out.flush();
			return true;
		} catch (IOException e) {
			LOG.dev(TAG, "copyFile", e);
			return false;
		} finally {
			closeQuietly(in);
			// Both streams are closed even when one of them was never opened.
			closeQuietly(out);
		}
	}

	/**
	 * Deletes file, or a folder with everything in it.
	 */
	public static void deleteAllFile(File file) {
		if (file == null || !file.exists()) {
			return;
		}
		// Children go first because File.delete fails on a folder that is not empty; the result of
		// delete is not checked.
		if (file.isDirectory()) {
			File[] children = file.listFiles();
			if (children != null) {
				for (File child : children) {
					deleteAllFile(child);
				}
			}
		}
		file.delete();
	}

	private static void mkdirs(String dir) {
		File file = new File(dir);
		// Skips folders that already exist; mkdirs also makes any missing parents.
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	private static void closeQuietly(java.io.Closeable c) {
		if (c != null) {
			try {
				// Close failures are dropped; the caller's result was already decided.
				c.close();
			} catch (IOException e) {
			}
		}
	}
}
