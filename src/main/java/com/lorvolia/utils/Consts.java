package com.lorvolia.utils;

/**
 * Interface fields are implicitly public static final, so these are compile-time constants inlined
 * by callers.
 */
public interface Consts {

	/** 原图尺寸 */
	int SAVE_PIC_SIZE = 612; 
	/** 底部标记大小 */
	int STICKER_WIDTH = 300;
	/** 最大的单页贴图显示数 */
	int MAX_STICKER_NUM = 8;
	/** 标记文字的宽 */
	float MARK_WIDTH = 136;
	/** 标记文字的高 */
	float MARK_HEIGHT = 30;
	/** 遮罩贴图数 */
	int MASK_STICKER_NUM = 60;
	
	/** 默认style尺寸 */
	int DEFAULT_STYLE_SIZE = 10;
	/** length of view Style */
	int STYLE_BIGER_SIZE = 10;
	
	String WEATEHRCUTIE_PACKAGENAME = "com.textcutie.plugin.weather";
	

}
