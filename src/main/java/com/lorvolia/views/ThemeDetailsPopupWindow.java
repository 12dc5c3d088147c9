/*
 * Shows a full-screen popup for one plugin, with a pager of screenshots, a description and a set
 * of action buttons (install, buy, uninstall, use now, Google Play) chosen from the plugin's
 * install, payment and free state. All state is static: showWindow stores the activity, plugin and
 * category, inflates the layout and calls initWindow, which looks up the views, registers a
 * DownloadBroadcastReceiver for the plugin's broadcast action and wires the listeners. Download
 * progress comes back through that receiver, which updates the progress layer and swaps buttons as
 * START, PROGRESS, FAIL and SUCC statuses arrive. dismiss unregisters the receiver and closes the
 * window, and isShow stops a second showWindow from replacing an open popup. Counters kept by the
 * app object trigger an upgrade dialog on certain previews and free downloads.
 */
package com.lorvolia.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.provider.Settings.Secure;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.DownloadService;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.jakewharton.android.viewpagerindicator.ImagePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.text.DecimalFormat;
import java.util.List;
import java.util.Locale;

@SuppressLint("DefaultLocale")
public class ThemeDetailsPopupWindow {
	public static final String TAG = ThemeDetailsPopupWindow.class
			.getSimpleName();
	/**
	 * Unregisters the receiver before closing so later download broadcasts no longer touch this
	 * popup's views; it relies on ct and window having been set by showWindow. An unregister
	 * failure is logged and swallowed, and receiver is cleared only when unregistering succeeded.
	 */
	public static void dismiss() {

		if (receiver != null){
			try{
				ct.unregisterReceiver(receiver);
				receiver  = null;
			}catch(Exception e){
				Log.d(TAG,e.toString());
			}
				
		}
		isShow = false;
		window.dismiss();
		window.setFocusable(false);
	}

	/**
	 * The view fields are static and are overwritten by each showWindow, so only the most recent
	 * popup's views can be reached.
	 */
	private static View view;
	private static ViewPager viewPager;
	private static ImagePageIndicator imagePageIndicator;
	private static PopupWindow window;
	/**
	 * Read by every listener and by the receiver, so it must be assigned before initWindow runs.
	 */
	static PluginTO plugin;
	private static DownloadBroadcastReceiver receiver;
	private static RelativeLayout progressLay;
	private static ProgressBar progress;
	private static Button btnStop;
	private static TextView downLoadSize;
	private static TextView downLoadIndex;
	private static RelativeLayout btn_usernow;
	private static RelativeLayout btn_googlepay;
	static  RelativeLayout btn_install;
	private static RelativeLayout btn_uninstall;
	private static RelativeLayout btn_pay;
	private static PluginEnum pluginCategory;
	public static boolean isShow;
	private static TextView price_tv;
	private static TextView install_tv;
	/**
	 * Button widths in pixels, set in initWindow from 100dp and 150dp; the narrow one is used when
	 * the Google Play button shares the row, the wide one when it does not.
	 */
	static int nomarlWidth;
	static int longerWidth;
	/**
	 * Context for dialogs, intents, toasts and receiver registration.
	 */
	static Activity ct;
	/**
	 * Set by the stop button so a START broadcast arriving afterwards does not re-show the
	 * progress layer; download() clears it again.
	 */
	static boolean isCancle;
	static boolean isDownloadFromMarket = false;// 是否从market下载的

