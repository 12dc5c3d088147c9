/*
 * Fills a ViewPager with pages of color swatches, 21 slots to a page, and hands a tapped color to
 * the write view as its text color. getPageCount and getPageColorList split the color list so that
 * page 0 gives its first slot to defaultColor and later pages take the colors that follow.
 * instantiateItem inflates each page and paints its slots. It shows a check mark on the slot
 * matching the current text color, or the background color in style text mode. Its click listeners
 * move that mark through lastSelectedIamge, one field that all pages share.
 */
package com.lorvolia.data.adapter;

import android.content.Context;
import android.graphics.Color;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.utils.LOG;
import com.lorvolia.views.CustomWriteView;

import java.util.List;

/**
 *
 * @说明 文字调色盘的渲染类
 *
 */
public class ColorContentAdapter extends PagerAdapter implements GroupAdapter {

	private static final String TAG = ColorContentAdapter.class.getSimpleName();
	private CustomWriteView writeView;
	/**
	 * Scratch field, set for each slot in the loop; listeners copy it because it moves on to the
	 * next slot.
	 */
	private ImageView selectedImage;
	/**
	 * The check mark now shown; a click hides this one before showing its own.
	 */
	private ImageView lastSelectedIamge;
	private Context context;
	private List<String> colorList;
	private int color;
	public boolean isStyleTextMode;
	public int defaultColor;

	public boolean isStyleTextMode() {
		return isStyleTextMode;
	}

	public void setStyleTextMode(boolean isStyleTextMode) {
		this.isStyleTextMode = isStyleTextMode;
	}

	/**
	 * Parallel arrays: index i names slot i's swatch, check mark and border in pager_colors_item.
	 */
	int[] ids = { R.id.tv_0, R.id.tv_1, R.id.tv_2, R.id.tv_3, R.id.tv_4, R.id.tv_5, R.id.tv_6, R.id.tv_7, R.id.tv_8, R.id.tv_9, R.id.tv_10,
			R.id.tv_11, R.id.tv_12, R.id.tv_13, R.id.tv_14, R.id.tv_15, R.id.tv_16, R.id.tv_17, R.id.tv_18, R.id.tv_19, R.id.tv_20 };

	int[] ids_checks = { R.id.ivCheck_0, R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3, R.id.ivCheck_4, R.id.ivCheck_5, R.id.ivCheck_6,
			R.id.ivCheck_7, R.id.ivCheck_8, R.id.ivCheck_9, R.id.ivCheck_10, R.id.ivCheck_11, R.id.ivCheck_12, R.id.ivCheck_13,
			R.id.ivCheck_14, R.id.ivCheck_15, R.id.ivCheck_16, R.id.ivCheck_17, R.id.ivCheck_18, R.id.ivCheck_19, R.id.ivCheck_20 };
	int[] ids_borders = { R.id.border_0, R.id.border_1, R.id.border_2, R.id.border_3, R.id.border_4, R.id.border_5, R.id.border_6,
			R.id.border_7, R.id.border_8, R.id.border_9, R.id.border_10, R.id.border_11, R.id.border_12, R.id.border_13,
			R.id.border_14, R.id.border_15, R.id.border_16, R.id.border_17, R.id.border_18, R.id.border_19, R.id.border_20 };

	public ColorContentAdapter(Context context, CustomWriteView writeView) {
		this.colorList = MyApp.get().getColorList();
		// The default swatch color is fixed from the current background's sub_color unless
		// setDefaultColor changes it.
		this.defaultColor = MyApp.get().getCurrentBg().sub_color;
		this.writeView = writeView;
		this.context = context;
	}

	@Override
	public void destroyItem(View container, int position, Object view) {
		((ViewPager) container).removeView((RelativeLayout) view);
	}

	@Override
	public int getCount() {
		return getPageCount();
	}

