/*
 * Shared constants with no behaviour. As interface fields each is implicitly public static final,
 * so classes use them as TextCutieConstants.NAME or by implementing the interface. The String and
 * int literals are compile-time constants inlined into the classes that use them, so after a
 * change every such class needs recompiling.
 */
package com.lorvolia.utils;

public interface TextCutieConstants {

    String TEXT_FROM_OTHER_APPLICATION = "text";
    
    String PLUGIN_FONT              = "plugin_fonts";
    String PLUGIN_STICKER           = "plugin_sticker";
    String PLUGIN_BACKGROUND        = "plugin_background";
    String PLUGIN_EXTRAS            = "plugin_extras";
    String PLUGIN_TO_SHOW           = "plugin";
    
    String KEY_SKIN_VERSION         = "SKIN_VERSION";
    
    String SP_NAME_SETTINGS         = "settings";
    String SP_NAME_START_COUNT      = "startCount";
    String SP_COLUMN_START_COUNT    = "count";
    String SP_NAME_PLUGIN           = "plugin";
    
    String SP_NAME_PUSH                = "push";
    String SP_CURRENT_VERSION          = "current_version";
    String SP_NEW_VERSION_SHOW_COUNT   = "version_count";
    String SP_ITEM_IS_PUSH_ENABLE      = "isPushEnable";
    
    String STYEL_BG_FOLDER          = "styles";
    String ASSET_BG_FOLDER          = "bgs";
    String ASSET_FONT_FOLDER        = "fonts";
    String ASSET_STICKER_FOLDER     = "stickers";
    
    String ACTION_ACTIVATE            = "com.lorvolia.plugin.action.ACTIVATE";

    String META_KEY_NEED_PAID       = "NEED_PAID";
    String META_KEY_IS_NEED_CHECK   = "IS_NEED_CHECK";
    
    String RECEIVER_ACTION_PAID_RESULT      = "com.lorvolia.plugin.receiver.getjar";
    
    /**
     * The paid result codes are plain ints, 1 for success and 0 for error, compared by value.
     */
    int PAID_RESULT_SUCCESS         = 1;
    int PAID_RESULT_ERROR           = 0;
    
    int SUPPORT_SKIN_VERSION        =2;

    /**
     * The default edit margins, text size and theme widths are bare ints; the code that reads them
     * decides their unit.
     */
    int DEFAULT_EDIT_TOP       =76 ;
    int DEFAULT_EDIT_BOTTOM     =76;
    int DEFAULT_EDIT_LEFT       =40;
    int DEFAULT_EDIT_RIGHT      =40;
    int DEFAULT_TEXT_SIZE       =30;
    int DEFAULT_THEME_WIDTH     =612;
    int DEFAULT_THEME_WIDTH_H   =1024;

    /**
     * Android package names of other applications, written exactly as those apps declare them.
     */
    String PKG_NAME_DAILY_SAYING = "com.dailysayings2";
    String PKG_NAME_PHOTO_CUTIE  = "com.papassa.stickers";
    
    String PACKAGE_NAME_INSTAGRAM = "com.instagram.android";
    String PACKAGE_NAME_FACEBOOK = "com.facebook.katana";
    String PACKAGE_NAME_MMS = "com.android.mms";

}