	/**
	 * Returns at once while a popup is open. ct, pluginCategory and plugin must be stored before
	 * initWindow because it reads all three.
	 */
	@SuppressLint("DefaultLocale") public static void showWindow(final Activity act,
			View parentView, final PluginTO pluginTo,PluginEnum category) {
		if (!isShow) {
			isShow = true;
			LayoutInflater inflater = LayoutInflater.from(act);
			view = inflater.inflate(R.layout.popup_themedetail, null);
			ct = act;
			pluginCategory = category;
			plugin = pluginTo;
			// Allows one upgrade dialog again for each newly opened popup.
			isShowUpgradeDialog = false;// 详情页面重启就置为false
			initWindow();
			window = new PopupWindow(view, LayoutParams.MATCH_PARENT,
					LayoutParams.MATCH_PARENT, true);
			window.setFocusable(false);
			window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setFocusable(true);
			window.setOutsideTouchable(false);
			// Clears isShow however the window closes, so the popup can be opened again.
			window.setOnDismissListener(new OnDismissListener() {
				public void onDismiss() {
					ThemeDetailsPopupWindow.isShow = false;
				}
			});
			View close = view.findViewById(R.id.btnClose);
			close.setOnClickListener(new OnClickListener() {

				public void onClick(View v) {
					dismiss();
				}
			});
			
			// The interval comes from a remote config parameter; a missing or non-numeric value
			// makes parseInt throw NumberFormatException, and zero or negative values also fall
			// back to 7, which keeps the modulo below from dividing by zero.
			int showPreviewNum;
			try{
				showPreviewNum = Integer.parseInt(MobclickAgent.getConfigParams(ct, "show_preview_num"));
				LOG.dev(TAG, "showpreviewnum:" + showPreviewNum);
			}catch(NumberFormatException e){
				showPreviewNum = 7;
				e.printStackTrace();
			}
			if (showPreviewNum <= 0){
				showPreviewNum = 7;
			}
			// The count is tested before it is incremented, so it reflects earlier previews: with
			// interval 7 and a stored count of 14, 14 % 7 == 0 shows the dialog and the count
			// becomes 15. Passing false means cancelling the dialog only closes it.
			if (!ActivateUtil.isProductPaid(ct, plugin)
					&& MyApp.get().getShowPluginPreviewNum() > 0
					&& (MyApp.get().getShowPluginPreviewNum() % showPreviewNum == 0)) {// 预览次数每达到showPreviewNum的倍数就弹出升级
				showUpgradeDialog(false);
			}
			MyApp.get().addShowPluginPreviewNum();
		}

	}
	
	/**
	 * Chooses the adapter by category: sticker plugins get four images per page, everything else
	 * one. It then finds the views, registers the receiver, picks the visible buttons from the
	 * plugin's state and finally restores the progress layer if a download is already running.
	 */
	private static void initWindow() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		if (pluginCategory.equals(PluginEnum.STICKER)) {
			viewPager.setAdapter(new StickerPageAdapter(plugin.getSnapshots()));// 绑定viewpager的适配器
		} else {
			viewPager.setAdapter(new BgsPageAdapter(plugin.getSnapshots()));// 绑定viewpager的适配器
		}
		
		imagePageIndicator = (ImagePageIndicator) view
				.findViewById(R.id.pageIndicator);

		Drawable normalDrawable = ct.getResources().getDrawable(
				R.drawable.indicator_image_normal);
		Drawable checkedDrawable = ct.getResources().getDrawable(
				R.drawable.indicator_image_selected);
		imagePageIndicator.setNormalImage(normalDrawable);
		imagePageIndicator.setCheckeImage(checkedDrawable);

		// Both dot states are 8dp square and 5dp apart; the padding is given in raw pixels.
		float nWidth = Util.dip2px(ct, 8);
		float nHeight = Util.dip2px(ct, 8);
		float cWidth = Util.dip2px(ct, 8);
		float cHeight = Util.dip2px(ct, 8);
		float itemSpace = Util.dip2px(ct, 5);

		imagePageIndicator.setImagesize(nWidth, nHeight,
				cWidth, cHeight);
		imagePageIndicator.setPadding(10, 10, 10, 10);
		imagePageIndicator.setItemSpace(itemSpace);

		imagePageIndicator.setViewPager(viewPager);
		imagePageIndicator.setOnPageChangeListener(new PageChangeLisener());

		progressLay = (RelativeLayout) view
				.findViewById(R.id.progressLayer);

		progress = (ProgressBar) view.findViewById(R.id.progress);
		btnStop = (Button) view.findViewById(R.id.btn_stop);
		downLoadSize = (TextView) view
				.findViewById(R.id.downloadsize);
		downLoadIndex = (TextView) view
				.findViewById(R.id.downloadIndex);
		// With a maximum of 100, the percentages computed here and in the receiver can be passed
		// straight to setProgress.
		progress.setMax(100);
		// 购买按钮
		btn_googlepay = (RelativeLayout) view
				.findViewById(R.id.btn_googlepay);
		btn_install = (RelativeLayout) view
				.findViewById(R.id.btn_install);
		btn_pay = (RelativeLayout) view.findViewById(R.id.btn_pay);
		btn_uninstall = (RelativeLayout) view
				.findViewById(R.id.btn_uninstall);
		btn_usernow = (RelativeLayout) view
				.findViewById(R.id.btn_usernow);
		price_tv = (TextView) view.findViewById(R.id.price_tv);
		install_tv = (TextView) view.findViewById(R.id.install_tv);

