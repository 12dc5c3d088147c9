/*
 * Shows the mask stickers of AddShapeActivity in pages of ten thumbnails loaded from assets. Each
 * thumbnail's global index is page * 10 + slot. Clicking a thumbnail sends that index to the
 * activity, moves the check mark to it and saves it in MyApp, so the choice is marked again when
 * pages are rebuilt.
 */
package com.lorvolia.data.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.shapesticker.AddShapeActivity;
import com.lorvolia.utils.BitPicUtil;
import com.lorvolia.utils.Consts;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.Util;

public class ShapeStickerAdapter extends PagerAdapter implements View.OnClickListener{

	private final static String TAG = ShapeStickerAdapter.class.getSimpleName();
	private AddShapeActivity context;
	private ImageView lastSelectedIamge;
	private ImageView selectedImage;

	
	public ShapeStickerAdapter(Activity context) {
		// The cast requires an AddShapeActivity; any other Activity throws ClassCastException
		// here.
		this.context = (AddShapeActivity) context;
	}

	@Override
	public void destroyItem(View collection, int position, Object arg) {
		((ViewPager) collection).removeView((RelativeLayout) arg);
	}

	@Override
	public void onClick(View v) {
	}

	@Override
	public int getCount() {
		// Integer division: with MASK_STICKER_NUM 40 there are 4 pages.
		return Consts.MASK_STICKER_NUM/10;
	}

	int[] ids = new int[] { R.id.bg_0, R.id.bg_1, R.id.bg_2, R.id.bg_3, R.id.bg_4,
							R.id.bg_5, R.id.bg_6, R.id.bg_7, R.id.bg_8, R.id.bg_9 };

	int[] ids_checks = new int[] { R.id.ivCheck_0, R.id.ivCheck_1, R.id.ivCheck_2, R.id.ivCheck_3, R.id.ivCheck_4,
								   R.id.ivCheck_5, R.id.ivCheck_6, R.id.ivCheck_7, R.id.ivCheck_8, R.id.ivCheck_9 };
	@Override
	public Object instantiateItem(View collection, int position) {
		View view;
		ViewPager viewPager = (ViewPager) collection;
		view = View.inflate(context, R.layout.pager_themes_item, null);
		LOG.dev(TAG,"position:" + position);
		for (int i = 0; i < ids.length; i++) {
			
			// Example: slot 3 on page 2 is sticker 23; the loop stops once the index reaches the
			// sticker total.
			final int shapeIndex = position*10 + i;
			if(shapeIndex >= Consts.MASK_STICKER_NUM)
				break;
			ImageView imageView = (ImageView) view.findViewById(ids[i]);
			selectedImage = (ImageView) view.findViewById(ids_checks[i]);
			
			BitmapFactory.Options options = new BitmapFactory.Options();
			// Halving width and height loads a quarter of the pixels, which reduces the memory
			// each thumbnail uses.
			options.inSampleSize = 2; // 宽高设为原来的二分之一
			Bitmap bitmap =BitPicUtil.getBitmapFromAssert(context, Util.getStickerCoverPath(shapeIndex), options);
			imageView.setImageBitmap(bitmap);
			/*
			 * 选中则显示勾选标记
			 */
			if(MyApp.get().getCurrentShapePostion() == shapeIndex){
				selectedImage.setVisibility(View.VISIBLE);
				lastSelectedIamge = selectedImage;
			}

			imageView.setOnClickListener(new View.OnClickListener() {
				ImageView selectedImage;
				{
					// Copies this slot's check mark when the listener is created, since the
					// adapter field is overwritten by the next slot.
					this.selectedImage = ShapeStickerAdapter.this.selectedImage;
				}
				@Override
				public void onClick(View v) {
					context.setShapeImageView(shapeIndex);
					//判断是否有按过，则先将上次选中的标记设为不可见
					if(lastSelectedIamge != null)
						lastSelectedIamge.setVisibility(View.GONE);
					selectedImage.setVisibility(View.VISIBLE);
					lastSelectedIamge = selectedImage;
					MyApp.get().setCurrentShapePostion(shapeIndex);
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
		// Forces the ViewPager to rebuild pages on notifyDataSetChanged, so the check marks follow
		// the saved selection.
		return POSITION_NONE;
	}

	@Override
	public Parcelable saveState() {
		return null;
	}
}
