/*
 * Shows a full-screen popup for one store plugin: a swipeable preview of its snapshots, its title
 * and description, and one set of action buttons (install, buy, use now, uninstall) chosen from
 * its install and payment state. showWindow inflates the view and calls initWindow, which wires
 * the pager, picks the buttons and registers a DownloadBroadcastReceiver for the plugin's
 * broadcast action. The receiver and the buttons all read and change the same static fields (host
 * activity, plugin, views, flags), so only one popup can be live at a time. dismiss unregisters
 * the receiver and closes the window, and every exit path goes through it or the window's dismiss
 * listener so that isShow is cleared.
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
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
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

/**
 * Every field and method is static, so a second showWindow call while isShow is true is ignored
 * rather than opening a second popup.
 */
@SuppressLint("DefaultLocale") public class ThemeDetailsPopupWindowMain {
	public static final String TAG = ThemeDetailsPopupWindowMain.class
			.getSimpleName();

	/**
	 * These view references are filled by initWindow from the current popup's layout and are
	 * replaced each time a new popup is shown.
	 */
	private static TextView downLoadSize, downLoadIndex;
	private static ProgressBar progress;
	private static ImagePageIndicator imagePageIndicator;
	private static ViewPager viewPager;
	private static PopupWindow window;
	private static View view;
	static RelativeLayout btn_install;
	private static RelativeLayout btn_pay, btn_usernow,
			btn_uninstall, progressLay, btn_googlepay;
	/**
	 * Host activity; it is used to inflate pages, start intents, show dialogs and register or
	 * unregister the receiver.
	 */
	static Activity ct;
	/**
	 * Set when the last file of a download reports success; after that, late PROGRESS broadcasts
	 * hide the progress bar instead of updating it.
	 */
	private static boolean isDownLoadOver = false;
	/**
	 * Guards showWindow against reentry; it is cleared both by dismiss and by the window's own
	 * dismiss listener.
	 */
	public static boolean isShow = false;
	private static TextView price_tv, install_tv;
	/**
	 * Pixel widths for the install, pay and use buttons: 100dp when the btn_googlepay button
	 * shares the row, 150dp when it does not.
	 */
	static int nomarlWidth, longerWidth;
	private static DownloadBroadcastReceiver receiver;
	private static Button btnStop;
	private static PluginEnum pluginCategory;
	static PluginTO plugin;
	/**
	 * Set by the stop button and cleared by download, so a START broadcast that arrives after the
	 * user cancels does not reopen the progress layer.
	 */
	static boolean isCancle;
	/**
	 * Reset on each showWindow, so the upgrade dialog appears at most once per popup.
	 */
	private static boolean isShowUpgradeDialog = false;
	/**
	 * True when the plugin's packageName carries the ":market" marker; such plugins are opened in
	 * the market instead of downloaded.
	 */
	static boolean isDownloadFromMarket = false;

