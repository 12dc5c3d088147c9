/*
 * Fixed string names shared by the plugin library: two store names and one key.
 */
package com.lorvolia.plugin.library;

public interface Constants {
    String SP_NAME_PLUGIN = "plugin";
    String KEY_RECOMMEND_SHOWED = "SHOWED_RECOMMEND_ID";

    String SP_NAME_RECOMMEND = "recommend";
}
