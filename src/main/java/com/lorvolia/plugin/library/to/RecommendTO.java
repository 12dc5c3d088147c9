/*
 * Immutable-style holder for one recommended plugin entry, filled entirely through its constructor
 * with ids, display text, images, size, snapshot URLs and category.
 */
package com.lorvolia.plugin.library.to;

import java.io.Serializable;
import java.util.List;

public class RecommendTO implements Serializable{

	private static final long serialVersionUID = 1L;
	
	public Long id;
	public String packageName;
	public String icon;
	public String title;
	public String desc;
	public Long pluginId;
	public long size;
	public String banner;
	public String outline;
	public PluginEnum category;
	public List<String> snapshots;

	/**
	 * Boxed ids allow null; the snapshots list is stored as passed, not copied.
	 */
	public RecommendTO(Long id, Long pluginId, String packageName, String icon, String banner,
                       String title, String desc, long size, List<String> snapshots,
                       String outline,PluginEnum category) {
		this.id = id;
		this.pluginId = pluginId;
		this.packageName = packageName;
		this.icon = icon;
		this.banner = banner;
		this.title = title;
		this.desc = desc;
		this.size = size;
		this.snapshots = snapshots;
		this.outline = outline;
		this.category = category;
	}
	
}
