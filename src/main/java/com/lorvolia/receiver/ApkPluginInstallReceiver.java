/*
 * Reacts to package broadcasts whose package name contains "com.lorvolia.plugin". It shows an
 * install-success toast with the last name segment, reloads the installed-APK data in
 * PluginDataCenter, and logs the action. The toast and the reload run before the action checks, so
 * they happen for removal and replacement too.
 */
package com.lorvolia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.utils.LOG;

public class ApkPluginInstallReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		String packageName = intent.getData().getSchemeSpecificPart();
		LOG.dev(TAG, "packageName:" + packageName);

		// Only package names containing "com.lorvolia.plugin" are handled. The toast shows the last
		// dotted segment, e.g. "com.lorvolia.plugin.weather" shows "weather".
		if (packageName != null && packageName.contains("com.lorvolia.plugin")) {
			String pluginName = packageName.substring(packageName.lastIndexOf(".") + 1);
			 Toast.makeText(context, pluginName + " Install Success", Toast.LENGTH_LONG).show();

			PluginDataCenter.getInstance().initInstalledApkData();

			// These checks only log, and none of them returns early.
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				LOG.dev(TAG, packageName + " added");
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				LOG.dev(TAG, packageName + " removed");
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				LOG.dev(TAG, packageName + " replaced");
			}
		}
	}

	private static final String TAG = ApkPluginInstallReceiver.class
      .getSimpleName();

}
