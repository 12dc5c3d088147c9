package com.lorvolia.plugin.library;

/** Automatically generated file. DO NOT MODIFY */
public final class R {
	public static final class color {
		public static final int abs__background_holo_dark=0x7f08005a;
		public static final int almostBlack=0x7f08000b;
		public static final int android_green=0x7f080021;
		public static final int backgroundactivity=0x7f080005;
		public static final int backgroundinfodlg=0x7f080006;
		public static final int bg_activity_dailyquotes=0x7f08002e;
		public static final int bg_activity_skin_item_title=0x7f080035;
		public static final int bg_isntagram_tag_detail=0x7f08003e;
		public static final int bg_photo_guide=0x7f080019;
		public static final int bg_pluginbottom_pagerindicator=0x7f080039;
		public static final int bg_popup_font_list_item=0x7f080030;
		public static final int bg_popup_photo_history_title=0x7f080031;
		public static final int bg_popup_photo_list_item=0x7f080032;
		public static final int bg_popup_sticker_list_item=0x7f080033;
		public static final int bg_popup_theme_list_item=0x7f08002f;
		public static final int bg_result_fragment=0x7f08003b;
		public static final int bg_share_btn_pressed=0x7f08003d;
		public static final int bg_share_view=0x7f080034;
		public static final int bg_signature_color_brush=0x7f08003a;
		public static final int bg_signature_view=0x7f080036;
		public static final int black=0x7f08000a;
		public static final int bottom_cutify_bg_color=0x7f08004b;
		public static final int bottom_cutify_center_bg_color=0x7f08004a;
		public static final int bottom_cutify_shadow=0x7f08004f;
		public static final int bottom_cutify_text=0x7f08004e;
		public static final int bottom_cutify_text_press=0x7f08004d;
		public static final int bottom_cutify_title_color=0x7f08004c;
		public static final int btn_disnable=0x7f080055;
		public static final int btn_done_color_normal=0x7f080053;
		public static final int btn_done_color_press=0x7f080054;
		public static final int btn_done_disnable=0x7f080056;
		public static final int btn_done_disnable_text=0x7f080057;
		public static final int color_activate=0x7f08002b;
		public static final int color_adapter_default_color=0x7f08002d;
		public static final int color_font_check_item=0x7f080025;
		public static final int color_install=0x7f08002a;
		public static final int color_line=0x7f08001f;
		public static final int color_list_item=0x7f080024;
		public static final int color_ll=0x7f08001e;
		public static final int color_more_button=0x7f080026;
		public static final int color_plugin_desc=0x7f080028;
		public static final int color_plugin_size=0x7f080029;
		public static final int color_plugin_title=0x7f080027;
		public static final int color_press=0x7f080020;
		public static final int color_title=0x7f080023;
		public static final int color_uninstall=0x7f08002c;
		public static final int common_backgrounGray=0x7f08001c;
		public static final int crop_background=0x7f080017;
		public static final int dark=0x7f080009;
		public static final int darkGray=0x7f08000e;
		public static final int darkOrange=0x7f080010;
		public static final int default_bgfont=0x7f080018;
		public static final int default_style_color=0x7f080050;
		public static final int diloag_bottom_color=0x7f080052;
		public static final int diloag_divider_color=0x7f080051;
		public static final int divider_color=0x7f08005b;
		public static final int edit_contact_divider=0x7f08001b;
		public static final int feedback_click_font_color=0x7f080059;
		public static final int feedback_color=0x7f080058;
		public static final int fill_page_color=0x7f080016;
		public static final int font_color=0x7f08001d;
		public static final int font_share_btn=0x7f08003c;
		public static final int font_tag_cnt=0x7f080040;
		public static final int font_tag_username=0x7f08003f;
		public static final int gray=0x7f08000c;
		public static final int lightGray=0x7f08000d;
		public static final int lightOrange=0x7f08000f;
		public static final int light_blue=0x7f080022;
		public static final int listviewselected=0x7f080007;
		public static final int main_tool_text_font_color=0x7f080037;
		public static final int more_activity_title_font_color=0x7f080038;
		public static final int page_color=0x7f080015;
		public static final int plugin_name_font_color=0x7f080014;
		public static final int red=0x7f080012;
		public static final int shadow_text_color=0x7f08001a;
		public static final int signature_color_1=0x7f080041;
		public static final int signature_color_2=0x7f080042;
		public static final int signature_color_3=0x7f080043;
		public static final int signature_color_4=0x7f080044;
		public static final int signature_color_5=0x7f080045;
		public static final int signature_color_6=0x7f080046;
		public static final int signature_color_7=0x7f080047;
		public static final int signature_color_8=0x7f080048;
		public static final int store_pop_details_txt=0x7f08005d;
		public static final int symbol_color=0x7f080049;
		public static final int title_color=0x7f08005c;
		public static final int transparent=0x7f080008;
		public static final int white=0x7f080011;
		public static final int yellow=0x7f080013;
	}
	public static final class drawable {
		public static final int feedback_btn_bg=0x7f020485;
		public static final int gray=0x7f020489;
		public static final int green=0x7f020488;
		public static final int ic_action_search=0x7f0203c2;
		public static final int ic_launcher=0x7f0203c3;
		public static final int listview_line=0x7f020486;
		public static final int red=0x7f020487;
		public static final int xmlib_empty_photo=0x7f020484;
	}
	public static final class string {
		public static final int app_name=0x7f0c0000;
		public static final int outofmemoryerror=0x7f0c0008;
		public static final int restart_tips=0x7f0c0001;
		public static final int tips_1=0x7f0c0002;
		public static final int tips_2=0x7f0c0003;
		public static final int tips_3=0x7f0c0004;
		public static final int tips_4=0x7f0c0005;
		public static final int tips_sticker_1=0x7f0c0006;
		public static final int tips_sticker_2=0x7f0c0007;
	}
	public static final class style {
		public static final int AppBaseTheme=0x7f0b0004;
		public static final int AppTheme=0x7f0b0005;
	}
}
