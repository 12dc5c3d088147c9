/*
 * Runs the main editing screen, where the user types styled text on a background in a
 * CustomWriteView, with top title and tip fragments and a bottom tool fragment that can be swapped
 * for a beautify-tools fragment on the back stack. Incoming intents seed the text or background,
 * open theme or font store pages, or jump to StickerActivity, while picked, captured or shared
 * photos go through CropImageActivity and come back as a custom background. The view, mark,
 * fragments, ad container and context are static so the static handler can refresh the screen on
 * every onResume. Before the sticker screen opens, the text view is drawn into a bitmap kept on
 * MyApp. The back key closes the theme popup first, then pops fragments, and exits the process
 * only on a second press within five seconds.
 */
package com.lorvolia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.fragment.LauncherBottomCutifyToolFragment;
import com.lorvolia.fragment.LauncherBottomMainToolFragment;
import com.lorvolia.fragment.LauncherTopTipFragment;
import com.lorvolia.fragment.LauncherTopTitileFragment;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.NetworkUtils;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CustomWriteView;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;
import com.umeng.analytics.MobclickAgent;

import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;

import net.elnevio.image.ElnevioImage;

/**
 * Silences the lint warning for the anonymous Handler subclass assigned to the static handler
 * field.
 */
@SuppressLint("HandlerLeak")
public class LauncherActivity extends FragmentActivity{
	/**
	 * Message code posted by onResume; handleMessage acts on no other value.
	 */
	public static final int REFRESHVIEW = 0;
	/**
	 * Request code for CropImageActivity, used by onActivityResult to tell the crop result apart
	 * from the pick-photo and camera results.
	 */
	private final int CROP_IN_MAIN_ACTIVITY = 10000;
	public static final String TAG = LauncherActivity.class.getSimpleName();
	/**
	 * Assigned in setViews on every onCreate, so a newer instance of this activity overwrites it;
	 * static so the static handler can reach it.
	 */
	public static CustomWriteView customWriteView;
	private MyApp application;
	public static ImageView mark; // 创意标

	private    FrameLayout  bottomLayout;
	public static LauncherBottomMainToolFragment mainToolFragment; // 下方菜单背景、字体、输入法、表情主菜单
	/**
	 * Null until switchToCutifyToolFragment first creates it; the handler calls refreshAdapter on
	 * it inside its try block.
	 */
	public static LauncherBottomCutifyToolFragment cutifyToolFragment; // 下方菜单背景、字体页菜单
	
	private    LauncherTopTipFragment      tipFragment;  // 提示列表
	private    LauncherTopTitileFragment   topTitleFragment;// 顶端标题
	public     FrameLayout  topTitleLayout; // 顶端标题
	/**
	 * Static so the handler can hide it on displays 480 or less tall.
	 */
	private static FrameLayout adsLayout;    // 广告模块
	
	public static  int    emojiSize  = 48;
	public static  float  defaultFontSize;
	
	/**
	 * Reset to false in onCreate and set true only when a cropped photo becomes the background;
	 * onNextButtonClick passes it to StickerActivity as the "isSetSelfBg" extra.
	 */
	public boolean isSetSelfBg; // 是否设置自定义背景

	/**
	 * Set in onCreate; the handler checks it for null, so a refresh message that arrives before
	 * any onCreate does nothing.
	 */
	private static Activity   context;
	private static final int MENU_SESTTINGS  = 0;
	private static final int MENU_GALLERY    = 1;
	
	

	/**
	 * Holds 0 or 1: the first back press at the root sets it to 1, and a timer resets it to 0
	 * after five seconds.
	 */
	private int  backClickTime; // 回退键点击次数，回退键点击两次关闭应用
	/**
	 * True between onResume and onPause; switchFragment does nothing while it is false, so no
	 * fragment transaction starts after the activity is paused.
	 */
	private boolean isActivityShowring;

	public LauncherActivity() {

	}

	/**
	 * interstitial is made by initInterstitialAd in onCreate. The ad shows once per app run at
	 * most, and never when isPro.
	 */
	public boolean displayInterstitial() {
		LOG.dev("zsw", "to display");
		LOG.dev("isPro", isPro+"");
		LOG.dev("isReady", interstitial.isReady()+"");
		// All three checks must pass, and the MyApp flag is set right after show, so later calls
		// return false.
		if (interstitial.isReady() && !isPro && !MyApp.get().isHasShowInterstitialAd()) {
			interstitial.show();
			LOG.dev("zsw", "displaying");
			StatUtils.onInterstitialShow(this);
			MyApp.get().setHasShowInterstitialAd(true);
			return true;
		}
		return false;
	}

