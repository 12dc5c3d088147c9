/*
 * Builds a swipeable font picker whose pages each show up to ten font previews in fixed slots. The
 * constructor regroups the incoming plugins into pages: empty plugins are dropped and plugins with
 * more than ten files are split into several pages that share the same title. instantiateItem
 * fills one page, marks the font that matches the app's current font and attaches a click handler
 * to each preview. A click either applies the font or opens a download popup. Popups are kept in a
 * static map keyed by font name, so a rebuilt page can hand its progress bar to a popup that is
 * still open.
 */
package com.lorvolia.data.adapter;

import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CustomWriteView;
import com.lorvolia.views.InitFontDetailsPopupWindow;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class FontContentAdapter extends PagerAdapter implements GroupAdapter {

	private final static String TAG = FontContentAdapter.class.getSimpleName();
	/**
	 * Each entry is one pager page with 1 to 10 files, so a page index maps directly to an entry.
	 */
	private List<PluginTO> fontsGroupList;
	private LauncherActivity context;
	/**
	 * Static, so it is shared by every instance of this adapter and outlives any single page view.
	 */
	private static HashMap<String, InitFontDetailsPopupWindow> initFontDetaisPopupWindows = new HashMap<String, InitFontDetailsPopupWindow>();
	/**
	 * The check mark currently shown, so the next selection can hide it; it is carried across
	 * pages of this adapter.
	 */
	private ImageView lastSelectedIamge;
	private ImageView selectedImage;
	private ProgressBar progressBar;
	/**
	 * Reassigned for each slot while a page is built; the click listener copies it so each handler
	 * keeps its own font.
	 */
	FontEntity fontBean;
	private CustomWriteView customWriteView;

	public FontContentAdapter(List<PluginTO> fontsGroupList, LauncherActivity context, CustomWriteView customWriteView) {
		initPluginDate(fontsGroupList);
		this.context = context;
		this.customWriteView = customWriteView;
	}
	
	/**
	 * Example: a plugin with 23 files gives ceil(23 / 10.0) = 3 pages holding files 0-9, 10-19 and
	 * 20-22; a plugin with 7 files is kept as one page, and one with 0 files is skipped.
	 */
	private void initPluginDate(List<PluginTO> fontsPlugins){
		this.fontsGroupList = new ArrayList<PluginTO>();
		for(int i = 0; i < fontsPlugins.size(); i++){
			LOG.dev(TAG, "font size:"+ fontsPlugins.get(i).files.size());
			if(fontsPlugins.get(i).files.size() > 0 && fontsPlugins.get(i).files.size() <= 10)
				fontsGroupList.add(fontsPlugins.get(i));
			else if(fontsPlugins.get(i).files.size() > 10){
				PluginTO pluginTO = fontsPlugins.get(i);
				List<PluginEntity> fontBeans = pluginTO.getFileList();
				// Dividing by 10.0 keeps the fraction so ceil rounds a partial page up; integer
				// division would drop the last 3 of 23 files.
				int page = (int) Math.ceil(fontBeans.size()/(10.0));
				for(int j=0; j < page; j++){
					int start = j*10;
					int end = 0;
					if(fontBeans.size() > start + 10){
						end = start + 10;
					}else {
						end = fontBeans.size();
					}
					PluginTO fontsPlugin=new PluginTO(pluginTO.icon, pluginTO.packageName, pluginTO.icon, "", pluginTO.title, pluginTO.desc
							, pluginTO.size, pluginTO.price,pluginTO.isShowInTextCuite);
					// subList returns a view backed by the source plugin's list, so each page
					// reads the files from that list.
					fontsPlugin.setFileList(fontBeans.subList(start, end));
					fontsGroupList.add(fontsPlugin);
				}
			}
		}
		
	}

	@Override
	public void destroyItem(View collection, int position, Object arg) {
		((ViewPager) collection).removeView((RelativeLayout) arg);
	}

	@Override
	public int getCount() {
		return getPagerNum();
	}

	/**
	 * These four arrays are indexed by slot 0-9 in pager_fonts_item, which is what caps a page at
	 * ten fonts.
	 */
	int[] ids_borders = new int[] { R.id.border, R.id.border1, R.id.border2, R.id.border3, R.id.border4, R.id.border5,
			R.id.border6, R.id.border7, R.id.border8, R.id.border9 };

	int[] ids = new int[] { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7,
			R.id.tv_8, R.id.tv_9 };

	int[] ids_checks = new int[] { R.id.ivCheck_0, R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3, R.id.ivCheck_4,
			R.id.ivCheck_5, R.id.ivCheck_6, R.id.ivCheck_7, R.id.ivCheck_8, R.id.ivCheck_9 };

	int[] ids_progress = new int[] { R.id.progress_0, R.id.progress_1, R.id.progress_2, R.id.progress_3,
			R.id.progress_4, R.id.progress_5, R.id.progress_6, R.id.progress_7, R.id.progress_8, R.id.progress_9 };

	@Override
	public Object instantiateItem(View collection, int position) {
		View view;
		ViewPager viewPager = (ViewPager) collection;
		view = View.inflate(context, R.layout.pager_fonts_item, null);
		List<PluginEntity> fontList = fontsGroupList.get(position).getFileList();
		ImageView imageView;
		// Slots past the last font are made INVISIBLE rather than GONE, so they keep their space
		// and the grid layout stays fixed.
		if (fontList.size() < 10) {
			for (int i = fontList.size(); i < 10; i++) {
				view.findViewById(ids_borders[i]).setVisibility(View.INVISIBLE);
			}
		}
		for (int i = 0; i < fontList.size(); i++) {
			try {
				// Only FontEntity files are supported; on any other type the activity is finished.
				fontBean = (FontEntity) fontList.get(i);
			}catch (ClassCastException e) {
				context.finish();
				e.printStackTrace();
			}
			imageView = (ImageView) view.findViewById(ids[i]);
			selectedImage = (ImageView) view.findViewById(ids_checks[i]);
			progressBar = (ProgressBar) view.findViewById(ids_progress[i]);
			if (MyApp.get().getCurrentFont() != null && TextUtils.equals(fontBean.getFontName(), MyApp.get().getCurrentFont().getFontName())) {
				selectedImage.setVisibility(View.VISIBLE);
				lastSelectedIamge = selectedImage;
			}
			fontBean.previewSub(imageView);
			if(Util.isJpOrArbLocale()){
				PluginTO plugin = PluginDataCenter.getInstance().getInitPluginToByFontName(fontBean.getFontName());
				if(plugin != null && plugin.isInstalling()) {
					progressBar.setVisibility(View.VISIBLE);
					int currCount = plugin.currDownloadIndex;
					int allCount = plugin.getCount();
					// Shows the share of finished parts: with currDownloadIndex 3 of 4 parts, (3 -
					// 1) * 100 / 4 = 50.
					int progress = (currCount - 1) * 100 / allCount;
					progressBar.setProgress(progress);
					// Passes the new bar to a popup opened from an earlier copy of this page, so
					// progress updates reach the visible bar.
					if(initFontDetaisPopupWindows.containsKey(fontBean.getFontName()))
						initFontDetaisPopupWindows.get(fontBean.getFontName()).setPorgressBar(progressBar);
				}
			}
			imageView.setOnClickListener(new View.OnClickListener() {
				FontEntity fontBean;
				ImageView selectedImage;
				ProgressBar progressBar;
				{
					this.fontBean = FontContentAdapter.this.fontBean;
					this.selectedImage = FontContentAdapter.this.selectedImage;
					this.progressBar = FontContentAdapter.this.progressBar;
				}
				@Override
				public void onClick(View v) {
					Log.v(TAG, "font packageName:"+ fontBean.getPackageName());
					// The font is applied directly when it is local, when the locale is not
					// Japanese or Arabic, or when the font is already installed; otherwise a
					// download popup is shown.
					if(fontBean.isLocalFont() || !Util.isJpOrArbLocale() || 
							MyApp.get().isInitFontPlugin(fontBean.getFontName()) || PluginDataCenter.getInstance().isStoreInstalledFontPlugin(fontBean.getFontName())){
						//已经选中
						if(lastSelectedIamge != this.selectedImage){
							//判断是否有按过，则先将其字体选中设为不可见
							if(lastSelectedIamge != null)
								lastSelectedIamge.setVisibility(View.GONE);
							selectedImage.setVisibility(View.VISIBLE); //将当前选中的字体设为可见
							lastSelectedIamge = selectedImage;
							try {
								MyApp.get().setCurrentFont(fontBean);
								customWriteView.setTextFont(fontBean);
								StatUtils.onFontChoose(context, fontBean.getFontName());//统计选择字体事件
								//加载表情
								LauncherActivity.defaultFontSize = fontBean.getFontSize();
								// Resets the emoji size to its base of 48 * scaledDensity / 1.5;
								// at scaledDensity 3 this is 96.
								LauncherActivity.emojiSize = (int) (48 * context.getResources().getDisplayMetrics().scaledDensity/1.5);
								LOG.dev(TAG, "select font:" + fontBean.name+ "font size:" + fontBean.normal_size);
							} catch (Exception e) {
								e.printStackTrace();
							}							
						}
					}else{
						// Any older popup for this font is dropped before a new one is created and
						// stored under the same key.
						if(initFontDetaisPopupWindows.containsKey(fontBean.getFontName())){
							initFontDetaisPopupWindows.remove(fontBean.getFontName());
						}
						if(PluginDataCenter.getInstance().getInitPluginToByFontName(fontBean.getFontName()) != null){
							InitFontDetailsPopupWindow initFontDetailsPopupWindow = new InitFontDetailsPopupWindow();
							initFontDetailsPopupWindow.showWindow(context, v, PluginDataCenter.getInstance().getInitPluginToByFontName(fontBean.getFontName()),
									PluginEnum.FONT, progressBar);
							initFontDetaisPopupWindows.put(fontBean.getFontName(), initFontDetailsPopupWindow);
						}
					}
				}
			});
		}
		viewPager.addView(view);
		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// Returning POSITION_NONE makes the ViewPager rebuild every page after
		// notifyDataSetChanged, so check marks and progress are redrawn from current state.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
	
	/**
	 * Takes the group's first page by title, since getPositionByGroupName returns the lowest
	 * matching index.
	 */
	public int getPositionByGroupIndex(int groupIndex){
		// fontsGroupList already holds pages, so the group's first page is found by its title.
		return getPositionByGroupName(getGroupNames().get(groupIndex));
	}
	
	@Override
	public int getPositionByGroupName(String name) {
		for(int i = 0; i < fontsGroupList.size(); i++){
			if(fontsGroupList.get(i).title.equals(name)){
				return i;
			}
		}
		// A name that matches no page falls back to the first page.
		return 0;
	}

	@Override
	public String getGroupNameByPosistion(int pageIndex) {
		// An index at or past the end gives an empty title.
		return pageIndex < fontsGroupList.size() ? fontsGroupList.get(pageIndex).title: "";
	}

	@Override
	public List<String> getGroupNames() {
		// Split pages repeat their title, so duplicates are skipped; names keep the order of their
		// first page.
		List<String> groupsNamesList = new ArrayList<String>();
		for(int i = 0; i < fontsGroupList.size(); i++){
			if(!groupsNamesList.contains(fontsGroupList.get(i).title))
				groupsNamesList.add(fontsGroupList.get(i).title);
		}
		return groupsNamesList;
	}
	
	private int getPagerNum(){
		return fontsGroupList.size();
	}
}
