/*
 * Tests the banner push in the editor, LauncherActivity: the banner is fetched through the
 * services that PluginTestSupport runs, shows an image with a popup offering its plugin, and opens
 * StoreActivity when tapped. Every test starts from freshStart, and tearDown closes the activities
 * that StickerScreen tracked. The plugin popup is also exercised for purchase, for uninstall and
 * for the market link. The tap helper builds a push's JSON itself and passes it to
 * PushUtil.handleBannerClick, checking which activity intent each schema produces.
 */
package com.lorvolia.push;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.activities.EditorTestSupport;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.SettingActivity;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.PushEntity;
import com.lorvolia.pro.billing.IabHelper;
import com.lorvolia.views.ThemeDetailsPopupWindow;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.concurrent.Callable;

/** The banner push in the editor, from the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class PushBannerTest {

	/**
	 * Package of the theme the server's banner offers; it is also the expected limitPluginName
	 * extra and the key passed to IabHelper.setOwnedForTest.
	 */
	static final String NIGHTSKY = "com.lorvolia.theme.nightsky";

	private final Application app = RuntimeEnvironment.getApplication();

	@Before
	public void setUp() throws Exception {
		PluginTestSupport.freshStart();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void bannerShowsItsImageOffersItsPluginAndItsTapOpensTheStoreOnIt() throws Exception {
		// openEditorWithBanner has already run the fetch services, so the popup and banner data
		// exist before the checks below.
		final LauncherActivity editor = openEditorWithBanner();

		// The banner's plugin, not installed, is offered over the editor.
		assertTrue(ThemeDetailsPopupWindowMain.isShow);
		assertEquals("Night Sky", popupText(R.id.name));

		final ImageView image = (ImageView) editor.findViewById(R.id.imageBanner);
		// The banner image loads off the main thread, so the test polls until the ImageView holds
		// a drawable instead of idling once.
		PluginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return image.getDrawable() != null;
			}
		});
		assertEquals(View.INVISIBLE, editor.findViewById(R.id.tvTip).getVisibility());

		ThemeDetailsPopupWindowMain.dismiss();
		((View) image.getParent()).performClick();
		// The tap may start other activities before the store; this loop skips them until the
		// StoreActivity intent, and ends with null (failing the assert) if none was started.
		Intent store = shadowOf(editor).getNextStartedActivity();
		while (store != null && !StoreActivity.class.getName().equals(store.getComponent().getClassName())) {
			store = shadowOf(editor).getNextStartedActivity();
		}
		assertNotNull(store);
		// plugin_extras picks the store's tab and limitPluginName the plugin whose details it
		// opens.
		assertEquals("THEME", store.getStringExtra("plugin_extras"));
		assertEquals(NIGHTSKY, store.getStringExtra("limitPluginName"));

		// The store opens the plugin's details shortly after it starts.
		track(Robolectric.buildActivity(StoreActivity.class, store)).setup();
		// idleFor advances the main looper's clock by 500 ms, which runs the store's delayed post
		// that opens the details popup.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ThemeDetailsPopupWindow.isShow);
		// The latest popup window is now the store's, not the editor's, so its name field is read
		// from it.
		assertEquals("Night Sky", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.name)).getText().toString());
	}

	@Test
	public void ownedPluginBoughtInTheEditorsPopupDownloadsThere() throws Exception {
		// As in a process where the store's popup was never opened.
		Field storePlugin = ThemeDetailsPopupWindow.class.getDeclaredField("plugin");
		storePlugin.setAccessible(true);
		storePlugin.set(null, null);
		openEditorWithBanner();
		assertTrue(ThemeDetailsPopupWindowMain.isShow);
		View pop = shadowOf(app).getLatestPopupWindow().getContentView();
		// The theme is not owned yet, so the popup shows its pay button.
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_pay).getVisibility());

		// Ownership is set on the class rather than on this popup, so it is cleared in finally to
		// keep a failing click from leaving the theme owned for later tests.
		IabHelper.setOwnedForTest(NIGHTSKY, true);
		try {
			pop.findViewById(R.id.btn_pay).performClick();
			PluginTestSupport.idle();
		} finally {
			IabHelper.setOwnedForTest(NIGHTSKY, false);
		}
		assertEquals(app.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
		// The purchase starts service work that comes to exactly two runs, those it starts
		// included; once they finish the theme counts as installed and the same popup shows its
		// use-now button.
		assertEquals(2, PluginTestSupport.runStartedServices());
		PluginDataCenter dc = PluginDataCenter.getInstance();
		assertTrue(dc.checkInstall(dc.getPluginByPackageName(NIGHTSKY)));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_usernow).getVisibility());
	}

	@Test
	public void anAppPluginsPopupUninstallsOnlyOnRequestAndSeeksTheBarePackageInTheStore() throws Exception {
		LauncherActivity editor = openEditorWithBanner();
		ThemeDetailsPopupWindowMain.dismiss();
		// Installing the collage package in the shadow package manager makes the data center's
		// plugin for it count as installed, so the popup offers uninstall.
		PackageInfo collage = new PackageInfo();
		collage.packageName = "com.lorvolia.collage";
		shadowOf(app.getPackageManager()).installPackage(collage);
		// Drains the activities started so far, so the null check below sees only what showWindow
		// starts.
		while (shadowOf(editor).getNextStartedActivity() != null) {
		}
		PluginDataCenter dc = PluginDataCenter.getInstance();
		ThemeDetailsPopupWindowMain.showWindow(editor, editor.findViewById(R.id.main),
				dc.getPluginByPackageName("com.lorvolia.collage"), PluginEnum.APP);
		assertNull(shadowOf(editor).getNextStartedActivity());
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_uninstall).performClick();
		// The uninstall request is the "package:" URI of the plugin; the popup closes as it is
		// sent.
		assertEquals("package:com.lorvolia.collage", shadowOf(editor).getNextStartedActivity().getDataString());
		assertFalse(ThemeDetailsPopupWindowMain.isShow);

		// A plugin fetched from the store carries ":market", which the store's search leaves out.
		PluginTO frame = dc.getPluginByPackageName("com.lorvolia.photoframe");
		// This changes the data center's own PluginTO; it does not leak, because the next setUp's
		// freshStart builds a new data center.
		frame.packageName += ":market";
		ThemeDetailsPopupWindowMain.showWindow(editor, editor.findViewById(R.id.main), frame, PluginEnum.APP);
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btn_install).performClick();
		// The ":market" suffix is stripped, so the market link carries the bare package name.
		assertEquals("market://details?id=com.lorvolia.photoframe", shadowOf(editor).getNextStartedActivity().getDataString());
	}

	@Test
	public void aBannerTapActsByItsSchema() throws Exception {
		LauncherActivity editor = EditorTestSupport.startEditor();
		assertEquals("http://example.org/cards", tap(editor, "url", "example.org/cards").getDataString());
		assertEquals("https://example.org/cards", tap(editor, "url", "https://example.org/cards").getDataString());
		assertEquals("market://details?id=com.lorvolia.collage", tap(editor, "market", "com.lorvolia.collage").getDataString());
		// The activity schema names an app activity by its simple class name.
		assertEquals(SettingActivity.class.getName(), tap(editor, "activity", "SettingActivity").getComponent().getClassName());
		// For the app schema, the text before '#' is the package, and the part after it is joined
		// to that package with a dot to form the class.
		Intent app = tap(editor, "app", "com.lorvolia.collage#MainActivity");
		assertEquals("com.lorvolia.collage", app.getComponent().getPackageName());
		assertEquals("com.lorvolia.collage.MainActivity", app.getComponent().getClassName());

		// An app that is not installed, or a schema text without its '#', opens nothing.
		shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
		assertNull(tap(editor, "app", "com.lorvolia.collage#MainActivity"));
		assertNull(tap(editor, "app", "com.lorvolia.collage"));
	}

	/** Opens the editor, which asks for the banner, and lets the push arrive. */
	private LauncherActivity openEditorWithBanner() throws Exception {
		// Starting the editor queues its request for the banner, and runStartedServices carries it
		// out against the stub server.
		LauncherActivity editor = EditorTestSupport.startEditor();
		PluginTestSupport.runStartedServices();
		// Fails early if the server's answer held no image banner, before any popup or view check.
		assertTrue(PluginDataCenter.getInstance().hasImageBannerMessage());
		return editor;
	}

	private String popupText(int id) {
		return ((TextView) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(id)).getText().toString();
	}

	/** The activity a banner with this schema starts when tapped. */
	private static Intent tap(LauncherActivity editor, String schema, String schemaText) throws Exception {
		// The fields are those a pushed message carries; position "banner" routes it to the banner
		// handler.
		JSONObject push = new JSONObject().put("position", "banner").put("title", "t").put("message", "m")
				.put("schema", schema).put("schema_text", schemaText);
		// Drains earlier intents so the return value is only what this click started, or null.
		while (shadowOf(editor).getNextStartedActivity() != null) {
		}
		PushUtil.handleBannerClick(editor, PushEntity.parseJSON(push));
		return shadowOf(editor).getNextStartedActivity();
	}
}
