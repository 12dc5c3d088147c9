/*
 * Shows a background image with a draggable, self-sizing text box on top, and splits that text
 * into per-word style spans. setupView builds both children and adds a TextWatcher, so each edit
 * stores the text in MyApp's text state, filters its spans and calls resizeText, which fits the
 * font size to the edit area taken from the current theme. The inner MyTextView draws a rounded
 * frame with shadow, edit and align buttons along its bottom edge. It swaps their pressed and
 * normal drawables during a touch, drags itself by rewriting its margins, and reports button taps
 * through OnWhichBtnClickListener. splitWordAndCreateSpan, resetSpan and onStyleFragmentResumed
 * attach the reusable StyleBeanSpan list to words, while setStyle and setStyleSize push colour and
 * size into every span. Shared state such as font, size, colour, gravity, shadow and background
 * lives in MyApp, and a Handler runs the delayed resume and reset-text messages.
 */
package com.lorvolia.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.Layout;
import android.text.Spannable;
import android.text.Spanned;
import android.text.StaticLayout;
import android.text.TextPaint;
import android.text.TextWatcher;
import android.text.method.LinkMovementMethod;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.TextEditActivity;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.style.StyleBeanSpan;
import com.lorvolia.style.StyleClickableSpan;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.StyleUtil;
import com.lorvolia.utils.Util;

import java.util.ArrayList;

/**
 * The "HandlerLeak" suppression covers the anonymous Handler field at the end of the class, which
 * holds an implicit reference to this view.
 */
@SuppressLint({ "UseSparseArrays", "HandlerLeak" })
public class CustomWriteView extends RelativeLayout {

    public static final String TAG = CustomWriteView.class.getSimpleName();
    private Context                     mContext;
    // Background image, full width with a height from Util.getWidthDisplayRate; setBackground
    // replaces its bitmap and it is added first, so the text box draws above it.
    public ImageView                    imageView;

    // The only text child; every span, size, colour and margin operation in this class targets it.
    private MyTextView                  styleTextView;
    // Set by updateMargins when the theme's left and right insets are equal; the posted layout
    // runnable then pins the text width to the container width minus twice the left margin.
    private boolean                     isCenter;

    // Gate for resizeText. The align and shadow handlers clear it while they call restorSpan,
    // whose setText fires the TextWatcher, so the size is not refitted in the middle of the
    // change, and set it again afterwards.
    private boolean                     isNeedResizeText = true;

    // Kept in word order, so span i belongs to the i-th token of the split text; the objects are
    // reused between calls and the list is trimmed when the text has fewer words.
    private ArrayList<StyleBeanSpan>    styleBeanSpans   = new ArrayList<StyleBeanSpan>();
    // Span on the longest word, chosen in splitWordAndCreateSpan; getTextWidth measures that word
    // 10 larger when this span is styled.
    StyleBeanSpan                       maxLenWordstyleSpan;
    // Only set to true here, when a drag step passes the click threshold.
    public boolean                      isTextViewMoved;
    // When true, setTextColor recolours the background's style colour instead of the plain text
    // colour.
    public boolean                      isSetBigTextColor;

