/*
 * Shows one Instagram media item and lets the user like it or post a comment. setMediaId must be
 * called before the view is created, because onCreateView starts MediaInfoAsyncTask, which reads
 * mMediaID. If no token is stored under "INSGRAM_accesstoken", a dialog is shown instead; its OK
 * button runs initLogin. initLogin loads the OAuth authorize page in a WebView, catches the
 * redirect carrying the token, and through a Handler saves the token and starts the fetch.
 * updateUI fills the views from the fetched bean, and both buttons run LikeCommentAsyncTash, which
 * reports the outcome in a toast.
 */
package com.lorvolia.fragment;

import android.app.Dialog;
import android.content.Context;
import android.content.SharedPreferences;
import android.net.http.SslError;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.CookieManager;
import android.webkit.CookieSyncManager;
import android.webkit.SslErrorHandler;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.data.instagram.InstaDataCenter;
import com.lorvolia.data.instagram.InstaImageBean;
import com.lorvolia.data.instagram.InstaMediaBean;
import com.lorvolia.utils.HttpRequestUtil;
import com.lorvolia.utils.LOG;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONException;
import org.json.JSONObject;

public class PopularDetailFragment extends Fragment implements View.OnClickListener {
	private WebViewClient mWebClient;
	private WebView loginView;
	private View mainView;
	private View detailView;

	private TextView userNameText, likeNum;
	private ImageView userHeadImage, bigPicImage;
	private Button btnLike, btnComment;

