/*
 * Gathers theme, font, sticker and app plugin data from several sources and serves merged lists to
 * the UI. The sources are bundled asset conf files (local), the JSON list of plugins installed
 * from the store (kept in internal storage with a copy under FileUtil.DATA_PATH), other APKs that
 * declare a plugin intent category, .ttf files in a shared folder (custom), and store configs
 * downloaded from the server. Each source lives in its own map keyed by PluginEnum. parseData
 * fills every list, skips duplicate package names and indexes each new package in
 * storeDataForSearch. initLocalDate must run first because it sets context, pluginSp and the image
 * loader. initStoreDate then starts downloads whose handlers fill storeData later, and install,
 * uninstall and cancelInstall rewrite the install conf and broadcast LIBRARY_REFRESH_ACTION.
 */
package com.lorvolia.plugin.library.data;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.lorvolia.plugin.library.to.FontEntity;
import com.lorvolia.plugin.library.to.PluginEntity;
import com.lorvolia.plugin.library.to.PluginEnum;
import com.lorvolia.plugin.library.to.PluginTO;
import com.lorvolia.plugin.library.to.PushEntity;
import org.apache.http.entity.mime.content.ByteArrayBody;
import com.lorvolia.plugin.library.util.FileUtil;
import com.lorvolia.plugin.library.util.IntentUtils;
import com.lorvolia.plugin.library.util.LOG;
import com.lorvolia.plugin.library.util.Utils;
import com.lorvolia.utils.StatUtils;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.cache.disc.impl.LimitedTimeDiscCache;
import com.nostra13.universalimageloader.cache.disc.impl.UnlimitedDiscCache;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;
import com.nostra13.universalimageloader.core.download.HttpClientImageDownloader;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.LineNumberReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Random;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.entity.mime.MultipartEntity;
import org.apache.http.entity.mime.content.StringBody;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.impl.conn.PoolingClientConnectionManager;
import org.apache.http.util.EntityUtils;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * All state sits in instance fields of the one shared instance. installedPluginMap and
 * installApkData are written on an AsyncTask worker thread, while the other maps are written from
 * Handler callbacks that run on the looper of the thread that created each Handler.
 */
public class PluginDataCenter {

    /**
     * Callers get the instance through getInstance; the protected constructor still lets
     * subclasses or same-package code create extra instances, which would not share the instance
     * maps.
     */
    protected PluginDataCenter() {
    }

    private static final String PUBLISH_PRODUCT_NAME = "TextCutieAndroid";
    private static final String TEST_PRODUCT_NAME = "test";
    private static final String TAG = PluginDataCenter.class.getSimpleName();

    /**
     * volatile is what makes the double-checked locking in getInstance work: a thread that reads a
     * non-null value also sees the fully constructed object.
     */
    private static volatile PluginDataCenter instance;
    public static final String LIBRARY_REFRESH_ACTION = "com.lorvolia.plugin.library.refresh";

    public static final String LIMITE_PLUGIN_REFRESH_ACTION = "com.lorvolia.plugin.limite.refresh";

    public static final String BANNER_READY = "com.lorvolia.banner.ready";
    public static final String NOTIFICATION_READY = "com.lorvolia.notification.ready";

    /**
     * SharedPreferences file for activated-plugin flags, read notification ids, the one-time
     * custom-font flag and the last seen locale; the new/old read flags live in a different file
     * named by getProductName.
     */
    String SP_NAME_PLUGIN = "plugin";

    private SharedPreferences pluginSp;

    private PluginTO limitedPluginTO;

    /**
     * The first null check skips the lock once the instance exists. The second check, inside the
     * lock, makes sure two threads that both passed the first check still create only one
     * instance.
     */
    public static PluginDataCenter getInstance() {
        if (instance == null) {
            synchronized (PluginDataCenter.class) {
                if (instance == null) {
                    instance = new PluginDataCenter();
                }
            }
        }
        return instance;
    }

    /**
     * 载入商店更新数据.
     *
     * @param context   单例的一个成员
     * @param secrectKey app请求的密钥
     */
    public synchronized void initStoreDate(Context context, String secrectKey) {
        // appInfo must hold the secret key before the downloads start, because getUrl reads its
        // md5 form into each request URL.
        this.context = context;
        appInfo = new AppInfo(context);
        appInfo.setScrect_key(secrectKey);

        // Each call starts its own download and returns at once; storeData is filled later by the
        // handlers, so right after this method returns getStoreData may still fall back to the
        // cached or default lists.
        initStoreData(PluginEnum.THEME);
        initStoreData(PluginEnum.FONT);
        initStoreData(PluginEnum.STICKER);
        initStoreData(PluginEnum.APP);

        // 初始化字库数据
        initStoreData(PluginEnum.INIT_FONT);

    }

    /**
     * 初始化本地数据中心.
     *
     * @param context 单例的一个成员
     */
    public synchronized void initLocalDate(final Context context) {
        // Must run before the store, install and push methods, since they all use context, and
        // most use pluginSp, which are set here.
        LOG.dev(TAG, "initLocalDate:start");
        this.context = context;
        appInfo = new AppInfo(context);

        // Two disc caches are built: the limited-time one, in the temp dir, is the one handed to
        // ImageLoader; the unlimited one is only reachable through getCache.
        unlimitedDiscCache = new UnlimitedDiscCache(Utils.initTextCutieDir());
        limitedTimeDiscCache = new LimitedTimeDiscCache(Utils.initTextCutieTempDir());
        DisplayImageOptions defaultOptions = new DisplayImageOptions.Builder().cacheOnDisc().build();
        ImageLoaderConfiguration config =
                new ImageLoaderConfiguration.Builder(context)
                        .defaultDisplayImageOptions(defaultOptions).discCache(limitedTimeDiscCache)
                        .imageDownloader(new HttpClientImageDownloader(context, new DefaultHttpClient(new PoolingClientConnectionManager()))).enableLogging().build();
        ImageLoader.getInstance().init(config);

        // Returns at once; the package scan and the installApkData rebuild run in the background,
        // so installed-APK plugins show up in getLocalData only after that task finishes.
        initInstalledApkData();

        pluginSp = context.getSharedPreferences(SP_NAME_PLUGIN, Context.MODE_PRIVATE);

        // Lists come from the bundled assets first, then custom fonts, then the saved install
        // confs; parseData drops a package already in a list, so calling this method again adds
        // only packages not seen before.
        initLocal(PluginEnum.THEME);
        initLocal(PluginEnum.FONT);
        initLocal(PluginEnum.STICKER);

        // Only fonts have a custom source: .ttf files picked up from the shared folder.
        initCustom(PluginEnum.FONT);

        initInstallData(PluginEnum.THEME);
        initInstallData(PluginEnum.FONT);
        initInstallData(PluginEnum.STICKER);
        // INIT_FONT has install data but no bundled local conf and no custom source.
        initInstallData(PluginEnum.INIT_FONT);
        LOG.dev(TAG, "initLocalDate:end");
    }

