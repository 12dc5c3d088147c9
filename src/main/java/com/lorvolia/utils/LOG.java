/*
 * Debug-only logging: dev writes to Android's error log only when the installed package is flagged
 * debuggable. When IS_LOG_FILE is true, dev also appends the message through logFile to log.txt in
 * the external storage root held by PIC_File_Dir. isDebugMode works the flag out once and caches
 * it in mEnableLog.
 */
package com.lorvolia.utils;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.lorvolia.BaseApp;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantLock;

public class LOG {
	private static Boolean mEnableLog;
	public static String PIC_File_Dir = GetMyFileDir();
	private static boolean IS_LOG_FILE = false;
	public static String DATA_FOLDER="TextCutie";

	public static String GetMyFileDir() {
		StringBuilder sbPicFileDir = new StringBuilder(Environment
				.getExternalStorageDirectory().toString()).append(System
				.getProperty("file.separator"));
		return sbPicFileDir.toString();
	}

	/*
	 * dev log
	 */
	public static synchronized boolean isDebugMode() { // 加上同步锁
		// Null means not yet computed. If the package lookup fails, false is cached, so logging
		// stays off for the rest of the process.
		if (mEnableLog == null) {
			int flags = 0;
			PackageInfo packageInfo = null;
			try {
				packageInfo = BaseApp.get().getApplicationContext()
						.getPackageManager()
						.getPackageInfo(
								BaseApp.get().getApplicationContext()
										.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch (Exception e) {
				Log.w(LOG.class.getSimpleName(), "" + e.getMessage());
			}
			if (packageInfo != null) {
				flags = packageInfo.applicationInfo.flags;
				mEnableLog = ((flags & ApplicationInfo.FLAG_DEBUGGABLE) != 0);
			} else {
				mEnableLog = false;
			}
		}
		return mEnableLog;
	}

	public static void dev(String tag, String msg) {
		if (isDebugMode()) {
			// Prefixing with "" turns a null msg into the text "null".
			Log.e(tag, "" + msg);
			if (IS_LOG_FILE) {
				logFile(tag + "_" + msg);
			}

		}
	}

	public static void dev(String tag, String msg, Throwable tr) {
		if (isDebugMode()) {
			Log.e(tag, "" + msg, tr);
			if (IS_LOG_FILE) {
				logFile(tag + "_" + msg + "_" + Log.getStackTraceString(tr));
			}

		}
	}

	private static final ReentrantLock logFileLock = new ReentrantLock(); // 写日志文件的锁

	public static long logFile(String string) {
		BufferedWriter writer = null;
		// The lock makes threads append one at a time. It is released in finally, so the early
		// return for a missing directory and any thrown error still unlock it.
		logFileLock.lock();
		try {
			File dir = new File(PIC_File_Dir);
			if (!dir.exists()) {
				dir.mkdirs();
			}
			if (!dir.exists()) {
				return 0;
			}

			File file = new File(dir, "log.txt");
			writer = new BufferedWriter(new OutputStreamWriter(
					new FileOutputStream(file, true), "utf-8"));

			writer.write(string);

			writer.newLine();
			writer.flush();
			// Returns the file size after appending; callers get 0 when the directory cannot be
			// made or the write fails.
			return file.length();
		} catch (IOException e) {

		} catch (Throwable e) {
		} finally {
			if (writer != null) {
				try {
					writer.close();
				} catch (Exception e) {

				}
			}
			logFileLock.unlock(); // 解锁
		}
		return 0;

	}
}
