/*
 * Runs downloads one at a time on an IntentService worker thread and reports their state to the
 * caller's Handler through a Messenger carried in the intent. Both start and cancel send intents
 * keyed by uri. On the main thread, onStartCommand stores the latest status for that uri in a
 * shared map and replies WAIT to non-cancel requests. onHandleIntent later removes that entry,
 * before and after loading, to decide whether to load, report or drop the result. Progress reaches
 * the caller through onProgress, which uses the extras saved for the current task.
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

public class DownloadService extends IntentService implements DownloadProgress {
	
	
    private static final String TAG = DownloadService.class.getSimpleName();
	
    // 当前要下载的路径
    private Map<String, Integer> downloadUri = Collections.synchronizedMap(new HashMap<String, Integer>());

	private PluginDataCenter dataCenter = null;

	/**
	 * Codes sent as Message.what; PROGRESS messages carry byte counts, while the others carry at
	 * most the index, count, identify and a result path.
	 */
	public static class DownloadStatus {
		public static final int NORMAL = -1;
		public static final int  START =1;//开始
		public static final int  SUCC=2;
		public static final int  FAIL=3;
		public static final int  WAIT=4;//等待
		public static final int  CANCEL=5;//取消下载
		public static final int  PARSE=6;
		public static final int  ING=7;//正在下载
		public static final int  PROGRESS=30;
		
		/**
		 * Maps a code to a label for logging; 0 and any unlisted code give UNKONW.
		 */
		public static String valueOf(int status) {
			String str = "UNKONW";
			switch (status) {
			case NORMAL:
				str = "NORMAL";
				break;
			case START:
				str = "Start";
				break;
			case SUCC:
				str = "Succ";
				break;
			case FAIL:
				str = "FAIL";
				break;
			case WAIT:
				str = "WAIT";
				break;
			case CANCEL:
				str = "CANCEL";
				break;
			case PARSE:
				str = "PARSE";
				break;
			case ING:
				str = "ING";
				break;
			case PROGRESS:
				str = "PROGRESS";
				break;
			}
			return str;
		}
	}

	public DownloadService() {
		super("DownloadService");
		dataCenter = PluginDataCenter.getInstance();
	}

	// 当前下载任务的参数，供进度回调使用
	private Bundle extras = null;

	/**
	 * Uses the context held by PluginDataCenter. index, count and identify are only sent when
	 * index and count are both positive, so calls with 0 carry no position. The Handler is wrapped
	 * in a Messenger so the worker thread can post back to it.
	 */
	public static void start(String uri, Handler handler, int index, int count,
			String identify, DiscCacheAware.Type cacheType) {
		Context context = PluginDataCenter.getInstance().getContext();
		Intent i = new Intent(context, DownloadService.class);
		i.putExtra("uri", uri);
		i.putExtra("status", DownloadStatus.WAIT);
		i.putExtra("cacheType", cacheType.getType());
		if (index > 0 && count > 0) {
			i.putExtra("count", count);
			i.putExtra("index", index);
			i.putExtra("identify", identify);
		}
		if (null != handler) {
			i.putExtra("messenger", new Messenger(handler));
		}
		context.startService(i);
	}

	/**
	 * Single download with no position info, using the LimitedTime cache.
	 */
	public static void start(String uri, Handler handler) {
		start(uri, handler, 0, 0, null, DiscCacheAware.Type.LimitedTime);
	}

	/**
	 * Sends no cacheType, so onHandleIntent returns at once for this intent. Its only effect is
	 * the CANCEL that onStartCommand stores for the uri, replacing a pending WAIT.
	 */
	public static void cancel(String uri) {
		Context context = PluginDataCenter.getInstance().getContext();
		Intent i = new Intent(context, DownloadService.class);
		LOG.dev(TAG, "cancle uri:" + uri);
		i.putExtra("uri", uri);
		i.putExtra("status", DownloadStatus.CANCEL);
		context.startService(i);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		LOG.dev(TAG, "downloadservice onStartCommand");
		Bundle extras = intent.getExtras();
		String uri = extras.getString("uri");
		int status = extras.getInt("status");
		// A later intent for the same uri replaces the stored status, which is how a cancel
		// reaches a download that is queued or already loading.
		downloadUri.put(uri, status);
		Log.i("datacenter", "onStartCommand>>status:" + DownloadStatus.valueOf(status) + "uri:" + uri);
		// No WAIT goes out for cancels or for intents without a status.
		if (status != 0 && DownloadStatus.CANCEL != status) {
			sendWait(extras);
		}
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		LOG.dev(TAG, " downloadservice onHandleIntent");
		Bundle extras = intent.getExtras();
		if (extras == null) {
			LOG.dev(TAG, " downloadservice onHandleIntent extras==null");
			return;
		}
		String cacheType = extras.getString("cacheType");
		if (null == cacheType) {
			LOG.dev(TAG, " downloadservice onHandleIntent cacheType==null");
			return;
		}

		String uri = extras.getString("uri");
		Log.i("datacenter", "onHandleIntent>>uri:" + uri);
		int status = 0;
		// Takes the status stored for this uri; with no entry, status stays 0 and the download
		// goes ahead.
		if (null != downloadUri && downloadUri.containsKey(uri) && null != uri) {
			status = downloadUri.remove(uri);
		}
		int currStatus = extras.getInt("status");
		if (currStatus != 0
				&& DownloadStatus.CANCEL != currStatus
				&& DownloadStatus.CANCEL != status) {
			sendStart(extras);
			// Saved for onProgress, which has no other way to reach this task's messenger.
			this.extras = extras;
			NOThreadLoader loader = new NOThreadLoader(dataCenter.getContext(),
					dataCenter.getCache(DiscCacheAware.Type.valueOf(cacheType)));
			String result = loader.loadWithNoAge(uri, this, this);
			Log.i("datacenter", "download end:" + uri);
			Log.i("datacenter", "download end:" + result);
			// A cancel recorded while the file loaded stops it being reported.
			if (null != uri && downloadUri.containsKey(uri)) {
				status = downloadUri.remove(uri);
			}
			if (currStatus != 0
					&& DownloadStatus.CANCEL != currStatus
					&& DownloadStatus.CANCEL != status) {
				// The loader's null result counts as failure; success sends PARSE with the path,
				// then SUCC.
				if (null == result) {
					Log.i("datacenter", "download failed");
					sendFail(extras);
				} else {
					Log.i("datacenter", "download success");
					sendParse(extras, result);
					sendSucc(extras);
				}
			} else {
				Log.i("datacenter", "download canceld");
			}
		} else {
			// Reached when a cancel was stored before loading began, or when the intent had no
			// status.
			sendCancel(extras);
		}
	}

	private void sendStart(Bundle extras) {
		sendMessage(extras, DownloadStatus.START, null);
	}

	private void sendCancel(Bundle extras) {
		sendMessage(extras, DownloadStatus.CANCEL, null);
	}

	private void sendParse(Bundle extras, String result) {
		sendMessage(extras, DownloadStatus.PARSE, result);
	}

	private void sendSucc(Bundle extras) {
		sendMessage(extras, DownloadStatus.SUCC, null);
	}

	private void sendWait(Bundle extras) {
		sendMessage(extras, DownloadStatus.WAIT, null);
	}

	private void sendFail(Bundle extras) {
		sendMessage(extras, DownloadStatus.FAIL, null);
	}

	/**
	 * index, count and identify are attached only when both numbers are non-zero. getData creates
	 * a bundle when none was set, so the path can be added either way. A failed send is only
	 * logged.
	 */
	private void sendMessage(Bundle extras, int status, String result) {
		if (null != extras) {
			Messenger messenger = (Messenger) extras.get("messenger");
			if (null != messenger) {
				Message msg = Message.obtain();
				msg.what = status;
				int index = extras.getInt("index");
				int count = extras.getInt("count");
				if (index != 0 && count != 0) {
					msg.arg1 = index;
					msg.arg2 = count;
					Bundle bundle = new Bundle();
					String identify = extras.getString("identify");
					bundle.putString("identify", identify);
					msg.setData(bundle);
				}
				if (null != result) {
					msg.getData().putString("path", result);
				}
				try {
					messenger.send(msg);
				} catch (RemoteException e) {
					Log.i("error", "error");
				}
			}
		}
	}

	/**
	 * Reuses the index and count keys for bytes loaded and total bytes, stored as longs in the
	 * data bundle rather than in arg1 and arg2.
	 */
	@Override
	public void onProgress(long curr, long total) {
		Log.v(TAG, "curr:" + curr + ">>>total:" + total + "this.extras:" + this.extras);
		if (null != this.extras) {
			Messenger messenger = (Messenger) this.extras.get("messenger");
			if (null != messenger) {
				Message msg = Message.obtain();
				msg.what = DownloadStatus.PROGRESS;
				Bundle bundle = new Bundle();
				bundle.putLong("index", curr);
				bundle.putLong("count", total);
				msg.setData(bundle);
				try {
					messenger.send(msg);
				} catch (RemoteException e) {
					Log.i("error", "error");
				}
			}
		}
	}
}
