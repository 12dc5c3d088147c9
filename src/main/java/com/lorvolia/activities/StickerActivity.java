/*
 * Runs the sticker editing screen: a background image sits under an overlay of movable stickers,
 * which a static AvairyStickerManager keeps, with title, tip banner and bottom fragments around
 * it. onCreate builds the manager and the views, then either rebuilds stickers from the
 * StickerState held in MyApp or places the current text bitmap as a new sticker.
 * onSaveInstanceState writes every overlay highlight back into that StickerState, so the next
 * onCreate can rebuild them. To save or share, the overlay is drawn onto a scaled copy of the
 * background, with a capture of the container as the fallback. Opening the bottom tool fragment
 * switches to fullscreen and sets isBottomtoolOpend; popping it clears that flag.
 */
package com.lorvolia.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Rect;
import android.graphics.RectF;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.aviary.AvairyStickerManager;
import com.lorvolia.aviary.DrawableHighlightView;
import com.lorvolia.aviary.ImageViewDrawableOverlay;
import com.lorvolia.fragment.AdsFragment;
import com.lorvolia.fragment.BottomStickerToolFragment;
import com.lorvolia.fragment.StickerFragment;
import com.lorvolia.fragment.StickerTopTitileFragment;
import com.lorvolia.plugin.library.to.StickerEntity;
import com.lorvolia.shapesticker.AddShapeActivity;
import com.lorvolia.track.StickerState;
import com.lorvolia.track.StickerTrack;
import com.lorvolia.utils.ActivateUtil;
import com.lorvolia.utils.AppStorage;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.NetworkUtils;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.Util;
import com.google.ads.AdRequest;
import com.google.ads.InterstitialAd;

import java.io.File;

import net.elnevio.image.ElnevioImage;

public class StickerActivity extends FragmentActivity
{
    public static final String TAG = StickerActivity.class.getSimpleName();
    private static final int MENU_SESTTINGS = 0;
    private static final int MENU_GALLERY = 1;
    private static final int REQUEST_CODE_PAID = 1;
    /**
     * Request code for AddShapeActivity; its result carries a "path" extra that becomes a shape
     * sticker in onActivityResult.
     */
    private static final int SHAPE_COMPLETE = 10;
    private static final int DIALOG_PRO = 1;

    private ViewGroup mDrawingViewContainer;
    private ImageView ivBg;
    private RelativeLayout ivContainer;
    /**
     * Set only when saveViewShot succeeds and returned by getSaveFilePath, so it stays null until
     * a save works.
     */
    private String tempSavedFile;
    /**
     * True while the bottom tool fragment is shown in fullscreen. hideTitleAndSatusBar sets it,
     * ShowTitleAndSatusBar clears it, and onResume uses it to hide the bars again.
     */
    private boolean isBottomtoolOpend;
    /**
     * Taken from the "isSetSelfBg" intent extra; when true the watermark mark is hidden as it is
     * for paid users.
     */
    public boolean isSetSelfBg;
    public FrameLayout topTitleLayout;
    private FrameLayout tipsBannerLayout;
    private FrameLayout bottomLayout;
    /**
     * Ratio of background bitmap width to display width, written by both saveViewShot and
     * getReultBitmap before they draw the overlay.
     */
    private float scale;

    private StickerTopTitileFragment topTitleFragment;
    private AdsFragment topTipFragment;
    private StickerFragment stickerFragment;
    private StickerActivity stickerActivity;
    /**
     * Static, so one tool fragment instance outlives this activity and both
     * switchToStickerToolFragment methods reuse it.
     */
    private static BottomStickerToolFragment stickToolFragment;
    /**
     * Static manager of the sticker overlay. onCreate creates it, checkAvairy replaces it when its
     * panel or image view is missing, and onDestroy disposes it only when isNeedDestory is set.
     */
    public static AvairyStickerManager mFilterManager;
    /**
     * This class only reads it: onDestroy clears the saved tracks, bitmaps and manager only when
     * it is true, and otherwise leaves them for the next instance.
     */
    public static boolean isNeedDestory;
    public static Bitmap takedBitmap;

    private boolean isPro = false;// 是否是pro版 如果是 则不显示广告
    private boolean isShow = false;// 此活动是否显示过广告
    private InterstitialAd interstitial;// 插屏广告

    private String adKey = "YOUR_AD_UNIT_ID";