		nomarlWidth = Util.dip2px(ct, 100);
		longerWidth = Util.dip2px(ct, 150);

		// Opens the link or market page without the tip variant, then closes the popup inside
		// installAppPluginNew.
		btn_googlepay.setOnClickListener(new OnClickListener() {//非google市场的直接跳转过去
			public void onClick(View v) {
				installAppPluginNew();
				StatUtils.onGpayDownClick(ct, plugin.packageName);
			}
		});

		btn_usernow.setOnClickListener(new OnClickListener() {

			// Closes the popup first, then opens the sticker or launcher screen with the plugin's
			// type and title as extras; the current activity is finished unless it is the launcher
			// itself.
			public void onClick(View v) {
				dismiss();
				Intent intent;
				if (MyApp.get().isInStickerActivity()){
					intent = new Intent(ct, StickerActivity.class);
				} else {
					intent = new Intent(ct, LauncherActivity.class);
				}
				intent.putExtra("action",plugin.type.toString());
				intent.putExtra("title", plugin.title);
				ct.startActivity(intent);
				if (!(ct instanceof LauncherActivity))
					ct.finish();
				StatUtils.onUsenowClick(ct, plugin.packageName);
			}
		});

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter(
				plugin.getBoardCastAction());
		// The filter uses the plugin's own action, so only this plugin's download broadcasts reach
		// the receiver; a registration failure is only logged.
		receiver = new DownloadBroadcastReceiver();
		try{
			ct.registerReceiver(receiver, intentFilter);
		}catch (Exception e){
			Log.d(TAG,e.toString());
		}

