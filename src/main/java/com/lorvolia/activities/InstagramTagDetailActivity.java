/*
 * Shows tagged media as a two-column list with three tabs: like, comment and default, each backed
 * by its own list. The TagBeanAdapter wraps a PhotoAdapter over the current tab's list; when it
 * asks for more rows, cacheInBackground starts a FetchDataTask. That task builds a URL from the
 * category and the afterId of the last loaded item, downloads and parses it, then hands the result
 * to onItemsReady on the main thread. onItemsReady appends the result to that tab's list.
 * Switching tabs builds a new wrapper over the chosen list, so rows already loaded for a tab are
 * kept.
 */
package com.lorvolia.activities;

import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.data.TagDetailBean;
import com.lorvolia.data.adapter.EndlessAdapter;
import com.lorvolia.plugin.library.util.HttpUtils;
import com.lorvolia.utils.CommentUtils;
import com.lorvolia.utils.JsonUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;

import java.util.ArrayList;
import java.util.List;

public class InstagramTagDetailActivity extends FragmentActivity {

	public static final String TAG = InstagramTagDetailActivity.class
			.getSimpleName();

	private View backBtn;

	private View btnCatogryComment;
	private View btnCatogryLike;
	private View btnCatogryDefault;

	private ListView listView;

	/**
	 * Each list lives as long as the activity, so returning to a tab shows what was loaded before.
	 */
	private List<TagDetailBean> likeList = new ArrayList<TagDetailBean>();
	private List<TagDetailBean> commentList = new ArrayList<TagDetailBean>();
	private List<TagDetailBean> deFaultList = new ArrayList<TagDetailBean>();

	// 更新存储当前页数,用于获数据
	private int nextPageNum = 0;

	private TagBeanAdapter adapter;
	
	private final String CATOGRY_LIKE = "like";
	private final String CATOGRY_COMMENT = "comment";
	private final String CATOGRY_DEFAULT = "default";   //默认
	
	/**
	 * Starts on like, matching the like list and highlighted like button set in onCreate.
	 */
	private String currentCatory = CATOGRY_LIKE;

