/*
 * Runs a bottom toolbar with four tabs (theme, font, color, layout), each of which puts a
 * different adapter into one shared ViewPager. Choices made there go to the host activity's
 * CustomWriteView. currentAdapter records which group adapter is showing, and page changes, the
 * category popup, refreshes and store returns all depend on it. A plugin-refresh broadcast, or the
 * static flag checked in onResume, posts a message to the handler, which rebuilds the visible
 * theme or font adapter from PluginDataCenter. setStoreOpen only records a type and title; the
 * next onResume calls setCurrentPosition to move to that tab and group.
 */
package com.lorvolia.fragment;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.data.adapter.ColorContentAdapter;
import com.lorvolia.data.adapter.FontContentAdapter;
import com.lorvolia.data.adapter.GroupAdapter;
import com.lorvolia.data.adapter.LayoutContentAdapter;
import com.lorvolia.data.adapter.ThemesContentAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CategoryPopupWindow;
import com.lorvolia.views.CustomWriteView;
import com.lorvolia.views.ThemeDetailsPopupWindowMain;

import java.util.ArrayList;

public class LauncherBottomCutifyToolFragment extends Fragment implements
		View.OnClickListener {

	private final static String TAG = LauncherBottomCutifyToolFragment.class
			.getSimpleName();
	/**
	 * Created in onActivityCreated on the main thread's looper, so refreshAdapter always runs on
	 * that thread. Any message sent to it, whatever its content, triggers one refresh.
	 */
	public Handler handler;
	/**
	 * This instance's receiver, registered once while the fragment lives, even when its view is
	 * made again from the back stack; onDestroy unregisters it and clears the field.
	 */
	private PluginChangeBroadcastReceiver pluginChangeRceiver;
	private LauncherActivity activity;
	/**
	 * Set by setStoreOpen, then read and cleared by the next onResume, so one store return causes
	 * exactly one setCurrentPosition.
	 */
	private boolean isFromStore;
	/**
	 * The plugin type and group title that setCurrentPosition jumps to; both stay as they were
	 * until setStoreOpen is called again.
	 */
	private PluginEnum type;
	private String title;
	private Button btnMore; // 商店按钮
	private View newPlugin;
	private Button btnCategory; // 分类
	private Button btnClose; // 关闭按钮
	private RelativeLayout layoutTheme, layoutFont, layoutColor, layoutSize;
	private Button btnBackground, btnFont, btnColor, btnSize;
	private TextView textTheme, textFonts, textColor, textSize;
	private ViewPager viewPager;
	private ThemesContentAdapter themesAdapter;
	private FontContentAdapter fontsAdapter;
	private ColorContentAdapter colorsAdapter;

	private LayoutContentAdapter layoutAdapter;
	/**
	 * Holds only btnBg or btnFont, the tab whose store btn_more opens. The color and layout tabs
	 * leave it as it was, but they also hide btnMore.
	 */
	private int currentSelectedBtn = R.id.btnBg;
	/**
	 * Code elsewhere compares this by identity with the adapter fields. Whenever refreshAdapter
	 * replaces an adapter, it must reassign this field too, or no branch will match. It is null
	 * while the layout tab shows.
	 */
	private GroupAdapter currentAdapter;
	private CustomWriteView customWriteView;

	private Button btnTextSizeSmall;
	private Button btnTextSizeBig;
	private RelativeLayout changeSizeLayer;

	private View mainView;

	/**
	 * Static, so it is shared by every instance. The next onResume of any instance consumes it and
	 * clears it.
	 */
	public static boolean isNeedRefreshAdapter = false;

	/**
	 * Every click clears it first, and only the color tab and the two text-mode buttons set it
	 * again. onResume uses it to decide whether to show the mode layer again.
	 */
	private boolean isShowChangeSizeLayer;

	/**
	 * The group on the current page, which the category popup uses as its current selection.
	 */
	private String currentGroupName;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		LOG.dev(TAG, "cutify fragment oncreate");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.dev(TAG, "cutify fragment onCreateView");
		// A theme details popup still open from earlier is closed before the toolbar is built.
		if (ThemeDetailsPopupWindowMain.isShow) {
			ThemeDetailsPopupWindowMain.dismiss();
		}
		// The host must be a LauncherActivity. Its write view is shared by all four adapters, so
		// changes made in any tab land in the same view.
		customWriteView = ((LauncherActivity) getActivity()).getCustomWriteView();
		mainView = inflater.inflate(R.layout.bottom_cuitify_tool, container,
				false);

		btnMore = (Button) mainView.findViewById(R.id.btn_more);

		newPlugin = mainView.findViewById(R.id.tv_new_plugin);
		btnCategory = (Button) mainView.findViewById(R.id.btn_category);

		btnClose = (Button) mainView.findViewById(R.id.btn_close);
		changeSizeLayer = (RelativeLayout) mainView
				.findViewById(R.id.changeSizeLayer);
		btnTextSizeSmall = (Button) mainView
				.findViewById(R.id.btn_textsize_small);
		btnTextSizeBig = (Button) mainView.findViewById(R.id.btn_textsize_big);

		layoutTheme = (RelativeLayout) mainView.findViewById(R.id.layoutTheme);
		layoutFont = (RelativeLayout) mainView.findViewById(R.id.layoutFont);
		layoutColor = (RelativeLayout) mainView.findViewById(R.id.layoutColor);
		layoutSize = (RelativeLayout) mainView.findViewById(R.id.layoutSize);

		btnBackground = (Button) mainView.findViewById(R.id.btnBg);
		btnFont = (Button) mainView.findViewById(R.id.btnFont);
		btnColor = (Button) mainView.findViewById(R.id.btnColor);
		btnSize = (Button) mainView.findViewById(R.id.btnSize);

		textTheme = (TextView) mainView.findViewById(R.id.tvBg);
		textFonts = (TextView) mainView.findViewById(R.id.tvFonts);
		textColor = (TextView) mainView.findViewById(R.id.tvColor);
		textSize = (TextView) mainView.findViewById(R.id.tvSize);

		viewPager = (ViewPager) mainView.findViewById(R.id.viewPager);

		// The theme and font adapters are built from locally installed plugin data. The color and
		// layout adapters take no list.
		themesAdapter = new ThemesContentAdapter(PluginDataCenter.getInstance()
				.getLocalData(PluginEnum.THEME), getActivity(), customWriteView);
		fontsAdapter = new FontContentAdapter(PluginDataCenter.getInstance()
				.getLocalData(PluginEnum.FONT), (LauncherActivity) getActivity(), customWriteView);
		colorsAdapter = new ColorContentAdapter(getActivity() ,customWriteView);
		layoutAdapter = new LayoutContentAdapter(getActivity() , customWriteView,
				LauncherActivity.defaultFontSize);
		currentAdapter = themesAdapter;
		// A single theme group makes the category button pointless, so it is hidden. The label is
		// left as it is.
		if (themesAdapter.getGroupNames().size() == 1) {
			btnCategory.setVisibility(View.INVISIBLE);
		}
		// Seeds the group name from page 0 so the category popup has a value before any page is
		// swiped.
		currentGroupName = currentAdapter.getGroupNameByPosistion(0);
		viewPager.setAdapter(themesAdapter);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				// Null means the layout tab is showing, which has no groups. The color tab also
				// leaves the name and label unchanged.
				if (currentAdapter == null) {
					return;
				}
				if(currentAdapter == colorsAdapter){
					return;
				}
				currentGroupName = currentAdapter.getGroupNameByPosistion(position);
				btnCategory.setText(currentGroupName);
			}

			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}

			@Override
			public void onPageScrollStateChanged(int arg0) {
			}
		});
		layoutTheme.setOnClickListener(this);
		layoutSize.setOnClickListener(this);
		layoutColor.setOnClickListener(this);
		layoutFont.setOnClickListener(this);

		btnBackground.setOnClickListener(this);
		btnFont.setOnClickListener(this);
		btnColor.setOnClickListener(this);
		btnSize.setOnClickListener(this);

		btnMore.setOnClickListener(this);
		btnCategory.setOnClickListener(this);

		btnTextSizeBig.setOnClickListener(this);
		btnTextSizeSmall.setOnClickListener(this);

		btnClose.setOnClickListener(this);

		// The theme tab is the one shown first, so the new-plugin badge is checked for themes.
		setNewPluginTextVisiblity(PluginEnum.THEME);

		// Each new view starts the write view in small-text color mode.
		customWriteView.setIsBigTextColor(false);
		LOG.dev(TAG, "on creatview");
		return mainView;
	}

	@Override
	@SuppressLint("HandlerLeak")
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		LOG.dev(TAG, "cutify fragment onActivityCreated");
		// The activity field is first set here, and resetBottomLayout and the changeTo methods
		// read it. They therefore need this callback to have run before any click.
		activity = (LauncherActivity) getActivity();
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// 在这里可以更新ＵＩ。
				super.handleMessage(msg);
				refreshAdapter();
			}
		};

		IntentFilter intentFilter = new IntentFilter(
				"com.lorvolia.plugin.library.refresh");
		// The guard keeps a second registration from happening when the view is made again from
		// the back stack.
		if (pluginChangeRceiver == null) {
			pluginChangeRceiver = new PluginChangeBroadcastReceiver();
			activity.registerReceiver(pluginChangeRceiver, intentFilter);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		LOG.dev(TAG, "cutify fragment onResume");
		// The mode layer comes back only if the color tab or a mode button was the last click and
		// the style text is non-empty. Unlike changeToColor, this check does not trim the text.
		if (isShowChangeSizeLayer
				&& !customWriteView.getStyleTextView().getText().toString()
						.equals("")) {
			changeSizeLayer.setVisibility(View.VISIBLE);
		} else {
			changeSizeLayer.setVisibility(View.INVISIBLE);
		}

		// The refresh is posted rather than called, so it runs after onResume returns, on the
		// handler's next turn.
		if (isNeedRefreshAdapter) {
			handler.sendMessage(Message.obtain());
			isNeedRefreshAdapter = false;
		}
		// Only the theme and font tabs show the badge, so the color and layout tabs are skipped.
		if (currentAdapter == themesAdapter) {
			setNewPluginTextVisiblity(PluginEnum.THEME);
		} else if (currentAdapter == fontsAdapter) {
			setNewPluginTextVisiblity(PluginEnum.FONT);
		}

		if (isFromStore) {
			setCurrentPosition();
			isFromStore = false;
		}
	}

	@Override
	public void onPause() {
		super.onPause();
	}

	@Override
	public void onDestroy() {
		// Null means onActivityCreated never registered the receiver. Any exception from
		// unregistering is printed and not rethrown, so super.onDestroy still runs.
		if (pluginChangeRceiver != null) {
			try {
				activity.unregisterReceiver(pluginChangeRceiver);
			} catch (Exception e) {
				e.printStackTrace();
			}
			pluginChangeRceiver = null;
		}
		super.onDestroy();
	}

	public void refreshAdapter() {
		// Skipped while detached, because the new adapters need a Context.
		if (getActivity() != null) {
			ArrayList<PluginTO> bgsList = PluginDataCenter.getInstance()
					.getLocalData(PluginEnum.THEME);
			ArrayList<PluginTO> fontsList = PluginDataCenter.getInstance()
					.getLocalData(PluginEnum.FONT);

			// Only the adapter being shown is rebuilt. If the color or layout tab is up, neither
			// branch runs and only the category label changes.
			if (currentAdapter == themesAdapter) {
				themesAdapter = new ThemesContentAdapter(bgsList,
						getActivity(), customWriteView);

				themesAdapter.notifyDataSetChanged();
				currentAdapter = themesAdapter;
				viewPager.setAdapter(themesAdapter);
				// The category button is shown only when the fresh data has at least two groups.
				// For example, a single group hides it.
				if (themesAdapter.getGroupNames().size() > 1) {
					btnCategory.setVisibility(View.VISIBLE);
				} else {
					btnCategory.setVisibility(View.INVISIBLE);
				}
				Log.e("test", "retresh adapter");
			} else if (currentAdapter == fontsAdapter) {
				fontsAdapter = new FontContentAdapter(fontsList, (LauncherActivity)getActivity(),customWriteView);
				currentAdapter = fontsAdapter;
				viewPager.setAdapter(fontsAdapter);
				Log.e("test", "retresh adapter font");
				// Fonts also hide the category button whenever Util.isJpOrArbLocale() is true,
				// whatever the group count.
				if (fontsAdapter.getGroupNames().size() > 1
						&& !Util.isJpOrArbLocale()) {
					btnCategory.setVisibility(View.VISIBLE);
				} else {
					btnCategory.setVisibility(View.INVISIBLE);
				}
			}

			// The label is reset to the app name after every refresh, but currentGroupName keeps
			// its old value.
			btnCategory.setText(R.string.app_name);
		}

	}

	@Override
	public void onClick(View v) {
		// Cleared on every click; the color and text-mode cases set it again.
		isShowChangeSizeLayer = false;
		// The store, category and two mode buttons are not tabs, so they keep the current tab
		// highlight.
		if (v.getId() != R.id.btn_more && v.getId() != R.id.btn_category
				&& v.getId() != R.id.btn_textsize_big
				&& v.getId() != R.id.btn_textsize_small) {
			resetBottomLayout();
		}
		// Hidden here first; only the two mode cases show it again, and changeToColor shows it
		// when the style text is non-empty.
		changeSizeLayer.setVisibility(View.INVISIBLE);
		switch (v.getId()) {
		case R.id.btn_more:
			// 现在就两个更多，一个是主题的，一个是字体的
			LOG.dev(TAG, "btn_more");
			// Opens the store for whichever of theme or font was the last of those two tabs
			// picked. The extra carries the enum's string form.
			if (currentSelectedBtn == R.id.btnBg) {
				StatUtils.onMoreThemesClick(getActivity());
				Intent it = new Intent(getActivity(), StoreActivity.class);
				it.putExtra("plugin_extras", PluginEnum.THEME.toString());
				getActivity().startActivity(it);
				LOG.dev(TAG, "btn_more1");
			} else if (currentSelectedBtn == R.id.btnFont) {
				StatUtils.onMoreFontsClick(getActivity());
				Intent it = new Intent(getActivity(), StoreActivity.class);
				it.putExtra("plugin_extras", PluginEnum.FONT.toString());
				getActivity().startActivity(it);
				LOG.dev(TAG, "btn_more2");
			}
			break;
		// 颜色改为大字还是小字的回调，填充数组的类型也得变化
		case R.id.btn_textsize_small:
			StatUtils.onClickColorModeBtn(getActivity(), "small");
			isShowChangeSizeLayer = true;
			customWriteView.setIsBigTextColor(false);
			changeSizeLayer.setVisibility(View.VISIBLE);
			btnTextSizeBig.setBackgroundResource(R.drawable.btn_textsize_big);
			btnTextSizeSmall
					.setBackgroundResource(R.drawable.btn_textsize_small_press);
			btnTextSizeBig.setTextColor(getActivity().getResources().getColor(
					R.color.bottom_cutify_text));
			btnTextSizeSmall.setTextColor(getActivity().getResources()
					.getColor(R.color.bottom_cutify_text_press));
			// In small-text mode the color grid's default comes from the current background's bg
			// color; in big mode it comes from its style color.
			colorsAdapter.setDefaultColor(MyApp.get().getCurrentBg().getBgColor());
			colorsAdapter.setStyleTextMode(false);
			colorsAdapter.notifyDataSetChanged();
			break;
		case R.id.btn_textsize_big:
			StatUtils.onClickColorModeBtn(getActivity(), "big");
			isShowChangeSizeLayer = true;
			customWriteView.setIsBigTextColor(true);
			changeSizeLayer.setVisibility(View.VISIBLE);
			btnTextSizeBig
					.setBackgroundResource(R.drawable.btn_textsize_big_press);
			btnTextSizeSmall.setBackgroundResource(R.drawable.btn_textsize_small);
			btnTextSizeBig.setTextColor(getActivity().getResources().getColor(
					R.color.bottom_cutify_text_press));
			btnTextSizeSmall.setTextColor(getActivity().getResources()
					.getColor(R.color.bottom_cutify_text));
			colorsAdapter.setDefaultColor(MyApp.get().getCurrentBg().getStyleColor());
			colorsAdapter.setStyleTextMode(true);
			colorsAdapter.notifyDataSetChanged();

			break;
		case R.id.btn_category:
			// Only the stats event depends on the tab. The popup gets the shown adapter, the pager
			// and the current group so it can jump the pager to a picked group.
			if (currentAdapter == themesAdapter) {
				StatUtils.onThemePopClick(getActivity());
			} else {
				StatUtils.onFontPopClick(getActivity());
				LOG.dev("dev", "font包>2");
			}
			CategoryPopupWindow.showWindow(getActivity(), btnCategory,
					currentAdapter, viewPager, currentGroupName);
			break;
		case R.id.btn_close:
			StatUtils.onCutifyCloseBtnClick(getActivity());
			// Closing pops this fragment off the back stack and shows the activity's title and
			// status bar again.
			activity.PopBack();
			activity.ShowTitleAndSatusBar();
			break;
		case R.id.layoutTheme:
		case R.id.btnBg:
			StatUtils.onThemeClick(getActivity());
			changeToTheme();
			break;
		case R.id.layoutFont:
		case R.id.btnFont:
			StatUtils.onFontClick(getActivity());
			changeToFont();
			break;
		case R.id.layoutColor:
		case R.id.btnColor:
			// Set so that onResume brings the mode layer back after the screen returns.
			isShowChangeSizeLayer = true;
			StatUtils.onColorClick(getActivity());
			changeToColor();
			break;
		case R.id.layoutSize:
		case R.id.btnSize:
			changeToLayout();
			break;
		}

	}

	/**
	 * Puts all four tabs back to their unpressed look. Each changeTo method then presses exactly
	 * one tab.
	 */
	public void resetBottomLayout() {
		layoutTheme.setBackgroundResource(R.drawable.bottom_cutify_bg);
		layoutFont.setBackgroundResource(R.drawable.bottom_cutify_bg);
		layoutColor.setBackgroundResource(R.drawable.bottom_cutify_bg);
		layoutSize.setBackgroundResource(R.drawable.bottom_cutify_bg);

		btnFont.setBackgroundResource(R.drawable.btn_font_bg);
		btnBackground.setBackgroundResource(R.drawable.btn_theme_bg);
		btnSize.setBackgroundResource(R.drawable.btn_size_bg);
		btnColor.setBackgroundResource(R.drawable.btn_color_bg);

		textTheme.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text));
		textSize.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text));
		textColor.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text));
		textFonts.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text));
	}

	/**
	 * Shows the color tab. The store button, category button and badge are hidden because the
	 * color pages are not plugin groups.
	 */
	public void changeToColor() {

		layoutColor
				.setBackgroundResource(R.drawable.bottom_cutify_bg_press);
		btnColor.setBackgroundResource(R.drawable.btn_color_bg_press);
		textColor.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text_press));
		btnMore.setVisibility(View.INVISIBLE);
		btnCategory.setVisibility(View.INVISIBLE);
		newPlugin.setVisibility(View.GONE);
		// This VISIBLE is overridden straight away by the trimmed-text check below. For example, a
		// style text of "  " hides the layer.
		changeSizeLayer.setVisibility(View.VISIBLE);

		if (customWriteView.getStyleTextView().getText().toString().trim()
				.equals("")) {
			changeSizeLayer.setVisibility(View.INVISIBLE);
		} else {
			changeSizeLayer.setVisibility(View.VISIBLE);
		}
		currentAdapter = colorsAdapter;
		viewPager.setAdapter(colorsAdapter);

	}

	public void changeToLayout() {
		layoutSize
				.setBackgroundResource(R.drawable.bottom_cutify_bg_press);
		btnSize.setBackgroundResource(R.drawable.btn_size_bg_press);
		textSize.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text_press));
		btnMore.setVisibility(View.INVISIBLE);
		btnCategory.setVisibility(View.INVISIBLE);
		newPlugin.setVisibility(View.GONE);
		// The layout pages are no group adapter, so none is current while they show.
		currentAdapter = null;
		viewPager.setAdapter(layoutAdapter);

	}

	public void changeToFont() {

		layoutFont
				.setBackgroundResource(R.drawable.bottom_cutify_bg_press);
		btnFont.setBackgroundResource(R.drawable.btn_font_bg_press);
		textFonts.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text_press));

		btnMore.setText(R.string.bottom_cutify_btn_more_Fonts);
		btnMore.setVisibility(View.VISIBLE);
		// The category label and visibility set here are replaced by the group-count and locale
		// check at the end.
		btnCategory.setText(R.string.app_name);

		btnCategory.setVisibility(View.VISIBLE);

		currentSelectedBtn = R.id.btnFont;
		currentAdapter = fontsAdapter;
		viewPager.setAdapter(fontsAdapter);

		setNewPluginTextVisiblity(PluginEnum.FONT);
		if (fontsAdapter.getGroupNames().size() > 1 && !Util.isJpOrArbLocale()) {
			btnCategory.setVisibility(View.VISIBLE);
		} else {
			btnCategory.setVisibility(View.INVISIBLE);
		}
	}

	public void changeToTheme() {
		layoutTheme
				.setBackgroundResource(R.drawable.bottom_cutify_bg_press);
		btnBackground.setBackgroundResource(R.drawable.btn_theme_bg_press);
		textTheme.setTextColor(activity.getResources().getColor(
				R.color.bottom_cutify_text_press));
		btnMore.setText(R.string.bottom_cutify_btn_more_Themes);
		btnMore.setVisibility(View.VISIBLE);
		btnCategory.setText(R.string.app_name);
		btnCategory.setVisibility(View.VISIBLE);
		setNewPluginTextVisiblity(PluginEnum.THEME);
		currentSelectedBtn = R.id.btnBg;
		currentAdapter = themesAdapter;
		viewPager.setAdapter(themesAdapter);
		// Exactly one theme group hides the category button; any other count shows it.
		if (themesAdapter.getGroupNames().size() == 1) {
			btnCategory.setVisibility(View.INVISIBLE);
		} else {
			btnCategory.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Moves to the tab and group recorded by setStoreOpen. It is reached from onResume after a
	 * store return.
	 */
	public void setCurrentPosition() {
		// Fetched again rather than relying on the field, because this can run after the activity
		// was recreated.
		activity = (LauncherActivity) getActivity();

		// Does nothing if the view was never built or the fragment is detached. onResume still
		// clears isFromStore, so the jump is lost.
		if (btnCategory == null || activity == null) {
			return;
		}
		switch (type) {
		case FONT:
			// The tab is switched unless fonts are showing. After that the font tab is styled
			// and the fonts adapter is installed directly, whatever was shown before.
			if (!(currentAdapter instanceof FontContentAdapter)) {
				resetBottomLayout();
				changeToFont();
			}
			layoutTheme
					.setBackgroundResource(R.drawable.bottom_cutify_bg);
			btnBackground.setBackgroundResource(R.drawable.btn_theme_bg);
			LOG.dev(TAG, "activity" + activity);
			textTheme.setTextColor(activity.getResources().getColor(
					R.color.bottom_cutify_text));
			layoutFont.setBackgroundResource(R.drawable.bottom_cutify_bg_press);
			btnFont.setBackgroundResource(R.drawable.btn_font_bg_press);
			textFonts.setTextColor(activity.getResources().getColor(
					R.color.bottom_cutify_text_press));
			currentSelectedBtn = R.id.btnFont;
			btnMore.setText(R.string.bottom_cutify_btn_more_Fonts);
			btnMore.setVisibility(View.VISIBLE);
			viewPager.setAdapter(fontsAdapter);
			currentAdapter = fontsAdapter;
			if (Util.isJpOrArbLocale()) {
				// 日本的不管什么字体都没有分类
				btnCategory.setVisibility(View.INVISIBLE);
			} else {
				btnCategory.setVisibility(View.VISIBLE);
				btnCategory.setText(title);
			}
			// The title is mapped to a page index in the fonts adapter, and the pager moves to it.
			int position = currentAdapter.getPositionByGroupName(title);
			viewPager.setCurrentItem(position);
			setNewPluginTextVisiblity(PluginEnum.FONT);
			break;
		case THEME:
			// The tab is switched unless themes are showing. The title is then looked up in the
			// themes adapter.
			if (!(currentAdapter instanceof ThemesContentAdapter)) {
				resetBottomLayout();
				changeToTheme();
			}
			btnCategory.setText(title);
			// position was declared in the FONT case, and that declaration's scope covers the
			// whole switch block, so here it is only assigned.
			position = currentAdapter.getPositionByGroupName(title);
			viewPager.setCurrentItem(position);
			break;
		}
	}

	/**
	 * Looks the badge up in mainView, so it needs onCreateView to have run. The local variable
	 * hides the field of the same name.
	 */
	private void setNewPluginTextVisiblity(PluginEnum type) {
		View newPlugin = mainView.findViewById(R.id.tv_new_plugin);
		newPlugin.setVisibility(View.GONE);
		if (PluginDataCenter.getInstance().hasNew(type)) {
			newPlugin.setVisibility(View.VISIBLE);
		} else {
			newPlugin.setVisibility(View.GONE);
		}
	}

	/**
	 * Only records the request. No view is touched until the next onResume calls
	 * setCurrentPosition.
	 */
	public void setStoreOpen(PluginEnum type, String title) {
		isFromStore = true;
		this.type = type;
		this.title = title;
	}

	/**
	 * Defined as an inner class so it can reach this fragment's handler.
	 */
	public class PluginChangeBroadcastReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			// Registered only after handler is assigned, so handler is never null here. Each
			// broadcast causes one refresh on the handler's thread.
			handler.sendMessage(Message.obtain());
		}

	}
}
