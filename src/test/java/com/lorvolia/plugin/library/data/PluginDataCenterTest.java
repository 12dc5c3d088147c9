/*
 * Tests the plugin catalogue, downloads and installs against a live server.
 * PluginTestSupport.freshStart and restart give a PluginDataCenter with cleared or reloaded state.
 * runStartedServices runs the queued services and returns how many ran, which is how each test
 * counts network work. Results are checked through the data center, the .conf files cached under
 * FileUtil.DATA_PATH, the install lists in internal storage and the broadcasts the app recorded.
 * titles turns both expected names and plugin lists into one string form so they can be compared
 * directly, and get fetches a single catalogue entry as raw JSON.
 */
package com.lorvolia.plugin.library.data;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.os.Parcel;
import android.view.View;

import com.lorvolia.MyApp;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.plugin.library.util.FileUtil;
import com.lorvolia.plugin.library.util.Utils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.assist.FailReason;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.IntentServiceController;

import java.io.File;
import java.io.InputStream;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Scanner;
import java.util.concurrent.Callable;
import java.util.concurrent.atomic.AtomicInteger;

/** Catalogue, download and install on the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class PluginDataCenterTest {

	/**
	 * Its shadow records the started services and broadcast intents that several tests inspect.
	 */
	private final Application app = RuntimeEnvironment.getApplication();

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void picturesRequestedAtOnceAllLoad() throws Exception {
		PluginTestSupport.freshStart();
		final String[] names = { "candy", "nightsky", "stars", "smiles", "summer", "typewriter" };
		final AtomicInteger loaded = new AtomicInteger();
		final AtomicInteger ended = new AtomicInteger();
		// All six loads are requested before any wait, so they run at the same time.
		for (String name : names) {
			MyApp.get().getImageLoader().loadImage("http://manager.store.example/files/icon/" + name + ".png",
					new SimpleImageLoadingListener() {
						public void onLoadingComplete(String uri, View view, Bitmap bitmap) {
							loaded.incrementAndGet();
							// Success counts in both counters and failure only in ended, so
							// waiting on ended and then checking loaded proves that every picture
							// loaded.
							ended.incrementAndGet();
						}

						public void onLoadingFailed(String uri, View view, FailReason reason) {
							ended.incrementAndGet();
						}
					});
		}
		// Polls until every listener has fired, with success or failure.
		PluginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ended.get() == names.length;
			}
		});
		assertEquals(names.length, loaded.get());
	}

	@Test
	public void editorRefreshFetchesEachCatalogueCachesItAndMarksNewPlugins() throws Exception {
		PluginDataCenter dc = PluginTestSupport.freshStart();
		MyApp.get().initMarket();
		// The banner push and the five catalogues.
		assertEquals(6, PluginTestSupport.runStartedServices());
		for (String conf : new String[] { "theme", "font", "sticker", "app", "init_font" }) {
			// Each catalogue is cached as its name plus ".conf" under DATA_PATH.
			String cached = FileUtil.read(FileUtil.DATA_PATH + conf + ".conf");
			assertTrue(conf, cached != null && cached.contains("http://manager.store.example/files/"));
		}
		assertEquals(2, dc.getStoreData(PluginEnum.THEME).size());
		assertTrue(dc.hasNew());
		assertTrue(dc.hasNew(PluginEnum.THEME));
		assertTrue(dc.hasNew(PluginEnum.FONT));

		// The store opened on the themes marks them read; the fonts stay new.
		Intent store = new Intent(app, StoreActivity.class).putExtra("plugin_extras", "THEME");
		// Opening the store on the THEME extra is what clears the theme flag.
		track(Robolectric.buildActivity(StoreActivity.class, store)).setup();
		assertFalse(dc.hasNew(PluginEnum.THEME));
		assertTrue(dc.hasNew(PluginEnum.FONT));

		// Within ten minutes a second refresh asks nothing.
		MyApp.get().initMarket();
		assertNull(shadowOf(app).peekNextStartedService());

		// After a restart the same catalogue brings nothing new to the themes.
		dc = PluginTestSupport.restart();
		// After a restart there is no banner push, so only the five catalogues run.
		dc.initStoreDate(app, "");
		assertEquals(5, PluginTestSupport.runStartedServices());
		assertFalse(dc.hasNew(PluginEnum.THEME));
		assertTrue(dc.hasNew(PluginEnum.FONT));
	}

	@Test
	public void storeListIsTheServersElseTheCachedConfElseTheBundledOne() throws Exception {
		PluginDataCenter dc = PluginTestSupport.freshStart();
		assertEquals(titles("Candy Hearts", "Night Sky"), titles(dc.getStoreData(PluginEnum.THEME)));

		// A conf cached by an earlier run (here: one plugin the server has) wins over the bundled one.
		String summer = get("http://manager.store.example/message/recommend?packageid=103");
		FileUtil.write(FileUtil.DATA_PATH + "theme.conf", "[" + summer + "]");
		// restart rereads the data center, which now takes the cached conf.
		dc = PluginTestSupport.restart();
		assertEquals(titles("Summer Days"), titles(dc.getStoreData(PluginEnum.THEME)));

		// The server's catalogue wins over both, and replaces the cached conf.
		dc.initStoreDate(app, "");
		PluginTestSupport.runStartedServices();
		assertEquals(titles("Candy Hearts", "Night Sky"), titles(dc.getStoreData(PluginEnum.THEME)));
		// The fetch overwrites the cached conf, so the older entry is gone.
		assertFalse(FileUtil.read(FileUtil.DATA_PATH + "theme.conf").contains("Summer Days"));
	}

	@Test
	public void installKeepsTheListOfATypeThatHadNone() throws Exception {
		PluginDataCenter dc = PluginTestSupport.freshStart();
		PluginTO frame = dc.getStoreData(PluginEnum.APP).get(0);
		assertFalse(dc.checkInstall(frame));

		dc.install(frame);
		// Two services run for this first APP plugin's install.
		assertEquals(2, PluginTestSupport.runStartedServices());
		assertTrue(dc.checkInstall(frame));
		assertTrue(Utils.readInternalStorage(app, "install_apps.conf").contains(frame.packageName));
		// Installed once: a second install downloads nothing.
		dc.install(frame);
		// A plugin already installed queues no service at all.
		assertEquals(0, PluginTestSupport.runStartedServices());
	}

	@Test
	public void aFileTheServerLacksLeavesThePluginUninstalled() throws Exception {
		PluginDataCenter dc = PluginTestSupport.freshStart();
		JSONObject json = dc.getStoreData(PluginEnum.STICKER).get(0).jsonData;
		// Round-trips through toString so the edit below leaves the store's own jsonData
		// unchanged.
		json = new JSONObject(json.toString());
		// Points the second file at a path the server lacks.
		json.getJSONArray("files").getJSONObject(1).put("path", "http://manager.store.example/files/sticker/gone.png");
		PluginTO broken = PluginTO.parseJSON(json, PluginEnum.STICKER);

		dc.install(broken);
		// Four services run: the download, which meets the missing file, and the related work.
		assertEquals(4, PluginTestSupport.runStartedServices());
		assertFalse(dc.checkInstall(broken));
		boolean failed = false;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			// Looks for any broadcast with this plugin's action that carries the FAIL status.
			failed |= broken.getBoardCastAction().equals(i.getAction())
					&& i.getIntExtra("status", 0) == DownloadService.DownloadStatus.FAIL;
		}
		assertTrue(failed);
		assertFalse(Utils.readInternalStorage(app, "install_sticker.conf").contains(broken.packageName));
	}

	@Test
	public void aListingItemWithoutFilesStillListsWithTheRest() throws Exception {
		PluginTestSupport.freshStart();
		String summer = get("http://manager.store.example/message/recommend?packageid=103");
		// An entry with no files, placed before a full one; the order is kept in the list.
		FileUtil.write(FileUtil.DATA_PATH + "theme.conf", "[{\"package_name\":\"com.lorvolia.theme.bare\",\"title\":\"Bare\"}," + summer + "]");
		PluginDataCenter dc = PluginTestSupport.restart();
		assertEquals(titles("Bare", "Summer Days"), titles(dc.getStoreData(PluginEnum.THEME)));
	}

	@Test
	public void aTwoFieldBgConfigLineFromThePackageFolderNamesItsFile() throws Exception {
		PluginTestSupport.freshStart();
		// The app's own assets have no BgConfig, so it is read from its folder.
		String dir = FileUtil.HOME_PATH + app.getPackageName() + "/";
		// A two-field line holds a file name and a colour.
		FileUtil.write(dir + "BgConfig", "plain.png,#336699");
		assertEquals("file://" + dir + "bgs/plain.png", DataCenterUtil.getBgListFromAssets(app).get(0).filePath);
	}

	@Test
	public void aBatchDownloadReportsItsBatchWithThePathAndNoneIfCancelledWhileLoading() throws Exception {
		PluginTestSupport.freshStart();
		final String uri = "http://manager.store.example/files/icon/stars.png";
		final List<Message> got = new ArrayList<Message>();
		// The looper recycles a message after handling it, so each one is copied with obtain
		// before it is kept.
		Handler handler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				got.add(Message.obtain(msg));
			}
		};
		DownloadService.start(uri, handler, 2, 3, "Stars", DiscCacheAware.Type.Unlimited);
		PluginTestSupport.runStartedServices();
		// PARSE is the second-to-last message and carries the identify label and the path of the
		// saved file.
		Message parse = got.get(got.size() - 2);
		assertEquals(DownloadService.DownloadStatus.PARSE, parse.what);
		assertEquals("Stars", parse.getData().getString("identify"));
		assertTrue(new File(parse.getData().getString("path")).isFile());

		// The cancel's intent reaches the service while the file loads.
		got.clear();
		DownloadService.start(uri, handler, 2, 3, "Stars", DiscCacheAware.Type.Unlimited);
		// Takes the queued start intent so the custom service below handles it instead.
		Intent start = shadowOf(app).getNextStartedService();
		DownloadService service = new DownloadService() {
			public void onProgress(long curr, long total) {
				// An empty queue means no cancel has been sent yet, so the cancel happens once, on
				// the first progress call. cancel queues an intent, which is handed straight to
				// onStartCommand while the file is still loading.
				if (shadowOf(app).peekNextStartedService() == null) {
					DownloadService.cancel(uri);
					onStartCommand(shadowOf(app).peekNextStartedService(), 0, 2);
				}
				super.onProgress(curr, total);
			}
		};
		// Runs create, handle and destroy in turn on this thread.
		IntentServiceController.of(service, start).create().handleIntent().destroy();
		PluginTestSupport.idle();
		assertEquals(DownloadService.DownloadStatus.START, got.get(0).what);
		for (Message m : got) {
			// After the cancel, no message reports PARSE or SUCC.
			assertTrue(m.what != DownloadService.DownloadStatus.PARSE && m.what != DownloadService.DownloadStatus.SUCC);
		}
	}

	@Test
	public void aPluginStickerKeepsItsPackageThroughTwoParcels() throws Exception {
		PluginTestSupport.freshStart();
		StickerEntity sticker = new StickerEntity("com.lorvolia.plugin.weather", "assets://stickers/sun.png", 120, 100);
		// Two write and read round trips, each on a fresh parcel.
		for (int i = 0; i < 2; i++) {
			Parcel p = Parcel.obtain();
			sticker.writeToParcel(p, 0);
			// Rewinds the parcel so CREATOR reads from the start.
			p.setDataPosition(0);
			sticker = StickerEntity.CREATOR.createFromParcel(p);
			p.recycle();
		}
		assertEquals("com.lorvolia.plugin.weather", sticker.getPackageName());
	}

	private static String titles(String... titles) {
		// Gives the "[a, b]" form of List.toString, which the other overload builds by hand.
		return java.util.Arrays.asList(titles).toString();
	}

	private static String titles(List<PluginTO> list) {
		StringBuilder b = new StringBuilder("[");
		for (PluginTO t : list) {
			// A separator is added only after the first title, since the builder's length exceeds
			// one from then on.
			b.append(b.length() > 1 ? ", " : "").append(t.title);
		}
		return b.append("]").toString();
	}

	private static String get(String url) throws Exception {
		InputStream in = new URL(url).openStream();
		try {
			// The "\\A" delimiter makes the whole stream a single token.
			return new Scanner(in, "UTF-8").useDelimiter("\\A").next();
		} finally {
			in.close();
		}
	}
}
