/*
 * Decodes the picture, seeds the highlight box from the theme's default text insets and the
 * preview colours from the current background, and lets the swatches in the pager change one
 * colour at a time. Upload checks the network, gets a nickname, turns the box and colours into
 * theme params on the main thread, and uploads the bitmap with them on a background thread behind
 * a spinner.
 */
package com.lorvolia.cropimage;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.data.adapter.UploadColorSetAdapter;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.NetworkUtils;
import com.lorvolia.utils.StatUtils;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Uploads a cropped picture (extra "image-path") as a theme. The user marks the text area with
 * the highlight box and picks the normal and highlighted text colours; the picture goes to
 * PluginDataCenter.uploadImage with those settings as params, in the fields of a theme file:
 * "rect" (left,top,right,bottom insets on the 612-wide picture), "color" (highlighted text),
 * "sub_color" (normal text) and "font_size".
 */
public class UploadActivity extends FragmentActivity implements View.OnClickListener {
	public static final String TAG = UploadActivity.class.getSimpleName();

	/** Theme pictures are 612 wide; a theme's rect is in those pixels. */
	private static final int THEME_WIDTH = 612;
	/** The styled-text size a theme made from the user's own picture gets, as in LauncherActivity. */
	private static final int DEFAULT_FONT_SIZE = 10;
	/**
	 * Decoding halves the picture until its longer side is under twice this value.
	 */
	private static final int MAX_DECODE_SIDE = 2048;
	/**
	 * Longest nickname accepted, in characters after trimming.
	 */
	private static final int MAX_NICKNAME = 20;

