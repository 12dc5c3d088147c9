/*
 * Runs the plugin store screen: a swipeable flow of pages with theme, font, sticker and app lists,
 * in-app purchase buttons, a photo upload entry and an optional details pop-up for one pushed
 * plugin. onCreate reads the intent extras, picks the starting page, wires the views, starts
 * billing and builds the static handler, and then calls initDate. initDate loads the store data on
 * a worker thread, builds the adapters and posts SETADAPTER, so the list views are attached on the
 * main thread. onResume posts REFRESHVIEW to update the purchase badges. Upload chains photo pick,
 * crop and upload through onActivityResult, and IabUtil's helper gets the first look at every
 * result.
 */
package com.lorvolia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.cropimage.UploadActivity;
import com.lorvolia.data.adapter.FlowAdapter;
import com.lorvolia.data.adapter.StoreAppListAdapter;
import com.lorvolia.data.adapter.StoreListAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.viewflow.OnViewSwitchListener;
import com.lorvolia.viewflow.TitleFlowIndicator;
import com.lorvolia.viewflow.ViewFlow;
import com.lorvolia.views.ThemeDetailsPopupWindow;

import java.util.List;

@SuppressLint("HandlerLeak")
public class StoreActivity extends Activity implements View.OnClickListener {
	public static final String TAG = StoreActivity.class.getSimpleName();
	private ListView listViewFont;
	private ListView listViewTheme;
	private ListView listViewSticker;
	private ListView listViewApp;
	private PluginEnum category;
	private String limitPluginName;
	private TitleFlowIndicator indicator;
	private ViewFlow viewFlow;
	/**
	 * Message codes for the handler. REFRESHVIEW updates the purchase badges and the
	 * upgrade/feedback swap, SETADAPTER attaches the built adapters, REFRESHVIEWADAPTER attaches
	 * them and then notifies them, and SHOW_LIMITE_PLUGIN opens the details pop-up.
	 */
	public static final int REFRESHVIEW = 0;
	public static final int REFRESHVIEWADAPTER = 1;
	public static final int SETADAPTER = 2;
	public static final int SHOW_LIMITE_PLUGIN = 3;

	/**
	 * Static, so they are shared by every instance of the screen. initDate's worker thread assigns
	 * them, and addPushPulginToList may insert at the front of them.
	 */
	private static List<PluginTO> pluginTOListTheme, pluginTOListFont, pluginTOListSticker, pluginTOListApp;

	/**
	 * Reassigned by each onCreate. It is created on the main thread, so messages that initDate's
	 * worker thread posts through it are handled on the UI thread.
	 */
	public static Handler handler;

	/**
	 * Each adapter stays null when its list is null or empty, which is why every handler case
	 * checks for null before using it.
	 */
	private StoreListAdapter fontsListAdapter, stickersListAdapter, themesListAdapter;
	private StoreAppListAdapter appListAdapter;

	/**
	 * Taken from the intent. It decides both the delayed pop-up and whether the pushed plugin is
	 * inserted into a list.
	 */
	private boolean isShowLimitedPlugin = false;

