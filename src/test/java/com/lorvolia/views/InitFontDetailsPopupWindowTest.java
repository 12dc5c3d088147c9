/*
 * Follows a font of the store's font library through its details popup in a Japanese locale, until
 * the font is set. The editor starts, services run so the local font list exists, and the font tab
 * of the tools is opened. The test then finds MonoBold's index in that list and taps its slot on
 * the first page. A popup closed unused must leave no DownloadBroadcastReceiver. Download closes
 * the popup; reopened while services finish the download, the popup offers use now. That button
 * starts LauncherActivity with the plugin's type and title. Delivering that intent brings back the
 * font page, where a tap sets the font.
 */
package com.lorvolia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Typeface;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.PopupWindow;

import com.lorvolia.MyApp;
import com.lorvolia.activities.EditorTestSupport;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.data.adapter.FontContentAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.Util;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowApplication;

import java.util.List;

/** In Japanese, a font of the font library not yet installed is downloaded from its details popup. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "ja-rJP-w360dp-h640dp-xhdpi")
public class InitFontDetailsPopupWindowTest {

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void fontNotInstalledIsDownloadedThenUsed() throws Exception {
		Application app = RuntimeEnvironment.getApplication();
		LauncherActivity editor = EditorTestSupport.startEditor(new Intent().putExtra("text", "こんにちは"));
		// Confirms the ja-rJP qualifier reached the app's locale check, which the rest of the test
		// runs under.
		assertTrue(Util.isJpOrArbLocale());
		// The font library comes with the store's catalogue.
		EditorTestSupport.runServices();
		View tools = EditorTestSupport.openCutify(editor);
		tools.findViewById(R.id.layoutFont).performClick();
		EditorTestSupport.idle();
		List<PluginEntity> fonts = PluginDataCenter.getInstance().getLocalData(PluginEnum.FONT).get(0).getFileList();
		int index = -1;
		for (int i = 0; i < fonts.size(); i++) {
			// There is no break, so the last match wins; if MonoBold is absent, index stays -1 and
			// slots[index] throws.
			if ("MonoBold".equals(fonts.get(i).name)) {
				index = i;
			}
		}
		// The first page has five slots, so MonoBold must be among the first five fonts of the
		// list.
		int[] slots = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4 };
		View slot = EditorTestSupport.page((ViewPager) tools.findViewById(R.id.viewPager), 0).findViewById(slots[index]);
		String before = MyApp.get().getCurrentFont().getFontName();

		// Closed without a download, the popup keeps no receiver.
		slot.performClick();
		// The latest popup is the one this tap just opened.
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.btnClose).performClick();
		assertEquals(0, popupReceivers(app));

		slot.performClick();
		PopupWindow popup = shadowOf(app).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		// Only opening the popup must not change the current font.
		assertEquals(before, MyApp.get().getCurrentFont().getFontName());
		Button operation = (Button) popup.getContentView().findViewById(R.id.btn_operation);
		assertEquals(app.getString(R.string.store_plugin_download), operation.getText().toString());
		operation.performClick();
		// Pressing download closes the popup at once; the files come down in a service.
		assertFalse(popup.isShowing());

		// Opened again while the files come down, it offers to use the font once they are there.
		slot.performClick();
		popup = shadowOf(app).getLatestPopupWindow();
		// Running the services while this popup is showing finishes the download, and the button's
		// label follows.
		EditorTestSupport.runServices();
		operation = (Button) popup.getContentView().findViewById(R.id.btn_operation);
		assertEquals(app.getString(R.string.store_plugin_use_now), operation.getText().toString());
		assertTrue(MyApp.get().isInitFontPlugin("MonoBold"));
		PluginTO plugin = PluginDataCenter.getInstance().getInitPluginToByFontName("MonoBold");
		// Switching to the theme tab first means the font page seen later comes from handling the
		// intent, not from the tab left open.
		tools.findViewById(R.id.layoutTheme).performClick();
		operation.performClick();
		Intent use = shadowOf(editor).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), use.getComponent().getClassName());
		assertEquals(plugin.type.toString(), use.getStringExtra("action"));
		assertEquals(plugin.title, use.getStringExtra("title"));
		// Both popups, the one closed and the one used, must have dropped their receivers.
		assertEquals(0, popupReceivers(app));
		// The single-task editor gets the intent, stays open and shows its font page.
		assertFalse(editor.isFinishing());
		// Delivered as a new intent, not as a new activity, to the editor already running.
		EditorTestSupport.newIntent(use);
		ViewPager pager = (ViewPager) tools.findViewById(R.id.viewPager);
		assertTrue(pager.getAdapter() instanceof FontContentAdapter);
		slot = EditorTestSupport.page(pager, 0).findViewById(slots[index]);

		// Installed, a tap now sets the font.
		slot.performClick();
		assertEquals("MonoBold", MyApp.get().getCurrentFont().getFontName());
		// The box must now draw with a loaded typeface, not the default one.
		assertNotSame(Typeface.DEFAULT, editor.getCustomWriteView().getStyleTextView().getTypeface());
	}

	private static int popupReceivers(Application app) {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(app).getRegisteredReceivers()) {
			// Counts only this popup's receiver type among everything registered with the
			// application.
			if (w.broadcastReceiver instanceof InitFontDetailsPopupWindow.DownloadBroadcastReceiver) {
				n++;
			}
		}
		return n;
	}
}
