/*
 * Shows store plugins as rows of three tiles, each with a preview image, a title and a corner
 * badge, and opens a details popup when an image or title is tapped. getView maps row positions to
 * list indices three at a time and tags each view with its index for onClick. displayImage loads
 * the first snapshot, and setViewTag picks a badge from the plugin's recommend type, then switches
 * to the installed badge if a background check finds the plugin installed. Paid plugins get a
 * distinct title background and colour, and the sticker category gets extra image padding.
 */
package com.lorvolia.data.adapter;

import android.annotation.SuppressLint;
import android.os.AsyncTask;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.ThemeDetailsPopupWindow;

import java.util.List;

@SuppressLint("DefaultLocale")
public class StoreListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<PluginTO> pluginTOList;
	private StoreActivity ct;
	private PluginEnum category;

	public StoreListAdapter(List<PluginTO> pluginTOList, StoreActivity act, PluginEnum pluginCategory) {
		this.pluginTOList = pluginTOList;
		this.ct = act;
		this.category = pluginCategory;
	}

	@Override
	public int getCount() {
		// Same three-per-row rounding as the app list: 4 plugins give (4-1)/3+1 = 2 rows.
		if (pluginTOList == null || pluginTOList.size() == 0)
			return 0;
		else
			return (pluginTOList.size() - 1) / 3 + 1;
	}

	@Override
	public Object getItem(int position) {

		return position;
	}

	@Override
	public long getItemId(int position) {

		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {


		// A new row is inflated on every call, so the paid styling and badges, which are set here
		// but never cleared, always start from the layout defaults.
		View v = View.inflate(ct, R.layout.store_pager_list_item, null);


		ImageView viewLeft = (ImageView) v.findViewById(R.id.viewLeft);
		ImageView viewMiddle = (ImageView) v.findViewById(R.id.viewMiddle);
		ImageView viewRight = (ImageView) v.findViewById(R.id.viewRight);
		ImageView tagLeft = (ImageView) v.findViewById(R.id.tagLeft);
		ImageView tagMiddle = (ImageView) v.findViewById(R.id.tagMiddle);
		ImageView tagRight = (ImageView) v.findViewById(R.id.tagRight);
		TextView txtLeft = (TextView) v.findViewById(R.id.txtLeft);
		TextView txtMiddle = (TextView) v.findViewById(R.id.txtMiddle);
		TextView txtRight = (TextView) v.findViewById(R.id.txtRight);

		if (category.equals(PluginEnum.STICKER)) {
			int padding = (int) ct.getResources().getDimension(R.dimen.store_list_item_sticker_padding);
			viewLeft.setPadding(padding, padding, padding, padding);
			viewMiddle.setPadding(padding, padding, padding, padding);
			viewRight.setPadding(padding, padding, padding, padding);
		}

		viewLeft.setOnClickListener(this);
		viewMiddle.setOnClickListener(this);
		viewRight.setOnClickListener(this);
		txtLeft.setOnClickListener(this);
		txtMiddle.setOnClickListener(this);
		txtRight.setOnClickListener(this);

		// Row 1 covers indices 3, 4 and 5; the left index is always valid because getCount only
		// yields rows that start inside the list.
		int index = position * 3;
		viewLeft.setTag(Integer.valueOf(index));
		viewMiddle.setTag(Integer.valueOf(index + 1));
		viewRight.setTag(Integer.valueOf(index + 2));

		txtLeft.setTag(Integer.valueOf(index));
		txtMiddle.setTag(Integer.valueOf(index + 1));
		txtRight.setTag(Integer.valueOf(index + 2));

		PluginTO pt = pluginTOList.get(index);
		displayImage(pt, viewLeft);
		txtLeft.setText(pt.title);
		setViewTag(pt, tagLeft);
		// Paid plugins swap the title's background and text colour; free ones keep the layout's.
		if (!pt.isFree()) {
			txtLeft.setBackgroundResource(R.drawable.store_list_item_bottom_bg_not_freee);
			txtLeft.setTextColor(ct.getResources().getColor(R.color.paid_color));
		}

		index++;
		if (index < pluginTOList.size()) {
			pt = pluginTOList.get(index);
			displayImage(pt, viewMiddle);
			txtMiddle.setText(pt.title);
			setViewTag(pt, tagMiddle);
			if (!pt.isFree()) {
				txtMiddle.setBackgroundResource(R.drawable.store_list_item_bottom_bg_not_freee);
				txtMiddle.setTextColor(ct.getResources().getColor(R.color.paid_color));
			}
			viewMiddle.setVisibility(View.VISIBLE);
			txtMiddle.setVisibility(View.VISIBLE);
		} else {
			viewMiddle.setVisibility(View.INVISIBLE);
			txtMiddle.setVisibility(View.INVISIBLE);
		}

		index++;
		if (index < pluginTOList.size()) {
			pt = pluginTOList.get(index);
			displayImage(pt, viewRight);
			txtRight.setText(pt.title);
			setViewTag(pt, tagRight);
			if (!pt.isFree()) {
				txtRight.setBackgroundResource(R.drawable.store_list_item_bottom_bg_not_freee);
				txtRight.setTextColor(ct.getResources().getColor(R.color.paid_color));
			}
			viewRight.setVisibility(View.VISIBLE);
			txtRight.setVisibility(View.VISIBLE);
		} else {
			viewRight.setVisibility(View.INVISIBLE);
			txtRight.setVisibility(View.INVISIBLE);
		}

		return v;
	}

	/**
	 * 如果snapshot存在，则显示其中第一张图片。
	 */
	private void displayImage(PluginTO pt, ImageView view) {

		// Without snapshots the image view is left as inflated.
		if(pt.getSnapshots()!=null&&pt.getSnapshots().size()>0) {
			MyApp.get().getImageLoader().displayImage(pt.getSnapshots().get(0), view);
	}

	}

	@Override
	public void onClick(View v) {

		Integer index = (Integer) v.getTag();

		StatUtils.onShowDetails(ct, pluginTOList.get(index).title);
		ThemeDetailsPopupWindow.showWindow(ct, v, pluginTOList.get(index), category);
	}

	/**
	 * The recommend badge is set at once on the UI thread; the install check runs in an AsyncTask,
	 * and when it returns true onPostExecute replaces whatever badge is shown with the installed
	 * one, so installed wins over hot, new and free.
	 */
	private void setViewTag(final PluginTO plugin, final ImageView view) {

		new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				boolean isInstalled = PluginDataCenter.getInstance().checkInstall(plugin);

				// The package name is checked with any ":market" text removed, and either check
				// alone marks the plugin installed.
				boolean isApkInstalled = CommentUtils.isPkgInstalled(ct, plugin.packageName.replace(":market", ""));

				return isApkInstalled || isInstalled;

			}

			@Override
			protected void onPostExecute(Boolean result) {

				if (result) {
					view.setImageResource(R.drawable.store_tag_installed);
				}

				super.onPostExecute(result);
			}

		}.execute();

		// Types compare case-insensitively in the order hot, new, then limited-free; a null, empty
		// or other type leaves the layout's default badge.
		if (plugin.recommendType != null && !plugin.recommendType.equals("")) {
			if (plugin.recommendType.toLowerCase().equals("hot"))
				view.setImageResource(R.drawable.store_tag_hot);
			else if (plugin.recommendType.toLowerCase().equals("new"))
				view.setImageResource(R.drawable.store_tag_new);
			else if (isPluginLimitFree(plugin))
				view.setImageResource(R.drawable.store_tag_free);
		}
	}

	/**
	 * 是否是限免的插件
	 */
	private boolean isPluginLimitFree(PluginTO plugin) {
		// True when the lowercased type contains "limit", as "LimitFree" does, and either
		// getLimiteDuration() is 0 or getBeforeLimitTime returns 0 for this title.
		return plugin.recommendType.toLowerCase().contains("limit")
				&& (plugin.getLimiteDuration() == 0 || MyApp.get().getBeforeLimitTime(plugin.title) == 0);
	}
}
