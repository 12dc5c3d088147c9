/*
 * Reads the version code and the default locale from the platform on every call, keeps the device
 * id in private preferences, and holds the secret key only in memory, giving it out only as its
 * MD5 hex.
 */
package com.lorvolia.plugin.library.data;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.lorvolia.plugin.library.util.DigestUtils;

import java.util.Locale;
import java.util.UUID;

/**
 * What the app tells the servers about itself: version, locale, device id and the secret key's
 * digest.
 */
public class AppInfo {

	private static final String SP_NAME = "appinfo";
	private static final String KEY_DEVICE_ID = "device_id";

	private final Context context;
	/**
	 * Held only by this instance; until setScrect_key is called the digest is "".
	 */
	private String screct_key;

	public AppInfo(Context context) {
		this.context = context;
	}

	public void setScrect_key(String screct_key) {
		this.screct_key = screct_key;
	}

	/**
	 * The app's versionCode, 0 when it cannot be read.
	 */
	public int getVersionCode() {
		try {
			return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionCode;
		} catch (PackageManager.NameNotFoundException e) {
			return 0;
		}
	}

	/**
	 * The default locale, e.g. "en_US".
	 */
	public String getLocal() {
		return Locale.getDefault().toString();
	}

	/**
	 * One id for this installation: made once at random and kept in preferences, so every
	 * AppInfo, and every post and query that names the author, gives the same one.
	 */
	public String getDeviceId() {
		// Locked on the class, not on the instance, so two AppInfo objects racing on a fresh
		// install cannot each create and store a different id.
		synchronized (AppInfo.class) {
			SharedPreferences sp = context.getSharedPreferences(SP_NAME, Context.MODE_PRIVATE);
			String id = sp.getString(KEY_DEVICE_ID, null);
			if (id == null || id.length() == 0) {
				// A random UUID without its dashes: 32 hex characters.
				id = UUID.randomUUID().toString().replace("-", "");
				// commit writes before it returns, so the next reader finds the id.
				sp.edit().putString(KEY_DEVICE_ID, id).commit();
			}
			return id;
		}
	}

	/**
	 * MD5 hex of the secret key, or "" when there is no key.
	 */
	public String getSecret_key_md5() {
		if (screct_key == null || screct_key.length() == 0) {
			return "";
		}
		try {
			return DigestUtils.md5DigestAsHex(screct_key.getBytes("UTF-8"));
		} catch (java.io.UnsupportedEncodingException e) {
			// Falls back to the platform's default charset, which is reached only if UTF-8 is
			// unsupported.
			return DigestUtils.md5DigestAsHex(screct_key.getBytes());
		}
	}
}
