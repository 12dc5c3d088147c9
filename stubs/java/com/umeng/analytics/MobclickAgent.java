/*
 * Stand-in for the Umeng analytics SDK class com.umeng.analytics.MobclickAgent, which is not served
 * by Maven Central. Written for this project from its callers (StatUtils, MyApp, LauncherActivity,
 * IabUtil, StickerFragment, the theme popups); it is not the vendor's code. Nothing is sent
 * anywhere: events and errors go to the Android log, and no online config is ever fetched.
 */
package com.umeng.analytics;

import java.util.Map;

import android.content.Context;
import android.util.Log;

public class MobclickAgent {

	private static final String TAG = "MobclickAgent";

	private static boolean sDebugMode = false;

	private MobclickAgent() {
	}

	/** In debug mode each event, page and config read is logged. */
	public static void setDebugMode(boolean debug) {
		sDebugMode = debug;
	}

	public static void setDefaultReportPolicy(Context context, int policy) {
		debug("report policy " + policy);
	}

	public static void onResume(Context context) {
		// The session start is only logged; Umeng's agent records it for its statistics.
		debug("resume " + name(context));
	}

	public static void onPause(Context context) {
		debug("pause " + name(context));
	}

	public static void onError(Context context) {
		debug("error reporting on for " + name(context));
	}

	public static void reportError(Context context, String error) {
		Log.e(TAG, "reportError: " + error);
	}

	/** No config server here: nothing is fetched, so getConfigParams keeps answering "". */
	public static void updateOnlineConfig(Context context) {
		debug("updateOnlineConfig: no online config source");
	}

	/**
	 * The online config value for the key, or "" when none was fetched (always, here), so each
	 * caller falls back to its own default.
	 */
	public static String getConfigParams(Context context, String key) {
		debug("getConfigParams " + key + ": none fetched");
		return "";
	}

	/**
	 * Events only reach the debug log, unlike Umeng's agent, which records them for upload to its
	 * servers.
	 */
	public static void onEvent(Context context, String eventId) {
		debug("event " + eventId);
	}

	public static void onEvent(Context context, String eventId, String label) {
		debug("event " + eventId + " label=" + label);
	}

	public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
		debug("event " + eventId + " " + attributes);
	}

	private static String name(Context context) {
		return context == null ? "null" : context.getClass().getSimpleName();
	}

	private static void debug(String msg) {
		if (sDebugMode) {
			Log.d(TAG, msg);
		}
	}
}
