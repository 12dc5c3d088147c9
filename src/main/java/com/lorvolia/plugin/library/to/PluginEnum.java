/*
 * Plugin categories, each paired with the lowercase type string it stands for.
 */
package com.lorvolia.plugin.library.to;

/***
 *	类型枚举
 */
public enum PluginEnum {
	THEME("theme"),
	FONT("font"),
	STICKER("sticker"),
	APP("apps"),
	INIT_FONT("init_font"),
	UPGRADE("upgrade");
	
	private String type;
	private PluginEnum(String type){
		this.type = type;
	}
	public String getType(){
		return this.type;
	}
}