    public void initInstalledApkData() {
        // The scan runs in doInBackground, so PackageManager queries and the later
        // createPackageContext calls stay off the calling thread.
        new AsyncTask<Void, Void, Void>() {

            @Override
            protected Void doInBackground(Void... params) {

                Intent intent = new Intent();
                intent.setAction(IntentUtils.ACTION_PLUGIN_DEFAULT);
                intent.addCategory(IntentUtils.CATEGORY_PLUGIN_DEFAULT);

                // GET_RESOLVED_FILTER makes each ResolveInfo carry the matching IntentFilter in
                // info.filter, which the category loop below reads.
                List<ResolveInfo> infos = context.getPackageManager().queryIntentActivities(
                        intent, PackageManager.GET_RESOLVED_FILTER | PackageManager.GET_INTENT_FILTERS);
                for (ResolveInfo info : infos) {
                    Log.d("pluginPackageName", "已经安装的apk插件:" + info.activityInfo.packageName);
                    Iterator<String> iter = info.filter.categoriesIterator();
                    while (iter.hasNext()) {
                        String category = iter.next();
                        LOG.dev("pluginPackage", "category" + category);
                        // getInstalledPlugins looks packages up by PluginEnum.getType(), so the
                        // converted category is the value that has to match those type strings for
                        // a package to be found.
                        if (IntentUtils.isPluginCategory(category)) {
                            String newCategory = IntentUtils.convertToNewCategory(category);
                            // Each category maps to a Set, so a package met through several
                            // filters or categories is stored once.
                            if (!installedPluginMap.containsKey(newCategory)) {
                                installedPluginMap.put(newCategory, new HashSet<String>());
                            }
                            installedPluginMap.get(newCategory).add(info.activityInfo.packageName);

                            // 添加到已经激活的集合中.
                            addActivatedPlugin(info.activityInfo.packageName);
                        }
                    }
                }
                // Runs after installedPluginMap is complete, still on the worker thread, so each
                // list is rebuilt from the full scan.
                initInstalledApkList(PluginEnum.THEME);
                initInstalledApkList(PluginEnum.FONT);
                initInstalledApkList(PluginEnum.STICKER);
                return null;
            }

        }.execute();
    }

    /**
     * Reports the custom-font stat only once for the lifetime of pluginSp. The flag is written
     * before the event is sent, and an empty font list neither sets the flag nor sends the event,
     * so a later scan that finds fonts still reports.
     */
    private void trackCustomFont(ArrayList<File> fonts) {
        boolean isTrackCustomFont = pluginSp.getBoolean("isTrackCustomFont", false);
        if (!isTrackCustomFont && fonts.size() > 0) {
            pluginSp.edit().putBoolean("isTrackCustomFont", true).commit();
            StatUtils.onCustomFont(context);
        }
    }

    /**
     * Does nothing for a null package name, or while pluginSp is still unset because initLocalDate
     * has not reached that step.
     */
    public void addActivatedPlugin(String packageName) {
        if (packageName != null && pluginSp != null) {
            pluginSp.edit().putBoolean(packageName, true).commit();
        }
    }

    /**
     * Returns a new list copied from the set, so callers cannot change the map; a type with no
     * scanned packages gives an empty list, never null.
     */
    public List<String> getInstalledPlugins(PluginEnum category) {
        List<String> result = new ArrayList<String>();
        Set<String> plugins = installedPluginMap.get(category.getType());
        if (plugins != null) {
            result.addAll(plugins);
        }

        return result;
    }

    /**
     * 初始化APK安装插件.
     *
     * @param type 种类
     */
    public void initInstalledApkList(PluginEnum type) {

        // Built anew on each scan, so a package added or removed since the last one is seen.
        ArrayList<PluginTO> list = new ArrayList<PluginTO>();
        // The new list is put into the map before it is filled, so a getLocalData call in the
        // meantime sees the entries added so far.
        installApkData.put(type, list);


        List<String> installedPackages = this.getInstalledPlugins(type);
        if (installedPackages.size() > 0) {
            for (String pack : installedPackages) {
                LOG.dev(TAG, "pack:" + pack);
                try {
                    // Flags 0 gives a Context over the other package's resources and assets. If
                    // the package was removed after the scan, NameNotFoundException is caught
                    // below and that package is simply skipped.
                    Context otherContext = context.createPackageContext(pack, 0);
                    String name = null;
                    try {
                        // The display name comes from a string resource the plugin itself ships.
                        // If the resource is missing, getIdentifier returns 0, getString then
                        // throws NotFoundException, and the plugin is still listed with a null
                        // name.
                        name = otherContext.getResources().getString(
                                otherContext.getResources().getIdentifier("name_in_textcutie", "string",
                                        otherContext.getPackageName()));
                    } catch (Resources.NotFoundException e) {
                        e.printStackTrace();
                    }
                    List<PluginEntity> bgList = null;
                    // APP and INIT_FONT read nothing from assets, so plugins of those types are
                    // never added here.
                    switch (type) {
                        case THEME:
                            bgList = DataCenterUtil.getBgListFromAssets(otherContext);
                            break;
                        case FONT:
                            bgList = DataCenterUtil.getFontListFromAssets(otherContext);
                            break;
                        case STICKER:
                            bgList = DataCenterUtil.getStickerListFromAssets(otherContext);
                            break;
                        default:
                            break;
                    }
                    // A package whose assets list no entries is left out entirely.
                    if (bgList != null && bgList.size() > 0) {
                        list.add(new PluginTO(otherContext.getPackageName(), name, bgList));
                    }

                } catch (PackageManager.NameNotFoundException e) {
                    e.printStackTrace();
                }
            }

        }

    }

    /**
     * Static cache shared by all instances; it is filled once from assets by getColorList.
     */
    static private List<String> colorList = new ArrayList<String>();

