/*
 * Feeds a list view of saved images two per row, loading thumbnails by file name through
 * ImageLoader and tracking a selection for bulk deletion. getView fills each row's left and right
 * cells. setImageClickEvent attaches click and long-click handlers: in edit mode a tap toggles a
 * cell's selection mark, otherwise the handlers open, share or delete the image. Selections live
 * in deleteFileSet, keyed by file name. Changes to the selection and the outcome of a delete reach
 * the owning screen through the Handler, and the key list can be replaced from outside or reloaded
 * after a delete.
 */
package net.elnevio.image;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;

import com.lorvolia.activities.R;

import java.io.File;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class LocalImageAdapter extends BaseAdapter {

	Context ct;
	List<String> imageKeyList;
	Handler handler;
	private ImageLoader imageLoader;
	/**
	 * When true, a tap toggles selection instead of opening the image, and a long press does
	 * nothing beyond consuming the event.
	 */
	private boolean isEditModel;
	/**
	 * Holds file names, not positions; getView reads it to restore each cell's shade and check
	 * mark whenever a row is rebuilt.
	 */
	private Set<String> deleteFileSet = new HashSet<String>();
	

	public LocalImageAdapter(Context context, List<String> imageKeyList,
			Handler handler, String localImageFolder) {
		this.ct = context;
		this.imageKeyList = imageKeyList;
		this.handler = handler;
		this.imageLoader = new ImageLoader(context, localImageFolder);
	}
	
	public void setEditModel(boolean isEditModel) {
		this.isEditModel = isEditModel;
	}
	
	/**
	 * Returns the set itself, so the caller sees later toggles and any clearing.
	 */
	public Set<String> getDeleteFileSet() {
		return deleteFileSet;
	}
	
	public void clearDeleteFileSet() {
		deleteFileSet.clear();
	}
	
	public void setImageKeyList(List<String> imageKeyList) {
		this.imageKeyList = imageKeyList;
	}

	// Two images per row
	public int getCount() {
		// Each row shows two keys, rounding up: 5 keys give (5-1)/2+1 = 3 rows, 4 keys give 2, and
		// an empty list gives 0.
		return imageKeyList.size() == 0 ? 0 : (imageKeyList.size() - 1) / 2 + 1;
	}

	public Object getItem(int position) {
		return imageKeyList.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View contentView,
			ViewGroup parent) {
		// Inflates a fresh row on every call and ignores contentView. Layouts and view IDs are
		// looked up by name with getIdentifier, while drawables come from R.
		View thisview = LayoutInflater.from(ct).inflate(
												ct.getResources().getIdentifier(
														"elnevio_saved_image_view", "layout", ct.getPackageName()), null);
		ImageView mainAlbumIvLeft = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"mainLocalIvLeft", "id", ct.getPackageName()));
		ImageView mainAlbumIvRight = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"mainLocalIvRight", "id", ct.getPackageName()));
		
		final ImageView shadeIvLeft = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"shadeIvLeft", "id", ct.getPackageName()));
		final ImageView shadeIvRight = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"shadeIvRight", "id", ct.getPackageName()));
		
		final ImageView signalIvLeft = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"signalIvLeft", "id", ct.getPackageName()));
		final ImageView signalIvRight = (ImageView) thisview
				.findViewById(ct.getResources().getIdentifier(
						"signalIvRight", "id", ct.getPackageName()));
		
		shadeIvLeft.setBackgroundResource(R.drawable.elnevio_saved_shade);
		signalIvLeft.setBackgroundResource(R.drawable.elnevio_saved_check);
		shadeIvRight.setBackgroundResource(R.drawable.elnevio_saved_shade);
		signalIvRight.setBackgroundResource(R.drawable.elnevio_saved_check);

		// Row p covers keys 2p and 2p+1; for example, row 2 shows keys 4 and 5.
		int pos = 2 * position;
		// A failure while loading the left image is printed, and the row is still built.
		try {
			imageLoader.DisplayImage(imageKeyList.get(pos), mainAlbumIvLeft, ct);
			setImageClickEvent(mainAlbumIvLeft, signalIvLeft, shadeIvLeft, pos);
		} catch (Exception e) {
			e.printStackTrace();
		}
		
		// Shade and check mark show only for keys already in deleteFileSet, which matches the
		// state the click handler reads.
		if (deleteFileSet.contains(imageKeyList.get(pos))) {
			shadeIvLeft.setVisibility(View.VISIBLE);
			signalIvLeft.setVisibility(View.VISIBLE);
		} else {
			shadeIvLeft.setVisibility(View.INVISIBLE);
			signalIvLeft.setVisibility(View.INVISIBLE);
		}
		
		pos++;
		// With an odd count the last row has no right key; for example, 5 keys leave row 2's right
		// cell blank white with no handlers.
		if (pos < imageKeyList.size()) {
			
			imageLoader.DisplayImage(imageKeyList.get(pos), mainAlbumIvRight, ct);
			setImageClickEvent(mainAlbumIvRight, signalIvRight, shadeIvRight, pos);
			if (deleteFileSet.contains(imageKeyList.get(pos))) {
				shadeIvRight.setVisibility(View.VISIBLE);
				signalIvRight.setVisibility(View.VISIBLE);
			} else {
				shadeIvRight.setVisibility(View.INVISIBLE);
				signalIvRight.setVisibility(View.INVISIBLE);
			}
		} else {
			mainAlbumIvRight.setBackgroundColor(android.graphics.Color.WHITE);
			mainAlbumIvRight.setClickable(false);
		}
		
		return thisview;
	}
	
	private void setImageClickEvent(final ImageView iv, 
									final ImageView signalIv,
									final ImageView shadeIv,
									final int pos) {
			iv.setOnClickListener(new OnClickListener() {
			public void onClick(View arg0) {

				// The check mark's visibility is the selection state: invisible means unselected,
				// so a tap adds the key, and otherwise it removes it.
				if (isEditModel) {
					if (signalIv.getVisibility() == View.INVISIBLE) {
						signalIv.setVisibility(View.VISIBLE);
						shadeIv.setVisibility(View.VISIBLE);
						
						deleteFileSet.add(imageKeyList.get(pos));
					} else {
						signalIv.setVisibility(View.INVISIBLE);
						shadeIv.setVisibility(View.INVISIBLE);
						
						deleteFileSet.remove(imageKeyList.get(pos));
					}
					
					// After every toggle the handler gets readyToDelete when at least one key is
					// selected, and noneToDelete when the set is empty.
					if (deleteFileSet.size() > 0) {
						handler.sendEmptyMessage(ElnevioImageActivity.readyToDelete);
					} else {
						handler.sendEmptyMessage(ElnevioImageActivity.noneToDelete);
					}
				} else {
					// Outside edit mode the file is handed to an activity that views images; if no
					// viewer is found, the exception is only printed.
					File f = new File(LocalImageMaintain.getInstance().getLocalImageDir() + imageKeyList.get(pos));
					Intent i = new Intent(android.content.Intent.ACTION_VIEW);
					try {
						i.setDataAndType(Uri.fromFile(f), "image/*");
						ct.startActivity(i);
					} catch (Exception e) {
						e.printStackTrace();
					}
				}
			}
		});
		iv.setOnLongClickListener(new OnLongClickListener() {
			public boolean onLongClick(View v) {

				if (!isEditModel) {
					final Dialog dialog = new Dialog(ct);
					// The no-title feature is requested before any content is set, as Dialog
					// requires.
					dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
					View view = LayoutInflater
							.from(ct)	
							.inflate(
									ct.getResources().getIdentifier("elnevio_saved_local_image_click", "layout", ct.getPackageName()),	
									null);
					Button btnShare = (Button) view
							.findViewById(ct.getResources().getIdentifier("localBtnShare", "id", ct.getPackageName()));
					Button btnView = (Button) view
							.findViewById(ct.getResources().getIdentifier("localBtnView", "id", ct.getPackageName()));
					Button btnDelete = (Button) view
							.findViewById(ct.getResources().getIdentifier("localBtnDelete", "id", ct.getPackageName()));
					Button btnCancel = (Button) view
							.findViewById(ct.getResources().getIdentifier("localBtnCancel", "id", ct.getPackageName()));
					// Captured once, so every button acts on the key this cell had when it was
					// long-pressed.
					final String imageKey = imageKeyList.get(pos);

					btnShare.setBackgroundResource(R.drawable.elnevio_saved_local_image_click_bg);
					btnView.setBackgroundResource(R.drawable.elnevio_saved_local_image_click_bg);
					btnDelete.setBackgroundResource(R.drawable.elnevio_saved_local_image_click_bg);
					btnCancel.setBackgroundResource(R.drawable.elnevio_saved_local_image_click_bg);

					btnShare.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							Intent intent = new Intent(Intent.ACTION_SEND);
							intent.putExtra(Intent.EXTRA_STREAM,
									Uri.fromFile(new File(ElnevioImage.getFolder()+ imageKey)));
							intent.putExtra(
									Intent.EXTRA_TEXT,
									ct.getString(ct.getResources().getIdentifier(
											"str_elnevio_share_mes", "string", ct.getPackageName())));
							intent.setType("image/*");
							ct.startActivity(Intent.createChooser(intent, ct.getString(ct.getResources().getIdentifier(
									"str_elnevio_share_title", "string", ct.getPackageName()))));
						}
					});

					btnView.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							File f = new File(LocalImageMaintain.getInstance().getLocalImageDir() + imageKey);
							Intent i = new Intent(android.content.Intent.ACTION_VIEW);
							try {
								i.setDataAndType(Uri.fromFile(f), "image/*");
								ct.startActivity(i);
							} catch (Exception e) {
								e.printStackTrace();
							}
							dialog.dismiss();
						}
					});

					btnDelete.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
							AlertDialog.Builder builder = new AlertDialog.Builder(
									ct);
							builder.setTitle(ct.getResources().getIdentifier(
									"str_elnevio_tip", "string", ct.getPackageName()))
									.setMessage(ct.getResources().getIdentifier(
											"str_elnevio_confirm_mes", "string", ct.getPackageName()))
									.setPositiveButton(
											ct.getResources().getIdentifier(
													"str_elnevio_sure", "string", ct.getPackageName()),
											new DialogInterface.OnClickListener() {
												public void onClick(DialogInterface di, int i) {
													// Deleting and reloading run off the UI thread. The
													// fresh key list replaces imageKeyList, and
													// deleteSuccess or deleteFailed carries the outcome
													// back through the handler.
													new Thread(new Runnable() {
														public void run() {
															try {															
																LocalImageMaintain
																		.getInstance()
																		.deleteImage(imageKey);
																imageKeyList = LocalImageMaintain.getInstance().getAllKey();
																handler.sendEmptyMessage(ElnevioImageActivity.deleteSuccess);
															} catch (Exception e) {
																e.printStackTrace();
																// Even on failure the list is reloaded from disk, so
																// it matches the files that remain.
																imageKeyList = LocalImageMaintain.getInstance().getAllKey();
																handler.sendEmptyMessage(ElnevioImageActivity.deleteFailed);
															}
														}
													}).start();
												}
											})
									.setNegativeButton(
											ct.getResources().getIdentifier(
													"str_elnevio_cancel",
													"string", ct.getPackageName()), null).show();
						}
					});
					btnCancel.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							dialog.dismiss();
						}
					});
					dialog.show();
					dialog.setContentView(view);
				}
				
				// Returning true consumes the long press in both modes, so no tap is delivered
				// after it.
				return true;
			}
		});
	}
}
