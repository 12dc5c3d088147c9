/*
 * Resets and drives the app's process-wide state for Robolectric tests. freshStart deletes the
 * storage folders and then calls restart. restart closes popups, clears the billing flags,
 * destroys the image loader, nulls the data center singleton through reflection and builds a new
 * one, then idles the main looper so posted work completes. runStartedServices and waitFor drive
 * background work: the first drains Robolectric's queue of started services, and the second polls
 * a condition while idling. Tests call freshStart in their setup before any activity starts.
 */
package com.lorvolia.plugin.library.data;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Environment;
import android.os.Looper;

import com.lorvolia.plugin.library.util.FileUtil;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.views.ThemeDetailsPopupWindow;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;
import com.nostra13.universalimageloader.core.ImageLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.lang.reflect.Field;
import java.util.concurrent.Callable;

/**
 * What the plugin tests share. Robolectric keeps one class loader for all tests, so the data
 * center singleton, the popups' static state and the files under FileUtil.HOME_PATH would carry
 * over from one test to the next; freshStart() gives each test a newly installed app's state.
 * Robolectric records started services without running them; runStartedServices() runs them as
 * the device would.
 */
public final class PluginTestSupport {

	private PluginTestSupport() {
	}

	/** A new data center over empty storage, initialised as MyApp.onCreate does it. */
	public static PluginDataCenter freshStart() throws Exception {
		// deleteTree removes each folder itself as well as its contents, so after this neither
		// path exists until the app writes there again.
		deleteTree(new File(FileUtil.HOME_PATH));
		deleteTree(new File(Environment.getExternalStorageDirectory(), "TextCutie"));
		return restart();
	}

	/** A new data center over the files kept so far, as after the app's process restarts. */
	public static PluginDataCenter restart() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		closePopups();
		// A purchase flow an earlier test left unanswered would block every later one.
		IabUtil.isPuchcaseFinished = true;
		IabUtil.isQueryfinished = true;
		// The image loader keeps the first test's disc cache folders; a new start sets it up again.
		ImageLoader.getInstance().destroy();
		// The private static "instance" field is nulled so that getInstance builds a new object;
		// without this, initLocalDate would run again on the previous test's data center. Renaming
		// that field makes this throw NoSuchFieldException.
		Field instance = PluginDataCenter.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		PluginDataCenter.getInstance().initLocalDate(app);
		// Runs what initLocalDate posted to the main looper, so the returned data center is
		// already loaded.
		idle();
		return PluginDataCenter.getInstance();
	}

	/** A popup left open by an earlier test would make the next showWindow a no-op. */
	public static void closePopups() {
		// If dismiss throws, isShow is cleared by hand so the next test's showWindow is not
		// blocked; any other Throwable still propagates.
		try {
			if (ThemeDetailsPopupWindow.isShow) {
				ThemeDetailsPopupWindow.dismiss();
			}
		} catch (RuntimeException e) {
			ThemeDetailsPopupWindow.isShow = false;
		}
		try {
			if (ThemeDetailsPopupWindowMain.isShow) {
				ThemeDetailsPopupWindowMain.dismiss();
			}
		} catch (RuntimeException e) {
			ThemeDetailsPopupWindowMain.isShow = false;
		}
	}

	/**
	 * Runs each recorded DownloadService and ConfigDownloadService intent through its service, and
	 * those the results start in turn, until none is left. Returns how many ran.
	 */
	public static int runStartedServices() {
		Application app = RuntimeEnvironment.getApplication();
		int ran = 0;
		idle();
		Intent intent;
		// getNextStartedService removes each intent it returns, so services started by the ones
		// just run are picked up on later passes; a chain that keeps starting services keeps this
		// loop going.
		while ((intent = shadowOf(app).getNextStartedService()) != null) {
			String name = intent.getComponent().getClassName();
			if (name.equals(DownloadService.class.getName())) {
				// create, handleIntent and destroy drive one onHandleIntent call on the test
				// thread, then tear the service down.
				Robolectric.buildIntentService(DownloadService.class, intent).create().handleIntent().destroy();
			} else if (name.equals(ConfigDownloadService.class.getName())) {
				Robolectric.buildIntentService(ConfigDownloadService.class, intent).create().handleIntent().destroy();
			} else {
				// Any other started service fails the test instead of being silently skipped.
				throw new AssertionError("unexpected service " + name);
			}
			ran++;
			// Main-thread callbacks posted by the service run before the next intent is read,
			// since those callbacks may start further services.
			idle();
		}
		return ran;
	}

	public static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** Idles the main looper until the condition holds, for work on real threads; 10 s at most. */
	public static void waitFor(Callable<Boolean> condition) throws Exception {
		// The deadline is 10000 ms from now. Because the condition is checked before the clock, it
		// always gets one last try after the deadline passes; polling then sleeps 20 ms between
		// tries.
		long end = System.currentTimeMillis() + 10000;
		while (true) {
			idle();
			if (condition.call()) {
				return;
			}
			if (System.currentTimeMillis() > end) {
				throw new AssertionError("timed out waiting");
			}
			Thread.sleep(20);
		}
	}

	private static void deleteTree(File f) {
		// listFiles returns null for a plain file or a missing path, which ends the recursion;
		// delete's result is ignored, so a missing path is not an error.
		File[] children = f.listFiles();
		if (children != null) {
			for (File c : children) {
				deleteTree(c);
			}
		}
		f.delete();
	}
}
