/*
 * Keeps a static reference to the running Application so code without a Context can reach it.
 */
package com.lorvolia;

import android.app.Application;
import android.content.Context;

/**
 * Base of the application class. It remembers the running application so that code without a
 * Context (for example utils.LOG) can reach it through get().
 */
public class BaseApp extends Application {

	/**
	 * Set during start-up and never reset to null by this class.
	 */
	private static BaseApp instance;

	/**
	 * The running application, or null before the framework has attached it.
	 */
	public static BaseApp get() {
		return instance;
	}

	@Override
	protected void attachBaseContext(Context base) {
		super.attachBaseContext(base);
		// Set as soon as the application has a context, before any content provider or onCreate
		// code may log.
		instance = this;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
	}
}
