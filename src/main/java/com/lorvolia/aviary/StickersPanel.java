/*
 * Places bitmap stickers on an overlay image view and removes them again, each sticker wrapped in
 * a StickerDrawable and held by a DrawableHighlightView. onCreate must run before the other calls:
 * it inflates or reuses the content view, finds the overlay, and loads the highlight style values
 * that every add applies. Adding either maps a view-space rectangle through the inverse of the
 * overlay's image matrix to get the sticker's crop rectangle, or restores saved geometry from a
 * StickerTrack. Removal detaches the delete listener, recycles the view's bitmap and removes it
 * from the overlay; the static currentRect records the last requested position across instances.
 */
package com.lorvolia.aviary;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.view.LayoutInflater;
import android.view.View;

import com.aviary.android.feather.library.graphics.drawable.FeatherDrawable;
import com.aviary.android.feather.library.utils.MatrixUtils;
import com.lorvolia.activities.R;
import com.lorvolia.track.StickerTrack;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.Util;

public class StickersPanel {

    private static final String TAG = StickersPanel.class.getSimpleName();

    /**
     * Static, so every instance shares it; onCreate, reSetCurrentPosition and both add methods
     * overwrite it with the newest requested position.
     */
    static public RectF currentRect = new RectF(0, 0, 300, 300);
    /**
     * Neither angle is changed in this class, so every call to hv.setup receives 0 for both.
     */
    private static double angle1 = 0;
    private static double angle2 = 0;

    private Context context;
    public ImageViewDrawableOverlay mImageView;
    private int mStickerMinSize;
    protected View mDrawingPanel;
    private int mStickerHvStrokeColor;
    private int mStickerHvStrokeColorDown;
    private int mStickerHvEllipse;
    private int mStickerHvMinSize;
    private int mStickerHvPadding;
    private int mStickerHvColor;
    private int mStickerHvColorDown;

    public StickersPanel(Context context) {
        this.context = context;
    }

    public void onCreate() {
        mDrawingPanel = generateContentView();
        // The layout inflated by generateContentView must contain a view with id overlay of type
        // ImageViewDrawableOverlay, or this cast fails.
        mImageView = (ImageViewDrawableOverlay) mDrawingPanel.findViewById(R.id.overlay);
        mImageView.setDoubleTapEnabled(false);
        mImageView.setForceSingleSelection(false);
        mStickerHvEllipse = context.getResources().getInteger(R.integer.feather_sticker_highlight_ellipse);
        mStickerHvStrokeColor = context.getResources().getColor(R.color.feather_sticker_highlight_stroke);
        mStickerHvStrokeColorDown = context.getResources().getColor(R.color.feather_sticker_highlight_stroke_down);
        // This resource value does not survive onCreate, because getDefaultRectf at the end of the
        // method replaces mStickerHvMinSize with a tenth of the display width.
        mStickerHvMinSize = context.getResources().getInteger(R.integer.feather_sticker_highlight_minsize);
        mStickerHvPadding = context.getResources().getInteger(R.integer.feather_sticker_highlight_padding);
        mStickerHvColor = context.getResources().getColor(R.color.feather_sticker_highlight_outline);
        mStickerHvColorDown = context.getResources().getColor(R.color.feather_sticker_highlight_outline_down);
        currentRect = new RectF(getDefaultRectf());
    }

    /**
     * Builds a square a quarter of the display width on a side, centred horizontally and offset
     * from the top by the same amount; for a 1080 px wide display initRectX is 540 - 135 = 405,
     * giving (405, 405, 675, 675), and the minimum highlight size becomes 108. The context must be
     * an Activity.
     */
    public Rect getDefaultRectf() {
        int displayWidth = Util.getDisplayWidth((Activity) context);
        mStickerHvMinSize = displayWidth / 10;
        int initRectX = displayWidth / 2 - displayWidth / 8;
        return new Rect(initRectX, initRectX,
                initRectX + displayWidth / 4, initRectX + displayWidth / 4);
    }

