/*
 * Handles package broadcasts whose data string contains "com.lorvolia.plugin" by reloading
 * PluginDataCenter's local data and logging the action. Unlike ApkPluginInstallReceiver, it reads
 * the full data string rather than the scheme-specific part. It shows the install toast only for
 * ACTION_PACKAGE_ADDED.
 */
package com.lorvolia.receiver;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.widget.Toast;

import com.lorvolia.plugin.library.data.PluginDataCenter;

public class PackageChangeReceiver extends BroadcastReceiver {

	@Override
	public void onReceive(Context context, Intent intent) {
		// The data string keeps its scheme, e.g. "package:com.lorvolia.plugin.x", and the last dotted
		// segment still gives "x".
		String packageName = intent.getDataString();
		Log.v(TAG, "packagechange");
		Log.v(TAG, "packagechange:" + packageName);

		// A null data string skips all work, so packageName is only dereferenced after this check.
		if (intent.getDataString() != null && intent.getDataString().contains("com.lorvolia.plugin")) {
			String pluginName = packageName.substring(packageName.lastIndexOf(".") + 1);

			// The reload runs before the action checks, so it happens for added, removed and
			// replaced alike.
			PluginDataCenter.getInstance().initLocalDate(context);

			if (intent.getAction().equals(Intent.ACTION_PACKAGE_ADDED)) {
				Log.v(TAG, packageName + " added");
				Toast.makeText(context, pluginName + " Install Success", Toast.LENGTH_LONG).show();
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REMOVED)) {
				Log.v(TAG, packageName + " removed");
			}
			if (intent.getAction().equals(Intent.ACTION_PACKAGE_REPLACED)) {
				Log.v(TAG, packageName + " replaced");
			}
		}
	}

	private static final String TAG = PackageChangeReceiver.class.getSimpleName();

}
