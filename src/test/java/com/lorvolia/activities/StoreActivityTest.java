/*
 * Drives StoreActivity under Robolectric against a catalogue fetched over HTTP, checking the page
 * strip, the list rows, the detail popup, install and uninstall, the answers billing gives, the
 * pro plan badges, and the picture upload path. Each test starts from PluginTestSupport.freshStart
 * and ends with StickerScreen.closeAll, so static popup and app state do not leak from one test to
 * the next. openStore loads the catalogue the way the editor does, runs the download services that
 * load starts, then polls until the lists are filled. Billing owns a product only through
 * IabHelper.setOwnedForTest, and every test that sets it clears it again in a finally block.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.cropimage.UploadActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.plugin.library.util.Utils;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.pro.billing.IabHelper;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.viewflow.TitleFlowIndicator;
import com.lorvolia.viewflow.ViewFlow;
import com.lorvolia.views.ThemeDetailsPopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowApplication;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.net.URL;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;

/** The store screen on the replacement server's catalogue (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class StoreActivityTest {

	/**
	 * Package names of the free theme and the paid theme in the catalogue, as the tests below
	 * treat them.
	 */
	static final String CANDY = "com.lorvolia.theme.candy";
	static final String NIGHTSKY = "com.lorvolia.theme.nightsky";

	@Before
	public void setUp() throws Exception {
		// Resets plugin and app state before each test, so one test's installs and flags are not
		// seen by the next.
		PluginTestSupport.freshStart();
	}

	@After
	public void tearDown() {
		// Destroys every activity the test opened through track or open.
		StickerScreen.closeAll();
	}

	@Test
	public void catalogueFillsFivePagesAndBackClosesThePopupFirst() throws Exception {
		// FONT selects the third page; with pages Pro, Themes, Fonts, Stickers and Apps, that is
		// index 2.
		StoreActivity a = openStore("FONT");

		ViewFlow flow = (ViewFlow) a.findViewById(R.id.viewflow);
		TitleFlowIndicator titles = (TitleFlowIndicator) a.findViewById(R.id.viewflowindic);
		assertEquals(5, flow.getChildCount());
		assertEquals(2, flow.getCurrentScreen());
		String[] expected = { "Pro", "Themes", "Fonts", "Stickers", "Apps" };
		for (int i = 0; i < 5; i++) {
			assertEquals(expected[i], titles.getTitle(i));
		}

		// Two listed themes (the hidden one is not in the list): one row, hot tag, paid caption.
		View row = row(a, R.id.listViewTheme);
		assertEquals("Candy Hearts", text(row, R.id.txtLeft));
		assertEquals("Night Sky", text(row, R.id.txtMiddle));
		// With only two themes, the third slot of the row is hidden.
		assertEquals(View.INVISIBLE, row.findViewById(R.id.txtRight).getVisibility());
		assertEquals(R.drawable.store_tag_hot, resId(row, R.id.tagLeft));
		assertEquals(a.getResources().getColor(R.color.paid_color),
				((TextView) row.findViewById(R.id.txtMiddle)).getCurrentTextColor());
		assertEquals("Typewriter", text(row(a, R.id.listViewFont), R.id.txtLeft));
		assertEquals("Stars", text(row(a, R.id.listViewSticker), R.id.txtMiddle));
		assertEquals("Collage Pro", text(row(a, R.id.listViewApp), R.id.txtMiddle));

		// The first back closes only the detail popup; the activity does not finish until the
		// second.
		row.findViewById(R.id.viewLeft).performClick();
		assertTrue(ThemeDetailsPopupWindow.isShow);
		back(a);
		assertFalse(ThemeDetailsPopupWindow.isShow);
		assertFalse(a.isFinishing());
		back(a);
		assertTrue(a.isFinishing());
	}

	@Test
	public void freePluginDownloadsInstallsOpensInTheEditorAndUninstalls() throws Exception {
		StoreActivity a = openStore("THEME");
		row(a, R.id.listViewTheme).findViewById(R.id.viewLeft).performClick();
		View pop = popup();
		assertEquals("Candy Hearts", text(pop, R.id.name));
		assertEquals("Three soft pastel cards for sweet words.", text(pop, R.id.content));
		// Three pages in the picture pager, one for each file the plugin downloads.
		assertEquals(3, ((ViewPager) pop.findViewById(R.id.viewPager)).getAdapter().getCount());
		assertEquals(View.GONE, pop.findViewById(R.id.btn_googlepay).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.btn_pay).getVisibility());

		// Install starts one download service per file; running them returns 3, which matches the
		// 3/3 counter and shows the use-now button.
		pop.findViewById(R.id.btn_install).performClick();
		assertEquals(3, PluginTestSupport.runStartedServices());
		assertEquals("3/3", text(pop, R.id.downloadIndex));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_usernow).getVisibility());
		assertEquals(View.INVISIBLE, pop.findViewById(R.id.progressLayer).getVisibility());

		PluginDataCenter dc = PluginDataCenter.getInstance();
		PluginTO candy = dc.getPluginByPackageName(CANDY);
		// After install the plugin counts as installed, install_theme.conf lists it, a library
		// refresh is broadcast, and the local copy has its theme bitmap loaded.
		assertTrue(dc.checkInstall(candy));
		assertTrue(Utils.readInternalStorage(a, "install_theme.conf").contains(CANDY));
		assertTrue(sentBroadcast(PluginDataCenter.LIBRARY_REFRESH_ACTION));
		PluginTO installed = find(dc.getLocalData(PluginEnum.THEME), CANDY);
		assertNotNull(((ThemeEntity) installed.files.get(0)).getBitmap());

		// Use now starts LauncherActivity with action THEME and the plugin's title, and finishes
		// the store.
		pop.findViewById(R.id.btn_usernow).performClick();
		Intent editor = shadowOf(a).getNextStartedActivity();
		assertEquals(LauncherActivity.class.getName(), editor.getComponent().getClassName());
		assertEquals("THEME", editor.getStringExtra("action"));
		assertEquals("Candy Hearts", editor.getStringExtra("title"));
		assertTrue(a.isFinishing());

		// A freshly opened store sees the install: the row's tag changes from hot to installed.
		StoreActivity again = openStore("THEME");
		View row = row(again, R.id.listViewTheme);
		assertEquals(R.drawable.store_tag_installed, resId(row, R.id.tagLeft));
		row.findViewById(R.id.viewLeft).performClick();
		pop = popup();
		assertEquals(View.GONE, pop.findViewById(R.id.btn_install).getVisibility());
		pop.findViewById(R.id.btn_uninstall).performClick();
		// Confirms the uninstall dialog, then idles so the removal work runs before the checks.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PluginTestSupport.idle();
		assertFalse(dc.checkInstall(candy));
		assertNull(find(dc.getLocalData(PluginEnum.THEME), CANDY));
		// The entity fetched before the uninstall has its bitmap cleared as well, besides the
		// entry leaving the local list.
		assertNull(((ThemeEntity) installed.files.get(0)).getBitmap());
		assertFalse(Utils.readInternalStorage(a, "install_theme.conf").contains(CANDY));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_install).getVisibility());
	}

	@Test
	public void paidPluginShowsItsPriceAndBillingAnswersUnpaid() throws Exception {
		StoreActivity a = openStore("THEME");
		// The middle slot of the first theme row holds Night Sky, the paid theme.
		row(a, R.id.listViewTheme).findViewById(R.id.viewMiddle).performClick();
		View pop = popup();
		assertEquals("Night Sky", text(pop, R.id.name));
		assertEquals(View.GONE, pop.findViewById(R.id.btn_install).getVisibility());
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_pay).getVisibility());
		assertEquals("$0.99", text(pop, R.id.price_tv));
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_googlepay).getVisibility());

		// With nothing owned, billing answers unpaid: an error toast, no download service started,
		// no paid record and no install.
		pop.findViewById(R.id.btn_pay).performClick();
		PluginTestSupport.idle();
		assertEquals(a.getString(R.string.error_purchasing), ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedService());
		assertFalse(ActivateUtil.isProductPaid(a, NIGHTSKY));
		PluginDataCenter dc = PluginDataCenter.getInstance();
		assertFalse(dc.checkInstall(dc.getPluginByPackageName(NIGHTSKY)));

		pop.findViewById(R.id.btn_googlepay).performClick();
		assertEquals("market://details?id=" + NIGHTSKY, shadowOf(a).getNextStartedActivity().getDataString());
		assertFalse(ThemeDetailsPopupWindow.isShow);
	}

	@Test
	public void proPlansGoToBillingAndBadgesShowWhatTheInventoryOwns() throws Exception {
		// UPGRADE selects page 0, the Pro page.
		StoreActivity a = openStore("UPGRADE");
		assertEquals(0, ((ViewFlow) a.findViewById(R.id.viewflow)).getCurrentScreen());
		int[] plans = { R.id.pro_basic, R.id.pro_theme, R.id.pro_font, R.id.pro_sticker, R.id.pro_ultimate };
		for (int plan : plans) {
			// Cleared before each click, so each check sees only the toast from that plan's click.
			ShadowToast.reset();
			a.findViewById(plan).performClick();
			PluginTestSupport.idle();
			assertEquals(a.getString(R.string.error_purchasing), ShadowToast.getTextOfLatestToast());
		}
		// No purchase was made, so no badge shows and pro is not paid.
		assertBadges(a, false, false, false, false, false);
		assertFalse(ActivateUtil.isProPaid(a));

		// Only the test's own call makes billing own something.
		IabHelper.setOwnedForTest(IabUtil.SKU_THEME_PLAN, true);
		IabHelper.setOwnedForTest(IabUtil.SKU_ULTIMATE_PLAN, true);
		try {
			StoreActivity owner = openStore("UPGRADE");
			// Theme and ultimate owned: only their badges show, and owning ultimate shows the
			// feedback layout in place of the upgrade one.
			assertBadges(owner, true, true, false, false, true);
			owner.findViewById(R.id.btnActive).performClick();
			assertEquals(FeedBackActivity.class.getName(),
					shadowOf(owner).getNextStartedActivity().getComponent().getClassName());
		} finally {
			IabHelper.setOwnedForTest(IabUtil.SKU_THEME_PLAN, false);
			IabHelper.setOwnedForTest(IabUtil.SKU_ULTIMATE_PLAN, false);
		}
	}

	@Test
	public void theBasicPlanBillingOwnsIsPaidFromThenOn() throws Exception {
		StoreActivity a = openStore("UPGRADE");
		// Set only after the store has opened, so the badge seen below comes from the click and
		// not from opening the store.
		IabHelper.setOwnedForTest(IabUtil.SKU_PRO_VERSION, true);
		try {
			a.findViewById(R.id.pro_basic).performClick();
			PluginTestSupport.idle();
		} finally {
			// Cleared before the second tap, so that tap's answer cannot come from billing.
			IabHelper.setOwnedForTest(IabUtil.SKU_PRO_VERSION, false);
		}
		assertEquals(a.getString(R.string.alread_paid), ShadowToast.getTextOfLatestToast());
		// The basic badge shows right after the purchase, without reopening the store.
		assertEquals(View.VISIBLE, a.findViewById(R.id.purchased_basic).getVisibility());
		// The next tap is answered by what that purchase recorded, without asking billing.
		ShadowToast.reset();
		a.findViewById(R.id.pro_basic).performClick();
		PluginTestSupport.idle();
		assertEquals(a.getString(R.string.alread_paid), ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void aPluginBoughtUnderItsSkuIsPaidUnderItsPackageName() throws Exception {
		StoreActivity a = openStore("THEME");
		// Billing knows a plugin by its identify, which may differ from its package name.
		PluginDataCenter.getInstance().getPluginByPackageName(NIGHTSKY).identify = "sku.nightsky";
		row(a, R.id.listViewTheme).findViewById(R.id.viewMiddle).performClick();
		// Ownership is set under the identify and not the package name; the pay_success toast and
		// the install button later show that the purchase was mapped back to NIGHTSKY.
		IabHelper.setOwnedForTest("sku.nightsky", true);
		try {
			popup().findViewById(R.id.btn_pay).performClick();
			PluginTestSupport.idle();
		} finally {
			IabHelper.setOwnedForTest("sku.nightsky", false);
		}
		assertEquals(a.getString(R.string.pay_success), ShadowToast.getTextOfLatestToast());
		// Back closes the popup; reopening it shows install instead of pay, since the plugin now
		// counts as paid.
		back(a);
		row(a, R.id.listViewTheme).findViewById(R.id.viewMiddle).performClick();
		View pop = popup();
		assertEquals(View.VISIBLE, pop.findViewById(R.id.btn_install).getVisibility());
		assertEquals(View.GONE, pop.findViewById(R.id.btn_pay).getVisibility());
	}

	@Test
	public void aSwipeAndATapOnATitleMoveThePages() throws Exception {
		StoreActivity a = openStore("FONT");
		// Lays the activity out, so the flow and the title strip have real sizes for the touch
		// coordinates below.
		EditorTestSupport.layout(a);
		ViewFlow flow = (ViewFlow) a.findViewById(R.id.viewflow);
		int w = flow.getWidth();
		// A right-to-left swipe from 80% to 20% of the width moves forward one page, from Fonts
		// (2) to Stickers (3).
		StickerScreen.swipe(flow, w * 0.8f, w * 0.2f, flow.getHeight() / 2);
		// Lets the page move finish, so the flow ends at 3 times the page width.
		settle();
		assertEquals(3, flow.getCurrentScreen());
		assertEquals(3 * w, flow.getScrollX());

		// The previous page's title is drawn at the left edge; a tap on it goes back there.
		TitleFlowIndicator titles = (TitleFlowIndicator) a.findViewById(R.id.viewflowindic);
		// Runs one draw pass into an off-screen bitmap before the tap, so the strip has drawn its
		// titles.
		titles.draw(new Canvas(Bitmap.createBitmap(titles.getWidth(), titles.getHeight(), Bitmap.Config.ARGB_8888)));
		// x = 2 falls inside the previous page's title, at the strip's left edge.
		StickerScreen.tap(titles, 2, titles.getHeight() / 2);
		settle();
		assertEquals(2, flow.getCurrentScreen());
		assertEquals(2 * w, flow.getScrollX());
	}

	@Test
	public void titlesAwayFromTheScreensLeftEdgeAreDrawnAndTappedWhereTheyAre() throws Exception {
		StoreActivity a = openStore("FONT");
		TitleFlowIndicator titles = (TitleFlowIndicator) a.findViewById(R.id.viewflowindic);
		((ViewGroup.MarginLayoutParams) titles.getLayoutParams()).leftMargin = 100;
		titles.requestLayout();
		EditorTestSupport.layout(a);
		final List<String> drawn = new ArrayList<String>();
		// A Canvas subclass that only records the text passed to drawText; around Fonts just the
		// previous, current and next titles are drawn.
		titles.draw(new Canvas(Bitmap.createBitmap(titles.getWidth(), titles.getHeight(), Bitmap.Config.ARGB_8888)) {
			@Override
			public void drawText(String text, float x, float y, Paint paint) {
				drawn.add(text);
			}
		});
		assertEquals(Arrays.asList("Themes", "Fonts", "Stickers"), drawn);

		// A tap on the previous page's title, at the strip's left edge, goes back there.
		int[] at = new int[2];
		titles.getLocationInWindow(at);
		// Tapped through the decor view in window coordinates, 4 px inside the strip's left edge,
		// so the event reaches the strip with its margin already counted.
		StickerScreen.tap(a.getWindow().getDecorView(), at[0] + 4, at[1] + titles.getHeight() / 2);
		settle();
		// The tap moves back from Fonts (2) to Themes (1).
		assertEquals(1, ((ViewFlow) a.findViewById(R.id.viewflow)).getCurrentScreen());
	}

	@Test
	public void anInstalledAppIsUninstalledOnRequestAndThePopupLetsItsReceiverGo() throws Exception {
		PackageInfo collage = new PackageInfo();
		collage.packageName = "com.lorvolia.collage";
		// Registering the package with the package manager makes the Collage Pro app count as
		// installed.
		shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(collage);
		StoreActivity a = openStore("APP");
		row(a, R.id.listViewApp).findViewById(R.id.viewMiddle).performClick();
		View pop = popup();
		// Opening the popup for an installed app starts no activity.
		assertNull(shadowOf(a).getNextStartedActivity());
		// The open popup has registered one download receiver.
		assertEquals(1, popupReceivers());
		pop.findViewById(R.id.btn_uninstall).performClick();
		// Uninstall sends ACTION_DELETE with a package: URI, closes the popup and unregisters its
		// receiver, so the count drops back to 0.
		Intent delete = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_DELETE, delete.getAction());
		assertEquals("package:com.lorvolia.collage", delete.getDataString());
		assertFalse(ThemeDetailsPopupWindow.isShow);
		assertEquals(0, popupReceivers());
	}

	@Test
	public void uploadAsksOncePicksCropsAndReachesTheServer() throws Exception {
		// null sends no plugin_extras extra, so the store opens on its default page.
		StoreActivity a = openStore(null);
		a.findViewById(R.id.btnUpload).performClick();
		// Confirms the upload question; the store then starts a picker with request code 1001.
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		PluginTestSupport.idle();
		ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(Intent.ACTION_PICK, pick.intent.getAction());
		assertEquals(1001, pick.requestCode);
		// Answering the question sets this flag, which lets a later tap skip the dialog.
		assertTrue(MyApp.get().isShowUploadDialog());

		// An 800x800 picture written to the cache stands as the picked image.
		File picture = picture(new File(a.getCacheDir(), "picked.png"), 800);
		// Returns the picture's file URI as the picker's result, which makes the store start the
		// crop screen.
		shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		ShadowActivity.IntentForResult crop = shadowOf(a).getNextStartedActivityForResult();
		assertEquals(CropImageActivity.class.getName(), crop.intent.getComponent().getClassName());
		// The crop runs as request 10002, gets the picked path, and is asked for a 612-pixel wide
		// output.
		assertEquals(10002, crop.requestCode);
		assertEquals(picture.getAbsolutePath(), crop.intent.getStringExtra("image-path"));
		assertEquals(612, crop.intent.getIntExtra("outputX", 0));

		// The crop screen writes its square to save-path and hands that path back.
		String cropped = crop.intent.getStringExtra("save-path");
		// Writes a 612x612 square at save-path, the size the crop was asked for.
		picture(new File(cropped), 612);
		// Hands the cropped path back as the crop result, which makes the store start
		// UploadActivity.
		shadowOf(a).receiveResult(crop.intent, Activity.RESULT_OK, new Intent().putExtra("path", cropped));
		Intent uploadIntent = shadowOf(a).getNextStartedActivity();
		assertEquals(UploadActivity.class.getName(), uploadIntent.getComponent().getClassName());

		// Asked once: a second tap goes straight to the picker.
		a.findViewById(R.id.btnUpload).performClick();
		assertEquals(Intent.ACTION_PICK, shadowOf(a).getNextStartedActivityForResult().intent.getAction());

		// Tracked so closeAll destroys it after the test.
		final UploadActivity upload = track(Robolectric.buildActivity(UploadActivity.class, uploadIntent)).setup().get();
		upload.findViewById(R.id.btnUpload).performClick();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		// The nickname varies per run (nanoTime mod 100000), so the newest server entry can be
		// told apart from earlier runs.
		String nick = "store" + System.nanoTime() % 100000;
		((EditText) shadowOf(ask).getView()).setText(nick);
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// The upload runs on a background thread; the activity finishing marks its end.
		PluginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return upload.isFinishing();
			}
		});
		assertEquals(upload.getString(R.string.success), ShadowToast.getTextOfLatestToast());
		// Fetches the newest products from the server; the first entry must be this upload.
		JSONObject newest = new JSONObject(get("http://portal.example/fragment/list?t=product&s=new&format_type=json"))
				.getJSONArray("data").getJSONObject(0);
		assertEquals(nick, newest.getString("nickname"));
		assertTrue(newest.getString("params").contains("rect"));
	}

	@Test
	public void uploadColoursFillingWholePagesKeepTheLastOne() throws Exception {
		// With the default slot, 42 colours need three pages of 21 swatches.
		List<String> colours = MyApp.get().getColorList();
		// Adding one must give 42, so the default list is expected to hold 41; the assertion fails
		// first if it does not.
		colours.add("#123456");
		assertEquals(42, colours.size());
		File picture = picture(new File(RuntimeEnvironment.getApplication().getCacheDir(), "upload.png"), 612);
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), UploadActivity.class).putExtra("image-path", picture.getPath());
		UploadActivity upload = track(Robolectric.buildActivity(UploadActivity.class, intent)).setup().get();
		ViewPager pager = (ViewPager) upload.findViewById(R.id.viewPager);
		assertEquals(3, pager.getAdapter().getCount());
		// The added colour, last in the list, lands on the first swatch (tv_0) of the third page.
		View last = EditorTestSupport.page(pager, 2).findViewById(R.id.tv_0);
		assertEquals(Color.parseColor("#123456"), ((ColorDrawable) last.getBackground()).getColor());
	}

	/** Loads the catalogue as the editor does (MyApp.initMarket), then opens the store. */
	static StoreActivity openStore(String page) throws Exception {
		// Loads the catalogue, then runs the download services that load started, before the store
		// opens.
		MyApp.get().initMarket();
		PluginTestSupport.runStartedServices();
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), StoreActivity.class);
		// Without a page the intent carries no extra and the store picks its own page.
		if (page != null) {
			intent.putExtra("plugin_extras", page);
		}
		final StoreActivity a = track(Robolectric.buildActivity(StoreActivity.class, intent)).setup().get();
		// The app list getting an adapter is the sign the store has filled its lists.
		PluginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) a.findViewById(R.id.listViewApp)).getAdapter() != null;
			}
		});
		return a;
	}

	/** Lets a page move run to its end. */
	static void settle() {
		// Moves the paused looper's clock ahead 1 s, running the delayed tasks the page scroll
		// posts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
	}

	/** The first row of a store list, as the list shows it. */
	static View row(StoreActivity a, int listId) {
		ListView list = (ListView) a.findViewById(listId);
		// Measured and laid out at 1080x1600, so the ListView creates its child rows; without a
		// layout getChildAt(0) is null.
		list.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
				View.MeasureSpec.makeMeasureSpec(1600, View.MeasureSpec.EXACTLY));
		list.layout(0, 0, 1080, 1600);
		// Runs the work the layout posted before the row is read.
		PluginTestSupport.idle();
		return list.getChildAt(0);
	}

	static String text(View v, int id) {
		return ((TextView) v.findViewById(id)).getText().toString();
	}

	static int resId(View v, int id) {
		// Reads from the shadow the resource id the drawable was created from, so a test can
		// compare it with an R.drawable value.
		return shadowOf(((ImageView) v.findViewById(id)).getDrawable()).getCreatedFromResId();
	}

	static void back(StoreActivity a) {
		// Sends both the key down and the key up, as a real key press does.
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		a.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
	}

	static void assertBadges(StoreActivity a, boolean basic, boolean theme, boolean font, boolean sticker,
			boolean ultimate) {
		int[] ids = { R.id.purchased_basic, R.id.purchased_theme, R.id.purchased_font, R.id.purchased_sticker,
				R.id.purchased_ultimate };
		boolean[] shown = { basic, theme, font, sticker, ultimate };
		for (int i = 0; i < ids.length; i++) {
			// The message gives the badge's index: 0 basic, 1 theme, 2 font, 3 sticker, 4
			// ultimate.
			assertEquals("badge " + i, shown[i], a.findViewById(ids[i]).getVisibility() == View.VISIBLE);
		}
		// The ultimate flag also decides which layout shows: feedback when owned, upgrade when
		// not.
		assertEquals(ultimate, a.findViewById(R.id.feedbackLay).getVisibility() == View.VISIBLE);
		assertEquals(!ultimate, a.findViewById(R.id.upgradeLay).getVisibility() == View.VISIBLE);
	}

	static View popup() {
		// Idles first so the work posted by showing the popup runs before the content view is
		// read.
		PluginTestSupport.idle();
		return shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView();
	}

	static PluginTO find(List<PluginTO> list, String packageName) {
		for (PluginTO t : list) {
			// Calling equals on the search name keeps an entry with a null packageName from
			// throwing.
			if (packageName.equals(t.packageName)) {
				return t;
			}
		}
		return null;
	}

	static boolean sentBroadcast(String action) {
		// Scans every broadcast the application has sent so far in this test.
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if (action.equals(i.getAction())) {
				return true;
			}
		}
		return false;
	}

	/** The store popup's download receivers still registered. */
	static int popupReceivers() {
		int n = 0;
		for (ShadowApplication.Wrapper w : shadowOf(RuntimeEnvironment.getApplication()).getRegisteredReceivers()) {
			// Counted by class, so other registered receivers are not included.
			if (w.broadcastReceiver instanceof ThemeDetailsPopupWindow.DownloadBroadcastReceiver) {
				n++;
			}
		}
		return n;
	}

	static File picture(File file, int side) throws Exception {
		// Creates missing parent folders, since a path handed over such as save-path may point
		// into one not yet made.
		file.getParentFile().mkdirs();
		Bitmap bm = Bitmap.createBitmap(side, side, Bitmap.Config.ARGB_8888);
		// One solid colour, written as PNG at quality 100.
		bm.eraseColor(Color.rgb(200, 120, 160));
		FileOutputStream out = new FileOutputStream(file);
		bm.compress(Bitmap.CompressFormat.PNG, 100, out);
		out.close();
		return file;
	}

	static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The \A delimiter makes next() return the whole stream as one token; an empty
			// response makes next() throw NoSuchElementException.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