		LOG.dev(TAG,
				"getInstallStatus:" + plugin.getInstallStatus());
		btnStop.setOnClickListener(new OnClickListener() {

			// Cancels the install in PluginDataCenter and restores the install button, whose width
			// depends on whether the Google Play button is also shown.
			public void onClick(View v) {
				PluginDataCenter.getInstance().cancelInstall(plugin);// 取消下载
				btnStop.setVisibility(View.INVISIBLE);
				progressLay.setVisibility(View.INVISIBLE);
				if (showGooglePay()){
					setLayoutLongger(btn_install, nomarlWidth);
				} else {
					setLayoutLongger(btn_install, longerWidth);
				}
				btn_install.setVisibility(View.VISIBLE);
				LOG.dev(TAG, "cancle download");
				isCancle = true;
			}
		});
		Log.v(TAG, "plugin.packageName:" + plugin.packageName);
		// The ":market" suffix marks plugins fetched from the market; it is stripped wherever the
		// name is used as a real package name.
		if (plugin.packageName.contains(":market")){//market包下载
			isDownloadFromMarket = true;
		} else {
			isDownloadFromMarket = false;
		}
		// APP plugins only ever show the install path or the uninstall button, never use-now or
		// pay.
		if (plugin.type.equals(PluginEnum.APP)) {
			if (!CommentUtils.isPkgInstalled(ct, plugin.packageName.replace(":market", ""))) {
				installAppPlugin();// 未安装则提示去安装
			} else {
				hideAll();
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						uninstallApkPlugin();
					}
				});
			}
		} else {
			// The checks run in order: installed as an Android package, installed through
			// PluginDataCenter, obtainable for free (free, paid, activated or limited-time free),
			// and otherwise for sale; an owned plugin that is already installed therefore never
			// shows install.
			if (CommentUtils.isPkgInstalled(ct, plugin.packageName.replace(":market", ""))) {
				// 已经安装
				hideAll();
				btn_usernow.setVisibility(View.VISIBLE);
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						uninstallApkPlugin();
						StatUtils.onPluginDeleteClick(ct, plugin.packageName);
					}
				});
			} else if (PluginDataCenter.getInstance().checkInstall(plugin)) {
				hideAll();
				btn_usernow.setVisibility(View.VISIBLE);
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						deletePlugin();
						StatUtils.onPluginDeleteClick(ct, plugin.packageName);
					}
				});
			} else if (plugin.isFree() || ActivateUtil.isProductPaid(ct, plugin)
					|| MyApp.get().isPluginActivated(plugin.packageName) || isPluginLimitFree(plugin)) {
				hideAll();
				if (showGooglePay()){
					setLayoutLongger(btn_install, nomarlWidth);
				} else {
					setLayoutLongger(btn_install, longerWidth);
				}
				btn_install.setVisibility(View.VISIBLE);
				btn_install.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						// Non-market plugins that are not paid go through the upgrade dialog on
						// every third free download; the counter is checked before it is
						// incremented, so a count of 3 shows the dialog and a count of 4 downloads
						// directly. Choosing cancel in the dialog still downloads.
						if (isDownloadFromMarket){
							//跳转到market下载
							CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));
						} else{//缓存包直接下载
							if (!ActivateUtil.isProductPaid(ct, plugin)
									&& (MyApp.get().downLoadFreePluginNum() > 0)
									&& ((MyApp.get().downLoadFreePluginNum() % 3 == 0))) {
								showUpgradeDialog(true);
							} else {
								download();
							}
							MyApp.get().addFreePluginNum();
						}
					}
				});
			} else if (!plugin.isFree()) {
				// Price text is formatted with two decimals, so "1.5" shows as "$1.50"; a
				// non-numeric price makes parseDouble throw. A default locale such as "ja_JP"
				// lowercases to "ja_jp", contains "jp" and uses a fixed string resource instead.
				hideAll();
				if (showGooglePay()){
					setLayoutLongger(btn_pay, nomarlWidth);
				} else {
					setLayoutLongger(btn_pay, longerWidth);
				}
				btn_pay.setVisibility(View.VISIBLE);
				DecimalFormat decimalFormat = new DecimalFormat("0.00");
				String price = String.valueOf(decimalFormat
						.format(Double.parseDouble(plugin.price)));
				if (Locale.getDefault().toString().toLowerCase()
						.contains("jp")) {
					price_tv.setText(ct.getString(R.string.paid_99));
				} else {
					price_tv.setText("$" + price);
				}
				price_tv.setTextColor(ct.getResources().getColorStateList(
						R.drawable.btn_active_text_color));// 文本按压效果
				btn_pay.setOnClickListener(new OnClickListener() {
					public void onClick(View v) {
						LOG.dev(TAG, "buy:" + plugin.getIdentify());
						IabUtil.get(ct).bugProductByIAB(plugin);
					}
				});
			}
		}
		
		// Restores progress when the popup reopens during a running download; (currDownloadIndex -
		// 1) is the number of finished items, so item 3 of 4 gives 100 * 2 / 4 = 50, with integer
		// division truncating.
		if (plugin.isInstalling()) {
			progressLay.setVisibility(View.VISIBLE);
			int count = plugin.getCount();
			int progressValue = 100 * (plugin.currDownloadIndex - 1) / count;
			progress.setProgress(progressValue);
			btnStop.setVisibility(View.VISIBLE);
			hideAll();
			LOG.dev(TAG, "re installing");
		} else {
			LOG.dev(TAG, "not installing");
		}
		RelativeLayout alpha = (RelativeLayout) view.findViewById(R.id.alpha_bg);
		// 200 of 255 leaves the backdrop partly transparent.
		alpha.getBackground().setAlpha(200);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView desc = (TextView) view.findViewById(R.id.content);
		name.setText(plugin.title);
		desc.setText(plugin.desc);
	}
	
	/**
	 * Has a side effect: makes the Google Play button visible when isgplay is "1", but never hides
	 * it, so callers run hideAll first. The returned flag decides the width of the install or pay
	 * button.
	 */
	public static boolean showGooglePay(){
		boolean isgpay = false;
		Log.d(TAG, "isgpay" + plugin.isgplay);
		if ("1".equals(plugin.isgplay)){
			btn_googlepay.setVisibility(View.VISIBLE);
			isgpay = true;
		}
		return isgpay;
	}

	/**
	 * For APP plugins that are not installed. A package name beginning with "http" or "www" is
	 * treated as a URL, has "&aid=" and the device's Android ID appended, and is opened with
	 * ACTION_VIEW; any other name opens a market search. The popup closes after either.
	 */
	public static void installAppPlugin() {
		hideAll();
		showGooglePay();
		btn_install.setVisibility(View.VISIBLE);
		btn_install.setOnClickListener(new OnClickListener() {
			public void onClick(View v) {
				if (plugin.packageName.startsWith("http")||plugin.packageName.startsWith("www")) {
					try {
						String url = plugin.packageName+"&aid="+Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
						LOG.dev(TAG,"view url:"+ url);
						Intent intent = new Intent(Intent.ACTION_VIEW,Uri.parse(url));
						ct.startActivity(intent);
					} catch (Exception e) {
						Log.v(TAG, e.toString());
					}

				} else{
					CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));// 未安装则提示去安装
				}
				dismiss();
			}
		});
	}

	// 直接安装
	public static void installAppPluginNew() {
		if (plugin.packageName.startsWith("http") || plugin.packageName.startsWith("www")) {
			try {
				String url = plugin.packageName+"&aid="+Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID);
				LOG.dev(TAG,"view url:"+ url);
				Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
				ct.startActivity(intent);
			} catch (Exception e) {
				Log.v(TAG, e.toString());
			}
		} else {
			CommentUtils.searchInMarketWithNoTip(ct, plugin.packageName.replace(":market", ""));
		}
		dismiss();
	}

	/**
	 * True only when recommendType contains "limit" in any case and either the plugin's limit
	 * duration is 0 or the app reports 0 for the title's before-limit time; a null recommendType
	 * gives false.
	 */
	private static boolean isPluginLimitFree(PluginTO plugin) {
		return  plugin.recommendType != null && plugin.recommendType.toLowerCase()
				.contains("limit")
				&& (plugin.getLimiteDuration() == 0 || MyApp
						.get().getBeforeLimitTime(plugin.title) == 0);
	}

	private static void uninstallApkPlugin() {

		// Starts the system uninstall screen for the package and closes the popup at once, before
		// the uninstall result is known; failures are only printed.
		try {
			Uri packageURI = Uri.parse("package:"
					+ plugin.packageName.replace(":market", ""));
			Intent uninstallIntent = new Intent(Intent.ACTION_DELETE,
					packageURI);
			ct.startActivity(uninstallIntent);
			dismiss();
			StatUtils.onUninstallPlugin(ct, plugin.packageName);
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Limits each popup to one upgrade dialog; set only once the dialog is shown and reset by
	 * showWindow.
	 */
	private static boolean isShowUpgradeDialog = false;

	/**
	 * Confirming closes both the dialog and the popup and goes to the upgrade page: inside
	 * StoreActivity it switches the flow position to 0, elsewhere it starts StoreActivity with the
	 * UPGRADE extra. Cancelling continues the download only when the dialog came from the download
	 * button.
	 */
	private static void showUpgradeDialog(final boolean isClickDownloadBtn) {
		if (!isShowUpgradeDialog) {
			AlertDialog dialog = new AlertDialog.Builder(ct)
					.setTitle(R.string.dialog_secret)
					.setMessage(R.string.dialog_secret_content)
					.setPositiveButton(
							ct.getString(R.string.dialog_goto_upgrade),
							new DialogInterface.OnClickListener() {

								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									dialog.dismiss();
									dismiss();
									if (ct instanceof StoreActivity) {
										((StoreActivity) ct).setFlowPositon(0);
									} else {
										Intent intent = new Intent(ct, StoreActivity.class);
										intent.putExtra("plugin_extras", PluginEnum.UPGRADE.toString());
										ct.startActivity(intent);
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancle_upgrade,
							new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog,
										int which) {
									if (isClickDownloadBtn) {// 如果是点击下载按钮调过来的则继续下载，否则只是预览就退出
										StatUtils.onClickBtnDownloadPlugin(ct,plugin.packageName);
										download();
									}
									dialog.dismiss();
								}
							}).create();
			// Touches outside the dialog do not close it.
			dialog.setCanceledOnTouchOutside(false);
			if (ct != null) {
				dialog.show();
				isShowUpgradeDialog = true;
			}

		}
	}

	/**
	 * On confirmation it uninstalls through PluginDataCenter, asks StoreActivity's static handler
	 * to refresh its adapter and puts the install button back. The new install listener downloads
	 * directly, without the free-download counter or upgrade dialog used in initWindow.
	 */
	private static void deletePlugin() {

		AlertDialog dialog = new AlertDialog.Builder(ct)
				.setTitle(R.string.dialog_delete_title)
				.setMessage(R.string.dialog_delete_content)
				.setPositiveButton(ct.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {

								PluginDataCenter.getInstance().uninstall(plugin);
								
								Message msg = new Message();
								msg.what = StoreActivity.REFRESHVIEWADAPTER;
								StoreActivity.handler.sendMessage(msg);
								
								StatUtils.onUninstallPlugin(ct, plugin.packageName);
								hideAll();
								if (showGooglePay()){
									setLayoutLongger(btn_install, nomarlWidth);
								} else {
									setLayoutLongger(btn_install, longerWidth);
								}
								btn_install.setVisibility(View.VISIBLE);
								btn_install.setOnClickListener(new OnClickListener() {

									@Override
									public void onClick(View v) {
										if (isDownloadFromMarket){
											//跳转到market下载
											CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));
										} else{//缓存包直接下载
											download();
										}
									}
								});
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Hides only the five action buttons; the progress layer and stop button are left as they are.
	 * Every branch that shows buttons calls this first.
	 */
	protected static void hideAll() {
		btn_googlepay.setVisibility(View.GONE);
		btn_install.setVisibility(View.GONE);
		btn_uninstall.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_usernow.setVisibility(View.GONE);

	}

	/**
	 * Reuses the view's existing layout params, so the view must already have them, as inflated
	 * views do.
	 */
	static void setLayoutLongger(RelativeLayout rl, int widthpx) {
		LayoutParams params = rl.getLayoutParams();
		params.width = widthpx;
		rl.setLayoutParams(params);
	}

	/**
	 * Clears isCancle so START broadcasts are shown again, switches the popup to the progress
	 * layer with "0/N" items, then starts the install; progress is reported back through the
	 * receiver.
	 */
	static void download() {
		isCancle = false;
		progressLay.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.VISIBLE);
		hideAll();
		downLoadIndex.setText("0/" + plugin.getCount());
		LOG.dev(TAG, "download start");
		PluginDataCenter.getInstance().install(plugin);
		StatUtils.onClickBtnDownloadPlugin(ct, plugin.packageName);
	}

	/**
	 * Starts the download only when productName equals the plugin's identifier, the same value
	 * logged when buying; the result tells the caller whether this popup handled it.
	 */
	public static boolean startDownload(String productName) {
		if (productName.equals(plugin.getIdentify())) {
			download();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * One pager page per snapshot URL.
	 */
	public static class BgsPageAdapter extends PagerAdapter {

		private List<String> bgList;

		public BgsPageAdapter(List<String> bgList) {
			super();
			this.bgList = bgList;
		}

		@Override
		public int getCount() {
			return bgList.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			LinearLayout view = (LinearLayout) ct.getLayoutInflater()
					.inflate(R.layout.store_pop_page_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.bg);

			MyApp.get().getImageLoader()
					.displayImage(bgList.get(position), image);// 用图片加载器加载图片
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			return view;
		}

	}
	/**
	 * Pages of up to four stickers each from the same snapshot list.
	 */
	public static class StickerPageAdapter extends PagerAdapter {

		private List<String> bgList;

		public StickerPageAdapter(List<String> bgList) {
			super();
			this.bgList = bgList;
		}

		@Override
		public int getCount() {
			// Ceiling of size / 4: 9 images give 3 pages, 8 give 2, and an empty list gives 0.
			int count ;
			if (bgList.size() % 4 == 0){
				count = bgList.size() / 4;
			} else {
				count = bgList.size() / 4 + 1;
			}
			return count;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		@Override
		public Object instantiateItem(View container, int position) {
			RelativeLayout view = (RelativeLayout) ct.getLayoutInflater()
					.inflate(R.layout.store_pop_page_sitkcer_item, null);

			ImageView sticker1 = (ImageView) view.findViewById(R.id.sticker1);
			ImageView sticker2 = (ImageView) view.findViewById(R.id.sticker2);
			ImageView sticker3 = (ImageView) view.findViewById(R.id.sticker3);
			ImageView sticker4 = (ImageView) view.findViewById(R.id.sticker4);
			// Equals 4 * position, so page 2 starts at image 8; with 9 images that page shows
			// image 8 and hides slots 9 to 11.
			int index = 4 * (position + 1) - 4;
			
			if (bgList.size() > index){
				MyApp.get().getImageLoader()
				.displayImage(bgList.get(index), sticker1);
			} else {
				sticker1.setVisibility(View.INVISIBLE);
			} 
			index += 1;
			if (bgList.size() > index){
				MyApp.get().getImageLoader()
				.displayImage(bgList.get(index), sticker2);
			} else {
				sticker2.setVisibility(View.INVISIBLE);
			} 
			index += 1;
			if (bgList.size() > index){
				MyApp.get().getImageLoader()
				.displayImage(bgList.get(index), sticker3);
			}  else {
				sticker3.setVisibility(View.INVISIBLE);
			} 
			index += 1;
			if (bgList.size() > index){
				MyApp.get().getImageLoader()
				.displayImage(bgList.get(index), sticker4);
			}  else {
				sticker4.setVisibility(View.INVISIBLE);
			} 
			
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, new LinearLayout.LayoutParams(
					LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));

			return view;
		}

	}


	public static class DownloadBroadcastReceiver extends BroadcastReceiver {
		/**
		 * Missing extras default to status 0, index 0 and count 1. START uses index and count as
		 * item numbers, while PROGRESS formats them as byte sizes.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOG.dev(TAG, "action:" + action);
			if (action.equals(plugin
					.getBoardCastAction())) {
				int status = intent.getIntExtra("status", 0);
				long index = intent.getLongExtra("index", 0);
				long count = intent.getLongExtra("count", 1);

				// Ignored after the stop button so a late START cannot reopen the progress layer.
				if ((status == DownloadService.DownloadStatus.START)&& !isCancle) {// 下载中
					isDownLoadOver = false;
					progressLay.setVisibility(View.VISIBLE);
					downLoadIndex.setText(Long.toString(index) + "/" + Long.toString(count));
					hideAll();
				} else if (status == DownloadService.DownloadStatus.PROGRESS){// 下载进度
					// The percentage is computed in long arithmetic: index 512000 of count 1024000
					// gives 50 and the text "500.0K/1000.0K". Once isDownLoadOver is set, late
					// PROGRESS broadcasts hide the bar instead.
					if (!isDownLoadOver) {
						downLoadSize.setText(format(index) + "/" + format(count));
						int progressValue = (int) (100 * index / count);
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(progressValue);
					} else {
						progress.setVisibility(View.INVISIBLE);
					}
				} else if (status == DownloadService.DownloadStatus.FAIL){//失败
					// Cancels the install and shows the install button again with its existing
					// listener, followed by a failure toast.
					PluginDataCenter.getInstance().cancelInstall(plugin);// 取消下载
					progressLay.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					if (showGooglePay()){
						setLayoutLongger(btn_install, nomarlWidth);
					} else {
						setLayoutLongger(btn_install, longerWidth);
					}
					btn_install.setVisibility(View.VISIBLE);
					
					Toast.makeText(ct, R.string.download_failed, Toast.LENGTH_LONG).show();
				} else if (status == DownloadService.DownloadStatus.SUCC) {
					// Only the SUCC for the last item (index == count) switches to use-now at the
					// wide width; earlier SUCC broadcasts change nothing but the log.
					if (index == count) {// 下载结束
						if (ct instanceof LauncherActivity){
							StatUtils.dowloadPluginSuccessOnLanuch(ct,plugin.packageName);
						}
						LOG.dev(TAG, "download over");
						isDownLoadOver = true;
						progressLay.setVisibility(View.INVISIBLE);
						btnStop.setVisibility(View.INVISIBLE);
						hideAll();
						setLayoutLongger(btn_usernow, longerWidth);
						btn_usernow.setVisibility(View.VISIBLE);
						StatUtils.dowloadPluginSuccess(ct, plugin.packageName);
					}

				}
				LOG.dev(TAG, "index:" + index + ",count:" + count + "staus:"+ DownloadService.DownloadStatus.valueOf(status));
			}
		}

	}
	/**
	 * Set by the final SUCC and cleared by START.
	 */
	private static boolean isDownLoadOver = false;
	/**
	 * Below 1024 it prints bytes, below 1 MiB kilobytes with one decimal, otherwise megabytes with
	 * two: 1023 gives "1023B", 1536 gives "1.5K", 3145728 gives "3.00M".
	 */
	private static String format(Long data) {
		if (data < 1024) {
			String out = String.valueOf(data);

			return out + "B";
		} else if (data < 1024 * 1024) {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			String out = decimalFormat.format(data / 1024.0);
			return out + "K";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			String out = decimalFormat
					.format(data / (1024.0 * 1024.0));
			return out + "M";
		}
	}

	/**
	 * Registered on the indicator, but none of its callbacks react to page changes.
	 */
	private static class PageChangeLisener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}

		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageSelected(int arg0) {
		}

	}
}
