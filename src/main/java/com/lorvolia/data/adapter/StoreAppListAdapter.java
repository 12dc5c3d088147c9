/*
 * Shows a flat plugin list as BaseAdapter rows of three tiles, each an image plus a title. getView
 * maps row position to list indices position*3 through position*3+2 and stores each index as the
 * tag of its views. onClick reads that tag back to log a statistic and open
 * ThemeDetailsPopupWindow for the plugin in the adapter's category.
 */
package com.lorvolia.data.adapter;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StoreActivity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.ThemeDetailsPopupWindow;

import java.util.List;

public class StoreAppListAdapter extends BaseAdapter implements View.OnClickListener {

	private List<PluginTO> pluginTOList;
	private StoreActivity ct;
	private PluginEnum category;

	public StoreAppListAdapter(List<PluginTO> pluginTOList, StoreActivity act, PluginEnum pluginCategory) {
		this.pluginTOList = pluginTOList;
		this.ct = act;
		this.category = pluginCategory;

	}

	/**
	 * Rows for three per row, rounded up: 7 plugins give (7-1)/3+1 = 3 rows, the last with one
	 * tile.
	 */
	@Override
	public int getCount() {
		if (pluginTOList == null || pluginTOList.size() == 0)
			return 0;
		else
			return (pluginTOList.size() - 1) / 3 + 1;
	}

	/**
	 * Only the row position is returned; plugins are found through view tags instead.
	 */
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
		View v;
		// A recycled row keeps the previous row's visibility, which is why the middle and right
		// slots below always set VISIBLE or INVISIBLE explicitly.
		if (convertView != null)
			v = convertView;
		else
			v = View.inflate(ct, R.layout.store_pager_list_item_app, null);

		ImageView viewLeft = (ImageView) v.findViewById(R.id.viewLeft);
		ImageView viewMiddle = (ImageView) v.findViewById(R.id.viewMiddle);
		ImageView viewRight = (ImageView) v.findViewById(R.id.viewRight);

		TextView txtLeft = (TextView) v.findViewById(R.id.txtLeft);
		TextView txtMiddle = (TextView) v.findViewById(R.id.txtMiddle);
		TextView txtRight = (TextView) v.findViewById(R.id.txtRight);

		viewLeft.setOnClickListener(this);
		viewMiddle.setOnClickListener(this);
		viewRight.setOnClickListener(this);

		txtLeft.setOnClickListener(this);
		txtMiddle.setOnClickListener(this);
		txtRight.setOnClickListener(this);

		// Tags are absolute list indices: row 2 tags its slots 6, 7 and 8, even when 7 or 8 lie
		// past the list end.
		int index = position * 3;
		viewLeft.setTag(Integer.valueOf(index));
		viewMiddle.setTag(Integer.valueOf(index + 1));
		viewRight.setTag(Integer.valueOf(index + 2));

		txtLeft.setTag(Integer.valueOf(index));
		txtMiddle.setTag(Integer.valueOf(index + 1));
		txtRight.setTag(Integer.valueOf(index + 2));

		// The left slot always has a plugin, since getCount only yields rows whose first index is
		// inside the list.
		PluginTO pt = pluginTOList.get(index);
		MyApp.get().getImageLoader().displayImage(pt.preview, viewLeft);
		txtLeft.setText(pt.title);

		index++;
		if (index < pluginTOList.size()) {
			pt = pluginTOList.get(index);
			MyApp.get().getImageLoader().displayImage(pt.preview, viewMiddle);
			txtMiddle.setText(pt.title);
			viewMiddle.setVisibility(View.VISIBLE);
			txtMiddle.setVisibility(View.VISIBLE);
			v.findViewById(R.id.dividerLayerMiddle).setVisibility(View.VISIBLE);
		} else {
			// INVISIBLE, unlike GONE, keeps the empty slot's space in the row.
			viewMiddle.setVisibility(View.INVISIBLE);
			txtMiddle.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.dividerLayerMiddle).setVisibility(View.INVISIBLE);
		}

		index++;
		if (index < pluginTOList.size()) {
			pt = pluginTOList.get(index);
			MyApp.get().getImageLoader().displayImage(pt.preview, viewRight);
			txtRight.setText(pt.title);
			viewRight.setVisibility(View.VISIBLE);
			txtRight.setVisibility(View.VISIBLE);
			v.findViewById(R.id.dividerLayerRight).setVisibility(View.VISIBLE);
		} else {
			viewRight.setVisibility(View.INVISIBLE);
			txtRight.setVisibility(View.INVISIBLE);
			v.findViewById(R.id.dividerLayerRight).setVisibility(View.INVISIBLE);
		}

		return v;
	}

	@Override
	public void onClick(View v) {

		// The tag is the plugin's index in pluginTOList, set in getView.
		Integer index = (Integer) v.getTag();

		StatUtils.onShowDetails(ct, pluginTOList.get(index).title);
		ThemeDetailsPopupWindow.showWindow(ct, v, pluginTOList.get(index), category);

	}


}
