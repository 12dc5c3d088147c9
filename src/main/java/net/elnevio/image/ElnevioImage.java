/*
 * Holds the shared image folder path in a static field and opens ElnevioImageActivity, optionally
 * replacing that folder first.
 */
package net.elnevio.image;

import android.content.Context;
import android.content.Intent;

public class ElnevioImage {
	
	private static String folder = "/sdcard/tmp/";
	
	public static void showSavedPics(Context ct, String fileFolder) {
		if (fileFolder != null) {
			// A null argument keeps the current folder. A new one gets a trailing slash because
			// keys are appended to it directly.
			folder = fileFolder;
			if (!folder.endsWith("/")) {
				folder += "/";
			}
		}
		
		Intent intent = new Intent();
		
		intent.setClass(ct, ElnevioImageActivity.class);
		ct.startActivity(intent);
	}

	public static String getFolder() {
		return folder;
	}

	public static void setFolder(String folder) {
		ElnevioImage.folder = folder;
	}
}