    /**
     * Builds a square half the display width on a side, starting a quarter width in; for 1080 px
     * this is (270, 270, 810, 810), with the minimum highlight size again set to 108.
     */
    public Rect getShapeRectf() {
        int displayWidth = Util.getDisplayWidth((Activity) context);
        mStickerHvMinSize = displayWidth / 10;
        int initRectX = displayWidth / 4;
        return new Rect(initRectX, initRectX,
                initRectX + displayWidth / 2, initRectX + displayWidth / 2);
    }

    /**
     * A square as tall as the display is wide, anchored at the origin, e.g. (0, 0, 1080, 1080).
     */
    public Rect getScreenRectf() {
        int displayWidth = Util.getDisplayWidth((Activity) context);
        return new Rect(0, 0, displayWidth, displayWidth);
    }

    public void reSetCurrentPosition() {
        currentRect = new RectF(getDefaultRectf());
    }

    public void clearAllStickers() {
        mImageView.removeAllHightlightView();
    }

    /**
     * Removes whichever sticker the overlay reports as selected; does nothing when the overlay
     * holds no stickers.
     */
    public void clearCurrentSticker() {
        onClearCurrent(false, true);
    }

    public void setIsImageStickerClickable(boolean isClickable) {
        mImageView.setIsImageStickerClickAble(isClickable);
    }

    public void setFont(String fontName) {

    }

    /**
     * After onCreate this returns the cached panel; called earlier, it inflates and caches the
     * panel itself.
     */
    public void onActivate() {
        generateContentView().setVisibility(View.VISIBLE);
    }

    /**
     * Draws the source into a new ARGB_8888 bitmap of the same size with an identity matrix and no
     * paint, so the result is independent of the source and its config is always ARGB_8888.
     */
    public Bitmap copy(Bitmap bitmap) {
        Bitmap result = Bitmap.createBitmap(bitmap.getWidth(), bitmap.getHeight(), Bitmap.Config.ARGB_8888);
        Canvas c = new Canvas(result);
        c.drawBitmap(bitmap, new Matrix(), null);
        return result;
    }

    /**
     * The selected view may be null even when stickers exist; the overload below ignores a null
     * view.
     */
    private void onClearCurrent(boolean isApplying, boolean updateStatus) {
        ImageViewDrawableOverlay image = mImageView;
        if (image.getHighlightCount() > 0) {
            DrawableHighlightView hv = image.getSelectedHighlightView();
            onClearCurrent(hv, isApplying, updateStatus);
        }
    }

    public void clearTextSticker() {
        ImageViewDrawableOverlay image = mImageView;
        if (image.getHighlightCount() > 0) {
            // Looks up the overlay's text sticker rather than the selected one, so the text
            // sticker can be cleared while another sticker is selected.
            DrawableHighlightView hv = image.getTextHighlightView();
            onClearCurrent(hv, false, true);
        }
    }

    /**
     * The listener is cleared first so a late delete tap cannot re-enter this method for a view
     * being removed; the view's bitmap is recycled here, so no one may draw it afterwards, and
     * invalidate makes the overlay redraw without it.
     */
    private void onClearCurrent(DrawableHighlightView hv, boolean isApplying, boolean updateStatus) {
        if (hv != null) {
            hv.setOnDeleteClickListener(null);
            if (hv.bitmap != null && !hv.bitmap.isRecycled()) {
                LOG.dev(TAG, "recycle");
                hv.bitmap.recycle();
            }
            mImageView.removeHightlightView(hv);
            mImageView.invalidate();
        }
    }

    /**
     * A null bitmap does nothing, leaving currentRect unchanged; otherwise the sticker is added at
     * position with no initial rotation and id 0, and becomes the selected sticker.
     */
    public void addImageSticker(Rect position, Bitmap bitmap, boolean rotateAndReSize, boolean showRotateBtn,
                                boolean showDelBtn, Object tag) {

        if (bitmap != null) {
            currentRect = new RectF(position);
            if (bitmap != null) {
                StickerDrawable d = new StickerDrawable(context.getResources(), bitmap, context.getPackageName(), "");
                d.setAntiAlias(true);
                addSticker(d, rotateAndReSize, position, null, 0, showRotateBtn,
                        showDelBtn, tag, bitmap);
            }
        }
    }

