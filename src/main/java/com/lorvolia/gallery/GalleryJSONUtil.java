/*
 * Turns a remote JSON listing into photo objects. The document at the given URL is fetched through
 * a disc-cached loader and read from the file path the loader returns. Each entry of its "data"
 * array then becomes one XMPhoto, in array order.
 */
package com.lorvolia.gallery;

import android.content.Context;

import com.lorvolia.data.XMPhoto;
import com.lorvolia.plugin.library.util.FileUtil;
import com.lorvolia.utils.LOG;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.NOThreadLoader;

import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class GalleryJSONUtil {
    public static ArrayList<XMPhoto> parsePhotos(Context context,
                                                 String  Jsonurl,
                                                 DiscCacheAware discCache) throws JSONException {

        ArrayList<XMPhoto> photos = new ArrayList<XMPhoto>();

        NOThreadLoader imageLoader =  new NOThreadLoader(context, discCache);
        String path = imageLoader.load(Jsonurl, context);
        String jsonStr = FileUtil.read(path);

        LOG.dev("jsonStr", jsonStr);

        // Throws JSONException if the text is not a JSON object or has no "data" array. optString
        // does not throw for a missing fullname or icon, so such an entry still becomes a photo.
        JSONObject jobj = new JSONObject(jsonStr);
        JSONArray array = jobj.getJSONArray("data");
        for(int i = 0; i < array.length(); i++){

            String name = array.getJSONObject(i).optString("fullname");
            String link = array.getJSONObject(i).optString("icon");
            XMPhoto bean = new XMPhoto();
            bean.setId(name);
            // The icon value is taken as relative, and prefixing the fixed host makes it absolute.
            // The same string then serves as both path and URL.
            bean.setPath("http://manager.sample-host.example/" + link);
            bean.setUrl(bean.getPath());
            photos.add(bean);
        }
        LOG.dev("zsw", "photos size:" + array.length());
        return photos;
    }

}
