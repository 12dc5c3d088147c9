/*
 * Tests the notification push driven by the screen-on broadcast. The SharedPreferences "plugin"
 * holds installtime and lastPushTime; shifting them back decides whether the receiver starts the
 * push service. Running the services fetches the push from the stub server and posts a
 * notification whose PendingIntent opens StoreActivity on the offered theme. The second test calls
 * PushUtil.handleNotifiCationClick directly, with no server or receiver involved.
 */
package com.lorvolia.push;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.PluginTestSupport;
import com.lorvolia.plugin.library.to.PushEntity;
import com.lorvolia.views.ThemeDetailsPopupWindow;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.Callable;

/** The notification push, fetched from the replacement server (stubs/server, must be running). */
@RunWith(RobolectricTestRunner.class)
public class ScreenONReceiverTest {

	/**
	 * One hour in milliseconds, 3600000; the gates below are passed by moving stored times back in
	 * whole hours.
	 */
	private static final long HOUR = 60 * 60 * 1000L;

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
	public void screenOnPastTheTimeGatesPostsTheUnreadPushOnce() throws Exception {
		// Installed just now: no push on the first day.
		screenOn();
		// peek leaves the queue unchanged, and null shows that the receiver started no service at
		// all.
		assertNull(shadowOf(app).peekNextStartedService());

		SharedPreferences plugin = app.getSharedPreferences("plugin", Context.MODE_PRIVATE);
		// Moving installtime 25 hours back passes the first-day gate; commit writes synchronously,
		// so the next broadcast reads the new value.
		plugin.edit().putLong("installtime", System.currentTimeMillis() - 25 * HOUR).commit();
		screenOn();
		// The push, then the offered plugin's entry, which is not in any list.
		assertEquals(2, PluginTestSupport.runStartedServices());
		List<Notification> posted = notifications();
		assertEquals(1, posted.size());
		assertEquals("Summer Days", shadowOf(posted.get(0)).getContentTitle());
		assertEquals("A free summer theme is waiting for you", shadowOf(posted.get(0)).getContentText());

		// Its tap opens the store on the themes, with the offered theme heading the list.
		Intent tap = shadowOf(posted.get(0).contentIntent).getSavedIntent();
		assertEquals(StoreActivity.class.getName(), tap.getComponent().getClassName());
		assertEquals("THEME", tap.getStringExtra("plugin_extras"));
		assertEquals("com.lorvolia.theme.summer", tap.getStringExtra("limitPluginName"));
		final StoreActivity store = track(Robolectric.buildActivity(StoreActivity.class, tap)).setup().get();
		// The theme list gets its adapter only after data loaded off the main thread, so the test
		// polls for it.
		PluginTestSupport.waitFor(new Callable<Boolean>() {
			public Boolean call() {
				return ((ListView) store.findViewById(R.id.listViewTheme)).getAdapter() != null;
			}
		});
		ListView themes = (ListView) store.findViewById(R.id.listViewTheme);
		ListAdapter rows = themes.getAdapter();
		// Row 0 is built straight from the adapter, so it needs no layout pass of the ListView.
		View first = rows.getView(0, null, themes);
		assertEquals("Summer Days", ((TextView) first.findViewById(R.id.txtLeft)).getText().toString());
		// The store opens its details shortly after it starts.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));
		assertTrue(ThemeDetailsPopupWindow.isShow);
		assertEquals("Summer Days", ((TextView) shadowOf(app).getLatestPopupWindow().getContentView()
				.findViewById(R.id.name)).getText().toString());

		// Two hours pass between pushes, and a read push is not posted again.
		screenOn();
		assertNull(shadowOf(app).peekNextStartedService());
		// With lastPushTime three hours back a service runs again, yet the notification count
		// stays at one.
		plugin.edit().putLong("lastPushTime", System.currentTimeMillis() - 3 * HOUR).commit();
		screenOn();
		assertEquals(1, PluginTestSupport.runStartedServices());
		assertEquals(1, notifications().size());
	}

	@Test
	public void aUrlNotificationKeepsItsSecureScheme() throws Exception {
		JSONObject push = new JSONObject().put("position", "notification").put("title", "t").put("message", "m")
				.put("schema", "url").put("schema_text", "https://example.org/cards");
		// handleNotifiCationClick posts the notification itself, so the first posted notification
		// belongs to this push.
		PushUtil.handleNotifiCationClick(app, PushEntity.parseJSON(push));
		Intent tap = shadowOf(notifications().get(0).contentIntent).getSavedIntent();
		assertEquals("https://example.org/cards", tap.getDataString());
	}

	private void screenOn() {
		// The manifest receiver gets the broadcast only once the main looper is idled.
		app.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
		PluginTestSupport.idle();
	}

	private List<Notification> notifications() {
		NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		return shadowOf(nm).getAllNotifications();
	}
}
