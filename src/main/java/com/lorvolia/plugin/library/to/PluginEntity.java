/*
 * Base for one downloadable plugin file, holding its preview URL, name and path, and routing its
 * download, cancel and removal through DownloadService and the unlimited disc cache keyed by
 * filePath.
 */
package com.lorvolia.plugin.library.to;

import android.os.Handler;
import android.widget.ImageView;

import com.lorvolia.plugin.library.data.DownloadService;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.assist.DiscCacheUtil;

import java.io.Serializable;

public class PluginEntity implements Serializable{
    private static final long serialVersionUID = 1L;
    /** 预览图地址 **/
    public String preview;

    /** 文件名称 **/
    public String name;

    /** 文件本地路径 **/
    public String filePath;

    /**
     * Every entity uses the same cache type, so save, remove and the subclasses' cache lookups all
     * address the same disc cache.
     */
    public final DiscCacheAware.Type cacheType = DiscCacheAware.Type.Unlimited;

    /**
     * currIndex and count tell the download handler which file of a set this is; id labels the
     * set.
     */
    public void save(Handler handler, int currIndex, int count, String id){
        DownloadService.start(filePath, handler, currIndex, count, id, cacheType);
    }

    /**
     * A standalone download with no handler to report progress to.
     */
    public void save(){
        save(null, 0, 0,null);
    }

    /**
     * Deletes the cached copy stored under filePath; assets are not affected.
     */
    public void remove(){
        DiscCacheAware cache = PluginDataCenter.getInstance().getCache(cacheType);
        DiscCacheUtil.removeFromCache(filePath, cache);
    }

    public void preview(ImageView view){
        ImageLoader.getInstance().displayImage(preview, view);
    }

    public void cancelSave(){
        DownloadService.cancel(filePath);
    }
    
    public String getFilePath(){
    	return filePath;
    }
}
