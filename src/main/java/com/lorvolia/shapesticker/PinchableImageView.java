/*
 * An ImageView the user drags with one finger and pinch-zooms with two; it moves and resizes by
 * changing its own frame rather than an image matrix. onTouchEvent tracks a mode and feeds
 * setPosition for drags and setScale for zooms. Both store the new bounds in the static current
 * fields, which onLayout reapplies so a later layout pass keeps the user's placement. The first
 * layout records startWidth and fits the frame to the bitmap through setRect and initFrame.
 * onReboundCrop shifts the view to cover 0 to screenW horizontally and the top and bottom of
 * AddShapeActivity.mDrawingViewContainer vertically.
 */
package com.lorvolia.shapesticker;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.FloatMath;
import android.view.MotionEvent;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;

public class PinchableImageView extends ImageView {

    static final int NONE = 0;
    static final int DRAG = 1;
    static final int ZOOM = 2;
    private int mode = NONE;
    private int start_x;
    private int start_y;
    private int stop_x;
    private int stop_y;
    private float afterLenght;
    private float beforeLenght;
    /**
     * Fraction of the current width and height added or removed per zoom step, split between the
     * sides by center. With width 400 and the midpoint centred, each side moves 14 px, 28 px in
     * all (7%).
     */
    private float scale = 0.07f;
    /**
     * Shared by every instance and zeroed by the constructor. All four at zero means no placement
     * is stored yet, and onLayout then leaves the frame alone.
     */
    private static int currentBottom;
    private static int currentLeft;
    private static int currentRight;
    private static int currentTop;
    public Activity mActiviy;
    public int currentWidth;
    /**
     * Set on the second finger down as the midpoint's fraction of width and height times scale. It
     * stays null until then, which makes ReScale return false.
     */
    private float[] center;
    private int bmWidth;
    private int bmHeight;
    boolean isReCrrectPositon;
    /**
     * ReScale keeps the width between startWidth times minScale and startWidth times maxScale.
     */
    private float maxScale = 2.0f;
    private float minScale = 1.0f;
    /**
     * Zero means the next layout should measure the view again; setImageBitmap resets it for each
     * non-null bitmap.
     */
    private int startWidth = 0;
    /**
     * Pivot of the ReScale animation as fractions of the view size, taken from the finger
     * midpoint.
     */
    private float piovtX = 0.5f;
    private float piovtY = 0.5f;
    private int screenW;
    public boolean isTouch;
    public int reboundWidth;
    /**
     * Bit flags. ReScale animates only while the OPENSCALE bit is set; onLayout clears the flags
     * during first setup and then sets OPENSCALE | OPENTRANS.
     */
    private int AnimSwitch = 3;
    static final int OPENSCALE = 1, OPENTRANS = 2, BIGGER = 3, SMALLER = 4;
    /**
     * Caps the first-layout setup in onLayout to two runs, even if later bitmaps reset startWidth.
     */
    int refreshCount = 2;


    public PinchableImageView(Activity context, int w, int h) {
        super(context);
        mActiviy = context;
        setPadding(0, 0, 0, 0);
        screenW = w;
        // 20% of the crop width, e.g. 96 px for a 480 px square.
        reboundWidth = (int) (screenW * 0.2);
        currentLeft = 0;
        currentTop = 0;
        currentRight = 0;
        currentBottom = 0;
    }


