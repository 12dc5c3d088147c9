/*
 * Adapter over a list of group names that inflates one row per name and marks the row whose name
 * equals the current one; it keeps no state beyond the list and that name.
 */
package com.lorvolia.data.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lorvolia.activities.R;

import java.util.List;

/**
 * Rows of CategoryPopupWindow: one group name per row, in the order given, with the current
 * group marked (its name selected and its check shown).
 */
public class CategoryAdapter extends BaseAdapter {

	private final LayoutInflater inflater;
	private final List<String> names;
	/**
	 * Compared with equals against each name; when it is null, no row is marked.
	 */
	private final String current;

	public CategoryAdapter(Context context, List<String> names, String current) {
		this.inflater = LayoutInflater.from(context);
		this.names = names;
		this.current = current;
	}

	@Override
	public int getCount() {
		// A null list counts as empty, so getItem and getView are never asked for a row.
		return names == null ? 0 : names.size();
	}

	@Override
	public String getItem(int position) {
		return names.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row still carries the selected state and check of the name it showed before,
		// so both are set on every call, not only when a row is inflated.
		View view = convertView;
		if (view == null) {
			view = inflater.inflate(R.layout.popup_category_item, parent, false);
		}
		String name = getItem(position);
		boolean isCurrent = name != null && name.equals(current);
		TextView textView = (TextView) view.findViewById(R.id.pop_tv);
		textView.setText(name);
		textView.setSelected(isCurrent);
		View check = view.findViewById(R.id.ivCheck);
		// The check view is optional, so a row layout without ivCheck still works.
		if (check != null) {
			check.setVisibility(isCurrent ? View.VISIBLE : View.INVISIBLE);
		}
		return view;
	}
}
