/*
 * Describes one sticker image in a plugin and supplies it as a Bitmap, a raw stream or a preview.
 * Entities come from parseJSON for store data, from the constructor for an installed package, or
 * from a Parcel; the Context that opens assets is chosen from the package name. getBitmap and
 * getFile resolve the path the same way: an asset path opens from assets, otherwise the disc cache
 * is searched before falling back to the cropped path as a file. writeToParcel and the Parcel
 * constructor must read and write the same four values in the same order.
 */
package com.lorvolia.plugin.library.to;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcel;
import android.os.Parcelable;
import android.widget.ImageView;

import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;
import com.nostra13.universalimageloader.core.download.ImageDownloader;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

public class StickerEntity extends PluginEntity implements Serializable,Parcelable {
    private static final long serialVersionUID = 1L;
    public String preview_sub;
    public int width;
    public int height;
    public String packageName;
    private transient Context context;

    /**
     * optString without a default gives "" for a missing path, and missing width or height read as
     * 0.
     */
    public static StickerEntity parseJSON(JSONObject item) throws JSONException {
        StickerEntity sticker = new StickerEntity();
        sticker.name = item.optString("name");
        sticker.preview = item.optString("preview");
        sticker.filePath = item.optString("path");
        sticker.width = item.optInt("width");
        sticker.height = item.optInt("height");
        sticker.preview_sub = item.optString("preview_sub");
        return sticker;
    }

    public StickerEntity(){
    }

    /**
     * Uses the app Context for the plugin's own package and a package Context for another, falling
     * back to the app Context if that package is not installed.
     */
    public StickerEntity(String packageName ,String filePath, int width, int height) {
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
        this.filePath = filePath;
        this.width = width;
        this.height = height;
    }

    /**
     * Returns null when nothing is found or decoding fails; IO errors are printed and swallowed.
     */
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        PluginDataCenter dataCenter = PluginDataCenter.getInstance();
        // context is transient, so after deserialization it is null and the app Context stands in.
        if (this.context == null) {
			this.context = dataCenter.getContext();
		}
		AssetManager am = this.context.getAssets();
        try {
            InputStream inputStream = null;
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(filePath);
            if (scheme == ImageDownloader.Scheme.ASSETS) {
                inputStream = am.open(scheme.crop(filePath));
                bitmap = BitmapFactory.decodeStream(inputStream);
                inputStream.close();
            } else {
                File file = DiscCacheUtil.findInCache(filePath,dataCenter.getCache(cacheType));
                if (file == null) {
                    file = new File(scheme.crop(filePath));
                }
                if (file != null && file.exists()) {
                    FileInputStream fis = new FileInputStream(file);
                    bitmap = BitmapFactory.decodeStream(fis);
                    fis.close();
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }

        return bitmap;
    }

    	/**
    	 * Without a preview_sub URL the sticker itself is decoded at half size; otherwise the URL
    	 * is loaded asynchronously.
    	 */
    	public void previewSub(ImageView view){
    		if(preview_sub==null || preview_sub.equals("")){
    			view.setImageBitmap(getPreviewBitmap());
    		}else{
    			ImageLoader.getInstance().displayImage(preview_sub, view);
    		}
    	}

    /**
     * Returns an open stream the caller must close, or null when no asset or file is found or
     * opening fails.
     */
    public InputStream getFile() {

        InputStream inputStream = null;
        
        PluginDataCenter dataCenter = PluginDataCenter.getInstance();
        if (this.context == null) {
			this.context = dataCenter.getContext();
		}
		AssetManager am = this.context.getAssets();

        try {
            ImageDownloader.Scheme scheme = ImageDownloader.Scheme.ofUri(filePath);
            if (scheme == ImageDownloader.Scheme.ASSETS) {
                inputStream = am.open(scheme.crop(filePath));
            } else {
            	File file = DiscCacheUtil.findInCache(filePath,dataCenter.getCache(cacheType));
                if (file == null) {
                    file = new File(scheme.crop(filePath));
                }
                if (file != null && file.exists()) {
                    inputStream = new FileInputStream(file);
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
        return inputStream;

    }
    
    public String getPackageName(){
    	return (this.packageName!=null && !this.packageName.equals(""))?packageName:PluginDataCenter.getInstance().getContext().getPackageName();
    }
    
    /**
     * inSampleSize 2 halves each dimension, e.g. a 200x100 sticker decodes as 100x50, using a
     * quarter of the memory.
     */
    private Bitmap getPreviewBitmap() {
		BitmapFactory.Options option = new BitmapFactory.Options();
		option.inSampleSize = 2;
		return BitmapFactory.decodeStream(getFile(), null, option);
	}

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * Writes filePath, width, height and package name in the order the Parcel constructor reads
     * them; getPackageName ensures a non-empty package. name, preview and preview_sub are not
     * written, so a parcelled copy has them unset.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(filePath);    		
            dest.writeInt(width);
            dest.writeInt(height);
            dest.writeString(this.getPackageName());
    }

    /**
     * Lets Android rebuild stickers and sticker arrays from a Parcel, delegating to the Parcel
     * constructor.
     */
    public static final Parcelable.Creator<StickerEntity> CREATOR = new Parcelable.Creator<StickerEntity>() {  
    	 
        @Override  
        public StickerEntity[] newArray(int size) {  
            return new StickerEntity[size];  
        }  

        @Override  
        public StickerEntity createFromParcel(Parcel source) {  
            return new StickerEntity(source);  
        }  
    }; 
    
    /**
     * The package name read here selects the context and is kept, so a copy parcelled again still
     * names the plugin's package.
     */
    public StickerEntity(Parcel source) {
        // Reads fields in the exact order writeToParcel wrote them; changing one side requires
        // changing the other.
        this();
        filePath = source.readString();
        width = source.readInt();
        height = source.readInt();
        String packageName = source.readString();
        this.packageName = packageName;
        PluginDataCenter dataCenter = PluginDataCenter.getInstance();
        try {
			// A package Context is always requested here, even for the app's own package; if the
			// package is gone, the app Context is used.
			this.context = dataCenter.getContext().createPackageContext(packageName, Context.CONTEXT_IGNORE_SECURITY | Context.CONTEXT_INCLUDE_CODE);
		}catch(PackageManager.NameNotFoundException e){
			e.printStackTrace();
			this.context = dataCenter.getContext();
		}
    }
}