    @Override
    public void setImageBitmap(Bitmap bm) {
        super.setImageBitmap(bm);
        // A null bitmap keeps the old size and startWidth, so recycle() does not start a new fit.
        if (bm != null) {
            startWidth = 0;
            bmWidth = bm.getWidth();
            bmHeight = bm.getHeight();
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }


    public void recycle() {
        this.setImageBitmap(null);
    }

    /**
     * Euclidean distance between pointers 0 and 1, so the event must carry at least two pointers.
     */
    private float spacing(MotionEvent event) {
        float x = event.getX(0) - event.getX(1);
        float y = event.getY(0) - event.getY(1);
        return FloatMath.sqrt(x * x + y * y);
    }

    /**
     * Returns the midpoint: the larger coordinate minus half the gap. For x = 100 and x1 = 300
     * this gives 300 - 100 = 200.
     */
    private float[] centerPostion(MotionEvent event) {
        float[] center = new float[2];
        float x = event.getX(0);
        float y = event.getY(0);
        float x1 = event.getX(1);
        float y1 = event.getY(1);
        center[0] = Math.abs((x1 - x) / 2);
        center[1] = Math.abs((y1 - y) / 2);
        center[0] = Math.max(x, x1) - center[0];
        center[1] = Math.max(y, y1) - center[1];
        return center;
    }

    public void setRect() {
        // Fits the frame to the bitmap's aspect ratio and never enlarges it past the bitmap's own
        // size. For a 1000x800 bitmap in a 400x400 view, the scale is max(0.4, 0.5) = 0.5, giving
        // 500x400 from the current top-left corner.
        float scale = Math.max((float) getWidth() / bmWidth, (float) getHeight() / bmHeight);
        if (scale > 1.0f)
            scale = 1.0f;
        int w = (int) (bmWidth * scale);
        int h = (int) (bmHeight * scale);
        int t = getTop();
        int l = (getLeft());
        layout(l, t, l + w, t + h);
    }

    /**
     * Moves the frame by the given offsets while keeping its size.
     */
    public void Rebound(int disX, int disY, boolean isAnim) {
        layout(getLeft() + disX, getTop() + disY, getLeft() + disX + getWidth(),
                getTop() + disY + getHeight());
    }

    /**
     * Grows each side so the shorter side reaches screenW, with 5 px extra per side. For a 500x400
     * frame and screenW 480, scaleRate is 1.2, widthAdd is 100/2 + 5 = 55, and hightAdd is 80/2 +
     * 5 = 45. The resulting bounds go into the static fields that onLayout reapplies.
     */
    public void initFrame(boolean isAnim) {
        int width = getRight() - getLeft();
        int hight = getBottom() - getTop();
        int widthAdd;
        int hightAdd;
        if (width >= hight && hight <= screenW) {
            float scaleRate = (float) (screenW) / hight;
            widthAdd = (int) ((width * scaleRate - width)) / 2 + 5;
            hightAdd = (screenW - hight) / 2 + 5;
        } else if (width < hight && width <= screenW) {
            float scaleRate = (float) (screenW) / width;
            hightAdd = (int) ((hight * scaleRate - hight)) / 2 + 5;
            widthAdd = (screenW - width) / 2 + 5;
        } else {
            float scale = Math.max((float) getWidth() / bmWidth, (float) getHeight() / bmHeight);
            hightAdd = (int) ((hight * scale - hight)) / 2 + 5;
            widthAdd = (int) ((width * scale - width)) / 2 + 5;
        }
        currentLeft = getLeft() - widthAdd;
        currentTop = getTop() - hightAdd;
        currentRight = getRight() + widthAdd;
        currentBottom = getBottom() + hightAdd;
        layout(currentLeft, currentLeft, currentLeft, currentLeft);
        setFrame(currentLeft, currentLeft, currentLeft, currentLeft);
    }

    /**
     * Brings the width back inside the min/max range by repeating zoom steps, then animates from
     * the old-to-new size ratio back to 1, or applies at once. Either way it finishes with setRect
     * and onReboundCrop. Returns false if no pinch centre exists or no step was needed.
     */
    public boolean ReScale() {

        float scaleX = 1, scaleY = 1;
        int width = getWidth();
        int height = getHeight();
        if (center == null)
            return false;
        if (getWidth() > startWidth * maxScale) {
            while (getWidth() > startWidth * maxScale) {
                int currentLeft = getLeft() + (int) (center[0] * getWidth());
                int currentTop = getTop() + (int) (center[1] * getHeight());
                int currentRight = getRight() - (int) ((scale - center[0]) * getWidth());
                int currentBottom = getBottom() - (int) ((scale - center[1]) * getHeight());// 开始缩小

                setFrame(currentLeft, currentTop, currentRight, currentBottom);// 设置框架
                // The locals shadow the static fields, so "this." is needed to store the bounds
                // for onLayout.
                this.currentLeft = currentLeft;
                this.currentTop = currentTop;
                this.currentRight = currentRight;
                this.currentBottom = currentBottom;

            }
            scaleX = (float) width / (float) getWidth();
            scaleY = (float) height / (float) getHeight();

        }

        if (getWidth() < startWidth * minScale) {
            while (getWidth() < startWidth * minScale) {
                int currentLeft = getLeft() - (int) (center[0] * getWidth());
                int currentTop = getTop() - (int) (center[1] * getHeight());
                int currentRight = getRight() + (int) ((scale - center[0]) * getWidth());
                int currentBottom = getBottom() + (int) ((scale - center[1]) * getHeight());// 开始放大

                setFrame(currentLeft, currentTop, currentRight, currentBottom);// 设置框架
                this.currentLeft = currentLeft;
                this.currentTop = currentTop;
                this.currentRight = currentRight;
                this.currentBottom = currentBottom;
            }

            scaleX = (float) width / (float) getWidth();
            scaleY = (float) height / (float) getHeight();
        }

        if (scaleX == 1 && scaleY == 1)
            return false;
        else {
            if ((AnimSwitch & OPENSCALE) == 0) {
                setRect();
                onReboundCrop(false);
            } else {
                // A 300 ms scale from the old size ratio to 1, pivoted at the finger midpoint. The
                // visible jump becomes a smooth change, and the frame fitting waits for
                // onAnimationEnd.
                ScaleAnimation scaleanim = new ScaleAnimation(scaleX, 1, scaleY, 1, Animation.RELATIVE_TO_SELF, piovtX,
                        Animation.RELATIVE_TO_SELF, piovtY);
                scaleanim.setDuration(300);
                scaleanim.setInterpolator(new AccelerateInterpolator());
                scaleanim.setAnimationListener(new Animation.AnimationListener() {

                    @Override
                    public void onAnimationStart(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationRepeat(Animation paramAnimation) {
                    }

                    @Override
                    public void onAnimationEnd(Animation paramAnimation) {
                        setRect();
                        onReboundCrop(false);

                    }
                });
                this.startAnimation(scaleanim);
            }

        }

        return true;
    }

    public void onReboundCrop(boolean isAnim) {
        int disX = 0, disY = 0;
        // If the left edge shows a gap, the view shifts left. The right-edge check runs second, so
        // when both apply the right edge decides. For example, left = 30 gives disX = -30.
        if ((getLeft()) > 0) {
            disX = -getLeft();
        }

        if (getRight() < screenW) {
            disX = screenW - getRight();
        }

        // Vertical limits come from the container's top and bottom, so this view only works inside
        // AddShapeActivity after its container is bound.
        int cropTop = AddShapeActivity.mDrawingViewContainer.getTop();
        if ((getTop()) > cropTop) {
            disY = -(getTop() - cropTop);
        }

        int cropBottom = AddShapeActivity.mDrawingViewContainer.getBottom();
        if ((getBottom()) < cropBottom) {
            disY = cropBottom - getBottom();
        }

        Rebound(disX, disY, isAnim);
    }

    @Override
    protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
        super.onLayout(true, left, top, right, bottom);
        // First-layout setup: record the laid-out width, fit to the bitmap, and enlarge with
        // animation flags cleared. The flags are turned on again afterwards.
        if (startWidth == 0 && refreshCount > 0) {
            startWidth = right - left;
            setRect();   // 设置宽高
            AnimSwitch = 0;
            initFrame(true);// 初始化边框
            refreshCount--;
            AnimSwitch = OPENSCALE | OPENTRANS;
        }
        isReCrrectPositon = true;
        // Reapplies the user's last drag or zoom bounds, which a parent layout pass would
        // otherwise overwrite.
        if (currentRight != 0 || currentLeft != 0 || currentTop != 0 || currentBottom != 0) {
            setFrame(currentLeft, currentTop, currentRight, currentBottom);
        }
    }

    public boolean isTouch() {
        return isTouch;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {

        // Every touch brings the view to the front and is consumed by returning true, so this view
        // receives the whole gesture.
        bringToFront();
        isTouch = true;
        switch (event.getAction() & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN:
                mode = DRAG;
                stop_x = (int) event.getRawX();
                stop_y = (int) event.getRawY();
                // start_x is the touch offset inside the view, and start_y is the raw y minus the
                // view's top.
                start_x = (int) event.getX();
                start_y = stop_y - getTop();
                if (event.getPointerCount() == 2)
                    beforeLenght = spacing(event);
                break;
            case MotionEvent.ACTION_MOVE:

                if (mode == DRAG) {// 处理拖动事件

                    // The frame is placed from the previous event's raw position before that
                    // position is updated, so the view follows the finger one move event behind.
                    setPosition(stop_x - start_x, stop_y - start_y, stop_x + getWidth() - start_x, stop_y - start_y
                            + getHeight());

                    stop_x = (int) event.getRawX();
                    stop_y = (int) event.getRawY();

                } else if (mode == ZOOM && spacing(event) > 10f) {
                    float gapLenght;
                    afterLenght = spacing(event);
                    gapLenght = afterLenght - beforeLenght;
                    if (gapLenght == 0)
                        break;
                    if (Math.abs(gapLenght) > 5f) {// 每五个像素，才改变一次宽度
                        if (gapLenght > 0)
                            setScale(scale, BIGGER);// 开始放大
                        else
                            setScale(scale, SMALLER);// 开始缩小
                        beforeLenght = afterLenght;

                    }

                }
                break;
            case MotionEvent.ACTION_UP:
                mode = NONE;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                // The stored centre is a fraction times scale, so setScale splits each step by
                // finger position. A midpoint at x = 100 in a 400 px view gives pivot 0.25 and
                // center[0] = 0.0175. Growing then moves the left edge 7 px and the right edge
                // (0.07 - 0.0175) * 400 = 21 px.
                center = centerPostion(event);// 记住开始时两个手指之间的中点
                piovtX = center[0] / getWidth();
                piovtY = center[1] / getHeight();
                center[0] = center[0] / getWidth() * scale;
                center[1] = center[1] / getHeight() * scale;

                if (spacing(event) > 10f) {// 两个手指的时候

                    mode = ZOOM;
                    beforeLenght = spacing(event);
                }
                break;
            case MotionEvent.ACTION_POINTER_UP:
                // Lifting one finger ends the zoom; dragging resumes only with a new ACTION_DOWN.
                mode = NONE;
                break;
        }
        return true;
    }

    /**
     * 以两指中点为中心，按缩放因子 scale 放大或缩小图片边框。
     *
     * @param f    未使用
     * @param flag BIGGER 放大，SMALLER 缩小
     */
    private void setScale(float f, int flag) {

        int currentLeft = 0;
        int currentTop = 0;
        int currentRight = 0;
        int currentBottom = 0;

        if (flag == BIGGER)// 开始放大
        {
            currentLeft = getLeft() - (int) (center[0] * getWidth());
            currentTop = getTop() - (int) (center[1] * getHeight());
            currentRight = getRight() + (int) ((scale - center[0]) * getWidth());
            currentBottom = getBottom() + (int) ((scale - center[1]) * getHeight());

        } else if (flag == SMALLER) {// 开始缩小
            currentLeft = getLeft() + (int) (center[0] * getWidth());
            currentTop = getTop() + (int) (center[1] * getHeight());
            currentRight = getRight() - (int) ((scale - center[0]) * getWidth());
            currentBottom = getBottom() - (int) ((scale - center[1]) * getHeight());

        }
        // setFrame resizes without a layout pass. The bounds are kept in the static fields so
        // onLayout restores them, and currentWidth publishes the new width.
        setFrame(currentLeft, currentTop, currentRight, currentBottom);// 设置框架
        this.currentLeft = currentLeft;
        this.currentTop = currentTop;
        this.currentRight = currentRight;
        this.currentBottom = currentBottom;
        currentWidth = currentRight - currentLeft;

    }

    /**
     * 设置图片的显示位置
     */
    private void setPosition(int mleft, int mtop, int mright, int mbottom) {
        // The bounds are stored before layout, so the onLayout it triggers reapplies the same
        // frame.
        this.currentLeft = mleft;
        this.currentTop = mtop;
        this.currentRight = mright;
        this.currentBottom = mbottom;
        layout(mleft, mtop, mright, mbottom);
    }
}
