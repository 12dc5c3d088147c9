/*
 * Checks NOThreadLoader writing downloads into a LimitedTimeDiscCache in a folder that setUp
 * empties first. A file loaded with the default age must still be in the cache 200 ms later. A
 * download whose body stops short of its Content-Length must make loadWithNoAge return null and
 * leave no file. A one-shot local server thread gives that short answer on a port the system
 * picks.
 */
package com.nostra13.universalimageloader.core;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.nostra13.universalimageloader.cache.disc.impl.LimitedTimeDiscCache;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.io.BufferedReader;
import java.io.File;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;

/** Downloads into the time-limited disc cache, as the gallery and the download services do. */
@RunWith(RobolectricTestRunner.class)
public class NOThreadLoaderTest {

	private final Application app = RuntimeEnvironment.getApplication();
	private LimitedTimeDiscCache cache;
	private NOThreadLoader loader;

	@Before
	public void setUp() {
		File dir = new File(app.getCacheDir(), "loader");
		dir.mkdirs();
		// Clears files left by earlier tests, so exists() checks see only this test's downloads.
		for (File f : dir.listFiles()) {
			f.delete();
		}
		cache = new LimitedTimeDiscCache(dir);
		loader = new NOThreadLoader(app, cache);
	}

	@Test
	public void aFileLoadedWithTheDefaultAgeIsStillCachedMomentsLater() throws Exception {
		String url = "http://manager.store.example/files/icon/candy.png";
		assertNotNull(loader.load(url, app));
		// After 200 ms the file must still exist, so the default age doesn't expire it at once.
		Thread.sleep(200);
		assertTrue(cache.get(url).exists());
	}

	@Test
	public void aDownloadCutShortFailsAndLeavesNoFile() throws Exception {
		// Port 0 lets the system pick a free port, read back with getLocalPort for the URL.
		final ServerSocket server = new ServerSocket(0);
		new Thread() {
			public void run() {
				try {
					Socket s = server.accept();
					BufferedReader request = new BufferedReader(new InputStreamReader(s.getInputStream()));
					// Skips the request's header lines up to the blank line that ends them.
					while (request.readLine().length() > 0) {
					}
					OutputStream out = s.getOutputStream();
					// The header promises 1000 bytes, but only 100 follow before the socket
					// closes.
					out.write("HTTP/1.1 200 OK\r\nContent-Type: image/png\r\nContent-Length: 1000\r\n\r\n".getBytes());
					out.write(new byte[100]);
					out.flush();
					s.close();
					server.close();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}.start();
		String url = "http://127.0.0.1:" + server.getLocalPort() + "/icon.png";
		// The short body must give null and must not leave a partial file under the URL's cache
		// name.
		assertNull(loader.loadWithNoAge(url, null, app));
		assertFalse(cache.get(url).exists());
	}
}
