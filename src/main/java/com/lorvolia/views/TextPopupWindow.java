/*
 * Shows a pop-up list of sayings loaded through SayingUtil below a text editor. Tapping a saying
 * puts it into the given EditText, either inserted at the cursor or appended, and then closes the
 * pop-up. showTextPopupWindow inflates the layout, builds the window (whose constructor loads the
 * sayings and wires up the list), positions it, and keeps TextEditActivity.isShowPopWindow true
 * until the window is dismissed. The static field holds the window so that hideTextPopupWindow can
 * close it from outside.
 */
package com.lorvolia.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;

import com.lorvolia.MyApp;
import com.lorvolia.activities.R;
import com.lorvolia.activities.TextEditActivity;
import com.lorvolia.data.SayingDbInfo;
import com.lorvolia.utils.SayingUtil;
import com.lorvolia.utils.Util;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 创建所有模式文本编辑窗口(@2)
 */
@SuppressLint("ViewConstructor")
public class TextPopupWindow extends PopupWindow {
	private TextEditActivity context;
	private View view;
	private ListView text_content_list;
	private EditText editText;
	private List<SayingDbInfo> sayingInfos;
	/**
	 * Only the most recently created window is kept, so hideTextPopupWindow dismisses that one and
	 * no earlier one.
	 */
	static TextPopupWindow textPopupWindow;

	private TextPopupWindow(View view, int width, int height,
			boolean focusable, TextEditActivity context, EditText editText) {
		super(view, width, height, focusable);
		this.context = context;
		this.editText = editText;
		this.view = view;
		try {
			sayingInfos = SayingUtil.getNeedSayingInfos(20, context);
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both an IOException and a null result fall back to an empty list, so the adapter and
		// click handler never see null.
		if (sayingInfos == null) {
			sayingInfos = new ArrayList<SayingDbInfo>();
		}
		// Must run after sayingInfos is set, because the adapter and the click listener both read
		// that list.
		initWindow();

	}

	private void initWindow() {
		text_content_list = (ListView) view
				.findViewById(R.id.text_content_list);
		text_content_list.setAdapter(new TextAdapter(context));
		text_content_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				int selection = editText.getSelectionStart();
				// getSelectionStart returns -1 when there is no cursor, so that case appends. A
				// cursor at the very end (equal to length) also appends, which has the same effect
				// as inserting there.
				if (selection >= 0 && selection < editText.length()) {
					editText.getText().insert(selection,
							sayingInfos.get(position).getContent());
				} else {
					editText.append(sayingInfos.get(position).getContent());
				}

				hideTextPopupWindow();
			}
		});
	}

	/**
	 * 显示语言行PopupWindow
	 * 
	 * @param launcherActivity
	 *            TextEditActivity, 代表TextEditActivity对象
	 * @param parentView
	 *            View, 点击触发View对象
	 * @param editText
	 *            EditText, 所有模式编辑框对象
	 * @param textEditHeight
	 *            int, textEditHeight 编辑控件的高度(非软键盘高度)
	 */
	@SuppressWarnings("deprecation")
	public static void showTextPopupWindow(TextEditActivity launcherActivity,
			View parentView, EditText editText, int textEditHeight) {
		// 获取布局文件popup_text.xml的视图
		View view = LayoutInflater.from(launcherActivity).inflate(
				R.layout.popup_text, null);
		// 创建PopupWindow实例,宽度为屏幕宽度,高度为247dp
		int viewHeight = Util.dip2px(launcherActivity, 247);
		// Each call builds a new window and overwrites the static reference; a window that is
		// already showing is not dismissed here.
		textPopupWindow = new TextPopupWindow(view,
				Util.getDisplayWidth(launcherActivity), viewHeight, true,
				launcherActivity, editText);

		// 设置允许在外点击消失
		textPopupWindow.setBackgroundDrawable(new BitmapDrawable());// 要为popwindow设置一个背景才有效
		textPopupWindow.setOutsideTouchable(true);
		// Overrides the focusable true passed to the constructor before showing, so the window
		// does not take focus away from the editor.
		textPopupWindow.setFocusable(false);
		TextEditActivity.isShowPopWindow = true;
		// 设置动画效果
		textPopupWindow.setAnimationStyle(R.style.Animations_PopDownMenu_Down);
		// Offset from parentView: for example, a display height of 1920, textEditHeight of 600 and
		// viewHeight of 741 gives 579. The status bar height is subtracted when the action bar is
		// showing.
		int currentY = Util.getDisplayHeight(launcherActivity) - textEditHeight
				- viewHeight;
		if (MyApp.get().isActionBarShowing()) {
			currentY -= Util.getStatusHeight(launcherActivity);
		}
		textPopupWindow.showAsDropDown(parentView, 0, currentY);
		// Runs on any dismissal, including an outside touch or an item tap, and clears the flag
		// set above.
		textPopupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				TextEditActivity.isShowPopWindow = false;
			}
		});
	}

	/**
	 * 隐藏文本PopupWindow
	 */
	public static void hideTextPopupWindow() {
		if (textPopupWindow != null) {
			textPopupWindow.dismiss();// 关闭PopupWindow窗口
		}
	}

	/**
	 * 内容Adapter
	 */
	class TextAdapter extends BaseAdapter {

		public TextAdapter(Context context) {
			this.context = context;
		}

		private Context context;

		@Override
		public int getCount() {
			return sayingInfos.size();
		}

		@Override
		public SayingDbInfo getItem(int position) {
			return sayingInfos.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			LayoutInflater infoInflater = LayoutInflater.from(context);
			// A recycled row is reused and only gets its text replaced; a row layout is inflated
			// only when there is none to reuse.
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
}
