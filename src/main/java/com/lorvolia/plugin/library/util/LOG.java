/*
 * Debug-only logging. Logging is enabled only when the host app is debuggable; that is checked
 * once and cached. Messages go to logcat at error level, and when IS_LOG_FILE is true they are
 * also appended to log.txt on external storage under a lock.
 */
package com.lorvolia.plugin.library.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.util.Log;

import com.lorvolia.plugin.library.data.PluginDataCenter;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.concurrent.locks.ReentrantLock;

public class LOG {

	private static Boolean mEnableLog;
	/**
	 * Computed once at class initialization from the external storage root.
	 */
	public static String PIC_File_Dir = GetMyFileDir();
	private static boolean IS_LOG_FILE = false;
	public static String DATA_FOLDER = "TextCutie";
	private static boolean isDebug = false;

	public static String GetMyFileDir() {
		return Environment.getExternalStorageDirectory().toString()+System.getProperty("file.separator");  
	}

	/**
	 * Synchronized so the flag is computed once. While PluginDataCenter has no context it returns
	 * false without caching, so a later call checks again. A failed package lookup caches false.
	 */
	public static synchronized boolean isDebugMode() {
		if(PluginDataCenter.getInstance().getContext() == null)
			return false;
		
		if(mEnableLog == null) {
			PackageInfo packageInfo = null;
			try {
				packageInfo = PluginDataCenter.getInstance().getContext().getPackageManager().getPackageInfo(PluginDataCenter.getInstance().getContext().getApplicationContext().getPackageName(), PackageManager.GET_CONFIGURATIONS);
			} catch(Exception e) {
				Log.w("LOG", "" + e.getMessage());
			}

			boolean enableLog = false;
			if(packageInfo != null) {
				enableLog = ((ApplicationInfo.FLAG_DEBUGGABLE & packageInfo.applicationInfo.flags) != 0);
			}
			mEnableLog = enableLog;
		}
		return mEnableLog;
	}

	public static void dev(final String tag, final String msg) {
		if (isDebugMode()) {
            // Prefixing "" turns a null message into the text "null" instead of failing.
            Log.e(tag, "" + msg);
            if(IS_LOG_FILE) {
    			logFile(tag + "_" + msg);
    		}
        }
    }

	public static void dev(final String tag, final String msg, final Throwable tr) {
		if (isDebugMode()) {
            Log.e(tag, "" + msg, tr);
            
    		if(IS_LOG_FILE) {
    			logFile(tag + "_" + msg+"_"+Log.getStackTraceString(tr));
    		}
        }
    }
	
	/**
	 * Serializes appends from threads in this process so lines do not interleave.
	 */
	private static final ReentrantLock logFileLock = new ReentrantLock();
	/**
	 * Returns the file length after the write, or 0 when the directory cannot be created or any
	 * error occurs; errors are swallowed.
	 */
	public static long logFile(String info) {
		BufferedWriter out = null;
		logFileLock.lock();
		try {
			File dir = new File(PIC_File_Dir);
			if (!dir.exists()){
				dir.mkdirs();
			}
			if (!dir.exists()) {
				return 0L;
			} else {
				File file = new File(dir, "log.txt");
				out = new BufferedWriter(new OutputStreamWriter(new FileOutputStream(file, true),"utf-8"));
				out.write(info);
				out.newLine();
				out.flush();
				return file.length();
			}
		} catch (IOException e) {
		} catch (Throwable tr) {
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception e) {
				}
			}
			logFileLock.unlock();
		}
		return 0L;
	}
}
