/*
 * Runs queued file downloads on a background worker and reports each one's status to a caller's
 * Handler. Callers use the static start and cancel methods, which send intents to the service.
 * onStartCommand records the latest status per URI in a shared map before the intent is queued.
 * onHandleIntent takes intents one at a time and consults that map before and after each load, so
 * a cancel sent while waiting or loading suppresses the result. Status messages return through a
 * Messenger carried in the intent's extras.
 */
package com.lorvolia.plugin.library.data;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;
import android.util.Log;

import com.lorvolia.plugin.library.util.LOG;
import com.nostra13.universalimageloader.cache.disc.DiscCacheAware;
import com.nostra13.universalimageloader.core.NOThreadLoader;
import com.nostra13.universalimageloader.core.download.DownloadProgress;

import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

public class ConfigDownloadService extends IntentService  implements DownloadProgress {

    private final static String  TAG = ConfigDownloadService.class.getSimpleName();

    /**
     * Latest status per URI. It is written by onStartCommand on the main thread and removed by
     * onHandleIntent on the worker thread, hence the synchronized wrapper. A later intent for the
     * same URI overwrites the earlier entry.
     */
    private Map<String, Integer> downloadUri = Collections.synchronizedMap(new HashMap<String, Integer>());

    private PluginDataCenter dataCenter = null;

    /**
     * Extras of the download now running. onProgress reads its messenger here, since the progress
     * callback carries no bundle.
     */
    private Bundle extras = null;


    public ConfigDownloadService() {
        super("DownloadService");
        dataCenter = PluginDataCenter.getInstance();

    }

    /**
     * WAIT marks a download request, while cancel sends CANCEL instead. Index, count and identify
     * travel only when index and count are both positive. For example, start(u, h, 2, 5, "set",
     * type) later yields messages with arg1 2, arg2 5 and identify "set".
     */
    public static void start (String uri,
                              Handler handler,
                              int index,
                              int count,
                              String identify,
                              DiscCacheAware.Type cacheType) {

        Context context = PluginDataCenter.getInstance().getContext();

        Intent i = new Intent(context, ConfigDownloadService.class);
        i.putExtra("uri", uri);
        i.putExtra("status", DownloadStatus.WAIT);
        i.putExtra("cacheType", cacheType.getType());

        if (index > 0 && count > 0) {
            i.putExtra("count", count);
            i.putExtra("index", index);
            i.putExtra("identify", identify);
        }
        // Without a handler the intent carries no messenger, so the download still runs but
        // nothing is reported.
        if (handler != null) {
            i.putExtra(
                    "messenger",
                    new Messenger(handler));
        }
        context.startService(i);

    }
    public static void start (String uri, Handler handler) {
        start(uri,
              handler,
              0,
              0,
              null,
              DiscCacheAware.Type.LimitedTime);
    }

    /**
     * The cancel intent has no cacheType, so onHandleIntent returns early on it. It acts only
     * through the map entry that onStartCommand writes.
     */
    public static void cancel(String uri) {
        Context context = PluginDataCenter.getInstance().getContext();

        Intent i = new Intent(context, ConfigDownloadService.class);
        i.putExtra("uri", uri);
        i.putExtra("status", DownloadStatus.CANCEL);
        context.startService(i);
    }
    /**
     * Runs before the intent joins the worker queue, so the map already holds CANCEL when a
     * cancelled download reaches onHandleIntent. A WAIT message goes out at once for download
     * requests, while cancels and intents without a status send nothing here.
     */
    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        LOG.dev(TAG, "downloadservice onStartCommand");

        Bundle bundle = intent.getExtras();
        String uri = bundle.getString("uri");
        int status = bundle.getInt("status");

        downloadUri.put(uri, status);

        Log.i("datacenter", "onStartCommand>>status:" + DownloadStatus.valueOf(status)+"uri:"+uri);
        if (status != 0
                && DownloadStatus.CANCEL != status) {
            sendWait(bundle);

        }
        return super.onStartCommand(intent, flags, startId);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        LOG.dev(TAG, "config downloadservice onHandleIntent");

        Bundle bundle = intent.getExtras();

        if (bundle == null) {
            LOG.dev(TAG, " downloadservice onHandleIntent extras==null");
            return;
        }
        String name = bundle.getString("cacheType");
        if (name == null) {
            LOG.dev(TAG, " downloadservice onHandleIntent cacheType==null");
            return;
        }
        String uri = bundle.getString("uri");
        int status = 0;

        Log.i("datacenter", "onHandleIntent>>uri:"+uri);

        // latest status recorded for this uri; CANCEL means it was cancelled while queued
        if (downloadUri != null
                && downloadUri.containsKey(uri)
                && uri != null) {
            // Removing the entry means a second start for the same URI, queued behind this one,
            // finds no entry and counts as not cancelled.
            status = downloadUri.remove(uri);
        }

        int currStatus  = bundle.getInt("status");

