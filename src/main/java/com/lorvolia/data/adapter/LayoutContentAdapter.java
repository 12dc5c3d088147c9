/*
 * Builds a single pager page of text style controls for the shared CustomWriteView: three
 * alignment buttons, a shadow toggle with a preview label, and a size slider. Each control stores
 * its choice in the MyApp settings, updates the style text view and its toolbar icon, and then
 * calls restorSpan. Each handler turns the view's auto-resize off before its changes and back on
 * after restorSpan. Text size and emoji size are both derived from the slider position.
 */
package com.lorvolia.data.adapter;

import android.content.Context;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.lorvolia.views.CustomWriteView;

/**
 * 版式
 */
public class LayoutContentAdapter extends PagerAdapter {

	private Context ct;
	private CustomWriteView customWriteView;
	/**
	 * The text size at which emojis keep their base size; zero or less turns off emoji scaling.
	 */
	private float defaultSize;

	public LayoutContentAdapter(Context context, CustomWriteView customWriteView, float defaultSize) {
		this.ct = context;
		this.customWriteView = customWriteView;
		this.defaultSize = defaultSize;
	}

	@Override
	public void destroyItem(View collection, int position, Object arg) {
		((ViewPager) collection).removeView((RelativeLayout) arg);
	}

	@Override
	public int getCount() {
		// Exactly one page, holding all the controls.
		return 1;
	}

	@Override
	public Object instantiateItem(View collection, int position) {
		View view;
		ViewPager viewPager = (ViewPager) collection;

		// Counted each time the page is built, which can happen again after notifyDataSetChanged.
		StatUtils.onSizeClick(ct);

		LayoutInflater mInflater = LayoutInflater.from(ct);
		view = mInflater.inflate(R.layout.page_font_size, null);
		Button btn_left = (Button) view.findViewById(R.id.btn_align_left);
		btn_left.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customWriteView.setNeedResizeText(false);// 不用自适应矫正
				customWriteView.getStyleTextView().setGravity(Gravity.LEFT);
				MyApp.get().setCurrentGravity(Gravity.LEFT);
				customWriteView.getStyleTextView().aliginBtn = ct.getResources().getDrawable(
						R.drawable.main_textinput_aligin_left_n);
				customWriteView.restorSpan();
				StatUtils.onAlignClick(ct);
				customWriteView.setNeedResizeText(true);
			}
		});
		Button btn_center = (Button) view.findViewById(R.id.btn_align_center);
		btn_center.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				customWriteView.setNeedResizeText(false);// 不用自适应矫正
				customWriteView.getStyleTextView().setGravity(Gravity.CENTER);
				MyApp.get().setCurrentGravity(Gravity.CENTER);
				customWriteView.getStyleTextView().aliginBtn = ct.getResources().getDrawable(
						R.drawable.main_textinput_aligin_center_n);
				customWriteView.restorSpan();
				StatUtils.onAlignClick(ct);
				customWriteView.setNeedResizeText(true);
			}
		});
		Button btn_right = (Button) view.findViewById(R.id.btn_align_right);
		btn_right.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customWriteView.setNeedResizeText(false);// 不用自适应矫正
				customWriteView.getStyleTextView().setGravity(Gravity.RIGHT);
				MyApp.get().setCurrentGravity(Gravity.RIGHT);
				customWriteView.getStyleTextView().aliginBtn = ct.getResources().getDrawable(
						R.drawable.main_textinput_aligin_right_n);
				customWriteView.restorSpan();
				StatUtils.onAlignClick(ct);
				customWriteView.setNeedResizeText(true);
			}
		});

		final TextView tvShadow = (TextView) view.findViewById(R.id.tv_shadow);
		final Button btn_shadow = (Button) view.findViewById(R.id.btn_shadow);
		// The preview label and button are set from the saved shadow state, so the page opens
		// showing the current setting.
		if (MyApp.get().isFontShadow()) {
			tvShadow.setShadowLayer(2, 0, 2, ct.getResources().getColor(R.color.black));
		} else {
			tvShadow.setShadowLayer(0, 0, 0, ct.getResources().getColor(R.color.black));
		}

		if (MyApp.get().isFontShadow()) {
			btn_shadow.setBackgroundResource(R.drawable.btn_shadow_pressed);
		} else {
			btn_shadow.setBackgroundResource(R.drawable.btn_shadow_normal);
		}
		btn_shadow.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				customWriteView.setNeedResizeText(false);// 不用自适应矫正
				if (MyApp.get().isFontShadow()) {
					MyApp.get().setFontShadow(false);
					customWriteView.getStyleTextView().shadowBtn = ct.getResources().getDrawable(
							R.drawable.main_textinput_shadow_n_n);
					customWriteView.setFontShadow(0, 0, 0, ct.getResources().getColor(R.color.black));

					btn_shadow.setBackgroundResource(R.drawable.btn_shadow_normal);
					tvShadow.setShadowLayer(0, 0, 0, ct.getResources().getColor(R.color.black));
				} else {
					MyApp.get().setFontShadow(true);
					customWriteView.getStyleTextView().shadowBtn = ct.getResources().getDrawable(
							R.drawable.main_textinput_shadow_y_n);
					// The same value is used for radius and vertical offset, converted from 2.6 dp
					// to pixels for the current screen density.
					float shadow = Util.dip2px(ct, 2.6f);
					customWriteView.setFontShadow(shadow, 0, shadow, ct.getResources().getColor(R.color.black));

					btn_shadow.setBackgroundResource(R.drawable.btn_shadow_pressed);

					// The preview label uses half the radius and offset of the writing view's
					// shadow.
					tvShadow.setShadowLayer(shadow / 2, 0, shadow / 2, ct.getResources().getColor(R.color.black));
				}
				customWriteView.restorSpan();
				customWriteView.setNeedResizeText(true);
			}
		});

		SeekBar seekBarSize = (SeekBar) view.findViewById(R.id.seekBarSize);
		// 字号 = 5 + progress * 1.8
		seekBarSize.setProgress((int) ((MyApp.get().getCurrentTextSize() - 5) / 1.8));
		seekBarSize.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {

			@Override
			public void onStopTrackingTouch(SeekBar arg0) {
			}

			@Override
			public void onStartTrackingTouch(SeekBar arg0) {

			}

			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				customWriteView.setNeedResizeText(false);// 不用自适应矫正

				// Progress 0 gives size 5, and each step adds 1.8; progress 20 gives 41.
				customWriteView.getStyleTextView().setTextSize(5 + progress * 1.8f);
				MyApp.get().setCurrentTextSize(5 + progress * 1.8f);

				// 表情按字号相应缩放
				int emojiSize = (int) (48 * ct.getResources().getDisplayMetrics().scaledDensity / 1.5);
				if (defaultSize > 0) {
					// Scales by the ratio of the new size to defaultSize: at scaledDensity 1.5 the
					// base is 48, and with defaultSize 23 and size 41 it becomes (int) (48 * 41 /
					// 23) = 85.
					emojiSize = (int) (emojiSize * (5 + progress * 1.8) / defaultSize);
				}
				// Stored in a static field of LauncherActivity, which the emoji drawing reads.
				LauncherActivity.emojiSize = emojiSize;

				customWriteView.restorSpan();
				customWriteView.setNeedResizeText(true);

			}
		});

		viewPager.addView(view);

		return view;
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public int getItemPosition(Object object) {
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}

}
