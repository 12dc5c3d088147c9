/*
 * Shows a finished photo, whose file path arrives as an intent extra, and lets the user share it
 * to Instagram (or LINE in a Japanese locale), to any app that accepts an image, or upload it to a
 * server under a nickname. Every share-button click first runs an AsyncTask that checks the SD
 * card is mounted, and only then does onPostExecute act on the clicked view's id. Upload goes
 * toUpload → optional nickname dialog → upload, which reads the bitmap toUpload stored in mBitmap
 * and records success in hasUpload. Tapping the tip opens GalleryActivity, and onActivityResult
 * swaps in the picked photo and clears hasUpload.
 */
package com.lorvolia.activities;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.cropimage.CropImageActivity;
import com.lorvolia.cropimage.UploadActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.LineUtil;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;

import java.io.File;
import java.io.FileNotFoundException;
import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class ShareActivity extends FragmentActivity implements
		OnClickListener {
	public static final String TAG = ShareActivity.class.getSimpleName();
	// 直接去分享次数
	private static int showToastNum = 2;
	// back btn
	private Button btnBack;
	// home btn
	private Button btnHome;
	private ShareActivity mActivity;
	// 点击分享后获取的路径
	private String photoPath;
	// 分享icon
	private View btnMore,btnUpload, btnInstagram;
	// 分享的图片
	private ImageView imageView;
	// save in gallery
	private TextView tvTip;
	/**
	 * Request code for the crop screen started by toCropImage; onActivityResult forwards its
	 * output to UploadActivity.
	 */
	private final int CROP_IN_STORE = 10002;
	/**
	 * Request code for picking another photo from GalleryActivity; the result replaces photoPath.
	 */
	private final int PICK_IN_GALLERY = 10003;
	/**
	 * Sent with every upload and to UploadActivity; the upload-success stat is recorded only when
	 * it is non-empty.
	 */
	public String uploadType = "product";
	private String uploadPhotoPath;
	private Bitmap mBitmap;
	/**
	 * True after a successful upload of the current photo, so the upload button refuses to send it
	 * again. It is reset whenever a new photo is shown.
	 */
	private boolean hasUpload = false;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_share);
		mActivity = this;
		initData();
		initView();
	}

	private void initData() {
		// The extra's key is a string resource. A missing or empty path only raises a toast; the
		// activity stays open and photoPath may remain null, which sharePic and the tip text check
		// for.
		photoPath = getIntent()
				.getStringExtra(getResources().getString(R.string.photo_path));
		if (photoPath == null || "".equals(photoPath)) {
			Toast.makeText(mActivity, "please send a photo path",Toast.LENGTH_LONG).show();
		}
	}

	private void initView() {
		imageView = (ImageView) findViewById(R.id.ivResult);
		imageView.setBackgroundDrawable(new BitmapDrawable(getResources(),
				BitmapFactory.decodeFile(photoPath)));
		hasUpload = false;
		btnMore = findViewById(R.id.btn_more);
		btnMore.setOnClickListener(this);
		btnUpload = findViewById(R.id.btn_upload);
		btnUpload.setOnClickListener(this);
		btnInstagram = findViewById(R.id.btn_instagram);
		btnInstagram.setOnClickListener(this);
		tvTip = (TextView) findViewById(R.id.tvTip);
		// The gallery tip text is replaced only when a photo path was supplied; otherwise the
		// layout's own text stays.
		if (photoPath != null && !"".equals(photoPath)) {

			tvTip.setText(getResources().getString(R.string.save_in_gallery));

		}
		// The from_share flag tells GalleryActivity it was opened from here; the picked path comes
		// back through PICK_IN_GALLERY.
		tvTip.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent pickGallery = new Intent(ShareActivity.this,
						GalleryActivity.class);
				pickGallery.putExtra(getResources().getString(R.string.from_share), true);
				startActivityForResult(pickGallery, PICK_IN_GALLERY);
				StatUtils.onGalleryClick(mActivity);
			}
		});
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				mActivity.finish();
			}
		});
		btnHome=(Button)findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				returnHome();
			}
		});
	} 
	@SuppressLint("DefaultLocale")
	@Override
	public void onClick(final View v) {
			// The spinner covers the background storage check and is dismissed in the finally
			// block whether the card is mounted or not.
			final ProgressDialog pd = new ProgressDialog(this);
			pd.setMessage("Waiting");
			pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			pd.setIndeterminate(true);
			pd.setCancelable(true);
			pd.show();
			new AsyncTask<Void, Void, Void>() {
				@Override
				protected Void doInBackground(Void... params) {
					try {
						if (!AppStorage.isSDCardMounted()) {
							runOnUiThread(new Runnable() {
								
								@Override
								public void run() {
									Toast.makeText(ShareActivity.this, R.string.sdcard_unmounted, Toast.LENGTH_LONG).show();
								}
							});
							// Cancelled, so onPostExecute and the button's action do not run.
							cancel(false);
							return null;
						}
					} finally {
						pd.dismiss();
					}
					return null;
				}
				protected void onPostExecute(Void result) {
					switch (v.getId()) {
					case R.id.btn_instagram:
						// Locale.JAPAN prints as "ja_JP", which lowercases to "ja_jp" and sends
						// the photo through LINE; any other locale string targets the Instagram
						// package.
						if (Locale.getDefault().toString().toLowerCase().equals("ja_jp")) {
							String savedFile = photoPath;
							if (savedFile != null) {
								LineUtil.sendImageHandler(mActivity, savedFile);
							}
						} else {
							shareByPackageName(mActivity, photoPath, "com.instagram.android",
									getString(R.string.instagram_not_access));
						}
					
						break;
					case R.id.btn_upload:
						// Stops a second upload of a photo already uploaded successfully; picking
						// a new photo clears the flag.
						if(hasUpload){
							Toast.makeText(mActivity, "you had upload", Toast.LENGTH_SHORT).show();
							break;
						}
						StatUtils.onUploadClick(mActivity);	
						toUpload();
						break;
					case R.id.btn_more:
						// Below 5 the share stops with a no-space toast. shareByPackageName
						// applies the same check for Instagram.
						if (AppStorage.getSDFreeSize() < 5) {
							Toast.makeText(mActivity, R.string.sdcard_no_space,Toast.LENGTH_SHORT).show();
							break;
						}
						StatUtils.onSharePageBtnClick(mActivity, "Others");
						sharePic();
						break;
					default:
						break;
					}
				}
			}.execute();

	}
	private void toUpload() {
		// The bitmap is decoded before the nickname is known so that upload's background task can
		// read mBitmap. It stays null if the file cannot be opened.
		mBitmap=getBitmap(photoPath);
		String savedNickName=MyApp.get().getUploadNickName();
		// A saved nickname skips the dialog entirely, so the prompt appears only until one valid
		// name has been stored.
		if(savedNickName==null||savedNickName.equals("")){
			final EditText editView = new EditText(this);
			editView.setHint(getResources().getString(R.string.input_hint));
			
			new AlertDialog.Builder(this).setTitle(getResources().getString(R.string.store_upload_input_name))
			.setIcon(android.R.drawable.ic_dialog_info).setView(editView)
			.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int whichButton) {
					// Clearing the dialog's showing flag first makes AlertDialog's automatic
					// dismissal after the button a no-op. Invalid input (empty, or 21+ characters)
					// therefore leaves the dialog open for another try, while 1–20 characters
					// proceed.
					unCloseDialog(dialog);
					String newNickName = editView.getText().toString();
					if(newNickName.length()==0){
						Toast.makeText(ShareActivity.this, getResources().getString(R.string.input_text_length_o), Toast.LENGTH_LONG).show();
					}else if(newNickName.length()>20){
						Toast.makeText(ShareActivity.this, getResources().getString(R.string.input_text_lengther), Toast.LENGTH_LONG).show();
					}else {
						upload(newNickName);
						// Stored so later uploads in toUpload reuse the name without asking.
						MyApp.get().setUploadNickName(editView.getText().toString());
						// Restores the showing flag, so the dismissal that follows this handler
						// actually closes the dialog.
						closeDialog(dialog);
					}
				}
			}).show();                          
		}else{
			upload(savedNickName);
		}
	}
	
	/**
	 * Requests a square 612×612 crop. The source path is resolved from the content URI when
	 * possible, else the URI's raw path, and the crop is written to temp.jpg in the temp
	 * directory.
	 */
	protected void toCropImage(Uri uri) {
		if(uri!=null){
			Log.v(TAG, "path:"+uri.getPath());
			Intent intent = new Intent(this, CropImageActivity.class);
			intent.putExtra("outputX", 612);
			intent.putExtra("outputY", 612);
			intent.putExtra("aspectX", 1);
			intent.putExtra("aspectY", 1);
			if(Util.getRealPathFromURI(this, uri)!=null){
				uploadPhotoPath = Util.getRealPathFromURI(this, uri);
			}else{
				uploadPhotoPath=uri.getPath();
			}
			intent.putExtra("image-path", uploadPhotoPath);
			intent.putExtra("ischecksize", true);
			intent.putExtra("save-path", AppStorage.getTempSaveDir()+"temp.jpg");
			startActivityForResult(intent, CROP_IN_STORE);
		}
	}

	/**
	 * Opens this app's own chooser dialog rather than the system chooser; nothing happens when
	 * photoPath is null.
	 */
	public void sharePic() {
		if (mActivity != null) {
			String savedFile = photoPath;
			if (savedFile != null) {
				Intent intent = getShareIntent(savedFile, null);
				showShareMenu(intent);
			}
		}
	}

	@SuppressLint("InlinedApi")
	private Intent getShareIntent(String savedFile, String packageName) {
		// The stream is a file URI plus a hashtag caption. Only when a package is given is the
		// intent pinned to that app and flagged to clear on task reset; a null package leaves it
		// open to every image receiver.
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(new File(savedFile)));
		intent.putExtra(Intent.EXTRA_TEXT, "#TextCutie ");
		intent.setType("image/*");
		if (packageName != null) {
			intent.setPackage(packageName);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_WHEN_TASK_RESET);
		}
		return intent;
	}

	private void showShareMenu(final Intent intent) {
		// The first matching entry that belongs to this app is dropped so the app does not offer
		// to share to itself; the loop stops after that one removal.
		List<ResolveInfo> infos = mActivity.getPackageManager().queryIntentActivities(intent, 0);
		int size = infos.size();
		for (int i = 0; i < size; i++) {
			LOG.dev(TAG, "pname=" + infos.get(i).activityInfo.packageName);
			if (mActivity.getPackageName().equals(infos.get(i).activityInfo.packageName)) {
				infos.remove(i);
				break;
			}
		}
		AlertDialog.Builder builder = new AlertDialog.Builder(mActivity);
		builder.setTitle("Share with...");
		
		final ShareIntentListAdapter adapter = new ShareIntentListAdapter(infos);
		builder.setAdapter(adapter, new DialogInterface.OnClickListener() {
			public void onClick(DialogInterface dialog, int which) {
				startResolvedActivity(intent, (ResolveInfo) adapter.getItem(which));
			}
		});
		builder.create().show();
	}

	/**
	 * Wraps the ResolveInfo list it is given (the initial empty list is replaced in the
	 * constructor). Item ids are simply positions, and the chooser maps a click back through
	 * getItem.
	 */
	private class ShareIntentListAdapter extends BaseAdapter {
		private List<ResolveInfo> infos = new ArrayList<ResolveInfo>();

		public ShareIntentListAdapter(List<ResolveInfo> infos) {
			this.infos = infos;
		}

		public int getCount() {
			return infos.size();
		}

		public Object getItem(int position) {
			return infos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			View view = convertView;
			// Recycled rows are reused as they are; only a freshly inflated row gets the share
			// background colour.
			if (view == null) {
				view = mActivity.getLayoutInflater().inflate(R.layout.share_view, null);
				view.setBackgroundColor(mActivity.getResources().getColor(R.color.bg_share_view));
			}
			ResolveInfo info = infos.get(position);
			String label = info.loadLabel(mActivity.getPackageManager()).toString();
			TextView name_view = (TextView) view.findViewById(R.id.tv_name);
			name_view.setText(label);
			ImageView icon_view = (ImageView) view.findViewById(R.id.iv_icon);
			icon_view.setImageDrawable(info.loadIcon(mActivity.getPackageManager()));
			return view;
		}
	}

	private void startResolvedActivity(final Intent intent, ResolveInfo info) {
		// Works on a copy so the shared intent is not changed, and setting the explicit component
		// makes the chosen activity the only target.
		final Intent i = new Intent(intent);
		final ActivityInfo ai = info.activityInfo;
		StatUtils.onStartResolvedActivity(mActivity, ai.applicationInfo.packageName);
		i.setComponent(new ComponentName(ai.applicationInfo.packageName, ai.name));
		startActivity(i);
	}
	
	private void shareByPackageName(final Context ct, final String filePath, final String packageName, final String message) {
		// Checks run in order: free space, then whether the app is installed, then the launch. A
		// failure in the launch, such as no matching activity, is logged and shows the caller's
		// message.
		if (AppStorage.getSDFreeSize() < 5) {
			Toast.makeText(ct, R.string.sdcard_no_space,Toast.LENGTH_SHORT).show();
			return;
		}
		
		if (CommentUtils.isPkgInstalled(ct, packageName)) {
			String savedFile = filePath;
			if (savedFile != null) {
				try {
					StatUtils.onSharePageBtnClick(ct, packageName);
					StatUtils.onStartResolvedActivity(ct, packageName);
					ct.startActivity(getShareIntent(savedFile, packageName));
					if (packageName.equals("com.instagram.android")) {
						if (--showToastNum >= 0) {
							Toast.makeText(ct, R.string.advise_to_add_tag, Toast.LENGTH_LONG).show();
						}
					}
				} catch (Exception e) {
					LOG.dev(TAG, "shareByPackageName", e);
					Toast.makeText(ct, message,  Toast.LENGTH_SHORT).show();
				}
			} else {
				Toast.makeText(ct, R.string.share_failed, Toast.LENGTH_SHORT).show();
			}
		} else {
			if (ct != null) {
				Toast.makeText(ct, R.string.check_app_is_installed, Toast.LENGTH_SHORT).show();
			}
		}
	}
	public void returnHome() {
		// Flags StickerActivity for teardown and clears the launcher's text view before returning.
		// CLEAR_TOP removes activities above an existing LauncherActivity instead of stacking a
		// new one.
		StickerActivity.isNeedDestory = true;
		if (LauncherActivity.customWriteView != null) {
			LauncherActivity.customWriteView.clearStyleAndText();
		}
		if (mActivity != null) {
			mActivity.finish();
		}
		Intent intent=new Intent(mActivity,LauncherActivity.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		Log.d(TAG, "onActivityResult(" + requestCode + "," + resultCode + "," + data);
		// A result without data is ignored entirely, so neither the billing helper nor the
		// superclass sees it.
		if(data==null||"".equals(data)){
			return;
		}
		// The in-app billing helper gets first claim on every result; when it handles one, nothing
		// below runs, including the superclass call.
		if( IabUtil.get(getApplicationContext()).mHelper.handleActivityResult(requestCode, resultCode, data) ) {
			Log.d(TAG, "onActivityResult handled by IABUtil.");
		} else { 
			if(resultCode == RESULT_OK){
				if(requestCode == CROP_IN_STORE)	{
					// The cropped file's path is passed to UploadActivity with a 1:1 aspect and
					// the current upload type.
					String path = data.getStringExtra("path");
					Intent intent = new Intent(this, UploadActivity.class);
					intent.putExtra("image-path", path);
					intent.putExtra("aspectX", 1);
					intent.putExtra("aspectY", 1);
					intent.putExtra("upload-type", uploadType);
					startActivity(intent);
				}
				else if(requestCode == PICK_IN_GALLERY){
					 photoPath = data.getStringExtra(getResources().getString(
								R.string.photo_path));
						if (photoPath == null || "".equals(photoPath)) {
							Toast.makeText(mActivity, "photo is not find",Toast.LENGTH_LONG).show();
							return;
						}
						// The new photo replaces the preview, and hasUpload is cleared so this
						// different image can be uploaded.
						imageView.setBackgroundDrawable(new BitmapDrawable(
								getResources(), BitmapFactory
										.decodeFile(photoPath)));
						hasUpload = false;
				}}
			super.onActivityResult(requestCode, resultCode, data);
		}
	}
	private void upload(final String nickName) {
		 final ProgressDialog pd = new ProgressDialog(this);
		 pd.setMessage(getString(R.string.uploading));
		 pd.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		 pd.setIndeterminate(true);
		 pd.setCancelable(true);																							
		 pd.show();
		new AsyncTask<Void, Void, Boolean>() {
			    @Override
			    protected Boolean doInBackground(Void... params) {
			    	try {
						// Runs off the UI thread with the bitmap prepared by toUpload and the
						// app's current edit text; the returned Boolean becomes hasUpload.
						return PluginDataCenter.getInstance().uploadImageWithType(mBitmap,MyApp.get().getEditText(),nickName,uploadType);
					} finally {
						pd.dismiss();
					}			  
			    }
			    @Override
			    protected void onPostExecute(Boolean result) {
			    	// A failed upload leaves hasUpload false, so the user can press upload again.
			    	hasUpload=result;
			    	if(result){
				    	Toast.makeText(ShareActivity.this, R.string.success, Toast.LENGTH_LONG).show();
				    	if(uploadType!=null&&!"".equals(uploadType)){
				    		StatUtils.onUploadSuccess(getApplicationContext());
				    	}
			    	}else{
			    		Toast.makeText(ShareActivity.this, R.string.failed_try_again_later_, Toast.LENGTH_LONG).show();
			    	}
			    	
			    }
			}.execute();
	}
	private Uri getImageUri(String path){
		return Uri.fromFile(new File(path));
	}
	/**
	 * Opens the file through the content resolver; a missing file is logged and yields null rather
	 * than throwing.
	 */
	private Bitmap getBitmap(String path) {
		Uri uri=getImageUri(path);
		Bitmap bm =null;
		try {
			bm = BitmapFactory.decodeStream(getContentResolver().openInputStream(uri));
		} catch (FileNotFoundException e) {
			Log.e(TAG, "file "+path+" not found");
		}
		return bm;
	}
	// Keeps the dialog open after a button click by clearing its mShowing flag
	private void unCloseDialog(DialogInterface dialog) {
	    try {
	        // mShowing is a private field declared on the dialog class's superclass, hence
	        // getSuperclass. If reflection fails, the stack trace is printed and the dialog closes
	        // normally after the click.
	        Field field = dialog.getClass().getSuperclass().getDeclaredField("mShowing");
	        field.setAccessible(true);
	        field.set(dialog, false);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
	
	private void closeDialog(DialogInterface mDialog) {
	    try {
	        Field field = mDialog.getClass().getSuperclass().getDeclaredField("mShowing");
	        field.setAccessible(true);
	        field.set(mDialog, true);
	    } catch (Exception e) {
	        e.printStackTrace();
	    }
	}
}
