/*
 * Static helpers: creating the TextCutie data and temp directories, dp and px conversion, display
 * width, reading text from a file path, assets or internal storage, writing internal storage, and
 * locale checks.
 */
package com.lorvolia.plugin.library.util;

import android.app.Activity;
import android.content.Context;
import android.os.Environment;
import android.view.Display;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.util.Locale;

public class Utils {
	private final static String TAG = Utils.class.getSimpleName();
	
	/**
	 * Builds <external storage>/TextCutie/.data/ when media is mounted, otherwise
	 * /TextCutie/.data/ at the filesystem root. The mkdirs result is ignored, so the returned
	 * directory may not exist.
	 */
	public static File initTextCutieDir(){
		String ext = "";
		if(Utils.isSDCardMounted()){
			ext = Environment.getExternalStorageDirectory().toString()+System.getProperty("file.separator");
		}else{
			ext = System.getProperty("file.separator");
		}
		File file = new File(ext+"TextCutie"+System.getProperty("file.separator")+".data"+System.getProperty("file.separator"));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}
	 /**
     * dp转px
     */
    public static int dip2px(Context context, float dpValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // Rounds to the nearest pixel, e.g. 60 dp at density 1.5 gives 90 + 0.5 = 90.5, truncated
        // to 90.
        return (int) (dpValue * scale + 0.5f);
    }

    /**
     * px转dip
     */
    public static int px2dip(Context context, float pxValue) {
        final float scale = context.getResources().getDisplayMetrics().density;
        // E.g. 100 px at density 1.5 gives 66.67 + 0.5 = 67.17, truncated to 67.
        return (int) (pxValue / scale + 0.5f);
    }
    public static int getDisplayWidth(Activity context) {
        Display display = context.getWindowManager().getDefaultDisplay();
        return display.getWidth();
    }
	/**
	 * Same layout as initTextCutieDir but with a "temp" subfolder.
	 */
	public static File initTextCutieTempDir(){
		String ext = "";
		if(Utils.isSDCardMounted()){
			ext = Environment.getExternalStorageDirectory().toString()+System.getProperty("file.separator");
		}else{
			ext = System.getProperty("file.separator");
		}
		File file = new File(ext+"TextCutie"+System.getProperty("file.separator")+"temp"+System.getProperty("file.separator"));
		if(!file.exists()){
			file.mkdirs();
		}
		return file;
	}  
	/**
	 * Returns true if media is mounted, otherwise false is returned.
	 */
	public static boolean isSDCardMounted() {
		return Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED);
	}

	/**
	 * Returns null only for a null path. Line breaks are dropped, so "a\nb" reads as "ab". On an
	 * IOException it returns what was read so far, or "" if the file could not be opened.
	 */
	public static String readFile(Context mContext, String path){
		if(path==null)
			return null;
		
		long time = System.currentTimeMillis();

		String str = "";
		try {
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(new FileInputStream(path), "utf-8"));
			while (reader.ready()) {
				str +=reader.readLine();
			}
			reader.close();
			LOG.dev(TAG, "apand string time:"+(System.currentTimeMillis() - time));
		} catch (IOException e) {
			e.printStackTrace();
		}

		return str;
	}

	public static String readConfFromAssets(Context ctx,String file){
		StringBuilder str = new StringBuilder();
		try {
			// Lines are joined without separators; a missing asset gives "".
			LineNumberReader reader = new LineNumberReader(new InputStreamReader(ctx.getAssets().open(file),"utf-8"));
			while(reader.ready()){
				str.append(reader.readLine());
			}
			reader.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return str.toString();
	}
	public static void writeInternalStorage(Context ctx,String file,String data){
		 FileOutputStream outputStream;
	       
	        try {
	            // MODE_PRIVATE replaces any existing file; the string is written in the platform
	            // default charset.
	            outputStream = ctx.openFileOutput(file, Context.MODE_PRIVATE);
	            outputStream.write(data.getBytes());
	            outputStream.close();
	        } catch (FileNotFoundException e) {
	            e.printStackTrace();
	        } catch (IOException e) {
	            e.printStackTrace();
	        }
	}
	/**
	 * Returns null when the file is missing or a read fails; lines are joined without separators.
	 */
	public static String readInternalStorage(Context ctx,String file){
		FileInputStream fis;
		try {
			fis = ctx.openFileInput(file);
			InputStreamReader in = new InputStreamReader(fis); 
			StringBuilder str = new StringBuilder();
			LineNumberReader reader = new LineNumberReader(in);
			while(reader.ready()){
				str.append(reader.readLine());
			}
			fis.close();
			return str.toString();
		} catch (IOException e1) {
			return null;
		}
	}
	public static boolean isJpOrArbLocale(){
		// Substring match on the lower-cased locale string, e.g. "ar_EG" becomes "ar_eg", which
		// contains "ar".
		return Locale.getDefault().toString().toLowerCase().contains("jp") || Locale.getDefault().toString().toLowerCase().contains("ar");
	}

	public static boolean isArbLocale(){
		return Locale.getDefault().toString().toLowerCase().contains("ar");
	}
}
