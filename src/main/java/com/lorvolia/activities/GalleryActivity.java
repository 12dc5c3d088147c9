/*
 * Shows a grid of the photos stored in the app's picture folder, and can switch it to a list of
 * photos fetched from the network. onCreate reads the local photos from the MediaStore, builds the
 * grid, then starts a background thread that fills onLinePhotos. The change-photos button swaps
 * the list held by the shared GalleryAdapter between the two lists. Tapping a photo either returns
 * its path to the caller, when the screen was opened for sharing, or opens ShareActivity. A long
 * press confirms, then removes the photo from the shown list, its file and its MediaStore row.
 */
package com.lorvolia.activities;

import android.app.AlertDialog;
import android.content.ContentResolver;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.AdapterView.OnItemLongClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.activities.R;
import com.lorvolia.data.XMPhoto;
import com.lorvolia.gallery.GalleryJSONUtil;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.util.LOG;
import com.lorvolia.plugin.library.util.Utils;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONException;

public class GalleryActivity extends FragmentActivity implements OnClickListener {

	/**
	 * Photos are kept only when this value equals their parent folder plus "/", so it must end in
	 * a slash for any local photo to show.
	 */
	private String pic_dir;

	private GridView gallery_gridview;
	private GalleryAdapter adapter;
	private List<XMPhoto> photos;
	/**
	 * Stays null until the background thread in initOnLinePhotso has parsed the list, and stays
	 * null if parsing throws.
	 */
	private ArrayList<XMPhoto> onLinePhotos;

	private Button btnBack;
	private Button btnChangePhotos;

	private boolean fromShare = false;
	/**
	 * True while the adapter shows the online list; btnChangePhotos flips it.
	 */
	private boolean isOnLine = false;
	