    /**
     * After this mImageView is null, so any later call that touches the overlay throws a
     * NullPointerException.
     */
    public void destroy() {
        mImageView.setImageBitmap(null);
        mImageView = null;
    }

    private void addSticker(final FeatherDrawable drawable, final boolean rotateAndReSize,
                            final Rect positionRect, final float[] rotate,
                            final int id, boolean showRotateBtn,
                            boolean showDelBtn,
                            final Object tag, Bitmap bitmap) {
        DrawableHighlightView hv = new DrawableHighlightView(mImageView, drawable, id, tag, bitmap);
        hv.setMinSize(mStickerMinSize);
        // A delete tap removes the sticker only when it was already the selected view before the
        // tap, so tapping delete on an unselected sticker leaves it in place.
        hv.setOnDeleteClickListener(new DrawableHighlightView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(DrawableHighlightView hv) {
                if (mImageView.getBeforeClickSelectedView().equals(hv)) {
                    onClearCurrent(hv, false, true);
                }
            }
        });
        Matrix mImageMatrix = mImageView.getImageViewMatrix();
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        int cropWidth;
        int cropHeight;
        // With a position, its size is used; without one, the drawable's intrinsic size.
        if (positionRect != null) {
            cropWidth = positionRect.width();
            cropHeight = positionRect.height();
        } else {
            cropWidth = drawable.getIntrinsicWidth();
            cropHeight = drawable.getIntrinsicHeight();
        }
        int x;
        int y;
        if (positionRect != null) {
            x = positionRect.left;
            y = positionRect.top;
        } else {
            // Without a position the sticker is centred in the overlay; a 200x200 drawable in a
            // 1080x1920 view starts at (440, 860).
            x = (width - cropWidth) / 2;
            y = (height - cropHeight) / 2;
        }