	private HighlightViewUpload highlightView;
	private UploadColorSetAdapter colorAdapter;
	private ViewPager viewPager;
	private TextView normalTab;
	private TextView highlightTab;
	/**
	 * The whole decoded picture, which is what gets uploaded. The box only supplies the rect
	 * param.
	 */
	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_upload);
		ActivityController.add(this);

		highlightView = (HighlightViewUpload) findViewById(R.id.image);
		viewPager = (ViewPager) findViewById(R.id.viewPager);
		normalTab = (TextView) findViewById(R.id.txtLeft);
		highlightTab = (TextView) findViewById(R.id.txtRight);
		findViewById(R.id.btnBack).setOnClickListener(this);
		findViewById(R.id.btnUpload).setOnClickListener(this);
		normalTab.setOnClickListener(this);
		highlightTab.setOnClickListener(this);

		// A missing or unreadable picture finishes the activity without setting a result.
		bitmap = decode(getIntent().getStringExtra("image-path"));
		if (bitmap == null) {
			Toast.makeText(this, R.string.failed_try_again_later_, Toast.LENGTH_LONG).show();
			finish();
			return;
		}
		highlightView.setImageBitmap(bitmap);
		// The box starts on a theme's default text area.
		float s = (float) bitmap.getWidth() / THEME_WIDTH;
		highlightView.setBoxRect(new Rect(Math.round(ThemeEntity.DEFAULT_EDIT_LEFT * s),
				Math.round(ThemeEntity.DEFAULT_EDIT_TOP * s),
				bitmap.getWidth() - Math.round(ThemeEntity.DEFAULT_EDIT_RIGHT * s),
				bitmap.getHeight() - Math.round(ThemeEntity.DEFAULT_EDIT_BOTTOM * s)));

		// The preview starts in the current background's colours when MyApp has one, and otherwise
		// keeps the view's defaults.
		ThemeEntity bg = MyApp.get().getCurrentBg();
		if (bg != null) {
			highlightView.setNormalTextColor(bg.getBgColor());
			highlightView.setHighlightTextColor(bg.getStyleColor());
		}
		colorAdapter = new UploadColorSetAdapter(this);
		colorAdapter.setHighlightView(highlightView);
		viewPager.setAdapter(colorAdapter);
		// Starts on the normal-text tab.
		selectTab(false);
	}

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		super.onDestroy();
	}

	private Bitmap decode(String path) {
		if (path == null) {
			return null;
		}
		BitmapFactory.Options bounds = new BitmapFactory.Options();
		bounds.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, bounds);
		if (bounds.outWidth <= 0 || bounds.outHeight <= 0) {
			return null;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 1;
		// Only the longer side limits the halving. For example, 5000 px gives sample 2, because
		// 5000 / 4 = 1250 is under 2048.
		while (Math.max(bounds.outWidth, bounds.outHeight) / (options.inSampleSize * 2) >= MAX_DECODE_SIDE) {
			options.inSampleSize *= 2;
		}
		return BitmapFactory.decodeFile(path, options);
	}

	/**
	 * Picks which colour the swatches set: the highlighted text's or the normal text's.
	 */
	private void selectTab(boolean highlight) {
		colorAdapter.isSetHighlightText(highlight);
		colorAdapter.setStyleTextMode(highlight);
		ThemeEntity bg = MyApp.get().getCurrentBg();
		if (bg != null) {
			colorAdapter.setDefaultColor(highlight ? bg.getStyleColor() : bg.getBgColor());
		}
		colorAdapter.notifyDataSetChanged();
		normalTab.setSelected(!highlight);
		highlightTab.setSelected(highlight);
		// The active tab's label is white and the other grey.
		normalTab.setTextColor(highlight ? Color.GRAY : Color.WHITE);
		highlightTab.setTextColor(highlight ? Color.WHITE : Color.GRAY);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.txtLeft:
			selectTab(false);
			break;
		case R.id.txtRight:
			selectTab(true);
			break;
		case R.id.btnUpload:
			// The network is checked before the nickname dialog, so the user is not asked for a
			// name that cannot be used.
			if (!NetworkUtils.isNetworkConnected(this)) {
				Toast.makeText(this, R.string.check_network, Toast.LENGTH_SHORT).show();
				break;
			}
			StatUtils.onUploadClick(this);
			askNickNameAndUpload();
			break;
		}
	}

	/**
	 * A saved nickname is used as it is; otherwise the user gives one (1 to 20 characters),
	 * which is kept for next time.
	 */
	private void askNickNameAndUpload() {
		String savedNickName = MyApp.get().getUploadNickName();
		// An empty saved nickname is treated as none, so the dialog appears.
		if (savedNickName != null && savedNickName.length() > 0) {
			upload(savedNickName);
			return;
		}
		final EditText editView = new EditText(this);
		editView.setHint(R.string.input_hint);
		new AlertDialog.Builder(this).setTitle(R.string.store_upload_input_name)
				.setView(editView)
				.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Trimming comes first, so a name of only spaces counts as empty. A
						// rejected name shows a toast and does not upload.
						String name = editView.getText().toString().trim();
						if (name.length() == 0) {
							Toast.makeText(UploadActivity.this, R.string.input_text_length_o, Toast.LENGTH_LONG).show();
						} else if (name.length() > MAX_NICKNAME) {
							Toast.makeText(UploadActivity.this, R.string.input_text_lengther, Toast.LENGTH_LONG).show();
						} else {
							MyApp.get().setUploadNickName(name);
							upload(name);
						}
					}
				}).setNegativeButton(R.string.cancel, null).show();
	}

	/**
	 * The theme fields the upload carries, as a JSON object in the form a theme file has them.
	 */
	String getThemeParams() {
		Rect r = highlightView.getBoxRect();
		Bitmap bm = highlightView.getImageBitmap();
		// The inverse of the scaling in onCreate. For example, on a 1224-wide picture s = 0.5, so
		// a box left of 100 becomes 50, and right is the inset (width − r.right) × 0.5.
		float s = (float) THEME_WIDTH / bm.getWidth();
		int left = Math.round(r.left * s);
		int top = Math.round(r.top * s);
		int right = Math.round((bm.getWidth() - r.right) * s);
		int bottom = Math.round((bm.getHeight() - r.bottom) * s);
		JSONObject params = new JSONObject();
		try {
			// If a put throws, the error is logged and the JSON holds only the fields put before
			// it.
			params.put("rect", left + "," + top + "," + right + "," + bottom);
			params.put("color", toHex(highlightView.getHighlightTextColor()));
			params.put("sub_color", toHex(highlightView.getNormalTextColor()));
			params.put("font_size", DEFAULT_FONT_SIZE);
		} catch (JSONException e) {
			LOG.dev(TAG, "params", e);
		}
		return params.toString();
	}

	/** "#RRGGBB", or "#AARRGGBB" when not opaque; Color.parseColor reads both. */
	private static String toHex(int color) {
		// An opaque colour drops its alpha byte, so 0xFFE8457C gives "#E8457C", while 0x80FF0000
		// keeps all eight digits as "#80FF0000".
		if (Color.alpha(color) == 0xFF) {
			return String.format("#%06X", color & 0xFFFFFF);
		}
		return String.format("#%08X", color);
	}

	private void upload(final String nickName) {
		// The params are built here on the main thread, so the upload carries the box and colours
		// as they were at the tap.
		final String params = getThemeParams();
		final ProgressDialog pd = new ProgressDialog(this);
		pd.setMessage(getString(R.string.uploading));
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		// The spinner cannot be dismissed by the user, so it stays until onPostExecute.
		pd.setCancelable(false);
		pd.show();
		new AsyncTask<Void, Void, Boolean>() {
			@Override
			protected Boolean doInBackground(Void... v) {
				// Runs off the main thread and sends the full decoded bitmap together with the
				// params and the nickname.
				return PluginDataCenter.getInstance().uploadImage(bitmap, params, nickName);
			}

			@Override
			protected void onPostExecute(Boolean result) {
				// onPostExecute runs on the main thread, where the dialog can be dismissed safely.
				// The check skips the call when the dialog is no longer showing.
				if (pd.isShowing()) {
					pd.dismiss();
				}
				// On success the activity finishes. On failure it stays open, so the user can try
				// Upload again.
				if (result) {
					Toast.makeText(UploadActivity.this, R.string.success, Toast.LENGTH_LONG).show();
					StatUtils.onUploadSuccess(getApplicationContext());
					finish();
				} else {
					Toast.makeText(UploadActivity.this, R.string.failed_try_again_later_, Toast.LENGTH_LONG).show();
				}
			}
		}.execute();
	}
}
