/*
 * Sends usage events, crash reports and errors to the MobclickAgent analytics SDK, installs
 * process-wide crash handlers, and supplies tip strings for the interface. Every event method
 * passes one of the private id constants below to MobclickAgent.onEvent, sometimes with a single
 * string label and once with a map of labels. setDebugMode and startCatch each install a default
 * uncaught exception handler that reports the stack trace through reportError. Whichever of them
 * runs last owns the handler. startCatch's handler also relaunches the app after a crash unless
 * the previous crash was under 15 seconds earlier, tracking that time in a private preference
 * file.
 */
package com.lorvolia.utils;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.util.Log;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.activities.R;
import com.umeng.analytics.MobclickAgent;
import com.umeng.fb.NotificationType;
import com.umeng.fb.UMFeedbackService;

import java.util.HashMap;
import java.util.Map;

/**
 * Has no instance state and every member is static. The only state that outlives a call is the
 * "crashtime" value that the startCatch handler writes.
 */
public class StatUtils {
	
	/**
	 * Event ids passed as the first argument to MobclickAgent.onEvent. The string value is what
	 * gets sent, not the constant name, so changing a value records later events under a different
	 * id.
	 */
	private static final String GO_DOWN = "GO_DOWN";
	private static final String IS_TEXTVIEW_MOVED = "is_textview_moved";
	private static final String ADMOB_INTERSTITIAL_SHOW = "admob_interstitial_show";
	private static final String BTN_CUTIFY = "btn_cutify";
	private static final String CUSTOM_FONT = "CUSTOM_FONT";
	private static final String IAB_SETUP_ERROR = "iabsetuperror";
	private static final String RESTART_COUNT = "restart_count";
	private static final String SAVE_EVENT = "save_event";
	private static final String OUT_OF_MEMORY = "out_of_memory";
	private static final String BUY_PRO_PLAN = "buy_pro_plan";
	private static final String BUY_PLUGIN = "buy_plugin";
	private static final String DOWLOAD_PLUGIN_SUCCESS_LAUNCH = "dowload_plugin_success_launch";
	private static final String PLUGIN_POP_SUCCESS_LAUNCH= "plugin_pop_success_launch";
	private static final String DOWLOAD_PLUGIN_SUCCESS= "dowload_plugin_success";
	private static final String BTN_CLOSE_CUTIFY = "btn_cutify_close";
	private static final String BTN_EMOJI_CHOOSE = "btn_emoji_choose";
	private static final String BTN_SAVE_EVENT = "save_event";
	private static final String CHANGE_STYLE = "change_style";
	private static final String BTN_STORE = "btn_store";
	private static final String NOTIFICATION_PUSH = "notification_push";
	private static final String BANNER_PUSH = "banner_push";
	private static final String BTN_UPGRADE = "btn_upgrade";
	private static final String PHOTO_UPLOAD_CLICK = "photo_upload_click";
	private static final String PHOTO_UPLOAD_SUCCESS = "photo_upload_success";
	private static final String STRING_OUTMEMORY = "string_event";
	private static final String UPGRADE_PRO_USER = "pro_user";
	private static final String SHOW_WEATHERCUTIE = "show_wc_in_google_play";
	private static final String BTN_PLUGINS = "btn_plugins";
	private static final String BTN_PHOTO_PICK = "btn_photo_pick";
	private static final String BTN_CAMERA_PICK = "btn_camera_pick";
	