        // map the view-space rectangle into image space
        Matrix matrix = new Matrix(mImageMatrix);
        // Inverting the image matrix turns view coordinates into image coordinates; if the image
        // is drawn at scale 2, the view point (400, 400) maps to (200, 200).
        matrix.invert(matrix);
        float[] pts = new float[]{x, y, (x + cropWidth), (y + cropHeight)};
        MatrixUtils.mapPoints(matrix, pts);
        RectF cropRect = new RectF(pts[0], pts[1], pts[2], pts[3]);
        // The bounds use the overlay view's size, not the bitmap's.
        Rect imageRect = new Rect(0, 0, width, height);
        hv.setRotateAndScale(rotateAndReSize);
        // rotate is always null from the callers in this class.
        hv.setup(mImageMatrix, imageRect, cropRect, false, rotate, angle1, angle2);
        hv.drawOutlineFill(true);
        hv.drawOutlineStroke(true);
        hv.setPadding(mStickerHvPadding);
        hv.setOutlineStrokeColor(mStickerHvStrokeColor);
        hv.setOutlineStrokeColorPressed(mStickerHvStrokeColorDown);
        hv.setOutlineEllipse(mStickerHvEllipse);
        hv.setMinSize(mStickerHvMinSize);
        Paint stroke = hv.getOutlineStrokePaint();
        // The sticker outline is drawn with a one-pixel stroke.
        stroke.setStrokeWidth(1);
        Paint fill = hv.getOutlineFillPaint();
        // SRC_ATOP draws the outline fill only over pixels already present beneath it.
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        hv.showDelete(showDelBtn);
        hv.ShowRotate(showRotateBtn);
        // Adding and then selecting makes the newest sticker the active one.
        mImageView.addHighlightView(hv);
        mImageView.setSelectedHighlightView(hv);
    }

    public View generateContentView() {
        if (mDrawingPanel == null) {
            LayoutInflater inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            // Inflating with a null root means the layout's root layout parameters are not applied
            // until the view is attached elsewhere.
            mDrawingPanel = inflater.inflate(R.layout.stickers_content, null);
        }
        return mDrawingPanel;
    }

    /**
     * Same entry checks as addImageSticker, but the sticker's geometry comes from track, which
     * must be non-null; no rotate button choice is taken here.
     */
    public void addAndRestoreSticker(Rect position, Bitmap bitmap,
                                     boolean rotateAndReSize, boolean showDelBtn,
                                     Object tag, StickerTrack track) {
        if (bitmap != null) {
            currentRect = new RectF(position);
            if (bitmap != null) {
                StickerDrawable d = new StickerDrawable(context.getResources(), bitmap, context.getPackageName(), "");
                d.setAntiAlias(true);
                addStickerAndRestoreState(d, rotateAndReSize, position, null, 0, showDelBtn,
                        tag, track, bitmap);
            }
        }
    }

    private void addStickerAndRestoreState(final FeatherDrawable drawable, final boolean rotateAndReSize,
                                           final Rect positionRect, final float[] rotate,
                                           final int id, boolean isShowDelBtn,
                                           final Object tag, StickerTrack track, Bitmap bitmap) {
        DrawableHighlightView hv = new DrawableHighlightView(mImageView, drawable, id, tag, bitmap);
        hv.setMinSize(mStickerMinSize);
        hv.setOnDeleteClickListener(new DrawableHighlightView.OnDeleteClickListener() {
            @Override
            public void onDeleteClick(DrawableHighlightView hv) {
                if (mImageView.getBeforeClickSelectedView().equals(hv)) {
                    onClearCurrent(hv, false, true);
                }
            }
        });
        Matrix mImageMatrix = mImageView.getImageViewMatrix();
        int width = mImageView.getWidth();
        int height = mImageView.getHeight();
        int cropWidth;
        int cropHeight;
        if (positionRect != null) {
            cropWidth = positionRect.width();
            cropHeight = positionRect.height();
        } else {
            cropWidth = drawable.getIntrinsicWidth();
            cropHeight = drawable.getIntrinsicHeight();
        }
        int x;
        int y;
        if (positionRect != null) {
            x = positionRect.left;
            y = positionRect.top;
        } else {
            x = (width - cropWidth) / 2;
            y = (height - cropHeight) / 2;
        }

        Matrix matrix = new Matrix(mImageMatrix);
        matrix.invert(matrix);
        float[] pts = new float[]{x, y, (x + cropWidth), (y + cropHeight)};
        MatrixUtils.mapPoints(matrix, pts);
        hv.setRotateAndScale(rotateAndReSize);
        // Placement comes from the saved matrix, rotation, rotation matrix, crop and draw
        // rectangles in track rather than from positionRect, so a restored sticker reappears where
        // it was saved.
        hv.restoreSetup(track.matrix, track.rotation, track.rotationMatrix, track.cropRect, track.drawRect);
        hv.drawOutlineFill(true);
        hv.drawOutlineStroke(true);
        hv.setPadding(mStickerHvPadding);
        hv.setOutlineStrokeColor(mStickerHvStrokeColor);
        hv.setOutlineStrokeColorPressed(mStickerHvStrokeColorDown);
        hv.setOutlineEllipse(mStickerHvEllipse);
        hv.setMinSize(mStickerHvMinSize);
        Paint stroke = hv.getOutlineStrokePaint();
        stroke.setStrokeWidth(1);
        Paint fill = hv.getOutlineFillPaint();
        fill.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_ATOP));
        // Only this restore path sets the outline fill colours, normal and pressed, from the
        // values loaded in onCreate.
        hv.setOutlineFillColor(mStickerHvColor);
        hv.setOutlineFillColorPressed(mStickerHvColorDown);
        // Unlike addSticker, ShowRotate is never called here, so the rotate button keeps the
        // highlight view's own default.
        hv.showDelete(isShowDelBtn);
        mImageView.addHighlightView(hv);
        mImageView.setSelectedHighlightView(hv);
    }

}
