/*
 * Builds the emoji popup for an edit field and moves emoji taps into that field's text. The
 * constructor inflates the layout, wires the category buttons and a `ViewPager` whose adapter
 * pages over the `values` and `codes` arrays for the current category. `show` then creates and
 * places the `PopupWindow`. `toggleCategory` swaps both arrays and forces every page to be
 * rebuilt. A tap on a cell reports a stat, inserts the cell's code text at the cursor and records
 * it as recently used.
 */
package com.lorvolia.emoji;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.Editable;
import android.text.Selection;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.TextEditActivity;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.jakewharton.android.viewpagerindicator.CirclePageIndicator;

public class EmojiKeyBoard extends EmojiKeyBoardWindow implements
		ViewPager.OnPageChangeListener, View.OnClickListener {

	private static final String TAG = EmojiKeyBoard.class.getSimpleName();

	private final View root;
	private final Context context;
	/**
	 * Starts at 0 to match the arrays loaded in the constructor, so the first tap that maps to
	 * index 0 changes nothing.
	 */
	private int currCategoryIndex = 0;
	private Emoji emoji;
	private ViewPager viewPager;
	private ImageView btnAnimal, btnRecentUse, btnFaceHand, btnHouse, btnThing,
			btnMathSign, btnDele;

	CirclePageIndicator cpi;
	View parentView;
	int size;
	/**
	 * Indexed as `values[page][slot]` with drawable ids; `codes` has the same page layout, and
	 * `codes[page]` must have at least as many entries as `values[page]` because the adapter reads
	 * both with one slot index.
	 */
	private int[][] values;
	private String[][] codes;
	/**
	 * Static, so it is shared by every keyboard instance: a later keyboard's
	 * `removeTextChangedListener` targets the last watcher added by any instance.
	 */
	private static TextWatcher watcher;

	public EmojiKeyBoard(View anchor, Emoji emoji, View parentView, int size) {
		// The base constructor stores `anchor` and calls `onCreate` before any field below is set.
		super(anchor);
		this.emoji = emoji;
		this.context = anchor.getContext();
		this.parentView = parentView;
		this.size = size;
		root = LayoutInflater.from(context).inflate(
				R.layout.popup_emojikeyboard, null);
		btnAnimal = (ImageView) root.findViewById(R.id.emoji_category_3);
		btnRecentUse = (ImageView) root.findViewById(R.id.emoji_category_0);
		btnFaceHand = (ImageView) root.findViewById(R.id.emoji_category_1);
		btnHouse = (ImageView) root.findViewById(R.id.emoji_category_2);
		btnThing = (ImageView) root.findViewById(R.id.emoji_category_4);
		btnMathSign = (ImageView) root.findViewById(R.id.emoji_category_5);
		btnDele = (ImageView) root.findViewById(R.id.emoji_category_6);
		btnAnimal.setOnClickListener(this);
		btnRecentUse.setOnClickListener(this);
		btnFaceHand.setOnClickListener(this);
		btnHouse.setOnClickListener(this);
		btnThing.setOnClickListener(this);
		btnMathSign.setOnClickListener(this);
		btnDele.setOnClickListener(this);
		viewPager = (ViewPager) root.findViewById(R.id.viewPager);

		// Category 0 is loaded first, matching the starting `currCategoryIndex`.
		values = EmojiData.getEmojiValue(0);
		codes = EmojiData.getEmojiCode(0);
		EmojiAdapter ea = new EmojiAdapter();
		viewPager.setAdapter(ea);// 绑定adapter
		cpi = (CirclePageIndicator) root.findViewById(R.id.indicator);
		cpi.setStrokeColor(context.getResources().getColor(R.color.page_color));
		cpi.setFillColor(context.getResources()
				.getColor(R.color.fill_page_color));
		cpi.setRadius(context.getResources().getDimension(
				R.dimen.circle_page_radius));
		cpi.setSnap(true);
		cpi.setStrokeWidth(0);
		cpi.setViewPager(viewPager);
		// Page change events come back to this class, whose three page handlers do nothing.
		cpi.setOnPageChangeListener(this);
	}

	public void show(int editViewHeight) {
		// The popup is 247 dp tall in pixels, and the same height is subtracted in the offset
		// below.
		int heightTemp = Util.dip2px(context, 247f);
		// The context is cast to `Activity`, so the anchor must belong to an `Activity`.
		window = new PopupWindow(root, Util.getDisplayWidth((Activity) context),
				heightTemp, true);
		window.setBackgroundDrawable(new BitmapDrawable());
		window.setOutsideTouchable(true);
		// Overrides the focusable flag from the constructor before showing, so the popup does not
		// take focus from the edit field.
		window.setFocusable(false);
		// This static flag stays true until the dismiss listener below resets it.
		TextEditActivity.isShowPopWindow = true;
		window.setAnimationStyle(R.style.Animations_PopDownMenu_Down);
		int top, bottom;
		bottom = Util.getDisplayHeight((Activity) context);
		if (MyApp.get().isActionBarShowing())
			top = Util.getStatusHeight((Activity) context);
		else
			top = 0;
		// The vertical offset is measured from `parentView`'s bottom-left. For example, with a
		// screen height of 1920, `editViewHeight` 150, a popup height of 741 and a status height
		// of 75, the popup drops 1920-150-741-75 = 954 px.
		window.showAsDropDown(parentView, 0, bottom - editViewHeight - heightTemp - top);
		window.setOnDismissListener(new PopupWindow.OnDismissListener() {

			@Override
			public void onDismiss() {
				TextEditActivity.isShowPopWindow = false;
			}
		});
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageSelected(int position) {
	}

	/**
	 * A repeated index is ignored. Otherwise the arrays are swapped and `notifyDataSetChanged`
	 * rebuilds all pages, since `getItemPosition` returns `POSITION_NONE`. The indicator goes back
	 * to page 0, and the six category buttons reset before one is highlighted.
	 */
	void toggleCategory(int index) {

		LOG.dev(TAG, "test1+" + index);
		if (index == currCategoryIndex) {
			// do nothing!
		} else {
			LOG.dev(TAG, "test2+" + index);
			currCategoryIndex = index;
			values = EmojiData.getEmojiValue(index);
			codes = EmojiData.getEmojiCode(index);
			viewPager.getAdapter().notifyDataSetChanged();
			cpi.setCurrentItem(0);
			btnRecentUse.setBackgroundResource(R.drawable.keyboard_normal);
			btnAnimal.setBackgroundResource(R.drawable.keyboard_normal);
			btnFaceHand.setBackgroundResource(R.drawable.keyboard_normal);
			btnHouse.setBackgroundResource(R.drawable.keyboard_normal);
			btnMathSign.setBackgroundResource(R.drawable.keyboard_normal);
			btnThing.setBackgroundResource(R.drawable.keyboard_normal);

			btnRecentUse.setImageResource(R.drawable.emoji_nortab_recentuse);
			btnAnimal.setImageResource(R.drawable.emoji_nortab_animal);
			btnFaceHand.setImageResource(R.drawable.emoji_nortab_facehand);
			btnThing.setImageResource(R.drawable.emoji_nortab_thing);
			btnMathSign.setImageResource(R.drawable.emoji_nortab_mathsign);
			btnHouse.setImageResource(R.drawable.emoji_nortab_house);
			// Indices follow `onClick`'s mapping, not the button ids; for example,
			// `emoji_category_0` passes 6 and lights `btnRecentUse`. Index 5 has no case, so no
			// button is highlighted for it.
			switch (index) {
			case 0:
				btnFaceHand.setBackgroundResource(R.drawable.keyboard_pressed);
				btnFaceHand
						.setImageResource(R.drawable.emoji_nortab_facehand_press);
				break;
			case 1:
				btnHouse.setBackgroundResource(R.drawable.keyboard_pressed);
				btnHouse.setImageResource(R.drawable.emoji_nortab_house_press);
				break;
			case 2:
				btnAnimal.setBackgroundResource(R.drawable.keyboard_pressed);
				btnAnimal
						.setImageResource(R.drawable.emoji_nortab_animal_press);
				break;
			case 3:
				btnThing.setBackgroundResource(R.drawable.keyboard_pressed);
				btnThing.setImageResource(R.drawable.emoji_nortab_thing_press);
				break;
			case 4:
				btnMathSign.setBackgroundResource(R.drawable.keyboard_pressed);
				btnMathSign
						.setImageResource(R.drawable.emoji_nortab_mathsign_press);
				break;
			case 6:
				btnRecentUse.setBackgroundResource(R.drawable.keyboard_pressed);
				btnRecentUse
						.setImageResource(R.drawable.emoji_nortab_recentuse_press);
				break;
			}

		}
	}

	@Override
	public void onClick(View v) {
		// `emoji_category_0` maps to index 6 and `emoji_category_1` through `emoji_category_5` map
		// to indices 0 to 4. `emoji_category_6` sends a delete key instead of switching category.
		if (v.getId() == R.id.emoji_category_0) {
			toggleCategory(6);
		} else if (v.getId() == R.id.emoji_category_1) {
			toggleCategory(0);
		} else if (v.getId() == R.id.emoji_category_2) {
			toggleCategory(1);
		} else if (v.getId() == R.id.emoji_category_3) {
			toggleCategory(2);
		} else if (v.getId() == R.id.emoji_category_4) {
			toggleCategory(3);
		} else if (v.getId() == R.id.emoji_category_5) {
			toggleCategory(4);
		} else if (v.getId() == R.id.emoji_category_6) {
			((EditText) anchor).dispatchKeyEvent(new KeyEvent(
					KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_DEL));
		}
	}

	/**
	 * Deletes the selected range when there is one, otherwise the one character before the cursor.
	 * It returns false only when the cursor has nothing before it. For example, with "ab" and the
	 * cursor at 2, offset 1 is found and range 1..2 is removed.
	 */
	public boolean backspace(Editable content) {
		final int selectionStart = Selection.getSelectionStart(content);
		final int selectionEnd = Selection.getSelectionEnd(content);

		// The selection can run backwards (start after end), so both bounds are ordered before
		// deleting.
		final int start = Math.min(selectionStart, selectionEnd);
		final int end = Math.max(selectionStart, selectionEnd);

		if (start != end) {
			content.delete(start, end);
		} else {
			// Steps back one character position from the cursor; at offset 0 the result equals
			// `end`, which is the nothing-to-delete case.
			final int to = TextUtils.getOffsetBefore(content, end);
			if (to != end) {
				content.delete(Math.min(to, end), Math.max(to, end));
			} else {
				return false;
			}
		}

		return true;
	}

	// 内部类
	public class EmojiAdapter extends PagerAdapter implements View.OnClickListener {

		@Override
		public void notifyDataSetChanged() {
			super.notifyDataSetChanged();

		}

		@Override
		public void destroyItem(View collection, int position, Object view) {
			((ViewPager) collection).removeView((LinearLayout) view);
		}

		@Override
		public void finishUpdate(View view) {
		}

		/**
		 * The page count follows the current category, so it changes whenever `toggleCategory`
		 * swaps `values`.
		 */
		@Override
		public int getCount() {
			return values.length;

		}

		@Override
		public Object instantiateItem(View collection, int position) {
			ViewPager viewPager = ((ViewPager) collection);// 获得viewpage
			int[] emojis = values[position];
			String[] code = codes[position];
			View view = View.inflate(context, R.layout.popup_emojikeyboard_item, null);
			// Each page has 35 cells from `ids`. Cells past `emojis.length` are blanked with no
			// listener, so a tap on them never reaches `onClick`'s `Tag` cast.
			for (int i = 0; i < ids.length; i++) {
				int id = ids[i];
				ImageView emojiView = (ImageView) view.findViewById(id);
				if (i < emojis.length) {
					String c = "";
					// A code string may hold comma-separated fields: the second field is used when
					// present, otherwise the first. For example, "a,b" gives "b" and "a" gives
					// "a".
					if (code[i].split(",").length > 1) {
						c = code[i].split(",")[1];
					} else {
						c = code[i].split(",")[0];
					}
					emojiView.setImageResource(emojis[i]);
					emojiView.setOnClickListener(this);
					Tag tag = new Tag(c, emojis[i]);
					emojiView.setTag(tag);
				} else {
					emojiView.setOnClickListener(null);
					emojiView.setImageDrawable(null);
				}
			}
			// The page view itself is returned as the page key, which `isViewFromObject` matches
			// by identity.
			viewPager.addView(view);
			return view;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
		}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View view) {
		}

		@Override
		public int getItemPosition(Object object) {
			// `POSITION_NONE` makes the pager drop and recreate every page on
			// `notifyDataSetChanged`, which is needed when the category swaps the backing arrays.
			return POSITION_NONE;
		}

		/**
		 * Pairs the text to insert with the drawable id; the id is used only to name the stat
		 * event.
		 */
		class Tag {
			String text;
			int resId;

			Tag(String text, int resId) {
				this.text = text;
				this.resId = resId;
			}
		}

		int[] ids = { R.id.emoji_0, R.id.emoji_1, R.id.emoji_2, R.id.emoji_3,
				R.id.emoji_4, R.id.emoji_5, R.id.emoji_6, R.id.emoji_7,
				R.id.emoji_8, R.id.emoji_9, R.id.emoji_10, R.id.emoji_11,
				R.id.emoji_12, R.id.emoji_13, R.id.emoji_14, R.id.emoji_15,
				R.id.emoji_16, R.id.emoji_17, R.id.emoji_18, R.id.emoji_19,
				R.id.emoji_20, R.id.emoji_21, R.id.emoji_22, R.id.emoji_23,
				R.id.emoji_24, R.id.emoji_25, R.id.emoji_26, R.id.emoji_27,
				R.id.emoji_28, R.id.emoji_29, R.id.emoji_30, R.id.emoji_31,
				R.id.emoji_32, R.id.emoji_33, R.id.emoji_34 };

		@Override
		public void onClick(View v) {
			Tag tag = (Tag) v.getTag();
			String text = tag.text;
			int res = tag.resId;
			// A resource name has the form "package:type/entry"; the part after the last '/' is
			// the entry name sent to the stats call.
			String resourceName = context.getResources().getResourceName(res);
			StatUtils
					.onEmojiChoose(context, resourceName.substring(resourceName.lastIndexOf("/")+1, resourceName.length()));
			EditText edit = (EditText) anchor;
			// This watcher copies every later edit of the field into the app's text state. It
			// takes the place of the one an earlier tap added, so the field keeps a single one.
			edit.removeTextChangedListener(watcher);
			edit.addTextChangedListener(watcher = new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start,
										  int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start,
											  int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					MyApp.get().getTextState().text = s.toString();
					MyApp.get().getTextState().filterSpannable(s, (Activity) context, 25);
				}
			});
			// A selection start below 0 or at the end of the text appends; otherwise the text goes
			// in at the cursor. For example, with length 5, a cursor at 5 appends and a cursor at
			// 2 inserts at offset 2.
			int index = edit.getSelectionStart();
			// The `int` size is passed as the emoji size; the shown `addSmileySpans` returns the
			// text unchanged.
			CharSequence value = emoji.addSmileySpans(text, size);
			if (index < 0 || index >= edit.length()) {
				edit.append(value);
			} else {
				edit.getText().insert(index, value);
			}
			// The code text, not the drawable id, is what gets stored as recently used.
			EmojiData.saveRecentUse(text);
		}
	}
		
}
