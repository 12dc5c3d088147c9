/*
 * Marks Robolectric's external storage as mounted before MyApp.onCreate runs, so whatever onCreate
 * does with external storage finds it available.
 */
package com.lorvolia;

import android.os.Environment;

import org.robolectric.shadows.ShadowEnvironment;

/**
 * The application Robolectric starts in tests: the app itself, with external storage mounted before
 * it starts, as on a phone, so its folders lie in the test's sandbox.
 */
public class TestMyApp extends MyApp {

	@Override
	public void onCreate() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		super.onCreate();
	}
}