    // setupView casts the context to Activity in several places, so this view must be inflated
    // inside an Activity.
    public CustomWriteView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context;
        setupView();
    }

    // Children are added in order, image first, then text, so the text box stacks above the
    // background.
    private void setupView() {
        final MyApp application = MyApp.get();

        imageView = new ImageView(mContext);
        imageView.setScaleType(ImageView.ScaleType.FIT_XY);
        addView(imageView, new LayoutParams(
                LayoutParams.MATCH_PARENT, (int) Util
                        .getWidthDisplayRate((Activity) mContext)));

        styleTextView = new MyTextView(mContext);
        styleTextView.setHint(mContext.getString(R.string.main_edit_text_hint));
        styleTextView.setId(Integer.MAX_VALUE);
        styleTextView.setGravity(Gravity.CENTER);
        // No extra line spacing and a multiplier of 1; the same call is repeated after each size
        // change.
        styleTextView.setLineSpacing(0, 1);
        styleTextView.setTextSize(30);

        // With a stored font, its typeface and the stored size are applied; a stored size of 1 or
        // less makes setTextFontAndTextSize fall back to the font's own size.
        if (application.getCurrentFont() != null) {
            setTextFontAndTextSize(application.getCurrentFont(),
                    application.getCurrentTextSize());
        }

        // Only a non-white stored colour is applied; the hint gets that colour passed through
        // Util.getColorByAlpha with 128.
        if (application.getCurrentTextColor() != Color.WHITE) {
            styleTextView.setTextColor(application.getCurrentTextColor());
            styleTextView.setHintTextColor(Util.getColorByAlpha(128,
                    application.getCurrentTextColor()));
        }

        int proSize = Util.dip2px(mContext, 36);
        LayoutParams proViewParams = new LayoutParams(proSize, proSize);
        proViewParams.addRule(ALIGN_PARENT_TOP);
        proViewParams.addRule(ALIGN_PARENT_LEFT);
        // Opens the text editor screen and records a statistic.
        styleTextView
                .setOnEditBtnClickListener(new OnEditBtnClickListener() {

                    @Override
                    public void onEditBtnClick(MyTextView textView) {
                        mContext.startActivity(
                                new Intent(mContext, TextEditActivity.class));
                        StatUtils.onEditBtnClick(mContext);
                    }
                });
        // Dispatches on the button constant that MyTextView found under the finger at ACTION_DOWN.
        styleTextView.setOnWhichBtnClickListener(
                new OnWhichBtnClickListener() {

                    @Override
                    public void onWhichBtnClick(MyTextView textView,
                            int which) {
                        LOG.dev("which btn", which + "");
                        switch (which) {
                        case MyTextView.BTN_ALIGIN:
                            // Alignment cycles CENTER to RIGHT to LEFT and back to CENTER, and any
                            // other stored gravity restarts at CENTER; resizing is paused so
                            // restorSpan's setText does not refit the font.
                            setNeedResizeText(false);
                            switch (MyApp.get().getCurrentGravity()) {
                            case Gravity.CENTER:
                                getStyleTextView()
                                        .setGravity(Gravity.RIGHT);
                                MyApp.get().setCurrentGravity(
                                        Gravity.RIGHT);
                                // The field is replaced directly; the next onDraw of the text view
                                // paints whichever drawable it holds, so the icon shows the new
                                // gravity.
                                styleTextView.aliginBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_aligin_right_n);

                                break;
                            case Gravity.RIGHT:
                                getStyleTextView()
                                        .setGravity(Gravity.LEFT);
                                MyApp.get().setCurrentGravity(
                                        Gravity.LEFT);
                                styleTextView.aliginBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_aligin_left_n);
                                break;
                            case Gravity.LEFT:
                                getStyleTextView()
                                        .setGravity(Gravity.CENTER);
                                MyApp.get().setCurrentGravity(
                                        Gravity.CENTER);
                                styleTextView.aliginBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_aligin_center_n);
                                break;
                            default:
                                getStyleTextView()
                                        .setGravity(Gravity.CENTER);
                                MyApp.get().setCurrentGravity(
                                        Gravity.CENTER);
                                styleTextView.aliginBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_aligin_center_n);
                                break;

                            }
                            LOG.dev(
                                    "curGravity",
                                    "curGravity"
                                            + MyApp.get()
                                                    .getCurrentGravity());

                            // Re-setting the text makes the layout and spans pick up the new
                            // gravity before resizing is switched back on.
                            restorSpan();
                            setNeedResizeText(true);

                            StatUtils.onAlignClick(mContext);
                            break;
                        case MyTextView.BTN_EDIT:
                            mContext.startActivity(
                                    new Intent(mContext, TextEditActivity.class));
                            StatUtils.onEditBtnClick(mContext);
                            break;
                        case MyTextView.BTN_SHADOW:
                            // Shadow toggle: turning it off passes radius 0, which removes the
                            // shadow layer; turning it on uses 2.6dp converted to pixels for both
                            // radius and vertical offset, with no horizontal offset, in black.
                            setNeedResizeText(false);
                            if (MyApp.get().isFontShadow()) {
                                MyApp.get().setFontShadow(false);
                                setFontShadow(0f, 0f, 0f,
                                        mContext.getResources().getColor(
                                                R.color.black));
                                styleTextView.shadowBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_shadow_n_n);
                            } else {
                                MyApp.get().setFontShadow(true);
                                float shadowHeight = Util.dip2px(mContext,
                                        2.6f);
                                setFontShadow(shadowHeight, 0f,
                                        shadowHeight, mContext
                                                .getResources().getColor(
                                                        R.color.black));
                                styleTextView.shadowBtn = mContext
                                        .getResources().getDrawable(
                                                R.drawable.main_textinput_shadow_y_n);

                            }
                            restorSpan();
                            setNeedResizeText(true);
                            break;
                        default:
                            break;
                        }
                    }
                });

        styleTextView
                .addTextChangedListener(new TextWatcher() {

                    @Override
                    public void onTextChanged(CharSequence s,
                            int start, int before, int count) {

                    }

                    @Override
                    public void beforeTextChanged(CharSequence s,
                            int start, int count, int after) {
                    }

                    @Override
                    public void afterTextChanged(Editable s) {
                        // The plain string goes into the shared text state first, then the state
                        // filters the spans on the live Editable before the size is refitted and
                        // the container redrawn.
                        MyApp.get().getTextState().text = s
                                .toString();
                        MyApp.get().getTextState()
                                .filterSpannable(s, (Activity) mContext,
                                        0);
                        resizeText();

                        invalidate();
                    }
                });

        // Wrap-content text box placed by margins from Util.getEditRect; equal left and right
        // margins also centre it horizontally.
        LayoutParams layoutParams = new LayoutParams(
                LayoutParams.WRAP_CONTENT,
                LayoutParams.WRAP_CONTENT);
        Rect defaultRect = Util.getEditRect((Activity) mContext);
        layoutParams.setMargins(defaultRect.left, defaultRect.top,
                defaultRect.right, defaultRect.bottom);
        if (defaultRect.left == defaultRect.right) {
            layoutParams.addRule(CENTER_HORIZONTAL);
        }
        addView(styleTextView, layoutParams);
    }

    // Text view that paints a frame and three icon buttons inside its own padding, and handles
    // taps on those buttons, long press and dragging itself.
    public class MyTextView extends JellyBeanSpanFixTextView {

        /**
         * When false, onDraw skips the padding update, the frame and all three buttons.
         */
        private boolean                        isDrawEditBtnAndRectLine = true;

        /**
         * Reused on every draw as the frame rectangle, so no RectF is allocated per frame.
         */
        private RectF                          editBtnRectF             = new RectF();
        private RectF                          editToolsRectF           = new RectF();
        /**
         * These three hold the bounds of the shadow, edit and align icons from the last onDraw.
         */
        private Rect                           leftRect;
        private Rect                           middRect;
        private Rect                           rightRect;

        Paint                                  paint                    = new Paint();

        OnEditBtnClickListener                 onEditBtnClickListener;
        OnWhichBtnClickListener                onWhichBtnClickListener;

        /**
         * Largest raw movement in pixels, on either axis, between two move events that still
         * counts as holding still.
         */
        private final float                    CLICK_MAX_MOVE           = 10f;
        /**
         * Reset at ACTION_DOWN and on every drag step; the long-press test measures from it.
         */
        private long                           action_down_time         = 0;
        private boolean                        isMoved                  = false;
        float                                  x1, y1;
        /**
         * Milliseconds of holding still before a move event opens the editor.
         */
        private final int LONG_PRESS_TIME = 600;
        private boolean                        isLongClicked;

        /**
         * Intrinsic width of the edit icon; it sets the size of all three button squares, the
         * padding and the touch hit areas.
         */
        private int                            editBtnWidth;
        public Drawable                        shadowBtn, editBtn,
                aliginBtn;

        /**
         * Button ids; whichBtn keeps the one hit at ACTION_DOWN so later events restore its normal
         * icon and ACTION_UP can report it.
         */
        public static final int                BTN_ALIGIN               = 0;
        public static final int                BTN_EDIT                 = 1;
        public static final int                BTN_SHADOW               = 2;
        public static final int                BTN_NONE                 = -1;
        private int                            whichBtn                 = BTN_NONE;

        /**
         * mContext here is the enclosing view's field, assigned before setupView creates this
         * view. The shadow icon follows MyApp's shadow flag and the align icon the stored gravity;
         * an unknown gravity also writes CENTER back to MyApp.
         */
        public MyTextView(Context context) {
            super(context);
            if (MyApp.get().isFontShadow()) {
                shadowBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_shadow_y_n);
            } else {
                shadowBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_shadow_n_n);
            }
            LOG.dev("tqm", "shadow" + MyApp.get().isFontShadow());
            editBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_edit_n);
            switch (MyApp.get().getCurrentGravity()) {
            case Gravity.LEFT:
                aliginBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_aligin_left_n);
                break;
            case Gravity.RIGHT:
                aliginBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_aligin_right_n);
                break;
            case Gravity.CENTER:
                aliginBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_aligin_center_n);
                break;
            default:
                aliginBtn = mContext.getResources().getDrawable(
                        R.drawable.main_textinput_aligin_center_n);
                MyApp.get().setCurrentGravity(Gravity.CENTER);
                LOG.dev("tqm", "gravity:center" + this.getGravity());
                break;
            }

            editBtnWidth = editBtn.getIntrinsicWidth();
        }

        /**
         * Unlike the one-argument constructor, this one ignores app state and always starts with
         * the no-shadow and left-align icons.
         */
        public MyTextView(Context context, AttributeSet attrs) {
            super(context, attrs);
            shadowBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_shadow_n_n);
            editBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_edit_n);
            aliginBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_aligin_left_n);
            editBtnWidth = editBtn.getIntrinsicWidth();
        }

        public MyTextView(Context context, AttributeSet attrs,
                int defStyle) {
            super(context, attrs, defStyle);
            shadowBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_shadow_n_n);
            editBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_edit_n);
            aliginBtn = mContext.getResources().getDrawable(
                    R.drawable.main_textinput_aligin_left_n);
            editBtnWidth = editBtn.getIntrinsicWidth();
        }

        public void setOnEditBtnClickListener(
                OnEditBtnClickListener onEditBtnClickListener) {
            this.onEditBtnClickListener = onEditBtnClickListener;
        }

        public void setOnWhichBtnClickListener(OnWhichBtnClickListener onWhichBtnClickListener) {
            this.onWhichBtnClickListener = onWhichBtnClickListener;
        }

        /**
         * After the base size changes, the text state rescales the spans in the Editable to match;
         * resizeText reaches this once per probed size.
         */
        @Override
        public void setTextSize(float size) {
            super.setTextSize(size);
            MyApp.get()
                    .getTextState()
                    .changeSpanSize(getEditableText(),
                            (Activity) mContext, size);
        }

        /**
         * Same pattern as setTextSize: spans in the Editable take the new colour too.
         */
        @Override
        public void setTextColor(int color) {
            super.setTextColor(color);
            MyApp.get()
                    .getTextState()
                    .changeSpanColor(getEditableText(),
                            (Activity) mContext, color);
        }

        public void setVisibleEditBtnAndBgRect(boolean isDraw) {
            this.isDrawEditBtnAndRectLine = isDraw;
            invalidate();
        }

        public int getEditBtnWidth() {
            return editBtnWidth;
        }

        /**
         * Padding is set on every draw to one button width on three sides and one width plus 10 at
         * the bottom, keeping text clear of the frame and icon row. The frame is inset by half a
         * button width so its line runs through the icon centres: width 300 with 48 gives left 24,
         * right 276.
         */
        @Override
        protected void onDraw(Canvas canvas) {
            if (isDrawEditBtnAndRectLine) {
                setPadding(editBtnWidth, editBtnWidth, editBtnWidth,
                        editBtnWidth + 10);
                paint.setAntiAlias(true);
                paint.setColor(MyApp.get().getCurrentTextColor());
                paint.setStrokeWidth(3);
                paint.setStyle(Paint.Style.STROKE);
                editBtnRectF.left = editBtnWidth / 2;
                editBtnRectF.top = editBtnWidth / 2;
                editBtnRectF.right = this.getWidth() - editBtnWidth / 2;
                editBtnRectF.bottom = this.getHeight() - editBtnWidth
                        / 2;

                // Stroke-only rectangle with corner radius 10 in the current text colour.
                canvas.drawRoundRect(editBtnRectF, 10, 10, paint);

                // Icons fill the bottom strip of height editBtnWidth: shadow at the left edge,
                // edit centred, align at the right edge. For width 300 and 48, edit spans x 126 to
                // 174. They are drawn before super.onDraw, so text paints over them.
                int top = this.getHeight() - editBtnWidth;
                int bottom = this.getHeight();
                // shadow
                shadowBtn.setBounds(0, top, editBtnWidth, bottom);
                leftRect = shadowBtn.getBounds();
                shadowBtn.draw(canvas);

                // edit
                editBtn.setBounds(
                        this.getWidth() / 2 - editBtnWidth / 2, top,
                        this.getWidth() / 2 + editBtnWidth / 2,
                        bottom);
                middRect = editBtn.getBounds();
                editBtn.draw(canvas);
                // align
                aliginBtn.setBounds(this.getWidth() - editBtnWidth,
                        top, this.getWidth(), bottom);
                rightRect = aliginBtn.getBounds();
                aliginBtn.draw(canvas);

            }
            super.onDraw(canvas);
        }

        private boolean isTouchInEditBtnRect(MotionEvent event) {
            return (event.getX() < editBtnWidth)
                    && (this.getHeight() - event.getY() < editBtnWidth);
        }

        /**
         * Hit areas match the drawn icons. For height 200, width 300 and button 48, y must exceed
         * 152; then x below 48 is shadow, x between 126 and 174 is edit, x above 252 is align. The
         * comparisons are strict, so exact edges give BTN_NONE.
         */
        private int touchWhichBtn(MotionEvent event) {
            if (event.getX() < editBtnWidth
                    && event.getY() > this.getHeight()
                            - editBtnWidth) { // shadow button
                return BTN_SHADOW;
            } else if (event.getX() > this.getWidth() / 2
                    - editBtnWidth / 2
                    && event.getX() < this.getWidth() / 2
                            + editBtnWidth / 2
                    && event.getY() > this.getHeight()
                            - editBtnWidth) { // edit button
                return BTN_EDIT;
            } else if (event.getX() > this.getWidth()
                    - editBtnWidth
                    && event.getY() > this.getHeight()
                            - editBtnWidth) { // align button
                return BTN_ALIGIN;
            }else{
                return BTN_NONE;
            }
        }

        @Override
        public boolean onTouchEvent(MotionEvent event) {
            // ACTION_DOWN brings the box above the image and records raw screen coordinates, which
            // stay valid while the view itself moves, the time, and the hit button, then shows
            // that button's pressed icon.
            if (event.getAction() == MotionEvent.ACTION_DOWN) {
                this.bringToFront();
                x1 = event.getRawX();
                y1 = event.getRawY();
                isMoved = false;
                isLongClicked=false;
                action_down_time = System.currentTimeMillis();

                whichBtn = touchWhichBtn(event);
                Log.d("tqm", "which:" + whichBtn);
                switch (whichBtn) {
                case BTN_ALIGIN:
                    // The pressed align icon follows the stored gravity; any other gravity keeps
                    // the current icon.
                    switch (MyApp.get().getCurrentGravity()) {
                    case Gravity.LEFT:
                        LOG.dev("down", "left3");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_left_p);
                        break;
                    case Gravity.RIGHT:
                        LOG.dev("down", "Right5");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_right_p);
                        break;
                    case Gravity.CENTER:
                        LOG.dev("down", "center17");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_center_p);
                        break;
                    default:
                        break;
                    }

                    break;
                case BTN_EDIT:
                    editBtn = mContext.getResources().getDrawable(
                            R.drawable.main_textinput_edit_p);
                    break;
                case BTN_SHADOW:
                    shadowBtn = mContext.getResources().getDrawable(
                            R.drawable.main_textinput_shadow_p);
                    break;
                default:
                    break;
                }
            } else {
                // Every non-down event, moves included, restores the normal icon of the button hit
                // at ACTION_DOWN.
                switch (whichBtn) {
                case BTN_ALIGIN:
                    switch (MyApp.get().getCurrentGravity()) {
                    case Gravity.LEFT:
                        LOG.dev("up", "left3");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_left_n);
                        break;
                    case Gravity.RIGHT:
                        LOG.dev("up", "Right5");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_right_n);
                        break;
                    case Gravity.CENTER:
                        LOG.dev("up", "center17");
                        aliginBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_aligin_center_n);
                        break;
                    default:
                        break;
                    }

                    break;
                case BTN_EDIT:
                    editBtn = mContext.getResources().getDrawable(
                            R.drawable.main_textinput_edit_n);

                    break;
                case BTN_SHADOW:
                    // On ACTION_UP this runs before the listener below, which then replaces the
                    // shadow icon again to match the toggled flag.
                    if (MyApp.get().isFontShadow()) {
                        shadowBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_shadow_y_n);
                    } else {
                        shadowBtn = mContext.getResources().getDrawable(
                                R.drawable.main_textinput_shadow_n_n);
                    }
                    break;
                default:
                    break;
                }

                // After a long press has opened the editor, the rest of the gesture is consumed;
                // the flag is cleared again at the next ACTION_DOWN.
                if(isLongClicked)return true;
                if (event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Deltas are measured from the previous move event, not from ACTION_DOWN,
                    // since x1 and y1 are rebased after every step.
                    float deltaX = event.getRawX() - x1;
                    float deltaY = event.getRawY() - y1;
                    // Non-zero deltas smaller than one pixel are pushed to plus or minus 1,
                    // because the int cast below would otherwise drop them: a margin of 40 plus
                    // 0.4 would stay 40. A zero delta stays zero.
                    if (deltaX < 0 && deltaX > -1) {
                        deltaX = -1;
                    } else if (deltaX > 0 && deltaX < 1) {
                        deltaX = 1;
                    }

                    if (deltaY < 0 && deltaY > -1) {
                        deltaY = -1;
                    } else if (deltaY > 0 && deltaY < 1) {
                        deltaY = 1;
                    }
                    // A long press is detected only on a move event that is still within the
                    // threshold, at least 600 ms after the last reset, with no earlier drag in
                    // this gesture.
                    if ((Math.abs(deltaX) < CLICK_MAX_MOVE && Math.abs(deltaY) < CLICK_MAX_MOVE)) {
                        if (System.currentTimeMillis()
                                - action_down_time >= LONG_PRESS_TIME
                                && !isMoved && !isLongClicked) {
                            mContext
                                    .startActivity(new Intent(
                                            mContext,
                                            TextEditActivity.class));
                            StatUtils.onLongClickEdittext(mContext);
                            isLongClicked = true;
                            return true;
                        }
                    } else {
                        // A larger step marks the gesture as a drag, which blocks both the long
                        // press and the button tap for the rest of it.
                        isMoved = true;
                        action_down_time = System
                                .currentTimeMillis();
                        isTextViewMoved = true;
                    }
                    
                    // Runs for every move, small steps included. Left and top grow by the delta
                    // while right and bottom shrink by it, so the wrap-content box shifts without
                    // resizing: left 40, right 40 and deltaX 15 give 55 and 25. The fresh params
                    // carry no rules, so centring added in setupView stops applying after the
                    // first move.
                    android.widget.RelativeLayout.LayoutParams params = (android.widget.RelativeLayout.LayoutParams) this
                            .getLayoutParams();

                    android.widget.RelativeLayout.LayoutParams movedParams = new android.widget.RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    movedParams.setMargins(
                            (int) (params.leftMargin + deltaX),
                            (int) (params.topMargin + deltaY),
                            (int) (params.rightMargin - deltaX),
                            (int) (params.bottomMargin - deltaY));
                    this.setLayoutParams(movedParams);
                    x1 = event.getRawX();
                    y1 = event.getRawY();
                }
                CustomWriteView.this.invalidate();
                // A button tap counts only when a button was hit at ACTION_DOWN and no drag
                // happened; it is reported and the event consumed.
                if(event.getAction() == MotionEvent.ACTION_UP){
                    if (whichBtn!=BTN_NONE && !isMoved && onWhichBtnClickListener!=null) {
                        onWhichBtnClickListener.onWhichBtnClick(styleTextView, whichBtn);
                        return true;
                    }
                    isLongClicked = false;
                }
                // Events of an undragged gesture reach TextView for cursor and link handling; once
                // dragged, everything is consumed here.
                if (!isMoved) {
                    return super.onTouchEvent(event);
                }
            }
            return true;
        }
    }

    // Blank or whitespace-only text is left untouched. Otherwise the current colour, size and
    // style colour are pushed into the spans and the Editable is set back as the text to force a
    // new layout; if that throws IndexOutOfBoundsException, the plain string replaces it and the
    // spans are lost. The setText fires the TextWatcher, which refits unless resizing is paused.
    public void restorSpan() {
        if (!styleTextView.getText().toString().trim().equals("")) {
            styleTextView.setLineSpacing(0, 1);
            setStyle(
                    MyApp.get().getCurrentTextColor(),
                    MyApp.get().getCurrentTextSize(),
                    MyApp.get()
                            .getCurrentBg()
                            .getStyleColor());
            styleTextView.postInvalidate();

            try {
                styleTextView.setText(styleTextView.getEditableText());
            } catch (IndexOutOfBoundsException e) {
                styleTextView.setText(styleTextView.getText()
                        .toString());
            }
        }
    }

    public void resetSpan() {
        setStyle(MyApp.get().getCurrentTextColor(), MyApp
                .get().getCurrentTextSize(),
                MyApp.get().getCurrentBg().getStyleColor());
        String shown = styleTextView.getText().toString();
        String content = shown.trim();

        if (!content.equals("")) {
            String regEx = "(\\r)|(\\s)|([,|.|;|?|:|!])";
            // Splits on whitespace and on the punctuation class, which also matches a '|'.
            // Neighbouring separators yield empty tokens: "Hi, you" gives "Hi", "", "you", and an
            // empty token gets a zero-length span here.
            String[] str = content.split(regEx);
            ArrayList<Integer> specialWordsMap = StyleUtil
                    .getSpecialWords(content);
            int i = 0;
            int index = 0;
            // Only as many words as existing spans are covered; no span is created here, so spans
            // come from an earlier splitWordAndCreateSpan.
            for (i = 0; i < str.length && i < styleBeanSpans.size(); i++) {
                // Searching the shown text, leading blanks included, from the end of the previous
                // token maps repeated words to successive occurrences: "go go" -> 0..2 then 3..5.
                index = shown.indexOf(str[i], index);
                int start = index;
                int end = index += str[i].length();
                boolean isSpecial = false;
                for (int j = 0; j < specialWordsMap.size(); j++) {
                    if (start == specialWordsMap.get(j)) {
                        isSpecial = true;
                        break;
                    }
                }
                StyleBeanSpan styleSpan = styleBeanSpans.get(i);

                styleTextView.getEditableText().setSpan(styleSpan,
                        start,
                        end,
                        Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
            }

            Editable text = styleTextView.getEditableText();
            // Each StyleBeanSpan still attached gets a StyleClickableSpan over the same range;
            // spans no longer in the text report -1 and are skipped.
            for (i = 0; i < styleBeanSpans.size(); i++) {
                StyleBeanSpan styleSpan = styleBeanSpans.get(i);
                int start = text.getSpanStart(styleSpan);
                int end = text.getSpanEnd(styleSpan);
                if (start != -1 && end != -1) {
                    text.setSpan(
                            new StyleClickableSpan(this, mContext),
                            start, end,
                            Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                }
            }
            // Setting the Editable as text lays it out again with the new clickable spans.
            styleTextView.setText(text);

            styleTextView.postInvalidate();

            styleTextView.setText(styleTextView.getEditableText());
        }
    }

    // Rebuilds the word-to-span mapping for the current text; onStyleFragmentResumed calls it
    // before adding click spans.
    private void splitWordAndCreateSpan() {
        String shown = styleTextView.getText().toString();
        String content = shown.trim();

        if (!content.equals("")) {
            String regEx = "(\\r)|(\\s)|([,|.|;|?|:|!])";
            String maxLenWord = getMaxLenWord();
            String[] str = content.split(regEx);
            ArrayList<Integer> specialWordsMap = StyleUtil
                    .getSpecialWords(content);

            // Drops spans from the end until there are no more spans than words, so a shortened
            // text keeps its first spans and their styles.
            while (str.length < styleBeanSpans.size()) {
                styleBeanSpans.remove(styleBeanSpans.size() - 1);
            }
            int index = 0;
            for (int i = 0; i < str.length; i++) {
                index = shown.indexOf(str[i], index);
                int start = index;
                int end = index += str[i].length();
                boolean isSpecial = false;
                for (int j = 0; j < specialWordsMap.size(); j++) {
                    if (start == specialWordsMap.get(j)) {
                        isSpecial = true;
                        break;
                    }
                }
                StyleBeanSpan styleSpan;
                // Span i is reused for word i, and new spans are created only for words beyond the
                // list. Setting an already attached span moves it to the new range.
                if (styleBeanSpans.size() > i) {
                    styleSpan = styleBeanSpans.get(i);

                } else {
                    styleSpan = new StyleBeanSpan();
                    styleBeanSpans.add(styleSpan);
                }

                // When a range no longer fits, the text is reset to its plain string, a statistic
                // is recorded and the loop goes on with the remaining words against that plain
                // text.
                try {
                    styleTextView.getEditableText().setSpan(styleSpan,
                            start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                } catch (IndexOutOfBoundsException e) {
                    styleTextView.setText(styleTextView.getText()
                            .toString());
                    StatUtils.onSpanException(mContext);
                }

                // Compares by string, so when the longest word occurs more than once, the span of
                // its last occurrence is kept.
                if (maxLenWord.equals(str[i])) {
                    maxLenWordstyleSpan = styleSpan;
                }
            }

            setStyle(
                    MyApp.get().getCurrentTextColor(),
                    MyApp.get().getCurrentTextSize(),
                    MyApp.get()
                            .getCurrentBg()
                            .getStyleColor());

        }
    }

    // Focus, word spans, a hidden cursor and LinkMovementMethod together let taps on
    // StyleClickableSpan ranges be dispatched while the text cannot be edited by cursor. The
    // Handler calls this for STYLE_RESUME.
    public void onStyleFragmentResumed() {
        styleTextView.requestFocus();
        splitWordAndCreateSpan();
        styleTextView.setCursorVisible(false);
        styleTextView.setMovementMethod(LinkMovementMethod
                .getInstance());
        Editable text = styleTextView.getEditableText();
        for (int i = 0; i < styleBeanSpans.size(); i++) {
            StyleBeanSpan styleSpan = styleBeanSpans.get(i);
            int start = text.getSpanStart(styleSpan);
            int end = text.getSpanEnd(styleSpan);
            // Zero-length ranges from empty tokens are skipped, unlike in resetSpan.
            if (start != -1 && end != -1 && start != end) {

                text.setSpan(
                        new StyleClickableSpan(this, mContext), start,
                        end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }

        // Falls back to the plain string, dropping all spans, when the spanned text cannot be set.
        try {
            styleTextView.setText(text);
        } catch (IndexOutOfBoundsException e) {
            styleTextView.setText(text.toString());
        }

    }

    public void addTextChangedListener(TextWatcher tw) {
        styleTextView.addTextChangedListener(tw);
    }

    // The value goes into the height slot of the new params, with width left as wrap content.
    public void setViewWidth(int width) {
        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, width);
        setLayoutParams(params);
    }

    // The theme's background colour becomes the text colour, the fully opaque hint colour and the
    // sticker frame colour, and its style colour becomes the default style colour. A theme without
    // a bitmap is replaced by a random theme, which becomes current, but the colours already come
    // from the first one.
    public void setBackground(ThemeEntity bgBean) {
        LOG.dev(TAG, "setBackGroud");
        if (bgBean != null) {
            try {
                MyApp.get().setCurrentTextColor(
                        bgBean.getBgColor());
                styleTextView.setTextColor(bgBean.getBgColor());
                styleTextView.setHintTextColor(Util
                        .getColorByAlpha(0xFF, bgBean.getBgColor()));
                MyApp.get().setStickerRectColor(
                        bgBean.getBgColor());
                MyApp.get().setDefalutStyleColor(
                        bgBean.getStyleColor());
                Bitmap bmp = bgBean.getBitmap();
                if (bmp == null) {
                    LOG.dev(TAG, "bitmap null");
                    bgBean = (ThemeEntity) PluginDataCenter
                            .getInstance().random(PluginEnum.THEME);
                    MyApp.get().setCurrentBg(bgBean);
                    bmp = bgBean.getBitmap();
                }

                Matrix matrix = new Matrix();
                final int W = 612;
                final int H = 612;

                // Scales to fit a 612 by 612 square and keeps the aspect ratio: 1224 by 918 gives
                // scale 0.5 and 612 by 459.
                float scale = Math.min((W / (float) bmp.getWidth()),
                        (H / (float) bmp.getHeight()));
                matrix.postScale(scale, scale);
                Bitmap dest = Bitmap.createBitmap(bmp, 0, 0,
                        bmp.getWidth(), bmp.getHeight(), matrix, true);
                // createBitmap can return the source itself, for example at scale 1, so the source
                // is recycled only when a new bitmap was made.
                if (bmp != dest)
                    bmp.recycle();
                // The old bitmap is detached from the view before the scaled one is stored in
                // MyApp and shown, then the margins are fitted to the theme.
                imageView.setImageBitmap(null);
                MyApp.get().setBgBitMap(dest);
                imageView.setImageBitmap(dest);
                updateMargins(bgBean);
            } catch (Exception e) {
                // Any failure while loading the theme is printed, and restorSpan still runs for a
                // non-null theme.
                e.printStackTrace();
            }

            restorSpan();

        }

    }

    public void setTextFont(FontEntity fontBean) {
        // Passing -1 selects the font's own size in setTextFontAndTextSize.
        setTextFontAndTextSize(fontBean, -1);
    }

    // A size above 1 is applied and stored. Otherwise the font's own size is used, with 30 applied
    // when that is below 1, although MyApp still stores the font's own size. A typeface error is
    // caught on its own so the size still applies.
    public void setTextFontAndTextSize(FontEntity fontBean,
            float textSize) {
        if (fontBean != null) {
            try {
                try {
                    styleTextView.setTypeface(fontBean.getTypeface());
                } catch (Exception e) {
                    e.printStackTrace();
                }

                if (textSize > 1) {
                    styleTextView.setTextSize(textSize);
                    styleTextView.setLineSpacing(0, 1);
                    MyApp.get().setCurrentTextSize(textSize);
                } else {
                    LOG.dev(TAG,
                            "set current font:"
                                    + fontBean.getFontName());
                    styleTextView.setTextSize(fontBean.getFontSize());
                    if (fontBean.getFontSize() < 1) {
                        styleTextView.setTextSize(30);
                    }
                    styleTextView.setLineSpacing(0, 1);
                    MyApp.get().setCurrentTextSize(
                            fontBean.getFontSize());
                }
                // Non-empty text turns resizing back on and refits the size at once; restorSpan
                // then runs even if an exception was logged.
                if (styleTextView.getText().toString().length() > 0) {
                    isNeedResizeText = true;
                    resizeText();
                }

            } catch (Exception e) {
                LOG.dev(TAG, e.getMessage() + "");
            }

            restorSpan();
        }
    }

    // Fits the text box to the theme's edit rectangle. Left or right insets of 20 or less raise
    // rectLeft and rectRight to 20 before Util.getEditRectFromBgBean reads the bean.
    public void updateMargins(ThemeEntity bgBean) {
        if (bgBean != null) {
            Log.v(TAG, "text left:" + bgBean.getLeft() + ",right:"
                    + bgBean.getRight());
            if (bgBean.getLeft() == bgBean.getRight()) {
                isCenter = true;
            } else {
                isCenter = false;
            }
            if (bgBean.getLeft() <= 20) {
                bgBean.rectLeft = 20;
            }
            if (bgBean.getRight() <= 20) {
                bgBean.rectRight = 20;
            }
            final Rect editRect = Util
                    .getEditRectFromBgBean((Activity) mContext, bgBean);

            Log.v(TAG, "editrect eft:" + editRect.left + ",editrect right:"
                    + editRect.right);
            // Posted, so it runs from the message queue after the current pass and getWidth()
            // reports the container's laid-out width: 720 with a left margin of 40 gives a text
            // width of 640 when centred. Gravity is set to CENTER without changing MyApp's stored
            // gravity.
            styleTextView.post(new Runnable() {

                @Override
                public void run() {
                    android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(
                            LayoutParams.WRAP_CONTENT,
                            LayoutParams.WRAP_CONTENT);
                    params.setMargins(editRect.left,
                            editRect.top, editRect.right,
                            editRect.bottom);
                    styleTextView.setLayoutParams(params);
                    if (isCenter) {
                        styleTextView.setWidth(getWidth()
                                - editRect.left * 2);
                    }
                    styleTextView.setGravity(Gravity.CENTER);

                    CustomWriteView.this.invalidate();
                }
            });
        }

    }

    // A radius of 0 clears the shadow, which the shadow button relies on.
    public void setFontShadow(float shadowRadius, float shadowDx,
            float shadowDy, int shadowColor) {
        styleTextView.setShadowLayer(shadowRadius, shadowDx,
                shadowDy,
                shadowColor);
    }

    // Both limits are derived from the screen width. With screenWidth 720, edit rect top/bottom
    // 60/60, left/right 40/40 and button width 48, maxEditTextHeight = 720-120-106 = 494 and
    // maxEditTextWidth = 720-80-116 = 524.
    public void resizeText() {
        // Needs non-empty text and the resize flag. Each probe through getTextHeight also changes
        // the text view, MyApp and the spans, so the final calls below set the chosen size again.
        Log.v(TAG, "resize text");
        if (isNeedResizeText
                && !styleTextView.getText().toString().equals("")) {
            int screenWidth = Util.getDisplayWidth((Activity) mContext);
            ThemeEntity bg = MyApp.get().getCurrentBg();
            Rect editRect = Util.getEditRectFromBgBean(
                    (Activity) mContext, bg);
            // 先设置不超过高度，然后下一步在重置保证不超过宽度
            int maxEditTextHeight = screenWidth
                    - editRect.top - editRect.bottom - (styleTextView
                    .getEditBtnWidth() * 2 + 10);
            int maxEditTextWidth = screenWidth - editRect.left
                    - editRect.right - (styleTextView
                    .getEditBtnWidth() + 10) * 2;

            float textSize = MyApp.get().getCurrentTextSize();
            int height = getTextHeight(textSize, maxEditTextWidth);
            if (height > maxEditTextHeight) { // 超出高度时按3缩小字号，最小为5
                // Shrinks in steps of 3, never below 5: 30 with too much height tries 27, 24 and
                // so on until the text fits or 5 is reached.
                while (height > maxEditTextHeight && textSize > 5) {
                    textSize = Math.max(textSize - 3, 5);
                    height = getTextHeight(textSize, maxEditTextWidth);
                }
            }
            if (height < maxEditTextHeight) { // 高度不足时逐次加大1号，直到超出后退回1号
                // Grows by 1 until the height reaches the limit, then steps back once to the last
                // size that stayed below it. When shrinking already stopped at 5 with the text
                // still too tall, this branch does not run.
                while (height < maxEditTextHeight) {
                    textSize++;
                    height = getTextHeight(textSize, maxEditTextWidth);
                }
                textSize--;
            }

            Log.v(TAG, "maxwidth:" + maxEditTextWidth);
            // For English text only, the longest word must fit on one line; this drops 3 at a time
            // while the size is above 5, so 7 can end at 4.
            if (Util.isEn()) {
                String maxLenWord = getMaxLenWord();
                while (maxEditTextWidth < getTextWidth(maxLenWord, textSize)
                        && textSize > 5) {
                    textSize -= 3;
                }
            }

            // The style size recorded in MyApp is the base size plus 10, the same offset
            // setStyleSize gives the spans.
            styleTextView.setTextSize(textSize);
            setStyleSize(textSize);
            MyApp.get().setCurrentTextSize(textSize);
            MyApp.get().setCurrentStyletextSize(
                    textSize + 10);
        }

    }

    // Uses the same split as the span code. The strict comparison keeps the first of several
    // equally long words, and empty text returns "".
    public String getMaxLenWord() {
        String maxLenString = "";
        String content = styleTextView.getText().toString().trim();
        String regEx = "(\\r)|(\\s)|([,|.|;|?|:|!])";
        String[] str = content.split(regEx);
        for (int i = 0; i < str.length; i++) {
            if (maxLenString.length() < str[i].length()) {
                maxLenString = str[i];
            }
        }
        
        Log.v(TAG, "maxLenString:" + maxLenString);
        return maxLenString;
    }

    // A throwaway TextView supplies a paint with the size and the current typeface; without a
    // current font the exception is printed and the default typeface is used. The measured width
    // is cut to an int.
    public int getTextWidth(String text, float targetTextSize) {
        TextView textView = new TextView(mContext);
        textView.setText(text);
        if (maxLenWordstyleSpan != null
                && maxLenWordstyleSpan.getIsStyle()) {
            textView.setTextSize(targetTextSize + 10);
        } else {
            textView.setTextSize(targetTextSize);
        }
        textView.setLines(1);
        textView.setMaxLines(1);
        try {
            textView.setTypeface(MyApp.get().getCurrentFont().getTypeface());
        } catch (Exception e) {
            e.printStackTrace();
        }
        TextPaint paint = textView.getPaint();
        float len = paint.measureText(text);
        Log.v(TAG, "text :" + text + ",len:" + len + "textsize:"
                + targetTextSize);
        return (int) len;
    }

    // Side effects are intended: the size is applied to the real text view, MyApp and every span,
    // so the StaticLayout measures the styled spans at the probed size. Lines wrap at
    // maxEditTextWidth with spacing 1.0 plus 0 and include padding.
    public int getTextHeight(float textSize, int maxEditTextWidth) {

        styleTextView.setTextSize(textSize);

        MyApp.get().setCurrentTextSize(textSize);
        MyApp.get().setCurrentStyletextSize(textSize + 10);
        setStyleSize(textSize);

        TextPaint paint = styleTextView.getPaint();
        int height;
        try {
            StaticLayout layout = null;
            if (styleTextView.getEditableText() != null) {
                layout = new StaticLayout(styleTextView
                        .getEditableText(), paint,
                        maxEditTextWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.0F, 0.0F, true);
            } else {
                layout = new StaticLayout(styleTextView.getText(),
                        paint,
                        maxEditTextWidth, Layout.Alignment.ALIGN_NORMAL,
                        1.0F, 0.0F, true);
            }
            height = layout.getHeight();
        } catch (IndexOutOfBoundsException e) {
            // A layout that cannot be built counts as half the display width tall.
            height = Util.getDisplayWidth((Activity) mContext) / 2;
        }
        return height;
    }

    // Every span gets the base size as its default size and the base plus 10 as its style size: 30
    // gives 40.
    public void setStyleSize(float styleSize) {
        for (StyleBeanSpan styleSpan : styleBeanSpans) {
            styleSpan.setStyleSize(styleSize + 10);
            styleSpan.setDefaultSize(styleSize);
        }
        styleTextView.postInvalidate();
    }

    // Applies one colour, size and style colour to every span, with the style size again the
    // default plus 10; callers then re-set the text so the change shows.
    public void setStyle(int defaultColor, float defaultSize,
            int styleColor) {
        for (StyleBeanSpan styleSpan : styleBeanSpans) {
            styleSpan.setDefaultColor(defaultColor);
            styleSpan.setDefaultSize(defaultSize);
            styleSpan.setStyleColor(styleColor);
            styleSpan.setStyleSize(defaultSize + 10);
        }
        styleTextView.postInvalidate();
    }

    public void clearStyle() {
        // Replacing the text with its plain string removes every span.
        styleTextView.setText(styleTextView.getText().toString());
    }

    // Clears the text, caps the stored and shown size at 50, and 100 ms later the RESET_TEXT
    // message clears it again and refits the margins to the current theme.
    public void clearStyleAndText() {
        isNeedResetText = true;
        styleTextView.setText("");
        if (MyApp.get().getCurrentTextSize() > 50) {
            MyApp.get().setCurrentTextSize(50);
            styleTextView.setTextSize(50);
        }
        Message msg = new Message();
        msg.what = RESET_TEXT;
        handler.sendMessageDelayed(msg, 100);

    }

    // In big-text mode only the background's style colour changes; otherwise the text, hint and
    // stored colour change. Either way the spans are restyled and the text re-set.
    public void setTextColor(int color) {
        if (isSetBigTextColor) {

            MyApp.get().getCurrentBg().setStyleColor(color);
        } else {
            styleTextView.setTextColor(color);
            styleTextView.setHintTextColor(color);
            MyApp.get().setCurrentTextColor(color);
        }
        setStyle(MyApp.get().getCurrentTextColor(), MyApp
                .get().getCurrentTextSize(),
                MyApp.get().getCurrentBg().getStyleColor());
        restorSpan();
    }

    public boolean isSetBigTextColor() {
        return isSetBigTextColor;
    }

    public void setIsBigTextColor(boolean isSetBigTextColor) {
        this.isSetBigTextColor = isSetBigTextColor;
    }

    public interface OnEditBtnClickListener {
        void onEditBtnClick(MyTextView textView);
    }

    public interface OnWhichBtnClickListener {
        void onWhichBtnClick(MyTextView textView, int which);

    }

    public MyTextView getStyleTextView() {
        return styleTextView;
    }

    public boolean isNeedResizeText() {
        return isNeedResizeText;
    }

    public void setNeedResizeText(boolean isNeedResizeText) {
        this.isNeedResizeText = isNeedResizeText;
    }

    // Message codes for the handler below: STYLE_RESUME rebuilds the clickable spans, RESET_TEXT
    // clears the text and reapplies the margins.
    public final int STYLE_RESUME = 0;
    public final int RESET_TEXT = 2;

    // A no-argument Handler binds to the looper of the thread that constructs this view, so
    // messages run on that thread.
    public Handler handler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
            case STYLE_RESUME:
                onStyleFragmentResumed();
                break;
            case RESET_TEXT:
                styleTextView.setText("");
                updateMargins(MyApp.get().getCurrentBg());
                break;

            default:
                break;
            }
        }
    };

    long start;
    long end;
    int count = 0;
    boolean isNeedResetText = false;

}