    /**
     * 返回color颜色列表.
     *
     * @return color颜色列表
     */
    public List<String> getColorList() {
        // The cached list object itself is returned, so a caller that changes it changes the
        // cache. If the asset could not be opened, the list stays empty and the next call tries
        // again; a read error partway keeps the lines read so far, and those are served from then
        // on.
        if (colorList.size() != 0) {
            return colorList;
        }

        BufferedReader br = null;
        try {
            // Reads the TextColor asset one entry per line; the lines are stored as read, without
            // checks on their format.
            br = new BufferedReader(new InputStreamReader(context.getAssets().open("TextColor")));
            String str;
            while ((str = br.readLine()) != null) {
                colorList.add(str);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (br != null) {
                try {
                    br.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return colorList;
    }

    /**
     * 执行安装后更新conf.
     *
     * @param list JSONArray
     * @param type 种类
     */
    private void refreshInstallConfAndBoardCast(ArrayList<PluginTO> list, PluginEnum type) {

        // The file name is built from the type string; for example, a type whose getType() is
        // "font" gives install_font.conf, the same name initInstallData reads.
        String fileName = String.format("install_%s.conf", type.getType());

        Utils.readInternalStorage(context, fileName);
        // Each plugin's jsonData goes into the array in list order, so the next start rebuilds the
        // list in that order.
        JSONArray j = new JSONArray();
        for (PluginTO t : list) {
            j.put(t.jsonData);
        }
        // Written to two places: initInstallData reads internal storage first, and uses the
        // DATA_PATH copy only when the internal file is empty or missing.
        Utils.writeInternalStorage(context, fileName, j.toString());
        FileUtil.write(FileUtil.DATA_PATH + fileName, j.toString());

        // The broadcast carries no extras; receivers only learn that the library lists changed and
        // must reload them.
        Intent intent = new Intent();
        intent.setAction(LIBRARY_REFRESH_ACTION);
        context.sendBroadcast(intent);

    }


    /**
     * Null plugins and types with no install list are ignored.
     */
    public void cancelInstall(PluginTO to) {

        if (to != null) {
            ArrayList<PluginTO> list = installData.get(to.type);
            if (list != null) {
                boolean in = false;
                for (PluginTO t : list) {
                    // The loop breaks right after remove, so the for-each never advances over the
                    // changed list, which would throw ConcurrentModificationException.
                    if (t.packageName.equals(to.packageName)) {
                        in = true;
                        list.remove(t);
                        break;
                    }
                }
                // The plugin's files are removed and the conf rewritten only when it really was in
                // the list.
                if (in) {
                    to.remove();
                    refreshInstallConfAndBoardCast(list, to.type);

                }
                // Called whether or not the plugin was found, so a plugin still downloading, and
                // therefore not yet in the list, is reached as well.
                to.cancelSaveFile();
            }
        }
    }

    /**
     * 判断该插件是否已安装.
     *
     * @param plugin 插件
     */
    public boolean checkInstall(PluginTO plugin) {

        // The plugin's type picks the list and package name alone decides the match; title and
        // files are not compared.
        ArrayList<PluginTO> list = installData.get(plugin.type);
        if (list != null) {
            for (PluginTO installPlugin : list) {
                if (installPlugin.packageName.equals(plugin.packageName)) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Shared by every install handler; each handleMessage call reassigns it to the list for its
     * own plugin's type before using it.
     */
    ArrayList<PluginTO> list;

    /**
     * 安装插件.
     *
     * @param plugin 插件TO
     */
    public void install(final PluginTO plugin) {


        // An already-installed package starts no download and sends no broadcast.
        if (checkInstall(plugin)) {
            return;
        }

        // The Handler is bound to the calling thread's looper. arg1 is the 1-based index of the
        // current file and arg2 the file count, both as sent by saveFile.
        plugin.saveFile(new Handler() {

            // Once FAIL or CANCEL arrives, fail stays true for this install: later SUCC messages
            // neither add the plugin nor advance the index, and progress broadcasts stop.
            boolean fail = false;
            // The progress fraction last broadcast for the current file; it is reset to 0 after
            // each file succeeds.
            float old = 0;

            @Override
            public void handleMessage(Message msg) {

                // The list is created on first use, so the first install of a type has somewhere
                // to go and is saved by refreshInstallConfAndBoardCast.
                list = installData.get(plugin.type);
                if (list == null) {
                    list = new ArrayList<PluginTO>();
                    installData.put(plugin.type, list);
                }
                int index = msg.arg1;
                int count = msg.arg2;

                switch (msg.what) {
                    case DownloadService.DownloadStatus.WAIT:
                        // Only the wait for the first file sets the visible index to 1; waits for
                        // later files leave the count from the SUCC steps alone.
                        if (!fail && index == 1) {
                            plugin.currDownloadIndex = 1;
                        }
                        break;
                    case DownloadService.DownloadStatus.SUCC:
                        // 单个文件完成
                        if (index == count && !fail) {
                            list.add(plugin);
                            refreshInstallConfAndBoardCast(list, plugin.type);


                        }
                        if (!fail) {
                            plugin.currDownloadIndex++;
                        }
                        // Resets the progress baseline so the next file's progress broadcasts
                        // start from zero.
                        old = 0;
                        break;
                    case DownloadService.DownloadStatus.FAIL:
                    case DownloadService.DownloadStatus.CANCEL:
                        // 下载或解压失败
                        fail = true;
                        // Failures are broadcast here directly, because the shared broadcast at
                        // the end of handleMessage is skipped once fail is true.
                        plugin.currDownloadStatus = msg.what;
                        plugin.currDownloadIndex = 0;
                        sendBoardCast(plugin.getBoardCastAction(), msg.what, index, count);
                        break;
                    case DownloadService.DownloadStatus.PROGRESS: {
                        // 下载进度, 每超过10%才广播一次
                        Bundle bundle = msg.getData();
                        long tempindex = bundle.getLong("index");
                        long tempcount = bundle.getLong("count");
                        // Broadcasts only when progress rises strictly more than 0.1 above the
                        // last sent value. From old 0, a fraction of exactly 0.1 is not sent but
                        // 0.25 is, and old then becomes 0.25. A zero count gives NaN, which fails
                        // the comparison, so nothing is sent.
                        float progress = (float) tempindex / tempcount;
                        if (!fail && progress - old > 0.1) {
                            sendBoardCast(plugin.getBoardCastAction(), msg.what, tempindex, tempcount);
                            old = progress;
                        }
                        break;
                    }

                    default:
                        break;
                }

                // WAIT, SUCC and any other status are recorded on the plugin and broadcast with
                // file index and count. PROGRESS is left out because it was already broadcast
                // above with the bundle's own index and count.
                if (!fail && msg.what != DownloadService.DownloadStatus.PROGRESS) {
                    Log.i("datacenter", toString() + "install:"
                            + DownloadService.DownloadStatus.valueOf(msg.what)
                            + ">>index:" + index + ">>count:" + count);

                    plugin.currDownloadStatus = msg.what;
                    sendBoardCast(plugin.getBoardCastAction(), msg.what, index, count);
                }
            }
        });

    }

    /**
     * The int index and count from install are widened to long here, so receivers must read the
     * "index" and "count" extras as longs; "status" stays an int.
     */
    private void sendBoardCast(String action, int status, long index, long count) {
        Intent intent = new Intent();
        intent.setAction(action);
        intent.putExtra("status", status);
        intent.putExtra("index", index);
        intent.putExtra("count", count);
        context.sendBroadcast(intent);

    }

    /**
     * 卸载指定插件.
     *
     * @param to 插件TO
     */
    public void uninstall(PluginTO to) {
        // Same removal and conf rewrite as cancelInstall, but without cancelling a download; a
        // package that was not installed is only logged.
        ArrayList<PluginTO> list = installData.get(to.type);
        boolean in = false;
        for (PluginTO t : list) {
            if (t.packageName.equals(to.packageName)) {
                in = true;
                list.remove(t);
                break;
            }
        }
        if (in) {
            to.remove();
            refreshInstallConfAndBoardCast(list, to.type);

        } else {
            LOG.dev(TAG, "not remove");
        }
    }

    /**
     * Picks one random PluginEntity of the given type, sometimes from the bundled local plugins
     * and sometimes from the installed ones (store installs plus APK plugins).
     */
    public PluginEntity random(PluginEnum type) {

        Random rand = new Random();

        ArrayList<PluginTO> installs = new ArrayList<PluginTO>();

        ArrayList<PluginTO> lds = localData.get(type);
        ArrayList<PluginTO> ids = installData.get(type);

        // 将已安装数据和init字体合并
        installs.addAll(installData.get(type));
        // For FONT, fonts installed under INIT_FONT join the installed pool as well.
        if (type.equals(PluginEnum.FONT)) {
            if (installData.get(PluginEnum.INIT_FONT) != null) {
                installs.addAll(installData.get(PluginEnum.INIT_FONT));
            }
        }

        // This local variable hides the field of the same name, which is why the field is reached
        // through this.
        ArrayList<PluginTO> installApkData = this.installApkData.get(type);
        installs.addAll(ids);

        if (installApkData != null) {
            installs.addAll(installApkData);
        }

        boolean islocal;
        // With no install list for the type, or an empty installed pool, the local list is always
        // used.
        if (ids == null || installs.isEmpty()) {
            islocal = true;
        } else {
            // 0-9 内存随机. 从0开始，概率，0-3
            final int k = 3;
            // nextInt(9) yields 0 to 8, and only 0, 1 and 2 pick local, so local is chosen with
            // chance 3/9, one in three, and the installed pool otherwise.
            if (rand.nextInt(9) < k) {
                islocal = true;
            } else {
                islocal = false;
            }
        }

        // FIXME 是否可以考虑在parse data时候处理此逻辑??
        if (Utils.isJpOrArbLocale() && !installs.isEmpty() && type.equals(PluginEnum.FONT)) {
            islocal = false;
        }

        ArrayList<PluginTO> allTO;
        if (islocal) {
            allTO = lds;
        } else {
            allTO = installs;
        }

        Log.i("datacenter", "random:" + type.getType() + ">>result:"
                + islocal);

        int themeLength = allTO.size();

        // If the chosen set is empty, the local list is the fallback.
        if (themeLength == 0) {
            allTO = lds;
            themeLength = allTO.size();
        }

        // Requires a non-empty local list when everything else is empty, and a non-empty files
        // list on the chosen plugin, since Random.nextInt throws IllegalArgumentException for a
        // bound of 0.
        int themeIndex = rand.nextInt(themeLength);
        PluginTO to = allTO.get(themeIndex);
        // The choice is in two steps, plugin first and then file, so files in small plugins are
        // more likely. With plugin A holding 1 file and B holding 4, A's file comes up half the
        // time and each of B's files one time in eight.
        int index = to.files.size();
        index = rand.nextInt(index);
        LOG.dev("zsw", "index:" + index);
        return to.files.get(index);

    }

    /**
     * Reads the bundled conf named after the type, for example "<type>.conf".
     */
    private void initLocal(final PluginEnum type) {
        final String file = type.getType() + ".conf";
        final String data = Utils.readConfFromAssets(context, file);

        // Also writes a copy of the asset data, with a "test" suffix, under DATA_PATH; nothing
        // shown reads that copy.
        FileUtil.write(FileUtil.DATA_PATH + file + "test", data);
        // The existing list is kept and re-registered, and parseData adds only unseen packages, so
        // a second initLocalDate does not duplicate entries.
        ArrayList<PluginTO> list = localData.get(type);
        if (list == null) {
            list = new ArrayList<PluginTO>();
        }
        localData.put(type, list);

        parseData(data, type, list, false);
    }

    /**
     * Groups every .ttf file found under FileUtil.SHARE_LOCAL into one font PluginTO, which is
     * appended to the custom list on each call.
     */
    private void initCustom(final PluginEnum type) {
        ArrayList<PluginTO> list = customData.get(type);
        if (list == null) {
            list = new ArrayList<PluginTO>();
        }
        customData.put(type, list);
        ArrayList<File> fontFiles = new ArrayList<File>();
        // The folder is created first, so the scan also works on a device where it does not exist
        // yet.
        FileUtil.checkAndCreatFolder(FileUtil.SHARE_LOCAL);
        FileUtil.scanFile(FileUtil.SHARE_LOCAL, ".ttf", fontFiles);

        trackCustomFont(fontFiles);

        PluginTO to = new PluginTO();
        to.title = "Flipfont";
        to.type = PluginEnum.FONT;
        for (File font : fontFiles) {
            Log.d("zsw", "path:" + font.getAbsolutePath());
            FontEntity entity = new FontEntity();
            entity.name = font.getName().substring(0, font.getName().lastIndexOf("."));
            entity.filePath = "file://" + font.getAbsolutePath();
            entity.small_size = 20;
            entity.normal_size = 30;
            to.files.add(entity);
        }

        // Added even when no font was found, so the custom list always holds this entry, possibly
        // with an empty files list.
        list.add(to);
    }

    /**
     * The install conf is looked up in internal storage first, then in the DATA_PATH copy, then
     * defaults to "[]". A value found outside internal storage is written back there, so the next
     * start reads internal storage directly.
     */
    private void initInstallData(final PluginEnum type) {
        final String file = String.format("install_%s.conf", type.getType());
        String data = Utils.readInternalStorage(context, file);
        if (data == null || data.equals("")) {
            data = Utils.readFile(context, FileUtil.DATA_PATH + file);
            if (data == null || data.equals("")) {
                data = "[]";
            }
            Utils.writeInternalStorage(context, file, data);
        }

        // The existing list is reused, so a repeated call only adds packages that are not in it
        // yet.
        ArrayList<PluginTO> list = installData.get(type);
        if (list == null) {
            list = new ArrayList<PluginTO>();
        }
        installData.put(type, list);

        parseData(data, type, list, false);

    }

    /**
     * Failed-download retries per type; entries only ever grow, so the limit covers the whole life
     * of the instance, not a single initStoreDate call.
     */
    private final HashMap<PluginEnum, Integer> retryDownloadNum = new HashMap<PluginEnum, Integer>();

    private void initStoreData(final PluginEnum type) {
        // The URL is built anew on every attempt, so a retry sends the current appInfo values.
        ConfigDownloadService.start(getUrl(type), new Handler() {

            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ConfigDownloadService.DownloadStatus.PARSE:
                        // 下载完成
                        LOG.dev(TAG, "std succsstype:" + type.toString());
                        // ConfigDownloadService puts the downloaded file's path under "path";
                        // readStoreData loads and parses that file.
                        String path = msg.getData().getString("path");
                        readStoreData(type, path);
                        break;
                    case ConfigDownloadService.DownloadStatus.FAIL:
                        // 下载失败, 重试
                        int retrytime = 0;
                        if (retryDownloadNum.get(type) != null) {
                            retrytime = retryDownloadNum.get(type);
                        }
                        // Counts 0 and 1 allow a retry, so a type gets at most two retries after
                        // its first failure, three attempts in all. The count is stored after the
                        // new download has been started.
                        final int max_retry_num = 2;
                        if (retrytime < max_retry_num) {
                            LOG.dev(TAG, "std retryDownLoadNum:" + retryDownloadNum + ",type:" + type.toString());
                            initStoreData(type);
                            retryDownloadNum.put(type, ++retrytime);
                        }
                        break;
                    default:
                        break;
                }
            }
        });

    }

    /**
     * Maps a package name to the first PluginTO parsed with it from any source; parseData never
     * replaces an existing entry.
     */
    private final HashMap<String, PluginTO> storeDataForSearch = new HashMap<String, PluginTO>();

    public PluginTO getPluginByPackageName(String packagename) {
        LOG.dev(TAG, "packageName:" + packagename);
        // On a miss, the default or cached store lists of four types are loaded purely so
        // parseData indexes their packages. INIT_FONT is not loaded, and the second lookup can
        // still return null.
        if (!storeDataForSearch.containsKey(packagename)) {

            getDefaultPlugins(PluginEnum.THEME);

            getDefaultPlugins(PluginEnum.FONT);

            getDefaultPlugins(PluginEnum.APP);

            getDefaultPlugins(PluginEnum.STICKER);


        }
        return storeDataForSearch.get(packagename);

    }

    public void initPushDate(final boolean isInNotification, final Handler handler, final String pushType) {
        LOG.dev("push init", pushType);
        // Downloads the push config for the given position. On success it parses the push data,
        // and for notifications resolves the store plugin the notification opens, fetching that
        // plugin's JSON when it is not known locally. The caller's handler gets an empty message
        // once ready.
        ConfigDownloadService.start(getPushUrl(pushType), new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case ConfigDownloadService.DownloadStatus.PARSE:
                        String path = msg.getData().getString("path");
                        final String data = Utils.readFile(context, path);
                        parsePushData(data);
                        // The notification branch runs only when the caller asked for it and the
                        // message id is not in the read list kept by addReadMeesageId.
                        if (isInNotification && hasNotificationAds() && pushEntityNotification != null) {
                            if (pushEntityNotification.pushActionType == PushEntity.PushActionType.ACTIVITY
                                    && pushEntityNotification.isOpenPluginInStoreActivity()) {
                                pushPluginTONotification = getInstance()
                                        .getPluginByPackageName(
                                                pushEntityNotification.getPackageName());
                                if (pushPluginTONotification != null) {
                                    // The empty message only signals readiness; receivers fetch
                                    // the result with getPushPluginTONotication.
                                    handler.sendMessage(Message.obtain());
                                } else {
                                    ConfigDownloadService.start(
                                            getPushPluginUrl(pushEntityNotification.packageId), new Handler() {
                                                @Override
                                                public void handleMessage(Message msg) {
                                                    if (msg.what == ConfigDownloadService.DownloadStatus.PARSE) {
                                                        String path = msg.getData().getString("path");
                                                        final String data = Utils.readFile(context, path);


                                                        JSONObject item;
                                                        try {
                                                            item = new JSONObject(data);
                                                            pushPluginTONotification = PluginTO.parseJSON(item, null);


                                                            // A plugin not indexed yet is added to the search
                                                            // index and, if that type's store list has been
                                                            // loaded, put at its front so it shows first.
                                                            if (getPluginByPackageName(pushPluginTONotification.packageName) == null) {
                                                                storeDataForSearch.put(pushPluginTONotification.packageName, pushPluginTONotification);
                                                                if (storeData.get(pushPluginTONotification.type) != null) {

                                                                    storeData.get(pushPluginTONotification.type)
                                                                            .add(0, pushPluginTONotification);
                                                                }

                                                            }
                                                            LOG.dev(TAG, "push plugin:" + pushPluginTONotification);
                                                            // When the plugin JSON fails to parse, the exception
                                                            // is caught and the caller's handler is never
                                                            // signalled.
                                                            handler.sendMessage(Message.obtain());
                                                        } catch (JSONException e) {
                                                            e.printStackTrace();
                                                        }
                                                    }
                                                }
                                            });
                                }

                            } else {
                                handler.sendMessage(Message.obtain());
                            }

                        }
                        // The banner broadcast is sent whether or not the notification branch ran,
                        // whenever the parsed data produced a banner entity.
                        if (hasBannerAds()) {
                            Intent intent = new Intent();
                            intent.setAction(BANNER_READY);
                            context.sendBroadcast(intent);
                        }
                        break;
                    default:
                        break;
                }
            }
        });
    }

    private String getPushUrl(String type) {
        // The query carries product name, version code, locale, device id and the push position;
        // the values go into the URL without URL-encoding.
        String url = String.format("%s/push" + "?appname=%s&t=push" + "&version_code=%s&language=%s&author=%s&position=%s",
                                          BASE_URL, getProductName(), appInfo.getVersionCode(), appInfo.getLocal(),
                                          appInfo.getDeviceId(), type);
        LOG.dev(TAG, "push url:" + url);
        return url;
    }

    private String getPushPluginUrl(String packageId) {
        // Asks the server for one plugin by packageId. The cao parameter carries the md5 form of
        // the secret key passed to initStoreDate.
        String url = String
                .format("%s/message/recommend?appname=%s&packageid=%s&version_code=%s&language=%s&author=%s&cao=%s",
                               BASE_URL, getProductName(), packageId, appInfo.getVersionCode(), appInfo
                                                                                                         .getLocal(),
                               appInfo.getDeviceId(), appInfo.getSecret_key_md5());
        LOG.dev(TAG, "url:" + url);
        return url;
    }

    /**
     * 获取store conf的统一地址.
     *
     * @param type 种类
     * @return url
     */
    private String getUrl(PluginEnum type) {

        // Store config request for one category; every store download in initStoreData goes
        // through this URL, with the same key parameter as the push plugin request.
        String url = String
                .format("%s/store/config?category=%s&product_name=%s&version_code=%s&language=%s&author=%s&cao=%s",
                               BASE_URL, type.getType(), getProductName(), appInfo.getVersionCode(), appInfo
                                                                                                             .getLocal(),
                               appInfo.getDeviceId(), appInfo.getSecret_key_md5());
        LOG.dev(TAG, "url:" + url);
        return url;
    }

    private synchronized ArrayList<PluginTO> readStoreData(PluginEnum type, String filePath) {
        // A non-empty download other than "[]" is saved as DATA_PATH/<type>.conf, which
        // getCachePlugins later reads. An empty or "[]" download leaves the previous cache file
        // untouched.
        String data = Utils.readFile(context, filePath);
        Log.v(TAG, "store data:" + data);
        if (data != null && !data.equals("") && !data.equals("[]")) {
            String s = FileUtil.DATA_PATH;
            switch (type) {
                case THEME:
                    FileUtil.write(s + "theme.conf", data);
                    break;
                case FONT:
                    FileUtil.write(s + "font.conf", data);
                    break;
                case STICKER:
                    FileUtil.write(s + "sticker.conf", data);
                    break;
                case APP:
                    FileUtil.write(s + "app.conf", data);
                    break;
                case INIT_FONT:
                    FileUtil.write(s + "init_font.conf", data);
                    break;
                default:
                    break;
            }
        }
        // The same store list is reused across downloads, so each new config only adds packages
        // not already present.
        ArrayList<PluginTO> list = storeData.get(type);
        if (list == null) {
            list = new ArrayList<PluginTO>();
            storeData.put(type, list);
        }

        parseData(data, type, list, true);

        return list;
    }

    /**
     * 判断该资源是否有新.
     *
     * @param type 种类
     */
    public boolean hasNew(PluginEnum type) {
        // Reads the per-type flag that checkPluginReadStatus sets to "new" and markPluginAsRead
        // sets to "old"; a type never flagged reads as "no".
        SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
        String ret = sp.getString(type.getType(), "no");
        if ("new".equals(ret)) {
            return true;
        } else {
            return false;
        }
    }

    /**
     * Once setEnteredStore has run this always returns false, until checkPluginReadStatus meets an
     * unseen package and clears enterStore again. APP is not checked.
     */
    public boolean hasNew() {
        SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
        boolean enterStore = sp.getBoolean("enterStore", false);
        if (!enterStore) {

            String themesNew = sp.getString(PluginEnum.THEME.getType(), "no");
            String fontsNew = sp.getString(PluginEnum.FONT.getType(), "no");
            String stickersNew = sp.getString(PluginEnum.STICKER.getType(), "no");
            if (themesNew != null && "new".equals(themesNew)) {
                return true;
            }
            if (fontsNew != null && "new".equals(fontsNew)) {
                return true;

            }
            if (stickersNew != null && "new".equals(stickersNew)) {
                return true;
            }
            return false;
        } else {

            return false;
        }
    }

    public void markPluginAsRead(PluginEnum type) {
        // Only packages in the loaded store list are marked "old". A type whose store list has not
        // loaded is skipped, its type flag included.
        ArrayList<PluginTO> list = storeData.get(type);
        if (list == null) {
            return;
        }
        SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = sp.edit();
        for (PluginTO to : list) {
            edit.putString(to.packageName, "old");
        }
        edit.putString(type.getType(), "old");
        edit.commit();
    }

    /**
     * Each package name has three states in the product-named prefs: missing (read as "no"), "new"
     * and "old". Only the first sighting flags the package and its type as new and re-arms the
     * store badge. Because parseData calls this for every source, bundled and installed packages
     * seen for the first time are flagged too.
     */
    private void checkPluginReadStatus(PluginTO newPackage, PluginEnum type) {
        SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
        String status = sp.getString(newPackage.packageName, "no");
        if ("no".equals(status)) {
            SharedPreferences.Editor edit = sp.edit();
            edit.putString(newPackage.packageName, "new");
            edit.putString(type.getType(), "new");
            edit.putBoolean("enterStore", false);
            edit.commit();

        } else if ("old".equals(status)) {
            return;
        }
    }

    public void setEnteredStore() {
        // Does nothing before a context is set by an init method.
        if (context != null) {
            SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
            sp.edit().putBoolean("enterStore", true).commit();
        }

    }

    private void parsePushData(String data) {
        // Expects an object whose "data" member holds the push entity. The messageType decides
        // whether it replaces the notification or the banner entity; other types are dropped, and
        // on a parse error both stay as they were.
        if (data == null || "".equals(data)) {
            return;
        }
        LOG.dev(TAG, "push entity message:" + data);
        try {
            JSONObject pushJsonObject = new JSONObject(data);
            JSONObject jsonData = pushJsonObject.getJSONObject("data");
            PushEntity entity = PushEntity.parseJSON(jsonData);

            if (entity.messageType.equals(PushEntity.MessageType.NOTIFICATION)) {
                pushEntityNotification = entity;

            }

            else if (entity.messageType.equals(PushEntity.MessageType.BANNER)) {
                pushEntityBanner = entity;
            }

        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("test", e.toString());
        }

    }

    public PushEntity getPushEntityNotication() {
        return pushEntityNotification;
    }

    public PushEntity getPushEntityBanner() {
        return pushEntityBanner;
    }

    public boolean hasTextBannerMessage() {
        // A banner without a preview counts as a text banner; hasImageBannerMessage covers the
        // opposite case, so at most one of the two is true.
        if (pushEntityBanner != null
                && hasBannerAds()
                && (pushEntityBanner.preview == null || pushEntityBanner.preview.equals(""))) {
            LOG.dev(TAG, "has textbannermessage:true");
            return true;
        } else {
            LOG.dev(TAG, "has textbannermessage:false");
            return false;
        }
    }

    public boolean hasImageBannerMessage() {
        if (pushEntityBanner != null
                && hasBannerAds()
                && (pushEntityBanner.preview != null && (!pushEntityBanner.preview.equals("")))) {
            LOG.dev(TAG, "has imagebannermessage:true");
            return true;
        } else {
            LOG.dev(TAG, "has imagebannermessage:false");
            return false;
        }
    }

    /**
     * True only for a stored banner entity whose messageType is still BANNER.
     */
    public boolean hasBannerAds() {
        if (pushEntityBanner != null
                && pushEntityBanner.messageType.equals(PushEntity.MessageType.BANNER)) {
            return true;
        }
        return false;
    }

    public boolean hasNotificationAds() {
        // A notification counts only while its id is not in the read list, so marking it read
        // hides it on the next check.
        if (pushEntityNotification != null
                && pushEntityNotification.messageType.equals(PushEntity.MessageType.NOTIFICATION)
                && !isNotificationReaded(pushEntityNotification.id)) {
            LOG.dev(TAG, " has Notification:true");
            return true;
        } else {
            LOG.dev(TAG, " has Notification:false" + "pushentity:" + pushEntityNotification);
            return false;
        }
    }

    private boolean isNotificationReaded(String messageId) {
        // Read ids are stored as one "#"-joined string and compared for exact equality with each
        // piece.
        String messageIds = pluginSp.getString("messageIds", "");
        LOG.dev(TAG, "readed message:" + messageIds);
        String[] ids = messageIds.split("#");
        for (int i = 0; i < ids.length; i++) {
            if (ids[i].equals(messageId)) {
                LOG.dev(TAG, "isNotificationreaded:true");
                return true;
            }
        }
        LOG.dev(TAG, "isNotificationreaded:false");
        return false;
    }

    public void addReadMeesageId(String messageId) {
        if (messageId == null || messageId.equals("")) {
            return;
        }
        String messageIds = pluginSp.getString("messageIds", "");
        LOG.dev(TAG, "readed message:" + messageIds);
        // The first id is stored alone, and later ids are appended after "#". Once the stored
        // string is longer than 300 characters it is replaced by the new id only, so the older
        // read ids are forgotten.
        if (messageIds.length() > 300 || messageIds.length() == 0) {
            pluginSp.edit().putString("messageIds", messageId).commit();
        } else {
            pluginSp.edit().putString("messageIds", messageIds + "#" + messageId).commit();
        }
    }

    /**
     * Reads a JSON array of plugin objects into the given list. An item whose package name is
     * already in that list is skipped. Each new one is appended, indexed for search, checked for
     * new/read status and stamped with a per-type load time. On a JSON error the items already
     * added stay in the list.
     */
    private void parseData(String data, PluginEnum type, ArrayList<PluginTO> list,
                           boolean isNeetSetLimitPlugin) {
        if (data == null || "".equals(data)) {
            return;
        }
        JSONObject item;
        try {
            JSONArray array = new JSONArray(data);
            for (int i = 0; i < array.length(); i++) {
                item = array.getJSONObject(i);
                PluginTO newPackage = PluginTO.parseJSON(item, type);
                boolean in = false;
                for (PluginTO old : list) {
                    if (old.packageName.equals(newPackage.packageName)) {
                        in = true;
                        break;
                    }
                }
                if (!in) {
                    list.add(newPackage);
                    if (!storeDataForSearch.containsKey(newPackage.packageName)) {
                        storeDataForSearch.put(newPackage.packageName, newPackage);
                    }
                    checkPluginReadStatus(newPackage, type);
                    SharedPreferences sp = context.getSharedPreferences(getProductName(), Context.MODE_PRIVATE);
                    SharedPreferences.Editor edit = sp.edit();
                    // The timestamp key is the type string plus "_lastload_time", written each
                    // time a new package is added.
                    edit.putLong(type.getType() + "_lastload_time", System.currentTimeMillis());
                    edit.commit();

                }

            }
            Log.i("datacenter", String.format("type:%s >list size:%d", type.getType(), list.size()));
        } catch (JSONException e) {
            e.printStackTrace();
            Log.e("test", e.toString());
        }

    }

    /**
     * Returns null until getLocalFontData has filled initFontPlugins.
     */
    public PluginTO getInitPluginToByFontName(String fontName) {
        if (initFontPlugins != null) {
            return initFontPlugins.get(fontName);
        }
        return null;
    }

    /**
     * Cache of font names from store-installed font plugins; entries are only ever added.
     */
    private final HashMap<String, String> storeInstalledFontPlugin = new HashMap<String, String>();

    /**
     * On a cache miss, the names of every installed FONT entry are loaded into the cache and the
     * name is checked again.
     */
    public boolean isStoreInstalledFontPlugin(String fontName) {
        if (storeInstalledFontPlugin.containsKey(fontName)) {
            return true;
        }
        ArrayList<PluginTO> ids = installData.get(PluginEnum.FONT);
        if (ids != null) {
            for (int i = 0; i < ids.size(); i++) {
                List<PluginEntity> fonts = ids.get(i).files;
                if (fonts != null) {
                    for (int j = 0; j < fonts.size(); j++) {
                        LOG.dev(TAG, "old fonts" + fonts.get(j));
                        if (!storeInstalledFontPlugin.containsKey(fonts.get(j).name)) {
                            storeInstalledFontPlugin.put(fonts.get(j).name, fonts.get(j).name);
                        }
                    }
                }
            }
        }

        if (storeInstalledFontPlugin.containsKey(fontName)) {
            return true;
        } else {
            return false;
        }

    }

    /**
     * Maps a font name to the first plugin that supplied it in getLocalFontData.
     */
    private final HashMap<String, PluginTO> initFontPlugins = new HashMap<String, PluginTO>();

    /**
     * 本地字体目前的排序方式：商店的字束在最上层，然后是安装的字束，本地字体则在最下方.
     *
     * @return 字束列表
     */
    public ArrayList<PluginTO> getLocalFontData() {
        // The store INIT_FONT list is used when it has been loaded, otherwise the cached
        // init_font.conf. Installed fonts follow, then bundled local fonts.
        ArrayList<PluginTO> temp = new ArrayList<PluginTO>();
        ArrayList<PluginTO> fontList = storeData.get(PluginEnum.INIT_FONT);
        ArrayList<PluginTO> cacheList = getCachePlugins(PluginEnum.INIT_FONT);
        if (fontList != null) {
            Log.v(TAG, "init font list:" + fontList.size());
            temp.addAll(fontList);
        } else if (cacheList != null) {
            Log.v(TAG, "init font cacheList list:" + cacheList.size());
            temp.addAll(cacheList);
        }
        ArrayList<PluginTO> ids = installData.get(PluginEnum.FONT);
        if (ids != null) {
            temp.addAll(ids);
        }
        ArrayList<PluginTO> lds = localData.get(PluginEnum.FONT);
        if (lds != null) {
            temp.addAll(lds);
        }

        // 对所有字束做一次合并处理
        ArrayList<PluginTO> ret = new ArrayList<PluginTO>();
        // Every font is flattened into one plugin titled "Install", so the result always has
        // exactly one element. For a name that appears twice, initFontPlugins keeps the earliest
        // source, so store fonts win.
        PluginTO t = new PluginTO();
        t.files = new ArrayList<PluginEntity>();
        t.title = "Install";
        for (int i = 0; i < temp.size(); i++) {
            List<PluginEntity> fonts = temp.get(i).files;
            if (fonts != null) {
                t.files.addAll(fonts);
                for (int j = 0; j < fonts.size(); j++) {
                    LOG.dev(TAG, "fonts" + fonts.get(j));
                    if (!initFontPlugins.containsKey(fonts.get(j).name)) {
                        initFontPlugins.put(fonts.get(j).name, temp.get(i));
                    }
                }
            }

        }
        ret.add(t);

        return ret;
    }

    /**
     * Order is bundled local, store-installed, APK plugins, then custom. When
     * Utils.isJpOrArbLocale() is true, fonts come instead from the single merged list built by
     * getLocalFontData.
     */
    public synchronized ArrayList<PluginTO> getLocalData(PluginEnum type) {
        ArrayList<PluginTO> temp;
        // 对于字体文件处理改用本地化文件处理逻辑
        if (Utils.isJpOrArbLocale() && type.equals(PluginEnum.FONT)) {
            temp = getLocalFontData();
        } else {
            temp = new ArrayList<PluginTO>();
            ArrayList<PluginTO> lds = localData.get(type);
            if (lds != null) {
                temp.addAll(lds);
            }
            ArrayList<PluginTO> ids = installData.get(type);
            if (ids != null) {
                temp.addAll(ids);
            }

            ArrayList<PluginTO> installApkPlugins = installApkData.get(type);
            if (installApkPlugins != null) {
                temp.addAll(installApkPlugins);
            }

            ArrayList<PluginTO> customs = customData.get(type);
            if (customs != null) {
                temp.addAll(customs);
            }
        }

        return temp;
    }

    /**
     * 根据种类得到商店资源列表.
     *
     * @param type 种类
     * @return 商店列表
     */
    public ArrayList<PluginTO> getStoreData(PluginEnum type) {
        // Until the downloaded store list has entries, this falls back to getDefaultPlugins.
        ArrayList<PluginTO> list = storeData.get(type);
        if (list == null || list.size() <= 0) {
            list = getDefaultPlugins(type);
        }

        return list;
    }

    /**
     * Written only by the setter below; nothing shown reads it.
     */
    boolean isNeedAddPushPluginToStoreData;

    /**
     * @param isTure 是否将push 插件添加到商店列表中
     */
    public void isNeedAddPushPluginToStoreData(boolean isTure) {
        isNeedAddPushPluginToStoreData = isTure;
    }

    /**
     * 获取初始缓存数据.
     *
     * @param type 种类
     * @return 插件列表
     */
    public ArrayList<PluginTO> getDefaultPlugins(PluginEnum type) {
        // The DATA_PATH cache saved by readStoreData comes first, then the bundled
        // cache/<type>_default.conf asset. Only the asset path puts the push notification plugin
        // at the front.
        ArrayList<PluginTO> list = new ArrayList<PluginTO>();
        list = getCachePlugins(type);
        if (list != null && list.size() > 0) {
            return list;
        }
        list = new ArrayList<PluginTO>();
        String cachefile = String.format("cache/%s_default.conf", type.getType());
        LOG.dev(TAG, "get " + cachefile);
        String sb = Utils.readConfFromAssets(context, cachefile);

        parseData(sb, type, list, false);

        if (pushPluginTONotification != null && type.equals(pushPluginTONotification.type)) {
            list.add(0, pushPluginTONotification);
        }
        return list;
    }

    public ArrayList<PluginTO> getCachePlugins(PluginEnum type) {
        final File file;
        // Each type maps to the conf file readStoreData writes; a type without a file returns
        // null.
        switch (type) {
            case THEME:
                LOG.dev(TAG, "get cache theme");
                file = new File(FileUtil.DATA_PATH + "theme.conf");
                break;
            case FONT:
                LOG.dev(TAG, "get  cache font");
                file = new File(FileUtil.DATA_PATH + "font.conf");
                break;
            case STICKER:
                LOG.dev(TAG, "get cache sticker");
                file = new File(FileUtil.DATA_PATH + "sticker.conf");
                break;
            case APP:
                LOG.dev(TAG, "get cache app");
                file = new File(FileUtil.DATA_PATH + "app.conf");
                break;
            case INIT_FONT:
                LOG.dev(TAG, "get init_font");
                file = new File(FileUtil.DATA_PATH + "init_font.conf");
                break;
            default:
                LOG.dev(TAG, "case " + type + "null");
                return null;

        }
        LineNumberReader reader = null;
        try {
            final InputStream in = new FileInputStream(file);
            reader = new LineNumberReader(new InputStreamReader(in, "utf-8"));
            final StringBuilder sb = new StringBuilder();
            while (reader.ready()) {
                // The lines are joined without separators, which is enough for JSON input.
                sb.append(reader.readLine());
            }
            final ArrayList<PluginTO> list = new ArrayList<PluginTO>();

            parseData(sb.toString(), type, list, false);
            LOG.dev(TAG, "case " + type + " size" + list.size());
            return list;
        } catch (Exception e) {
            LOG.dev("", e.getMessage());
        } finally {
            if (reader != null) {
                try {
                    reader.close();
                } catch (IOException e) {

                }
            }
        }
        LOG.dev(TAG, "case " + type + "null");
        return null;
    }

    private AppInfo appInfo;

    private Context context;

    private PluginTO pushPluginTONotification;
    private PluginTO pushPluginTOBanner;

    private PushEntity pushEntityNotification;

    private PushEntity pushEntityBanner;

    private UnlimitedDiscCache unlimitedDiscCache;

    private LimitedTimeDiscCache limitedTimeDiscCache;

    public Context getContext() {
        return context;
    }

    /**
     * Any type other than LimitedTime gets the unlimited cache.
     */
    public DiscCacheAware getCache(DiscCacheAware.Type type) {

        switch (type) {
            case LimitedTime:
                return limitedTimeDiscCache;
            case Unlimited:
                return unlimitedDiscCache;
            default:
                return unlimitedDiscCache;

        }
    }

    public AppInfo getAppInfo() {
        return appInfo;
    }

    private final String BASE_URL = "http://manager.store.example";

    private String updateUrl = "http://manager.store.example/fragment/upload";

    /**
     * Converted plugin category string to the package names that declare it, filled by
     * initInstalledApkData.
     */
    private Map<String, Set<String>> installedPluginMap = new HashMap<String, Set<String>>();// 缓存从已安装apk获取的插件列表.

    /**
     * Plugins parsed from the bundled asset confs, per type.
     */
    private final HashMap<PluginEnum, ArrayList<PluginTO>> localData =
            new HashMap<PluginEnum, ArrayList<PluginTO>>();

    /**
     * Plugins installed from the store; this is the list install and uninstall change and the
     * install conf files save.
     */
    private final HashMap<PluginEnum, ArrayList<PluginTO>> installData =
            new HashMap<PluginEnum, ArrayList<PluginTO>>();

    /**
     * Custom plugins, currently the single font group built from scanned .ttf files.
     */
    private final HashMap<PluginEnum, ArrayList<PluginTO>> customData =
            new HashMap<PluginEnum, ArrayList<PluginTO>>();

    /**
     * Store catalogue per type, filled from downloaded configs and sometimes from push plugins.
     */
    private final HashMap<PluginEnum, ArrayList<PluginTO>> storeData =
            new HashMap<PluginEnum, ArrayList<PluginTO>>();
    /**
     * Plugins provided by installed APKs, rebuilt on each background scan.
     */
    private final HashMap<PluginEnum, ArrayList<PluginTO>> installApkData =
            new HashMap<PluginEnum, ArrayList<PluginTO>>();

    private final ArrayList<PluginTO> otherLanguageFontList = new ArrayList<PluginTO>();

    /**
     * Sends the bitmap as PNG in a multipart POST with device id, type "theme", optional params
     * and nickname. A millisecond timestamp serves as both file name and title. Returns true only
     * for HTTP 200; any exception gives false.
     */
    public boolean uploadImage(Bitmap bm, String params, String nickName) {
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(updateUrl);
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("cuter", new StringBody(appInfo.getDeviceId(), Charset.forName("UTF-8")));
            entity.addPart("t", new StringBody("theme", Charset.forName("UTF-8")));
            if (params != null && !params.equals("")) {
                entity.addPart("params", new StringBody(params, Charset.forName("UTF-8")));
            }
            entity.addPart("nickname", new StringBody(nickName, Charset.forName("UTF-8")));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();
            String name = System.currentTimeMillis() + "_img";
            if (data != null && data.length > 0) {
                entity.addPart("files[]", new ByteArrayBody(data, "application/octet-stream", name));
            }

            entity.addPart("title", new StringBody(name, Charset.forName("UTF-8")));
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);

            int statusCode = response.getStatusLine().getStatusCode();
            if (statusCode == 200) {
                return true;
            } else {
                return false;
            }

        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return false;
        } finally {
            // A new client is made for every call; idle connections are closed in finally, on both
            // success and failure.
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
        }

    }

