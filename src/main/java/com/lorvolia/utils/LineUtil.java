/*
 * Shares a stored picture straight to LINE. It checks that the app is installed, then that the
 * file exists, then sends an image SEND intent pinned to that package. Each failure ends in a
 * toast rather than an exception.
 */
package com.lorvolia.utils;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.widget.Toast;

import com.lorvolia.activities.R;

import java.io.File;

/**
 * Sharing to LINE, which the ja_JP share screens offer in place of Instagram.
 */
public class LineUtil {
	private static final String TAG = LineUtil.class.getSimpleName();
	public static final String PACKAGE_NAME_LINE = "jp.naver.line.android";

	/**
	 * Sends the picture at path to LINE. Without LINE installed, or without the file, a toast
	 * says so.
	 */
	public static void sendImageHandler(Activity activity, String path) {
		if (!CommentUtils.isPkgInstalled(activity, PACKAGE_NAME_LINE)) {
			Toast.makeText(activity, R.string.check_app_is_installed, Toast.LENGTH_SHORT).show();
			return;
		}
		File file = path == null ? null : new File(path);
		if (file == null || !file.exists()) {
			Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
			return;
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("image/*");
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file));
		// Pinning the package skips the system chooser; if LINE has no activity for this intent,
		// startActivity throws and the catch below reports a failed share.
		intent.setPackage(PACKAGE_NAME_LINE);
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			LOG.dev(TAG, "sendImageHandler", e);
			Toast.makeText(activity, R.string.share_failed, Toast.LENGTH_SHORT).show();
		}
	}
}