	@Override
	public Object instantiateItem(View container, int position) {
		ViewPager vp = (ViewPager) container;
		View viewRoot = View.inflate(context, R.layout.pager_colors_item, null);
		// On page 0 this list is one shorter than the slots, because slot 0 holds the default
		// color.
		List<String> colorList = getPageColorList(position);
		for (int i = 0; i < ids.length; i++) {
			TextView textView = (TextView) viewRoot.findViewById(ids[i]);
			selectedImage = (ImageView) viewRoot.findViewById(ids_checks[i]);
			if (position == 0) {
				if (i == 0) {
					// Slot 0 on page 0 is always the default color, marked when it equals the text
					// color or the default style color.
					color = defaultColor;
					if ((color == MyApp.get().getCurrentTextColor()) || (color == MyApp.get().getDefaultStyleColor())) {
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
					}
					if (isStyleTextMode && MyApp.get().getCurrentBg().color == MyApp.get().getDefaultStyleColor()) {
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
					}
				} else {
					// Shifted by one because slot 0 is taken: slot 20 shows colorList.get(19).
					color = Color.parseColor(colorList.get(i - 1));
					if (color == MyApp.get().getCurrentBg().color && color != defaultColor && isStyleTextMode) {
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
					}
					if (color == MyApp.get().getCurrentTextColor() && color != defaultColor && !isStyleTextMode) {
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
					}
				}
			} else {
				if (i < colorList.size()) {
					color = Color.parseColor(colorList.get(i));
					// The same marks as page 0: the style color in style text mode, else the text color, and
					// never a color equal to the default.
					if (color == (isStyleTextMode ? MyApp.get().getCurrentBg().color : MyApp.get().getCurrentTextColor()) && color != defaultColor) {
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
					}
				} else {
					// Colors run out on the last page; with 42 colors, page 2 fills only slot 0.
					color = 0; // 判断为0时候设置背景为透明
					ImageView view = (ImageView) viewRoot.findViewById(ids_borders[i]);
					view.setVisibility(View.GONE);
				}
			}
			textView.setBackgroundColor(color);
			// The field initializers copy color and selectedImage when the listener is made, since
			// the loop overwrites both fields.
			textView.setOnClickListener(new View.OnClickListener() {
				int colorInt = color;
				ImageView selectedImage = ColorContentAdapter.this.selectedImage;

				@Override
				public void onClick(View view) {
					// A slot with color 0 is empty and ignores clicks.
					if (colorInt != 0) {
						if (lastSelectedIamge != null) {
							lastSelectedIamge.setVisibility(View.GONE);
						}
						selectedImage.setVisibility(View.VISIBLE);
						lastSelectedIamge = selectedImage;
						writeView.setTextColor(colorInt);
					}
				}
			});
		}

		vp.addView(viewRoot);

		return viewRoot;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		// POSITION_NONE makes the pager rebuild every page on notifyDataSetChanged, so check marks
		// are worked out again.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

	private List<String> getPageColorList(int position) {
		List<String> ansList = null;
		if (position == 0) {
			// Needs at least 20 colors, or subList throws IndexOutOfBoundsException.
			ansList = colorList.subList(0, 20);
		} else {
			// For 41 colors, page 1 gives 41 - 21 + 1 = 21, so it takes indices 20 to 40; for 42,
			// page 2 gives 1 and takes index 41 alone.
			int remainColors = colorList.size() - 21 * position + 1;
			LOG.dev(TAG, "remainColors:" + remainColors);
			if (remainColors < 21) {
				ansList = colorList.subList(position * 21 - 1, position * 21 + remainColors - 1);
			} else {
				ansList = colorList.subList(position * 21 - 1, (position + 1) * 21 - 1);
			}
		}
		return ansList;
	}

	/**
	 * Counts 21 slots per page, the default slot on page 0 among them. For example, 41 colors give
	 * 2 pages and 42 give 3.
	 */
	private int getPageCount() {
		return (colorList.size() + 1) % 21 == 0 ? (colorList.size() + 1) / 21 : (colorList.size() + 1) / 21 + 1;
	}

	@Override
	public List<String> getGroupNames() {
		return null;
	}

	public int getPositionByGroupIndex(int index) {
		return 0;
	}

	@Override
	public String getGroupNameByPosistion(int position) {
		return null;
	}

	@Override
	public int getPositionByGroupName(String name) {
		return 0;
	}

	public void setDefaultColor(int defaultColor) {
		// Pages already built keep the old default until the pager recreates them.
		this.defaultColor = defaultColor;
	}

}