	private InterstitialAd interstitial;

	/**
	 * Only initInterstitialAd sets this to true, and only when pro is paid and a network
	 * connection exists at that moment.
	 */
	private boolean isPro = false;
	private String adKey = "YOUR_ADMOB_PUBLISHER_ID";
	/**
	 * Assigned in testNewVersionAndRateMe to the "startCount" preferences, which hold
	 * "version_count" and "current_version" and are also passed to the rating dialog.
	 */
	private SharedPreferences countPre;

	/**
	 * Starts loading the ad at once so isReady can be true by the time displayInterstitial runs;
	 * the pro check comes after the load request, so pro users still load the ad and only the show
	 * is blocked.
	 */
	private void initInterstitialAd() {
		// 创建插屏广告组件
		interstitial = new InterstitialAd(this, adKey);

		// 初始化广告请求
		AdRequest adRequest = new AdRequest();
		// 请求广告
		interstitial.loadAd(adRequest);
		if (ActivateUtil.isProPaid(this) && NetworkUtils.isNetworkConnected(this)) {
			isPro = true;
		}
	}
	
	@SuppressLint("NewApi")
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Runs before setViews, whose setInitText falls back on the text held in MyApp's text
        // state.
        MyApp.get().restoreInstanceState(savedInstanceState);
        MyApp.get().initMarket();
        Log.v(TAG, Locale.getDefault().toString());
        setContentView(R.layout.activity_main);
        initInterstitialAd();
		// Assigned before setViews and before the first onResume posts a refresh, so the handler
		// finds a non-null context.
		context = LauncherActivity.this;
		
        application = MyApp.get();
		isSetSelfBg = false;
		// Must run before the intent handling below, because onNewIntent writes into
		// customWriteView, which setViews looks up.
		setViews();
		Intent intent = getIntent();
		if (intent != null) {
			String action = intent.getAction();
			String type = getIntent().getType();
			// Only a SEND intent with a MIME type goes through onNewIntent here; for other launch
			// intents, setViews has already applied the "text" extra and the data URI.
			if (Intent.ACTION_SEND.equals(action) && type != null) {
				onNewIntent(intent);
			}
		}
		ActivityController.add(this);
		// Fragments are added only on a fresh start, because after recreation the FragmentManager
		// restores them itself; in that case tipFragment and topTitleFragment stay null in the new
		// instance.
		if (savedInstanceState == null) {
			FragmentManager fgManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fgManager.beginTransaction();
			mainToolFragment = (LauncherBottomMainToolFragment) Fragment.instantiate(this, LauncherBottomMainToolFragment.class.getName());
			tipFragment = new LauncherTopTipFragment();
			topTitleFragment = new LauncherTopTitileFragment();
			// The tip fragment goes into the adsBanner container, the same container into which
			// switchFragment adds its fragments.
			fragTransaction.replace(R.id.bottomToolLinear, mainToolFragment)
						   .replace(R.id.adsBanner, tipFragment)
						   .replace(R.id.topTitle, topTitleFragment)
						   .commitAllowingStateLoss();
		}
		
