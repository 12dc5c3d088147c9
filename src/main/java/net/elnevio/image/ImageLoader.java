/*
 * Loads thumbnails for one folder on two background threads and sets them on the main thread.
 * DisplayImage first records in wanted which file each ImageView should show; that map, the LRU
 * memory cache and the executor are shared by all calls. The decode task checks wanted before
 * decoding and again on the main thread before setting the bitmap, so a reused view only gets its
 * latest file. decodeThumbnail reads the file's bounds first and picks a power-of-two sample size
 * from them.
 */
package net.elnevio.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.util.LruCache;
import android.widget.ImageView;

import java.io.File;
import java.util.Collections;
import java.util.Map;
import java.util.WeakHashMap;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;

/**
 * Shows thumbnails of the image files in one folder. Each file is decoded off the main thread,
 * downsampled to about half the screen width (the saved-image grid has two images a row), and
 * set on its ImageView on the main thread. Thumbnails are kept in a memory cache, and an
 * ImageView asked to show another file meanwhile never gets the older one.
 */
public class ImageLoader {
	private static final String TAG = ImageLoader.class.getSimpleName();

	private final String folder;
	private final int thumbSize;
	private final LruCache<String, Bitmap> memoryCache;
	/**
	 * Weak keys let views that are gone drop out; the map is synchronized because the decoding
	 * threads read it while the main thread writes it.
	 */
	private final Map<ImageView, String> wanted = Collections.synchronizedMap(new WeakHashMap<ImageView, String>());
	private final ThreadPoolExecutor executor;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());

	public ImageLoader(Context context, String folder) {
		this.folder = folder;
		int screenWidth = context.getResources().getDisplayMetrics().widthPixels;
		// Example: a screen 720 px wide gives thumbSize 360; at least 1 keeps the sample loop well
		// defined.
		this.thumbSize = Math.max(1, screenWidth / 2);
		// Two decoding threads, which end after a while without work.
		executor = new ThreadPoolExecutor(2, 2, 10, TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(),
				new ThreadFactory() {
					@Override
					public Thread newThread(Runnable r) {
						Thread t = new Thread(r, "ImageLoader");
						t.setDaemon(true);
						return t;
					}
				});
		// Lets the two core threads end too after 10 s idle, so an unused loader holds no threads.
		executor.allowCoreThreadTimeOut(true);
		// An eighth of the heap, counted in KB.
		int cacheKb = (int) (Runtime.getRuntime().maxMemory() / 1024 / 8);
		memoryCache = new LruCache<String, Bitmap>(cacheKb) {
			@Override
			protected int sizeOf(String key, Bitmap value) {
				// Example: a 360 x 270 ARGB_8888 bitmap has 1440 row bytes, so 1440 * 270 / 1024 =
				// 379 KB; a tiny bitmap still counts as 1 KB.
				return Math.max(1, value.getRowBytes() * value.getHeight() / 1024);
			}
		};
	}

	/**
	 * Shows the thumbnail of folder + fileName in imageView: at once when cached, otherwise the
	 * view is cleared and the thumbnail set once decoded. A file that cannot be decoded leaves the
	 * view empty.
	 */
	public void DisplayImage(final String fileName, final ImageView imageView, Context context) {
		// Recorded before anything else, so a decode still pending for an earlier file on this
		// view finds a different name and stops.
		wanted.put(imageView, fileName);
		Bitmap cached = memoryCache.get(fileName);
		// A recycled bitmap cannot be drawn, so it is treated as a miss and decoded again.
		if (cached != null && !cached.isRecycled()) {
			imageView.setImageBitmap(cached);
			return;
		}
		// Clears the view, so a reused row does not show its previous picture until the new one is
		// ready.
		imageView.setImageBitmap(null);
		executor.execute(new Runnable() {
			@Override
			public void run() {
				// Skips the decode if the view was given another file while this task waited in
				// the queue.
				if (!fileName.equals(wanted.get(imageView))) {
					return;
				}
				final Bitmap bitmap = decodeThumbnail(new File(folder, fileName));
				if (bitmap == null) {
					return;
				}
				// Cached even when the view no longer wants this file, so a later request for it
				// is a hit.
				memoryCache.put(fileName, bitmap);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						// Checked again on the main thread, since the view may have been
						// reassigned during the decode.
						if (fileName.equals(wanted.get(imageView))) {
							imageView.setImageBitmap(bitmap);
						}
					}
				});
			}
		});
	}

	/**
	 * Decodes the file with the largest power-of-two sample size that keeps both sides at least
	 * thumbSize (or the whole image, if it is smaller).
	 */
	private Bitmap decodeThumbnail(File file) {
		try {
			BitmapFactory.Options bounds = new BitmapFactory.Options();
			bounds.inJustDecodeBounds = true;
			BitmapFactory.decodeFile(file.getAbsolutePath(), bounds);
			// Zero or negative sizes mean the file was not a readable image, so the view stays
			// empty.
			if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
				return null;
			}
			int sample = 1;
			// Example: 1600 x 1200 with thumbSize 360: sample 2 gives 800 x 600; sample 4 would
			// give 400 x 300, and 300 is under 360, so the loop stops at 2.
			while (bounds.outWidth / (sample * 2) >= thumbSize && bounds.outHeight / (sample * 2) >= thumbSize) {
				sample *= 2;
			}
			BitmapFactory.Options options = new BitmapFactory.Options();
			options.inSampleSize = sample;
			return BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		} catch (OutOfMemoryError e) {
			Log.e(TAG, "decode " + file, e);
			// Frees every cached thumbnail to recover memory; this file's view stays empty.
			memoryCache.evictAll();
			return null;
		}
	}
}
