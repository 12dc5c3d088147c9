/*
 * Shows a popup of symbols in pages of 35 that insert into an EditText when tapped, with buttons
 * to switch between a recent-use list and the app's symbol groups. showSymbolPopupWindow builds a
 * single static instance and places it above the text area. It also sets a static flag on
 * TextEditActivity, which the dismiss listener clears. Each category click builds a new
 * SymbolAdapter for the chosen list, and each page inflates a fresh grid whose cells keep their
 * own symbol. A tap inserts the symbol only for paid users and otherwise opens an upgrade dialog,
 * and the last button sends a delete key.
 */
package com.lorvolia.views;

import android.annotation.SuppressLint;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.TextEditActivity;
import com.lorvolia.data.SymbolBean;
import com.lorvolia.data.SymbolGroup;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.jakewharton.android.viewpagerindicator.CirclePageIndicator;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ViewConstructor")
public class SymbolPopupWindow extends PopupWindow implements ViewPager.OnPageChangeListener, View.OnClickListener {
	/**
	 * Entry k backs category button k+1; category 0 uses SymbolGroup's recent-use list instead.
	 */
	List<SymbolGroup> symbolGroupList;
	private TextEditActivity context;
	private EditText editText;
	private View view;
	private ViewPager viewPager;
	private ImageView btnRecentUse;
	private ImageView btnCatogery1;
	private ImageView btnCatogery2;
	private ImageView btnCatogery3;
	private ImageView btnCatogery4;
	private ImageView btnCatogery5;
	private ImageView btnDele;
	/**
	 * Copy of the category chosen in toggleCategory, used there to pick the adapter's data.
	 */
	private int currectIndex;
	// 当前类别
	int currCategoryIndex = 1;
	CirclePageIndicator cpi;
	/**
	 * Only the latest popup is tracked; each show replaces the reference, so hideSymbolPopupWindow
	 * dismisses only that one.
	 */
	static SymbolPopupWindow symbolPopupWindow;

