/*
 * Reads sayings from a read-only SQLite database shipped in the app assets. getDb first calls
 * copyDb, which copies the asset into the app database folder on first use and sets DB_PATH, and
 * then opens that file. getNeedSayingInfos(int, Context) picks random row ids and hands them to
 * getNeedSayingInfos(String[], SQLiteDatabase), which runs one IN query. Whoever opens a handle
 * must close it: the random lookup closes its own, and getAllSayingInfos closes the one it is
 * given.
 */
package com.lorvolia.utils;

import android.content.Context;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteException;
import android.util.Log;

import com.lorvolia.data.SayingDbInfo;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Random;

public class SayingUtil {
    private static final String DB_NAME_SAYINGS = "sayings.db";
    /**
     * Set by copyDb on every getDb call, before the existence check, so it is filled even when no
     * copy is made.
     */
    private static String DB_PATH;
    private static final String TABLE_SAYINGS = "sayings";
    
    public static List<SayingDbInfo> getNeedSayingInfos(int needNum, Context context) throws IOException {
        String ids_tmp[] = new String[needNum];
        SQLiteDatabase db = getDb(context);
        if (db != null) {
            Cursor cursor = db.query(TABLE_SAYINGS, new String[] { "count(*)" }, null,
                    null, null, null, null);
            int idmax = 0;
            if (cursor.moveToFirst()) {
                // get total num
                idmax = cursor.getInt(0);
            }
            cursor.close();
            Random random = new Random();
            for (int i = 0; i < needNum; i++) {
                // Ids are drawn from 1 up to the row count, and an id with no matching row returns
                // nothing. An empty table makes nextInt(0) throw IllegalArgumentException. Draws
                // can repeat: with count 3 and needNum 2 the draws may be "2" and "2", and the IN
                // query then returns one row, so the result can be shorter than needNum.
                int idt = random.nextInt(idmax) + 1;
                if (idt >= 1 && idt <= idmax) {
                    ids_tmp[i]= String.valueOf(idt); 
                }
            }
            List<SayingDbInfo> infos = getNeedSayingInfos(ids_tmp, db);
            db.close();
            return infos;
        }
        return new ArrayList<SayingDbInfo>();
    }
    
    public static List<SayingDbInfo> getNeedSayingInfos(String ids_tmp[], SQLiteDatabase db) throws IOException {
        List<SayingDbInfo> infos = new ArrayList<SayingDbInfo>();
        String sql = "select * from sayings where _ID in (?)";
        String placeholders = "";
        // ids are bound as arguments; a null id matches nothing
        List<String> args = new ArrayList<String>();
        for (int i = 0; i < ids_tmp.length; i++) {
            if (ids_tmp[i] == null) {
                continue;
            }
            placeholders = placeholders.length() == 0 ? "?" : placeholders + ",?";
            args.add(ids_tmp[i]);
        }
        // The template's single ? becomes one placeholder per non-null id. For example, {"4",
        // null, "9"} gives "... _ID in (?,?)" with arguments 4 and 9, so the ids stay bound values
        // instead of SQL text.
        sql = sql.replace("?", placeholders);
        Cursor cursor = db.rawQuery(sql, args.toArray(new String[args.size()]));
        cursor.moveToFirst();
        while (!cursor.isAfterLast()) {
            int id = cursor.getInt(cursor.getColumnIndex("_ID"));
            String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
            String sdate = cursor.getString(cursor.getColumnIndex("DATE"));
            String author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
            SayingDbInfo info = new SayingDbInfo(id, content, DateUtil
                    .getDateObj(sdate, "yyyy-MM-dd"), author);
            infos.add(info);
            cursor.moveToNext();
        }
        // Only the cursor is closed here; db stays open for the caller to close.
        cursor.close();
        return infos;
    }
    
    public static List<SayingDbInfo> getAllSayingInfos(SQLiteDatabase db) {
        List<SayingDbInfo> infos = new ArrayList<SayingDbInfo>();
        Cursor cursor = db.query(TABLE_SAYINGS, new String[] { "_ID","CONTENT","DATE","AUTHOR" }, null,
                null, null, null, null);
        cursor.moveToFirst();
          while (!cursor.isAfterLast()) {
              int id = cursor.getInt(cursor.getColumnIndex("_ID"));
              String content = cursor.getString(cursor.getColumnIndex("CONTENT"));
              String sdate = cursor.getString(cursor.getColumnIndex("DATE"));
              String author = cursor.getString(cursor.getColumnIndex("AUTHOR"));
              SayingDbInfo info= new SayingDbInfo(id, content, DateUtil
                      .getDateObj(sdate, "yyyy-MM-dd"), author);
              infos.add(info);
              cursor.moveToNext();
          }
          cursor.close();
          // This closes the handle it was passed, so the caller must not use db afterwards.
          db.close();
        return infos;
    }
    
    public static SQLiteDatabase getDb(Context context) throws IOException {
        copyDb(context);
        SQLiteDatabase checkDB = null;
        try {
            checkDB = SQLiteDatabase.openDatabase(DB_PATH, null,
                    SQLiteDatabase.OPEN_READONLY);
        } catch (SQLiteException e) {
            Log.e("db error", "DB_PATH" + DB_PATH);
        }
        // Null when the file cannot be opened; getNeedSayingInfos(int, Context) checks for this
        // and returns an empty list.
        return checkDB;
    }
    
    /**
     * Copies the sayings database from the assets folder into the app's
     * databases folder, unless it is already there.
     * */
    private static void copyDb(Context context) {
        DB_PATH = context.getDatabasePath(DB_NAME_SAYINGS).getPath();
        File file = new File(DB_PATH);
        // if file exist, no need to copy.
        if (file.exists()) {
            LOG.dev("zsw", "copy db, file exist");
            return;
        }
        try {
            // The databases folder may not exist yet on a fresh install, so it is created before
            // the copy.
            file.getParentFile().mkdirs();
            InputStream myInput = context.getAssets().open(DB_NAME_SAYINGS);
            BufferedInputStream in = new BufferedInputStream(myInput);
            OutputStream myOutput = new BufferedOutputStream(
                    new FileOutputStream(file));
            BufferedOutputStream out = new BufferedOutputStream(myOutput);
            // transfer bytes from the inputfile to the outputfile
            byte[] buffer = new byte[8192];
            int length;
            while ((length = in.read(buffer)) != -1) {
                out.write(buffer, 0, length);
                out.flush();
            }
            // Close the streams
            in.close();
            out.close();
        } catch (IOException e) {
            LOG.dev("", "", e);
            // A partly copied file would pass the exists check above for good.
            file.delete();
        }
    }
}
