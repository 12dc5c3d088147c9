/*
 * Tests that sticker plugin packages installed or removed in the shadow package manager are picked
 * up by the app's two package receivers. install fakes a package, its answer to the plugin intent
 * and its StickerConfig file. broadcast hands the package intent to both receivers directly.
 * stickerPlugins summarises the data center's sticker groups as sorted "package:count" strings.
 * The AsyncTask executor is replaced before freshStart, so each package scan finishes within the
 * broadcast that starts it.
 */
package com.lorvolia.receiver;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;

import com.lorvolia.MyApp;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.util.FileUtil;
import com.lorvolia.plugin.library.util.IntentUtils;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.Executor;

/** Plugin packages, as PackageChangeReceiver and ApkPluginInstallReceiver hear of them. */
@RunWith(RobolectricTestRunner.class)
public class PluginPackageReceiverTest {

	/**
	 * Both names start with "com.lorvolia.plugin.", the prefix stickerPlugins keeps.
	 */
	static final String WEATHER = "com.lorvolia.plugin.weather";
	static final String HEARTS = "com.lorvolia.plugin.hearts";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		// The package scan is an AsyncTask; here it runs as soon as it is started.
		ShadowPausedAsyncTask.overrideExecutor(new Executor() {
			public void execute(Runnable r) {
				r.run();
			}
		});
		PluginTestSupport.freshStart();
	}

	@Test
	public void stickerPluginPackagesAreReadWhenAddedAndDroppedWhenRemoved() throws Exception {
		install(WEATHER, "sun.png,120,100\ncloud.png,140,90");
		broadcast(Intent.ACTION_PACKAGE_ADDED, WEATHER);
		assertEquals("weather Install Success", ShadowToast.getTextOfLatestToast());
		// WEATHER's config has two lines, and each line gives one sticker, hence ":2".
		assertEquals("[" + WEATHER + ":2]", stickerPlugins());
		assertTrue(MyApp.get().isPluginActivated(WEATHER));

		// A second plugin package, added after the first scan, is picked up too.
		install(HEARTS, "heart.png,100,100");
		broadcast(Intent.ACTION_PACKAGE_ADDED, HEARTS);
		// The strings are sorted, so HEARTS comes before WEATHER whatever order they were scanned
		// in.
		assertEquals("[" + HEARTS + ":1, " + WEATHER + ":2]", stickerPlugins());

		// Both the resolve entry and the package are removed before the broadcast, as they would
		// be on a device, so a rescan no longer finds WEATHER.
		shadowOf(app.getPackageManager()).removeResolveInfosForIntent(pluginIntent(), WEATHER);
		shadowOf(app.getPackageManager()).removePackage(WEATHER);
		broadcast(Intent.ACTION_PACKAGE_REMOVED, WEATHER);
		assertEquals("[" + HEARTS + ":1]", stickerPlugins());

		// Other packages are not plugins.
		ShadowToast.reset();
		broadcast(Intent.ACTION_PACKAGE_ADDED, "com.example.notes");
		assertEquals(0, ShadowToast.shownToastCount());
		assertEquals("[" + HEARTS + ":1]", stickerPlugins());
	}

	/**
	 * Installs a package that answers the plugin action with the sticker category. Its sticker
	 * list is the StickerConfig a plugin package leaves under the app's folder.
	 */
	private void install(String packageName, String stickerConfig) {
		PackageInfo info = new PackageInfo();
		info.packageName = packageName;
		info.applicationInfo = new ApplicationInfo();
		info.applicationInfo.packageName = packageName;
		// installPackage lets package manager lookups find this package by name.
		shadowOf(app.getPackageManager()).installPackage(info);

		ResolveInfo plugin = new ResolveInfo();
		plugin.activityInfo = new ActivityInfo();
		plugin.activityInfo.packageName = packageName;
		plugin.activityInfo.name = "com.lorvolia.plugin.MainActivity";
		plugin.activityInfo.applicationInfo = info.applicationInfo;
		// The filter has the default plugin action and category; the sticker category is what
		// makes the package a sticker plugin.
		plugin.filter = new IntentFilter(IntentUtils.ACTION_PLUGIN_DEFAULT);
		plugin.filter.addCategory(IntentUtils.CATEGORY_PLUGIN_DEFAULT);
		plugin.filter.addCategory(IntentUtils.CATEGORY_STICKER);
		shadowOf(app.getPackageManager()).addResolveInfoForIntent(pluginIntent(), plugin);

		// One sticker per line; the file sits in the package's own folder under HOME_PATH.
		FileUtil.write(FileUtil.HOME_PATH + packageName + "/StickerConfig", stickerConfig);
	}

	private static Intent pluginIntent() {
		// install and the removal must pass equal intents, since resolve entries are stored per
		// intent.
		return new Intent(IntentUtils.ACTION_PLUGIN_DEFAULT).addCategory(IntentUtils.CATEGORY_PLUGIN_DEFAULT);
	}

	/**
	 * Delivers the package broadcast to the receivers the manifest declares for it. Robolectric
	 * registers manifest receivers with their actions only, so its sendBroadcast would not match
	 * the "package:" data the system sends.
	 */
	private void broadcast(String action, String packageName) {
		Intent intent = new Intent(action, Uri.parse("package:" + packageName));
		List<BroadcastReceiver> receivers = shadowOf(app).getReceiversForIntent(intent);
		// Exactly two manifest receivers must match; the check fails if a receiver is added to or
		// dropped from the manifest.
		assertEquals(2, receivers.size());
		for (BroadcastReceiver receiver : receivers) {
			// onReceive is called on the test thread; the idle that follows runs anything the
			// receivers posted.
			receiver.onReceive(app, intent);
		}
		PluginTestSupport.idle();
	}

	/** The sticker groups from plugin packages the editor and sticker screen list, "package:count", sorted. */
	private static String stickerPlugins() {
		List<String> out = new ArrayList<String>();
		for (PluginTO t : PluginDataCenter.getInstance().getLocalData(PluginEnum.STICKER)) {
			// Groups with no package name, or with a package outside the plugin prefix, are left
			// out.
			if (t.packageName != null && t.packageName.startsWith("com.lorvolia.plugin.")) {
				out.add(t.packageName + ":" + t.files.size());
			}
		}
		Collections.sort(out);
		return out.toString();
	}
}