	public static void showWindow(final Activity act, View parentView,
			PluginTO pluginTo, PluginEnum category) {
		// A second call while a popup is showing does nothing, including not counting another
		// preview.
		if (!isShow) {
			isShow = true;
			view = LayoutInflater.from(act).inflate(
					R.layout.popup_themedetail, null);
			ct = act;
			pluginCategory = category;
			plugin = pluginTo;
			// initWindow must run before the PopupWindow is built because the window wraps the
			// already-populated view.
			isShowUpgradeDialog = false;
			initWindow();
			window = new PopupWindow(view, LayoutParams.FILL_PARENT,
					LayoutParams.FILL_PARENT, true);
			window.setFocusable(false);
			window.showAtLocation(parentView, Gravity.CENTER, 0, 0);
			// A non-null background drawable lets PopupWindow handle outside touches and the back
			// key for dismissal.
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setFocusable(true);
			window.setOutsideTouchable(false);
			// Covers dismissals that do not go through dismiss(), such as the back key, so isShow
			// is still cleared.
			window.setOnDismissListener(new OnDismissListener() {
				@Override
				public void onDismiss() {
					isShow = false;
				}
			});
			View closeBtn = view.findViewById(R.id.btnClose);
			closeBtn.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					dismiss();
				}
			});

			// The preview interval comes from a MobclickAgent config parameter with a default of
			// 7; a null or non-numeric value throws NumberFormatException and a value of zero or
			// below is also replaced by 7.
			int showPreviewNum = 7;
			try {
				showPreviewNum = Integer.parseInt(MobclickAgent
						.getConfigParams(ct, "show_preview_num"));
				LOG.dev(TAG, "showpreviewnum:" + showPreviewNum);
			} catch (NumberFormatException e) {
				showPreviewNum = 7; // on problem
				e.printStackTrace();
			}
			if (showPreviewNum <= 0)
				showPreviewNum = 7;

			// For an unpaid plugin the upgrade dialog appears when the stored preview count is a
			// positive multiple of the interval: with 7, counts 7, 14 and 21 trigger it. The count
			// is read before it is incremented, so the first preview (count 0) never does.
			if ((!ActivateUtil.isProductPaid(ct, plugin))
					&& MyApp.get().getShowPluginPreviewNum() > 0
					&& (MyApp.get().getShowPluginPreviewNum() % showPreviewNum) == 0) {
				showUpgradeDialog(false);
			}
			MyApp.get().addShowPluginPreviewNum();

		}
	}

	private static void initWindow() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// Sticker plugins show four snapshots per page; other kinds show one snapshot per page.
		if (pluginCategory.equals(PluginEnum.STICKER))
			viewPager
					.setAdapter(new StickerPageAdapter(plugin.getSnapshots()));
		else
			viewPager.setAdapter(new BgsPageAdapter(plugin.getSnapshots()));
		imagePageIndicator = (ImagePageIndicator) view
				.findViewById(R.id.pageIndicator);
		Drawable normalDrawable = ct.getResources().getDrawable(
				R.drawable.indicator_image_normal);
		Drawable checkedDrawable = ct.getResources().getDrawable(
				R.drawable.indicator_image_selected);
		imagePageIndicator.setNormalImage(normalDrawable);
		imagePageIndicator.setCheckeImage(checkedDrawable);
		// Normal and selected indicator dots share the same 8dp size, spaced 5dp apart.
		float nWidth = Util.dip2px(ct, 8f);
		float nHeight = Util.dip2px(ct, 8f);
		float cWidth = Util.dip2px(ct, 8f);
		float cHeight = Util.dip2px(ct, 8f);
		float itemSpace = Util.dip2px(ct, 5f);
		imagePageIndicator.setImagesize(nWidth, nHeight, cWidth, cHeight);
		imagePageIndicator.setPadding(10, 10, 10, 10);
		imagePageIndicator.setItemSpace(itemSpace);
		imagePageIndicator.setViewPager(viewPager);
		imagePageIndicator.setOnPageChangeListener(new PageChangeLisener());
		progressLay = (RelativeLayout) view
				.findViewById(R.id.progressLayer);
		progress = (ProgressBar) view.findViewById(R.id.progress);
		btnStop = (Button) view.findViewById(R.id.btn_stop);
		downLoadSize = (TextView) view.findViewById(R.id.downloadsize);
		downLoadIndex = (TextView) view.findViewById(R.id.downloadIndex);
		progress.setMax(100);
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
		// btn_googlepay is only made visible by showGooglePay; its handler opens the plugin's URL
		// or market page without the tip that the install button path uses.
		btn_googlepay.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                installAppPluginNew();
            }
        });
		btn_usernow.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				dismiss();
				Intent intent;
				// The target activity follows the app's sticker-screen flag; the plugin's type and
				// title travel as the "action" and "title" extras.
				if (MyApp.get().isInStickerActivity())
					intent = new Intent(ct, StickerActivity.class);
				else
					intent = new Intent(ct, LauncherActivity.class);
				intent.putExtra("action", plugin.type.toString());
				intent.putExtra("title", plugin.title);
				ct.startActivity(intent);
				/**
				 * 如果是不在launcher里面下载,直接覆写finish
				 */
				if (!(ct instanceof LauncherActivity))
					ct.finish();
			}
		});

		// 注册广播接收器
		IntentFilter intentFilter = new IntentFilter(
				plugin.getBoardCastAction());
		receiver = new DownloadBroadcastReceiver();
		try {
			ct.registerReceiver(receiver, intentFilter);
		} catch (Exception e) {
			Log.d(TAG, e.toString());
		}

		LOG.dev(TAG, "getInstallStatus:" + plugin.getInstallStatus());
		// Stopping cancels the install in PluginDataCenter and restores the install button, sized
		// by whether btn_googlepay also shows. isCancle is set last so any START broadcast still
		// in flight is ignored.
		btnStop.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				PluginDataCenter.getInstance().cancelInstall(plugin);
				btnStop.setVisibility(View.INVISIBLE);
				progressLay.setVisibility(View.INVISIBLE);
				if (showGooglePay())
					setLayoutLongger(btn_install, nomarlWidth);
				else
					setLayoutLongger(btn_install, longerWidth);
				btn_install.setVisibility(View.VISIBLE);
				LOG.dev(TAG, "cancle download");
				isCancle = true;
			}
		});

		Log.v(TAG, "plugin.packageName:" + plugin.packageName);

		// The ":market" marker is stripped before every installed-package check, uninstall and
		// market search.
		if (plugin.packageName.contains(":market")) { // 应用从market里面下载
			isDownloadFromMarket = true;
		} else {
			isDownloadFromMarket = false;
		}

		// APP plugins offer only install (not yet installed) or uninstall (installed); they never
		// get "use now" or the pay button.
		if (plugin.type.equals(PluginEnum.APP)) {
			if (!CommentUtils.isPkgInstalled(ct,
					plugin.packageName.replace(":market", ""))) {
				installAppPlugin();
			} else {
				hideAll();
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uninstallApkPlugin();
					}
				});
			}
		} else {
			// Other plugin kinds are checked in this order: installed as a package (use and
			// uninstall the APK), installed through PluginDataCenter (use and delete via
			// deletePlugin), needing payment (pay button), otherwise the free install button.
			if (CommentUtils.isPkgInstalled(ct,
					plugin.packageName.replace(":market", ""))) {
				hideAll();
				btn_usernow.setVisibility(View.VISIBLE);
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						uninstallApkPlugin();
					}
				});
			} else if (PluginDataCenter.getInstance().checkInstall(plugin)) {
				hideAll();
				btn_usernow.setVisibility(View.VISIBLE);
				btn_uninstall.setVisibility(View.VISIBLE);
				btn_uninstall.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						deletePlugin();
					}
				});
			} else if (!plugin.isFree() && !ActivateUtil.isProductPaid(ct, plugin)
					&& !MyApp.get().isPluginActivated(plugin.packageName)
					&& !isPluginLimitFree(plugin)) { // plugin限时免费
						if (!plugin.isFree()) {
							hideAll();
						if (showGooglePay())
							setLayoutLongger(btn_pay, nomarlWidth);
						else
							setLayoutLongger(btn_pay, longerWidth);
						btn_pay.setVisibility(View.VISIBLE);
						// The price string is formatted to two decimals, so a price of "1.5" shows
						// as "$1.50"; locales whose name contains "jp", such as "ja_JP", show a
						// fixed resource string instead.
						DecimalFormat decimalFormat = new DecimalFormat("0.00");
						final String price = String.valueOf(decimalFormat
								.format(Double.parseDouble(plugin.price)));
						if (Locale.getDefault().toString().toLowerCase()
								.contains("jp")) {
							price_tv.setText(ct.getString(R.string.paid_99));
						} else {
							price_tv.setText("$" + price);
						}
						price_tv.setTextColor(ct.getResources()
								.getColorStateList(
										R.drawable.btn_active_text_color));
						btn_pay.setOnClickListener(new OnClickListener() {
							@Override
							public void onClick(View v) {
								LOG.dev(TAG, "buy:" + plugin.getIdentify());
								IabUtil.get(ct).bugProductByIAB(plugin);
							}
						});
					}
			} else {
				hideAll();
				if (showGooglePay())
					setLayoutLongger(btn_install, nomarlWidth);
				else
					setLayoutLongger(btn_install, longerWidth);
				btn_install.setVisibility(View.VISIBLE);
				btn_install.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						// Market plugins go to a market search; others may first see the upgrade
						// dialog, whose cancel button still starts the download.
						if (isDownloadFromMarket) {
							CommentUtils.searchInMarket(ct, plugin.packageName
									.replace(":market", ""));
						} else {
							// The free-download count is read before it is incremented, so with
							// the interval of 3 the dialog appears on counts 3, 6, 9; the count
							// grows whether or not the dialog showed.
							if ((!ActivateUtil.isProductPaid(ct, plugin))
									&& MyApp.get().downLoadFreePluginNum() > 0
									&& (MyApp.get().downLoadFreePluginNum() % 3) == 0) {
								showUpgradeDialog(true);
							} else {
								download();
							}
							MyApp.get().addFreePluginNum();
						}
					}
				});
			}
		}

		// Reopening the popup while the plugin is still installing restores the progress layer.
		// The value is the share of finished files: currDownloadIndex 3 of a count of 4 gives (3 -
		// 1) * 100 / 4 = 50.
		if (plugin.isInstalling()) {
			progressLay.setVisibility(View.VISIBLE);
			int count = plugin.getCount();
			int progressValue = (plugin.currDownloadIndex - 1) * 100 / count;
			progress.setProgress(progressValue);
			btnStop.setVisibility(View.VISIBLE);
			hideAll();
			LOG.dev(TAG, "re installing");
		} else {
			LOG.dev(TAG, "not installing");
		}

		RelativeLayout alphaBg = (RelativeLayout) view
				.findViewById(R.id.alpha_bg);
		// Alpha 200 out of 255 leaves the backdrop mostly opaque with the screen behind faintly
		// visible.
		alphaBg.getBackground().setAlpha(200);

		TextView pluginName = (TextView) view.findViewById(R.id.name);
		TextView pluginDesc = (TextView) view.findViewById(R.id.content);

		pluginName.setText(plugin.title);
		pluginDesc.setText(plugin.desc);
	}

	/**
	 * Has a side effect: when isgplay is "1" it makes btn_googlepay visible, so callers call it
	 * after hideAll and use its result to pick the button width.
	 */
	public static boolean showGooglePay() {
		boolean result = false;
		Log.d(TAG, "isgpay" + plugin.isgplay);
		// Constant-first equals keeps a null isgplay from throwing and treats it as false.
		if ("1".equals(plugin.isgplay)) {
			btn_googlepay.setVisibility(View.VISIBLE);
			result = true;
		}

		return result;
	}

	/**
	 * Used for APP plugins that are not installed: shows the install button, plus btn_googlepay if
	 * enabled.
	 */
	public static void installAppPlugin() {
		hideAll();
		showGooglePay();
		btn_install.setVisibility(View.VISIBLE);

		btn_install.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {

				// A packageName starting with "http" or "www" is treated as a web address; the
				// device's ANDROID_ID is appended as an "aid" query parameter and the result is
				// opened with ACTION_VIEW. Failures to start the activity are only logged.
				if (plugin.packageName.startsWith("http")
						|| plugin.packageName.startsWith("www")) {
					try {

						String urlString = plugin.packageName
								+ "&aid="
								+ Settings.Secure.getString(
										ct.getContentResolver(),
										Settings.Secure.ANDROID_ID);

						LOG.dev(TAG, "view url:" + urlString);
						Intent viewIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlString));

						ct.startActivity(viewIntent);
					} catch (Exception e) {
						Log.v(TAG, e.toString());
					}
				} else {
					CommentUtils.searchInMarket(ct, plugin.packageName
							.replace(":market", ""));
				}
				// The popup closes after the click whichever route was taken, even if starting the
				// activity failed.
				dismiss();
			}
		});
	}

	/**
	 * Same routing as the install button in installAppPlugin, but it runs straight away and uses
	 * the market search variant without a tip.
	 */
	public static void installAppPluginNew() {
				if (plugin.packageName.startsWith("http")
						|| plugin.packageName.startsWith("www")) {
					try {

						String urlString = plugin.packageName
								+ "&aid="
								+ Settings.Secure.getString(
										ct.getContentResolver(),
										Settings.Secure.ANDROID_ID);

						LOG.dev(TAG, "view url:" + urlString);
						Intent viewIntent = new Intent(Intent.ACTION_VIEW,
								Uri.parse(urlString));

						ct.startActivity(viewIntent);
					} catch (Exception e) {
						Log.v(TAG, e.toString());
					}
				} else {
					CommentUtils.searchInMarketWithNoTip(ct, plugin.packageName
							.replace(":market", ""));
				}
				dismiss();
	}

	/**
	 * Limited-free means recommendType contains "limit" in any case and either the plugin has no
	 * limit duration or MyApp reports no remaining wait for this title; a null recommendType is
	 * never limited-free.
	 */
	private static boolean isPluginLimitFree(PluginTO plugin) {
		return (plugin.recommendType != null && plugin.recommendType
				.toLowerCase().contains("limit"))
				&& (plugin.getLimiteDuration() == 0 || MyApp.get()
						.getBeforeLimitTime(plugin.title) == 0);// 限时免费且可以立即看到效果
	}

	/**
	 * Starts the system uninstall screen for the package, then closes the popup and records the
	 * uninstall; any exception is only printed.
	 */
	private static void uninstallApkPlugin() {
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
	 * isClickDownloadBtn tells whether the dialog came from the install button, so that cancel
	 * continues with the download; from showWindow, cancel just closes it.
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
									// Inside the store the upgrade section is shown by moving its
									// flow to position 0; from elsewhere the store is opened with
									// the UPGRADE extra.
									if (ct instanceof StoreActivity) {
										((StoreActivity) ct).setFlowPositon(0);
									} else {
										Intent intent = new Intent(ct,
												StoreActivity.class);
										intent.putExtra("plugin_extras",
												PluginEnum.UPGRADE.toString());
										ct.startActivity(intent);
									}
								}
							})
					.setNegativeButton(R.string.dialog_cancle_upgrade,
							new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog,
										int which) {
									if (isClickDownloadBtn){
										 StatUtils.onClickBtnDownloadPlugin(ct,plugin.packageName);
										download();
									}
									dialog.dismiss();
								}
							}).create();
			// The dialog must be closed with a button, so a touch outside cannot skip the download
			// that cancel would start.
			dialog.setCanceledOnTouchOutside(false);
			if (ct != null) {
				dialog.show();
				isShowUpgradeDialog = true;
			}
		}
	}

	/**
	 * Asks before uninstalling. On confirm it tells StoreActivity's handler (REFRESHVIEWADAPTER) to
	 * refresh, then puts back an install button that skips the upgrade-dialog counting.
	 */
	private static void deletePlugin() {
		AlertDialog dialog = new AlertDialog.Builder(ct)
				.setTitle(R.string.dialog_delete_title)
				.setMessage(R.string.dialog_delete_content)
				.setPositiveButton(ct.getString(R.string.sure),
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								PluginDataCenter.getInstance().uninstall(
										plugin);
								// 通知列表更新
								Message msg = new Message();
								msg.what = StoreActivity.REFRESHVIEWADAPTER;
								StoreActivity.handler.sendMessage(msg);
								StatUtils.onUninstallPlugin(ct,plugin.packageName);
								hideAll();
								if (showGooglePay())
									setLayoutLongger(btn_install, nomarlWidth);
								else
									setLayoutLongger(btn_install, longerWidth);
								btn_install.setVisibility(View.VISIBLE);
								btn_install
										.setOnClickListener(new OnClickListener() {
											@Override
											public void onClick(View v) {
												if (isDownloadFromMarket) {
													CommentUtils
															.searchInMarket(
																	ct,
																	plugin.packageName
																			.replace(
																					":market",
																					""));
												} else {
													download();
												}
											}
										});
							}
						})
				.setNegativeButton(R.string.cancel,
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Hides only the five action buttons; the progress layer and the stop button are handled
	 * separately by each caller.
	 */
	protected static void hideAll() {
		btn_googlepay.setVisibility(View.GONE);
		btn_install.setVisibility(View.GONE);
		btn_uninstall.setVisibility(View.GONE);
		btn_pay.setVisibility(View.GONE);
		btn_usernow.setVisibility(View.GONE);
	}

	/**
	 * Changes the width on the existing layout params and sets them back so the button is laid out
	 * again at the new size.
	 */
	static void setLayoutLongger(RelativeLayout rl, int widthpx) {
		ViewGroup.LayoutParams params = rl.getLayoutParams();
		params.width = widthpx;
		rl.setLayoutParams(params);
	}

	/**
	 * isCancle is cleared first so the START broadcast that follows install is shown. The index
	 * label starts at "0/count" until the receiver reports progress.
	 */
	static void download() {
		isCancle = false;
		progressLay.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.VISIBLE);
		hideAll();
		downLoadIndex.setText("0/" + plugin.getCount());
		LOG.dev(TAG, "download start");
		PluginDataCenter.getInstance().install(plugin);
		 StatUtils.onClickBtnDownloadPlugin(ct,plugin.packageName);
	}

	/**
	 * Starts the download only when productName equals the current plugin's identify value; it
	 * returns false and does nothing for any other product.
	 */
	public static boolean startDownload(String productName) {
		boolean result = false;
		if (productName.equals(plugin.getIdentify())) {
			download();
			result = true;
		}
		return result;
	}

	/**
	 * Turns download broadcasts for the current plugin into UI changes; status and index default
	 * to 0 and count defaults to 1 when an extra is missing.
	 */
	public static class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			LOG.dev(TAG, "action:" + action);
			// Actions are compared with the plugin currently held in the static field, so only
			// broadcasts for the plugin now on show update the views.
			if (action.equals(plugin.getBoardCastAction())) {
				int status = intent.getIntExtra("status", 0);
				final long index = intent.getLongExtra("index", 0);
				final long count = intent.getLongExtra("count", 1);
				// START shows the file counter, such as "2/5", and hides the action buttons,
				// unless the user pressed stop.
				if (status == DownloadService.DownloadStatus.START && (!isCancle)) {
					isDownLoadOver = false;
					progressLay.setVisibility(View.VISIBLE);
					downLoadIndex.setText(Long.toString(index) + "/"
							+ Long.toString(count));
					hideAll();
				} else if (status == DownloadService.DownloadStatus.PROGRESS) {
					if (!isDownLoadOver) {
						// For PROGRESS, index and count are byte amounts: 512 of 2048 bytes shows
						// "512B/2.0K" and (512 * 100) / 2048 = 25 percent.
						downLoadSize.setText(format(index) + "/"
								+ format(count));
						int progressValue = (int) ((index * 100) / count);
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(progressValue);
					} else {
						progress.setVisibility(View.INVISIBLE);
					}
				} else if (status == DownloadService.DownloadStatus.FAIL) { // 下载失败
					PluginDataCenter.getInstance().cancelInstall(plugin);
					progressLay.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					if (showGooglePay())
						setLayoutLongger(btn_install, nomarlWidth);
					else
						setLayoutLongger(btn_install, longerWidth);
					btn_install.setVisibility(View.VISIBLE);
					Toast.makeText(ct, R.string.download_failed, Toast.LENGTH_LONG).show();
				} else if (status == DownloadService.DownloadStatus.SUCC) { // 下载完毕,立即生效
					// SUCC acts only when index equals count, that is when the last file finishes;
					// an earlier SUCC leaves the UI unchanged.
					if (index == count) {

						if (ct instanceof LauncherActivity) {
							StatUtils.dowloadPluginSuccessOnLanuch(ct,
									plugin.packageName);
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
				LOG.dev(TAG, "index:" + index + ",count:" + count
						+ "staus:" + DownloadService.DownloadStatus.valueOf(status));
			}
		}
	}

	/**
	 * Registered on the page indicator; each of its three callbacks has an empty body.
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

	/**
	 * Picks the unit by size with 1024 as the base: 512 gives "512B", 1536 gives "1.5K" and
	 * 3145728 gives "3.00M".
	 */
	private static String format(Long data) {
		String result = null;
		if (data < (1024)) {
			result = String.valueOf(data);
			result += "B";
		} else if (data < (1024 * 1024)) {
			DecimalFormat decimalFormat = new DecimalFormat("0.0");
			result = decimalFormat
					.format((double) data / 1024);
			result += "K";
		} else {
			DecimalFormat decimalFormat = new DecimalFormat("0.00");
			result = decimalFormat.format((double) data
					/ (1024 * 1024));
			result += "M";
		}
		return result;
	}

	/**
	 * One page per snapshot URL; each page is an inflated layout whose image is loaded through the
	 * app's image loader.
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
		public boolean isViewFromObject(View arg0, Object arg1) {
			// instantiateItem returns the page view itself, so identity is enough to match a page
			// to its key.
			return arg0 == arg1;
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
			LinearLayout view = (LinearLayout) ct.getLayoutInflater().inflate(
					R.layout.store_pop_page_item, null);
			ImageView image = (ImageView) view.findViewById(R.id.bg);
			MyApp.get().getImageLoader().displayImage(bgList.get(position),
					image);
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			return view;
		}
	}

	/**
	 * The receiver is set to null only after a successful unregister, so a later dismiss will try
	 * again if the first attempt threw.
	 */
	public static void dismiss() {
		if (receiver != null) {
			try {
				ct.unregisterReceiver(receiver);
				receiver = null;
			} catch (Exception e) {
				Log.d(TAG, e.toString());
			}
		}
		isShow = false;
		window.dismiss();
		window.setFocusable(false);
	}

	/**
	 * Groups the snapshot URLs into pages of four sticker slots.
	 */
	public static class StickerPageAdapter extends PagerAdapter {

		private List<String> bgList;

		public StickerPageAdapter(List<String> bgList) {
			super();
			this.bgList = bgList;
		}

		@Override
		public int getCount() {
			// Page count is the number of URLs divided by four, rounded up: 10 URLs give 10 / 4 +
			// 1 = 3 pages and 8 give exactly 2.
			return bgList.size() % 4 == 0 ? bgList.size() / 4 : bgList.size()
					/ 4 + 1;
		}

		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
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
			// The first slot's index is position * 4; on page 2 of 10 URLs it is 8, so slots one
			// and two show items 8 and 9 and slots three and four are hidden.
			int index = (position + 1) * 4 - 4;
			if (bgList.size() > index)
				MyApp.get().getImageLoader()
						.displayImage(bgList.get(index), sticker1);
			else
				sticker1.setVisibility(View.INVISIBLE);
			index++;
			if (bgList.size() > index)
				MyApp.get().getImageLoader()
						.displayImage(bgList.get(index), sticker2);
			else
				sticker2.setVisibility(View.INVISIBLE);
			index++;
			if (bgList.size() > index)
				MyApp.get().getImageLoader()
						.displayImage(bgList.get(index), sticker3);
			else
				sticker3.setVisibility(View.INVISIBLE);
			index++;
			if (bgList.size() > index)
				MyApp.get().getImageLoader()
						.displayImage(bgList.get(index), sticker4);
			else
				sticker4.setVisibility(View.INVISIBLE);
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			return view;
		}
	}
}
