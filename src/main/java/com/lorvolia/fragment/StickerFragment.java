/*
 * Shows a paged grid of tool buttons in a ViewPager with a circle indicator, four entries per
 * page. On each resume the adapter rebuilds the entry list: stickers, shape and drawing in that
 * order, plus a "more" entry only when the remote config parameter is switched on. Each page is
 * inflated once and cached by position, and a click either switches the host StickerActivity to a
 * tool, opens the signature popup, offers a camera or gallery choice, or launches an installed
 * package by name. Icons for package entries load on a background AsyncTask that checks the view's
 * tag before applying its result.
 */
package com.lorvolia.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.SigStickerPopupWindow;
import com.lorvolia.views.TextViewPlus;
import com.jakewharton.android.viewpagerindicator.CirclePageIndicator;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 贴图功能主页面
 */
public class StickerFragment extends Fragment {
	public static final String TAG = StickerFragment.class.getSimpleName();
	public static final int GET_WEATHER_CUTIE_PHOTO = 10;
	private CirclePageIndicator pageIndicator;
	private ViewPager viewPager;
	/**
	 * Created with the fragment rather than the view, so its cached pages and groups survive view
	 * recreation until onDestroy clears them.
	 */
	private MyPagerAdapter adapter = new MyPagerAdapter();
	private View contentView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setHasOptionsMenu(true);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.dev(TAG, "onCreateView");
		// Reuses the view from an earlier onCreateView; it is first detached from its old parent
		// because a View can have only one parent and adding it to the new container would
		// otherwise throw.
		if (contentView != null) {
			ViewGroup parent = (ViewGroup) contentView.getParent();
			if (parent != null) {
				parent.removeView(contentView);
			}
			return contentView;
		}
		contentView = inflater.inflate(R.layout.bottom_sticker_main, null);
		viewPager = (ViewPager) contentView.findViewById(R.id.viewPager);
		viewPager.setAdapter(adapter);
		pageIndicator = (CirclePageIndicator) contentView.findViewById(R.id.pageIndicator);
		pageIndicator.setStrokeColor(getResources().getColor(
				R.color.page_color));
		pageIndicator.setFillColor(getResources().getColor(
				R.color.fill_page_color));
		pageIndicator.setRadius(getResources().getDimension(
				R.dimen.plugin_page_radius));
		pageIndicator.setSnap(true);
		pageIndicator.setStrokeWidth(0.0f);
		// Binding happens after the pager already has its adapter, because the indicator reads
		// page count from the pager's adapter.
		pageIndicator.setViewPager(viewPager);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
		// Rebuilding on every resume re-reads the remote config value; assigning the adapter again
		// makes the ViewPager discard its current pages and request them anew, served from
		// pagerMap when cached.
		adapter.setApps();
		adapter.notifyDataSetChanged();
		viewPager.setAdapter(adapter);
	}

	@Override
	public void onDestroy() {
		try {
			contentView = null;
		} catch (Exception e) {
			e.printStackTrace();
		}
		adapter.destroy();
		System.gc();
		super.onDestroy();
	}

	/**
	 * Builds a two-item list dialog; index 0 is the camera string, and any other index opens the
	 * gallery picker.
	 */
	private void goShaplus() {
		new AlertDialog.Builder(getActivity()).setTitle(getActivity()
				.getResources().getString(R.string.pick_a_source))// 设置标题
				.setItems(
						new String[] {
								getActivity()
										.getResources()
										.getString(
												R.string.pick_a_source_camera),
								getActivity()
										.getResources()
										.getString(
												R.string.pick_a_source_photo) },
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								if (which == 0) {
									// 照相
									StatUtils.onBtnShapeClick(getActivity(),
											"Camera");
									Util.doTakePhoto(getActivity());
								} else {
									// 相册
									Util.pickPhoto(getActivity());
									StatUtils.onBtnShapeClick(getActivity(),
											"Photo");
								}
								dialog.dismiss();
							}

						}).show();
	}

	/**
	 * Returns the builder without showing it, so the caller can add buttons before calling show.
	 */
	protected AlertDialog.Builder getDialog(String title, String mes) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(title).setMessage(mes);
		return alert;
	}

	@SuppressLint("UseSparseArrays")
	private class MyPagerAdapter extends PagerAdapter {
		/**
		 * appGroups holds pages of up to four entry names; pagerMap caches the inflated page for
		 * each page position.
		 */
		private List<List<String>> appGroups = new ArrayList<List<String>>();
		private Map<Integer, LinearLayout> pagerMap = new HashMap<Integer, LinearLayout>();

		public void setApps() {
			List<String> apps = new ArrayList<String>();
			pagerMap.clear();
			appGroups.clear();
			
			apps.add(0, getString(R.string.stickers));
			apps.add(1, getString(R.string.ShapePlus));
			apps.add(2, getString(R.string.drawing));

			String isShowMoreBtn = MobclickAgent.getConfigParams(getActivity(),
					"isShowMoreBtn");

			// Only the exact string "true" adds the entry; a null or any other value leaves the
			// list at three.
			if ("true".equals(isShowMoreBtn)) {
				apps.add(getString(R.string.more));
			}

			int size = apps.size();
			List<String> group = new ArrayList<String>();
			// A new group starts whenever i is a multiple of 4, e.g. three entries give one page
			// of three, four give one page of four, and five would give pages of four and one.
			for (int i = 0; i < size; i++) {
				if (i % 4 == 0) {
					group = new ArrayList<String>();
					appGroups.add(group);
				}
				group.add(apps.get(i));
			}
		}

		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// Each page's key object is the LinearLayout itself, as returned by instantiateItem.
			return view == obj;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			LinearLayout view = null;
			// The cache is consulted only when the map holds more entries than the position;
			// otherwise, or when no page is stored for that key, a fresh page is inflated and
			// later replaces the cached one.
			if (pagerMap.size() > position) {
				view = pagerMap.get(position);
			}
			if (view == null) {
				view = (LinearLayout) getActivity().getLayoutInflater()
						.inflate(R.layout.plugin_pager, null);
				int textColor = getActivity().getResources().getColor(
						R.color.plugin_name_font_color);
				List<String> group = appGroups.get(position);
				int size = group.size();
				for (int i = 0; i < size; i++) {
					final String name = group.get(i);
					// Slot views are found by building ids from the slot index, so the
					// plugin_pager layout must define tv_plugin, iv_plugin and iv_new_plugin ids
					// for every index a group can reach, 0 through 3.
					int nameViewId = getResources().getIdentifier(
							"tv_plugin" + i, "id",
							getActivity().getPackageName());
					TextViewPlus textView = (TextViewPlus) view
							.findViewById(nameViewId);
					textView.setSelected(true);
					textView.setTextColor(textColor);

					int viewId = getResources().getIdentifier("iv_plugin" + i,
							"id", getActivity().getPackageName());
					ImageView imgView = (ImageView) view.findViewById(viewId);
					
					//是否是新安装的
					int newInstallId = getResources().getIdentifier("iv_new_plugin" + i,
							"id", getActivity().getPackageName());
					TextView imgNewInstall = (TextView) view.findViewById(newInstallId);
					imgNewInstall.setVisibility(View.GONE);
					imgNewInstall.setBackgroundResource(R.drawable.bg_new_unread_plugin);

					// Entries are matched by their localized label, so a package name equal to one
					// of these labels would be shown as that tool.
					if (getString(R.string.stickers).equals(name)) {
						textView.setText(getString(R.string.stickers));
						imgView.setImageResource(R.drawable.icon_sticker);
						imgView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								// The cast requires the fragment to be hosted by StickerActivity.
								StickerActivity activity = (StickerActivity) getActivity();
								activity.switchToStickerToolFragment();
								activity.hideTitleAndSatusBar();
								StatUtils.onOpenStickerTool(getActivity());
							}
						});
					} else if (getString(R.string.drawing).equals(name)) {
						textView.setText(getString(R.string.drawing));
						imgView.setImageResource(R.drawable.icon_sig);
						imgView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								StatUtils.onSignatureStickerBtnClick(getActivity());
								SigStickerPopupWindow.showWindow(
										(StickerActivity) getActivity(),
										contentView);
							}
						});
					} else if (getString(R.string.ShapePlus).equals(name)) {
						textView.setText(getString(R.string.ShapePlus));
						imgView.setImageResource(R.drawable.icon_shape);
						imgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								goShaplus();
							}
						});
					} else if (getString(R.string.more).equals(name)) {
						textView.setText(getString(R.string.more));
						imgView.setImageResource(R.drawable.icon_plus);
						imgView.setOnClickListener(new View.OnClickListener() {
							public void onClick(View v) {
								StatUtils.onMoreAppPluginsClick(getActivity());
							}
						});
					} else {

						// Any other name is treated as a package name; if the package is not
						// installed the label stays at the layout's default text.
						PackageInfo info;
						try {
							info = getActivity()
									.getPackageManager()
									.getPackageInfo(
											name,
											PackageManager.GET_ACTIVITIES);

							String appName = info.applicationInfo.loadLabel(
									getActivity().getPackageManager())
									.toString();
							textView.setText(appName);
						} catch (PackageManager.NameNotFoundException e2) {
						}

						// 初始化手机上已有app的信息
						imgView.setTag(name);
						new IconTask(imgView).execute(name);
						imgView.setOnClickListener(new View.OnClickListener() {
							@Override
							public void onClick(View v) {
								Intent showIntent = getActivity()
										.getPackageManager()
										.getLaunchIntentForPackage(
												name);
								// getLaunchIntentForPackage returns null when the package has no
								// launcher activity, in which case the click does nothing.
								if (showIntent != null) {
									showIntent
											.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
									startActivity(showIntent);
								}
							}
						});
					}
				}
				pagerMap.put(position, view);
			}

			// A cached page may still be attached to a container from an earlier pass, so it is
			// detached before being added.
			if (view != null && view.getParent() != null) {
				((ViewGroup) view.getParent()).removeView(view);
			}
			((ViewPager) container).addView(view, new LinearLayout.LayoutParams(
					LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));

			return view;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// The page is removed from the container but kept in pagerMap, so instantiateItem can
			// reuse it.
			container.removeView((View) object);
		}

		@Override
		public int getCount() {
			return appGroups.size();
		}

		public void destroy() {
			pagerMap.clear();
			notifyDataSetChanged();
		}

		private class IconTask extends AsyncTask<String, Void, Drawable> {
			private ImageView imageView;
			private String packageName;

			public IconTask(ImageView item) {
				imageView = item;
			}

			@Override
			protected Drawable doInBackground(String... params) {
				Drawable drawable = null;
				try {
					// Only a single package name is handled; any exception, such as an unknown
					// package, yields null and leaves the current image in place.
					if (params.length == 1) {
						packageName = params[0];
						drawable = getActivity().getPackageManager()
								.getApplicationIcon(packageName);
					}
				} catch (Exception e) {
				}
				return drawable;
			}

			@Override
			protected void onPostExecute(Drawable result) {
				// The tag comparison skips results for a view whose tag has since changed.
				if (result != null && packageName.equals(imageView.getTag())) {
					imageView.setImageDrawable(result);
				}
			}
		}
	}

}
