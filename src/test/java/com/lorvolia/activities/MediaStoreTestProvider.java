/*
 * Stands in for the images table of MediaStore's external volume, using an in-memory SQLite
 * database. install() registers a fresh provider under MediaStore's authority, and onCreate()
 * builds the empty table. savePicture() writes a one-colour bitmap to a new file, then inserts a
 * row through the ContentResolver, so the row passes through insert() here. insert() copies the
 * caller's values and adds date_added, _size and bucket_display_name taken from that file. query()
 * and delete() pass straight to SQLite. Every call accepts only the external images URI.
 */
package com.lorvolia.activities;

import android.content.ContentProvider;
import android.content.ContentUris;
import android.content.ContentValues;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.provider.MediaStore;

import com.lorvolia.utils.AppStorage;

import org.robolectric.Robolectric;

import java.io.File;

/**
 * Test-only stand-in for the system MediaStore, which Robolectric does not provide: the images
 * table of "external" in an in-memory SQLite database. Like MediaStore, an insert fills in
 * date_added (later for each insert), _size and bucket_display_name from the file.
 */
public class MediaStoreTestProvider extends ContentProvider {
	/**
	 * Created in onCreate(), so each install() starts from an empty table that is lost when the
	 * provider goes.
	 */
	private SQLiteDatabase db;
	/**
	 * The date_added value, in seconds, given to the latest insert; it keeps values strictly
	 * increasing within one second.
	 */
	private long lastAdded;

	/** Registers a fresh, empty provider under MediaStore's authority for the running test. */
	public static void install() {
		Robolectric.setupContentProvider(MediaStoreTestProvider.class, MediaStore.AUTHORITY);
	}

	/**
	 * Saves a one-colour picture as the sticker screen does: a new file named by
	 * AppStorage.getSaveName() and a MediaStore row with the same values. Returns its path.
	 */
	public static String savePicture(Context context, int color) throws Exception {
		String path = AppStorage.getSaveName();
		Thread.sleep(2); // the next name gets another time stamp
		Bitmap bitmap = Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888);
		bitmap.eraseColor(color);
		// Fails here, before any row is written, so no row ever points at a file that was not
		// saved.
		if (!AppStorage.saveBitmap(bitmap, path)) {
			throw new IllegalStateException("not saved: " + path);
		}
		ContentValues values = new ContentValues();
		values.put(MediaStore.Images.Media.DATA, path);
		values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
		values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
		// The insert goes through the resolver to this provider's insert(), which adds the columns
		// that are derived from the file.
		context.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
		return path;
	}

	@Override
	public boolean onCreate() {
		db = SQLiteDatabase.create(null);
		db.execSQL("CREATE TABLE images (_id INTEGER PRIMARY KEY AUTOINCREMENT, _data TEXT, _size INTEGER,"
				+ " description TEXT, mime_type TEXT, bucket_display_name TEXT, date_added INTEGER)");
		return true;
	}

	/**
	 * Only the exact collection URI passes; a URI with a row id appended is refused as well.
	 */
	private static void check(Uri uri) {
		if (!MediaStore.Images.Media.EXTERNAL_CONTENT_URI.equals(uri)) {
			throw new IllegalArgumentException("not served here: " + uri);
		}
	}

	@Override
	public Uri insert(Uri uri, ContentValues values) {
		check(uri);
		// The copy receives the derived columns, so the caller's ContentValues are left unchanged.
		ContentValues row = new ContentValues(values);
		// DATA must be set: a missing value gives null here, and new File(null) throws a
		// NullPointerException.
		File file = new File(row.getAsString(MediaStore.Images.Media.DATA));
		// Example: with the clock at 1000 s, the first insert gets 1000, and a second insert in
		// the same second gets max(1000, 1001) = 1001, so a sort on date_added puts the newer
		// picture first.
		lastAdded = Math.max(System.currentTimeMillis() / 1000, lastAdded + 1);
		row.put(MediaStore.Images.Media.DATE_ADDED, lastAdded);
		row.put(MediaStore.Images.Media.SIZE, file.length());
		// DATA must name a path inside a folder, because the bucket is the name of that parent
		// folder.
		row.put(MediaStore.Images.Media.BUCKET_DISPLAY_NAME, file.getParentFile().getName());
		// The new row id from SQLite becomes the last segment of the returned URI.
		return ContentUris.withAppendedId(uri, db.insert("images", null, row));
	}

	@Override
	public Cursor query(Uri uri, String[] projection, String selection, String[] selectionArgs, String sortOrder) {
		check(uri);
		// Selection, arguments and sort order go to SQLite as given; a null projection returns all
		// columns.
		return db.query("images", projection, selection, selectionArgs, null, null, sortOrder);
	}

	@Override
	public int delete(Uri uri, String selection, String[] selectionArgs) {
		check(uri);
		return db.delete("images", selection, selectionArgs);
	}

	@Override
	public int update(Uri uri, ContentValues values, String selection, String[] selectionArgs) {
		throw new UnsupportedOperationException();
	}

	@Override
	public String getType(Uri uri) {
		return null;
	}
}
