/*
 * Shows a full-screen popup with a plugin's snapshot gallery, title, description and a single
 * action button whose label and click handler depend on the plugin's type, install state and
 * payment state. showWindow stores the activity, category, plugin and an outside progress bar,
 * then initWindow wires the pager, the page indicator and the button, and registers a
 * DownloadBroadcastReceiver for the plugin's own broadcast action. A download is started by
 * download(), from the button or through startDownload, and PluginDataCenter then reports progress
 * by broadcasts that the receiver turns into updates of the popup's progress views and the outside
 * bar. When the last file succeeds, the receiver unregisters itself and turns the button into a
 * launcher for the plugin. The static flags isCancle, isDownloadFromMarket and isDownLoadOver are
 * shared by every instance.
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
import android.net.Uri;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.DownloadService;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.jakewharton.android.viewpagerindicator.ImagePageIndicator;

import java.text.DecimalFormat;
import java.util.List;

/**
 * Lower-casing in isPluginLimitFree uses the default locale, which is the lint warning suppressed
 * here; one instance can be reused, and isShow keeps a second showWindow call from opening another
 * popup while one is up.
 */
@SuppressLint("DefaultLocale")
public class InitFontDetailsPopupWindow {

	private static final String TAG = InitFontDetailsPopupWindow.class.getSimpleName();

	/**
	 * Set on each showWindow and used for inflating, resources, receiver registration and starting
	 * intents.
	 */
	private Activity ct;
	private View view;

	private ProgressBar progress;
	private RelativeLayout progressLay;
	private TextView downLoadSize;
	private TextView downLoadIndex;
	private Button btnOperation;
	private Button btnStop;
	/**
	 * Static, so shared by all popups: the stop button sets it, download() clears it, and while it
	 * is true the receiver ignores START broadcasts.
	 */
	static boolean isCancle;
	/**
	 * Derived in initWindow from a ":market" marker in the package name; it picks between a store
	 * search and a direct download.
	 */
	static boolean isDownloadFromMarket = false;
	/**
	 * Cleared by the close button, the dismiss listener, download() and the use-now click, so a
	 * later showWindow can build a new popup.
	 */
	private boolean isShow;

	private PluginEnum pluginCategory;

	private ImagePageIndicator imagePageIndicator;

	/**
	 * Registered in initWindow and set to null once unregistered, either on dismiss while no
	 * download runs or on the final success broadcast.
	 */
	private DownloadBroadcastReceiver receiver;
	private PluginTO plugin;

	private ViewPager viewPager;

	/**
	 * Owned by the caller and kept in step with the popup's own bar so progress stays visible
	 * after the popup closes.
	 */
	private ProgressBar progressBarInCutify;

	private PopupWindow window;

	public InitFontDetailsPopupWindow() {

	}