	private static final String BTN_THEME_POP = "btn_theme_pop";
	private static final String BTN_STICKER_POP  = "btn_stikcer_pop";
	private static final String BTN_SHAPE = "btn_shape";
	private static final String BTN_SHAPE_NEXT = "btn_shape_next";
	private static final String BTN_CUSTOMER_THEME_CHOOSE = "btn_customer_theme";
	private static final String BTN_THEME = "btn_theme_click";
	/**
	 * The trailing underscore is part of the id as sent; onThemeChoose passes the chosen value as
	 * a separate label and does not append it here.
	 */
	private static final String BTN_THEME_CHOOSE = "theme_choose_";
	private static final String BTN_GET_PHOTO = "btn_get_photo";
	private static final String BTN_SIZE = "btn_size";
	private static final String BTN_FONT = "btn_font_click";
	private static final String BTN_FONT_CHOOSE = "btn_font";
	private static final String BTN_EMOJI = "btn_emoji";
	private static final String BTN_EMOJI_TEXTEDIT = "btn_emoji_textedit";
	private static final String BTN_SYMBOL__TEXTEDIT = "btn_symbol_on_textEdit";
	private static final String BTN_TEXT__TEXTEDIT = "btn_text_on_textEdit";
	private static final String BTN_OPEN_STICKER_TOOL = "btn_open_sticker_tool";
	private static final String BTN_MORE_STICKER = "btn_more_stickers";
	private static final String BTN_COLOR_MODE = "btn_color_mode";
	private static final String BTN_MORE_FONTS = "btn_more_font";
	private static final String BTN_ALIGN = "btn_align";
	private static final String BTN_COLOR = "btn_color_click";
	private static final String BTN_RANDOM = "btn_random";
	private static final String BTN_POPULAR = "btn_popular";
	private static final String BTN_CLOSE_STICKER = "btn_close_sticker";
	private static final String BTN_TEXT_EDIT = "btn_text_edit";
	private static final String LONG_CLICK_TEXTEDIT = "long_click_edittext";
	private static final String BTN_DONE_TEXTEDIT = "btn_done_textedit";
	private static final String CLOSE_TEXT_EDIT = "btn_close_textedit";
	private static final String START_GOOGLE_PLAY = "START_GOOGLE_PLAY";
	private static final String SHOW_DETAILS = "show_details";
	private static final String BTN_PHOTO = "btn_photo_click";
	private static final String GET_STICKER_FROM_WEATHERCUTIE= "get_sticker_from_weaterhcutie";
	private static final String BTN_FONT_POP = "btn_font_pop";
	private static final String BTN_STYLE = "btn_style";
	private static final String BTN_SHOW_SIGNATURE_STICKER  = "BTN_SHOW_SIGNATURE_STICKER";
	private static final String BTN_ADD_SIGNATURE_STICKER  = "BTN_ADD_SIGNATURE_STICKER";
	private static final String STAT_STICKER_CNT = "STAT_STICKER_CNT";
	private static final String START_INSTAGRAM_URL = "START_INSTAGRAM_URL";
	private static final String UNINSTALL_PLUGIN = "uninstall_success";
	private static final String BTN_BUY_PLUGIN = "btn_buy_plugin";
	private static final String BTN_DOWNLOAD_PLUGIN = "btn_down_plugin";
	private static final String LIMIT_PLUGIN_BANNER_CLICK = "limit_plugin_banner_click";
	private static final String BTN_CUSTOM_THEME_HISTORY_CHOOSE = "btn_custom_theme_history";
	private static final String BTN_COLOR_CHOOSE = "btn_color";
	private static final String BTN_GALLERY = "btn_gallery";
	private static final String BTN_STYLE_CHOOSE = "BTN_STYLE_CHOOSE";
	private static final String BTN_FONT_SHADOW = "BTN_FONT_SHADOW";
	private static final String MENU_TEXTCUTIE_TAG = "MENU_TEXTCUTIE_TAG";
	private static final String MENU_START_INSTAGRAM = "MENU_START_INSTAGRAM";
	private static final String MENU_START_TWITTER = "MENU_START_TWITTER";
	private static final String MENU_START_FACEBOOK = "MENU_START_FACEBOOK";
	private static final String START_RESOLVED_ACTIVITY = "START_RESOLVED_ACTIVITY";
	private static final String START_BY_SEND_ACTION = "START_BY_SEND_ACTION";
	private static final String MENU_CHANGE_SKIN = "MENU_CHANGE_SKIN";
	private static final String MORE_PLUGINS = "btn_more_app_plugin";
	private static final String MORE_THEMES = "btn_more_themes";
	private static final String SPAN_EXCEPTION = "span_exception";
	private static final String STAT_TEXT_LENGTH = "STAT_TEXT_LENGTH";
	private static final String BTN_NEXT_CLICK = "BTN_NEXT_CLICK";
	private static final String SHARE_PAGE_BTN_CLICK = "SHARE_PAGE_BTN_CLICK";
	private static final String BTN_FINISH_CLICK = "BTN_FINISH_CLICK";
	private static final String BTN_DOODLES = "BTN_DOODLES";
	private static final String FONT_CHOOSE = "font_choose";
	private static final String SELECTED_SHAPE = "selected_shape";
	private static final String BTN_STICKER = "BTN_STICKER";
	private static final String BTN_STICKER_CHOOSE = "BTN_STICKER_CHOOSE";
	private static final String SET_SKIN = "SET_SKIN";
	private static final String GET_RESOURSE_FAILED = "pro_cannot_get_resourse";
	private static final String BTN_SAVE= "btn_save";
	private static final String BTN_UPGRADE_PRO_CLICK= "BTN_UPGRADE_PRO_CLICK";
	private static final String GO_UPGRADE_PRO= "GO_UPGRADE_PRO";
	private static final String BTN_SYMBOL = "btn_symbol";
	private static final String BTN_SYMBOL_CHOOSE = "btn_symbol_choose";
	/**
	 * Log tag used by the startCatch handler and by onSelectedFont; setDebugMode's handler logs
	 * under its own literal tag instead.
	 */
	static final String TAG = StatUtils.class.getSimpleName();
	
