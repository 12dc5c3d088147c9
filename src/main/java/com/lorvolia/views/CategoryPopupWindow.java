/*
 * Shows a drop-down list of group names under a view and, when a name is picked, moves a ViewPager
 * to that group's page and closes the list.
 */
package com.lorvolia.views;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvolia.activities.R;
import com.lorvolia.data.adapter.CategoryAdapter;
import com.lorvolia.data.adapter.GroupAdapter;
import com.lorvolia.utils.Util;

import java.util.List;

public class CategoryPopupWindow {

    /**
     * Does nothing without a GroupAdapter. The window is 35 dp per group, capped at 180 dp; e.g. 4
     * groups give 140 dp and 6 groups give 180 dp, converted to pixels before the window is built.
     */
    public static void showWindow(final Context ct, final View parentView, final GroupAdapter groupAdapter, final ViewPager viewPager, String currentGroupName) {
        if (null == groupAdapter)
            return;
        final View view = LayoutInflater.from(ct).inflate(R.layout.popup_category, null);
        final ListView listView = (ListView) view.findViewById(R.id.categoryList);

        int height = groupAdapter.getGroupNames().size() * 35;
        if (height > 180) {
            height = 180;
        }
        height = Util.dip2px(ct, height);
        int width = Util.dip2px(ct, 125);
        
        final PopupWindow window = new PopupWindow(view, width,
                height, true);

        // A background drawable combined with outside-touchable lets a touch outside the window
        // dismiss it; the window is also created focusable.
        window.setBackgroundDrawable(new BitmapDrawable());
        window.setOutsideTouchable(true);

        CategoryAdapter adapter = new CategoryAdapter(ct, groupAdapter.getGroupNames(), currentGroupName);
        listView.setAdapter(adapter);
       // The click handler looks up the clicked position in this list, so its order must match the
       // list given to the adapter.
       final List<String> groupNames = groupAdapter.getGroupNames();

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
            	Log.e("dbg","dbg"+groupNames.toString());
            	// Maps the clicked row to its group name, then asks the adapter for that group's
            	// pager page.
            	viewPager.setCurrentItem(groupAdapter.getPositionByGroupName(groupNames.get(position)));
                window.dismiss();
                Log.e("dbg","dbg"+groupNames.get(position));
            }
        });

        window.showAsDropDown(parentView,-1,-2);

    }
}