    public boolean uploadImageWithType(Bitmap bm, String params, String nickName, String type) {
        // 未指定种类时按主题上传
        if (type == null || "".equals(type)) {
            type = "theme";
        }
        HttpClient httpClient = new DefaultHttpClient();
        HttpPost post = new HttpPost(updateUrl);
        MultipartEntity entity = new MultipartEntity();
        try {
            entity.addPart("cuter", new StringBody(appInfo.getDeviceId(), Charset.forName("UTF-8")));
            entity.addPart("t", new StringBody(type, Charset.forName("UTF-8")));
            if (params != null && !params.equals("")) {
                entity.addPart("params", new StringBody(params, Charset.forName("UTF-8")));
            }
            entity.addPart("nickname", new StringBody(nickName, Charset.forName("UTF-8")));

            ByteArrayOutputStream baos = new ByteArrayOutputStream();
            bm.compress(Bitmap.CompressFormat.PNG, 100, baos);
            byte[] data = baos.toByteArray();
            String name = System.currentTimeMillis() + "_img";
            if (data != null && data.length > 0) {
                entity.addPart("files[]", new ByteArrayBody(data, "application/octet-stream", name));
            }

            entity.addPart("title", new StringBody(name, Charset.forName("UTF-8")));
            post.setEntity(entity);
            HttpResponse response = httpClient.execute(post);

            if (response.getStatusLine().getStatusCode() != 200) {
                return false;
            }
            LOG.dev("upload", "type=" + type);
            // Reading the body for the log also consumes the response entity before the idle
            // connections are closed.
            LOG.dev("upload", "response:\n" + EntityUtils.toString(response.getEntity()));

        } catch (Exception e) {
            Log.v(TAG, e.toString());
            return false;
        } finally {
            httpClient.getConnectionManager().closeIdleConnections(0, TimeUnit.SECONDS);
        }
        return true;
    }

    private final String mimeType = "application/octet-stream";



    public PluginTO getPushPluginTONotication() {
        return pushPluginTONotification;
    }

    public PluginTO getPushPluginTOBanner() {
        return pushPluginTOBanner;
    }

    public boolean isChangeLocal() {
        // Side effect: a changed locale is recorded here, so only the first call after a change
        // returns true. On the first run the stored value is empty, so that first call also
        // returns true.
        String lastLocal = pluginSp.getString("lastLocale", "");
        if (lastLocal.equals(Locale.getDefault().toString())) {
            return false;
        } else {
            pluginSp.edit().putString("lastLocale", Locale.getDefault().toString()).commit();
            return true;
        }
    }


    private String getProductName() {
        // The same name is the product parameter in server URLs and the prefs file for new/read
        // flags, so debug and release builds keep separate flags and ask the server for different
        // products.
        if (LOG.isDebugMode()) {
            return TEST_PRODUCT_NAME;
        } else {
            return PUBLISH_PRODUCT_NAME;
        }
    }
}
