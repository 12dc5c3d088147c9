/*
 * Shows the finished sticker image, saves it to external storage as soon as the view is ready, and
 * offers sharing through a chooser dialog or one fixed target. onActivityCreated sets the preview
 * bitmap and calls saveFile; its background task asks the host StickerActivity to write a shot
 * (tempImageSaved), then on the UI thread copies that file to the AppStorage.getSaveName() path,
 * registers it with MediaStore and sets imageSaved and savedFilePath. Each button click reruns the
 * shot task and then branches by button id. onResume and onDestroyView reset the save flags so a
 * missing file or a new view leads to a fresh save.
 */
package com.lorvolia.fragment;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.GalleryActivity;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.LineUtil;
import com.lorvolia.utils.StatUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ResultFragment extends Fragment implements View.OnClickListener {
	public static final String TAG = ResultFragment.class.getSimpleName();

	/**
	 * Static, so it is shared by every instance in the process; shareByPackageName decrements it
	 * before testing, so the tag hint shows twice (2→1, 1→0) and then stops at -1.
	 */
	private static int showToastNum = 2;

	/**
	 * Built once by returnHome and reused; onDestroy dismisses it if still showing.
	 */
	private AlertDialog homeDialog = null;
	/**
	 * True once the host's saveViewShot reported success; it gates further shot writes and makes
	 * returnHome finish without asking.
	 */
	private boolean tempImageSaved = false;
	/**
	 * Set after the copy into the save path succeeds, so a later saveFile run only repeats the
	 * success toast with savedFilePath instead of copying again.
	 */
	private boolean imageSaved = false;
	private String savedFilePath = null;
	private ImageView imageView;
	private StickerActivity activity;
	/**
	 * Injected from outside; the gallery banner uses it for its intent and returnHome falls back
	 * to it when getActivity() is null.
	 */
	private StickerActivity stickerActivity;
	private View btnMore;
	private View btnSave;
	private View btnInstagram;
	/**
	 * Returns an unshown builder so callers can add buttons before creating it.
	 */
	protected AlertDialog.Builder getDialog(String title, String mes) {
		AlertDialog.Builder alert = new AlertDialog.Builder(getActivity());
		alert.setTitle(title).setMessage(mes);
		return alert;
	}

	public void setStickerActivity(StickerActivity stickerActivity){
		this.stickerActivity=stickerActivity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	private TextView gallery_banner_tv;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_result, container, false);
		imageView = (ImageView) view.findViewById(R.id.ivResult);
		btnMore = view.findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);

		btnSave = view.findViewById(R.id.btn_save);
		btnSave.setOnClickListener(this);

		btnInstagram = view.findViewById(R.id.btn_instagram);
		btnInstagram.setOnClickListener(this);

		gallery_banner_tv = (TextView) view.findViewById(R.id.gallery_banner_tv);
		gallery_banner_tv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Uses the injected stickerActivity as the intent context, so setStickerActivity
				// must have been called before this banner is tapped.
				Intent intent = new Intent(stickerActivity, GalleryActivity.class);
				startActivity(intent);
			}
		});

		return view;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Casts the host to StickerActivity, so this fragment can only be attached to that
		// activity.
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(), ((StickerActivity) getActivity()).getPreviewBitmap()));
		// Starts the save as soon as the preview is shown, with no user action.
		saveFile();
	}

	@Override
	public void onResume() {
		super.onResume();
		// If the host's shot file has vanished or its path is null, the flag is cleared so the
		// next share or click writes a new shot.
		if (tempImageSaved) {
			String saveFilePath = ((StickerActivity) getActivity()).getSaveFilePath();
			if (saveFilePath == null) {
				tempImageSaved = false;
			} else {
				File saveFile = new File(saveFilePath);
				if (saveFile != null && !saveFile.exists()) {
					tempImageSaved = false;
				}
			}
		}
	}

	@Override
	public void onDestroyView() {
		// Replaces the preview with an empty drawable so the view no longer keeps the large
		// bitmap.
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources()));
		imageView = null;
		// Clearing all three save fields means a recreated view runs the full save and copy again
		// in saveFile.
		tempImageSaved = false;
		savedFilePath = null;
		imageSaved = false;
		super.onDestroyView();
	}

	@Override
	public void onDestroy() {
		if (homeDialog != null && homeDialog.isShowing()) {
			homeDialog.dismiss();
			homeDialog = null;
		}
		super.onDestroy();
	}

	/**
	 * Writes the shot synchronously if needed, then offers the host's file through the custom
	 * chooser; nothing happens when the host reports no path.
	 */
	public void sharePic() {
		if (getActivity() != null) {
			if (!tempImageSaved) {
				saveViewShot();
			}
			String savedFile = ((StickerActivity) getActivity()).getSaveFilePath();
			if (savedFile != null) {
				final Intent intent = getShareIntent(savedFile, null);
				showShareMenu(intent);
			}
		}
	}

	/**
	 * get share intent builder
	 * 
	 * @param path
	 * @param pkgName
	 * @return
	 */
	@SuppressLint("InlinedApi")
	private Intent getShareIntent(String path, String pkgName) {
		// Builds an ACTION_SEND intent carrying the file as EXTRA_STREAM plus a fixed hashtag
		// text; only when pkgName is given does it target that package and start a new, cleared
		// task.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(path)));
		intent.putExtra(Intent.EXTRA_TEXT, "#TextCutie ");
		intent.setType("image/*");
		if (pkgName != null) {
			intent.setPackage(pkgName);
			intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
		}
		return intent;
	}

	/**
	 * Lists every activity that can handle the send intent and shows them in a dialog built by
	 * ShareIntentListAdapter.
	 */
	private void showShareMenu(final Intent intent) {
		PackageManager pm = getActivity().getPackageManager();
		final List<ResolveInfo> list = pm.queryIntentActivities(intent, 0);

		// not self
		int n = list.size();
		// Removes at most one entry, the first whose package is this app's own; the break also
		// avoids reading past the shrunken list.
		for (int i = 0; i < n; i++) {
			String pname = list.get(i).activityInfo.packageName;
			LOG.dev(TAG, "pname=" + pname);
			if (getActivity().getPackageName().equals(pname)) {
				list.remove(i);
				break;
			}
		}

		AlertDialog.Builder builder = new AlertDialog.Builder(getActivity());
		builder.setTitle("Share with...");
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(list);
		// The adapter's position equals the dialog's which index, so getItem maps the tap straight
		// to the chosen ResolveInfo.
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				ResolveInfo info = (ResolveInfo) adapter.getItem(which);
				startResolvedActivity(intent, info);
			}
		});
		builder.create().show();
	}

	/**
	 * Wraps the filtered ResolveInfo list; row ids are just positions.
	 */
	private class ShareIntentListAdapter extends BaseAdapter {
		private List<ResolveInfo> infos = new ArrayList<ResolveInfo>();

		public ShareIntentListAdapter(List<ResolveInfo> infos) {
			this.infos = infos;
		}

		@Override
		public int getCount() {
			return infos.size();
		}

		@Override
		public Object getItem(int position) {
			return infos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = null;
			// Reuses a recycled row when given one; only newly inflated rows get the share
			// background colour.
			if (convertView != null) {
				view = convertView;
			} else {
				view = getActivity().getLayoutInflater().inflate(R.layout.share_view, null);
				view.setBackgroundColor(getActivity().getResources().getColor(R.color.bg_share_view));
			}

			// label
			ResolveInfo info = infos.get(position);
			String label = info.loadLabel(getActivity().getPackageManager()).toString();

			// name
			TextView nameView = (TextView) view.findViewById(R.id.tv_name);
			nameView.setText(label);

			// image
			ImageView imgView = (ImageView) view.findViewById(R.id.iv_icon);
			imgView.setImageDrawable(info.loadIcon(getActivity().getPackageManager()));
			return view;
		}

	}

	private void startResolvedActivity(Intent intent, ResolveInfo info) {
		// Copies the chooser intent so the original stays untouched, then pins it to the chosen
		// package and activity class as an explicit component.
		Intent launch = new Intent(intent);

		ActivityInfo ai = info.activityInfo;
		StatUtils.onStartResolvedActivity(getActivity(), ai.applicationInfo.packageName);
		launch.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		startActivity(launch);
	}

	/**
	 * Every button first reruns the shot save off the UI thread behind a cancelable spinner, then
	 * acts on v's id in onPostExecute.
	 */
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(final View v) {
		((StickerActivity) getActivity()).checkAvairy();
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("Waiting");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
                // The toast must be posted to the UI thread because this runs on the background
                // thread.
                if (AppStorage.isSDCardMounted()) {
						saveViewShot();
                } else {
						getActivity().runOnUiThread(new Runnable() {
							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.sdcard_unmounted, Toast.LENGTH_LONG).show();
							}
						});
					}
				} finally {
					// In finally so the spinner closes even if saving throws.
					pd.dismiss();
				}
				return null;
			}
			@Override
			protected void onPostExecute(Void result) {
				statTextLength();
				statStickerCnt();

				// btn_save has no case here; its save already ran in saveFile when the view was
				// created.
				switch (v.getId()) {
				case R.id.btn_more:

					// Refuses to share when AppStorage.getSDFreeSize() returns less than 5, with
					// the same threshold as saveFile and shareByPackageName.
					if (AppStorage.getSDFreeSize() < 5L) {
						Toast.makeText(getActivity(), R.string.sdcard_no_space, Toast.LENGTH_SHORT).show();
					} else {
						StatUtils.onSharePageBtnClick(getActivity(), "Others");
						sharePic();
					}
					break;
				case R.id.btn_instagram:

					// Example: a default locale of ja_JP lowercases to "ja_jp" and sends the
					// host's file through LineUtil.sendImageHandler; any other locale shares to
					// the named package.
					if(Locale.getDefault().toString().toLowerCase().equals("ja_jp") ){
						String savedFile = ((StickerActivity) getActivity()).getSaveFilePath();
						if (savedFile != null) {
							LineUtil.sendImageHandler(getActivity(), savedFile);
						}
					}else{
						shareByPackageName("com.instagram.android", getString(R.string.instagram_not_access));
					}

					break;
				default:
					break;
				}
			}
		}.execute();

	}

	public void returnHome() {
		activity = (StickerActivity) getActivity();
		// Proceeds if either the attached host or the injected one is available, preferring the
		// attached one.
		if(activity!=null || stickerActivity!=null){
			if(activity ==null){
				activity = stickerActivity;
			}
			// Without a saved shot the user must confirm leaving; with one, the activity is
			// finished at once.
			if (!tempImageSaved) {
				if (homeDialog == null) {
					homeDialog = new AlertDialog.Builder(activity).setTitle(R.string.dialog_title_finish_sticker).setMessage(R.string.dialog_msg_finish_sticker)
							.setPositiveButton(getString(R.string.sure), new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									// Both exit paths set the static flag and clear the launcher's
									// writing view before finishing, so the next session starts
									// empty.
									StickerActivity.isNeedDestory = true;
									if(LauncherActivity.customWriteView!=null) LauncherActivity.customWriteView.clearStyleAndText();
									if (activity != null) activity.finish();
								}
							}).setNegativeButton(getString(R.string.cancel), new DialogInterface.OnClickListener() {
								public void onClick(DialogInterface dialog, int id) {
									dialog.dismiss();
								}
							}).create();
					// Only the buttons can close the dialog, not a touch outside it.
					homeDialog.setCanceledOnTouchOutside(false);
				}
				homeDialog.show();
			} else {
				StickerActivity.isNeedDestory = true;
				if(LauncherActivity.customWriteView!=null) LauncherActivity.customWriteView.clearStyleAndText();
				if (activity != null) activity.finish();
			}
		}
	}

	/**
	 * share by package name
	 * 
	 * @param pkgName
	 * @param failMsg
	 */
	private void shareByPackageName(String pkgName, String failMsg) {
		// Checks run in order: free space, then whether the package is installed, then whether the
		// host has a file; each failure shows its own toast.
		if (AppStorage.getSDFreeSize()< 5L) {
			Toast.makeText(getActivity(), R.string.sdcard_no_space, Toast.LENGTH_SHORT).show();
		} else if (CommentUtils.isPkgInstalled(getActivity(), pkgName)) {
			String savedFile = ((StickerActivity) getActivity()).getSaveFilePath();
			if (savedFile != null) {
				try {
					StatUtils.onSharePageBtnClick(getActivity(),pkgName);
					StatUtils.onStartResolvedActivity(getActivity(), pkgName);
					getActivity().startActivity(getShareIntent(savedFile, pkgName));
					// The hint toast applies only to this one package and is limited by the shared
					// showToastNum counter.
					if (pkgName.equals("com.instagram.android")) {
						if(--showToastNum >= 0)
							Toast.makeText(getActivity(), R.string.advise_to_add_tag, Toast.LENGTH_LONG).show();
					}
				} catch (Exception e) {
					LOG.dev(TAG, "shareByPackageName", e);
					Toast.makeText(getActivity(), failMsg, Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(getActivity(), R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		} else if (getActivity() != null) {
			Toast.makeText(getActivity(), R.string.check_app_is_installed, Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * stat text length
	 */
	private void statTextLength() {
		try {
			// Treats missing text as length 0; any exception is only logged, so statistics never
			// block sharing.
			int length = MyApp.get().getTextState().text != null ? MyApp.get().getTextState().text.length() : 0;
			StatUtils.statTextLength(getActivity(), length);
		} catch (Exception e) {
			LOG.dev(TAG, "", e);
		}
	}

	/**
	 * stat sticker count
	 */
	private void statStickerCnt() {
		try {
			// Each link in the chain is checked for null so the count is recorded only when a
			// panel with an image view exists.
			if (StickerActivity.mFilterManager != null && StickerActivity.mFilterManager.getCurrentPanel() != null &&
					StickerActivity.mFilterManager.getCurrentPanel().mImageView != null) {
				int stickerCnt = StickerActivity.mFilterManager.getCurrentPanel().mImageView.getHighlightCount();
				StatUtils.statStickerCnt(getActivity(), stickerCnt);
			}
		} catch (Exception e) {
			LOG.dev(TAG, "", e);
		}
	}

	/**
	 * Does nothing once a shot is saved or when detached; tempImageSaved takes the host's boolean
	 * result, so a failed write allows a retry.
	 */
	private void saveViewShot() {
		if (!tempImageSaved && getActivity() != null) {
			tempImageSaved = ((StickerActivity) getActivity()).saveViewShot();
		}
	}

	/**
	 * Same background shot step as onClick, followed by the copy into permanent storage and the
	 * media registration.
	 */
	private void saveFile() {
		((StickerActivity) getActivity()).checkAvairy();
		final ProgressDialog pd = new ProgressDialog(getActivity());
		pd.setMessage("Waiting");
		pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		pd.setIndeterminate(true);
		pd.setCancelable(true);
		pd.show();

		new AsyncTask<Void, Void, Void>() {
			@Override
			protected Void doInBackground(Void... arg0) {
				try {
					if (AppStorage.isSDCardMounted()) {
						saveViewShot();
					} else {
						getActivity().runOnUiThread(new Runnable() {

							@Override
							public void run() {
								Toast.makeText(getActivity(), R.string.sdcard_unmounted, Toast.LENGTH_LONG).show();
							}
						});
					}
				} finally {
					pd.dismiss();
				}
				return null;
			}

			@Override
			protected void onPostExecute(Void result) {
				statTextLength();
				statStickerCnt();

				// The low-space check comes before any copy or statistics.
				if (AppStorage.getSDFreeSize() < 5L) {
					Toast.makeText(getActivity(), R.string.sdcard_no_space, Toast.LENGTH_SHORT).show();
				} else {
					try {
						StatUtils.onSharePageBtnClick(getActivity(),"Save");
						StatUtils.onSaveClick(getActivity(), MyApp.get().getCurrentBg().filePath, MyApp.get().getCurrentFont().getFontName());
					} catch (Exception e) {
						LOG.dev(TAG, "", e);
					}
					// Three outcomes: no shot gives a failure toast, a shot not yet copied is
					// copied, and an already copied shot only repeats the saved path.
					if (tempImageSaved) {
						if (!imageSaved) {

							File src = null;
							try {
								// A null path from the host makes the File constructor throw; src
								// then stays null and the save-failure toast is shown.
								src = new File(((StickerActivity) getActivity()).getSaveFilePath());
							} catch (Exception e1) {
								e1.printStackTrace();
							}
							String filePath = AppStorage.getSaveName();
							File dest = new File(filePath);
							// The destination must have a non-empty absolute path before copying.
							if (src != null && dest != null && dest.getAbsolutePath() != null && !dest.getAbsolutePath().equals("")) {
								if (AppStorage.copyFile(src, dest, getActivity())) {
									try {
										ContentValues values = new ContentValues();
										values.put(MediaStore.Images.Media.DATA, dest.getAbsolutePath());
										values.put(MediaStore.Images.Media.DESCRIPTION, "save image ---");
										values.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/jpeg");
										ContentResolver cr = getActivity().getContentResolver();
										// Inserting the path as DATA lets the image appear to
										// gallery apps; a failed insert is only logged and still
										// counts as saved.
										cr.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, values);
									} catch (Exception e) {
										LOG.dev(TAG, "", e);
									}
									// Kept so later runs of this step can report the same location
									// without copying again.
									savedFilePath = filePath;

									imageSaved = true;
									Toast.makeText(getActivity(), getString(R.string.success_path) + dest.getAbsolutePath(), Toast.LENGTH_LONG).show();
									gallery_banner_tv.setText("Save successfully: "+dest.getAbsolutePath());
								} else {
									LOG.dev(TAG, "failed2");
									Toast.makeText(getActivity(), getString(R.string.save_false), Toast.LENGTH_SHORT).show();
								}
							} else {
								Toast.makeText(getActivity(), getString(R.string.save_false), Toast.LENGTH_SHORT).show();
							}
						} else {
							Toast.makeText(getActivity(), getString(R.string.success_path) + savedFilePath, Toast.LENGTH_LONG).show();
						}
					} else {
						// Reached when the host did not write a shot, for example because the card
						// was unmounted in the background step.
						LOG.dev(TAG, "failed1");
						Toast.makeText(getActivity(), getString(R.string.save_false), Toast.LENGTH_SHORT).show();
					}
				}
			}
		}.execute();
	}
}
