/*
 * Drives the editor's text box with touches and checks what each one does. open starts an editor
 * through EditorTestSupport with the given text and binds the box. touch(view, x, y, dx, dy)
 * presses at x, y and moves by dx, dy before lifting. A move at the box's centre drags it, and a
 * long press opens TextEditActivity. The strip along the bottom holds the shadow, edit and align
 * buttons, from left to right. A tap on a word toggles its StyleBeanSpan. Shadow, alignment and
 * text size are read back from MyApp.get(), where the view stores them.
 */
package com.lorvolia.views;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.SystemClock;
import android.text.Layout;
import android.text.Spanned;
import android.text.TextPaint;
import android.view.Gravity;
import android.view.MotionEvent;
import android.widget.RelativeLayout;

import com.lorvolia.MyApp;
import com.lorvolia.activities.EditorTestSupport;
import com.lorvolia.activities.LauncherActivity;
import com.lorvolia.activities.StickerScreen;
import com.lorvolia.activities.TextEditActivity;
import com.lorvolia.style.StyleBeanSpan;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** The write view in the editor: drag, long press, its three buttons and a tap on a word. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class CustomWriteViewTest {

	private LauncherActivity editor;
	private CustomWriteView.MyTextView box;

	private void open(String text) {
		// Each call starts a new editor and rebinds box, so one test can open twice, as
		// tappingAWordTogglesItsStyle does.
		editor = EditorTestSupport.startEditor(new Intent().putExtra("text", text));
		box = editor.getCustomWriteView().getStyleTextView();
	}

	/** A tap on the button strip at the bottom of the box. */
	private void tapButton(float x) {
		// Two pixels above the bottom edge lands in the button strip; a move of 0, 0 makes it a
		// tap, not a drag.
		EditorTestSupport.touch(box, x, box.getHeight() - 2, 0, 0);
		// Lays the editor out again so the next tap and check see the box after this change.
		EditorTestSupport.layout(editor);
	}

	private int horizontalGravity() {
		// Masks out the vertical bits, so a gravity of CENTER compares as CENTER_HORIZONTAL.
		return box.getGravity() & Gravity.HORIZONTAL_GRAVITY_MASK;
	}

	@After
	public void tearDown() {
		// Runs after every test, even a failing one, so screens it opened don't carry into the
		// next test.
		StickerScreen.closeAll();
	}

	@Test
	public void draggingMovesTheTextBox() {
		open("");
		RelativeLayout.LayoutParams before = (RelativeLayout.LayoutParams) box.getLayoutParams();
		int left = before.leftMargin, top = before.topMargin;
		// Pressing at the centre and moving 40 right and 30 down must grow the margins by exactly
		// that, and a drag must start no activity.
		EditorTestSupport.touch(box, box.getWidth() / 2, box.getHeight() / 2, 40, 30);
		RelativeLayout.LayoutParams after = (RelativeLayout.LayoutParams) box.getLayoutParams();
		assertEquals(left + 40, after.leftMargin);
		assertEquals(top + 30, after.topMargin);
		assertTrue(editor.getCustomWriteView().isTextViewMoved);
		assertEquals(null, shadowOf(editor).getNextStartedActivity());
	}

	@Test
	public void longPressAndEditButtonOpenTextEditing() throws Exception {
		open("Sweet dreams little star");
		long down = SystemClock.uptimeMillis();
		float x = box.getWidth() / 2, y = box.getHeight() / 2;
		box.dispatchTouchEvent(MotionEvent.obtain(down, down, MotionEvent.ACTION_DOWN, x, y, 0));
		// 650 ms of real time pass between down and move, since event times alone don't decide a
		// long press here.
		Thread.sleep(650); // the write view times the press on the wall clock
		// A move of only 2 px keeps the gesture a press and not a drag.
		box.dispatchTouchEvent(MotionEvent.obtain(down, down + 650, MotionEvent.ACTION_MOVE, x + 2, y + 2, 0));
		box.dispatchTouchEvent(MotionEvent.obtain(down, down + 700, MotionEvent.ACTION_UP, x + 2, y + 2, 0));
		assertEquals(TextEditActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
		// Each getNextStartedActivity call takes the intent it returns, so null here means the
		// press started exactly one activity.
		assertEquals(null, shadowOf(editor).getNextStartedActivity());

		// The middle of the strip is the edit button, which opens the same screen.
		tapButton(box.getWidth() / 2);
		assertEquals(TextEditActivity.class.getName(), shadowOf(editor).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void shadowButtonTogglesTheShadow() {
		open("Hello");
		assertFalse(MyApp.get().isFontShadow());
		// x = 2 is the leftmost button, the shadow toggle; its state is kept in MyApp.
		tapButton(2);
		assertTrue(MyApp.get().isFontShadow());
		assertTrue(box.getShadowRadius() > 0);
		tapButton(2);
		assertFalse(MyApp.get().isFontShadow());
		// Switched off, the radius must be exactly 0, not just smaller.
		assertEquals(0f, box.getShadowRadius(), 0f);
	}

	@Test
	public void alignButtonCyclesRightLeftCentre() {
		open("Hello there");
		assertEquals(Gravity.CENTER_HORIZONTAL, horizontalGravity());
		tapButton(box.getWidth() - 2);
		assertEquals(Gravity.RIGHT, horizontalGravity());
		// The app stores RIGHT as it is, while centre is stored as CENTER (see the last check),
		// not CENTER_HORIZONTAL.
		assertEquals(Gravity.RIGHT, MyApp.get().getCurrentGravity());
		// A drag that starts on the button keeps the alignment.
		EditorTestSupport.touch(box, box.getWidth() - 2, box.getHeight() - 2, -60, -40);
		assertEquals(Gravity.RIGHT, horizontalGravity());
		tapButton(box.getWidth() - 2);
		assertEquals(Gravity.LEFT, horizontalGravity());
		tapButton(box.getWidth() - 2);
		assertEquals(Gravity.CENTER_HORIZONTAL, horizontalGravity());
		assertEquals(Gravity.CENTER, MyApp.get().getCurrentGravity());
	}

	@Test
	public void tappingAWordTogglesItsStyle() throws Exception {
		// An empty text has no words to style.
		open("");
		// On empty text a tap at offset 0 must not throw, and it adds no span.
		tapWord(0);
		CharSequence empty = box.getText();
		assertEquals("", empty.toString());
		// getText may not return a Spanned; either way there must be no StyleBeanSpan.
		assertTrue(!(empty instanceof Spanned) || ((Spanned) empty).getSpans(0, 0, StyleBeanSpan.class).length == 0);

		open("Sweet dreams little star");
		int start = "Sweet ".length();
		// start is 6, so this compares "dreams" (6 to 12) with "little" (13 to 19). Both have six
		// letters, and the ratio before styling absorbs their glyph differences.
		float plain = width(start, start + 6) / width(start + 7, start + 13);
		tapWord(start);
		StyleBeanSpan span = box.getEditableText().getSpans(start, start + 6, StyleBeanSpan.class)[0];
		assertTrue(span.getIsStyle());
		// "dreams" is now written 10 sp larger than "little".
		EditorTestSupport.layout(editor);
		float size = MyApp.get().getCurrentTextSize();
		// With a text size of 30, for example, the ratio must grow by 40 / 30 ≈ 1.33, to within
		// 0.02.
		assertEquals((size + 10) / size, width(start, start + 6) / width(start + 7, start + 13) / plain, 0.02);
		TextPaint paint = new TextPaint();
		span.updateDrawState(paint);
		// A styled word is drawn in the current background's style colour.
		assertEquals(MyApp.get().getCurrentBg().getStyleColor(), paint.getColor());
		// The other words stay plain.
		assertFalse(box.getEditableText().getSpans(0, 5, StyleBeanSpan.class)[0].getIsStyle());

		tapWord(start);
		// A second tap keeps the span but clears its style.
		assertFalse(box.getEditableText().getSpans(start, start + 6, StyleBeanSpan.class)[0].getIsStyle());
		tapWord("Sweet dreams little ".length());
		EditorTestSupport.savePng(editor, "editor_styled_word.png");
		// With "star" styled, the text still fits the box: no line ends inside a word, and all of
		// its lines stay within the box's height less its padding.
		Layout layout = box.getLayout();
		String text = box.getText().toString();
		// Stops before the last line, whose end is the text's length, where charAt(end) would
		// throw.
		for (int line = 0; line < layout.getLineCount() - 1; line++) {
			int end = layout.getLineEnd(line);
			// A line that ends between two letters would split a word across lines.
			assertFalse(text, Character.isLetter(text.charAt(end - 1)) && Character.isLetter(text.charAt(end)));
		}
		// The laid-out text must fit the box's height less its top and bottom padding.
		assertTrue(layout.getHeight() <= box.getHeight() - box.getTotalPaddingTop() - box.getTotalPaddingBottom());
	}

	@Test
	public void wordsAfterLeadingBlanksGetTheirOwnSpans() {
		// The leading newline and spaces must get no span of their own; only the two words do.
		open("\n  Sweet dreams");
		assertEquals(Arrays.asList("Sweet", "dreams"), spannedWords());
		// resetSpan rebuilds the spans and must give the same two words.
		editor.getCustomWriteView().resetSpan();
		assertEquals(Arrays.asList("Sweet", "dreams"), spannedWords());
	}

	/** The text under each word span, in text order. */
	private List<String> spannedWords() {
		Spanned text = box.getEditableText();
		List<String> words = new ArrayList<String>();
		for (StyleBeanSpan span : text.getSpans(0, text.length(), StyleBeanSpan.class)) {
			words.add(text.subSequence(text.getSpanStart(span), text.getSpanEnd(span)).toString());
		}
		return words;
	}

	/** How wide the text from start to end is written, on its line. */
	private float width(int start, int end) {
		Layout layout = box.getLayout();
		return layout.getPrimaryHorizontal(end) - layout.getPrimaryHorizontal(start);
	}

	private void tapWord(int offset) {
		Layout layout = box.getLayout();
		int line = layout.getLineForOffset(offset);
		// The extra 8 px puts the touch inside the word's first letter, not on its left edge; the
		// padding turns layout x into view x.
		float x = layout.getPrimaryHorizontal(offset) + 8 + box.getTotalPaddingLeft();
		// The vertical middle of the word's line, moved by the top padding into view coordinates.
		float y = (layout.getLineTop(line) + layout.getLineBottom(line)) / 2 + box.getTotalPaddingTop();
		EditorTestSupport.touch(box, x, y, 0, 0);
	}
}
