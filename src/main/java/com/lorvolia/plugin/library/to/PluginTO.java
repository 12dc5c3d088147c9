/*
 * Describes one plugin package from the store list together with its downloadable files. parseJSON
 * builds it from a JSON item, picking the file entity class by plugin type, and saveFile,
 * cancelSaveFile and remove fan the matching action out to every file. Download progress lives in
 * currDownloadIndex and currDownloadStatus, which getInstallStatus and isInstalling read to report
 * one state for the whole package.
 */
package com.lorvolia.plugin.library.to;

import android.os.Handler;
import android.util.Log;
import android.widget.ImageView;

import com.lorvolia.plugin.library.data.DownloadService;
import com.lorvolia.plugin.library.util.LOG;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 插件实体
 * 
 */
public class PluginTO implements Serializable{
	private static final long serialVersionUID = 1L;
    private static final String TAG = PluginTO.class.getSimpleName();
	public String packageName;
	public String packageid;
	public String identify;
	public String id;
	
	public String preview;
	public String icon;
	public String title;
	public String desc;
	public String price;
	public long size;
    /**
     * Defaults apply when built by a constructor; parseJSON sets these from the JSON, using the
     * same fallbacks.
     */
    public String isShow = "hide";
    public String isgplay = "0";
    public PluginEnum type;
    public String limitDuration;//限制时长，之后再免费
    public String recommendType = "default";
    public String isShowInTextCuite;//文字秀是否显示

	/**
	 * Order matters: saveFile numbers downloads by position in this list, and getInstallStatus
	 * compares currDownloadIndex to its size.
	 */
	public List<PluginEntity> files = new ArrayList<PluginEntity>();
	/**
	 * Number of files already handled; 0 means no download has begun.
	 */
	public int currDownloadIndex = 0;
	public int currDownloadStatus = DownloadService.DownloadStatus.NORMAL;
	/**
	 * The raw JSON item this object was parsed from, kept as received.
	 */
	public JSONObject jsonData;

	public PluginTO() {
	}

	public PluginTO(String id, String packageName, String icon, String banner, String title, String desc, long size, String price, String isShowInTextCutie) {
		this.id = id;
		this.packageName = packageName;
		this.icon = icon;
		this.title = title;
		this.desc = desc;
		this.size = size;
		this.price = price;
		this.isShowInTextCuite = isShowInTextCutie;
	}
	
	public PluginTO(String packageName, String title, List<PluginEntity> files) {
		this.packageName = packageName;
		this.title = title;
		this.files = files;
	}

	/**
	 * True for any status other than FAIL, NORMAL or SUCC, i.e. while a download is in progress.
	 */
	public boolean isInstalling() {
		int status = getInstallStatus();
		return !(status == DownloadService.DownloadStatus.FAIL || status == DownloadService.DownloadStatus.NORMAL
				|| status == DownloadService.DownloadStatus.SUCC);
	}

	/**
	 * Precedence is FAIL, then NORMAL when nothing started, then SUCC when all files finished;
	 * e.g. with 3 files, index 3 and status SUCC gives SUCC, while index 2 returns whatever status
	 * is current.
	 */
	public int getInstallStatus() {
		if (currDownloadStatus == DownloadService.DownloadStatus.FAIL) {
			return DownloadService.DownloadStatus.FAIL;
		}
		if (currDownloadIndex == 0) {
			return DownloadService.DownloadStatus.NORMAL;
		}
		if (currDownloadIndex == files.size()
				&& currDownloadStatus == DownloadService.DownloadStatus.SUCC) {
			return DownloadService.DownloadStatus.SUCC;
		}
		return currDownloadStatus;
	}

	public int getCount() {
		return files.size();
	}

	public List<PluginEntity> getFontList() {
		return files;
	}
	
	public List<PluginEntity> getFileList(){
		return files;
	}
	
	 public void setFileList(List<PluginEntity> files) {
		 this.files = files;
	}

	public String getName(){
		return title;
	}
	
	/**
	 * A null or empty price means free; any other text, even "0", counts as paid.
	 */
	public boolean isFree() {
		return price == null || "".equals(price);
	}

	/**
	 * Collects each file's preview URL in list order; returns null only when files is null.
	 */
	public ArrayList<String> getSnapshots() {
		if(files!=null){
		int count = files.size();
		ArrayList<String> list = new ArrayList<String>();
		for (int i = 0; i < count; i++) {
			PluginEntity entity = files.get(i);
			list.add(entity.preview);
		}
		return list;
		}
		return null;
	}
	
