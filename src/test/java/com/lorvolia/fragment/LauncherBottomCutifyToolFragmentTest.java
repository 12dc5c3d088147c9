/*
 * Tests of the cutify tool panel at the bottom of the editor, whose single ViewPager changes
 * adapter with the selected tab (Theme, Font, Colour, Size). open starts the editor, keeps its
 * styled text box and opens the tools through EditorTestSupport. click taps a tool button and then
 * idles. Tests tap slots on pager pages, then check the text box together with the app-wide state
 * in MyApp (current background, font, colours, size and shadow). Some tests instead check the
 * activities started, the registered broadcast receivers or the "new" badge. Several results
 * depend on bundled data, such as the first theme group holding exactly three themes.
 */
package com.lorvolia.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.view.ViewPager;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.EditorTestSupport;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.data.adapter.FontContentAdapter;
import com.lorvolia.data.adapter.LayoutContentAdapter;
import com.lorvolia.data.adapter.ThemesContentAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.plugin.library.util.LOG;
import com.lorvolia.views.CustomWriteView;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.List;

/** The cutify tools: the Theme, Font, Colour and Size tabs, the category popup, More, Close and the "new" badge. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class LauncherBottomCutifyToolFragmentTest {
	private LauncherActivity editor;
	/**
	 * The root view of the cutify tools as returned by openCutify; every button lookup goes
	 * through it.
	 */
	private View tools;
	/**
	 * Its adapter is swapped on each tab change, so tests read getAdapter again after a click
	 * rather than keep an adapter.
	 */
	private ViewPager pager;
	/**
	 * The write view's styled text view, where colour, font, gravity, shadow and size changes
	 * land.
	 */
	private CustomWriteView.MyTextView box;

	private void open(String text) {
		editor = EditorTestSupport.startEditor(new Intent().putExtra("text", text));
		box = editor.getCustomWriteView().getStyleTextView();
		tools = EditorTestSupport.openCutify(editor);
		pager = (ViewPager) tools.findViewById(R.id.viewPager);
	}

	private void click(int id) {
		tools.findViewById(id).performClick();
		EditorTestSupport.idle();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void themeTapSetsBackgroundAndTextColours() throws Exception {
		open("Let it snow");
		View page = EditorTestSupport.page(pager, 0);
		// The entries of the first local theme group; the loop relies on there being exactly
		// three.
		List<PluginEntity> themes = PluginDataCenter.getInstance().getLocalData(PluginEnum.THEME).get(0).getFileList();
		// Slots bg_1 to bg_3 hold themes 0 to 2, so slot i+1 maps to theme i.
		int[] slots = { R.id.bg_1, R.id.bg_2, R.id.bg_3 };
		int[] checks = { R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3 };
		assertEquals(3, themes.size());
		for (int i = 0; i < themes.size(); i++) {
			page.findViewById(slots[i]).performClick();
			EditorTestSupport.idle();
			ThemeEntity theme = (ThemeEntity) themes.get(i);
			// assertSame checks that the tapped entity itself, not a copy, becomes the current
			// background.
			assertSame(theme, MyApp.get().getCurrentBg());
			// The text colour is taken from the theme's bg colour.
			assertEquals(theme.getBgColor(), box.getCurrentTextColor());
			assertEquals(View.VISIBLE, page.findViewById(checks[i]).getVisibility());
			// Compares the pixels of the theme's bitmap with those of the image the write view now
			// shows.
			EditorTestSupport.assertSameImage(theme.getBitmap(),
					((BitmapDrawable) editor.getCustomWriteView().imageView.getDrawable()).getBitmap());
		}
		// Once the third slot has been tapped, the first slot's check is gone, so only the latest
		// choice stays marked.
		assertEquals(View.GONE, page.findViewById(checks[0]).getVisibility());
		EditorTestSupport.savePng(editor, "editor_cutify_themes.png");
	}

	@Test
	public void tenthThemeOfTheFirstGroupGoesOnTheNextPage() {
		editor = EditorTestSupport.startEditor(new Intent().putExtra("text", "Ten themes"));
		// Ten themes in the first group: the camera and nine fill page 0.
		List<PluginEntity> themes = PluginDataCenter.getInstance().getLocalData(PluginEnum.THEME).get(0).getFileList();
		// Pads the list to ten by repeating entries 0, 1, 2 in turn: at sizes 3 to 9, size % 3
		// gives 0, 1, 2, 0, 1, 2, 0. It must run before openCutify so that the adapter counts ten.
		while (themes.size() < 10) {
			themes.add(themes.get(themes.size() % 3));
		}
		tools = EditorTestSupport.openCutify(editor);
		pager = (ViewPager) tools.findViewById(R.id.viewPager);
		// Page 0 holds the camera and nine themes, so the tenth needs a second page, which gives a
		// count of two.
		assertEquals(2, pager.getAdapter().getCount());
		// bg_0 is the first slot of page 1, which holds theme index 9.
		EditorTestSupport.page(pager, 1).findViewById(R.id.bg_0).performClick();
		assertSame(themes.get(9), MyApp.get().getCurrentBg());
	}

	@Test
	public void fontTabReloadsOnInstallAndCategoryJumpsToTheGroup() throws Exception {
		open("Typewriter days");
		click(R.id.layoutFont);
		// Page count with the built-in fonts only, before the install.
		int pages = pager.getAdapter().getCount();
		// A font installed from the store: the lists reload on the refresh broadcast.
		PluginTO installed = EditorTestSupport.installFromStore(PluginEnum.FONT, "com.lorvolia.font.typewriter");
		// The installed group adds exactly one page once the refresh broadcast reloads the
		// adapter.
		assertEquals(pages + 1, pager.getAdapter().getCount());
		View category = tools.findViewById(R.id.btn_category);
		assertEquals(View.VISIBLE, category.getVisibility());

		category.performClick();
		PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		assertTrue(popup.isShowing());
		ListView rows = (ListView) popup.getContentView().findViewById(R.id.categoryList);
		// One row for the built-in group and one for the installed group, which sits at index 1
		// under its title.
		assertEquals(2, rows.getAdapter().getCount());
		assertEquals(installed.title, rows.getAdapter().getItem(1));
		// Tapping row 1 closes the popup and moves the pager to the first page of group 1. That
		// page is numbered with the old page count, because the built-in group fills pages 0 to
		// pages-1.
		rows.performItemClick(rows.getAdapter().getView(1, null, rows), 1, 1);
		EditorTestSupport.idle();
		assertFalse(popup.isShowing());
		assertEquals(pages, pager.getCurrentItem());
		assertEquals(pages, ((FontContentAdapter) pager.getAdapter()).getPositionByGroupIndex(1));

		// tv_0 on the installed group's page is that plugin's first font file.
		EditorTestSupport.page(pager, pages).findViewById(R.id.tv_0).performClick();
		EditorTestSupport.savePng(editor, "editor_cutify_fonts.png");
		assertEquals(installed.getFileList().get(0).name, MyApp.get().getCurrentFont().getFontName());
		assertNotSame(Typeface.DEFAULT, box.getTypeface());
		// Back to the built-in font.
		EditorTestSupport.page(pager, 0).findViewById(R.id.tv_0).performClick();
		// tv_0 on page 0 restores the built-in font.
		assertEquals("ClassicSerif", MyApp.get().getCurrentFont().getFontName());
	}

	@Test
	public void colourTabSetsSmallAndBigTextColours() throws Exception {
		open("Colour me happy");
		click(R.id.layoutColor);
		// The colour tab shows the small and big text switch layer.
		assertEquals(View.VISIBLE, tools.findViewById(R.id.changeSizeLayer).getVisibility());
		List<String> colours = MyApp.get().getColorList();
		View page = EditorTestSupport.page(pager, 0);
		int[] slots = { R.id.tv_3, R.id.tv_8, R.id.tv_15 };
		// Slot tv_N maps to palette index N-1, so tv_3, tv_8 and tv_15 map to 2, 7 and 14.
		int[] index = { 2, 7, 14 };
		for (int i = 0; i < slots.length; i++) {
			page.findViewById(slots[i]).performClick();
			// Palette entries are colour strings, parsed the same way the expected colour is
			// built.
			int colour = Color.parseColor(colours.get(index[i]));
			assertEquals(colour, box.getCurrentTextColor());
			assertEquals(colour, MyApp.get().getCurrentTextColor());
		}
		int small = box.getCurrentTextColor();

		// In big mode a colour tap sets the current background's style colour and leaves the text
		// colour alone; tv_5 maps to index 4.
		click(R.id.btn_textsize_big);
		EditorTestSupport.page(pager, 0).findViewById(R.id.tv_5).performClick();
		assertEquals(Color.parseColor(colours.get(4)), MyApp.get().getCurrentBg().getStyleColor());
		assertEquals(small, box.getCurrentTextColor());

		click(R.id.btn_textsize_small);
		// Back in small mode, tv_1 maps to index 0 and goes to the text again.
		EditorTestSupport.page(pager, 0).findViewById(R.id.tv_1).performClick();
		assertEquals(Color.parseColor(colours.get(0)), box.getCurrentTextColor());
		EditorTestSupport.savePng(editor, "editor_cutify_colours.png");
	}

	@Test
	public void sizeTabAlignsShadowsAndSizes() throws Exception {
		open("Big and bold");
		click(R.id.layoutSize);
		View page = EditorTestSupport.page(pager, 0);
		page.findViewById(R.id.btn_align_left).performClick();
		// Gravity also holds vertical bits, so only the horizontal part is compared.
		assertEquals(Gravity.LEFT, box.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		page.findViewById(R.id.btn_align_right).performClick();
		assertEquals(Gravity.RIGHT, box.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);
		page.findViewById(R.id.btn_align_center).performClick();
		assertEquals(Gravity.CENTER_HORIZONTAL, box.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK);

		// The shadow toggle turns the shadow on both in the write view and in the tv_shadow
		// preview.
		page.findViewById(R.id.btn_shadow).performClick();
		assertTrue(MyApp.get().isFontShadow());
		assertTrue(box.getShadowRadius() > 0);
		assertTrue(((TextView) page.findViewById(R.id.tv_shadow)).getShadowRadius() > 0);

		((SeekBar) page.findViewById(R.id.seekBarSize)).setProgress(20);
		assertEquals(41f, MyApp.get().getCurrentTextSize(), 0.01f);
		// At the xhdpi qualifier, with density 2 and default font scale, 41 sp is 82 pixels; half
		// a pixel of rounding is allowed.
		float px = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 41f, editor.getResources().getDisplayMetrics());
		assertEquals(px, box.getTextSize(), 0.5f);
		EditorTestSupport.savePng(editor, "editor_cutify_size.png");
	}

	@Test
	public void sizeTabKeepsItsPagesOnAReloadAndAStoreThemeLeavesIt() {
		open("Sizes");
		click(R.id.layoutSize);
		// What a plugin installed meanwhile sends.
		editor.sendBroadcast(new Intent("com.lorvolia.plugin.library.refresh"));
		EditorTestSupport.idle();
		// The reload keeps the size tab's adapter instead of switching to another tab.
		assertTrue(pager.getAdapter() instanceof LayoutContentAdapter);
		// The store's Use on a theme group opens the theme tab.
		String group = PluginDataCenter.getInstance().getLocalData(PluginEnum.THEME).get(0).title;
		// Delivers a new intent to the editor with action THEME and a group title, which switches
		// the pager to the themes adapter.
		EditorTestSupport.newIntent(new Intent().putExtra("action", "THEME").putExtra("title", group));
		assertTrue(pager.getAdapter() instanceof ThemesContentAdapter);
	}

	@Test
	public void toolsBackFromTheBackStackListenForPluginsOnce() {
		open("Once");
		FragmentManager fm = editor.getSupportFragmentManager();
		// Replacing and then popping the tool container recreates the cutify fragment's view.
		fm.beginTransaction().replace(R.id.bottomToolLinear, new Fragment()).addToBackStack(null).commit();
		EditorTestSupport.idle();
		fm.popBackStack();
		EditorTestSupport.idle();
		int listening = 0;
		// Counts only receivers of this fragment's type for the refresh action; the round trip
		// must leave exactly one.
		for (BroadcastReceiver r : shadowOf(RuntimeEnvironment.getApplication()).getReceiversForIntent(new Intent("com.lorvolia.plugin.library.refresh"))) {
			if (r instanceof LauncherBottomCutifyToolFragment.PluginChangeBroadcastReceiver) {
				listening++;
			}
		}
		assertEquals(1, listening);
	}

	@Test
	public void newBadgeMoreAndClose() {
		editor = EditorTestSupport.startEditor();
		// What the store's catalogue leaves when it brings new themes and no new fonts.
		String store = LOG.isDebugMode() ? "test" : "TextCutieAndroid";
		editor.getSharedPreferences(store, Context.MODE_PRIVATE).edit().putString("theme", "new").putString("font", "old").commit();
		tools = EditorTestSupport.openCutify(editor);
		// The badge shows on the theme tab because "theme" is flagged "new".
		assertEquals(View.VISIBLE, tools.findViewById(R.id.tv_new_plugin).getVisibility());

		click(R.id.btn_more);
		Intent more = shadowOf(editor).getNextStartedActivity();
		assertEquals(StoreActivity.class.getName(), more.getComponent().getClassName());
		// More opens the store with the current tab's plugin type passed in "plugin_extras".
		assertEquals(PluginEnum.THEME.toString(), more.getStringExtra("plugin_extras"));
		click(R.id.layoutFont);
		// The font flag is "old", so the badge hides on the font tab.
		assertEquals(View.GONE, tools.findViewById(R.id.tv_new_plugin).getVisibility());
		click(R.id.btn_more);
		assertEquals(PluginEnum.FONT.toString(), shadowOf(editor).getNextStartedActivity().getStringExtra("plugin_extras"));

		click(R.id.btn_close);
		EditorTestSupport.layout(editor);
		// Close brings back the main tools, so the cutify button and the top title show again
		// after layout.
		assertTrue(editor.findViewById(R.id.btnCutify).isShown());
		assertEquals(View.VISIBLE, editor.topTitleLayout.getVisibility());
	}
}