	public static final String BASE_URL = "http://portal.example/";
	public static final String TAG = GalleryActivity.class.getSimpleName();
	public static final String ONLINE_GALLERY_URL = BASE_URL
			+ "fragment/list?t=product&s=new" + "&format_type=json";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_gallery);
		pic_dir = AppStorage.PIC_File_Dir;
		AppStorage.createPicFileDir();
		// Built before initView, because the adapter is created from this list; getGalleryPhotos
		// returns an empty list rather than null.
		photos = getGalleryPhotos(pic_dir);
		fromShare = getIntent().getBooleanExtra(
				getResources().getString(R.string.from_share), false);
	
		initView();
		// Runs after the grid exists; the result is only read when the change-photos button is
		// pressed, so the grid never waits on the network.
		initOnLinePhotso();
	}
	
	//初始化线上图片
	public void initOnLinePhotso(){
		new Thread(new Runnable(){
			@Override
			public void run() {
				try {
					DiscCacheAware cacheDir = PluginDataCenter.getInstance().getCache(DiscCacheAware.Type.LimitedTime);
					onLinePhotos = GalleryJSONUtil.parsePhotos(getApplicationContext(),ONLINE_GALLERY_URL, cacheDir);
					// Logs each parsed photo under its own tag, devlog0, devlog1 and so on.
					for(int i = 0; i < onLinePhotos.size(); i ++){
						LOG.dev("devlog" + i, onLinePhotos.get(i).toString());
					}
				} catch (Exception e) { // JSONException, or no text at all when the list could not be fetched
					e.printStackTrace();
				}
			}		
		}).start();	
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(this);

		btnChangePhotos = (Button) findViewById(R.id.btnChangePhotos);
		btnChangePhotos.setOnClickListener(this);

		gallery_gridview = (GridView) findViewById(R.id.gallery_gridview);
		adapter = new GalleryAdapter(photos);
		gallery_gridview.setAdapter(adapter);
		// The banner appears whenever the adapter's current list has no items, including an online
		// list that has not arrived.
		gallery_gridview.setEmptyView(findViewById(R.id.gallery_empty_banner));
		findViewById(R.id.tvTip).setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
		gallery_gridview.setOnItemClickListener(new OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				Intent intent = new Intent(GalleryActivity.this,
						ShareActivity.class);
				// The same intent is either handed back as the result in share mode or used to
				// start ShareActivity, so both paths carry the path under the same key.
				intent.putExtra(getString(R.string.photo_path), adapter
						.getItem(position).getPath());
				if (fromShare) {
					setResult(RESULT_OK, intent);
					finish();
				} else {
					startActivity(intent);
				}
			}
		});
		
		//长按删除
		gallery_gridview.setOnItemLongClickListener(new OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, final View view, final int position,
					long id) {
				new AlertDialog.Builder(GalleryActivity.this)
				.setTitle("Delete the photo")
				.setMessage("Are you sure?")
				.setPositiveButton("Ok", new DialogInterface.OnClickListener(){

					@Override
					public void onClick(DialogInterface dialog, int which) {
						// Reads from whichever list the adapter holds now, online or local; when
						// the local list is shown, it is the same object as photos, so the removal
						// also lasts after switching back.
						XMPhoto photo = adapter.getPhotoList().get(position);
						adapter.getPhotoList().remove(photo);
						// The grid drops the item before the file is touched, so it disappears
						// even if the delete below fails.
						adapter.notifyDataSetChanged();
						File deleteFile = new File(photo.getPath());
						if(deleteFile != null && deleteFile.exists()){
							if(deleteFile.delete()){
								Toast.makeText(getApplicationContext(), "delete success", Toast.LENGTH_SHORT).show();
								StatUtils.onPhotoDelete(getApplicationContext());
							}else{
								Toast.makeText(getApplicationContext(), "delete fail", Toast.LENGTH_SHORT).show();
							}
						}else{
							Toast.makeText(getApplicationContext(), "file not exists", Toast.LENGTH_SHORT).show();
						}
						
						//系统相册数据库同步删除
						int deleteCount = getContentResolver().delete(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, MediaStore.Images.ImageColumns.DATA + "=?", new String[]{photo.getPath()});
						LOG.dev("devlog", "delete count=" + deleteCount);
						LOG.dev("devlog", "delete path=" + photo.getPath());
						StatUtils.onPhotoDelete(GalleryActivity.this);
					}
					
				})
				.setNegativeButton("Cancel", new DialogInterface.OnClickListener(){
					@Override
					public void onClick(DialogInterface dialog, int which) {
						return;
					}
					})
				.create().show();
				// Returning true consumes the long press, so the item click listener does not also
				// fire.
				return true;
			}
	
		});
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Asks the MediaStore for images whose DATA path starts with pic_dir, newest first. A LIKE
	 * prefix also matches files in subfolders, so each row is checked again below. With pic_dir
	 * "/sdcard/Pics/", "/sdcard/Pics/a.jpg" is kept, but "/sdcard/Pics/old/b.jpg" has parent
	 * "/sdcard/Pics/old/" and is skipped.
	 */
	private ArrayList<XMPhoto> getGalleryPhotos(String pic_dir) {
		ArrayList<XMPhoto> photos = new ArrayList<XMPhoto>();
		ContentResolver mContentResolver = getContentResolver();
		String[] projection = new String[] { MediaStore.Images.Media._ID,
				MediaStore.Images.Media.DATA, MediaStore.Images.Media.SIZE,
				MediaStore.Images.Media.DESCRIPTION,
				MediaStore.Images.Media.MIME_TYPE,
				MediaStore.Images.Media.BUCKET_DISPLAY_NAME,
				MediaStore.Images.Media.DATE_ADDED };
		String selection = MediaStore.Images.Media.DATA + " like?";
		Cursor cursor = mContentResolver
				.query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
						projection, selection, new String[] { pic_dir + "%" },
						"date_added DESC");
		// A null cursor gives an empty list, so the grid shows its empty banner.
		if (cursor == null) {
			return photos;
		}
		if (cursor.moveToFirst()) {
			do {
				String id = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media._ID));
				String photoPath = cursor.getString(cursor
						.getColumnIndex(MediaStore.Images.Media.DATA));
				long size = cursor.getLong(cursor
						.getColumnIndex(MediaStore.Images.Media.SIZE));
				String description = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.DESCRIPTION));
				String dir = cursor
						.getString(cursor
								.getColumnIndex(MediaStore.Images.Media.BUCKET_DISPLAY_NAME));
				// Takes the text after the last slash; a path with no slash gives index 0, so the
				// whole path is used.
				String fileName = photoPath.substring(photoPath
						.lastIndexOf("/") + 1);

				File photoFile = new File(photoPath);
				String pathWithTailSlash = photoFile.getParent() + "/";
				if (!photoFile.exists() || !pathWithTailSlash.equals(pic_dir)) { // 文件不存在或不是编辑相册的图片
					// Inside a do-while, continue jumps to the moveToNext condition, so skipped
					// rows still advance the cursor.
					continue;
				}

				LOG.dev("devlog", "photoPath:" + photoPath);
				XMPhoto photo = new XMPhoto();
				photo.setId(id);
				photo.setPath(photoPath);
				photo.setSize(size);
				photo.setDescription(description);
				photo.setDir(dir);
				photo.setFileName(fileName);
				// The file scheme lets ImageLoader load local files through the same displayImage
				// call that online photos use.
				photo.setUrl("file://" + photoPath);
				photos.add(photo);
			} while (cursor.moveToNext());
			LOG.dev("devlog", photos.size() + "个");
			cursor.close();
		}
		return photos;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btnBack:
			finish();
			break;
		case R.id.btnChangePhotos:
			//在线上图片和本地相册图片之间切换
			if(!isOnLine){
				// Until the online list has arrived (or when it could not be read) an empty list shows.
				adapter.setPhotoList(onLinePhotos != null ? onLinePhotos : new ArrayList<XMPhoto>());
				adapter.notifyDataSetChanged();
				isOnLine = true;
			}else{
				adapter.setPhotoList(photos);
				adapter.notifyDataSetChanged();
				isOnLine = false;
			}
			break;
		}
	}

	/**
	 * Shows whatever list it currently references; setPhotoList swaps the reference without
	 * copying, and callers must call notifyDataSetChanged afterwards.
	 */
	private class GalleryAdapter extends BaseAdapter {

		private List<XMPhoto> photoList = new ArrayList<XMPhoto>();

		public GalleryAdapter(List<XMPhoto> photoList) {
			this.photoList = photoList;
		}
		
		public void setPhotoList(List<XMPhoto> photoList){
			this.photoList = photoList;
		}
		
		public List<XMPhoto> getPhotoList(){
			return this.photoList;
		}

		@Override
		public int getCount() {
			return photoList.size();
		}

		@Override
		public XMPhoto getItem(int position) {
			return photoList.get(position);
		}

		@Override
		public long getItemId(int position) {
			// Ids are simply positions, so they change when an item before them is removed.
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder holder;
			// A new cell is inflated only when no recycled one is given; otherwise its ViewHolder
			// is read from the tag, avoiding repeated findViewById calls.
			if (convertView == null) {
				convertView = LayoutInflater.from(GalleryActivity.this)
						.inflate(R.layout.gallery_image_item, null);
				
				ImageView previewIV = (ImageView) convertView
						.findViewById(R.id.preview);
				TextView nameTV = (TextView) convertView.findViewById(R.id.name);
				holder = new ViewHolder(previewIV, nameTV);
				convertView.setTag(holder);
			} else {
				holder = (ViewHolder) convertView.getTag();
			}
			XMPhoto photo = photoList.get(position);
			// Each bind issues a fresh load for the cell, so a recycled cell gets the image of its
			// new position.
			ImageLoader.getInstance().displayImage(photo.getUrl(),
					holder.getPreviewIV());
			holder.getNameTV().setText(photo.getFileName());
			return convertView;
		}

		class ViewHolder {
			private ImageView previewIV;
			private TextView nameTV;

			public ViewHolder(ImageView previewIV, TextView nameTV) {
				this.previewIV = previewIV;
				LayoutParams params = previewIV.getLayoutParams();
				// Makes each preview a square a third as wide as the display minus Utils.dip2px of
				// 35; with a 1080-pixel display and dip2px returning 105, each side is (1080 -
				// 105) / 3 = 325, using integer division.
				params.width = (Util.getDisplayWidth(GalleryActivity.this) - Utils
						.dip2px(GalleryActivity.this, 35.0F)) / 3;
				params.height = params.width;
				previewIV.setLayoutParams(params);
				this.nameTV = nameTV;
			}

			public ImageView getPreviewIV() {
				return previewIV;
			}

			public TextView getNameTV() {
				return nameTV;
			}
		}
	}
}
