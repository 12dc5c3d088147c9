/*
 * Holds one theme's look (text and sub colours, edit-area insets, size, font size) and the paths
 * to its image and preview thumbnail. An entity is built either by the constructor or by parseJSON
 * from a JSON object. getBitmap decodes the theme image, and previewSub loads the thumbnail
 * asynchronously into an ImageView. Both resolve a Context through initContext, using the shared
 * PluginDataCenter context or a package context of the theme's own package. Because the context is
 * transient, a deserialized entity starts with it null, and those two methods call initContext
 * again before using it.
 */
package com.lorvolia.plugin.library.to;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;

import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.util.LOG;
import com.lorvolia.plugin.library.util.Utils;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.assist.ImageSize;
import com.nostra13.universalimageloader.core.assist.SimpleImageLoadingListener;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class ThemeEntity extends PluginEntity implements Serializable {
	private static final long serialVersionUID = 1L;
	private static final String TAG = ThemeEntity.class.getSimpleName();

	/**
	 * These static defaults are not final; the rect fields copy them at construction, so changing
	 * them only affects entities created afterwards.
	 */
	public static int DEFAULT_EDIT_LEFT = 40;
	public static int DEFAULT_EDIT_TOP = 76;
	public static int DEFAULT_EDIT_RIGHT = 40;
	public static int DEFAULT_EDIT_BOTTOM = 76;

	public int rectLeft = DEFAULT_EDIT_LEFT;
	public int rectRight = DEFAULT_EDIT_RIGHT;
	public int rectBottom = DEFAULT_EDIT_BOTTOM;
	public int rectTop = DEFAULT_EDIT_TOP;
    public String packageName;
	/**
	 * Not serialized; getBitmap and previewSub re-resolve it through initContext when it is null.
	 */
	public transient Context context;
	public String preview_sub;
	public int sub_color;
	public int color;
	public int width;
	public int height;
	public int font_sub_size;

	public ThemeEntity() { }
	
	/**
	 * The preview thumbnail path is set to the same file as filePath. PluginDataCenter's context
	 * must already be set, because initContext runs at the end.
	 */
	public ThemeEntity(String packageName,String file, int small_font_color, int font_color, int rectLeft, int rectRight, int rectBottom, int rectTop, int width, int height,int font_sub_size) {
        this.packageName=  packageName;
		this.filePath = file;
		this.preview_sub = file;
		this.sub_color = small_font_color;
		this.color = font_color;
		this.rectLeft = rectLeft;
		this.rectRight = rectRight;
		this.rectBottom = rectBottom;
		this.rectTop = rectTop;
		this.width = width;
		this.height = height;
		this.font_sub_size = font_sub_size;
        initContext();
	}
    /**
     * Uses the host context when packageName is null, empty or the host's own package; otherwise
     * it opens a context of that package so its assets can be read. If that package is not
     * installed, it falls back to the host context.
     */
    private void initContext(){
        if(packageName ==null|| packageName.equals("")|| PluginDataCenter.getInstance().getContext().getPackageName().equals(packageName)){
            context = PluginDataCenter.getInstance().getContext();
        }else {
            try {
                context = PluginDataCenter.getInstance().getContext().createPackageContext(packageName, 0);
            } catch (PackageManager.NameNotFoundException e) {
                e.printStackTrace();
                context = PluginDataCenter.getInstance().getContext();
            }
        }
    }
	/**
	 * The entity's packageName is never set here, so its context always resolves to the host app.
	 */
	public static ThemeEntity parseJSON(JSONObject item) throws JSONException {
		ThemeEntity e = new ThemeEntity();

        // A missing or malformed colour string makes Color.parseColor throw; that is caught and
        // the colour becomes 0.
        try {
            e.sub_color = Color.parseColor(item.optString("sub_color"));
        }catch (Exception ee){
            e.sub_color = 0;
            LOG.dev(TAG, "theme sub color null");
        }
        try {
            e.color = Color.parseColor(item.optString("color"));
        }catch (Exception ee){
            e.color = 0;
            LOG.dev(TAG, "theme  color null");
        }
        // Expects "left,top,right,bottom", e.g. "40,76,40,76" gives left 40, top 76, right 40,
        // bottom 76. With fewer than four parts the defaults stay. A non-numeric part throws
        // NumberFormatException, which is not caught here.
        String[] rs = item.optString("rect").split(",");
		if(rs.length > 3) {
			e.rectLeft = Integer.parseInt(rs[0]);
			e.rectTop = Integer.parseInt(rs[1]);
			e.rectRight = Integer.parseInt(rs[2]);
			e.rectBottom = Integer.parseInt(rs[3]);
		}
		e.name = item.optString("name");
		e.preview = item.optString("preview");
		e.filePath = item.optString("path");
		// The "font_size" key fills font_sub_size; a missing key gives 0, as it does for width and
		// height.
		e.font_sub_size = item.optInt("font_size");
		e.width = item.optInt("width");
		e.height = item.optInt("height");
        e.preview_sub = item.optString("preview_sub");
		return e;
	}

	public int getStyleColor() {
		return color;
	}

	/**
	 * Returns null when filePath is null or the image cannot be opened or decoded.
	 */
	public Bitmap getBitmap() {
		LOG.dev(TAG, "filePath:" + filePath);
		Bitmap bitmap = null;
		if(filePath == null)
			return null;
		PluginDataCenter dataCenter = PluginDataCenter.getInstance();

		if(context == null){
            initContext();
		}
		AssetManager am = context.getAssets();
		ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(filePath);
		try {
			 if (scheme == ImageDownloader.Scheme.ASSETS) {
	                InputStream is = am.open(scheme.crop(filePath));
	                bitmap = BitmapFactory.decodeStream(is);
	                is.close();
	            }else{
	                File file = DiscCacheUtil.findInCache(filePath, dataCenter.getCache(cacheType));
	                if (file == null) {
	                    file = new File(scheme.crop(filePath));
	                }
					if(file != null && file.exists()) {
	                    FileInputStream fis = new FileInputStream(file);
	                    bitmap = BitmapFactory.decodeStream(fis);
	                    fis.close();
	                }else{
	                    // Falls back to opening the raw filePath; a missing file raises
	                    // FileNotFoundException, which is an IOException, so the method returns
	                    // null.
	                    FileInputStream fis = new FileInputStream(filePath);
	                    bitmap = BitmapFactory.decodeStream(fis);
	                    fis.close();
	                }
	            }
		} catch (IOException e1) {
			e1.printStackTrace();
			bitmap = null;
		}
		return bitmap; 
	}
	/**
	 * Requests a square of 60 dp, e.g. 120 px at density 2.0. Only completion is handled, so a
	 * failed load leaves the ImageView unchanged.
	 */
	public void previewSub(final ImageView imageview)  {
        if(context==null){
            initContext();
        }

        int bitmapWidth = Utils.dip2px(context, 60);
        if(context==null){
            LOG.dev(TAG, "context null ----------------------");
        }
        LOG.dev(TAG, "preview_sub:" + preview_sub);
		ImageSize targetSize = new ImageSize(bitmapWidth, bitmapWidth); // result Bitmap will be fit to this size
		ImageLoader.getInstance().loadImage(preview_sub, targetSize, new SimpleImageLoadingListener() {
				@Override
				public void onLoadingComplete(String imageUri, View view, Bitmap loadedImage) {
                    LOG.dev(TAG, "loadedImage:" + loadedImage);
					imageview.setImageBitmap(loadedImage);

				}
			});
		


	}
	public void setStyleColor(int font_color) {
		color = font_color;
	}

	/**
	 * The "background" colour is the sub_color field, the same value read from the "sub_color"
	 * JSON key.
	 */
	public int getBgColor() {
		return sub_color;
	}

	public void setBgColor(int small_font_color) {
		sub_color = small_font_color;
	}

	public int getStyleSize() {
		return font_sub_size;
	}

	public void setStyleSize(int font_sub_size) {
		this.font_sub_size = font_sub_size;
	}

	public int getLeft() {
		return rectLeft;
	}

	public int getRight() {
		return rectRight;
	}

	public int getBottom() {
		return rectBottom;
	}

	public int getTop() {
		return rectTop;
	}

	public int getWidth() {
		return width;
	}

	/**
	 * Falls back to the host app's package name when none is set.
	 */
	public String getPackageName() {
		return packageName!=null&& !packageName.equals("")?packageName:PluginDataCenter.getInstance().getContext().getPackageName();
	}
}
