/*
 * Base for the emoji popup: keeps the anchor view and its window manager and holds the
 * `PopupWindow` that a subclass creates. `dismiss` and `setOnDismissListener` act on that window,
 * so they need it created first.
 */
package com.lorvolia.emoji;

import android.content.Context;
import android.view.View;
import android.view.WindowManager;
import android.widget.PopupWindow;

/**
 * 表情键盘基础类
 * 
 *
 */
public class EmojiKeyBoardWindow {

	protected final View anchor;
	protected final WindowManager windowManager;

	protected PopupWindow window;

	/**
	 * 构造方法
	 * 
	 * @param anchor
	 */
	public EmojiKeyBoardWindow(View anchor) {
		this.anchor = anchor;
		windowManager = (WindowManager) anchor.getContext().getSystemService(
				Context.WINDOW_SERVICE);
		// Runs from this constructor, before any subclass constructor body, so overrides see
		// subclass fields still unset.
		onCreate();
	}

	protected void onCreate() {
	}

	/**
	 * 设置窗口关闭监听
	 * 
	 * @param listener
	 */
	public void setOnDismissListener(PopupWindow.OnDismissListener listener) {
		window.setOnDismissListener(listener);
	}

	/**
	 * 关闭表情键盘
	 */
	public void dismiss() {
		window.dismiss();
	}
}
