/*
 * MyApp is the application object that holds the text editor's shared working state: current font,
 * background theme, text color and size, the rendered text and preview bitmaps, and the text and
 * sticker track state, reachable from any screen through the static get(). onCreate stores the
 * singleton, loads local plugin data, registers a screen-on receiver, records the install time on
 * first launch and starts loading sayings on a background thread. Screens pass their Bundle to
 * saveInstanceState and restoreInstanceState so the state survives recreation, and call onDestroy
 * to reset the editing choices. A private "plugin" preferences file backs the persisted counters,
 * flags, timestamps and last locale.
 */
package com.lorvolia;

import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;

import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.data.DataCenter;
import com.lorvolia.data.SayingDbInfo;
import com.lorvolia.data.SymbolGroup;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.ThemeEntity;
import com.lorvolia.push.ScreenONReceiver;
import com.lorvolia.track.StickerState;
import com.lorvolia.track.TextState;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.SayingUtil;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.utils.TextCutieConstants;
import com.lorvolia.utils.Util;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class MyApp extends BaseApp implements TextCutieConstants {
    public static final String TAG = MyApp.class.getSimpleName();
    /**
     * Handler() with no argument binds to the looper of whichever thread first initializes MyApp's
     * static fields.
     */
    public static Handler handler = new Handler();
    /**
     * -1 means no color chosen yet; onTerminate and onDestroy put it back to -1, and
     * saveInstanceState writes the -1 through unchanged.
     */
    private int currentTextColor = -1;
    private FontEntity currentFont;
    private ThemeEntity currentBg;
    private float currentTextSize = -1;
    /**
     * -1 means not yet derived; getCurrentStyletextSize fills it from the current theme's style
     * size on first read, and onDestroy leaves it as it is.
     */
    private float currentStyletextSize = -1;
    private boolean fontShadow = false;
    /**
     * Starts true and onDestroy sets it back to true; this class only stores it for callers of
     * isNeedRandom.
     */
    private boolean needRandom = true;

    private Bitmap textBmp;
    private Bitmap previewBmp;

    private List<String> colorList = new ArrayList<String>();
    private List<SymbolGroup> symbolGroupList = new ArrayList<SymbolGroup>();
    private TextState textState = new TextState();
    private StickerState stickerState = new StickerState();
    private SharedPreferences pluginSp;
    /**
     * Assigned in onCreate; get() builds a fresh MyApp only if it is read while this is still
     * null.
     */
    private static MyApp instance;

    private String editText;
    public Bitmap bgBitMap;
    private List<SayingDbInfo> sayingInfos;
    private int currentGravity;
    private boolean isInStickerActivity;
    private int currentShapePostion;
    private int defaultStyleColor;
    private String accessToken;
    private boolean isActionBarShowing = true;
	private int stickerRectColor;

    public String getEditText() {
        return editText;
    }

    public void setEditText(String editText) {
        this.editText = editText;
    }

    /**
     * Returns the list cached by the background load in onCreate; if that has not filled it yet,
     * or it failed, the same 20 sayings are loaded synchronously on the calling thread. On
     * IOException the result is null, so callers must handle null, and the next call tries again.
     */
    public List<SayingDbInfo> getSayingInfos() {

        if (sayingInfos == null) {
            LOG.dev("zsw1", "sayingInfos==null");
            try {
                sayingInfos = SayingUtil.getNeedSayingInfos(20, getApplicationContext());
            } catch (IOException e) {
                sayingInfos = null;
            }
        }
        return sayingInfos;
    }


    public void setSayingInfos(List<SayingDbInfo> sayingInfos) {
        this.sayingInfos = sayingInfos;
    }


    public int getCurrentGravity() {
        return currentGravity;
    }

    public void setCurrentGravity(int currentGravity) {
        this.currentGravity = currentGravity;
    }


    /**
     * Held only in memory, so every new process starts at false.
     */
    private boolean hasShowInterstitialAd = false;

    public boolean isHasShowInterstitialAd() {

        return hasShowInterstitialAd;
    }

    public void setHasShowInterstitialAd(boolean hasShowInterstitialAd) {
        this.hasShowInterstitialAd = hasShowInterstitialAd;
    }

    @Override
    public void onCreate() {
        super.onCreate();


        // This must come before the get() calls below so they return this application object
        // instead of creating a new one.
        instance = this;

        // Must be opened before the install-time check below and before initMarket or any plugin
        // preference getter runs, since all of them read pluginSp.
        pluginSp = getSharedPreferences("plugin", MODE_PRIVATE);

        PluginDataCenter.getInstance().initLocalDate(this);
        // SCREEN_ON reaches only a receiver registered at run time, so the push check starts here.
        registerReceiver(new ScreenONReceiver(), new IntentFilter(Intent.ACTION_SCREEN_ON));

        // A stored value of 0 is the default, so the time is written only on the first launch or
        // after the preferences are cleared.
        if (get().getInstallTime() == 0) {
            // 启动第一次，记录安装时间
            get().setInstallTime();
        }

        // Loads the sayings off the main thread; if getSayingInfos runs first it loads its own
        // list, and this thread's later assignment replaces it.
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    LOG.dev("zsw1", "myApp 子线程 加载sayings");
                    sayingInfos = SayingUtil.getNeedSayingInfos(20, getApplicationContext());

                } catch (IOException e) {
                    e.printStackTrace();
                    sayingInfos = null;

                }
            }
        }).start();


        LOG.dev(TAG, "app oncreate");
    }

    /**
     * True until a store load runs in this process; package-private.
     */
    boolean isMarketNeedInit = true;

    public void initMarket() {
        // Asked once: the check stores the new locale, so a second call would answer false.
        boolean localeChanged = isChangeLocal();
        if (isMarketNeedInit || localeChanged) {
            // 更新 banner
            if (!Util.getMetaData(this, "UMENG_CHANNEL").equals("amazon")) {
                LOG.dev(TAG, "init banner");
                PluginDataCenter.getInstance().initPushDate(false, null, "banner");
            }
            // A new locale reloads the store data at once; otherwise the ten-minute rule applies.
            // 10 * 60 * 1000 = 600000 ms, compared against the time saved in "inittime" (default
            // 0, so the first run always passes).
            if (localeChanged || System.currentTimeMillis() - pluginSp.getLong("inittime", 0) > 10 * 60 * 1000) {
                String secretKey = MobclickAgent.getConfigParams(this, "screct_key");
                PluginDataCenter.getInstance().initStoreDate(this, secretKey);
                // Clearing the flag makes later calls in this process skip the whole block unless
                // the locale changes. Example: a call at minute 0 loads; a call at minute 15 with
                // the same locale does nothing, because the flag is false and no locale change is
                // reported. In a new process the flag is true again, so the banner reloads, but
                // the store reloads only if more than 600000 ms have passed since "inittime".
                isMarketNeedInit = false;
                pluginSp.edit().putLong("inittime", System.currentTimeMillis()).commit();
            }
        }
    }

    /**
     * Writes the editing state into the Bundle; a null Bundle is ignored. The bitmaps are stored
     * only when the caller says it is the sticker screen and they are still live, because a
     * recycled bitmap cannot be parcelled.
     */
    public void saveInstanceState(Bundle outState, boolean isInStickerActivity) {
        LOG.dev(TAG, "saveInstanceState");
        if (outState != null) {

            if (currentBg != null) {
                outState.putSerializable("currentBg", currentBg);
            } else {
                LOG.dev(TAG, " current bg null");
            }
            if (currentFont != null) {
                outState.putSerializable("currentFont", currentFont);
            }

            // Color and size are always written, so restoring a state saved before any choice
            // gives back the -1 sentinels.
            outState.putInt("currentTextColor", currentTextColor);
            outState.putFloat("currentTextSize", currentTextSize);
            if (textBmp != null && !textBmp.isRecycled() && isInStickerActivity) {
                outState.putParcelable("textBmp", textBmp);
            }

            if (previewBmp != null && !previewBmp.isRecycled() && isInStickerActivity) {
                outState.putParcelable("previewBmp", previewBmp);
            }

            if (textState != null) {
                LOG.dev("", "saveInstanceState,textState size=" + textState.unicode2Tracks.size());
                outState.putParcelable("textState", textState);
            }

            if (stickerState != null) {
                LOG.dev("", "saveInstanceState,stickerState size=" + stickerState.tracks.size());
                outState.putParcelable("stickerState", stickerState);
            }
        }
    }

    /**
     * Reads back only the keys present, leaving other fields as they are. Bitmaps are taken from
     * the Bundle only when the field is null, so a bitmap still in memory is kept over the saved
     * copy. A null Bundle means a fresh start, and only the sticker tracks are cleared.
     */
    public void restoreInstanceState(Bundle outState) {
        LOG.dev(TAG, "restoreInstanceState");
        if (outState != null) {

            if (outState.containsKey("currentBg")) {
                currentBg = (ThemeEntity) outState.getSerializable("currentBg");
                LOG.dev(TAG, "restore current bg" + currentBg);
            } else {
                LOG.dev(TAG, "no current bg");
            }

            if (outState.containsKey("currentFont")) {
                currentFont = (FontEntity) outState.getSerializable("currentFont");
            }
            if (outState.containsKey("currentTextColor")) {
                currentTextColor = outState.getInt("currentTextColor");
            }
            if (outState.containsKey("currentTextSize")) {
                currentTextSize = outState.getFloat("currentTextSize");
            }
            if (outState.containsKey("textBmp") && textBmp == null) {
                textBmp = outState.getParcelable("textBmp");
                LOG.dev(TAG, "textBmp:" + textBmp);

            } else {
                LOG.dev(TAG, "no key  textbmp");
            }

            if (outState.containsKey("previewBmp") && previewBmp == null) {
                previewBmp = outState.getParcelable("previewBmp");
            }

            if (outState.containsKey("textState")) {
                // Replaces the track object rather than merging into it, so references callers got
                // earlier from getTextState no longer see updates.
                textState = outState.getParcelable("textState");
                LOG.dev("", "restoreInstanceState,textState size=" + textState.unicode2Tracks.size());
            }

            if (outState.containsKey("stickerState")) {
                stickerState = outState.getParcelable("stickerState");
                LOG.dev("", "restoreInstanceState,stickerState size=" + stickerState.tracks.size());
            }
        } else {
            stickerState.destroy();
            LOG.dev(TAG, "saved state null");
        }

    }

    @Override
    public void onTerminate() {
        // Each reset runs inside one try, so an exception in a destroy call skips the steps after
        // it but still reaches super.onTerminate().
        try {
            LOG.dev(TAG, "MyApp,onTerminate");
            colorList.clear();
            currentBg = null;
            currentTextColor = -1;
            currentFont = null;
            currentTextSize = -1;
            textBmp = null;
            previewBmp = null;
            bgBitMap = null;
            if (textState != null) {
                textState.destroy();
            }
            if (stickerState != null) {
                stickerState.destroy();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        super.onTerminate();
    }


    /**
     * Frees the native pixels of the text and preview bitmaps and nulls the fields, so getters
     * return null and saveInstanceState skips them. bgBitMap is left alone.
     */
    public void recycleBitmap() {
        if (textBmp != null && !textBmp.isRecycled()) {
            textBmp.recycle();
            textBmp = null;
        }
        if (previewBmp != null && !previewBmp.isRecycled()) {
            previewBmp.recycle();
            previewBmp = null;
        }
    }

    /**
     * Resets the per-session choices so the next getCurrentFont or getCurrentBg picks a random
     * plugin again and getColorList reloads. Bitmaps and the style size are not touched here.
     */
    public void onDestroy() {
        try {
            colorList.clear();
            currentBg = null;
            currentTextColor = -1;
            currentFont = null;
            currentTextSize = -1;
            needRandom = true;
            fontShadow = false;
            textState.destroy();
            stickerState.destroy();

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Prefers a live bitmap set through setBgBitMap, then the current theme's bitmap, then null.
     * It reads currentBg directly, so unlike getCurrentBg it never picks a random theme.
     */
    public Bitmap getBgBitMap() {
        LOG.dev(TAG, "currentBg:" + currentBg);
        if (bgBitMap != null && !bgBitMap.isRecycled()) {
            return bgBitMap;
        } else if (currentBg != null) {
            return currentBg.getBitmap();
        } else {
            return null;
        }
    }

    /**
     * Recycles the previously stored live bitmap before taking the new one, so a caller hands over
     * ownership: whatever is stored here is recycled on the next set.
     */
    public void setBgBitMap(Bitmap bgBitMap) {
        System.gc();
        System.gc();
        if (this.bgBitMap != null && !this.bgBitMap.isRecycled()) {
            this.bgBitMap.recycle();
            this.bgBitMap = null;
        }
        this.bgBitMap = bgBitMap;
    }

    /**
     * Returns the object stored by onCreate. Called before onCreate, it constructs a MyApp outside
     * the framework, with no base context, and onCreate later replaces it; callers needing a
     * Context must run after onCreate.
     */
    public static MyApp get() {

        if (instance == null) {
            instance = new MyApp();
        }
        return instance;
    }

    /**
     * An empty list triggers a reload on every call, so an empty result from DataCenter is retried
     * next time.
     */
    public List<String> getColorList() {
        if (colorList.size() == 0) {
            colorList = DataCenter.getTextColor(this);
        }
        return colorList;
    }

    /**
     * Never cleared in this class, so it loads once per process unless the loaded list is empty.
     */
    public List<SymbolGroup> getSymbolGroupList() {
        if (symbolGroupList.size() == 0) {
            symbolGroupList = DataCenter.getSymbolGroupList(this);
        }

        return symbolGroupList;
    }


    public int getCurrentTextColor() {
        return currentTextColor;
    }


    public void setCurrentTextColor(int currentTextColor) {
        this.currentTextColor = currentTextColor;
    }

    /**
     * A null font is replaced by a random FONT plugin and kept, so repeated calls return the same
     * choice until onDestroy or setCurrentFont changes it.
     */
    public FontEntity getCurrentFont() {
        if (currentFont == null) {
            currentFont = (FontEntity) PluginDataCenter.getInstance().random(PluginEnum.FONT);
        }
        return currentFont;
    }

    public void setCurrentFont(FontEntity currentFont) {
        this.currentFont = currentFont;
    }

    public ThemeEntity getCurrentBg() {
        if (currentBg == null) {
            currentBg = (ThemeEntity) PluginDataCenter.getInstance().random(PluginEnum.THEME);
        }
        return currentBg;
    }

    public void setCurrentBg(ThemeEntity currentBg) {
        this.currentBg = currentBg;
    }

    public float getCurrentTextSize() {
        return currentTextSize;
    }

    public void setCurrentTextSize(float currentTextSize) {
        this.currentTextSize = currentTextSize;
    }

    public Bitmap getTextBmp() {
        return textBmp;
    }

    public void setTextBmp(Bitmap textBmp) {
        this.textBmp = textBmp;
    }

    public Bitmap getPreviewBmp() {
        return previewBmp;
    }

    public void setPreviewBmp(Bitmap previewBmp) {
        this.previewBmp = previewBmp;
    }


    public boolean isFontShadow() {
        return fontShadow;
    }

    /**
     * Records a statistics event on every call, including when the value does not change.
     */
    public void setFontShadow(boolean fontShadow) {
        this.fontShadow = fontShadow;
        StatUtils.onBtnFontShadow(getApplicationContext(), fontShadow);
    }

    public TextState getTextState() {
        return textState;
    }


    public StickerState getStickerState() {
        return stickerState;
    }

    public boolean isNeedRandom() {
        return needRandom;
    }

    public void setNeedRandom(boolean needRandom) {
        this.needRandom = needRandom;
    }

    public ImageLoader getImageLoader() {
        return ImageLoader.getInstance();
    }

    /**
     * Recycles the text bitmap and whatever getBgBitMap returns, which is the theme's own bitmap
     * when no bgBitMap was set. The fields are not nulled, so getters may return recycled bitmaps;
     * saveInstanceState checks isRecycled for that reason. It needs
     * LauncherActivity.customWriteView to be non-null.
     */
    public void recycle() {

        if (get().getTextBmp() != null) {
            get().getTextBmp().recycle();
        }
        LauncherActivity.customWriteView.imageView.setImageBitmap(null);

        if (MyApp.get().getBgBitMap() != null) {
            MyApp.get().getBgBitMap().recycle();
        }
    }

    /**
     * Goes through getCurrentBg, so reading this with no theme chosen also picks and keeps a
     * random theme. After setCurrentStyletextSize(24f) it returns 24 without consulting the theme.
     */
    public float getCurrentStyletextSize() {
        if (currentStyletextSize == -1) {
            currentStyletextSize = getCurrentBg().getStyleSize();
        }
        return currentStyletextSize;
    }

    public void setCurrentStyletextSize(float currentStyletextSize) {
        this.currentStyletextSize = currentStyletextSize;
    }


    /**
     * Checks only that the key exists, whatever its value; names written by addInitFontPlugin go
     * into the same file and also count.
     */
    public boolean isPluginActivated(String packageName) {
        return pluginSp.contains(packageName);
    }

    public int downLoadFreePluginNum() {
        return pluginSp.getInt("downloadNum", 0);
    }

    public long getBeforeLimitTime(String pluginName) {
        // Key is the plugin name followed by "beforeLimit", e.g. "abc" gives "abcbeforeLimit"; -1
        // means never set.
        return pluginSp.getLong(String.format("%sbeforeLimit", pluginName), -1);
    }

    public void setBeforeLimitTime(String pluginName, long time) {
        pluginSp.edit().putLong(String.format("%sbeforeLimit", pluginName), time).commit();
    }

    public long getLastPushTime() {
        return pluginSp.getLong("lastPushTime", -1);
    }

    public void setLastPushTime(long time) {
        pluginSp.edit().putLong("lastPushTime", time).commit();
    }

    /**
     * 下载一个免费插件就加1
     */
    public void addFreePluginNum() {
        // Read-modify-write from a default of 0, committed synchronously; concurrent callers could
        // both read the same count.
        pluginSp.edit().putInt("downloadNum", pluginSp.getInt("downloadNum", 0) + 1).commit();
    }

    public boolean isShowUploadDialog() {
        return pluginSp.getBoolean("isshowuploaddialog", false);
    }

    public void setShowUploadDialog(boolean isShow) {
        pluginSp.edit().putBoolean("isshowuploaddialog", isShow).commit();
    }

    public String getUploadNickName() {
        return pluginSp.getString("nickname", "");
    }

    public void setUploadNickName(String name) {
        pluginSp.edit().putString("nickname", name).commit();
    }

    public int getShowPluginPreviewNum() {
        return pluginSp.getInt("showPluginPreviewNum", -1);
    }

    public void addShowPluginPreviewNum() {
        // Counts up from the -1 default: the first call stores 0, the next 1, so
        // getShowPluginPreviewNum returns -1 until the first preview.
        pluginSp.edit().putInt("showPluginPreviewNum", pluginSp.getInt("showPluginPreviewNum", -1) + 1).commit();
    }

    public void addInitFontPlugin(String pluginName) {
        pluginSp.edit().putBoolean(pluginName, true).commit();
    }

    public boolean isInitFontPlugin(String pluginName) {
        return pluginSp.getBoolean(pluginName, false);
    }

    public void setInstallTime() {
        pluginSp.edit().putLong("installtime", System.currentTimeMillis()).commit();
    }

    public long getInstallTime() {
        return pluginSp.getLong("installtime", 0);
    }

    /**
     * Compares the stored locale string with the current default; on a difference it stores the
     * new value and returns true, so an immediate second call returns false.
     */
    public boolean isChangeLocal() {
        String lastLocal = pluginSp.getString("lastLocale", "");
        if (lastLocal.equals(Locale.getDefault().toString())) {
            return false;
        } else {
            pluginSp.edit().putString("lastLocale", Locale.getDefault().toString()).commit();
            return true;
        }
    }

    public boolean isInStickerActivity() {
        return isInStickerActivity;
    }

    public void setInStickerActivity(boolean isInStickerActivity) {
        this.isInStickerActivity = isInStickerActivity;
    }

    public int getCurrentShapePostion() {
        return currentShapePostion;
    }

    public void setCurrentShapePostion(int currentShapePostion) {
        this.currentShapePostion = currentShapePostion;
    }

    public int getDefaultStyleColor() {
        return defaultStyleColor;
    }

    /**
     * Sets defaultStyleColor, read back by getDefaultStyleColor.
     */
    public void setDefalutStyleColor(int currentStyleColor) {
        this.defaultStyleColor = currentStyleColor;
    }

    public boolean isActionBarShowing() {
        return isActionBarShowing;
    }

    public void setActionBarShowing(boolean isActionBarShowing) {
        this.isActionBarShowing = isActionBarShowing;
    }

    public int getStickerRectColor() {
        return stickerRectColor;
    }

    public void setStickerRectColor(int stickerRectColor) {
        this.stickerRectColor = stickerRectColor;
    }

    /**
     * Lazily read from a separate "accesstoken" preferences file. setAccessToken changes only the
     * in-memory value, and setting it to null makes the next call read the stored one again.
     */
    public String getAccessToken() {
        if (accessToken == null) {
            SharedPreferences sp = getSharedPreferences("accesstoken", MODE_PRIVATE);
            accessToken = sp.getString("INSGRAM_accesstoken", null);
        }
        return accessToken;
    }

    public void setAccessToken(String accessToken) {
        this.accessToken = accessToken;
    }
}