	/**
	 * initWindow has to run after the fields are assigned, because it reads plugin, pluginCategory
	 * and progressBarInCutify; a null plugin or category makes it throw.
	 */
	public void showWindow(final Activity act, View parent, final PluginTO plugin, PluginEnum category, ProgressBar progressBarInCutify) {
		if (!this.isShow) {
			this.isShow = true;
			this.view = LayoutInflater.from(act).inflate(R.layout.popup_fontdetail, null);
			this.ct = act;
			this.pluginCategory = category;
			this.plugin = plugin;
			this.progressBarInCutify = progressBarInCutify;
			initWindow();
			window = new PopupWindow(this.view, LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT, true);
			window.setBackgroundDrawable(new BitmapDrawable());
			window.setOutsideTouchable(false);
			View closeBtn = view.findViewById(R.id.btnClose);
			closeBtn.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					window.dismiss();
					isShow = false;
				}
			});

			window.setOnDismissListener(new PopupWindow.OnDismissListener() {

				@Override
				public void onDismiss() {
					isShow = false;
					// A running download keeps the receiver until its last file is in.
					if (receiver != null && btnStop.getVisibility() != View.VISIBLE) {
						ct.unregisterReceiver(receiver);
						receiver = null;
					}
				}
			});

			window.showAtLocation(parent, Gravity.CENTER, 0, 0);
		}

	}

	/**
	 * The receiver reads this field on every broadcast, so a bar swapped in mid-download gets the
	 * later updates.
	 */
	public void setPorgressBar(ProgressBar bar) {
		this.progressBarInCutify = bar;
	}

	@SuppressWarnings("deprecation")
	private void initWindow() {
		this.progress = (ProgressBar) view.findViewById(R.id.progress);
		this.progressLay = (RelativeLayout) view.findViewById(R.id.progressLayer);

		this.viewPager = (ViewPager) view.findViewById(R.id.viewPager);

		// Sticker plugins show four snapshots per page; every other category shows one.
		if (pluginCategory.equals(PluginEnum.STICKER)) {
			StickerPageAdapter adapter = new StickerPageAdapter(this.plugin.getSnapshots());
			viewPager.setAdapter(adapter);
		} else {
			BgsPageAdapter adapter = new BgsPageAdapter(this.plugin.getSnapshots());
			viewPager.setAdapter(adapter);
		}

		// Normal and checked indicator images are both 8dp square, converted to pixels for this
		// screen.
		float nWidth = Util.dip2px(ct, 8.0f);
		float nHeight = Util.dip2px(ct, 8.0f);
		float cWidth = Util.dip2px(ct, 8.0f);
		float cHeight = Util.dip2px(ct, 8.0f);

		this.imagePageIndicator = (ImagePageIndicator) view.findViewById(R.id.pageIndicator);
		int normalImgId = R.drawable.indicator_image_normal;
		int checkedImgId = R.drawable.indicator_image_selected;

		imagePageIndicator.setNormalImage(ct.getResources().getDrawable(normalImgId));
		imagePageIndicator.setCheckeImage(ct.getResources().getDrawable(checkedImgId));
		imagePageIndicator.setImagesize(nWidth, nHeight, cWidth, cHeight);
		imagePageIndicator.setViewPager(viewPager);
		imagePageIndicator.setOnPageChangeListener(new PageChangeLisener());
				
		this.btnOperation =  (Button) view.findViewById(R.id.btn_operation);
		this.btnStop =  (Button) view.findViewById(R.id.btn_stop);
		this.downLoadSize = (TextView)view.findViewById(R.id.downloadsize);
		this.downLoadIndex = (TextView)view.findViewById(R.id.downloadIndex);
		btnOperation.setTextColor(ct.getResources().getColorStateList(R.drawable.btn_install_text_color));
		btnOperation.setBackgroundResource(R.drawable.btn_download_bg);

		// Both bars run from 0 to 100 to match the percentages computed below and in the receiver.
		progress.setMax(100);
		progressBarInCutify.setMax(100);
		// Filtering on the plugin's own action means only this plugin's download events reach the
		// receiver.
		IntentFilter intentFilter = new IntentFilter(plugin.getBoardCastAction());
		receiver = new DownloadBroadcastReceiver();
		ct.registerReceiver(receiver, intentFilter);

		LOG.dev(TAG, "getInstallStatus:" + plugin.getInstallStatus());
		
		btnStop.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				PluginDataCenter.getInstance().cancelInstall(plugin);
				btnStop.setVisibility(View.INVISIBLE);
				btnOperation.setVisibility(View.VISIBLE);
				progressLay.setVisibility(View.INVISIBLE);
				LOG.dev(TAG, "cancle download");
				InitFontDetailsPopupWindow.isCancle = true;
				progressBarInCutify.setVisibility(View.INVISIBLE);
			}
		});

		Log.v(TAG, "plugin.packageName:" + plugin.packageName);
		// The ":market" suffix is stripped before every package check, search or uninstall, e.g.
		// "com.x:market" is looked up as "com.x".
		if (plugin.packageName.contains(":market")) {
			isDownloadFromMarket = true;
		} else {
			isDownloadFromMarket = false;
		}
		// App plugins get install or uninstall; other plugins get uninstall if installed as a
		// package, delete if PluginDataCenter reports them installed, a price if unpaid, and
		// download or install otherwise.
		if (plugin.type.equals(PluginEnum.APP)) {
			if (!CommentUtils.isPkgInstalled(ct, plugin.packageName.replace(":market", ""))) {
				btnOperation.setText(R.string.install);
				btnOperation.setBackgroundResource(R.drawable.btn_download_bg);
				btnOperation.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Log.v(TAG, plugin.packageName);
						// A package name starting with http or www is treated as a web link, and
						// the device's ANDROID_ID is appended as an aid parameter; an exception
						// from parsing or launching is only logged, and the popup closes either
						// way.
						if (plugin.packageName.startsWith("http") || plugin.packageName.startsWith("www")) {
							try {
								String url = new StringBuilder(plugin.packageName).append("&aid=")
										.append(Settings.Secure.getString(ct.getContentResolver(), Settings.Secure.ANDROID_ID)).toString();
								LOG.dev(TAG, "view url:" + url);
								Intent webIntent = new Intent(Intent.ACTION_VIEW,
										Uri.parse(url));
								ct.startActivity(webIntent);

							} catch (Exception e) {
								Log.v(TAG, e.toString());
							}

						} else {
							CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));
						}

						window.dismiss();
					}
				});
			} else {
				uninstallPlugin();
			}
		} else {
			if (CommentUtils.isPkgInstalled(ct, plugin.packageName.replace(":market", ""))) {
				uninstallPlugin();
			} else {
				// The delete button asks for confirmation in deletePlugin before anything is
				// removed.
				if (PluginDataCenter.getInstance().checkInstall(plugin)) {
					StatUtils.onUninstallPlugin(ct, plugin.packageName);
					btnOperation.setBackgroundResource(R.drawable.btn_download_bg);
					btnOperation.postInvalidate();
					btnOperation.invalidate();
					btnOperation.setText(ct.getResources().getString(R.string.store_plugin_dele));
					btnOperation.setOnClickListener(new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							deletePlugin();

						}
					});
				} else {
					// is not paid
					if (!plugin.isFree() && !ActivateUtil.isProductPaid(ct, plugin)
							&& !MyApp.get().isPluginActivated(plugin.packageName) && !isPluginLimitFree(plugin)) {
						if (!plugin.isFree()) {
							// The price text must parse as a double, or a NumberFormatException is
							// thrown while building the popup; "0.9" is shown as "$0.90".
							DecimalFormat nf = new DecimalFormat("0.00");
							String price = String.valueOf(nf.format(Double.parseDouble(plugin.price)));
							btnOperation.setText("$" + price);
							btnOperation.setTextColor(ct.getResources().getColorStateList(R.drawable.btn_active_text_color));
							btnOperation.setBackgroundResource(R.drawable.btn_activate_bg);

							btnOperation.setOnClickListener(new View.OnClickListener() {
								@Override
								public void onClick(View v) {
									LOG.dev(TAG, "buy:" + plugin.getIdentify());
									// Purchase is handed to IabUtil; this handler leaves the
									// button as it is.
									IabUtil iabUtil = IabUtil.get(ct);
									iabUtil.bugProductByIAB(plugin);
								}
							});
						}
					} else {
						// free, paid, activated or limited free
						if (isDownloadFromMarket) {
							btnOperation.setText(ct.getResources().getString(R.string.install));
						} else {
							btnOperation.setText(ct.getResources().getString(R.string.store_plugin_download));
						}

						// Only the direct-download path records the click and adds to the free
						// plugin count; the market path just opens a store search.
						btnOperation.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								if (isDownloadFromMarket) {
									CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));
								} else {
									StatUtils.onClickBtnDownloadPlugin(ct, plugin.packageName);
									download();
									MyApp.get().addFreePluginNum();
								}
							}
						});
					}
				}
			}
		}

		// When the popup is reopened during an install, progress is rebuilt from the file index:
		// currDownloadIndex 3 of count 4 gives (3-1)*100/4 = 50.
		if (plugin.isInstalling()) {
			progressLay.setVisibility(View.VISIBLE); // show the bottom progress
			int count = plugin.getCount();
			int progressValue = (plugin.currDownloadIndex-1) * 100 / count;
			progress.setProgress(progressValue);
			btnStop.setVisibility(View.VISIBLE); // show the bottom stop button
			btnOperation.setVisibility(View.INVISIBLE); // hide the operation button
			LOG.dev(TAG, "re installing");
		} else {
			LOG.dev(TAG, "not installing");
		}
		
		btnOperation.setPadding(6, 6, 6, 6);
		
		RelativeLayout bg = (RelativeLayout) view.findViewById(R.id.alpha_bg);
		// Alpha 200 of 255 leaves the background slightly see-through.
		bg.getBackground().setAlpha(200);
		TextView name = (TextView) view.findViewById(R.id.name);
		TextView desc = (TextView) view.findViewById(R.id.content);
		name.setText(plugin.title);
		desc.setText(plugin.desc);

	}

	/**
	 * Returns true only when recommendType contains "limit" in any case and either the limit
	 * duration or the stored before-limit time for the title is 0; a null recommendType gives
	 * false.
	 */
	private static boolean isPluginLimitFree(PluginTO mPlugin) {
		if (mPlugin.recommendType != null && mPlugin.recommendType.toLowerCase().contains("limit")) {
			if (mPlugin.getLimiteDuration() == 0 || MyApp.get().getBeforeLimitTime(mPlugin.title) == 0) {
				return true;
			} else {
				return false;
			}
		} else {
			return false;
		}
	}

	/**
	 * Points the button at the system uninstall screen, e.g. "com.x:market" becomes
	 * "package:com.x". The stat call runs when the button is set up, not when it is clicked.
	 */
	private void uninstallPlugin() {
		StatUtils.onUninstallPlugin(ct, plugin.packageName);
		btnOperation.setText(R.string.uninstall);
		btnOperation.setTextColor(ct.getResources().getColorStateList(R.drawable.btn_install_text_color));
		btnOperation.setBackgroundResource(R.drawable.btn_download_bg);
		btnOperation.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				try {
					Uri packageURI = Uri.parse("package:" + plugin.packageName.replace(":market", ""));
					Intent uninstallIntent = new Intent(Intent.ACTION_DELETE, packageURI);
					ct.startActivity(uninstallIntent);
					window.dismiss();
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
	}

	/**
	 * On confirmation, the plugin is removed through PluginDataCenter, StoreActivity's static
	 * handler is told to refresh its adapter, and the button is reset to download or install so
	 * the plugin can be fetched again without reopening the popup. Cancel only closes the dialog,
	 * and touches outside it are ignored.
	 */
	private void deletePlugin() {
		AlertDialog dialog = new AlertDialog.Builder(ct)
				.setTitle(R.string.dialog_delete_title)
				.setMessage(R.string.dialog_delete_content)
				.setPositiveButton(ct.getString(R.string.sure), new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						PluginDataCenter.getInstance().uninstall(plugin);
						Message msg = new Message();
						msg.what = StoreActivity.REFRESHVIEWADAPTER;
						StoreActivity.handler.sendMessage(msg);
						btnOperation.setBackgroundResource(R.drawable.btn_download_bg);
						btnOperation.setPadding(6, 6, 6, 6);
						
						if (isDownloadFromMarket) {
							btnOperation.setText(ct.getString(R.string.install));
						} else {
							btnOperation.setText(ct.getString(R.string.store_plugin_download));
						}

						btnOperation.setOnClickListener(new View.OnClickListener() {

							@Override
							public void onClick(View v) {

								if (isDownloadFromMarket) {
									CommentUtils.searchInMarket(ct, plugin.packageName.replace(":market", ""));
								} else {
									download();
								}
							}
						});
					}
				}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				}).create();
		dialog.setCanceledOnTouchOutside(false);
		dialog.show();
	}

	/**
	 * Its three callbacks are all empty.
	 */
	private static class PageChangeLisener implements ViewPager.OnPageChangeListener {
		public void onPageScrollStateChanged(int state) {
		}

		public void onPageScrolled(int index, float offset, int offsetPixels) {
		}

		public void onPageSelected(int index) {
		}
	}

	/**
	 * One snapshot URL per page, so the page count equals the list size.
	 */
	public class BgsPageAdapter extends PagerAdapter {
		private List<String> bgList;

		public BgsPageAdapter(List<String> list) {
			this.bgList = list;
		}

		@Override
		public int getCount() {
			return bgList.size();
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		/**
		 * Each page is freshly inflated, its image loaded through the app's image loader, then
		 * added to the pager; the view itself is returned as the page key, which isViewFromObject
		 * matches by identity.
		 */
		public Object instantiateItem(View container, int position) {
			LinearLayout itemView = (LinearLayout) ct.getLayoutInflater().inflate(R.layout.store_pop_page_item, null);
			ImageView bg = (ImageView) itemView.findViewById(R.id.bg);
			MyApp.get().getImageLoader().displayImage(bgList.get(position), bg);
			if (itemView != null && itemView.getParent() != null) {
				((ViewGroup) itemView.getParent()).removeView(itemView);
			}
			((ViewPager) container).addView(itemView, new LayoutParams(
					LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			return itemView;
		}
	}

	public class StickerPageAdapter extends PagerAdapter {
		private List<String> bgList;

		public StickerPageAdapter(List<String> list) {
			this.bgList = list;
		}

		@Override
		public int getCount() {
			// Page count is the list size divided by four, rounded up: 9 URLs give 3 pages, 8 give
			// 2, and an empty list gives 0.
			return bgList.size() % 4 == 0 ? bgList.size() / 4 : bgList.size() / 4 + 1;
		}

		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}

		public Object instantiateItem(View container, int position) {
			RelativeLayout itemView = (RelativeLayout) ct.getLayoutInflater().inflate(R.layout.store_pop_page_sitkcer_item, null);
			ImageView sticker1 = (ImageView) itemView.findViewById(R.id.sticker1);
			ImageView sticker2 = (ImageView) itemView.findViewById(R.id.sticker2);
			ImageView sticker3 = (ImageView) itemView.findViewById(R.id.sticker3);
			ImageView sticker4 = (ImageView) itemView.findViewById(R.id.sticker4);

			// A page's first URL is at position*4; with 9 URLs, position 2 covers indices 8 to 11,
			// so only the first slot gets an image and the other three are hidden.
			int index = (position + 1) * 4 - 4;
			if (bgList.size() > index) {
				MyApp.get().getImageLoader().displayImage(bgList.get(index), sticker1);
			} else {
				sticker1.setVisibility(View.INVISIBLE);
			}
			index++;
			if (bgList.size() > index) {
				MyApp.get().getImageLoader().displayImage(bgList.get(index), sticker2);
			} else {
				sticker2.setVisibility(View.INVISIBLE);
			}

			index++;
			if (bgList.size() > index) {
				MyApp.get().getImageLoader().displayImage(bgList.get(index), sticker3);
			} else {
				sticker3.setVisibility(View.INVISIBLE);

			}

			index++;
			if (bgList.size() > index) {
				MyApp.get().getImageLoader().displayImage(bgList.get(index), sticker4);
			} else {
				sticker4.setVisibility(View.INVISIBLE);

			}

			if (itemView != null && itemView.getParent() != null) {
				((ViewGroup) itemView.getParent()).removeView(itemView);
			}
			((ViewPager) container).addView(itemView, new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT));
			return itemView;
		}
	}

	/**
	 * Clears the cancel flag so START broadcasts are honoured again. The stop button is made
	 * visible before window.dismiss(), so the dismiss listener sees a running download and keeps
	 * the receiver registered for the coming broadcasts.
	 */
	private void download() {
		isCancle = false;
		progressLay.setVisibility(View.VISIBLE);
		btnStop.setVisibility(View.VISIBLE);
		btnOperation.setVisibility(View.INVISIBLE);
		downLoadIndex.setText("0/"+plugin.getCount());
		LOG.dev(TAG, "download start");
		PluginDataCenter.getInstance().install(plugin);
		progressBarInCutify.setVisibility(View.VISIBLE);

		window.dismiss();
		this.isShow = false;
	}

	/**
	 * Reads status, index and count extras; count defaults to 1, so a broadcast without it cannot
	 * divide by zero.
	 */
	public class DownloadBroadcastReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			String action = intent.getAction();
			LOG.dev(TAG, "action:" + action);
			if (action.equals(plugin.getBoardCastAction())) {

				int status = intent.getIntExtra("status", 0);
				long index = intent.getLongExtra("index", 0);
				long count = intent.getLongExtra("count", 1);
				// After the stop button sets isCancle, START broadcasts are ignored until
				// download() clears it; otherwise START reopens progress and shows the index/count
				// counter.
				if (status == DownloadService.DownloadStatus.START && !InitFontDetailsPopupWindow.isCancle) {
					isDownLoadOver = false;
					progressLay.setVisibility(View.VISIBLE);
					progressBarInCutify.setVisibility(View.VISIBLE);
					downLoadIndex.setText(Long.toString(index)+"/"+Long.toString(count));
				} else if (status == DownloadService.DownloadStatus.PROGRESS) {
					if (!isDownLoadOver) {
						downLoadSize.setText(format(index) + "/" + format(count));
						// Byte index 524288 of count 2097152 shows "512.0K/2.00M" and a progress
						// of 25.
						int progressValue = (int) ((index * 100) / count);
						progress.setVisibility(View.VISIBLE);
						progress.setProgress(progressValue);
						progressBarInCutify.setProgress(progressValue);
					} else {
						progress.setVisibility(View.INVISIBLE);
						progressBarInCutify.setVisibility(View.INVISIBLE);
					}
				} else if ((status == DownloadService.DownloadStatus.SUCC) && (index == count)) {
					if (receiver != null) {
						ct.unregisterReceiver(receiver);
						receiver = null;
					}
					LOG.dev(TAG, "download over");
					isDownLoadOver = true;
					progressLay.setVisibility(View.INVISIBLE);
					progressBarInCutify.setVisibility(View.INVISIBLE);
					btnStop.setVisibility(View.INVISIBLE);
					btnOperation.setVisibility(View.VISIBLE);

					StatUtils.dowloadPluginSuccess(ct, plugin.packageName);

					btnOperation.setBackgroundResource(R.drawable.btn_download_bg);
					btnOperation.setPadding(6, 6, 6, 6);
					btnOperation.setText(ct.getResources().getText(R.string.store_plugin_use_now));
					// Opens StickerActivity if the app reports being in it, else LauncherActivity,
					// passing the plugin type and title as extras.
					btnOperation.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							isShow = false;
							final Intent intent;
							if (MyApp.get().isInStickerActivity()) {
								intent = new Intent(ct, StickerActivity.class);
							} else {
								intent = new Intent(ct, LauncherActivity.class);
							}
							intent.putExtra("action", plugin.type.toString());
							intent.putExtra("title", plugin.title);
							window.dismiss();
							// The receiver was already unregistered when the download ended. ct is the
							// editor itself, which gets the intent and stays open.
							ct.startActivity(intent);
						}

					});
					
					// Each downloaded file's name is registered with MyApp.addInitFontPlugin.
					List<PluginEntity> nowPl = plugin.getFileList();
					for (int i=0;i<nowPl.size();i++) {
						MyApp.get().addInitFontPlugin(nowPl.get(i).name);
					}
				}
				LOG.dev(TAG, "index:" + index + ",count:" + count + "staus:" + DownloadService.DownloadStatus.valueOf(status));
			}
		}
	}

	/**
	 * start download plugin here
	 */
	public boolean startDownload(String identify) { //if success startDownload return true
		// Lets outside code start this popup's download by plugin identity; another identity
		// returns false with no effect. A null identify, or a call before any showWindow, throws
		// NullPointerException.
		if (identify.equals(plugin.getIdentify())) {
			download();
			return true;
		} else {
			return false;
		}
	}

	/**
	 * Thresholds are powers of 1024: 1023 gives "1023B", 1536 gives "1.5K", 1572864 gives "1.50M".
	 */
	private static String format(Long data) {
		String mData;
		if (data < 1024) {
			mData = String.valueOf(data);
			mData = mData + "B";
		} else if (data < 1024 * 1024) {
			DecimalFormat df = new DecimalFormat("0.0");
			mData = df.format((double) data / 1024);
			mData = mData + "K";
		} else {
			DecimalFormat df = new DecimalFormat("0.00");
			mData = df.format((double) data / (1024 * 1024));
			mData = mData + "M";
		}
		return mData;
	}

	/**
	 * Static and shared by all popups: START sets it false, the final success sets it true, and
	 * progress is drawn only while it is false.
	 */
	private static boolean isDownLoadOver = false;
}
