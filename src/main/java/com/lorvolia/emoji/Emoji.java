/*
 * Keeps one shared controller that builds and shows the emoji keyboard popup under an edit field
 * and holds the latest keyboard so `hideWindow` can dismiss it. Chosen emoji text is passed
 * through `addSmileySpans` before insertion, and here that returns the text as given.
 */
package com.lorvolia.emoji;

import android.content.Context;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupWindow;

/**
 * 输入法表情控制类
 *
 */
public class Emoji {

	/**
	 * Created lazily on the first `getInstance` call; the context passed on later calls is not
	 * used.
	 */
	private static Emoji instance = null;
	EmojiKeyBoard keyBoard;

	/**
	 * 获取实例
	 *
	 * @param context
	 * @return
	 */
	public static Emoji getInstance(Context context) {
		if (instance == null) {
			instance = new Emoji(context);
		}
		return instance;
	}

	private Emoji(Context context) {
	}

	/**
	 * 显示表情键盘
	 *
	 * @param parentView
	 * @param size
	 * @param editViewHeight
	 * @return
	 */
	public PopupWindow showKeyBoard(EditText anchor, View parentView, int size,
			int editViewHeight) {
		try {
			// Each call builds a new keyboard and replaces the stored one, so `hideWindow` only
			// reaches the most recent popup.
			keyBoard = new EmojiKeyBoard(anchor, this, parentView, size);
			keyBoard.show(editViewHeight);
			return keyBoard.window;
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Null comes back when building or showing the popup throws.
		return null;
	}

	public void hideWindow() {
		if (keyBoard != null)
			if (keyBoard.window != null)
				keyBoard.window.dismiss();

	}

	/**
	 * 添加表情
	 *
	 * @param text
	 * @param emojiSize
	 * @return
	 */
	public CharSequence addSmileySpans(CharSequence text, float emojiSize) {
		if (text == null)
			return null;
		return text;
	}

}
