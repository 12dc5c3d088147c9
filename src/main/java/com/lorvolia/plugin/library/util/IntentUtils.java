/*
 * Defines the intent action and category strings used to discover plugins, tests whether a
 * category is a known plugin category, and maps the older category strings to PluginEnum type
 * strings.
 */
package com.lorvolia.plugin.library.util;

import com.lorvolia.plugin.library.to.PluginEnum;

import java.util.HashSet;
import java.util.Set;

public abstract class IntentUtils {
	public static final String ACTION_PLUGIN_DEFAULT = "com.lorvolia.action.PLUGIN";
	public static final String CATEGORY_PLUGIN_DEFAULT = "com.lorvolia.category.PLUGIN";
	
	public static final String CATEGORY_BACKGROUND = "com.lorvolia.category.plugin.BACKGROUND";
	public static final String CATEGORY_FONT = "com.lorvolia.category.plugin.FONT";
	public static final String CATEGORY_APP = "com.lorvolia.category.plugin.APP";
	public static final String CATEGORY_STICKER = "com.lorvolia.category.plugin.STICKER";
    public static final String CATEGORY_SKIN = "com.lorvolia.category.plugin.SKIN";
    public static final String CATEGORY_MENU = "com.lorvolia.category.plugin.MENU";
	
	/**
	 * Filled once in the static initializer with the six plugin categories; the default action and
	 * category are not members.
	 */
	private static Set<String> categorySet = new HashSet<String>();
	
	static{
		categorySet.add(CATEGORY_BACKGROUND);
		categorySet.add(CATEGORY_FONT);
		categorySet.add(CATEGORY_APP);
		categorySet.add(CATEGORY_STICKER);
        categorySet.add(CATEGORY_SKIN);
        categorySet.add(CATEGORY_MENU);
	}
	
	public static boolean isPluginCategory(String category){
		return categorySet.contains(category);
	}
	
	/**
	 * Only the background, font and sticker categories map; app, skin, menu and unknown categories
	 * give "". A null category throws, since equals is called on it.
	 */
	public static String convertToNewCategory(String category){
		if (category.equals(CATEGORY_BACKGROUND))
			return PluginEnum.THEME.getType();
		if (category.equals(CATEGORY_FONT))
			return PluginEnum.FONT.getType();
		if (category.equals(CATEGORY_STICKER))
			return PluginEnum.STICKER.getType();
		
		return "";
	}
}