	/**
	 * Downloads are numbered from 1 to count so the handler can report progress such as 2 of 5,
	 * and the title serves as the set id.
	 */
	public void saveFile(Handler handler) {
		if(files!=null){
		int count = files.size();
		for (int i = 0; i < count; i++) {
			PluginEntity entity = files.get(i);
			Log.i("datacenter", "handler saveFile:"+i);
			entity.save(handler, i + 1, count,title);
		}
		}
	}

	/**
	 * Resets progress to NORMAL before deleting each cached file, so getInstallStatus reads NORMAL
	 * right away.
	 */
	public void remove() {
		currDownloadStatus = DownloadService.DownloadStatus.NORMAL;
		currDownloadIndex = 0;
		if 	(files!=null){
		int count = files.size();
		for (int i = 0; i < count; i++) {
			PluginEntity img = files.get(i);
			img.remove();
		}
		}
	}

	public void cancelSaveFile() {
		if(files!=null){
			int count = files.size();
			for (int i = 0; i < count; i++) {
				PluginEntity entity = files.get(i);
				entity.cancelSave();
			}
		}
	}

	public String getBoardCastAction() {
		// For example, package "a.b" gives "com.lorvolia.plugin.library.to.boardcast.a.b".
		return String.format("%s.%s", "com.lorvolia.plugin.library.to.boardcast", packageName);
	}
	
	public void preview(ImageView view){
    	ImageLoader.getInstance().displayImage(preview, view);
    }
	
	/**
	 * A null type is read from the item's packagetype, upper-cased; an unknown or missing value
	 * falls back to THEME. Fields are read with optString, so missing keys never throw here.
	 */
	public static PluginTO parseJSON(JSONObject item, PluginEnum type) throws JSONException{
		PluginTO pluginTO = new PluginTO();
        pluginTO.jsonData = item;
        pluginTO.type = type;
        pluginTO.id = item.optString("id");
        pluginTO.packageName = item.optString("package_name");
        pluginTO.icon = item.optString("icon");
        pluginTO.identify = item.optString("identify");
        pluginTO.title = item.optString("title");
        pluginTO.desc = item.optString("desc");
        pluginTO.size = item.optLong("size");
        pluginTO.price = item.optString("price", "");
        pluginTO.isShow = item.optString("packageshowinlist", "hide");
        pluginTO.preview = item.optString("preview");
        pluginTO.recommendType = item.optString("recommend_type");
        pluginTO.limitDuration = item.optString("limit_before_duration");
        pluginTO.isgplay = item.optString("isgplay", "0");
        if(type == null){
            try {
                type = PluginEnum.valueOf(item.optString("packagetype","THEME").toUpperCase().trim());
                pluginTO.type = type;
            } catch (Exception e) {
                type = PluginEnum.THEME;
                pluginTO.type = type;
                LOG.dev(TAG, e.toString());
            }
        }
        JSONArray files = item.optJSONArray("files");
        for(int i = 0; files != null && i < files.length(); i++){
            JSONObject file = files.getJSONObject(i);
            PluginEntity entity = null;
            // Each file entry is parsed into the entity class for the type; APP files reuse
            // StickerEntity.
            if(type == PluginEnum.THEME){
                entity = ThemeEntity.parseJSON(file);
            }else if(type == PluginEnum.FONT
            		|| type == PluginEnum.INIT_FONT){
                entity = FontEntity.parseJSON(file);
            }else if(type == PluginEnum.STICKER){
            		entity = StickerEntity.parseJSON(file);
            	}else if(type == PluginEnum.APP){
            	entity = StickerEntity.parseJSON(file);
            }
            pluginTO.files.add(entity);
        }
		return pluginTO;
	}

	public String getIdentify() {
		return identify;
	}

	/**
	 * Returns 0 for a null or empty duration as well.
	 */
	public long getLimiteDuration() {
		long limiteDuraton = 0;
		if(limitDuration != null && !limitDuration.equals("")){
			try {
				limiteDuraton = Long.parseLong(limitDuration);
			} catch (NumberFormatException e) {
				// a non-numeric duration counts as no limit
			}
		}
		return limiteDuraton;
	}
}