	private String mMediaID;
	/**
	 * Written by MediaInfoAsyncTask on its background thread and read by updateUI on the main
	 * thread after the task finishes.
	 */
	private InstaMediaBean instaMediaBean;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		LOG.dev("test", "fragment-->onCreateView");
		mainView = inflater.inflate(R.layout.fragment_popular_detail, container,
				false);
		initView();
		// Without a stored token nothing is fetched here; the fetch starts later from initLogin's
		// handler once login succeeds.
		if (checkUserAuth()) {
			LOG.dev("test", "checkuserauth OK");
			new MediaInfoAsyncTask().execute();
		}
		return mainView;
	}

	// 初始化视图
	public void initView() {
		userHeadImage = (ImageView) mainView.findViewById(R.id.user_head_image);
		bigPicImage = (ImageView) mainView.findViewById(R.id.big_pic);
		userNameText = (TextView) mainView.findViewById(R.id.user_name);
		btnLike = (Button) mainView.findViewById(R.id.btn_like);
		btnComment = (Button) mainView.findViewById(R.id.btn_comment);
		likeNum = (TextView) mainView.findViewById(R.id.like_num);
		btnLike.setOnClickListener(this);
		btnComment.setOnClickListener(this);
	}

	/**
	 * 检查用户认证
	 */
	private boolean checkUserAuth() {
		SharedPreferences sp = MyApp.get().getSharedPreferences("accesstoken",
				Context.MODE_PRIVATE);
		String accessToken = sp.getString("INSGRAM_accesstoken", null);
		if (accessToken == null) {
			// The login WebView and the detail view are looked up only on this path, so initLogin
			// relies on checkUserAuth having returned false first.
			loginView = (WebView) mainView.findViewById(R.id.login);
			detailView = mainView.findViewById(R.id.detail_view);
			final Dialog dialog = new Dialog(getActivity(), R.style.LoginDialog);
			dialog.setContentView(R.layout.login_dialog);
			dialog.findViewById(R.id.dialog_button_ok).setOnClickListener(
					new View.OnClickListener() {

						@Override
						public void onClick(View v) {
							initLogin();
							dialog.dismiss();
						}
					});
			dialog.findViewById(R.id.dialog_button_cancel).setOnClickListener(
					new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Cancel only dismisses, so no fetch starts and the detail view stays
							// as inflated.
							dialog.dismiss();
						}
					});
			dialog.show();
			return false;
		} else {
			return true;
		}
	}

	/**
	 * 授权
	 */
	private void initLogin() {
		loginView.setVisibility(View.VISIBLE);
		detailView.setVisibility(View.GONE);
		// Created during the OK click on the main thread, so its messages run there and may touch
		// views. what 0 means the redirect carried a token; 1 means it did not.
		Handler mHandler = new Handler() {
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// 登录成功后隐藏登录页 显示详情页
					loginView.setVisibility(View.GONE);
					detailView.setVisibility(View.VISIBLE);
					// 清除cookie
					CookieSyncManager.createInstance(getActivity());
					CookieManager.getInstance().removeAllCookie();

					Toast.makeText(getActivity(),
							"SUCCESS" + MyApp.get().getAccessToken(),
							Toast.LENGTH_LONG).show();

					// 存储accesstoken
					SharedPreferences sp = MyApp.get().getSharedPreferences(
							"accesstoken", Context.MODE_PRIVATE);
					// Saving the token here lets the next onCreateView find it and skip the login
					// dialog.
					sp.edit()
							.putString("INSGRAM_accesstoken",
									MyApp.get().getAccessToken()).commit();

					// 获取media
					new MediaInfoAsyncTask().execute();
					break;
				case 1:
					Toast.makeText(getActivity(), "ERROR", Toast.LENGTH_LONG)
							.show();
					break;
				}
			};
		};
		mWebClient = new WebViewClient() {

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Each URL is loaded in this same WebView, and returning true tells the WebView
				// the navigation has been handled here.
				view.loadUrl(url);
				LOG.dev("test", url.split("#")[0]);
				Message msg = new Message();
					// 回调地址的片段中携带 access_token
					String regEx = "^http://no";
					Pattern p = Pattern.compile(regEx);
					Matcher m = p.matcher(url);
					if (m.find()) {
						String[] parts = url.split("#");
						if (parts.length > 1 && parts[1].split("=").length > 1) {
							MyApp.get().setAccessToken(
									parts[1].split("=")[1]);
							msg.what = 0;
						} else {
							msg.what = 1;
						}
						mHandler.sendMessage(msg);
					}
				return true;
			}

			@Override
			public void onReceivedSslError(WebView view,
					SslErrorHandler handler, SslError error) {
				// Cancelling makes the WebView refuse any page whose certificate fails to verify
				// instead of loading it.
				handler.cancel();
			}

		};
		loginView.setWebViewClient(mWebClient);
		// Cache and history are cleared and caching is turned off, so the authorize page is
		// fetched afresh on each login.
		loginView.clearCache(true);
		loginView.clearHistory();
		loginView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);
		loginView
				.loadUrl("https://instagram.com/oauth/authorize/?client_id=YOUR_INSTAGRAM_CLIENT_ID&redirect_uri=http://no&response_type=token&scope=comments+likes");
	}

	public void setMediaId(String mediaID) {
		this.mMediaID = mediaID;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_like:
			new LikeCommentAsyncTash().execute();
			break;
		case R.id.btn_comment:
			// The one-argument constructor makes the task post this fixed text as a comment; the
			// no-argument one makes it a like.
			new LikeCommentAsyncTash("212123312").execute();
			break;
		}
	}

	/**
	 * 刷新UI
	 */
	private void updateUI() {
		userNameText.setText(instaMediaBean.getFromUser().getUserName());
		MyApp.get()
				.getImageLoader()
				.displayImage(instaMediaBean.getFromUser().getProfilePicture(),
						userHeadImage);
		// The big picture comes from the "standard_resolution" entry of the image map, cast to
		// InstaImageBean.
		MyApp.get()
				.getImageLoader()
				.displayImage(
						((InstaImageBean) instaMediaBean.getImageMap()
								.get("standard_resolution"))
								.getUrl(), bigPicImage);
		likeNum.setText(" " + instaMediaBean.getLikeCount());
	}

	/**
	 * 获取媒体信息
	 *
	 */
	private class MediaInfoAsyncTask extends
			AsyncTask<Void, Integer, InstaMediaBean> {

		@Override
		protected InstaMediaBean doInBackground(Void... params) {
			LOG.dev("test", "getInstamediaBean");
			Map<String, String> getParams = new HashMap<String, String>();
			getParams.put("access_token", MyApp.get().getAccessToken());
			instaMediaBean = InstaDataCenter.getMediaBean(
					"https://api.instagram.com/v1/media/" + mMediaID, getParams);
			return instaMediaBean;
		}

		@Override
		protected void onPostExecute(InstaMediaBean result) {
			// A null bean from a failed fetch leaves the views as inflated.
			if (result != null) {
				updateUI();
			}
		}
	}

	/**
	 * 提交喜欢/评论
	 *
	 */
	private class LikeCommentAsyncTash extends AsyncTask<Void, Void, String> {
		private String commentStr = null;

		LikeCommentAsyncTash() {

		}

		LikeCommentAsyncTash(String str) {
			commentStr = str;
		}

		@Override
		protected String doInBackground(Void... params) {
			String result = null;

			// 点赞
			if (commentStr == null) {

				// A like sends the token only in the fourth argument with null as the third; a
				// comment sends the token in both maps and the text in the fourth.
				Map<String, String> getRarams = new HashMap<String, String>();
				getRarams.put("access_token", MyApp.get().getAccessToken());

				try {
					result = HttpRequestUtil.getHttpsResponseStr(
							1, "https://api.instagram.com/v1/media/"
									+ mMediaID + "/likes", null,
							getRarams);
				} catch (Exception e) {
					e.printStackTrace();
				}

				// 评论
			} else {
				Map<String, String> getParams = new HashMap<String, String>();
				getParams.put("access_token", MyApp.get().getAccessToken());

				Map<String, String> postParams = new HashMap<String, String>();
				postParams.put("text", commentStr);
				postParams.put("access_token", MyApp.get().getAccessToken());

				try {
					result = HttpRequestUtil.getHttpsResponseStr(
							1, "https://api.instagram.com/v1/media/"
									+ mMediaID + "/comments",
							getParams, postParams);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
			return result;
		}

		@Override
		protected void onPostExecute(String result) {
			Log.e("test", "result : " + result);
			boolean isSuccess = false;
			if (result != null) {
				try {
					JSONObject rootObj = new JSONObject(result);
					// Success needs the response's "meta" object to carry code 200; a result that
					// is not valid JSON is caught and counts as failure.
					if (rootObj.optJSONObject("meta").optInt("code", 0) == 200) {
						isSuccess = true;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			// The message is chosen by request kind and success; a null result from a failed
			// request shows failure. The application context shows it even after the user has
			// left the screen and the fragment is detached.
			Toast.makeText(
					MyApp.get(),
					commentStr == null ? (isSuccess ? "Like Success"
							: "Like Failure")
							: (isSuccess ? "Comment Success"
									: "Comment Failure"), Toast.LENGTH_LONG)
					.show();
		}
	}
}