	private boolean isDetailShow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_tag_detail);
		backBtn = findViewById(R.id.btn_back);
		btnCatogryDefault = findViewById(R.id.btnNew);
		btnCatogryLike = findViewById(R.id.btnLike);
		btnCatogryComment = findViewById(R.id.btnComment);

		btnCatogryLike.setBackgroundResource(R.drawable.feedback_line_up);

		backBtn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// isDetailShow is only set to false in the shown code, so the back button finishes
				// the activity.
				if (isDetailShow) {
					onBackPressed();
				} else {
					finish();
				}
			}
		});

		listView = (ListView) findViewById(R.id.listView);

		adapter = new TagBeanAdapter(new PhotoAdapter(likeList));
		adapter.setRunInBackground(false);

		listView.setAdapter(adapter);
		isDetailShow = false;

		ActivityController.add(this);
	}

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		super.onDestroy();
	}

	/**
	 * Clears all three highlights so that only the button chosen in onClick is marked afterwards.
	 */
	private void changeClickBg() {
		btnCatogryLike.setBackgroundResource(R.drawable.feedback_btn_bg);
		btnCatogryComment.setBackgroundResource(R.drawable.feedback_btn_bg);
		btnCatogryDefault.setBackgroundResource(R.drawable.feedback_btn_bg);
	}

	public void onClick(View v) {
		changeClickBg();
		switch (v.getId()) {
		case R.id.btnLike:
			currentCatory = CATOGRY_LIKE;
			// currentCatory must be set before the adapter is built, because TagBeanAdapter
			// captures it in a field when constructed.
			adapter = new TagBeanAdapter(new PhotoAdapter(likeList));
			adapter.setRunInBackground(false);
			listView.setAdapter(adapter);
			adapter.notifyDataSetChanged();
			btnCatogryLike
					.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		case R.id.btnComment:
			currentCatory = CATOGRY_COMMENT;
			adapter = new TagBeanAdapter(new PhotoAdapter(commentList));
			adapter.setRunInBackground(false);
			listView.setAdapter(adapter);
			btnCatogryComment
					.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		case R.id.btnNew:
			currentCatory = CATOGRY_DEFAULT;
			adapter = new TagBeanAdapter(new PhotoAdapter(deFaultList));
			adapter.setRunInBackground(false);
			listView.setAdapter(adapter);
			btnCatogryDefault
					.setBackgroundResource(R.drawable.feedback_line_up);
			break;
		}
	}
	
	@Override
	protected void onResume() {
		StatUtils.onResume(this);
		super.onResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		StatUtils.onPause(this);
	}

	/**
	 * The first %s takes the category and the second takes the afterId of the last loaded item.
	 */
	private final static String DATAURL = "http://portal.example/instagram/tag/medialist?tagid=341&start=0&t=%s&count=48&format_type=json&after=%s";

	class FetchDataTask extends AsyncTask<Void, Void, ArrayList<TagDetailBean>> {

		FetchItemsReadyListener listener;

		int pageNum;

		// The tab that asks, taken on the main thread when the task is made.
		String catory = currentCatory;

		protected FetchDataTask(FetchItemsReadyListener listener, int pageNum) {
			this.listener = listener;
			this.pageNum = pageNum;
		}

		@Override
		protected ArrayList<TagDetailBean> doInBackground(Void... params) {

			// An empty list leaves afterId empty, so the request asks for the first page.
			String afterid = "";
			// The three names are distinct and none is a suffix of another, so endsWith matches
			// only the category of the tab that asked.
			if (catory.endsWith(CATOGRY_LIKE)) {
				if (likeList.size() != 0) {
					afterid = likeList.get(likeList.size() - 1).afterId;
				}
			} else if (catory.endsWith(CATOGRY_COMMENT)) {
				if (commentList.size() != 0) {
					afterid = commentList.get(commentList.size() - 1).afterId;
				}
			} else if (catory.endsWith(CATOGRY_DEFAULT)) {
				if (deFaultList.size() != 0) {
					afterid = deFaultList.get(deFaultList.size() - 1).afterId;
				}
			}

			// For the like tab with nothing loaded, t becomes "like" and after is left empty.
			final String url = String.format(DATAURL, catory, afterid);
			String str = HttpUtils.getWebContentByGet(url, 30000, 30000);
			LOG.dev(TAG, "url=" + url + ",str=" + str);
			// A null or empty parse result is treated in onItemsReady as the end of the data.
			return JsonUtil.parseTagDetails(str);
		}

		@Override
		protected void onPostExecute(ArrayList<TagDetailBean> result) {
			// onPostExecute runs on the main thread, so lists are appended on the same thread that
			// draws them.
			listener.onItemsReady(result);
		}
	}

	private class TagBeanAdapter extends EndlessAdapter implements
			FetchItemsReadyListener {
		/**
		 * cacheInBackground returns this value while its new task has only just started, so it
		 * reflects the last completed fetch.
		 */
		private boolean hasMoreData = true;
		// The tab this adapter was made for.
		private final String catory = currentCatory;

		public TagBeanAdapter(PhotoAdapter photoAdapter) {
			super(photoAdapter);
		}

		@Override
		protected View getPendingView(ViewGroup parent) {
			return getLayoutInflater().inflate(R.layout.tag_listview_loading,
					null);
		}

		@Override
		protected boolean cacheInBackground() throws Exception {
			// Only starts the AsyncTask; the network work happens in doInBackground, off the
			// calling thread.
			new FetchDataTask(this, nextPageNum).execute();
			return hasMoreData;
		}

		/**
		 * Left empty because onItemsReady appends straight into the list that PhotoAdapter reads.
		 */
		@Override
		protected void appendCachedData() {

		}

		@Override
		public void onItemsReady(ArrayList<TagDetailBean> data) {
			// A null or empty result stops paging; any other list leaves hasMoreData true.
			if (data == null || data.isEmpty()) {
				onDataReady();
				hasMoreData = false;
			} else {
				nextPageNum++;
				// Data is appended to the list of the tab this adapter was made for.
				if (catory.endsWith(CATOGRY_LIKE)) {
					// Appends to the list of the tab this adapter was made for, even if the user
					// has switched tabs since.
					likeList.addAll(data);
				} else if (catory.endsWith(CATOGRY_COMMENT)) {
					commentList.addAll(data);
				} else if (catory.endsWith(CATOGRY_DEFAULT)) {
					deFaultList.addAll(data);
				}
				onDataReady();
				hasMoreData = true;
			}

		}
	}

	private class PhotoAdapter extends BaseAdapter {
		private List<TagDetailBean> list;

		public PhotoAdapter(List<TagDetailBean> list) {
			this.list = list;
		}

		@Override
		public int getCount() {
			// 每行两张图片,奇数时最后一行只有一张
			return (int) (list.size() / 2d + 0.5);
		}

		@Override
		public Object getItem(int position) {
			// Returns the row position itself rather than a bean.
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(final int position, View convertView,
				ViewGroup parent) {
			final View view;
			// No holder is kept; every field and listener is set again below, so a recycled row
			// shows only its new data.
			if (convertView != null) {
				view = convertView;
			} else {
				view = getLayoutInflater().inflate(
						R.layout.tag_detail_list_item, null);
			}

			// Row p shows item 2p on the left and item 2p + 1 on the right.
			final TagDetailBean tag = list.get(position * 2);

			ImageView image = (ImageView) view.findViewById(R.id.iv_image);
			MyApp.get().getImageLoader().displayImage(tag.lowImage, image);

			ImageView userimage = (ImageView) view.findViewById(R.id.iv_user);
			MyApp.get().getImageLoader()
					.displayImage(tag.userImage, userimage);

			TextView username = (TextView) view
					.findViewById(R.id.tv_username);
			username.setText(tag.username);

			TextView likecount = (TextView) view
					.findViewById(R.id.tv_like_cnt);
			likecount.setText(String.valueOf(tag.likeCnt));

			TextView commentcount = (TextView) view
					.findViewById(R.id.tv_comment_cnt);
			commentcount.setText(String.valueOf(tag.commentCnt));

			view.findViewById(R.id.first_tag_layout).setOnClickListener(
					new OnClickListener() {
						@Override
						public void onClick(View v) {
							CommentUtils.startInstagramUrl(
									getApplicationContext(), tag.link);
						}
					});

			// The right cell exists only when 2p + 1 is a valid index; with 5 items, row 2 asks
			// for index 5 and hides the right cell.
			if (list.size() > (position * 2 + 1)) {
				view.findViewById(R.id.second_tag_layout).setVisibility(
						View.VISIBLE);

				final TagDetailBean tag2 = list.get(position * 2 + 1);
				ImageView image2 = (ImageView) view.findViewById(R.id.iv_image2);
				MyApp.get().getImageLoader()
						.displayImage(tag2.lowImage, image2);

				ImageView userimage2 = (ImageView) view
						.findViewById(R.id.iv_user2);
				MyApp.get().getImageLoader()
						.displayImage(tag2.userImage, userimage2);

				TextView username2 = (TextView) view
						.findViewById(R.id.tv_username2);
				username2.setText(tag2.username);

				TextView likecount2 = (TextView) view
						.findViewById(R.id.tv_like_cnt2);
				likecount2.setText(String.valueOf(tag2.likeCnt));

				TextView commentcount2 = (TextView) view
						.findViewById(R.id.tv_comment_cnt2);
				commentcount2.setText(String.valueOf(tag2.commentCnt));

				view.findViewById(R.id.second_tag_layout).setOnClickListener(
						new OnClickListener() {

							@Override
							public void onClick(View v) {
								CommentUtils.startInstagramUrl(
										getApplicationContext(), tag2.link);
							}
						});

			} else {
				// INVISIBLE keeps the right cell's space in the layout, while hiding it from view.
				view.findViewById(R.id.second_tag_layout).setVisibility(
						View.INVISIBLE);
			}
			return view;
		}
	}

	// listener interface
	interface FetchItemsReadyListener {
		/**
		 * Implemented by TagBeanAdapter and called from FetchDataTask.onPostExecute with the
		 * parsed page, which may be null.
		 */
		void onItemsReady(ArrayList<TagDetailBean> items);
	}
}
