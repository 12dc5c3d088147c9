/*
 * Shows a feedback screen with three question lists (latest, the user's own, FAQ) and an input box
 * for posting a new question, backed by a server and by per-list caches on external storage. Each
 * list has a MyCacheMap. getDataRun runs on a worker thread, takes a page from the selected cache
 * or fetches one through getDataFromNet, and passes a numeric code to mHandler, which updates the
 * list and the waiting overlay on the main thread. Fields such as currectUrl, currectParmas,
 * currectLimit and after describe the pending request and are set, usually through prepareUpdate,
 * before a getDataRun thread starts. A successful post fetches the single newest entry, which the
 * handler prepends before restoring the selected tab's request.
 */
package com.lorvolia.activities;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SimpleAdapter;
import android.widget.Toast;

import com.lorvolia.ActivityController;
import com.lorvolia.data.DataCenter;
import com.lorvolia.data.FeedBackDataBean;
import com.lorvolia.plugin.library.data.PluginDataCenter;
import com.lorvolia.utils.FileUtil;
import com.lorvolia.utils.JsonUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.MyCacheMap;
import com.lorvolia.utils.NetworkUtils;
import com.lorvolia.utils.StatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.NameValuePair;
import org.apache.http.message.BasicNameValuePair;
import org.json.JSONObject;

@SuppressLint("HandlerLeak")
public class FeedBackActivity extends Activity implements View.OnClickListener {
	public static final String TAG = FeedBackActivity.class.getSimpleName();
	/**
	 * These three keys are sent to the server as the t= list type and also name each cache file
	 * under CACHE_PATH; getCacheMap maps each key to its cache.
	 */
	public static final String ALLFEEDBACK = "allfeedback";
	public static final String USERFEEDBACK = "userfeedback";
	public static final String FAQFEEDBACK = "faqfeedback";