	/**
	 * These ids are used the same way as the constants above; only their place in the class
	 * differs.
	 */
	private static final String GO_GPAY_DOWN_CLICK= "go_gpay_down_click";
	private static final String ON_USENOW_CLICK= "on_usenow_click";
	private static final String ON_PLUGIN_DELETE_CLICK= "on_plugin_delete_click";
	private static final String TEST_CONTENT_NULL= "test_content_null";
	private static final String PHOTO_DELETE= "photo_delete";
	private static final String BTN_MORE_APP_PLUGINS= "btn_more_app_plugin";
	
	
	/**
	 * The SDK debug flag is set on every call, but the crash handler is installed only in
	 * non-debug builds, so debug runs keep the platform's default crash behaviour. Calling
	 * startCatch afterwards replaces this handler, because setDefaultUncaughtExceptionHandler
	 * keeps only the last one set.
	 */
	public static void setDebugMode(final Context ct,boolean isdebug){
		MobclickAgent.setDebugMode(isdebug);
		if(!isdebug){
		 Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
		        public void uncaughtException(Thread thread, Throwable ex) {
		            Log.e("TextCutie", "uncaughtException", ex);
		            // ct is captured when the handler is created, so the same Context is used for
		            // every crash reported through it.
		            reportError(ct, ex);
		            // Ends the process right after the report is sent, so no restart is scheduled
		            // on this path, unlike the handler in startCatch.
		            System.exit(0);
		        }
		    });
		}
	}
	
	
	/**
	 * The debug flag is applied before any early return, so it takes effect even when context is
	 * null. No handler is installed if context is null, if isdebug is true, or if the package has
	 * no launch intent.
	 */
	public static void startCatch(final Context context,boolean isdebug){
		MobclickAgent.setDebugMode(isdebug);
		if(context == null)return;
		if(isdebug)return;
		// Private preference file holding only the "crashtime" timestamp, in milliseconds, that
		// the crash-loop check below reads and writes.
		final SharedPreferences prefrences = context.getSharedPreferences(
				"test", Context.MODE_PRIVATE);
		Intent intent = context.getPackageManager()
				.getLaunchIntentForPackage(context.getPackageName());
		if(intent == null)return;
		// Wraps the launcher intent with request code 0. The AlarmManager calls in the handler set
		// and cancel this same PendingIntent.
		final PendingIntent restartIntent = PendingIntent.getActivity(
				context, 0, intent, Intent.FLAG_ACTIVITY_NEW_TASK);
 
		Thread.setDefaultUncaughtExceptionHandler(new Thread.UncaughtExceptionHandler() {
			// Runs on whichever thread crashed. It reports the error, counts a restart, logs the
			// trace, shows a toast, waits, then decides whether to relaunch before finishing the
			// program.
			public void uncaughtException(Thread thread, Throwable ex) {
				reportError(context,ex);
				onRestart(context);
				Log.d(TAG, "uncauch error:"+Log.getStackTraceString(ex));
				// The toast is shown from a new thread because Toast needs a thread with a Looper,
				// and the crashing thread may not have one or may be unable to process messages.
				new Thread() {
					public void run() {
						// prepare gives this thread a Looper, and loop then blocks it so the toast
						// can be displayed while the crashing thread sleeps.
						Looper.prepare();
						Toast.makeText(context, R.string.restart_tips,
								Toast.LENGTH_LONG).show();
						Looper.loop();
					}

				}.start();
				try {
					// The 4000 ms pause gives the toast and the error report time to go out before
					// the process is finished.
					Thread.sleep(4000); 
					// Crash-loop guard that compares now against the stored crashtime, which
					// defaults to 0. First crash checked at t=104000: 104000-0 ≥ 15000, so a
					// relaunch is set for 105000 and 104000 is stored. If the relaunched app
					// crashes again and is checked at t=112000, 112000-104000=8000 < 15000, so the
					// pending relaunch is cancelled and the app stays closed.
					if (System.currentTimeMillis() - prefrences.getLong("crashtime", 0) 
							< 15000) {
						AlarmManager mgr = (AlarmManager) context.getSystemService(
								Context.ALARM_SERVICE);
						// Cancelling matches on the same restartIntent, so any relaunch still
						// pending from an earlier crash is dropped.
						mgr.cancel(restartIntent);
						
					} else {
						AlarmManager mgr = (AlarmManager) context.getSystemService(
								Context.ALARM_SERVICE);
		 				mgr.set(AlarmManager.RTC, 
								System.currentTimeMillis() + 1000,
								restartIntent); // 1 秒钟后重启应用	
					}
					// commit writes synchronously, so the timestamp is stored before the program
					// is finished. Without it, the next crash would measure against an older time
					// and keep relaunching.
					prefrences.edit().putLong("crashtime", System.currentTimeMillis())
							.commit();
					// Runs only after the alarm decision and the timestamp are settled. If the
					// sleep above is interrupted, the catch skips the alarm, the timestamp and
					// this call.
					ActivityController.finishProgram();
				} catch (InterruptedException e) {
				}
			}
		});
	}

	/**
	 * Asks the feedback SDK to announce new developer replies with NotificationType.AlertDialog.
	 */
	public static void initFeedback(Context ct) {
		UMFeedbackService.enableNewReplyNotification(ct, NotificationType.AlertDialog);
	}

	public static void openUmengFeedbackSDK(Context ct){
		UMFeedbackService.openUmengFeedbackSDK(ct);
	}
	
	/**
	 * Passes policy 0 to setDefaultReportPolicy. No other method here sets a report policy.
	 */
	public static void reportRealtime(Context ct) {
		MobclickAgent.setDefaultReportPolicy(ct, 0);
	}
	
	/**
	 * Sends the full stack trace as text. Any Exception from the SDK is caught, so a failing
	 * report inside the crash handlers cannot throw out of them and skip the restart or exit steps
	 * that follow.
	 */
	public static void reportError(Context ct,Throwable ex){
		try{
		MobclickAgent.reportError(ct, Log.getStackTraceString(ex));
		}catch(Exception e){
			e.printStackTrace();
		}
	}
	
	public static void updateOnlineConfig(Context ct){
		MobclickAgent.updateOnlineConfig(ct);
	}

	/**
	 * The url is sent as the event label, so the report shows which store link was opened.
	 */
	public static void onStartGooglePlay(Context ct, String url) {
		MobclickAgent.onEvent(ct, START_GOOGLE_PLAY, url);
	}

	public static void onCutifyClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_CUTIFY);
	}

	public static void onUpgradeProUser(Context ct) {
		MobclickAgent.onEvent(ct, UPGRADE_PRO_USER);
	}

	/**
	 * The activity string is the label, which lets out-of-memory counts be grouped by screen.
	 */
	public static void onOutOfMemoryError(Context ct, String activity) {
		MobclickAgent.onEvent(ct, OUT_OF_MEMORY, activity);
	}

	/**
	 * Records save failures under the SAVE_EVENT id, with the message as the label.
	 */
	public static void onFileSaveError(Context ct, String msg) {
		MobclickAgent.onEvent(ct, SAVE_EVENT, msg);
	}

	/**
	 * Called from the startCatch handler on every crash, whether or not a relaunch is then
	 * scheduled.
	 */
	public static void onRestart(Context ct) {
		MobclickAgent.onEvent(ct, RESTART_COUNT);
	}

	public static void onIabSetupError(Context ct) {
		MobclickAgent.onEvent(ct, IAB_SETUP_ERROR);
	}

	public static void onCustomFont(Context ct) {
		MobclickAgent.onEvent(ct, CUSTOM_FONT);
	}
	
	public static void onInterstitialShow(Context ct) {
		MobclickAgent.onEvent(ct, ADMOB_INTERSTITIAL_SHOW);
	}
	
	/**
	 * The type string is the label; callers use it to say which content was missing.
	 */
	public static void onTestContentNull(Context ct, String type) {
		MobclickAgent.onEvent(ct, TEST_CONTENT_NULL,type);
	}
	
	/**
	 * Labelled with the package whose resources could not be loaded.
	 */
	public static void onGetResourseFailed(Context ct, String packagename) {
		MobclickAgent.onEvent(ct, GET_RESOURSE_FAILED,packagename);
	}

	public static void onStoreBtnClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_STORE);
	}

	public static void onUpgradeBtnClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_UPGRADE);
	}

	public static void onShowDetails(Context ct, String packagename) {
		MobclickAgent.onEvent(ct, SHOW_DETAILS,packagename);
		
	}

	public static void onRandomClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_RANDOM);
	}

	public static void onClickPopularBtn(Context ct) {
		MobclickAgent.onEvent(ct, BTN_POPULAR);
	}

	/**
	 * The app name passed in becomes the label of the GO_DOWN event.
	 */
	public static void logGoDownApp(Context context, String name) {
		MobclickAgent.onEvent(context, GO_DOWN,name);
	}

	/**
	 * Sends value as a label, so callers choose the strings that record whether the text view
	 * moved.
	 */
	public static void isTextviewMoved(Context context, String value) {
		MobclickAgent.onEvent(context, IS_TEXTVIEW_MOVED,value);
	}

	/**
	 * Labelled with the package name carried by the notification that was tapped.
	 */
	public static void onClickNotificationPush(Context context, String pkgname) {
		MobclickAgent.onEvent(context, NOTIFICATION_PUSH,pkgname);
	}
	
	/**
	 * The banner identifier is sent as the label, so banner taps can be compared.
	 */
	public static void onclickBannerPush(Context context, String banner) {
		MobclickAgent.onEvent(context, BANNER_PUSH,banner);
	}

	public static void onClickMoreStickerBtn(Context ct) {
		MobclickAgent.onEvent(ct, BTN_MORE_STICKER);
	}

	/**
	 * The sticker name is the label, tying each colour-mode toggle to a sticker.
	 */
	public static void onClickColorModeBtn(Context ct, String stickername) {
		MobclickAgent.onEvent(ct, BTN_COLOR_MODE,stickername);
		
	}

	public static void onCutifyCloseBtnClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_CLOSE_CUTIFY);
		
	}

	public static void onEditBtnClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_TEXT_EDIT);
	}

	public static void onThemePopClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_THEME_POP);
	}

	public static void onBtnShapeNextClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_SHAPE_NEXT);
	}

	/**
	 * Tapping the shape button sends the given value as its label; onSelectedShape records the
	 * final selection under a separate id.
	 */
	public static void onBtnShapeClick(Context ct,String value) {
		MobclickAgent.onEvent(ct, BTN_SHAPE,value);
	}

	public static void onSelectedShape(Context ct, String value) {
		MobclickAgent.onEvent(ct, SELECTED_SHAPE,value);
	}

	/**
	 * Logs the font name under TAG before sending it, so selections also show in the device log.
	 */
	public static void onSelectedFont(Context ct, String fontName) {
		Log.d(TAG,"select font:"+fontName);
		MobclickAgent.onEvent(ct, FONT_CHOOSE,fontName);
	}

	public static void onGetSickerFromWeatherCutie(Context ct) {
		MobclickAgent.onEvent(ct,GET_STICKER_FROM_WEATHERCUTIE );
	}
	
	public static void onLimitPluginBannerClick(Context ct,String pkg) {
		MobclickAgent.onEvent(ct,LIMIT_PLUGIN_BANNER_CLICK,pkg );
	}

	public static void onFontPopClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_FONT_POP );
	}

	/**
	 * Labelled with the package name of the plugin that was removed.
	 */
	public static void onUninstallPlugin(Context ct, String pkgname) {
		MobclickAgent.onEvent(ct, UNINSTALL_PLUGIN,pkgname);
	}

	/**
	 * The label says which photo source was used, as passed in by the caller.
	 */
	public static void onGetPhotoBtnClick(Context ct,String camerOrGallery) {
		MobclickAgent.onEvent(ct, BTN_GET_PHOTO,camerOrGallery);
	}

	public static void onEmojiClick(Context ct) {
		MobclickAgent.onEvent(ct, BTN_EMOJI);
	}

	public static void onShowWeatherCutie(Context ct) {
		MobclickAgent.onEvent(ct,SHOW_WEATHERCUTIE );
	}

	public static void onPhotoPickClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_PHOTO_PICK );
	}

	public static void onPluginsClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_PLUGINS );
		
	}

	/**
	 * The chosen emoji value is the label of BTN_EMOJI_CHOOSE.
	 */
	public static void onEmojiChoose(Context ct, String value) {
		MobclickAgent.onEvent(ct,BTN_EMOJI_CHOOSE ,value);
	}

	public static void onStringOutOfMemory(Context ct) {
		MobclickAgent.onEvent(ct,STRING_OUTMEMORY );
		
	}

	public static void onAlignClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_ALIGN );
		
	}

	public static void onFontClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_FONT );
		
	}

	/**
	 * The chosen font value goes out as the label under the "btn_font" id, which is a different id
	 * from the one onSelectedFont uses.
	 */
	public static void onFontChoose(Context ct, String value) {
		MobclickAgent.onEvent(ct,BTN_FONT_CHOOSE ,value);
	}

	public static void onThemeClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_THEME );
		
	}
	
	/**
	 * The theme value is sent as the label, not appended to the id.
	 */
	public static void onThemeChoose(Context ct, String value) {
		MobclickAgent.onEvent(ct,BTN_THEME_CHOOSE ,value);
	}


	public static void onCustomerThemeChoose(Context ct) {
		MobclickAgent.onEvent(ct,BTN_CUSTOMER_THEME_CHOOSE );
	}

	public static void onSizeClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_SIZE );
	}

	public static void onColorClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_COLOR );
	}

	public static void onChangeStyle(Context ct) {
		MobclickAgent.onEvent(ct,CHANGE_STYLE );
	}

	public static void onColseTextEdit(Context ct) {
		MobclickAgent.onEvent(ct,CLOSE_TEXT_EDIT );
	}

	public static void onClicDoneBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_DONE_TEXTEDIT );
	}

	public static void onLongClickEdittext(Context ct) {
		MobclickAgent.onEvent(ct,LONG_CLICK_TEXTEDIT );
	}

	public static void onClickCloseStickerBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_CLOSE_STICKER );
	}

	public static void onClickStickerPopBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_STICKER_POP );
	}
	
	public static void onOpenStickerTool(Context ct) {
		MobclickAgent.onEvent(ct,BTN_OPEN_STICKER_TOOL );
	}

	public static void onClickTextBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_TEXT__TEXTEDIT );
	}

	public static void onClickSymbolBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_SYMBOL__TEXTEDIT );

	}

	public static void onClickEmojiBtn(Context ct) {
		MobclickAgent.onEvent(ct,BTN_EMOJI_TEXTEDIT );
	}

	/**
	 * The chosen colour value is the label.
	 */
	public static void onColorChoose(Context ct, String value) {
		MobclickAgent.onEvent(ct,BTN_COLOR_CHOOSE ,value);
	}

	/**
	 * Sends one event carrying a map with the keys "theme" and "font" instead of a single label,
	 * so both choices for each save are kept together.
	 */
	public static void onSaveClick(Context ct, String bgName, String fontName) {
		Map<String, String> proMap = new HashMap<String, String>();
		// Only names of at least 17 characters are tested against the custom photo directory;
		// shorter names and null skip the test and are sent unchanged.
		if(bgName != null&& bgName.length()>=17){
			try{
				// Every background inside the custom photo directory is reported as "custom", so
				// individual user photos collapse into one value. If AppStorage throws, the
				// exception is swallowed and the original name is kept.
				if(bgName.startsWith(AppStorage.getCustomPhotoDir())){
					bgName = "custom";
				}
			}catch(Exception e){
				
			}
		}
		// A null bgName or fontName is put into the map as null.
		proMap.put("theme", bgName);
		proMap.put("font", fontName);
		
		MobclickAgent.onEvent(ct,BTN_SAVE,proMap);
		
	}

	/**
	 * Forwards to the SDK's error call, unlike reportError, which sends a stack trace.
	 */
	public static void onError(Context mContext) {
		MobclickAgent.onError(mContext);
	}

	/**
	 * Forwards activity lifecycle to the SDK's session tracking. Callers pair this with onResume
	 * in each activity.
	 */
	public static void onPause(Context mContext) {
		MobclickAgent.onPause(mContext);
	}

	public static void onResume(Context ct) {
		MobclickAgent.onResume(ct);
	}

	public static void onMoreFontsClick(Context blasUICutieMaker) {
		MobclickAgent.onEvent(blasUICutieMaker,BTN_MORE_FONTS );
		
	}

	/**
	 * Labelled with the package of the plugin that was bought.
	 */
	public static void onBuyPLugin(Context ct, String pkgname) {
		MobclickAgent.onEvent(ct,  BUY_PLUGIN, pkgname);
		
	}

	/**
	 * The pro plan key is the label, so purchases can be split by plan.
	 */
	public static void onBuyProPlan(Context ct,
			String prokey) {
		MobclickAgent.onEvent(ct, BUY_PRO_PLAN, prokey);
	}

	public static void onMoreAppPluginsClick(Context ct) {
		MobclickAgent.onEvent(ct,MORE_PLUGINS );
	}

	public static void onSpanException(Context ct) {
		MobclickAgent.onEvent(ct,SPAN_EXCEPTION );
	}

	public static void onMoreThemesClick(Context ct) {
		MobclickAgent.onEvent(ct,MORE_THEMES );
	}

	/**
	 * Labelled with the package of the activity that was started.
	 */
	public static void onStartResolvedActivity(Context ct, String pkg) {
		MobclickAgent.onEvent(ct,START_RESOLVED_ACTIVITY ,pkg);
	}
	
	public static void onStartBySendAction(Context ct, String pkg) {
		MobclickAgent.onEvent(ct,START_BY_SEND_ACTION ,pkg);
	}

	/**
	 * Maps the flag to one of two labels: true sends "shadow", false sends "onShadow".
	 */
	public static void onBtnFontShadow(Context ct, boolean isShadow) {
		MobclickAgent.onEvent(ct,BTN_FONT_SHADOW , isShadow? "shadow" : "onShadow");
	}

	public static void onCameraPickClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_CAMERA_PICK );
	}

	public static void onCustomThemeHistoryChoose(Context ct) {
		MobclickAgent.onEvent(ct,BTN_CUSTOM_THEME_HISTORY_CHOOSE );
		
	}

	public static void onPhotoClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_PHOTO );
	}

	public static void onChangeSkinMenuClick(Context ct) {
		MobclickAgent.onEvent(ct,MENU_CHANGE_SKIN );
	}

	public static void onDoodlesClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_DOODLES );
	}

	/**
	 * The skin package is the label of SET_SKIN.
	 */
	public static void onSetSkin(Context ct,String pkg) {
		MobclickAgent.onEvent(ct,SET_SKIN ,pkg);
	}

	public static void onStickerClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_STICKER );
	}

	/**
	 * The chosen sticker value is the label.
	 */
	public static void onStickerChoose(Context ct, String value) {
		MobclickAgent.onEvent(ct,BTN_STICKER_CHOOSE ,value);
	}

	public static void onLikeUsMenuClick(Context ct) {
		MobclickAgent.onEvent(ct,MENU_START_FACEBOOK);
	}

	public static void onTwitterMenuClick(Context ct) {
		MobclickAgent.onEvent(ct,MENU_START_TWITTER);
	}

	public static void onInstagramMenuClick(Context ct) {
		MobclickAgent.onEvent(ct,MENU_START_INSTAGRAM);
	}

	/**
	 * Caps the label at 500 so long texts share one bucket. A length of 1200 sends "500" and 42
	 * sends "42". Values below the cap, including negatives, are sent as they are.
	 */
	public static void statTextLength(Context ct, int length) {
		MobclickAgent.onEvent(ct,STAT_TEXT_LENGTH,String.valueOf(length>500 ? 500 :length));
	}

	public static void onNextBtnClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_NEXT_CLICK );
	}

	public static void onFinishBtnClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_FINISH_CLICK );
	}

	public static void onSignatureStickerBtnClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_SHOW_SIGNATURE_STICKER );	
	}

	public static void onAddSignatureSticker(Context ct) {
		MobclickAgent.onEvent(ct,BTN_ADD_SIGNATURE_STICKER );	
	}

	public static void onUpgradeProClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_UPGRADE_PRO_CLICK );	
	}
	
	/**
	 * The paras string is sent as the label, describing where the upgrade was started.
	 */
	public static void goUpgradePro(Context ct, String paras) {
		MobclickAgent.onEvent(ct,GO_UPGRADE_PRO,paras );	
	}

	/**
	 * Labelled with the package name of the plugin whose buy button was pressed.
	 */
	public static void onClickBtnBuyPlugin(Context ct, String packagename) {
		MobclickAgent.onEvent(ct,BTN_BUY_PLUGIN,packagename );	
		
	}
	public static void onClickBtnDownloadPlugin(Context ct, String packagename) {
		MobclickAgent.onEvent(ct,BTN_DOWNLOAD_PLUGIN,packagename );	
		
	}

	/**
	 * Records a finished download, labelled with the package name.
	 */
	public static void dowloadPluginSuccess(Context ct, String packagename) {
		MobclickAgent.onEvent(ct,DOWLOAD_PLUGIN_SUCCESS,packagename );	
		
	}

	/**
	 * Labelled with the plugin package, like dowloadPluginSuccess, but under its own launch id.
	 */
	public static void dowloadPluginSuccessOnLanuch(Context ct,
			String packagename) {
		MobclickAgent.onEvent(ct,DOWLOAD_PLUGIN_SUCCESS_LAUNCH,packagename );	
	}
	public static void PluginPopSuccessOnLanuch(Context ct,
			String packagename) {
		MobclickAgent.onEvent(ct,PLUGIN_POP_SUCCESS_LAUNCH,packagename );	
	}

	/**
	 * The value is the label; callers pass which share-page button was pressed.
	 */
	public static void onSharePageBtnClick(Context ct,String value) {
		MobclickAgent.onEvent(ct,SHARE_PAGE_BTN_CLICK,value );	
		
	}

	public static void onStyleClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_STYLE );	
		
	}

	/**
	 * Converts the integer style id to text because the label must be a string. Id 7 is sent as
	 * "7".
	 */
	public static void onStyleChoose(Context ct, int id) {
		MobclickAgent.onEvent(ct,BTN_STYLE_CHOOSE,String.valueOf(id) );	
	}

	public static void onSymbolClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_SYMBOL );		
	}

	/**
	 * Converts the symbol index to a string label in the same way as onStyleChoose.
	 */
	public static void onSymbolChoose(Context ct, int value) {
		MobclickAgent.onEvent(ct,BTN_SYMBOL_CHOOSE,String.valueOf(value) );	
	}

	public static void onTextcutieTagMenuClick(Context ct) {
		MobclickAgent.onEvent(ct,MENU_TEXTCUTIE_TAG);		
	}

	/**
	 * Caps the sticker count label at 100. 250 stickers report "100" and 3 report "3".
	 */
	public static void statStickerCnt(Context ct, int length) {
		MobclickAgent.onEvent(ct,STAT_STICKER_CNT,String.valueOf(length>100 ? 100 :length));
		
	}

	public static void startInstagramUrl(Context ct) {
		MobclickAgent.onEvent(ct,START_INSTAGRAM_URL);
	}


	/**
	 * Returns four strings loaded from resources in a fixed order, tips_1 through tips_4, read
	 * fresh on each call.
	 */
	public static String[] getMainTips(Context ct) {
		return new String[]{
				ct.getResources().getString(R.string.tips_1),ct.getResources().getString(R.string.tips_2),ct.getResources().getString(R.string.tips_3),ct.getResources().getString(R.string.tips_4)
			};
	}

	public static String[] getStickerTips(Context ct) {
		String[] noticeArray;
		// Reads the online parameter "sticker_tips". A missing or blank value falls back to the
		// two bundled strings.
		String tipstring = MobclickAgent.getConfigParams(ct, "sticker_tips");
		if(tipstring != null && !tipstring.toString().trim().equals("")){
			// Splits on commas with no trimming. "a, b" yields "a" and " b", and "a,b," yields two
			// entries because String.split drops trailing empty strings.
			noticeArray = tipstring.split(",");
		}else{
			// Fallback of exactly two resource strings, also used when the parameter holds only
			// whitespace.
			noticeArray = new String[]{
					ct.getResources().getString(R.string.tips_sticker_1),ct.getResources().getString(R.string.tips_sticker_2)
				};
		}
		return noticeArray;
	}

	public static void onGalleryClick(Context ct) {
		MobclickAgent.onEvent(ct,BTN_GALLERY);
	}
	public static void onPhotoDelete(Context ct) {
		MobclickAgent.onEvent(ct,PHOTO_DELETE);
	}
	
	public static void onUploadClick(Context ct) {
		MobclickAgent.onEvent(ct,PHOTO_UPLOAD_CLICK);
	
	}
	public static void onUploadSuccess(Context ct) {
		MobclickAgent.onEvent(ct,PHOTO_UPLOAD_SUCCESS);
	
	}


	/**
	 * Labelled with the name passed in for the download button that was pressed.
	 */
	public static void onGpayDownClick(Context context, String name) {
		MobclickAgent.onEvent(context, GO_GPAY_DOWN_CLICK,name);
	}
	
	
	/**
	 * The name passed in is the label of ON_USENOW_CLICK.
	 */
	public static void onUsenowClick(Context context, String name) {
		MobclickAgent.onEvent(context, ON_USENOW_CLICK,name);
	}
	/**
	 * Labelled with the name of the plugin whose delete button was pressed.
	 */
	public static void onPluginDeleteClick(Context context, String name) {
		MobclickAgent.onEvent(context, ON_PLUGIN_DELETE_CLICK,name);
	}
}