	RelativeLayout upgradeLayout;
	RelativeLayout feedbackLayout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_store);
		// The extra must hold the exact name of a PluginEnum constant, because valueOf throws
		// IllegalArgumentException for any other text. Null or empty leaves category null, and
		// initFlow treats that as a plain store entry.
		String extras = getIntent().getStringExtra("plugin_extras");
		if (extras != null && !extras.equals("")) {
			category = PluginEnum.valueOf(extras);
		}
		isShowLimitedPlugin = getIntent().getBooleanExtra("isShowLimitedPlugin", false);
		limitPluginName = getIntent().getStringExtra("limitPluginName");
		// Runs after category is parsed because initFlow uses it to choose the starting page.
		initFlow();
		setView();
		IabUtil.get(this).iabInit();
		// Must exist before initDate starts and before onResume posts to it; otherwise the sends
		// would fail with a null handler.
		handler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case REFRESHVIEW:
					// This case only ever makes badges visible and never hides them again.
					if (ActivateUtil.isProPaid(StoreActivity.this)) {
						findViewById(R.id.purchased_basic).setVisibility(View.VISIBLE);
					}
					if (ActivateUtil.isProductPaid(StoreActivity.this, IabUtil.SKU_THEME_PLAN)) {
						findViewById(R.id.purchased_theme).setVisibility(View.VISIBLE);
					}
					if (ActivateUtil.isProductPaid(StoreActivity.this, IabUtil.SKU_FONT_PLAN)) {
						findViewById(R.id.purchased_font).setVisibility(View.VISIBLE);
					}
					if (ActivateUtil.isProductPaid(StoreActivity.this, IabUtil.SKU_STICKER_PLAN)) {
						findViewById(R.id.purchased_sticker).setVisibility(View.VISIBLE);
					}
					// The ultimate plan swaps the upgrade area for the feedback area, matching the
					// initial state that setView sets.
					if (ActivateUtil.isProductPaid(StoreActivity.this, IabUtil.SKU_ULTIMATE_PLAN)) {
						findViewById(R.id.purchased_ultimate).setVisibility(View.VISIBLE);
						feedbackLayout.setVisibility(View.VISIBLE);
						upgradeLayout.setVisibility(View.INVISIBLE);
					} else {
						feedbackLayout.setVisibility(View.INVISIBLE);
						upgradeLayout.setVisibility(View.VISIBLE);
					}
					break;
				case REFRESHVIEWADAPTER:
					if (fontsListAdapter != null) {
						listViewFont.setAdapter(fontsListAdapter);
					}
					if (themesListAdapter != null) {
						listViewTheme.setAdapter(themesListAdapter);
					}
					if (stickersListAdapter != null) {
						listViewSticker.setAdapter(stickersListAdapter);
					}
					if (appListAdapter != null) {
						listViewApp.setAdapter(appListAdapter);
					}
					if (fontsListAdapter != null) {
						fontsListAdapter.notifyDataSetChanged();
					}
					if (themesListAdapter != null) {
						themesListAdapter.notifyDataSetChanged();
					}
					if (stickersListAdapter != null) {
						stickersListAdapter.notifyDataSetChanged();
					}
					if (appListAdapter != null) {
						appListAdapter.notifyDataSetChanged();
					}
					break;
				case SETADAPTER:
					if (fontsListAdapter != null) {
						listViewFont.setAdapter(fontsListAdapter);
					}
					if (themesListAdapter != null) {
						listViewTheme.setAdapter(themesListAdapter);
					}
					if (stickersListAdapter != null) {
						listViewSticker.setAdapter(stickersListAdapter);
					}
					if (appListAdapter != null) {
						listViewApp.setAdapter(appListAdapter);
					}
					break;
				case SHOW_LIMITE_PLUGIN:
					// The pop-up opens only when the named plugin is known and not yet installed.
					// A missing limitPluginName lookup that returns null shows nothing.
					PluginTO limiTO = PluginDataCenter.getInstance().getPluginByPackageName(limitPluginName);
					LOG.dev("zsw", "isShowLimitedPlugin:" + isShowLimitedPlugin);
					LOG.dev("zsw", "limiTO:" + limiTO);
					if (limiTO != null && !PluginDataCenter.getInstance().checkInstall(limiTO)) {
						try {
							ThemeDetailsPopupWindow.showWindow(StoreActivity.this, findViewById(R.id.storeMain),
									limiTO, category);
						} catch (WindowManager.BadTokenException e) {
							LOG.dev(TAG, e.toString());
							e.printStackTrace();
						}
					}
					break;
				}
				super.handleMessage(msg);
			}
		};

		initDate();
		ActivityController.add(this);
		// The message is posted with a 400 ms delay instead of running inline, so the pop-up is
		// attempted only after onCreate has returned.
		if (isShowLimitedPlugin) {
			Message msg = new Message();
			msg.what = SHOW_LIMITE_PLUGIN;
			handler.sendMessageDelayed(msg, 400L);
		}
	}

	/**
	 * Store data is fetched off the main thread. The pushed plugin is inserted before the adapters
	 * are built so that it shows first, and SETADAPTER is sent even when no adapter was built.
	 */
	private void initDate() {
		Thread t = new Thread(new Runnable() {

			@Override
			public void run() {
				pluginTOListTheme = PluginDataCenter.getInstance().getStoreData(PluginEnum.THEME);
				pluginTOListFont = PluginDataCenter.getInstance().getStoreData(PluginEnum.FONT);
				pluginTOListSticker = PluginDataCenter.getInstance().getStoreData(PluginEnum.STICKER);
				pluginTOListApp = PluginDataCenter.getInstance().getStoreData(PluginEnum.APP);
				addPushPulginToList();

				if (pluginTOListTheme != null && pluginTOListTheme.size() > 0) {
					themesListAdapter = new StoreListAdapter(pluginTOListTheme, StoreActivity.this, PluginEnum.THEME);
				}
				if (pluginTOListFont != null && pluginTOListFont.size() > 0) {
					fontsListAdapter = new StoreListAdapter(pluginTOListFont, StoreActivity.this, PluginEnum.FONT);
				}
				if (pluginTOListSticker != null && pluginTOListSticker.size() > 0) {
					stickersListAdapter = new StoreListAdapter(pluginTOListSticker, StoreActivity.this,
							PluginEnum.STICKER);
				}
				if (pluginTOListApp != null && pluginTOListApp.size() > 0) {
					appListAdapter = new StoreAppListAdapter(pluginTOListApp, StoreActivity.this, PluginEnum.APP);
				}
				Message msg = new Message();
				msg.what = SETADAPTER;
				StoreActivity.handler.sendMessage(msg);
			}
		});
		t.start();
	}

	/**
	 * Only the THEME, FONT and STICKER types are handled; an APP or any other type is ignored. The
	 * plugin is added only if its package is not already known to the data center and the list
	 * does not already contain it, as judged by PluginTO.equals. The matching list must be
	 * non-null and modifiable, because add is called without a check.
	 */
	private void addPushPulginToList() {
		if (isShowLimitedPlugin) {
			PluginTO limiTO = PluginDataCenter.getInstance().getPushPluginTONotication();

			if (limiTO != null
					&& PluginDataCenter.getInstance().getPluginByPackageName(limiTO.packageName) == null) {
				switch (limiTO.type) {
				case THEME:
					if (!pluginTOListTheme.contains(limiTO)) {
						pluginTOListTheme.add(0, limiTO);
					}
					break;
				case FONT:
					if (!pluginTOListFont.contains(limiTO)) {
						pluginTOListFont.add(0, limiTO);
					}
					break;
				case STICKER:
					if (!pluginTOListSticker.contains(limiTO)) {
						pluginTOListSticker.add(0, limiTO);
					}
					break;
				}
			}
		}
	}

	/**
	 * Registers this activity as the click listener for the purchase, back, activate and upload
	 * buttons. The upload button is hidden when Util.getDisplayHeight returns 480 or less.
	 */
	private void setView() {
		findViewById(R.id.pro_basic).setOnClickListener(this);
		findViewById(R.id.pro_font).setOnClickListener(this);
		findViewById(R.id.pro_theme).setOnClickListener(this);
		findViewById(R.id.pro_ultimate).setOnClickListener(this);
		findViewById(R.id.pro_sticker).setOnClickListener(this);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnActive).setOnClickListener(this);
		findViewById(R.id.btnUpload).setOnClickListener(this);
		if(Util.getDisplayHeight(this)<=480){
			findViewById(R.id.btnUpload).setVisibility(View.GONE);
		}
		listViewTheme = (ListView) findViewById(R.id.listViewTheme);
		listViewFont = (ListView) findViewById(R.id.listViewFont);
		listViewSticker = (ListView) findViewById(R.id.listViewSticker);
		listViewApp = (ListView) findViewById(R.id.listViewApp);
		upgradeLayout = (RelativeLayout) findViewById(R.id.upgradeLay);
		feedbackLayout = (RelativeLayout) findViewById(R.id.feedbackLay);
		if (ActivateUtil.isProductPaid(this, IabUtil.SKU_ULTIMATE_PLAN)) {
			feedbackLayout.setVisibility(View.VISIBLE);
			upgradeLayout.setVisibility(View.INVISIBLE);
		} else {
			feedbackLayout.setVisibility(View.INVISIBLE);
			upgradeLayout.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Maps the category to a start page and marks that category as read. Null goes to page 1 and
	 * records the store entry; THEME goes to 1, FONT to 2, STICKER to 3, APP to 4, and UPGRADE or
	 * any other value goes to 0. For example, plugin_extras "FONT" opens page 2 and marks fonts
	 * read.
	 */
	private void initFlow() {
		indicator = (TitleFlowIndicator) findViewById(R.id.viewflowindic);
		viewFlow = (ViewFlow) findViewById(R.id.viewflow);
		FlowAdapter flow_adapter = new FlowAdapter(this);
		if (category == null) {
			PluginDataCenter.getInstance().setEnteredStore();
			viewFlow.setAdapter(flow_adapter, 1);
		} else {
			switch (category) {
			case THEME:
				viewFlow.setAdapter(flow_adapter, 1);
				PluginDataCenter.getInstance().markPluginAsRead(PluginEnum.THEME);
				break;
			case FONT:
				PluginDataCenter.getInstance().markPluginAsRead(PluginEnum.FONT);
				viewFlow.setAdapter(flow_adapter, 2);
				break;
			case STICKER:
				PluginDataCenter.getInstance().markPluginAsRead(PluginEnum.STICKER);
				viewFlow.setAdapter(flow_adapter, 3);
				break;
			case APP:
				PluginDataCenter.getInstance().markPluginAsRead(PluginEnum.APP);
				viewFlow.setAdapter(flow_adapter, 4);
				break;
			case UPGRADE:
				viewFlow.setAdapter(flow_adapter, 0);
				break;
			default:
				viewFlow.setAdapter(flow_adapter, 0);
				break;
			}
		}

		indicator.setTitleProvider(flow_adapter);
		viewFlow.setFlowIndicator(indicator);
		// The listener is empty, so switching pages triggers nothing here.
		viewFlow.setOnViewSwitchListener(new OnViewSwitchListener() {

			@Override
			public void onSwitched(View view, int position) {
			}
		});
	}

	@Override
	protected void onResume() {
		StatUtils.onResume(this);

		// Posted on every resume, so the badges reflect purchases made while the screen was away.
		Message msg = new Message();
		msg.what = REFRESHVIEW;
		handler.sendMessage(msg);
		LOG.dev(TAG, "store onresume");
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		super.onDestroy();
	}

	/**
	 * Does nothing until initFlow has assigned viewFlow.
	 */
	public void setFlowPositon(int positon) {
		if (viewFlow != null) {
			viewFlow.setSelection(positon);
		}
	}

	/**
	 * Basic and ultimate first check whether they are already paid and show a toast instead of
	 * buying. Theme, font and sticker start a subscription purchase directly.
	 */
	@Override
	public void onClick(View v) {
		
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			return;
		case R.id.btnUpload:
			//first time show
			if (MyApp.get().isShowUploadDialog()){
				Util.pickPhoto(this);
			}else{			
			String message = getResources().getString(R.string.dialog_upload_content);
			AlertDialog.Builder aboutDailog = new AlertDialog.Builder(this);
			aboutDailog.setTitle(getResources().getString(R.string.dialog_upload_title));
			aboutDailog.setMessage(message);
			aboutDailog.setPositiveButton(R.string.start_, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int whichButton) {
							Util.pickPhoto(StoreActivity.this);
							MyApp.get().setShowUploadDialog(true);
							dialog.dismiss();
						}
					})
					.setNegativeButton(R.string.no_thanks_, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							
							dialog.dismiss();
						}
					});
			aboutDailog.show();
			}
			return;
		case R.id.pro_basic:
			if(ActivateUtil.isProductPaid(this, IabUtil.SKU_PRO_VERSION)){
				Toast.makeText(StoreActivity.this, R.string.alread_paid, Toast.LENGTH_LONG).show();
				return;
			}
			IabUtil.get(this).buyProPlan(IabUtil.SKU_PRO_VERSION);
			return;
		case R.id.pro_theme:
			IabUtil.get(this).buySubsPlan(IabUtil.SKU_THEME_PLAN);
			return;
		case R.id.pro_font:
			IabUtil.get(this).buySubsPlan(IabUtil.SKU_FONT_PLAN);
			return;
		case R.id.pro_sticker:
			IabUtil.get(this).buySubsPlan(IabUtil.SKU_STICKER_PLAN);
			return;
		case R.id.pro_ultimate:
			if (ActivateUtil.isProductPaid(this, IabUtil.SKU_ULTIMATE_PLAN)) {
				Toast.makeText(StoreActivity.this, R.string.alread_paid, Toast.LENGTH_LONG).show();
			} else {
				IabUtil.get(this).buyProPlan(IabUtil.SKU_ULTIMATE_PLAN);
			}
			return;
		case R.id.btnActive:
			// Pro users are sent to feedback. Everyone else is counted by StatUtils and sent to
			// the billing upgrade flow.
			if(ActivateUtil.isProPaid(this)){
				Intent intent = new Intent(StoreActivity.this,FeedBackActivity.class);
				startActivity(intent);
			}else{	
				StatUtils.onUpgradeBtnClick(getApplicationContext());
				IabUtil.get(this).goUpgradeByIAB();
			}
			return;
		}
	}

	/**
	 * Static source path of the last picked photo. It is set before the crop screen starts.
	 */
	public static String savePath;
	private final int CROP_IN_STORE = 10002;

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);

		// handleActivityResult returns true when it consumed a billing result. Only results it did
		// not consume go on to the photo flow and to super.
		if (!IabUtil.get(getApplicationContext()).mHelper.handleActivityResult(requestCode, resultCode, data)) {
			// choose photo
			if (resultCode == Activity.RESULT_OK) {

				if (requestCode == Util.REQUEST_PICK_PHOTO) {
					// A null result returns early, which also skips the super call at the end.
					if (data == null) {
						return;
					}
					Uri uri = data.getData();
					Log.v(TAG, "path:" + uri.getPath());
					Intent intent = new Intent(this, CropImageActivity.class);
					// Asks the crop screen for a 612 by 612 output with a 1:1 aspect ratio.
					intent.putExtra("outputX", 612);
					intent.putExtra("outputY", 612);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					// The resolved file path is preferred; if it cannot be resolved, the raw URI
					// path is used instead. The path is resolved twice, once to test it and once
					// to store it.
					if (Util.getRealPathFromURI(this, uri) != null) {
						savePath = Util.getRealPathFromURI(this, uri);
					} else {
						savePath = uri.getPath();

					}

					intent.putExtra("image-path", savePath);
					intent.putExtra("ischecksize", true);
					// Every crop writes to the same temp.jpg, so each crop overwrites the one
					// before.
					intent.putExtra("save-path", AppStorage.getTempSaveDir() + "temp.jpg");
					startActivityForResult(intent, CROP_IN_STORE);
				} else if (requestCode == CROP_IN_STORE) {
					// The crop screen returns the output path in the "path" extra, and that path
					// is passed on to the upload screen. Here data is used without a null check.
					String path = data.getStringExtra("path");
					Intent intent = new Intent(this, UploadActivity.class);
					intent.putExtra("image-path", path);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					startActivity(intent);
				}
			}
			
			super.onActivityResult(requestCode, resultCode, data);
		} else {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		}
	}

	/**
	 * Launches the plugin package's MainActivity by its explicit class name. Any failure, such as
	 * the package not being installed, is logged and swallowed.
	 */
	public void goActivatePlugin(String packageName) {
		Intent intent;
		try {
			intent = new Intent();
			intent.putExtra("isNeedFinish", true);
			intent.setClassName(packageName, "com.lorvolia.plugin.MainActivity");
			startActivity(intent);
		} catch (Exception e) {
			LOG.dev(TAG, "", e);
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean isConsume;
		// Back first closes an open details pop-up and consumes the key. Every other key, and back
		// with no pop-up open, gets the default handling.
		if (keyCode == KeyEvent.KEYCODE_BACK && ThemeDetailsPopupWindow.isShow) {
			ThemeDetailsPopupWindow.dismiss();
			isConsume = true;
		} else {
			isConsume = super.onKeyDown(keyCode, event);
		}
		return isConsume;
	}

}