	// 缓存文件名
	public static String PREFS_NAME = "com.lorvolia.feedback";
	public static String HOME_PATH = Environment.getExternalStorageDirectory()
			+ "/TextCutie/";
	public static String CACHE_PATH = HOME_PATH + "feedbackcache/";
	public static String LATESTCACHE = CACHE_PATH + ALLFEEDBACK;
	public static String MYQCACHE = CACHE_PATH + USERFEEDBACK;
	public static String FAQCACHE = CACHE_PATH + FAQFEEDBACK;
	/**
	 * One hour in milliseconds (1 × 60 × 60 × 1000 = 3,600,000); onCreate drops all three disk
	 * caches once the stored cacheTime is older than this.
	 */
	public static int CACHETIME = 1 * 60 * 60 * 1000;
	public static final String APP_NAME = "TextCutieAndroid";
	/**
	 * Page size for list requests. currectLimit equals this for normal loads and is 1 only while
	 * fetching a just-posted question, and several branches test currectLimit == LOADNUM to tell
	 * the two apart.
	 */
	public static final int LOADNUM = 10;
	public static final String URLBASE = "http://manager.sample-app.example/feedback";
	/**
	 * Tab selectors for updataQuestionList; LOADINGFEED (4) is the load-more mode there and, in
	 * mHandler, the code that shows the waiting overlay.
	 */
	public static final int LATEST_QUSTION = 1;
	public static final int MYQ_QUSTION = 2;
	public static final int FAQ_QUSTION = 3;
	public static final int LOADINGFEED = 4;
	private MyCacheMap feedBackCache;
	private MyCacheMap myQCache;
	private MyCacheMap faqCache;
	private Button btnBack, btnRefrash;
	private RelativeLayout waitting;
	private ListView questionList;
	private EditText feedContent;
	private Button latest, my_q, faq;
	private MySimpleAdapter listItemAdapter = null;
	private FeedBackDataBean feedBackData;
	/**
	 * True until the first window focus, so the input box is focused only once.
	 */
	private boolean isOnWindowFocusChanged = true;
	private String currectUrl;
	private String currectParmas;
	// The selected tab's request, kept while a post fetches its newest question from the latest list.
	private String tabUrl, tabParmas;
	/**
	 * Paging cursor: empty means the next result replaces the shown rows; otherwise it holds the
	 * question_id the load continues after, and updataUI appends.
	 */
	private String after = "";
	private int currectFeedBack;
	private int currectLimit;
	private ArrayList<FeedBackDataBean> feedBackList;
	private List<HashMap<String, Object>> adapterDataList;
	/**
	 * Carries the rows a worker thread produced to mHandler, which shows them and sets the field
	 * back to null.
	 */
	private List<HashMap<String, Object>> tempDataList = new ArrayList<HashMap<String, Object>>();
	/**
	 * Set by the refresh button so getDataRun clears the current cache and fetches without a
	 * cursor.
	 */
	private boolean isGetFromNet = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_feedback);
		FileUtil.checkAndCreatFolder(CACHE_PATH);
		SharedPreferences sp = getSharedPreferences(PREFS_NAME, MODE_PRIVATE);
		initCache();
		long currectTime = System.currentTimeMillis();
		// A missing key defaults to 1, so on first launch the difference exceeds CACHETIME and the
		// caches are cleared and the time is stored.
		long cacheTime = sp.getLong("cacheTime", 1);
		if ((currectTime - cacheTime) > CACHETIME) {
			feedBackCache.destroyCacheRom();
			myQCache.destroyCacheRom();
			faqCache.destroyCacheRom();
			SharedPreferences.Editor editor = sp.edit();
			editor.putLong("cacheTime", currectTime);
			editor.commit();
		}
		initView();
		ActivityController.add(this);
	}

	private void initCache() {
		currectLimit = LOADNUM;
		feedBackCache = new MyCacheMap(null, LATESTCACHE, currectLimit);
		myQCache = new MyCacheMap(null, MYQCACHE, currectLimit);
		faqCache = new MyCacheMap(null, FAQCACHE, currectLimit);
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		StatUtils.onResume(this);
		// Each resume reselects the latest list and loads its first page from the start, whatever
		// tab was shown before.
		currectFeedBack = R.id.latest;
		after = "";
		currectUrl = ALLFEEDBACK;
		currectParmas = "appname=" + APP_NAME + "&t=" + currectUrl + "&limit="
				+ currectLimit;
		new Thread(getDataRun).start();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus && isOnWindowFocusChanged) {
			feedContent.setFocusable(true);
			feedContent.setFocusableInTouchMode(true);
			feedContent.requestFocus();
			listItemAdapter.notifyDataSetChanged();
			isOnWindowFocusChanged = false;
		}
	}

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		// The caches live in memory while the screen is open and are written to their files only
		// here.
		feedBackCache.writeCacheROM();
		myQCache.writeCacheROM();
		faqCache.writeCacheROM();
		super.onDestroy();
		System.gc();
	}

	public void closeKeyboard() {
		InputMethodManager im = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (im != null && getCurrentFocus() != null) {
			im.hideSoftInputFromWindow(getCurrentFocus()
					.getApplicationWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
		}
		// The title bar, hidden while typing (see initView), comes back whenever the keyboard is
		// closed.
		findViewById(R.id.manageTitleLayout).setVisibility(View.VISIBLE);
	}

	private void initView() {
		btnBack = (Button) findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				finish();
			}
		});

		btnRefrash = (Button) findViewById(R.id.refrash);
		btnRefrash.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				isGetFromNet = true;
				new Thread(getDataRun).start();
			}
		});
		waitting = (RelativeLayout) findViewById(R.id.waitting);
		latest = (Button) findViewById(R.id.latest);
		my_q = (Button) findViewById(R.id.my_q);
		faq = (Button) findViewById(R.id.faq);
		questionList = (ListView) findViewById(R.id.question_list);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View headerView = inflater
				.inflate(R.layout.feedback_list_header, null);
		feedContent = (EditText) headerView.findViewById(R.id.feed_content);
		// The title bar starts hidden and is hidden again on each tap in the input box;
		// closeKeyboard shows it.
		findViewById(R.id.manageTitleLayout).setVisibility(View.GONE);
		feedContent.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				findViewById(R.id.manageTitleLayout).setVisibility(View.GONE);
			}
		});
		questionList.addHeaderView(headerView);
		latest.setBackgroundResource(R.drawable.feedback_line_up);
		// Consuming every touch on the overlay blocks taps on the list and buttons while it is
		// visible.
		waitting.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return true;
			}
		});
		adapterDataList = new ArrayList<HashMap<String, Object>>();
		// The adapter reads adapterDataList directly, so editing that list and calling
		// notifyDataSetChanged is what updates the screen.
		listItemAdapter = new MySimpleAdapter(FeedBackActivity.this,
				adapterDataList, R.layout.feedback_item, new String[] {
						"question_id", "question_time", "question_model",
						"question", "report" }, new int[] {
						R.id.question_id, R.id.question_time,
						R.id.question_model, R.id.question, R.id.report });
		questionList.setAdapter(listItemAdapter);
		// Returning false lets the list still scroll after the keyboard is closed.
		questionList.setOnTouchListener(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				closeKeyboard();
				return false;
			}
		});
	}

	private void changeClickBg() {
		latest.setBackgroundResource(R.drawable.feedback_btn_bg);
		my_q.setBackgroundResource(R.drawable.feedback_btn_bg);
		faq.setBackgroundResource(R.drawable.feedback_btn_bg);
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.latest:
			closeKeyboard();
			changeClickBg();
			// updataQuestionList runs before currectFeedBack is updated, so it compares against
			// the previous tab and reloads nothing when the same tab is tapped again.
			updataQuestionList(LATEST_QUSTION, true);
			currectFeedBack = R.id.latest;
			latest.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		case R.id.my_q:
			changeClickBg();
			closeKeyboard();
			updataQuestionList(MYQ_QUSTION, true);
			currectFeedBack = R.id.my_q;
			my_q.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		case R.id.faq:
			changeClickBg();
			closeKeyboard();
			updataQuestionList(FAQ_QUSTION, true);
			currectFeedBack = R.id.faq;
			faq.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		case R.id.loading_feed:
			updataQuestionList(LOADINGFEED, true);
			break;
		case R.id.top_feed:
			questionList.setSelection(0);
			break;
		case R.id.feed_submit:
			closeKeyboard();
			if (feedContent.getText().toString().trim().equals("")) {
				Toast.makeText(this, R.string.please_input, Toast.LENGTH_LONG)
						.show();
				break;
			}
			// The overlay is shown through the handler, using code 4.
			Message msg = new Message();
			msg.what = LOADINGFEED;
			mHandler.sendMessage(msg);
			sendFeedToServer(getFeedBackData());
			break;
		}
	}

	private FeedBackDataBean getFeedBackData() {
		String content = feedContent.getText().toString().trim();
		String appName = APP_NAME;
		// Stays null if the package lookup fails, and version1 is then built from null.
		String appVersion = null;
		String sysVersion = Build.MODEL + "#" + Build.VERSION.RELEASE;
		PackageManager packageManager = null;
		PackageInfo packInfo = null;
		try {
			packageManager = getPackageManager();
			packInfo = packageManager.getPackageInfo(getPackageName(), 0);
			appVersion = String.valueOf(packInfo.versionCode);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		// The device id passed here is the value updataQuestionList uses to filter the user's own
		// questions.
		return new FeedBackDataBean(0, content,
				null, appName, appVersion, PluginDataCenter.getInstance()
						.getAppInfo().getDeviceId(), sysVersion, null);
	}

	private void sendFeedToServer(FeedBackDataBean feedBackData) {
		// The worker thread reads the bean from this field, so it is set before the thread starts.
		this.feedBackData = feedBackData;
		new Thread(postDataRun).start();
	}

	Runnable postDataRun = new Runnable() {

		@Override
		public void run() {

			Message message = new Message();
			try {
				List<NameValuePair> params = new ArrayList<NameValuePair>();
				params.add(new BasicNameValuePair("appname", feedBackData
						.getAppName()));
				params.add(new BasicNameValuePair("author", feedBackData
						.getAuthor()));
				params.add(new BasicNameValuePair("content", feedBackData
						.getContent()));
				params.add(new BasicNameValuePair("version1", feedBackData
						.getAppVersion()));
				params.add(new BasicNameValuePair("version2", feedBackData
						.getSysVersion()));
				String urlPost = NetworkUtils.sendPost(URLBASE + "/newfeedback",
						params);
				JSONObject obj = new JSONObject(urlPost);
				// On success the selected tab's request is stashed and replaced by a one-row
				// request for the latest list; getDataFromNet then returns 2, and mHandler's case
				// 2 prepends the row and restores the stash. No message is sent here on success,
				// as the started getDataRun reports.
				if (obj.getString("status").equals("ok")) {
					after = "";
					tabUrl = currectUrl;
					tabParmas = currectParmas;
					// limit 1 fetches only the newly posted entry for the list head
					currectLimit = 1;
					String url = ALLFEEDBACK;
					// This gives appname=TextCutieAndroid&limit=1, and prepareUpdate appends
					// &t=allfeedback.
					String parmas = "appname=" + APP_NAME + "&limit="
							+ currectLimit;
					prepareUpdate(url, parmas);
					new Thread(getDataRun).start();
				} else {
					// Code 1 hides the overlay and shows the network-error toast.
					message.what = 1;
					mHandler.sendMessage(message);
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
				mHandler.sendMessage(message);
			}
		}
	};
	Runnable getDataRun = new Runnable() {

		@Override
		public void run() {

			Message message = new Message();
			try {
				// Only full-page requests read the cache, so a one-row post fetch always goes to
				// the network. If the cache yields nothing and the list is already marked as
				// having no more server rows, code 5 reports the end without a request.
				if (!isGetFromNet) {
					List<HashMap<String, Object>> readList = null;
					if (currectLimit == LOADNUM) {
						readList = getCache(currectUrl, after);
					}
					if (readList != null && readList.size() > 0) {
						tempDataList = readList;
						message.what = 0;
					} else if (currectLimit != LOADNUM
							|| !getCacheMap(currectUrl).isNotMoreNet()) {
						message.what = getDataFromNet();
					} else {
						message.what = 5;
					}
				} else {
					// Refresh empties this list's cache so the fetched page starts it anew.
					getCacheMap(currectUrl).clearCache();
					message.what = getDataFromNet();
				}
			} catch (Exception e) {
				e.printStackTrace();
				message.what = 1;
			} finally {
				// Reset in finally, so the next load uses the cache again even when this one
				// failed.
				isGetFromNet = false;
				mHandler.sendMessage(message);
			}
		}
	};

	private int getDataFromNet() throws Exception {
		// The overlay gets its own message: this one only carries the result back to getDataRun.
		Message message = new Message();
		// The overlay message goes out at once; the returned code is sent by getDataRun only after
		// the request ends.
		mHandler.sendEmptyMessage(LOADINGFEED);
		after = "";
		int cacheListSize = getCacheMap(currectUrl).getCacheList().size();
		// The paging cursor is the question_id of the last cached entry. It is used only for
		// normal page loads, not on refresh or after a post (limit 1). It is kept in the field, so
		// updataUI appends a later page instead of replacing the list.
		if (cacheListSize > 0 && currectLimit == LOADNUM && !isGetFromNet) {
			LOG.dev(
					TAG,
					"cache:"
							+ getCacheMap(currectUrl).getCacheList().get(
									cacheListSize - 1));
			after = getCacheMap(currectUrl).getCacheList()
					.get(cacheListSize - 1).get("question_id").toString();
		}
		String urlGet = NetworkUtils.sendGet(URLBASE, currectParmas + "&after="
				+ after);
		// Rows are parsed and, for full pages, appended to the cache before the status is read.
		feedBackList = JsonUtil.createBeanListFromNet(urlGet);
		tempDataList = DataCenter.getFeedBackDatas(feedBackList);
		// A one-row post fetch is not written here; mHandler's case 2 puts it at the heads of the
		// latest and user caches.
		if (currectLimit == LOADNUM) {
			getCacheMap(currectUrl).writeCacheEndRAM(tempDataList);
		}
		JSONObject obj = new JSONObject(urlGet);
		if (obj.getString("status").equals("ok")) {
			if (currectLimit == LOADNUM) {
				message.what = 0;
			} else {
				message.what = 2;
			}
		} else {
			// This exact error text maps to code 5 (end of list); any other error is code 1.
			if (obj.getString("errors").equals("[\"no this record\"]")) {
				message.what = 5;
			} else {
				message.what = 1;
			}
		}
		isGetFromNet = false;
		return message.what;
	}

	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			// Codes: 0 show a page, 1 network error, 2 prepend a posted question, 3 hide the
			// overlay, 4 show it, 5 end of list.
			switch (msg.what) {
			case 0:
				feedContent.setText("");
				// updataUI replaces or appends depending on whether after is empty.
				updataUI(tempDataList, false);
				tempDataList = null;
				waitting.setVisibility(View.GONE);
				break;
			case 1:
				waitting.setVisibility(View.GONE);
				Toast.makeText(FeedBackActivity.this, R.string.check_network,
						Toast.LENGTH_LONG).show();
				break;
			case 2:
				currectLimit = LOADNUM;
				// The selected tab's own request comes back, with full pages for "load more".
				currectUrl = tabUrl;
				currectParmas = tabParmas;
				feedContent.setText("");
				// The new question goes to the head of both the latest and the user's own caches.
				getCacheMap(ALLFEEDBACK).writeCacheHeadRAM(tempDataList);
				getCacheMap(USERFEEDBACK).writeCacheHeadRAM(tempDataList);
				// The visible list is changed only when the restored tab is not the FAQ, matching
				// the two caches written above.
				if (currectUrl != FAQFEEDBACK) {
					questionList.setSelection(0);
					updataUI(tempDataList, true);
				}
				tempDataList = null;
				waitting.setVisibility(View.GONE);
				break;
			case 3:
				waitting.setVisibility(View.GONE);
				break;
			case 4:
				waitting.setVisibility(View.VISIBLE);
				break;
			case 5:
				tempDataList = null;
				// Marks the list as exhausted so later loads stop at the cache instead of calling
				// the server; the shown rows are cleared only if the cache is empty.
				getCacheMap(currectUrl).setNotMoreNet(true);
				if (getCacheMap(currectUrl).getCacheList().size() < 1) {
					adapterDataList.clear();
					listItemAdapter.notifyDataSetChanged();
				}
				waitting.setVisibility(View.GONE);
				Toast.makeText(FeedBackActivity.this, R.string.the_end,
						Toast.LENGTH_LONG).show();
				break;
			}
		}
	};

	private List<HashMap<String, Object>> getCache(String url, String after) {
		// The after argument is not used; the cache read position is set beforehand through
		// setAfter.
		return getCacheMap(url) != null ? getCacheMap(url).readCache() : null;
	}

	private MyCacheMap getCacheMap(String url) {
		// Unknown keys give null; getCache checks for it.
		return url.equals(ALLFEEDBACK) ? feedBackCache : url
				.equals(USERFEEDBACK) ? myQCache : url.equals(FAQFEEDBACK) ? faqCache
				: null;
	}

	private void updataUI(List<HashMap<String, Object>> dataList, boolean isHead) {
		if (dataList != null) {
			if (!isHead) {
				// Compared by reference against the empty literal that the reset points assign, so
				// a first page replaces the shown rows while a page loaded with a cursor is
				// appended.
				if (after == "") {
					adapterDataList.clear();
				}
				adapterDataList.addAll(dataList);
			} else {
				adapterDataList.addAll(0, dataList);
			}
			listItemAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 
	 * @param qustion
	 *            输入所选的模式
	 * @param isCache
	 *            是否读取缓存
	 */
	private void updataQuestionList(int qustion, boolean isCache) {
		switch (qustion) {
		case LATEST_QUSTION:
			if (currectFeedBack != R.id.latest) {
				// Resets every cache's read position to 0 so the new tab's first page is read from
				// the start of its cache.
				changeCacheMap();
				String url = ALLFEEDBACK;
				String parmas = "appname=" + APP_NAME + "&limit=" + currectLimit;
				// prepareUpdate clears the cursor, so the result replaces the shown rows.
				prepareUpdate(url, parmas);
				new Thread(getDataRun).start();
				questionList.setSelection(0);
			}
			break;
		case MYQ_QUSTION:
			if (currectFeedBack != R.id.my_q) {
				changeCacheMap();
				// The "my questions" list is filtered by the id a post is signed with.
				String author = PluginDataCenter.getInstance().getAppInfo().getDeviceId();
				String url = USERFEEDBACK;
				String parmas = "appname=" + APP_NAME + "&author=" + author
						+ "&limit=" + currectLimit;
				prepareUpdate(url, parmas);
				new Thread(getDataRun).start();
				questionList.setSelection(0);
			}
			break;
		case FAQ_QUSTION:
			if (currectFeedBack != R.id.faq) {
				changeCacheMap();
				String url = FAQFEEDBACK;
				String parmas = "appname=" + APP_NAME + "&limit=" + currectLimit;
				prepareUpdate(url, parmas);
				new Thread(getDataRun).start();
				questionList.setSelection(0);
			}
			break;
		case LOADINGFEED:
			// The cache may hold rows the list doesn't show (after a tab switch or a post), so the
			// next read continues after the rows shown, and its page is added below them.
			int shown = adapterDataList.size();
			getCacheMap(currectUrl).setAfter(shown);
			// With 10 rows shown, the cache read starts at 10 and after becomes the tenth row's
			// question_id; with none shown, after keeps its current value.
			if (shown > 0) {
				after = adapterDataList.get(shown - 1).get("question_id").toString();
			}
			new Thread(getDataRun).start();
			break;

		default:
			break;
		}
	}

	private void changeCacheMap() {
		getCacheMap(ALLFEEDBACK).setAfter(0);
		getCacheMap(USERFEEDBACK).setAfter(0);
		getCacheMap(FAQFEEDBACK).setAfter(0);
	}

	private void prepareUpdate(String currectUrl, String currectParmas) {
		after = "";
		this.currectUrl = currectUrl;
		// E.g. ("faqfeedback", "appname=TextCutieAndroid&limit=10") gives
		// "appname=TextCutieAndroid&limit=10&t=faqfeedback", and clearing after makes the next
		// page replace the list.
		this.currectParmas = currectParmas + "&t=" + this.currectUrl;
	}

	private class MySimpleAdapter extends SimpleAdapter {

		public MySimpleAdapter(Context context,
				List<? extends Map<String, ?>> data, int resource,
				String[] from, int[] to) {
			super(context, data, resource, from, to);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View v = super.getView(position, convertView, parent);
			// Row views are reused, so the report view is hidden first and shown only when that
			// row's report is non-null and non-empty.
			v.findViewById(R.id.question_view).setVisibility(View.GONE);
			if (adapterDataList.get(position).get("report") != null
					&& !adapterDataList.get(position).get("report")
							.equals(""))
				v.findViewById(R.id.question_view).setVisibility(View.VISIBLE);
			return v;
		}
	}
}
