/*
 * Describes one font file in a plugin and turns it into a usable Typeface and preview image.
 * parseJSON fills an entity from a file entry of the plugin list, and the four-argument
 * constructor builds one for a font inside an installed package, picking that package's Context so
 * its assets can be read. getTypeface resolves the font from assets, the disc cache or a plain
 * file path, and previewSub either loads a preview image or draws a sample word with that
 * typeface. The Context is transient, so after deserialization it is replaced by the app Context
 * on first use.
 */
package com.lorvolia.plugin.library.to;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.Log;
import android.widget.ImageView;

import com.lorvolia.plugin.library.R;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.util.LOG;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class FontEntity extends PluginEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG=FontEntity.class.getSimpleName();
	public int normal_size;
	public int small_size;
	public String words;
	public String packageName;
	public transient Context context;
	public String preview_sub;
	/**
	 * Missing keys give 0 for the sizes and "Cutie" for words; path alone defaults to null, which
	 * makes getTypeface return null until a path is set.
	 */
	public static FontEntity parseJSON(JSONObject file) throws JSONException {
		FontEntity e = new FontEntity();
		e.name = file.optString("name");
		e.filePath = file.optString("path", null);
		e.preview = file.optString("preview");
		e.small_size = file.optInt("small_size");
		e.normal_size = file.optInt("normal_size");
		e.words = file.optString("words", "Cutie");
		e.preview_sub = file.optString("preview_sub");
		return e;
	}

	public FontEntity(){}

	/**
	 * The plugin's own package uses the app Context directly; any other package gets a package
	 * Context so its assets can be opened, falling back to the app Context when that package is
	 * not installed. The path also serves as the display name.
	 */
	public FontEntity(String packageName ,String path, int fontsize, int previewFontSize) {
		this.packageName = packageName;
		if(PluginDataCenter.getInstance().getContext().getPackageName().equals(packageName)){
			this.context = PluginDataCenter.getInstance().getContext();
		}else{
			try {
			this.context = PluginDataCenter.getInstance().getContext().createPackageContext(packageName, Context.CONTEXT_INCLUDE_CODE | Context.CONTEXT_IGNORE_SECURITY);
			}catch(PackageManager.NameNotFoundException e){
				e.printStackTrace();
				this.context = PluginDataCenter.getInstance().getContext();
			}
		}
		this.filePath = path;
		this.normal_size = fontsize;
		this.small_size = previewFontSize;
		this.name = path;
	}

	/**
	 * Returns null when filePath is null, the asset cannot be opened, or no readable file is
	 * found; callers must handle a null typeface.
	 */
	public Typeface getTypeface() {
		Typeface typeface = null;
		if (this.filePath != null) {
			PluginDataCenter dataCenter = PluginDataCenter.getInstance();
			// context is transient, so an instance restored from serialization arrives here with
			// it null and uses the app Context instead.
			if (this.context == null) {
				this.context = dataCenter.getContext();
			}
			AssetManager am = this.context.getAssets();
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(filePath);
			if (scheme == ImageDownloader.Scheme.ASSETS) {
				try {
					typeface = Typeface.createFromAsset(am,scheme.crop(filePath));
				} catch (Exception e) {
					e.printStackTrace();
				}
			} else {
				// A downloaded font is looked up in the unlimited disc cache by its full URI
				// first; only if it is not cached is the path, with its scheme prefix cropped,
				// tried as a local file.
				File file = DiscCacheUtil.findInCache(filePath,dataCenter.getCache(cacheType));
				if (file == null) {
					file = new File(scheme.crop(filePath));
				}
				if (file != null && file.exists()) {
					typeface = Typeface.createFromFile(file);
				}
			}
		}
		return typeface;
	}

	public int getFontSize() {
		return normal_size;
	}

	public String getFontName() {
		return name;
	}

	public int getFontSizePreview() {
		return small_size;
	}

	/**
	 * With no preview_sub URL, the font is drawn into a new 100x100 bitmap; otherwise the image at
	 * that URL is loaded asynchronously into the view.
	 */
	public void previewSub(ImageView view){
		
		if(preview_sub==null || preview_sub.equals("")){
		Bitmap newBitmap = Bitmap.createBitmap(100, 100, Bitmap.Config.ARGB_8888);
		String word = "Cutie";

		Canvas canvasTemp = new Canvas(newBitmap);
		Paint p = new Paint();
		Typeface font = getTypeface();
		p.setAntiAlias(true);
		p.setTypeface(font);
		p.setTextSize(30);
		p.setColor(PluginDataCenter.getInstance().getContext().getResources().getColor(R.color.bottom_cutify_text));
		Rect bounds = new Rect();
		p.getTextBounds(word, 0, word.length(), bounds);
		Log.d("zsw0", bounds.width()+"");
		// scale the text size until the sample word is about 80px wide
		if(bounds.width()>80){
			while(bounds.width()>80){
				p.setTextSize(p.getTextSize()-1f);
				p.getTextBounds(word, 0, word.length(), bounds);
				Log.d("zsw1", bounds.width()+"");
			}
		}else{
			// The loop stops at the first size whose width reaches 80, so the result may be
			// slightly over 80; e.g. widths of 78 at size 30 and 81 at size 31 end at size 31.
			while(bounds.width()<80){
				p.setTextSize(p.getTextSize()+1f);
				p.getTextBounds(word, 0, word.length(), bounds);
				Log.d("zsw2", bounds.width()+"");
			}
		}
		Log.d("zsw4", bounds.width()+":"+bounds.height());
		// x 10 is the left margin and y 60 is the text baseline, not its top.
		canvasTemp.drawText(word, 10, 60, p);
		view.setImageBitmap(newBitmap);
		}else{
			ImageLoader.getInstance().displayImage(preview_sub, view);
			LOG.dev(TAG,"preview_sub:"+preview_sub);
		}

	}

	/**
	 * True only for a font packaged in assets; cached downloads and file paths count as not local.
	 */
	public boolean isLocalFont(){
		boolean isLocal = false;
		if(this.filePath!=null){
			ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(this.filePath);
			if(scheme == ImageDownloader.Scheme.ASSETS){
				isLocal = true;
			}
		}
		return isLocal;
	}
	
	/**
	 * A null or empty packageName falls back to the app's own package name.
	 */
	public String getPackageName(){
		return (this.packageName!=null && !this.packageName.equals(""))?packageName:PluginDataCenter.getInstance().getContext().getPackageName();
	}
}