    /**
     * Shows the interstitial only when it has loaded, this activity has not shown it yet, the user
     * is not pro, and MyApp records no earlier interstitial. Showing sets both the per-activity
     * flag and the app-wide flag, so a second call from this or any later instance returns false
     * while the MyApp flag stays set. Returns true only when show() was called.
     */
    public boolean displayInterstitial()
    {
        boolean ret = true;
        LOG.dev("zsw", "to display");
        LOG.dev("isPro", isPro + "");
        LOG.dev("isShow", isShow + "");
        // interstitial is created in initInterstitialAd, so this needs onCreate to have run first.
        LOG.dev("isReady", interstitial.isReady() + "");
        if (!interstitial.isReady() || isShow || isPro
                || MyApp.get().isHasShowInterstitialAd())
        {
            ret = false;
        }
        else
        {
            interstitial.show();
            LOG.dev("zsw", "displaying");
            StatUtils.onInterstitialShow(this);
            isShow = true;
            MyApp.get().setHasShowInterstitialAd(true);
        }

        return ret;
    }

    /**
     * Starts loading the interstitial at once so it may be ready by the time onFinishBtnClick asks
     * for it.
     */
    private void initInterstitialAd()
    {
        // Create the interstitial.
        interstitial = new InterstitialAd(this, adKey);

        // Create ad request.
        AdRequest adRequest = new AdRequest();
        // Begin loading your interstitial.
        interstitial.loadAd(adRequest);

        // Pro status needs both a paid activation and a live network; a paid user who is offline
        // keeps isPro false.
        if (ActivateUtil.isProPaid(this) && NetworkUtils.isNetworkConnected(this))
        {
            isPro = true;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        LOG.dev(TAG, "onCreate");
        super.onCreate(savedInstanceState);
        // MyApp state is restored before any view is built, because the background bitmap and
        // sticker tracks read below come from it.
        MyApp.get().restoreInstanceState(savedInstanceState);
        // The Android framework requires window features to be requested before setContentView, or
        // it throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_sticker);
        initInterstitialAd();
        isSetSelfBg = getIntent().getBooleanExtra("isSetSelfBg", false);

        LOG.dev(TAG, "oncreate sticker activity");
        // The manager must exist before setStickerViews, which calls mFilterManager.activateEffect
        // on the drawing container.
        initAvairy();

        setStickerViews();

        // Saved tracks already include any text sticker, so the text bitmap is added fresh only
        // when no tracks exist; this keeps it from appearing twice.
        if (MyApp.get().getStickerState() != null && MyApp.get().getStickerState().tracks.size() > 0)
        {
            LOG.dev(TAG, "restoreStickerState");
            restoreStickerState();
        }
        else
        {
            if (MyApp.get().getTextBmp() != null)
            {
                addTextSticker();
            }
        }

        // The three fragments are placed only on a fresh start or when the bundle lacks a
        // "stickerState" entry; commitAllowingStateLoss lets the commit go ahead even after state
        // was saved.
        if (savedInstanceState == null || !savedInstanceState.containsKey("stickerState"))
        {
            getSupportFragmentManager().beginTransaction().replace(R.id.topTitle, topTitleFragment)
                    .replace(R.id.tipBanner, topTipFragment)
                    .replace(R.id.fragment, stickerFragment).commitAllowingStateLoss();
        }
        else
        {
            // The restored title fragment is the attached one, so the save path is read from it.
            topTitleFragment = (StickerTopTitileFragment) getSupportFragmentManager().findFragmentById(R.id.topTitle);
        }

        LOG.dev(TAG, "stickeracitivity on create textbitmap:" + MyApp.get().getTextBmp());

        // A non-empty "title" extra opens the bottom tool straight away with that store selected.
        String title = getIntent().getStringExtra("title");
        if (title != null && !title.equals(""))
        {
            switchToStickerToolFragment(title);
            StatUtils.onOpenStickerTool(this);
        }
        // Registered here and removed in onDestroy.
        ActivityController.add(this);
        stickerActivity = this;
    }

    @Override
    protected void onResume()
    {
        LOG.dev(TAG, "sticker onresume");
        super.onResume();
        MyApp.get().setInStickerActivity(true);
        StatUtils.onResume(this);
        // Puts back fullscreen and the hidden bars when the tool fragment was open before the
        // pause.
        if (isBottomtoolOpend)
        {
            hideTitleAndSatusBar();
        }
    }

    @Override
    protected void onPause()
    {
        super.onPause();
        StatUtils.onPause(this);
    }

    /**
     * Teardown happens after super.onDestroy. One outer try surrounds it, so an exception in the
     * isNeedDestory branch skips the view cleanup after it.
     */
    @Override
    protected void onDestroy()
    {
        ActivityController.remove(this);
        super.onDestroy();
        try
        {

            // Only with isNeedDestory are the shared tracks, MyApp bitmaps and the static manager
            // released; otherwise they stay for a later StickerActivity.
            if (isNeedDestory)
            {
                LOG.dev(TAG, "StickerActivity ondestory");
                MyApp.get().getStickerState().tracks.clear();
                MyApp.get().recycleBitmap();

                if (mFilterManager != null && mFilterManager.isOpened())
                {
                    if (mFilterManager.getCurrentPanel() != null)
                    {
                        mFilterManager.getCurrentPanel().clearAllStickers();
                        mFilterManager.getCurrentPanel().destroy();
                    }
                    mFilterManager.dispose();
                    mFilterManager = null;
                }
            }
            else
            {
                LOG.dev(TAG, "StickerActivity no ondestory");
            }
            ivBg.setImageBitmap(null);
            ivBg = null;
            // 加了 try catch 防止空指针
            try
            {
                mDrawingViewContainer.removeAllViews();
                mDrawingViewContainer = null;
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
            try
            {
                ivContainer.removeAllViews();
                ivContainer = null;
                // Every file in the temp save directory is deleted, which includes the file
                // saveViewShot wrote to tempSavedFile.
                AppStorage.deleteAllFile(new File(AppStorage.getTempSaveDir()));
            }
            catch (Exception e)
            {
                e.printStackTrace();
            }
        }
        catch (Exception e)
        {
            e.printStackTrace();
        }
        System.gc();
        System.gc();

    }

    /**
     * Finds the layout views, sizes the banner, bottom area and watermark for the screen, attaches
     * the overlay to the drawing container and creates the three fragments that onCreate commits.
     */
    private void setStickerViews()
    {
        topTitleLayout = (FrameLayout) findViewById(R.id.topTitle);
        tipsBannerLayout = (FrameLayout) findViewById(R.id.tipBanner);
        int disPlayHeight = Util.getDisplayHeight(this);// 屏幕高度
        int disPlayWeidth = Util.getDisplayWidth(this);
        // The tip banner is hidden on screens 480 pixels high or less and on exactly 960 by 640.
        // For example a 480x320 screen hides it, while 1280x720 keeps it.
        if (disPlayHeight <= 480 || (disPlayHeight == 960 && disPlayWeidth == 640))
        {
            tipsBannerLayout.setVisibility(View.GONE);
        }
        bottomLayout = (FrameLayout) findViewById(R.id.fragment);
        // On screens 320 pixels high or less, a top margin of -22 pulls the bottom fragment area
        // upward.
        if (Util.getDisplayHeight(this) <= 320)
        {
            RelativeLayout.LayoutParams params = (RelativeLayout.LayoutParams) bottomLayout
                    .getLayoutParams();
            params.setMargins(0, -22, 0, 0);
            bottomLayout.setLayoutParams(params);
        }

        ivContainer = (RelativeLayout) findViewById(R.id.ivContainer);
        ivBg = (ImageView) findViewById(R.id.ivBg);
        mDrawingViewContainer = (ViewGroup) findViewById(R.id.drawing_view_container);
        // setBackgroud ignores null, so the layout's own image stays when MyApp holds no
        // background.
        setBackgroud(MyApp.get().getBgBitMap());
        topTitleFragment = new StickerTopTitileFragment();
        topTipFragment = (AdsFragment) Fragment.instantiate(this, AdsFragment.class.getName());
        stickerFragment = (StickerFragment) Fragment
                .instantiate(this, StickerFragment.class.getName());

        // Needs mDrawingViewContainer found above; the overlay that saveViewShot later looks up by
        // R.id.overlay lives inside this container.
        mFilterManager.activateEffect(mDrawingViewContainer);

        ImageView mark = (ImageView) findViewById(R.id.mark);

        // The watermark is hidden for paid users or a self-chosen background. Otherwise it is
        // sized against a 612-pixel-wide base: on a 1080-wide screen scaleRate is 1.7647, giving
        // 240 by 52 pixels.
        if (ActivateUtil.isProPaid(this) || isSetSelfBg)
        {
            mark.setVisibility(View.INVISIBLE);
        }
        else
        {
            int displayWidth = Util.getDisplayWidth(this);
            RelativeLayout.LayoutParams markParams = (RelativeLayout.LayoutParams) mark.getLayoutParams();

            float scaleRate = (float) displayWidth / 612;
            markParams.width = (int) (136 * scaleRate);
            markParams.height = (int) (30 * scaleRate);

            mark.setLayoutParams(markParams);

            mark.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // Tapping the watermark opens the upgrade dialog.
                    ActivateUtil.showUpgradeDialog(StickerActivity.this,
                            R.string.upgrade_pro_content);
                }
            });
        }
    }

    private void initAvairy()
    {
        mFilterManager = new AvairyStickerManager(this);
    }

    /**
     * Rebuilds and reattaches the manager when it, its current panel or the panel's image view is
     * missing, then deselects any highlight. Every sticker adder and onFinishBtnClick call it
     * first.
     */
    public void checkAvairy()
    {
        if (mFilterManager == null || mFilterManager.getCurrentPanel() == null
                || mFilterManager.getCurrentPanel().mImageView == null)
        {
            initAvairy();
            mFilterManager.activateEffect(mDrawingViewContainer);
            LOG.dev(TAG, "checkAviary");
        }

        if (mFilterManager != null
                && (mFilterManager.getCurrentPanel() != null && mFilterManager.getCurrentPanel().mImageView != null))
        {
            mFilterManager.getCurrentPanel().mImageView.setSelectedHighlightView(null);
        }
    }

    /**
     * Only the settings entry is added, as a submenu with MENU_SESTTINGS as both id and order.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu menu)
    {
        boolean supRetVal = super.onCreateOptionsMenu(menu);
        menu.addSubMenu(0, MENU_SESTTINGS, MENU_SESTTINGS,
                getResources().getString(R.string.menu_settings));
        return supRetVal;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem menuItem)
    {
        // super is called first and its result is returned whether or not this switch handled the
        // item.
        boolean supRetVal = super.onOptionsItemSelected(menuItem);
        switch (menuItem.getItemId())
        {
            case MENU_SESTTINGS:
                startActivity(new Intent(this, SettingActivity.class));
                break;
            case MENU_GALLERY:
                ElnevioImage.showSavedPics(this, AppStorage.GetMyFileDir());
                break;
            default:
                break;
        }
        return supRetVal;
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event)
    {
        // Back is consumed here and never passed to super.
        boolean ret = true;
        Log.v(TAG, "onKeyDown");
        switch (keyCode)
        {
            // With a back-stack entry, back pops the bottom tool fragment and restores the title,
            // banner and status bar; with none, the activity finishes.
            case KeyEvent.KEYCODE_BACK:
                if (getSupportFragmentManager().getBackStackEntryCount() >= 1)
                {
                    getSupportFragmentManager().popBackStack();
                    ShowTitleAndSatusBar();
                }
                else
                {
                    finish();
                }
                break;
            default:
                ret = super.onKeyDown(keyCode, event);
        }
        return ret;
    }

    public void onBackPressed()
    {
        super.onBackPressed();
        Log.v(TAG, "onBackPressed");
    }

    /**
     * Unlike the titled version, this one leaves fullscreen and isBottomtoolOpend alone, and each
     * call adds one more back-stack entry.
     */
    public void switchToStickerToolFragment()
    {
        if (stickToolFragment == null)
            stickToolFragment = (BottomStickerToolFragment) Fragment.instantiate(this,
                    BottomStickerToolFragment.class.getName());
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_down_in_long, R.anim.push_down_out,
                R.anim.push_down_in, R.anim.push_down_out);
        transaction.replace(R.id.fragment, stickToolFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    /**
     * Hides the bars and opens the bottom tool fragment, choosing a store when a title is given.
     */
    public void switchToStickerToolFragment(String title)
    {
        LOG.dev(TAG, "is show" + isBottomtoolOpend);
        // Read before hideTitleAndSatusBar, because that call sets isBottomtoolOpend to true and
        // would hide whether the tool was already open.
        boolean wasOpen = isBottomtoolOpend;
        hideTitleAndSatusBar();
        // If the tool was already open, only the store selection changes, and only for a non-empty
        // title. No second back-stack entry is added.
        if (wasOpen && stickToolFragment != null)
        {
            if (title != null && !title.equals(""))
            {
                stickToolFragment.setStoreOpen(title);
            }
            LOG.dev(TAG, "already show ");
            return;
        }

        if (stickToolFragment == null)
        {
            stickToolFragment = (BottomStickerToolFragment) Fragment.instantiate(this,
                    BottomStickerToolFragment.class.getName());
        }

        // On first open, a null title leaves the store choice untouched, while an empty string is
        // still passed to setStoreOpen.
        if (title != null)
        {
            stickToolFragment.setStoreOpen(title);
        }

        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
        transaction.setCustomAnimations(R.anim.push_down_in_long, R.anim.push_down_out,
                R.anim.push_down_in, R.anim.push_down_out);
        transaction.replace(R.id.fragment, stickToolFragment);
        transaction.addToBackStack(null);
        transaction.commitAllowingStateLoss();
    }

    private void setBackgroud(Bitmap src)
    {
        if (src != null)
        {
            ivBg.setImageBitmap(src);
        }
    }

    /**
     * setIntent is not called, so getIntent still returns the first intent; a null title just
     * opens the tool.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        String title = intent.getStringExtra("title");
        switchToStickerToolFragment(title);
    }

    /**
     * Deselects stickers, starts ShareActivity with the path taken from the top title fragment
     * under the photo_path string as extra key, then tries the interstitial.
     */
    public void onFinishBtnClick()
    {
        checkAvairy();
        mFilterManager.getCurrentPanel().mImageView.setSelectedHighlightView(null);
        Intent intent = new Intent(this, ShareActivity.class);
        intent.putExtra(getString(R.string.photo_path), topTitleFragment.getSavedFilePath());

        startActivity(intent);
        displayInterstitial();
    }

    /**
     * When the overlay exists, the shared track list is rebuilt from the current highlights;
     * otherwise the earlier tracks are saved unchanged.
     */
    protected void onSaveInstanceState(Bundle outState)
    {
        LOG.dev(TAG, "StickerAct,onSaveInstanceState");
        if (mFilterManager != null && mFilterManager.getCurrentPanel() != null
                && mFilterManager.getCurrentPanel().mImageView != null)
        {
            MyApp.get().getStickerState().tracks.clear();
            int cnt = mFilterManager.getCurrentPanel().mImageView.getHighlightCount();
            for (int i = 0; i < cnt; i++)
            {
                DrawableHighlightView hv = mFilterManager.getCurrentPanel().mImageView
                        .getHighlightViewAt(i);
                StickerTrack track;
                // A StickerEntity tag marks an image sticker. Any other highlight is saved with a
                // null entity, which restoreStickerState rebuilds from the text bitmap.
                if (hv.getTag() != null && hv.getTag() instanceof StickerEntity)
                {
                    LOG.dev(TAG, "StickerAct,onSaveInstanceState  image sticker");
                    // Matrices and rects are copied with their copy constructors so later edits to
                    // the highlight do not change the saved track.
                    track = new StickerTrack((StickerEntity) hv.getTag(),
                            new Matrix(hv.getMatrix()),
                            hv.getRotation(),
                            new Matrix(hv.getRotationMatrix()),
                            new RectF(hv.getCropRectF()),
                            new RectF(
                                    hv.getDrawRect()));
                }
                else
                {
                    LOG.dev(TAG, "StickerAct,onSaveInstanceState  text sticker");
                    track = new StickerTrack(null, new Matrix(hv.getMatrix()), hv.getRotation(),
                            new Matrix(
                                    hv.getRotationMatrix()), new RectF(hv.getCropRectF()),
                            new RectF(hv.getDrawRect()));
                }
                MyApp.get().getStickerState().tracks.add(track);
            }
        }
        // MyApp writes its state, tracks included, into the bundle before super saves the
        // fragments.
        MyApp.get().saveInstanceState(outState, true);
        super.onSaveInstanceState(outState);
    }

    /**
     * Renders stickers over the background, writes the result to a temp file and records its path
     * in tempSavedFile. Returns true only when the bitmap was saved; a failed save shows a toast.
     */
    public boolean saveViewShot()
    {
        boolean result = false;
        Bitmap bp = null;
        try
        {
            // copy makes a mutable ARGB_8888 bitmap the Canvas can draw on. A null background
            // throws here, which leaves bp null and leads to the fallback.
            bp = MyApp.get().getBgBitMap().copy(Bitmap.Config.ARGB_8888, true);
            final Canvas canvas = new Canvas(bp);
            final Matrix matrix = new Matrix();
            // Sticker coordinates are in screen pixels, so they are scaled up to the bitmap's
            // width. For example, a 1080-wide background on a 720-wide screen gives scale 1.5.
            // getReultBitmap sets this field the same way.
            scale = bp.getWidth()
                    / (float) Util.getDisplayWidth(this);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);
            ImageViewDrawableOverlay stickerContent = (ImageViewDrawableOverlay) mDrawingViewContainer
                    .findViewById(R.id.overlay);
            // onDraw is called directly so only the overlay's stickers are drawn, on top of the
            // full-size background.
            stickerContent.onDraw(canvas);
        }
        catch (Exception e)
        {
            LOG.dev(TAG, "saveViewShot", e);
        }

        Exception failure;
        if (bp == null)
        {
            try
            {
                // The fallback captures the container as a square whose side is its width.
                bp = Bitmap.createBitmap(ivContainer.getWidth(),
                        ivContainer.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bp);
                ivContainer.draw(canvas);
            }
            catch (Exception ex)
            {
                try
                {
                    LOG.dev(TAG, "saveViewShot", ex);
                }
                catch (Exception innerEx)
                {
                    failure = innerEx;
                    LOG.dev(TAG, "saveViewShot", failure);
                    return result;
                }
            }
        }
        try
        {
            // On success the path is kept for getSaveFilePath.
            String filePath = AppStorage.getTempSaveFile().getAbsolutePath();
            if (bp != null && AppStorage.saveBitmap(bp, filePath))
            {
                tempSavedFile = filePath;
                return true;
            }
            else
            {
                Toast.makeText(getApplicationContext(),
                        "Save image failed, please try again later.", Toast.LENGTH_SHORT).show();
                return result;
            }
        }
        catch (Exception ex)
        {
            failure = ex;
        }
        LOG.dev(TAG, "saveViewShot", failure);
        return result;
    }

    /**
     * Draws the stickers onto a full-size copy of the background, scaled up as saveViewShot does.
     * It falls back to the same square container capture.
     */
    public Bitmap getReultBitmap()
    {
        Bitmap bp = null;
        try
        {
            bp = MyApp.get().getBgBitMap().copy(Bitmap.Config.ARGB_8888, true);
            Canvas canvas = new Canvas(bp);
            Matrix matrix = new Matrix();
            scale = bp.getWidth() / (float) Util.getDisplayWidth(this);
            matrix.postScale(scale, scale);
            canvas.setMatrix(matrix);
            ImageViewDrawableOverlay stickerContent = (ImageViewDrawableOverlay) mDrawingViewContainer
                    .findViewById(R.id.overlay);
            stickerContent.onDraw(canvas);
        }
        catch (Exception e)
        {
            LOG.dev(TAG, "saveViewShot", e);
        }

        if (bp == null)
        {
            try
            {
                bp = Bitmap.createBitmap(ivContainer.getWidth(),
                        ivContainer.getWidth(), Bitmap.Config.ARGB_8888);
                Canvas canvas = new Canvas(bp);
                ivContainer.draw(canvas);
            }
            catch (Exception e)
            {
                LOG.dev(TAG, "saveViewShot", e);
            }
        }
        // Returns null when both the scaled render and the container capture fail, so callers must
        // check.
        return bp;
    }

    /**
     * Posts placement of MyApp's text bitmap as a sticker, at the edit rect of the current
     * background.
     */
    private void addTextSticker()
    {

        mFilterManager.getCurrentPanel().mImageView.postInvalidate();
        mFilterManager.getCurrentPanel().mImageView.post(new Runnable()
        {

            @Override
            public void run()
            {
                mFilterManager.getCurrentPanel().mImageView.bringToFront();
                Rect rect = Util.getEditRectFromBgBean(StickerActivity.this, MyApp.get()
                        .getCurrentBg());

                TextView styleTextView = null;
                // When LauncherActivity's style editor has a text view whose left edge differs
                // from the rect, the sticker starts at that view's left and top.
                if (LauncherActivity.customWriteView != null)
                {
                    styleTextView = LauncherActivity.customWriteView.getStyleTextView();// 得到样式编辑框
                }

                if (styleTextView != null)// 如果编辑框不等于null的时候，
                {
                    if (rect.left != styleTextView.getLeft())
                    {
                        rect.left = styleTextView.getLeft();// 得到style的最左边距离值 并赋值给rect

                        rect.top = styleTextView.getTop();
                    }
                }
                // A rect with no width is centered across the screen: on a 720-wide display a
                // 300-wide text bitmap gets left 210 and right 510.
                if (rect.right == rect.left)
                {
                    rect.left = (Util.getDisplayWidth(StickerActivity.this) - MyApp.get()
                            .getTextBmp().getWidth()) / 2;
                    LOG.dev(TAG,
                            "rect.left:" + rect.left + "textbmpwidth:"
                                    + MyApp.get().getTextBmp().getWidth());

                }
                rect.right = rect.left + MyApp.get().getTextBmp().getWidth();
                rect.bottom = rect.top + MyApp.get().getTextBmp().getHeight();
                // The null entity marks this as a text sticker, the same case onSaveInstanceState
                // saves without an entity.
                mFilterManager.getCurrentPanel().addImageSticker(rect,
                        MyApp.get().getTextBmp(), true, true, false, null);
            }
        });
    }

    /**
     * Adds a shape sticker from an image file, once the limit check passes.
     */
    public void addShapeSticker(final String path)
    {
        checkAvairy();

        if (mFilterManager != null && mFilterManager.getCurrentPanel() != null
                && mFilterManager.getCurrentPanel().mImageView != null)
        {
            LOG.dev(TAG, "sticker size:"
                    + mFilterManager.getCurrentPanel().mImageView.mOverlayViews.size());
            // Both the live overlay count and the saved track count are capped at 8; reaching
            // either shows a toast and adds nothing.
            if (mFilterManager.getCurrentPanel().mImageView.mOverlayViews.size() >= 8)
            {
                Toast.makeText(getApplicationContext(), R.string.toast_add_too_many_sticker,
                        Toast.LENGTH_LONG).show();
            }
            else if (MyApp.get().getStickerState() != null
                    && MyApp.get().getStickerState().tracks.size() >= 8)
            {
                Toast.makeText(getApplicationContext(), R.string.toast_add_too_many_sticker,
                        Toast.LENGTH_LONG).show();

            }
            else
            {
                mFilterManager.getCurrentPanel().mImageView.postInvalidate();
                mFilterManager.getCurrentPanel().mImageView.post(new Runnable()
                {

                    @Override
                    public void run()
                    {
                        // A null or empty path is checked only inside the runnable, so the
                        // invalidate above still happens.
                        if (path == null || path.equals(""))
                        {
                            return;
                        }
                        Bitmap bitmap = BitmapFactory.decodeFile(path);
                        // The entity records the app package and a file URI built from the path,
                        // so the sticker can be saved and restored with its tag.
                        mFilterManager.getCurrentPanel().addImageSticker(
                                mFilterManager.getCurrentPanel().getShapeRectf(),
                                bitmap, true, true, true,
                                new StickerEntity(getPackageName(), "file://" + path, 300, 300));
                    }
                });
            }

        }
    }

    // 添加选中的贴纸
    public void addSticker(final StickerEntity stickerEntity)
    {
        checkAvairy();

        if (mFilterManager != null && mFilterManager.getCurrentPanel() != null
                && mFilterManager.getCurrentPanel().mImageView != null)
        {
            if (mFilterManager.getCurrentPanel().mImageView.mOverlayViews.size() >= 8)
            {
                Toast.makeText(getApplicationContext(), R.string.toast_add_too_many_sticker,
                        Toast.LENGTH_LONG).show();
            }
            else
            {
                mFilterManager.getCurrentPanel().mImageView.postInvalidate();
                mFilterManager.getCurrentPanel().mImageView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mFilterManager.getCurrentPanel().mImageView.bringToFront();
                        Bitmap bitmap = stickerEntity.getBitmap();
                        LOG.dev("tess",
                                "sticker size:"
                                        + mFilterManager.getCurrentPanel().mImageView.mOverlayViews
                                                .size() + "bitmap:" + bitmap);
                        if (bitmap != null)
                        {
                            mFilterManager.getCurrentPanel().addImageSticker(
                                    mFilterManager.getCurrentPanel().getDefaultRectf(),
                                    bitmap, true, true, true, stickerEntity);
                        }
                    }
                });
            }

        }
    }

    /**
     * Null until saveViewShot has succeeded.
     */
    public String getSaveFilePath()
    {
        return tempSavedFile;
    }

    /**
     * Deselects stickers, captures the container as a square and keeps it in MyApp. If the capture
     * throws, the preview already held by MyApp is returned, which may be null.
     */
    public Bitmap getPreviewBitmap()
    {
        mFilterManager.getCurrentPanel().mImageView.setSelectedHighlightView(null);
        try
        {
            Bitmap bp = Bitmap.createBitmap(ivContainer.getWidth(),
                    ivContainer.getWidth(), Bitmap.Config.ARGB_8888);
            Canvas canvas = new Canvas(bp);
            ivContainer.draw(canvas);
            if (bp != null)
            {
                MyApp.get().setPreviewBmp(bp);
            }
            else
            {
                LOG.dev(TAG, "null");
            }

        }
        catch (Exception e)
        {
            LOG.dev(TAG, "getPreviewBitmap,Error:" + e.getMessage());
        }
        LOG.dev(TAG, "bitmap:" + MyApp.get().getPreviewBmp());
        return MyApp.get().getPreviewBmp();
    }

    /**
     * Posts one runnable per saved track. Runnables posted to the same view run in the order they
     * were posted, so stickers come back in saved order, each with its matrix and rects from the
     * track.
     */
    private void restoreStickerState()
    {
        checkAvairy();
        LOG.dev(TAG, "restoreStickerState1");
        LOG.dev(TAG, "text bitmap:" + MyApp.get().getTextBmp());
        LOG.dev(TAG, "sticker size:"
                + mFilterManager.getCurrentPanel().mImageView.mOverlayViews.size());
        StickerState stickerState = MyApp.get().getStickerState();
        for (int i = 0; i < stickerState.tracks.size(); i++)
        {
            // Copied into a final local so each posted runnable keeps its own track.
            final StickerTrack track = stickerState.tracks.get(i);
            if (track.stickerBean != null)
            {
                mFilterManager.getCurrentPanel().mImageView.postInvalidate();
                mFilterManager.getCurrentPanel().mImageView.post(new Runnable()
                {
                    @Override
                    public void run()
                    {
                        mFilterManager.getCurrentPanel().mImageView.bringToFront();
                        Bitmap bitmap = track.stickerBean.getBitmap();
                        if (bitmap != null)
                        {
                            mFilterManager.getCurrentPanel().addAndRestoreSticker(
                                    mFilterManager.getCurrentPanel().getDefaultRectf(),
                                    bitmap, true, true, track.stickerBean, track);
                        }
                        LOG.dev(TAG, "sticker size:"
                                + mFilterManager.getCurrentPanel().mImageView.mOverlayViews.size());
                    }
                });
            }
            else
            {
                // A text track is skipped when no text bitmap exists; otherwise it is sized to the
                // bitmap at the edit rect's top-left.
                if (MyApp.get().getTextBmp() != null)
                {
                    mFilterManager.getCurrentPanel().mImageView.postInvalidate();
                    mFilterManager.getCurrentPanel().mImageView.post(new Runnable()
                    {
                        @Override
                        public void run()
                        {
                            LOG.dev(TAG, "stickerBean==null");
                            mFilterManager.getCurrentPanel().mImageView.bringToFront();
                            Rect rect = Util.getEditRectFromBgBean(StickerActivity.this, MyApp
                                    .get().getCurrentBg());
                            rect.right = rect.left + MyApp.get().getTextBmp().getWidth();
                            rect.bottom = rect.top + MyApp.get().getTextBmp().getHeight();
                            mFilterManager.getCurrentPanel().addAndRestoreSticker(rect,
                                    MyApp.get().getTextBmp(), true, false,
                                    null, track);
                        }
                    });
                }
            }
        }
    }

    /**
     * Only DIALOG_PRO builds a dialog, and it reads title, message and packageName from args, so
     * args must be non-null for that id. Other ids return null.
     */
    @Override
    protected Dialog onCreateDialog(int id, Bundle args)
    {
        Dialog dialog = null;
        switch (id)
        {
            case DIALOG_PRO:
                AlertDialog.Builder builder = new AlertDialog.Builder(this);
                String title = args.getString("title");
                String message = args.getString("message");
                final String packageName = args.getString("packageName");
                builder.setTitle(title).setMessage(message).setNegativeButton("Cancel", null)
                        .setPositiveButton("Activate", new DialogInterface.OnClickListener()
                        {
                            @Override
                            public void onClick(DialogInterface dialog, int which)
                            {
                                goActivatePlugin(packageName);
                            }
                        });

                dialog = builder.create();
                break;
            default:
                break;
        }
        return dialog;
    }

    /**
     * Sends the activation action to the named package only. startActivityForResult throws when no
     * activity there matches; that is caught and logged.
     */
    public void goActivatePlugin(String packageName)
    {
        try
        {
            Intent intent = new Intent();
            intent.setAction("com.lorvolia.plugin.action.ACTIVATE");
            intent.setPackage(packageName);
            startActivityForResult(intent, REQUEST_CODE_PAID);
        }
        catch (Exception e)
        {
            LOG.dev(TAG, "", e);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        LOG.dev(TAG, "resultCode:" + resultCode + ",data:" + data);
        // Results other than RESULT_OK are ignored. A REQUEST_CODE_PAID result falls to the
        // default case and does nothing.
        if (resultCode == Activity.RESULT_OK)
            switch (requestCode)
            {
                case SHAPE_COMPLETE:
                    if (data != null)
                    {
                        String path = data.getStringExtra("path");
                        addShapeSticker(path);
                    }
                    break;

                // Picking or taking a photo leads to AddShapeActivity; its SHAPE_COMPLETE result
                // then adds the shape sticker.
                case Util.REQUEST_PICK_PHOTO:
                case Util.REQUEST_TAKE_PHOTO:

                    if (requestCode == Util.REQUEST_PICK_PHOTO)
                    {
                        if (data != null)
                        {
                            Uri uri = data.getData();
                            Intent intent = new Intent(this, AddShapeActivity.class);
                            intent.putExtra("uri", uri);
                            startActivityForResult(intent, SHAPE_COMPLETE);
                        }
                    }
                    else
                    {
                        // Camera results carry no data, so the uri is built from the camera save
                        // file.
                        Uri uri = Uri.fromFile(AppStorage.getCameraSaveFile());
                        Intent intent = new Intent(this, AddShapeActivity.class);
                        intent.putExtra("uri", uri);
                        startActivityForResult(intent, SHAPE_COMPLETE);
                    }
                    break;

                default:
                    break;
            }
    }

    /**
     * Unlike the back key, this pops without restoring the title bar, banner or isBottomtoolOpend.
     */
    public void PopBack()
    {
        if (getSupportFragmentManager().getBackStackEntryCount() >= 1)
        {
            Log.v(TAG, "popBack");
            getSupportFragmentManager().popBackStack();
        }
    }

    /**
     * Enters fullscreen, hides the title and banner, and marks the tool as open for onResume.
     */
    public void hideTitleAndSatusBar()
    {
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topTitleLayout.setVisibility(View.GONE);
        tipsBannerLayout.setVisibility(View.GONE);
        isBottomtoolOpend = true;
    }

    public void ShowTitleAndSatusBar()
    {
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN);
        topTitleLayout.setVisibility(View.VISIBLE);
        int disPlayHeight = Util.getDisplayHeight(this);// 屏幕高度
        int disPlayWeidth = Util.getDisplayWidth(this);
        // Uses the same screen-size rule as setStickerViews, so the banner comes back only where
        // it was shown at first.
        if (disPlayHeight <= 480 || (disPlayHeight == 960 && disPlayWeidth == 640))
        {
            tipsBannerLayout.setVisibility(View.GONE);
        }
        else
        {
            tipsBannerLayout.setVisibility(View.VISIBLE);
        }
        isBottomtoolOpend = false;
    }

    /**
     * Returns the instance set at the end of onCreate, and null before that.
     */
    public StickerActivity getStickerActivity()
    {
        return stickerActivity;
    }
}
