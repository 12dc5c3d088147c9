/*
 * Lets the user place a photo, read from the content URI passed in the launching intent, inside a
 * square frame under a shape overlay, and saves the photo cut to that shape. onCreate runs
 * loadBitmap, findView and setView in that order. The photo is decoded before setView hands it to
 * the pinchable view, and the views are bound before setView sizes them. makeSticker turns a mask
 * asset into the white overlay, and the public setShapeImageView swaps it. On "next",
 * getShapedBitMap renders the container, applies the same mask, and returns the saved file's path
 * as the result. Bitmaps live in static fields and are recycled before replacement and in destory.
 */
package com.lorvolia.shapesticker;

import android.app.Activity;
import android.content.ContentResolver;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.StickerActivity;
import com.lorvolia.data.adapter.ShapeStickerAdapter;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.BitPicUtil;
import com.lorvolia.utils.Consts;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.jakewharton.android.viewpagerindicator.CirclePageIndicator;

import java.io.InputStream;
import java.util.Random;

public class AddShapeActivity extends Activity implements View.OnClickListener {
    private final static String TAG = AddShapeActivity.class.getSimpleName();
    private ImageView shapeImageview;//贴纸显示
    private static PinchableImageView takedPicImageview;//拍照照片显示
    /**
     * Public and static because PinchableImageView reads this container's top and bottom to keep
     * the dragged photo covering the crop area.
     */
    public static ViewGroup mDrawingViewContainer;//外框
    private static CirclePageIndicator pageIndicator;
    public static Bitmap takedBitmap;//拍摄到的照片
    private static Bitmap makedSitkcer;//已经生成的贴纸
    private static Bitmap maskBitmap;//蒙板
    private RelativeLayout resultLayer;
    private ViewPager viewPager;
    /**
     * Index of the mask asset. It is picked at random in setView, replaced by setShapeImageView,
     * and used again by getShapedBitMap at save time.
     */
    private int selectSticker;//贴纸下标
    private ShapeStickerAdapter adapter;
    /**
     * Side in pixels of the square overlay, mask and photo frame. It must be set in setView before
     * makeSticker runs, because makeSticker creates its bitmap at this size.
     */
    private int sitckerWidtch;//贴纸宽度，long or heigh

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_add_shape);
        loadBitmap();
        findView();
        setView();
        ActivityController.add(this);
    }

    private void loadBitmap() {
        Intent myIntent = getIntent();
        // A missing or unreadable URI makes openInputStream or decoding throw, which is caught and
        // leaves takedBitmap null.
        Uri uri = myIntent.getParcelableExtra("uri");
        ContentResolver resolver = getContentResolver();
        try {
            InputStream pictureStream = resolver.openInputStream(uri);
            takedBitmap = BitPicUtil.getBitmapFromStream(this, pictureStream);//获取照片
        } catch (Exception e) {
            LOG.dev("PhotoEditActivity", "getBitmapFromStream", e);
            takedBitmap = null;
        }
        if (takedBitmap == null) {
            Toast.makeText(getApplicationContext(), R.string.toast_select_pic, Toast.LENGTH_LONG).show();
            finish();
        } else {
            // Rotates the decoded photo by the degree read from the file at the URI's real path.
            int degree = BitPicUtil.readPictureDegree(Util.getRealPathFromURI(this, uri));
            LOG.dev(TAG, "picked pic degreee :" + degree + "," + Util.getRealPathFromURI(this, uri));
            takedBitmap = BitPicUtil.rotateBitmap(this, takedBitmap, degree);
        }
    }

    private void setView() {
        RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) resultLayer.getLayoutParams();
        // Picks the square size from the display height: up to 320 gives 150, up to 480 gives 240,
        // and taller displays use the display width. For example, a 480x800 display gives 480; in
        // that case only the layer's height is set and its width is left as laid out.
        if (Util.getDisplayHeight(this) <= 320) {
            params.height = 150;
            params.width = 150;
            sitckerWidtch = 150;
        } else if (Util.getDisplayHeight(this) <= 480) {
            params.height = 240;
            params.width = 240;
            sitckerWidtch = 240;
        } else {
            sitckerWidtch = Util.getDisplayWidth(this);
            params.height = sitckerWidtch;
        }
        // The photo view takes the square size as its crop width, which onReboundCrop uses for
        // horizontal limits.
        takedPicImageview = new PinchableImageView(this, sitckerWidtch, sitckerWidtch);
        takedPicImageview.setScaleType(ImageView.ScaleType.FIT_CENTER);//设置拍照照片的格式为Fit center
        // The view is attached first because it has no layout params to change before addView, and
        // CENTER_IN_PARENT needs them.
        mDrawingViewContainer.removeAllViews();
        mDrawingViewContainer.addView(takedPicImageview);//添加拍照照片
        RelativeLayout.LayoutParams paramsImageView = (RelativeLayout.LayoutParams) takedPicImageview.getLayoutParams();
        paramsImageView.addRule(RelativeLayout.CENTER_IN_PARENT);//居中
        takedPicImageview.setLayoutParams(paramsImageView);
        takedPicImageview.setImageBitmap(takedBitmap);//设置拍照照片
        Random r = new Random();
        // Initial shape is uniform in 0 to MASK_STICKER_NUM - 1.
        selectSticker = r.nextInt(Consts.MASK_STICKER_NUM);
        shapeImageview.setImageBitmap(makeSticker(selectSticker));//设置贴纸显示
        // 235 of 255 leaves the overlay slightly translucent, so the photo beneath stays visible
        // while it is being positioned.
        shapeImageview.setAlpha(235);
        MyApp.get().setCurrentShapePostion(selectSticker);//设置当前选中贴纸下标
        resultLayer.setLayoutParams(params);

        adapter = new ShapeStickerAdapter(this);
        viewPager.setAdapter(adapter);
        pageIndicator.setStrokeColor(getResources().getColor(R.color.page_color));
        pageIndicator.setFillColor(getResources().getColor(R.color.fill_page_color));
        pageIndicator.setRadius(getResources().getDimension(R.dimen.plugin_page_radius));
        pageIndicator.setSnap(true);
        pageIndicator.setStrokeWidth(0);
        pageIndicator.setViewPager(viewPager);
    }

    private void findView() {
        shapeImageview = (ImageView) this.findViewById(R.id.imageShape);
        mDrawingViewContainer = (ViewGroup) this.findViewById(R.id.drawing_view_container);
        resultLayer = (RelativeLayout) this.findViewById(R.id.resultlayer);
        this.findViewById(R.id.btn_next).setOnClickListener(this);
        this.findViewById(R.id.btnBack).setOnClickListener(this);
        viewPager = (ViewPager) this.findViewById(R.id.viewPager);
        pageIndicator = (CirclePageIndicator) this.findViewById(R.id.indicator);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.btnBack: {
                Intent myintent = new Intent(this, StickerActivity.class);//返回贴纸界面
                startActivity(myintent);
                finish();
                break;
            }
            case R.id.btn_next: {
                // On a failed save the result is RESULT_CANCELED with an empty intent. The stats
                // are recorded and the activity finishes in both cases.
                String path = AppStorage.getShapeSaveName();//生成保存路径，保存
                if (AppStorage.saveBitmap(getShapedBitMap(selectSticker), path)) {//保存成功，返回保存路径
                    Intent result = new Intent();
                    result.putExtra("path", path);
                    setResult(RESULT_OK, result);
                } else {
                    Intent result = new Intent();
                    setResult(RESULT_CANCELED, result);//返回结果
                }
                StatUtils.onBtnShapeNextClick(this);
                StatUtils.onSelectedShape(this, Integer.toString(selectSticker));
                finish();
                break;
            }
        }
    }

    /**
     * Rebuilds the overlay for the given shape and remembers the index, so the next save uses the
     * same mask.
     */
    public void setShapeImageView(int position) {
        shapeImageview.setImageBitmap(makeSticker(position));//设置贴纸显示
        selectSticker = position;
    }

    /**
     * The container is rendered first, because that is the only point where the photo's on-screen
     * drag and zoom are captured. takedBitmap is recycled only after the draw, and taken off the
     * photo view first, since the screen still draws while it finishes.
     */
    private Bitmap getShapedBitMap(int selectSticker) {
        Bitmap shapedBitMap = Bitmap.createBitmap(mDrawingViewContainer.getWidth(), mDrawingViewContainer.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(shapedBitMap);
        mDrawingViewContainer.draw(canvas);
        if (takedBitmap != null && !takedBitmap.isRecycled()) {
            takedPicImageview.setImageBitmap(null);
            takedBitmap.recycle();
            takedBitmap = null;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        // The mask is decoded again for the chosen index and scaled to the square size, then
        // combined with the rendered container to produce the saved bitmap.
        maskBitmap = Bitmap.createScaledBitmap(BitPicUtil.getBitmapFromAssert(this, Util.getMaskStickerPath(selectSticker), null), sitckerWidtch, sitckerWidtch, true);
        return BitPicUtil.getTransparentMask(this, maskBitmap, shapedBitMap);
    }

    /**
     * Replaces the static photo reference without recycling the previous bitmap.
     */
    public static void setTakedBitmap(Bitmap bitmap) {
        takedBitmap = bitmap;
    }

    @Override
    protected void onResume() {
        StatUtils.onResume(this);
        super.onResume();
    }

    @Override
    protected void onPause() {
        StatUtils.onPause(this);
        super.onPause();
    }

    /**
     * Each call recycles the previous sticker and mask, so a bitmap returned earlier becomes
     * unusable. The caller must display the new one at once, as setView and setShapeImageView do.
     * The sticker starts as a white square that getWhitmask combines with the scaled mask.
     */
    private Bitmap makeSticker(int shapePostion) {//生成贴纸
        if (makedSitkcer != null && !makedSitkcer.isRecycled()) {
            makedSitkcer.recycle();
            makedSitkcer = null;
        }
        makedSitkcer = Bitmap.createBitmap(sitckerWidtch, sitckerWidtch, Bitmap.Config.ARGB_8888);
        Canvas canvas = new Canvas(makedSitkcer);
        canvas.drawColor(Color.WHITE);
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
        LOG.dev(TAG, "sitcker path:" + Util.getMaskStickerPath(shapePostion) + "btimap:" + BitPicUtil.getBitmapFromAssert(this, Util.getMaskStickerPath(shapePostion), null));
        maskBitmap = Bitmap.createScaledBitmap(BitPicUtil.getBitmapFromAssert(this, Util.getMaskStickerPath(shapePostion), null), sitckerWidtch, sitckerWidtch, true);
        makedSitkcer = BitPicUtil.getWhitmask(this, maskBitmap, makedSitkcer);
        return makedSitkcer;
    }

    @Override
    protected void onDestroy() {
        ActivityController.remove(this);
        destory();
        super.onDestroy();
    }

    /**
     * The two image views are cleared only when they have a background drawable, while all three
     * bitmaps are recycled whenever still alive. Runs from onDestroy after the activity is removed
     * from ActivityController.
     */
    public void destory() {
        if (null != takedPicImageview && null != takedPicImageview.getBackground()) {
            takedPicImageview.getBackground().setCallback(null);
            takedPicImageview.setImageBitmap(null);
            takedPicImageview = null;
        }
        if (null != shapeImageview && null != shapeImageview.getBackground()) {
            shapeImageview.getBackground().setCallback(null);
            shapeImageview.setImageBitmap(null);
            shapeImageview = null;
        }
        if (takedBitmap != null && !takedBitmap.isRecycled()) {
            takedBitmap.recycle();
            takedBitmap = null;
        }
        if (makedSitkcer != null && !makedSitkcer.isRecycled()) {
            makedSitkcer.recycle();
            makedSitkcer = null;
        }
        if (maskBitmap != null && !maskBitmap.isRecycled()) {
            maskBitmap.recycle();
            maskBitmap = null;
        }
    }
}