	public static void showSymbolPopupWindow(TextEditActivity context, View parent, EditText editText, int textEditHeight) {
		View view = LayoutInflater.from(context).inflate(R.layout.popup_symbol, null);
		// The 247 dp height is converted to pixels and is also used in the offset below.
		int popupHeight = Util.dip2px(context, 247);// dp
		symbolPopupWindow = new SymbolPopupWindow(view, Util.getDisplayWidth(context), popupHeight, true, context, editText);
		// A PopupWindow only dismisses on outside touches when it has a background, hence the
		// empty BitmapDrawable.
		symbolPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		symbolPopupWindow.setOutsideTouchable(true);
		// This overrides the focusable true passed to the constructor, so the popup does not take
		// input focus from the window behind it.
		symbolPopupWindow.setFocusable(false);
		TextEditActivity.isShowPopWindow = true;
		symbolPopupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Down);
		int displayHeight = Util.getDisplayHeight(context);
		int barHeight = 0;
		if (MyApp.get().isActionBarShowing()) {
			barHeight = Util.getStatusHeight(context);
		}
		// Moves the popup down from the parent by the display height minus the text area, the
		// popup and the status bar heights. For example, 1920 - 600 - 741 - 72 gives 507 pixels.
		// The status bar counts only while the action bar is showing.
		symbolPopupWindow.showAsDropDown(parent, 0, displayHeight - textEditHeight - popupHeight - barHeight);
		symbolPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				// Runs on any dismissal, whether from hideSymbolPopupWindow or an outside touch,
				// and resets the flag set before showing.
				TextEditActivity.isShowPopWindow = false;
			}
		});
	}

	public static void hideSymbolPopupWindow() {
		if (symbolPopupWindow != null) {
			symbolPopupWindow.dismiss();
		}
	}

	private SymbolPopupWindow(View contentView, int width, int height, boolean focusable, TextEditActivity context, EditText editText) {
		super(contentView, width, height, focusable);
		this.context = context;
		this.editText = editText;
		view = contentView;
		symbolGroupList = MyApp.get().getSymbolGroupList();
		initWindow();
	}

	private void initWindow() {
		viewPager = (ViewPager) view.findViewById(R.id.viewPager);
		// The first group is shown at open, which matches the initial currCategoryIndex of 1; an
		// empty group list throws here.
		SymbolGroup symbolGroup = symbolGroupList.get(0);
		viewPager.setAdapter(new SymbolAdapter(symbolGroup));
		cpi = (CirclePageIndicator) view.findViewById(R.id.indicator);
		cpi.setStrokeColor(context.getResources().getColor(R.color.page_color));
		cpi.setFillColor(context.getResources().getColor(R.color.fill_page_color));
		cpi.setRadius(context.getResources().getDimension(R.dimen.circle_page_radius));
		cpi.setSnap(true);
		cpi.setStrokeWidth(0);
		cpi.setViewPager(viewPager);
		// The listener is registered on the indicator, which forwards the pager's page changes to
		// it.
		cpi.setOnPageChangeListener(this);

		btnRecentUse = (ImageView) view.findViewById(R.id.symbol_category_0);
		btnCatogery1 = (ImageView) view.findViewById(R.id.symbol_category_1);
		btnCatogery2 = (ImageView) view.findViewById(R.id.symbol_category_2);
		btnCatogery3 = (ImageView) view.findViewById(R.id.symbol_category_3);
		btnCatogery4 = (ImageView) view.findViewById(R.id.symbol_category_4);
		btnCatogery5 = (ImageView) view.findViewById(R.id.symbol_category_5);
		// symbol_category_6 is the delete button, not a category.
		btnDele = (ImageView) view.findViewById(R.id.symbol_category_6);
		btnRecentUse.setOnClickListener(this);
		btnCatogery1.setOnClickListener(this);
		btnCatogery2.setOnClickListener(this);
		btnCatogery3.setOnClickListener(this);
		btnCatogery4.setOnClickListener(this);
		btnCatogery5.setOnClickListener(this);
		btnDele.setOnClickListener(this);
	}

	class SymbolAdapter extends PagerAdapter implements View.OnClickListener {

		/**
		 * Holds the bean just bound in instantiateItem, so each cell's click listener can copy it
		 * when it is created.
		 */
		SymbolBean symbolBean;
		/**
		 * These 35 cell ids make up one page; their count sets the page size, and getCount's
		 * divisor of 35 must match it.
		 */
		int[] ids = new int[] { R.id.symbol_0, R.id.symbol_1, R.id.symbol_2, R.id.symbol_3, R.id.symbol_4, R.id.symbol_5, R.id.symbol_6,
				R.id.symbol_7, R.id.symbol_8, R.id.symbol_9, R.id.symbol_10, R.id.symbol_11, R.id.symbol_12, R.id.symbol_13, R.id.symbol_14,
				R.id.symbol_15, R.id.symbol_16, R.id.symbol_17, R.id.symbol_18, R.id.symbol_19, R.id.symbol_20, R.id.symbol_21, R.id.symbol_22,
				R.id.symbol_23, R.id.symbol_24, R.id.symbol_25, R.id.symbol_26, R.id.symbol_27, R.id.symbol_28, R.id.symbol_29, R.id.symbol_30,
				R.id.symbol_31, R.id.symbol_32, R.id.symbol_33, R.id.symbol_34 };
		List<SymbolBean> symbolBeanList;
		SymbolGroup symbolGroup;

		public SymbolAdapter(SymbolGroup symbolGroup) {
			this.symbolGroup = symbolGroup;
			symbolBeanList = symbolGroup.getSymbolBeanList();
		}

		/**
		 * This constructor, used for recent symbols, leaves symbolGroup null.
		 */
		public SymbolAdapter(ArrayList<SymbolBean> recentUseSymbolBeanList) {
			symbolBeanList = recentUseSymbolBeanList;
		}

		/** 刷新数据 **/
		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();
		}

		/**
		 * 销毁position位置的界面
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView((LinearLayout) object);
		}

		@Override
		public void onClick(View v) {

		}

		@Override
		public int getCount() {
			// 每页35个项目
			int pageCount = (int) Math.ceil((double) symbolBeanList.size() / 35);
			return pageCount;
		}

		/**
		 * 创建position位置的页面
		 */
		@Override
		public Object instantiateItem(View container, int position) {
			ViewPager viewPager = (ViewPager) container;
			View view = View.inflate(context, R.layout.popup_symbol_item, null);
			// Example: page 2 starts at 70. With 80 symbols the loop fills cells 0 to 9 and stops
			// at i=10, since 10 >= 80 - 70, and the other cells keep their layout defaults.
			int beginNum = position * ids.length;
			for (int i = 0; i < ids.length; i++) {
				if (i >= symbolBeanList.size() - beginNum)
					break;
				int id = ids[i];
				TextView textView = (TextView) view.findViewById(id);
				textView.setText(symbolBeanList.get(i + beginNum).getValue());
				// Assigned before the listener is created so that its initializer captures this
				// cell's bean; reading the field later in onClick would give whichever bean was
				// bound last.
				symbolBean = symbolBeanList.get(i + beginNum);
				textView.setOnClickListener(new View.OnClickListener() {
					SymbolBean symbolBean;
					{
						symbolBean = SymbolAdapter.this.symbolBean;
					}

					@Override
					public void onClick(View v) {
						// Checked on every tap, so the popup opens for everyone, but only paid
						// users can insert.
						if (ActivateUtil.isProPaid(context)) {
							int index = editText.getSelectionStart();
							// Inserts at the cursor when it lies inside the text; a cursor at the
							// end, or no selection (-1), appends instead.
							if (index >= 0 && index < editText.length()) {
								editText.getText().insert(index, symbolBean.getValue());
							} else {
								editText.append(symbolBean.getValue());
							}
							StatUtils.onSymbolChoose(context, symbolBean.getKey());
							// The recent list is only read when category 0 is picked, so an open
							// recent page does not change until it is picked again.
							SymbolGroup.saveRecentUse(symbolBean);
						} else {
							ActivateUtil.showUpgradeDialog(context, R.string.upgrade_unlock_symbols);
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
			// POSITION_NONE makes the pager rebuild every page whenever notifyDataSetChanged is
			// called.
			return POSITION_NONE;
		}

		@Override
		public Parcelable saveState() {
			return null;
		}
	}

	/**
	 * 当滑动状态改变时调用
	 */
	@Override
	public void onPageScrollStateChanged(int arg0) {

	}

	/**
	 * 当当前页面被滑动时调用
	 */
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {

	}

	/**
	 * 当新的页面被选中时调用
	 */
	@Override
	public void onPageSelected(int arg0) {
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.symbol_category_0) {
			toggleCategory(0);
		} else if (v.getId() == R.id.symbol_category_1) {
			toggleCategory(1);
		} else if (v.getId() == R.id.symbol_category_2) {
			toggleCategory(2);
		} else if (v.getId() == R.id.symbol_category_3) {
			toggleCategory(3);
		} else if (v.getId() == R.id.symbol_category_4) {
			toggleCategory(4);
		} else if (v.getId() == R.id.symbol_category_5) {
			toggleCategory(5);
		} else if (v.getId() == R.id.symbol_category_6) {
			// Sends only a key-down of DEL to the EditText, which deletes the way Backspace does;
			// no key-up follows.
			editText.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}

	void toggleCategory(int index) {
		// Picking the current category again does nothing, so category 1 needs no click right
		// after opening.
		if (index == currCategoryIndex)
			return;

		currCategoryIndex = index;
		// All six buttons are reset to their normal look first, so only the chosen one is
		// highlighted after the switch.
		btnRecentUse.setBackgroundResource(R.drawable.keyboard_normal);
		btnCatogery1.setBackgroundResource(R.drawable.keyboard_normal);
		btnCatogery2.setBackgroundResource(R.drawable.keyboard_normal);
		btnCatogery3.setBackgroundResource(R.drawable.keyboard_normal);
		btnCatogery4.setBackgroundResource(R.drawable.keyboard_normal);
		btnCatogery5.setBackgroundResource(R.drawable.keyboard_normal);
		btnRecentUse.setImageResource(R.drawable.emoji_nortab_recentuse);
		btnCatogery1.setImageResource(R.drawable.symbol_category1_normal);
		btnCatogery2.setImageResource(R.drawable.symbol_category2_normal);
		btnCatogery3.setImageResource(R.drawable.symbol_category3_normal);
		btnCatogery4.setImageResource(R.drawable.symbol_category4_normal);
		btnCatogery5.setImageResource(R.drawable.symbol_category5_normal);

		switch (index) {
		case 0:
			// 历史使用
			btnRecentUse.setBackgroundResource(R.drawable.keyboard_pressed);
			btnRecentUse.setImageResource(R.drawable.emoji_nortab_recentuse_press);
			break;
		case 1:
		case 2:
		case 3:
		case 4:
		case 5:
			(index == 1 ? btnCatogery1 : (index == 2 ? btnCatogery2 : (index == 3 ? btnCatogery3 : (index == 4 ? btnCatogery4 : btnCatogery5))))
					.setBackgroundResource(R.drawable.keyboard_pressed);
			(index == 1 ? btnCatogery1 : (index == 2 ? btnCatogery2 : (index == 3 ? btnCatogery3 : (index == 4 ? btnCatogery4 : btnCatogery5))))
					.setImageResource((index == 1 ? R.drawable.symbol_category1_press : (index == 2 ? R.drawable.symbol_category2_press : (index == 3 ? R.drawable.symbol_category3_press
							: (index == 4 ? R.drawable.symbol_category4_press : R.drawable.symbol_category5_press)))));
			break;
		default:
			break;
		}
		currectIndex = index;
		// The indicator goes back to page 0 before the adapter changes, so the new list opens at
		// its first page.
		cpi.setCurrentItem(0);

		// If the index has no matching group, the exception is printed and the pager keeps its old
		// adapter, even though the buttons already show the new category.
		try {
			if (currectIndex == 0) {
				viewPager.setAdapter(new SymbolAdapter(SymbolGroup.recentUseSymbolBeanList));
			} else {
				SymbolGroup symbolGroup = symbolGroupList.get(currectIndex - 1);
				viewPager.setAdapter(new SymbolAdapter(symbolGroup));
			}

		} catch (Exception e) {
			e.printStackTrace();
		}
		viewPager.getAdapter().notifyDataSetChanged();
	}
}
