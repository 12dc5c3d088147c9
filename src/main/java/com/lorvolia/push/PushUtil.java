/*
 * Acts on a push entry according to its action type: a web URL, a market page, an in-app activity,
 * a plugin shown in the store screen, or another app. handleBannerClick starts the target at once.
 * handleNotifiCationClick builds the same kind of intent but passes it to PushNotification.notify,
 * so the target opens only when that notification is tapped. Both methods record a statistic first
 * and ignore a null entry. The notification path also marks the entry's id as read and stores the
 * current time as the last push time, which ScreenONReceiver reads to space out pushes.
 */
package com.lorvolia.push;

import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.PushEntity;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.StatUtils;

public class PushUtil {

	private static final String TAG = PushUtil.class.getSimpleName();

	public static void handleBannerClick(Context context, PushEntity pushEntity) {
		if (pushEntity != null) {
			StatUtils.onclickBannerPush(context, pushEntity.schema);
			switch (pushEntity.pushActionType) {
			case URL:
				try {
					String url = pushEntity.schemaText;
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + pushEntity.schemaText;
					}
					Intent viewIntent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(url));
					context.startActivity(viewIntent);

				} catch (Exception e) {
					// A failure to start the viewer is only logged, so the banner click does
					// nothing visible.
					Log.v(TAG, e.toString());
				}

				break;
			case MARKET:
				CommentUtils.searchInMarket(context, pushEntity.schemaText);
				break;
			case ACTIVITY:
				String activityInfo = pushEntity.schemaText;
				if (!pushEntity.isOpenPluginInStoreActivity()) {
					try {
						// The schema text is a class name relative to the app's package, e.g.
						// "ui.Main" resolves to <app package>.ui.Main; an unknown name only prints
						// the stack trace.
						Class<?> clazz = Class.forName(context.getPackageName()
								+ "." + activityInfo);
						Intent intent = new Intent(context, clazz);
						context.startActivity(intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// The plugin is looked up by the entry's package name; if none is found,
					// StoreActivity still opens, just without the extras that limit it to one
					// plugin.
					PluginTO plugin = PluginDataCenter.getInstance()
							.getPluginByPackageName(
									pushEntity.getPackageName());
					Log.v("zsw", "pluin:" + plugin);
					Log.v("zsw", "pushEntity:" + pushEntity);
					Intent intent = new Intent(context, StoreActivity.class);
					if (plugin != null) {
						intent.putExtra("plugin_extras", plugin.type.toString());
						intent.putExtra("isShowLimitedPlugin", true);
						intent.putExtra("limitPluginName", plugin.packageName);
					}
					context.startActivity(intent);
				}
				break;
			case APP:
				// schemaText has the form "packageName#activity"; without the '#' there is nothing to open
				if (pushEntity.schemaText.indexOf("#") < 0) {
					break;
				}
				// Splits at the first '#', e.g. "com.a.b#Main" gives package "com.a.b" and
				// component class "com.a.b.Main", since the activity name is appended to the
				// package.
				String packageName = pushEntity.schemaText.substring(0,
						pushEntity.schemaText.indexOf("#"));
				String activity = pushEntity.schemaText.substring(pushEntity.schemaText
						.indexOf("#")
						+ 1);
				Intent intent = new Intent(Intent.ACTION_MAIN);
				intent.addCategory(Intent.CATEGORY_LAUNCHER);
				ComponentName cn = new ComponentName(packageName, packageName
						+ "." + activity);
				intent.setComponent(cn);
				try {
					context.startActivity(intent);
				} catch (ActivityNotFoundException e) {
					// the package is not installed
					Log.v(TAG, e.toString());
				}
				Log.v(TAG, "packageName:" + packageName + "activi:" + activity);
				break;
			default:
				break;
			}
		}
	}

	public static void handleNotifiCationClick(Context context,
			PushEntity pushEntity) {
		if (pushEntity != null) {
			StatUtils.onClickNotificationPush(context, pushEntity.schema);
			// The id is marked read before any action runs, so it stays marked even if posting
			// fails.
			PluginDataCenter.getInstance().addReadMeesageId(pushEntity.id);
			switch (pushEntity.pushActionType) {
			case URL:
				try {
					String url = pushEntity.schemaText;
					if (!url.startsWith("http://") && !url.startsWith("https://")) {
						url = "http://" + pushEntity.schemaText;
					}
					Intent viewIntent = new Intent(
							Intent.ACTION_VIEW, Uri.parse(url));
					PushNotification.notify(context, pushEntity, viewIntent);
				} catch (Exception e) {
					Log.v(TAG, e.toString());
				}

				break;
			case MARKET:
				try {
					// This first attempt targets the Play Store package. The fallback without a
					// package runs only if an exception escapes this block; exceptions inside
					// notify are caught there.
					Intent pushintent = new Intent(Intent.ACTION_VIEW,
							Uri.parse("market://details?id="
									+ pushEntity.schemaText));
					pushintent.setPackage("com.android.vending");
					pushintent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					PushNotification.notify(context, pushEntity, pushintent);
				} catch (Exception e) {
					try {
						Intent intent = new Intent(Intent.ACTION_VIEW);
						intent.setData(Uri.parse("market://details?id="
								+ pushEntity.schemaText));
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
						PushNotification.notify(context, pushEntity, intent);
					} catch (Exception e1) {
						// Both intents failed to build, so the user gets a toast instead of a
						// notification.
						Toast.makeText(context, R.string.no_market_found,
								Toast.LENGTH_SHORT).show();
						break;
					}
				}
				break;
			case ACTIVITY:
				String activityInfo = pushEntity.schemaText;
				if (!pushEntity.isOpenPluginInStoreActivity()) {
					try {
						Class<?> clazz = Class.forName(context.getPackageName()
								+ "." + activityInfo);
						Intent intent = new Intent(context, clazz);
						PushNotification.notify(context, pushEntity, intent);
					} catch (ClassNotFoundException e) {
						e.printStackTrace();
					}
				} else {
					// Unlike the banner path, the plugin comes from the data center's stored
					// notification plugin, not the entry's package name, and nothing is posted
					// when it is null.
					PluginTO plugin = PluginDataCenter.getInstance()
							.getPushPluginTONotication();
					if (plugin != null) {
						Log.v(TAG, "pluin:" + plugin.packageName);
						Intent intent = new Intent(context, StoreActivity.class);
						intent.putExtra("plugin_extras", plugin.type.toString());
						intent.putExtra("isShowLimitedPlugin", true);
						intent.putExtra("limitPluginName", plugin.packageName);
						PushNotification.notify(context, pushEntity, intent);
					}
				}
				break;
			case APP:
				try {
					// Here schemaText is a bare package name, not the "package#activity" form used
					// for banners. The launch intent is null for a package with no launcher entry,
					// and notify then posts nothing.
					Intent launchIntent = context.getPackageManager()
							.getLaunchIntentForPackage(pushEntity.schemaText);
					PushNotification.notify(context, pushEntity, launchIntent);
				} catch (Exception e) {

				}
				break;
			default:
				break;
			}
			// Set for every non-null entry, whatever the action type or outcome.
			MyApp.get().setLastPushTime(System.currentTimeMillis());
		}
	}

}