		// 升级提示或更新评价
		testNewVersionAndRateMe();
		IabUtil.get(this).iabInit(); // 初始化IAB
    }
	/**
	 * Turns off text resizing while it swaps out an uninstalled theme or font, updates the
	 * visibility of the mark and the ads, and restores text spans, then turns resizing back on.
	 */
	public static Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			super.handleMessage(msg);
			switch (msg.what) {
			case REFRESHVIEW:
				if(context != null && customWriteView != null){
					customWriteView.setNeedResizeText(false);
					try {
						// If the package of either the current background or the current font is
						// no longer installed, a random background and font are chosen and the
						// cutify list is refreshed; any exception here is printed and the rest of
						// the refresh still runs.
						if(!CommentUtils.isPkgInstalled(context, MyApp.get().getCurrentBg().getPackageName()) 
								|| !CommentUtils.isPkgInstalled(context, MyApp.get().getCurrentFont().getPackageName())){
							Toast.makeText(context, R.string.font_bg_hasremoved, Toast.LENGTH_LONG).show();
							mainToolFragment.setRandomBackground();
							mainToolFragment.setRandomFont();
							cutifyToolFragment.refreshAdapter();
						}
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					if(context != null && ActivateUtil.isProPaid(context)){
						mark.setVisibility(View.INVISIBLE);
					}
					if(context != null && Util.getDisplayHeight(context)  <= 480){
						adsLayout.setVisibility(View.GONE);
					}
					// Resetting isTextViewMoved on each refresh means onNextButtonClick reports
					// only movement that happened since the last resume.
					customWriteView.restorSpan();
					customWriteView.isTextViewMoved = false;

					// Shows the edit button and background rect again, undoing onNextButtonClick,
					// which hides them before it draws the text bitmap.
					customWriteView.getStyleTextView().setVisibleEditBtnAndBgRect(true);
					customWriteView.setNeedResizeText(true);
				}
				break;

			default:
				break;
			}
		};
	};
	
	@Override
	public void onResume() {
		super.onResume();
		MyApp.get().setInStickerActivity(false);
		StatUtils.onResume(this);
		isActivityShowring = true;
		LOG.dev(TAG, "onresume");
		// Posting the message instead of refreshing inline lets the refresh run in a later pass of
		// the message loop, after onResume returns.
		Message msg = new Message();
		msg.what = REFRESHVIEW;
		handler.sendMessage(msg);
		// Puts fullscreen back on resume while MyApp records the bars as hidden.
		if(!MyApp.get().isActionBarShowing()){
			hideTitleAndSatusBar();
		}
	}

	@Override
	protected void onPause() {
		isActivityShowring = false;
		super.onPause();
		StatUtils.onPause(this);
	}
	
	@Override
	protected void onDestroy() {
		// Unregisters the instance that onCreate added to ActivityController.
		ActivityController.remove(this);
		super.onDestroy();
		isActivityShowring = false;
		LOG.dev(TAG, "LauncherActivity destory");
		((MyApp) getApplication()).onDestroy();
		System.gc();
	}

	@Override
	protected void onNewIntent(Intent intent) {
		String action = intent.getAction();
		String intentType = intent.getType();
		// Runs for every new intent, so a data URI sets the background whatever the action is.
		setInitImage(intent);
		if (Intent.ACTION_SEND.equals(action)) {
			StatUtils.onStartBySendAction(getApplicationContext(), intentType);
			// Plain text replaces the typed text, and any image subtype goes through cropping;
			// other MIME types are only recorded in statistics.
			if ("text/plain".equals(intentType)) {
				handleSendText(intent); // 处理发送文本
			} else if (intentType.startsWith("image/")) {
				handleSendImage(intent); // 处理发送图片
			}
		} else {
			// For intents other than SEND, setInitText falls back to MyApp's saved text when
			// "text" is null or blank, so a plain relaunch keeps what was typed.
			String text = intent.getStringExtra("text");
			setInitText(text);
		}
		// The "action" extra must match a PluginEnum constant name exactly for valueOf to map it,
		// and "title" is passed along to the store page.
		String pluginType = intent.getStringExtra("action");
		String title = intent.getStringExtra("title");
		if (pluginType != null && !pluginType.equals("")) {
			PluginEnum type = PluginEnum.valueOf(pluginType);
			if (type != null) {
				switch (type) {
				case THEME:
					switchToCutifyToolFragment(type,title); // 切换主题页
					break;
				case FONT:
					switchToCutifyToolFragment(type,title); // 切换字体页
					break;
				case INIT_FONT:
					// A library font's "Use now" opens the font page as FONT does.
					switchToCutifyToolFragment(PluginEnum.FONT,title);
					break;
				case STICKER:
					StickerActivity.isNeedDestory = false;
					Intent stickerIntent = new Intent(this,StickerActivity.class);
					stickerIntent.putExtra("action", type);
					stickerIntent.putExtra("title", title);
					startActivity(stickerIntent); // 切换到贴纸
					// Refreshes MyApp's text bitmap, as onNextButtonClick also does when it opens
					// the same activity.
					drawTextToImage();
					break;
				default:
					break;
				}
			}

		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		LOG.dev(TAG, " LaucherActivity onActivityResult");
		// A purchase started from the editor's popups ends in the billing helper, as in
		// TextEditActivity and StoreActivity.
		if (IabUtil.get(getApplicationContext()).mHelper.handleActivityResult(requestCode, resultCode, data)) {
			return;
		}
		 // Any result other than RESULT_OK, including a cancelled pick or crop, shows the "Failed"
		 // toast.
		 if (resultCode == Activity.RESULT_OK) {
			 // The pick and camera branches both forward to CropImageActivity for a 612×612 square
			 // saved as temp.jpg, and the crop result returns under CROP_IN_MAIN_ACTIVITY.
			 if(requestCode == Util.REQUEST_PICK_PHOTO){
				 if(data != null){
					 Uri uri = data.getData();
					 Intent intent = new Intent(LauncherActivity.this,CropImageActivity.class); // 切图
					 intent.putExtra("outputX", 612);
					 intent.putExtra("outputY", 612);
					 intent.putExtra("aspectX", 1);
					 intent.putExtra("aspectY", 1);
					 // 判断是否能取得真实路径
					 if(Util.getRealPathFromURI(this, uri) != null){
						 intent.putExtra("image-path", Util.getRealPathFromURI(this, uri));
					 }else{
						 intent.putExtra("image-path", uri.getPath());
					 }
					 intent.putExtra("save-path", AppStorage.getTempSaveDir()+"temp.jpg");
					 startActivityForResult(intent, CROP_IN_MAIN_ACTIVITY);
				 }
			 }else if(requestCode == Util.REQUEST_TAKE_PHOTO){
				 // The captured photo is read from AppStorage.getCameraSaveFile, not from data, so
				 // this branch does not depend on data being non-null.
				 Uri uri  = Uri.fromFile(AppStorage.getCameraSaveFile());
				 Intent intent = new Intent(LauncherActivity.this,CropImageActivity.class); // 切图
				 intent.putExtra("image-path", uri.getPath());
				 intent.putExtra("save-path", AppStorage.getTempSaveDir()+"temp.jpg");
				 intent.putExtra("outputX", 612);
				 intent.putExtra("outputY", 612);
				 intent.putExtra("aspectX", 1);
				 intent.putExtra("aspectY", 1);
				 startActivityForResult(intent, CROP_IN_MAIN_ACTIVITY); 
			 }else if(requestCode == CROP_IN_MAIN_ACTIVITY){
				 if(data!= null){
					 String path = data.getStringExtra("path");
					 // Builds the background from the cropped file, using the current text and
					 // style colors and the same numeric layout values as setInitImage.
					 ThemeEntity entity = new ThemeEntity(this.getPackageName(), "file://"+ path, 
								MyApp.get().getCurrentTextColor(),
								MyApp.get().getCurrentBg().getStyleColor(),
								40, 
								40,
								76, 
								76, 
								Util.getDisplayWidth(this),
								Util.getDisplayWidth(this),10);
						customWriteView.setBackground(entity);
						MyApp application = MyApp.get();
						application.setCurrentBg(entity);
						application.setCurrentTextColor(entity.getBgColor());
						StatUtils.onCustomerThemeChoose(this);
						isSetSelfBg = true;
						// Once a custom background is set, the mark is hidden even for users who
						// have not paid.
						mark.setVisibility(View.INVISIBLE);
				 }
			 }
		 } else {
			 Toast.makeText(this, "Failed", Toast.LENGTH_LONG).show();
		 }
	}
	
	@Override
	protected void onSaveInstanceState(Bundle outState) {
		LOG.dev("", "LauncherAct,onSaveInstanceState");
		// Writes MyApp's state into the bundle, which onCreate hands back to restoreInstanceState
		// after recreation.
		MyApp.get().saveInstanceState(outState, false);
		super.onSaveInstanceState(outState);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		boolean retVal = super.onCreateOptionsMenu(menu);
		// Adds the settings entry as a submenu whose id is MENU_SESTTINGS, the id
		// onOptionsItemSelected matches.
		menu.addSubMenu(0, MENU_SESTTINGS, 0, getResources().getString(R.string.menu_settings));
		return retVal;
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Calls super first and returns its result, whichever item was handled.
		boolean retVal = super.onOptionsItemSelected(item);
		switch (item.getItemId()) {
		case MENU_SESTTINGS:
			Intent intent = new Intent(LauncherActivity.this, SettingActivity.class);
			startActivity(intent);
			break;
		case MENU_GALLERY:
			ElnevioImage.showSavedPics(this, AppStorage.GetMyFileDir());
			break;

		default:
			break;
		}
		return retVal;
	}

	private void handleSendText(Intent intent) {
		String sharedText = intent.getStringExtra(Intent.EXTRA_TEXT);
		// A null EXTRA_TEXT leaves the text as it was.
		if (sharedText != null) {
			setInitText(sharedText);
		}
	}

	/**
	 * Uses the same crop setup as a picked photo, so a shared image ends in the
	 * CROP_IN_MAIN_ACTIVITY branch and becomes the custom background.
	 */
	private void handleSendImage(Intent it) {
		Uri imageUri = (Uri) it.getParcelableExtra(Intent.EXTRA_STREAM);
		if (imageUri != null) {
			LOG.dev(TAG, "handle send iamge");
			 Intent intent = new Intent(LauncherActivity.this,CropImageActivity.class); // 切图
			 intent.putExtra("outputX", 612);
			 intent.putExtra("outputY", 612);
			 intent.putExtra("aspectX", 1);
			 intent.putExtra("aspectY", 1);
			 // 判断是否能取得真实路径
			 if(Util.getRealPathFromURI(this, imageUri) != null){
				 intent.putExtra("image-path", Util.getRealPathFromURI(this, imageUri));
			 }else{
				 intent.putExtra("image-path", imageUri.getPath());
			 }
			 intent.putExtra("save-path", AppStorage.getTempSaveDir()+"temp.jpg");
			 startActivityForResult(intent, CROP_IN_MAIN_ACTIVITY);
		}
	}

	
	private void setViews() {
		 adsLayout = (FrameLayout) findViewById(R.id.adsBanner);
		 topTitleLayout = (FrameLayout) findViewById(R.id.topTitle);
		 customWriteView = (CustomWriteView) findViewById(R.id.custom_panel_box);
		 bottomLayout = (FrameLayout) findViewById(R.id.bottomToolLinear);
		 mark = (ImageView) findViewById(R.id.mark);
		 // Pro users get a hidden mark with no click handler; for others the mark scales from a
		 // 612-wide base, so a 1080-wide display gives a rate of about 1.765 and a size of 240×52
		 // after truncation.
		 if(ActivateUtil.isProPaid(this)){
			 mark.setVisibility(View.INVISIBLE);
		 }else{
			 int displayWidth= Util.getDisplayWidth(this);
			 RelativeLayout.LayoutParams lp=(RelativeLayout.LayoutParams)mark.getLayoutParams();
			 float scaleRate = displayWidth/612f;
			 LOG.dev(TAG, "scaleRate:"+scaleRate);
			 lp.width = (int) (136.0f*scaleRate);
			 lp.height =(int) (30.0f*scaleRate);
			 mark.setLayoutParams(lp);
			 mark.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					ActivateUtil.showUpgradeDialog(LauncherActivity.this, R.string.upgrade_pro_content);
				}
			});
			
		 }
	    // A negative top margin pulls the bottom toolbar up: -30 on displays 320 or less tall and
	    // -13 otherwise, the same rule ShowTitleAndSatusBar applies, while hideTitleAndSatusBar
	    // sets it to 0.
	    if(Util.getDisplayHeight(this) <= 320){
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			params.setMargins(0, -30, 0, 0);
			bottomLayout.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			params.setMargins(0, -13, 0, 0);
			bottomLayout.setLayoutParams(params);
		}
		// A long press opens TextEditActivity, and returning true consumes the event.
		customWriteView.setOnLongClickListener(new View.OnLongClickListener() {
			
			@Override
			public boolean onLongClick(View v) {
				startActivity(new Intent(LauncherActivity.this,TextEditActivity.class));
				StatUtils.onLongClickEdittext(getApplicationContext());
				return true;
			}
		});
		String text = getIntent().getStringExtra("text");
		setInitText(text);
		setInitImage();
		
		// Sets the view width to the display width, the same width the background entities are
		// built with.
		customWriteView.setViewWidth(Util.getDisplayWidth(this));
		
		customWriteView.addTextChangedListener(new TextWatcher() {
			
			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
				
			}
			
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				
			}

			@Override
			public void afterTextChanged(Editable s) {
				// Only empty or whitespace-only text changes the hint color, which becomes the
				// current text color at alpha 128 of 255; -1 is opaque white as an int
				// (0xFFFFFFFF).
				if(s == null || s.toString().trim().length() == 0){
					if(application.getCurrentTextColor() != -1){ //当主题字体颜色不为白色时，hint显示半透明颜色
						customWriteView.getStyleTextView().setHintTextColor(Util.getColorByAlpha(128, application.getCurrentTextColor()));
					}
				}
			}
		});
	}
	
	/**
	 * The first switch adds toFragment into adsBanner and later switches only show it;
	 * fromFragment is hidden, not removed, so both stay attached.
	 */
	public void switchFragment(Fragment fromFragment,Fragment toFragment){
		if(isActivityShowring){
			FragmentManager fgManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fgManager.beginTransaction();
			if (toFragment.isAdded() == false) {
				fragTransaction.hide(fromFragment).add(R.id.adsBanner, toFragment).commitAllowingStateLoss();
			} else {
				fragTransaction.hide(fromFragment).show(toFragment).commitAllowingStateLoss();
			}
		}
	}
	
	/**
	 * Creates the cutify fragment on first use and puts it on the back stack, so the back key in
	 * onKeyDown returns to the main tool fragment.
	 */
	public void switchToCutifyToolFragment(){
		if(cutifyToolFragment == null){
			cutifyToolFragment = (LauncherBottomCutifyToolFragment) Fragment.instantiate(this, LauncherBottomCutifyToolFragment.class.getName());
		}
		FragmentManager fgManager = getSupportFragmentManager();
		FragmentTransaction fragTransaction = fgManager.beginTransaction();
		fragTransaction.setCustomAnimations(R.anim.push_down_in_long, R.anim.push_down_out, R.anim.push_down_in, R.anim.push_down_out);
		fragTransaction.replace(R.id.bottomToolLinear, cutifyToolFragment);
		fragTransaction.addToBackStack(null);
		fragTransaction.commitAllowingStateLoss();
	}
	
	/**
	 * In this file the action-bar flag is cleared only by hideTitleAndSatusBar, which this method
	 * calls after it opens the page, and set again when the back key pops it; with the flag
	 * cleared and a fragment already made, no transaction runs and setStoreOpen is called only for
	 * a non-empty title.
	 */
	public void switchToCutifyToolFragment(PluginEnum category,String title) {
		if(MyApp.get().isActionBarShowing() || cutifyToolFragment == null){
			FragmentManager fgManager = getSupportFragmentManager();
			FragmentTransaction fragTransaction = fgManager.beginTransaction();
			if(cutifyToolFragment == null){
				cutifyToolFragment = (LauncherBottomCutifyToolFragment) Fragment.instantiate(this, LauncherBottomCutifyToolFragment.class.getName());
			}
			cutifyToolFragment.setStoreOpen(category,title); // 跳转主题、字体商店
			fragTransaction.setCustomAnimations(R.anim.push_down_in_long, R.anim.push_down_out, R.anim.push_down_in, R.anim.push_down_out);
			fragTransaction.replace(R.id.bottomToolLinear, cutifyToolFragment);
			fragTransaction.addToBackStack(null);
			fragTransaction.commitAllowingStateLoss();
		}else{
			if(title != null && !title.equals("")){
				cutifyToolFragment.setStoreOpen(category,title);
			}
		}
		hideTitleAndSatusBar();
	}

	private void setInitText(String text) {
		LOG.dev("", "setInitText,text=" + text);
		LOG.dev("", "setInitText,MyAppText=" + MyApp.get().getTextState().text);
		// A non-blank argument wins; otherwise MyApp's saved text is used if it is not null;
		// otherwise the view is left as it was.
		if (text != null && text.trim().length() > 0) {
			customWriteView.getStyleTextView().setText(text);
			customWriteView.onStyleFragmentResumed();
		} else if (MyApp.get().getTextState().text != null) {
			customWriteView.getStyleTextView().setText(MyApp.get().getTextState().text);
			customWriteView.onStyleFragmentResumed();
		}
	}
	
	private void setInitImage() {
		if (getIntent().getData() != null) {
			String path = getIntent().getData().getPath();
			LOG.dev(TAG, path);
			if (path.toString() == null || path.toString().equals("")) {
				return;
			}
			ThemeEntity entity = new ThemeEntity(this.getPackageName(), "file://"+ path, getResources().getColor(R.color.default_bgfont),
					getResources().getColor(R.color.default_style_color), 40, 40, 76, 76, Util
							.getDisplayWidth(this), Util.getDisplayWidth(this),10);
			customWriteView.setBackground(entity);
			MyApp.get().setCurrentBg(entity);
		} else {
			LOG.dev(TAG, " intent null when initImage");
		}

	}

	/**
	 * Does the same as the method above for a given intent, such as the one passed to onNewIntent.
	 */
	private void setInitImage(Intent intent) {
		if (intent.getData() != null) {
			String path = intent.getData().getPath();
			if (path.toString() == null || path.toString().equals("")) {
				return;
			}
			ThemeEntity entity = new ThemeEntity(this.getPackageName(), "file://"+ path, getResources().getColor(R.color.default_bgfont),
					getResources().getColor(R.color.default_style_color), 40, 40, 76, 76, Util.getDisplayWidth(this),
					Util.getDisplayWidth(this),10);
			customWriteView.setBackground(entity);
			MyApp.get().setCurrentBg(entity);
		}
	}

	public void onNextButtonClick() {
		// Hides the edit button and rect before drawing, so they do not appear in the bitmap; the
		// handler shows them again on the next resume.
		customWriteView.getStyleTextView().setVisibleEditBtnAndBgRect(false);
		drawTextToImage();
		StickerActivity.isNeedDestory = false;
		Intent intent = new Intent(this, StickerActivity.class);
		intent.putExtra("isSetSelfBg", isSetSelfBg);
		startActivity(intent);
		// Records whether the text view was moved since the last resume.
		if(customWriteView.isTextViewMoved){
			StatUtils.isTextviewMoved(this,"YES");
			LOG.dev(TAG, "text moved");
		}else{
			StatUtils.isTextviewMoved(this,"NO");
			LOG.dev(TAG, "text not moved");
		}
			
	}
	public void drawTextToImage() {
		// For non-blank text, the old bitmap is dropped and the text view, with its content, font
		// and background, is drawn into a new ARGB_8888 bitmap of the view's size; for blank text
		// the bitmap is only cleared, so no stale image is left.
		if(customWriteView.getStyleTextView().getText() != null && customWriteView.getStyleTextView().getText().toString().trim().length() > 0){
			customWriteView.getStyleTextView().setBackgroundResource(0); //当输入有文本信息时，去除背景虚线
			try{
			if(application.getTextBmp() != null)
				application.setTextBmp(null);
			}catch(Exception e){
				e.printStackTrace();
			}
			try {
				// A view that has not been laid out has a width or height of 0, which makes
				// createBitmap throw; the catch then leaves MyApp's text bitmap null.
				Bitmap bp = Bitmap.createBitmap(customWriteView.getStyleTextView().getWidth(), customWriteView.getStyleTextView().getHeight(), Bitmap.Config.ARGB_8888); // 设置图片宽高
				Canvas canvas = new Canvas(bp);
				customWriteView.getStyleTextView().draw(canvas);
				application.setTextBmp(bp); // 把内容、字体、背景绘制到一张图片上
			} catch (Exception e) {
				e.printStackTrace();
			}
		}else{
			if(application.getTextBmp() != null)
				application.setTextBmp(null);
		}
	}

	/**
	 * 移除Fragment, 返回刚开始的布局
	 */
	public void PopBack() {
		int back = getSupportFragmentManager().getBackStackEntryCount();
		// Pops only when at least one entry exists; unlike the back key, it does not show the
		// title bar again.
		if (back >= 1) {
			getSupportFragmentManager().popBackStack();
		}
	}
	
	public void hideTitleAndSatusBar(){
		// Goes fullscreen, hides the title and ads, drops the toolbar margin to 0 and clears the
		// MyApp flag that onResume checks.
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		topTitleLayout.setVisibility(View.GONE);
		adsLayout.setVisibility(View.GONE);
		RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
		params.setMargins(0, 0, 0, 0);
		bottomLayout.setLayoutParams(params);
		MyApp.get().setActionBarShowing(false);
	}
	
	public void ShowTitleAndSatusBar(){
		getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
		topTitleLayout.setVisibility(View.VISIBLE);
		// Ads appear only on displays taller than 480, matching the handler's rule.
		if(Util.getDisplayHeight(this) <= 480){
			adsLayout.setVisibility(View.GONE);
		}else{
			adsLayout.setVisibility(View.VISIBLE);
		}
		if(Util.getDisplayHeight(this) <= 320){
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			params.setMargins(0, -30, 0, 0);
			bottomLayout.setLayoutParams(params);
		}else{
			RelativeLayout.LayoutParams params  = (RelativeLayout.LayoutParams) bottomLayout.getLayoutParams();
			params.setMargins(0, -13, 0, 0);
			bottomLayout.setLayoutParams(params);
		}
		MyApp.get().setActionBarShowing(true);
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The back key tries three things in order: close the theme popup, pop a fragment and
			// restore the bars, or handle the two-press exit.
			boolean isPopupWindowsShow = ThemeDetailsPopupWindowMain.isShow; // 主题框展示
			if (isPopupWindowsShow) {
				ThemeDetailsPopupWindowMain.dismiss(); // 取消显示的主题框
			} else {
				int Count = getSupportFragmentManager().getBackStackEntryCount(); // 获取回退栈中的数量
				if (Count >= 1) {
					getSupportFragmentManager().popBackStack();
					ShowTitleAndSatusBar();
				} else {
					// A second press within the five-second window finishes all activities, then
					// kills the process from a background thread after a 300 ms sleep.
					if (backClickTime == 1) {
						ActivityController.finishAllActivitys();
						new Thread(new Runnable() {
							public void run() {
								try {
									Thread.sleep(300);
									android.os.Process.killProcess(android.os.Process.myPid());
								} catch (InterruptedException e) {
									e.printStackTrace();
								}
							}
						}).start();
						backClickTime = 0;
					} else {
						Toast.makeText(this, R.string.back_confirm, Toast.LENGTH_SHORT).show();
						backClickTime++;
						Timer resetTimer = new Timer();// 创建定时器
						resetTimer.schedule(new TimerTask() {
							public void run() {
								backClickTime = 0;
							}
						}, 5000);
					}
				}
			}
			// Returning true consumes the back key, so the default finish never runs; the search
			// key is swallowed the same way.
			return true;

		} else if (keyCode == KeyEvent.KEYCODE_SEARCH) {

			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	
	public CustomWriteView getCustomWriteView(){
		return customWriteView;
	}
	

	private void testNewVersionAndRateMe() {
		String currentVersion = MobclickAgent.getConfigParams(this, "current_version");
		 int currentVersinInt = 0;
		 try {
			 // A missing or non-numeric remote value makes parseInt throw NumberFormatException,
			 // which leaves the value at 0.
			 currentVersinInt = Integer.parseInt(currentVersion) ; 
		} catch (NumberFormatException e) {
			
		}
		 countPre = getSharedPreferences("startCount", MODE_PRIVATE);
		// A remote version that differs from the stored one resets the show count, so each new
		// remote version gets up to three prompts.
		if(countPre.getInt("current_version", 0) != currentVersinInt){
			countPre.edit().putInt("version_count", 0).commit();
		}
		int newVersionShowCount = countPre.getInt("version_count", 0);
		 // Stays at MAX_VALUE if the package info cannot be read, so the comparison below fails
		 // and no update prompt appears.
		 int versionCode=Integer.MAX_VALUE;// 获取不到本地版本号时不提示升级
		try {
			// 获取当前版本号
			PackageInfo pinfo = this.getPackageManager().getPackageInfo(
					this.getPackageName(), PackageManager.GET_CONFIGURATIONS);
			versionCode =pinfo.versionCode; 
			
		} catch (PackageManager.NameNotFoundException e) {
		}
		// Example: installed 12 and remote 13 show the dialog on three launches as the count goes
		// 0, 1, 2 to 3; on the fourth launch the count is 3 and the rating dialog path runs
		// instead.
		if ((newVersionShowCount <3) && (versionCode < currentVersinInt)) {
			AlertDialog.Builder aboutDailog = new AlertDialog.Builder(this);
			aboutDailog.setTitle(getResources().getString(R.string.update_title));
			aboutDailog.setMessage(getResources().getString(R.string.update_content));
			aboutDailog.setPositiveButton(getResources().getString(R.string.str_btn_ok),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							CommentUtils.searchInMarket(LauncherActivity.this, getPackageName());
						}
					}).setNegativeButton(
					getResources().getString(R.string.str_btn_cancel),
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int which) {
							dialog.dismiss();
						}
					});
			aboutDailog.show();
			countPre.edit().putInt("version_count", ++newVersionShowCount).commit();
			// 把当前版本号保存到本地，用以判断升级次数
			countPre.edit().putInt("current_version", currentVersinInt).commit();
		} else {
			try {
				// The rating dialog gets the same preferences; a missing string resource is caught
				// and printed.
				CommentUtils.showMarketRatingDialog(this, countPre, getString(R.string.str_title_invite),
						getString(R.string.str_mes_invite), getString(R.string.str_btn_ok), getString(R.string.str_btn_cancel));
			} catch (Resources.NotFoundException e) {
				e.printStackTrace();
			}
		}
	}
}