        // Proceeds only for a real download request not cancelled while queued; otherwise the
        // caller gets CANCEL.
        if (currStatus != 0
                && DownloadStatus.CANCEL != currStatus
                && DownloadStatus.CANCEL != status) {
            sendStart(bundle);
            extras = bundle;
            // The cacheType string is turned back with Type.valueOf, so it must equal an enum
            // constant name or valueOf throws.
            NOThreadLoader imageLoader = new NOThreadLoader(dataCenter.getContext(),
                    dataCenter.getCache(DiscCacheAware.Type.valueOf(name)));
            // The loader reports progress to this service through onProgress. A null path leads to
            // FAIL below.
            String path = imageLoader.loadWithNoAge(uri, this, this);

            Log.i("datacenter", "download end:"+uri);
            Log.i("datacenter", "download end:"+path);

            // a cancel recorded while the file loaded stops it being reported
            if (uri != null && downloadUri.containsKey(uri)) {
                status = downloadUri.remove(uri);
            }
            // Same test again, with the status possibly updated during the load. A cancel sent
            // meanwhile ends the download without any result message.
            if (currStatus != 0
                    && DownloadStatus.CANCEL != currStatus
                    && DownloadStatus.CANCEL != status) {
                if (path == null) {
                    Log.i("datacenter", "download failed");
                    sendFail(bundle);
                } else {
                    Log.i("datacenter", "download success");
                    // PARSE carries the file path and is sent before SUCC, so the handler has the
                    // file when the success arrives.
                    sendParse(bundle, path);
                    sendSucc(bundle);
                }
            } else {
                Log.i("datacenter", "download canceld");
            }
        } else {
            sendCancel(bundle);
        }
    }

    private void sendStart(Bundle bundle) {
        sendMessage(bundle, DownloadStatus.START, null);
    }

    private void sendCancel(Bundle bundle) {
        sendMessage(bundle, DownloadStatus.CANCEL, null);
    }

    private void sendParse(Bundle bundle, String path) {
        sendMessage(bundle, DownloadStatus.PARSE, path);
    }

    private void sendSucc(Bundle bundle) {

        sendMessage(bundle, DownloadStatus.SUCC, null);

    }

    private void sendWait(Bundle bundle) {

        sendMessage(bundle, DownloadStatus.WAIT, null);
    }

    private void sendFail(Bundle bundle) {
        sendMessage(bundle, DownloadStatus.FAIL, null);
    }

    /**
     * When both index and count are non-zero, they go in arg1/arg2 and identify goes in the data.
     * A path is added to that data, so PARSE carries both.
     */
    private void sendMessage(Bundle bundle, int what, String path) {
        // Nothing is sent without extras or a messenger, and the download itself is unaffected.
        if (bundle == null) {
            return;
        }

        Messenger messenger = (Messenger) bundle.get("messenger");

        if (messenger == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = what;

        int index = bundle.getInt("index");
        int count = bundle.getInt("count");

        // getInt returns 0 for a missing key, so messages for single downloads carry neither
        // arguments nor identify.
        if (index != 0 && count != 0) {
            msg.arg1 = index;
            msg.arg2 = count;

            Bundle b = new Bundle();
            String identify = bundle.getString("identify");
            b.putString("identify", identify);
            msg.setData(b);
        }

        // getData creates an empty bundle when none was set, so the path is stored even without
        // identify.
        if (path != null) {
            msg.getData().putString("path", path);
        }

        // A RemoteException is only logged, so a departed receiver does not stop the download.
        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.i("error", "error");
        }
    }

    /**
     * Unlike sendMessage, progress goes in the data bundle as longs under "index" and "count",
     * holding current and total. It carries no identify.
     */
    @Override
    public void onProgress(long curr, long total) {
        Log.v(TAG, "curr:"+curr+">>>total:"+total+"this.extras:" + extras);
        if (extras  == null) {
            return;
        }

        Messenger messenger = (Messenger) extras.get("messenger");
        if (messenger == null) {
            return;
        }

        Message msg = Message.obtain();
        msg.what = DownloadStatus.PROGRESS;
        Bundle b = new Bundle();
        b.putLong("index", curr);
        b.putLong("count", total);

        msg.setData(b);

        try {
            messenger.send(msg);
        } catch (RemoteException e) {
            Log.i("error", "error");
        }

    }

    /**
     * Integer codes used both as map entries and as Message.what values. 0 is none of them, so it
     * stands for a missing status.
     */
    public static class DownloadStatus {

        public static final int NORMAL      = -1;
        public static final int CANCEL      = 5;
        public static final int START       = 1;
        public static final int SUCC        = 2;
        public static final int FAIL        = 3;
        public static final int WAIT        = 4;
        public static final int PROGRESS    = 0x1e;
        public static final int PARSE       = 6;
        public static final int ING         = 0x7;

        /**
         * Label for logging; any code not listed gets the default label.
         */
        public static String valueOf(int status) {
            String  s = "UNKONW";
            switch (status) {
                case NORMAL:
                    s = "NORMAL";
                    break;
                case CANCEL:
                    s = "CANCEL";
                    break;
                case START:
                    s = "Start";
                    break;
                case SUCC:
                    s = "Succ";
                    break;
                case FAIL:
                    s = "FAIL";
                    break;
                case WAIT:
                    s = "WAIT";
                    break;
                case PROGRESS:
                    s = "PROGRESS";
                    break;
                case PARSE:
                    s = "PARSE";
                    break;
                case ING:
                    s = "ING";
                    break;

            }
            return s;
        }
    }
}
