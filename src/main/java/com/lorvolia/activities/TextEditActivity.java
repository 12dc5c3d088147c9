/*
 * Lets the user edit the launcher's styled text in a window pinned to the top of the screen. It
 * copies the launcher text into an EditText, runs the emoji filter on it and forces the soft
 * keyboard open. Buttons swap the keyboard for an emoji keyboard, a symbol popup or an animated
 * list of sayings, and choosing a saying replaces the text. saveText writes the result to MyApp
 * and to the launcher view, posts STYLE_RESUME to the launcher's handler and finishes. The static
 * isShowPopWindow flag makes the first back press dismiss popups and a later one save and close.
 */
package com.lorvolia.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.text.Editable;
import android.text.Selection;
import android.text.TextWatcher;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.lorvolia.ActivityController;
import com.lorvolia.MyApp;
import com.lorvolia.data.SayingDbInfo;
import com.lorvolia.emoji.Emoji;
import com.lorvolia.plugin.library.util.Utils;
import com.lorvolia.pro.IabUtil;
import com.lorvolia.utils.LOG;
import com.lorvolia.utils.StatUtils;
import com.lorvolia.views.SymbolPopupWindow;
import com.lorvolia.views.TextViewPlus;

import java.util.List;

public class TextEditActivity extends Activity {
	public static final String TAG = TextEditActivity.class.getSimpleName();
	private EditText editText;
	/**
	 * Static, so every instance shares it; each onCreate reassigns it before any listener uses it.
	 */
	private static InputMethodManager mInputManager;
	private View view;
	/**
	 * Baseline length taken after the emoji filter runs; the close button measures growth against
	 * it to decide whether to save.
	 */
	private int stringLengthBeforeChange;
	/**
	 * Static and shared across instances: the sayings button sets it, and onKeyDown reads it to
	 * choose between dismissing popups and saving and closing.
	 */
	public static boolean isShowPopWindow = true;
	private ListView text_content_list;
	private RelativeLayout text_content_rl;
	/**
	 * Cached API level, also read later by afterTextChanged to pick the Done background that
	 * matches the chosen layout.
	 */
	private static int currentapiVersion;
	/**
	 * Shared by TextAdapter and the item click listener, so list positions index straight into
	 * this list.
	 */
	private List<SayingDbInfo> sayingInfos;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// set gravity
		getWindow().setGravity(Gravity.TOP);
		// requestWindowFeature用来隐藏标题
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// 获取当前的api版本
		currentapiVersion = Build.VERSION.SDK_INT;
		// API 14（Android 4.0）及以上使用以下布局
		if (currentapiVersion > 13) {
			setContentView(R.layout.popup_textedit_4);
		} else {
			setContentView(R.layout.popup_textedit);
		}
		// 实例化输入法管理类
		mInputManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
		// SHOW_FORCED opens the keyboard as soon as the editor appears, without waiting for a tap.
		mInputManager.toggleSoftInput(InputMethodManager.SHOW_FORCED, 0);
		view = findViewById(R.id.main);
		editText = (EditText) findViewById(R.id.editText);
		editText.setText(LauncherActivity.customWriteView.getStyleTextView()
				.getText().toString());
		// filter for transfer special char to emoji
		MyApp.get().getTextState()
				.filterSpannable(editText.getEditableText(), this, 25);
		// Taken after filterSpannable so the baseline measures the filtered content.
		stringLengthBeforeChange = editText.getText().length();
		editText.setTextSize(18);
		editText.setTextColor(getResources().getColor(R.color.black));
		Editable etext = editText.getText();
		// 设置光标的位置
		Selection.setSelection(etext, etext.length());
		// Returns false so the EditText still handles the touch itself (cursor placement,
		// keyboard); the touch only closes the sayings list as a side effect.
		editText.setOnTouchListener(new OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				hideTextList();
				return false;
			}
		});

		/**
		 * 文字列表区域 set popup window width equals screen width
		 */
		text_content_rl = (RelativeLayout) findViewById(R.id.text_content_rl);
		android.view.ViewGroup.LayoutParams params = text_content_rl
				.getLayoutParams();
		// Widens the list area to the full display width whatever the layout file declares.
		params.width = Utils.getDisplayWidth(this);
		text_content_rl.setLayoutParams(params);
		text_content_list = (ListView) findViewById(R.id.text_content_list);
		sayingInfos = MyApp.get().getSayingInfos();
		// list adapter
		text_content_list.setAdapter(new TextAdapter(getApplicationContext()));
		text_content_list.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// put current saying string to edit text view
				editText.setText(sayingInfos.get(position).getContent());
			}
		});
		/**
		 * Emoji button
		 */
		Button btnEmoji = (Button) findViewById(R.id.btnEmoji);
		btnEmoji.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				LOG.dev(TAG, "view height:" + view.getHeight());
				// shows the selected expression screen
				mInputManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				StatUtils.onClickEmojiBtn(getApplicationContext());
				hideTextList();
				try {
					Emoji.getInstance(TextEditActivity.this).showKeyBoard(
							editText, view, LauncherActivity.emojiSize,
							view.getHeight());
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		});
		/**
		 * Special symbol button
		 */
		Button btnSymbol = (Button) findViewById(R.id.btnSymbol);
		btnSymbol.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mInputManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				hideTextList();
				try {
					StatUtils.onClickSymbolBtn(getApplicationContext());
					try {
						SymbolPopupWindow.showSymbolPopupWindow(
								TextEditActivity.this, view, editText,
								view.getHeight());
					} catch (Exception e) {
						e.printStackTrace();
					}
				} catch (Exception e) {
					e.printStackTrace();
				}
				// Exceptions above are caught, so this runs even when the symbol popup fails.
				IabUtil.get(TextEditActivity.this).iabInit();
			}
		});
		/**
		 * funny saying button
		 */
		Button btnText = (Button) findViewById(R.id.btnText);
		btnText.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				mInputManager.hideSoftInputFromWindow(
						editText.getWindowToken(), 0);
				// When the list is already open, it is hidden and then shown again, so the show
				// animation replays.
				if (text_content_list.getVisibility() == View.VISIBLE) {
					hideTextList();
				}
				showTextList();
				// Re-arms the back key so the next press dismisses the popups instead of closing.
				isShowPopWindow = true;
			}
		});
		/**
		 * Save text button
		 */
		final Button btnFinish = (Button) findViewById(R.id.btnFinish);
		// Starts disabled; the watcher is added only after the initial setText, so loading the
		// text does not enable it.
		btnFinish.setEnabled(false);
		btnFinish.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				hideTextList();
				saveText();
			}
		});
		/**
		 * Close button
		 */
		Button btnClose = (Button) findViewById(R.id.btnClose);
		btnClose.setOnClickListener(new OnClickListener() {

			public void onClick(View v) {
				// Saves only when the text grew by more than 20 characters. For example, opened at
				// 10 characters and now 31 gives 21 > 20, so it saves; at 30 characters it just
				// finishes and the edits are dropped.
				if ((editText.getText().length() - stringLengthBeforeChange) > 20) {
					saveText();
				} else {
					finish();
					mInputManager.hideSoftInputFromWindow(
							editText.getWindowToken(), 0);
					StatUtils.onColseTextEdit(getApplicationContext());
				}
			}
		});
		// add text changed listener
		editText.addTextChangedListener(new TextWatcher() {
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			public void afterTextChanged(Editable s) {
				if (currentapiVersion > 13) {
					btnFinish.setBackgroundResource(R.drawable.coners_bg_btn_4);
				} else {
					btnFinish.setBackgroundResource(R.drawable.coners_bg_btn);
				}
				btnFinish.setTextColor(getResources().getColor(R.color.white));
				btnFinish.setEnabled(true);
			}
		});
		ActivityController.add(this);
	}

	// 不做触屏关闭
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		return false;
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

	@Override
	protected void onDestroy() {
		ActivityController.remove(this);
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// The billing helper from IabUtil consumes results it recognises; anything else falls
		// through to the default handling.
		if (!IabUtil.get(getApplicationContext()).mHelper
				.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	/**
	 * Pushes the edited text to MyApp and to the launcher's style view, hides the keyboard and
	 * posts STYLE_RESUME so the launcher's write view refreshes. The launcher view must exist,
	 * since it is reached through a static field.
	 */
	private void saveText() {
		// get edit text
		MyApp.get().setEditText(editText.getText().toString());
		LauncherActivity.customWriteView.getStyleTextView().setText(
				editText.getText().toString());
		// hide keyboard
		mInputManager.hideSoftInputFromWindow(editText.getWindowToken(), 0);
		// notify the launcher's write view
		Message msg = new Message();
		msg.what = LauncherActivity.customWriteView.STYLE_RESUME;
		LauncherActivity.customWriteView.handler.sendMessage(msg);
		finish();
		StatUtils.onClicDoneBtn(getApplicationContext());
	}

	// 按返回键不关闭（先关闭下方弹出窗口，再次返回时才关闭页面）
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			// The first press hides the emoji keyboard, symbol popup and list, clears the flag and
			// returns without calling super, so the default back handling is skipped. A later
			// press saves and closes.
			if (isShowPopWindow) {
				// hide all popup window
				Emoji.getInstance(TextEditActivity.this).hideWindow();
				SymbolPopupWindow.hideSymbolPopupWindow();
				hideTextList();
				isShowPopWindow = false;
				return false;
			} else {
				// finish this activity
				saveText();
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * Backs the sayings list with sayingInfos; item ids are simply positions.
	 */
	class TextAdapter extends BaseAdapter {
		private Context context;

		public TextAdapter(Context context) {
			this.context = context;
		}

		public int getCount() {
			return sayingInfos.size();
		}

		public SayingDbInfo getItem(int position) {
			return sayingInfos.get(position);
		}

		public long getItemId(int position) {
			return position;
		}

		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater infoInflater = LayoutInflater.from(context);
			// Inflates popup_text_item only when no recycled row is offered; otherwise it reuses
			// convertView and rebinds the text.
			if (convertView == null) {
				convertView = infoInflater.inflate(R.layout.popup_text_item,
						null);
			}
			TextViewPlus textView = (TextViewPlus) convertView
					.findViewById(R.id.saying_item_tv);
			textView.setText(sayingInfos.get(position).getContent());
			return convertView;
		}
	}

	/**
	 * 显示语录列表
	 */
	public void showTextList() {
		// Acts only from INVISIBLE, so repeated calls do not replay the animation; a GONE list
		// would stay hidden.
		if (text_content_list.getVisibility() == View.INVISIBLE) {
			text_content_list.startAnimation(AnimationUtils.loadAnimation(
					TextEditActivity.this, R.anim.saying_show));
			text_content_list.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * 隐藏语录列表
	 */
	public void hideTextList() {
		// Acts only when visible, which makes the many calls from button handlers harmless when
		// the list is already closed.
		if (text_content_list.getVisibility() == View.VISIBLE) {
			text_content_list.startAnimation(AnimationUtils.loadAnimation(
					TextEditActivity.this, R.anim.saying_hide));
			text_content_list.setVisibility(View.INVISIBLE);
		}
	}
}
