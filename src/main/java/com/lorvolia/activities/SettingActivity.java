/*
 * Shows a settings screen as a list of rows, each identified by one of the ID_ constants, and acts
 * on taps in those rows. setViews builds the id list and hands the same list object to
 * SettingAdapter. The adapter turns each id into a title and picks the action to run when the row
 * is tapped. The push-ads row reads and flips the "isPushEnable" flag in the "push" preferences,
 * which defaults to true. On each resume, checkProUser removes the upgrade row for paid users by
 * editing that shared list and refreshing the adapter.
 */
package com.lorvolia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;

public class SettingActivity extends Activity {
	static final int RC_REQUEST = 10001;
	public static final String TAG = SettingActivity.class.getSimpleName();
	public static final int ID_FACEBOOK = 1;
	public static final int ID_TWITTER = 2;
	public static final int ID_INSTAGRAM = 3;
	public static final int ID_GOOGLE_PLAY = 4;
	public static final int ID_UPGRADE_PRO = 5;
	public static final int ID_FEEDBACK = 6;
	public static final int ID_PUSH_ADS = 7;
	private Button btnBack;
	private SettingAdapter adapter;
	private ListView listView;
	private List<Integer> ids;
	private SharedPreferences pushSp;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		MyApp.get().restoreInstanceState(savedInstanceState);
		// The window feature has to be requested before setContentView, or Android throws an
		// exception.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_setting);
		setViews();
		ActivityController.add(this);
		// The adapter only reads this field from getView and onClick. Those run after onCreate
		// returns, so assigning it after setViews still sets it before any use.
		pushSp = getSharedPreferences("push", MODE_PRIVATE);
	}

	private void setViews() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		listView = (ListView) findViewById(R.id.listView);
		ids = new ArrayList<Integer>();

		// The order of these adds sets the row order on screen, from top to bottom.
		ids.add(ID_FEEDBACK);
		ids.add(ID_INSTAGRAM);
		ids.add(ID_FACEBOOK);
		ids.add(ID_GOOGLE_PLAY);
		adapter = new SettingAdapter(ids);
		listView.setAdapter(adapter);
	}

	/**
	 * One adapter instance is the click listener for every row. Each row's tag carries its id, so
	 * onClick can tell the rows apart.
	 */
	private class SettingAdapter extends BaseAdapter implements View.OnClickListener {
		private List<Integer> ids;

		public SettingAdapter(List<Integer> ids) {
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public Object getItem(int position) {
			return ids.get(position);
		}

		@Override
		public long getItemId(int position) {
			// The row's own ID_ constant is returned as its item id, so a position maps straight
			// to its action id.
			return ids.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			int id = ids.get(position);
			View view = convertView;
			// Rows are inflated only when there is no recycled view. A recycled view keeps
			// whatever visibility the last row gave it.
			if (view == null) {
				view = getLayoutInflater().inflate(R.layout.setting_list_item, null);
			}

			// Every visibility is reset before the switch, because a recycled view may still show
			// the check or the title set for a different id.
			ImageView ivIcon = (ImageView) view.findViewById(R.id.ivIcon);
			ivIcon.setVisibility(View.GONE);
			ImageView ivLike = (ImageView) view.findViewById(R.id.ivLike);
			ivLike.setVisibility(View.GONE);
			TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
			tvTitle.setVisibility(View.VISIBLE);
			ImageView ivCheck = (ImageView) view.findViewById(R.id.btnPushAds);
			ivCheck.setVisibility(View.VISIBLE);

			switch (id) {
			case ID_FACEBOOK:
				ivCheck.setVisibility(View.GONE);
				tvTitle.setText(R.string.like_facebook);
				break;
			case ID_GOOGLE_PLAY:
				ivCheck.setVisibility(View.GONE);
				tvTitle.setText(R.string.review_googleplay);
				break;
			case ID_FEEDBACK:
				ivCheck.setVisibility(View.GONE);
				tvTitle.setText(R.string.feedback);
				break;
			case ID_INSTAGRAM:
				ivCheck.setVisibility(View.GONE);
				tvTitle.setText(R.string.follow_instagram);
				break;
			case ID_PUSH_ADS:
				tvTitle.setText(R.string.push_ads);
				// The check's background shows the stored state, and a missing key counts as
				// enabled.
				if (pushSp.getBoolean("isPushEnable", true))
					ivCheck.setBackgroundResource(R.drawable.btn_shadow_pressed);
				else
					ivCheck.setBackgroundResource(R.drawable.btn_shadow_normal);
				break;
			}
			// onClick casts this tag back to an Integer. A row without a tag would fail on
			// unboxing.
			view.setTag(id);
			view.setOnClickListener(this);
			return view;
		}

		@Override
		public void onClick(View v) {
			int id = (Integer) v.getTag();
			switch (id) {
			case ID_PUSH_ADS:
				// The title and message set here are overwritten below in both branches, so only
				// the builder is kept.
				AlertDialog.Builder builder = getDialog(
						getString(R.string.str_alert_about_title),
						getString(R.string.str_alert_about_mes));
				boolean isPushEnable = pushSp.getBoolean(
						"isPushEnable", true);
				// The dialog offers the opposite of the current setting: disable when it is on,
				// enable when it is off.
				if (isPushEnable) {
					builder.setTitle(getString(R.string.str_alert_disable_title))
							.setMessage(getString(R.string.str_alert_disable_mes))
							.setPositiveButton(
									getString(R.string.str_btn_confirm),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											// commit writes the value synchronously.
											// notifyDataSetChanged then redraws the row so the
											// check background shows the new value.
											pushSp.edit()
													.putBoolean(
															"isPushEnable",
															false).commit();
											notifyDataSetChanged();
										}
									})
							.setNegativeButton(getString(R.string.str_btn_cancel), null);
				} else {
					builder.setTitle(getString(R.string.str_alert_enable_title))
							.setMessage(getString(R.string.str_alert_enable_mes))
							.setPositiveButton(
									getString(R.string.str_btn_yes),
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog,
												int which) {
											pushSp.edit()
													.putBoolean(
															"isPushEnable",
															true).commit();
											notifyDataSetChanged();
										}
									})
							.setNegativeButton(getString(R.string.str_btn_cancel), null);
				}
				builder.show();
				break;
			case ID_FEEDBACK:
				Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
				startActivity(intent);
				break;
			case ID_INSTAGRAM:
				CommentUtils.startInstagram(SettingActivity.this);
				break;
			case ID_FACEBOOK:
				CommentUtils.startFacebookPage(SettingActivity.this);
				break;
			case ID_GOOGLE_PLAY:
				CommentUtils.searchInMarket(SettingActivity.this, getPackageName());
				break;
			}
		}

		
		/**
		 * Returns an unshown builder that callers can override with setTitle and setMessage.
		 */
		protected AlertDialog.Builder getDialog(String title,String mes) {
			AlertDialog.Builder alert = new AlertDialog.Builder(SettingActivity.this);
			alert.setTitle(title).setMessage(mes);
			return alert;
		}
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}

	@Override
	protected void onDestroy() {
		// This undoes the ActivityController.add in onCreate. It runs before super.onDestroy.
		ActivityController.remove(this);
		super.onDestroy();
	}

	@Override
	public void onResume() {
		super.onResume();
		StatUtils.onResume(this);
		checkProUser();
	}

	/**
	 * Paid users lose the ID_UPGRADE_PRO row. Because the list is shared with the adapter, it only
	 * needs notifying.
	 */
	private void checkProUser() {
		if (!ActivateUtil.isProPaid(this))
			return;
		// size is cached once at the start of the loop. The break after remove stops the loop from
		// reading past the now shorter list. For example, with 5 entries and a match at i=2,
		// removing it leaves 4 entries, and looping on to i=4 would throw.
		for (int i = 0, size = ids.size(); i < size; i++) {
			if (ids.get(i) == ID_UPGRADE_PRO) {
				ids.remove(i);
				adapter.notifyDataSetChanged();
				break;
			}
		}
	}

}
