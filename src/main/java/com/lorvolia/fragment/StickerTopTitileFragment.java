/*
 * Provides the sticker editor's top bar with back and next buttons. Back sets the static destroy
 * flag and finishes the host activity. Next records statistics, then saves: a background task asks
 * the activity to render its view to a file when the SD card is mounted, and back on the UI thread
 * the result is copied to a new save name, registered with MediaStore, remembered in
 * savedFilePath, and reported through the activity's onFinishBtnClick. The host must be
 * StickerActivity because onCreate casts it.
 */
package com.lorvolia.fragment;

import android.app.ProgressDialog;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;

import java.io.File;

public class StickerTopTitileFragment extends Fragment implements
		View.OnClickListener {
	public static final String TAG = StickerTopTitileFragment.class
			.getSimpleName();
	private Button nextButton;
	private StickerActivity activity;
	private String savedFilePath = null;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// getActivity is already attached in onCreate; any host other than StickerActivity throws
		// ClassCastException here.
		activity = ((StickerActivity) getActivity());
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		View contentView = inflater.inflate(R.layout.fragment_sticker_top_title,
				null);
		
		contentView.findViewById(R.id.btnBack).setOnClickListener(this);
		nextButton = (Button) contentView.findViewById(R.id.btnNext);
		nextButton.setOnClickListener(this);
		return contentView;
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			Log.v(TAG, "sticker back need destroy");
			StickerActivity.isNeedDestory = true;
			activity.finish();

			break;
		case R.id.btnNext:
			StatUtils.onFinishBtnClick(getActivity());
			// saveFile runs asynchronously, so the theme and font statistics below are recorded
			// before the save completes.
			saveFile(v);
			// The theme value is the package name and background name joined by a colon, recorded
			// only when no custom background was set.
			if(!activity.isSetSelfBg){
				StatUtils.onThemeChoose(getActivity(), this.getActivity()
						.getPackageName() + ":" + MyApp.get().getCurrentBg().name);
			}
			//统计字体 
			String fontPath = MyApp.get().getCurrentFont().filePath;
			if (fontPath.contains("assets")) {
				StatUtils.onSelectedFont(this.getActivity(), fontPath.replace("assets://font/", ""));
			} else if(fontPath.contains("http")) {
				StatUtils.onSelectedFont(this.getActivity(), fontPath.substring(fontPath.lastIndexOf("_") + 1));
			}
			break;
		}
	}

	
	private void saveFile(final View v) {
		((StickerActivity) getActivity()).checkAvairy();
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("Waiting");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... params) {
				try {
					// When the card is not mounted the toast is posted to the UI thread because
					// doInBackground runs off it; onPostExecute still runs afterward.
					if (AppStorage.isSDCardMounted()) {
						activity.saveViewShot();
					} else {
						/* 检测sdcard状态 */
						getActivity().runOnUiThread(new Runnable() {
							public void run() {
								Toast.makeText(getActivity(),
										R.string.sdcard_unmounted,
										Toast.LENGTH_LONG).show();
							}
						});
					}
				} finally {
					// Dismissing in finally closes the spinner even if saveViewShot throws.
					pd.dismiss();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				statTextLength();
				statStickerCnt();
				// A free size below 5, in AppStorage's units, stops the save with a no-space
				// message.
				if (AppStorage.getSDFreeSize() < 5) {

					Toast.makeText(getActivity(), R.string.sdcard_no_space,
							Toast.LENGTH_SHORT).show();
				} else {

					try {
						
						StatUtils.onSharePageBtnClick(getActivity(), "Save");
						StatUtils.onSaveClick(getActivity(), MyApp.get()
								.getCurrentBg().filePath, MyApp.get()
								.getCurrentFont().getFontName());
					} catch (Exception e) {
						LOG.dev(TAG, "", e);
					}
					File src = null;
					try {
						// new File throws NullPointerException for a null path, which leaves src
						// null and leads to the save_false message below.
						src = new File(activity.getSaveFilePath());
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					String filePath = AppStorage.getSaveName();
					final File dest = new File(filePath);
					if (src == null || dest == null || dest.getAbsolutePath() == null
							|| dest.getAbsolutePath().equals("")) {
						Toast.makeText(getActivity(),getString(R.string.save_false), Toast.LENGTH_SHORT).show();
						return;
					}
					// A failed MediaStore insert is only logged, so the copy is still reported as
					// saved.
					if (AppStorage.copyFile(src, dest, getActivity())) {

						try {
							final ContentValues values = new ContentValues();
							values.put(MediaStore.Images.Media.DATA,
									dest.getAbsolutePath());
							values.put(MediaStore.Images.Media.DESCRIPTION,
									"save image ---");
							values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
							final ContentResolver resolver = getActivity()
									.getContentResolver();
							resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
									values);
						} catch (Exception e) {
							LOG.dev(TAG, "", e);
						}
						//保存成功的路径
						savedFilePath = filePath;
						Toast.makeText(
								getActivity(),
								getString(R.string.success_path)
										+ dest.getAbsolutePath(),
								Toast.LENGTH_SHORT).show();
						
						activity.onFinishBtnClick();
					} else {
						LOG.dev(TAG, "failed2");
						Toast.makeText(getActivity(), getString(R.string.save_false),
								Toast.LENGTH_SHORT).show();
					}

				}
			}
		}.execute();
	}
	
	private void statTextLength() {
		try {
			int textLength = 0;
			// A null text counts as length 0.
			if (MyApp.get().getTextState().text != null) {
				textLength = MyApp.get().getTextState().text.length();
			}
			StatUtils.statTextLength(getActivity(), textLength);
		} catch (Exception e) {
			LOG.dev(TAG, "", e);
		}
	}

	private void statStickerCnt() {
		try {
			// The highlight count is recorded only when the whole chain from the filter manager to
			// the panel's image view exists.
			if (StickerActivity.mFilterManager != null && StickerActivity.mFilterManager
					.getCurrentPanel() != null && StickerActivity.mFilterManager
					.getCurrentPanel().mImageView != null) {
				int highLightCount = StickerActivity.mFilterManager
						.getCurrentPanel().mImageView.getHighlightCount();
				StatUtils.statStickerCnt(getActivity(), highLightCount);
			}
		} catch (Exception e) {
			LOG.dev(TAG, "", e);
		}
	}
	
	public String getSavedFilePath() {
		return savedFilePath;
	}
}
