/*
 * Robolectric tests of the text edit screen that the editor's write view opens. Each test calls
 * open, which starts the editor with a given text, taps the write view's text box to launch the
 * edit screen, builds that screen from the recorded intent and keeps its EditText. The tests then
 * type into the field or use its buttons and popups, and read the result back from the editor with
 * written. Both click and the taps on the editor go through EditorTestSupport helpers that idle,
 * so any work a click posts has run before the asserts. tearDown calls StickerScreen.closeAll
 * after every test.
 */
package com.lorvolia.activities;

import static com.lorvolia.activities.StickerScreen.track;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.text.style.ImageSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.lorvolia.MyApp;
import com.lorvolia.utils.ActivateUtil;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.util.ReflectionHelpers;

import java.util.List;

/** Text editing, opened from the write view's edit button. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class TextEditActivityTest {
	/**
	 * The application context; its shadow reports the latest popup window, which is how the emoji
	 * and symbol keyboards are found.
	 */
	private final Application app = RuntimeEnvironment.getApplication();
	/**
	 * Replaced on each open call, so a test that opens twice reads the result of the second edit
	 * only.
	 */
	private LauncherActivity editor;
	private TextEditActivity edit;
	private EditText field;

	private void open(String text) {
		// The text goes in as the "text" extra, and the first test shows that it arrives in the
		// edit field unchanged.
		editor = EditorTestSupport.startEditor(new Intent().putExtra("text", text));
		View box = editor.getCustomWriteView().getStyleTextView();
		// The tap lands at the horizontal middle, two pixels above the bottom edge of the text
		// box.
		EditorTestSupport.touch(box, box.getWidth() / 2, box.getHeight() - 2, 0, 0); // the edit button
		// Robolectric only records startActivity, so the edit screen is built here from the
		// recorded intent rather than started by the editor.
		Intent intent = shadowOf(editor).getNextStartedActivity();
		// setup runs create, start and resume, and the layout call then measures the views before
		// any of them is tapped.
		edit = track(Robolectric.buildActivity(TextEditActivity.class, intent)).setup().get();
		EditorTestSupport.layout(edit);
		field = (EditText) edit.findViewById(R.id.editText);
	}

	private String written() {
		return editor.getCustomWriteView().getStyleTextView().getText().toString();
	}

	private void click(int id) {
		edit.findViewById(id).performClick();
		// Idles after the click so that work posted by its handler, such as handing the text back
		// to the editor, has run before the caller asserts.
		EditorTestSupport.idle();
	}

	@After
	public void tearDown() {
		StickerScreen.closeAll();
	}

	@Test
	public void finishPutsTheEditedTextOnTheWriteView() {
		open("Sweet dreams");
		assertEquals("Sweet dreams", field.getText().toString());
		// Finish stays disabled while the text equals the starting text, and it is enabled by the
		// first change.
		assertFalse(edit.findViewById(R.id.btnFinish).isEnabled());
		field.setText("Good night moon");
		assertTrue(edit.findViewById(R.id.btnFinish).isEnabled());
		click(R.id.btnFinish);
		assertTrue(edit.isFinishing());
		assertEquals("Good night moon", written());

		// Emptied, the write view is empty too.
		open("Good night moon");
		field.setText("");
		click(R.id.btnFinish);
		assertEquals("", written());
	}

	@Test
	public void emojiKeyboardInsertsEmojiShownAsPictures() {
		open("Hi ");
		// Reads the TextView's private mListeners list to get a baseline count of text watchers
		// before any keyboard is opened.
		int watchers = ((List<?>) ReflectionHelpers.getField(field, "mListeners")).size();
		click(R.id.btnEmoji);
		PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
		assertTrue(keyboard.isShowing());
		View page = ((ViewPager) keyboard.getContentView().findViewById(R.id.viewPager)).getChildAt(0);
		page.findViewById(R.id.emoji_0).performClick();
		page.findViewById(R.id.emoji_1).performClick();
		// "Hi " is three characters, and two emoji taps make five, so each emoji adds one
		// character that carries its own ImageSpan.
		assertEquals(5, field.getText().length());
		ImageSpan[] pictures = field.getText().getSpans(0, field.length(), ImageSpan.class);
		assertEquals(2, pictures.length);
		// The key at the end deletes one.
		keyboard.getContentView().findViewById(R.id.emoji_category_6).performClick();
		// The delete key removes one character, which takes the length from five to four.
		assertEquals(4, field.getText().length());
		// Taps, in this keyboard or one opened again, leave the field one watcher of theirs.
		click(R.id.btnEmoji);
		((ViewPager) shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.viewPager)).getChildAt(0)
				.findViewById(R.id.emoji_2).performClick();
		// Two keyboards were opened, yet the count rises by one only, so reopening must not stack
		// another watcher.
		assertEquals(watchers + 1, ((List<?>) ReflectionHelpers.getField(field, "mListeners")).size());
	}

	@Test
	public void symbolsNeedProAndAreInsertedForIt() {
		open("Stars");
		click(R.id.btnSymbol);
		PopupWindow symbols = shadowOf(app).getLatestPopupWindow();
		assertTrue(symbols.isShowing());
		TextView first = (TextView) ((ViewPager) symbols.getContentView().findViewById(R.id.viewPager)).getChildAt(0)
				.findViewById(R.id.symbol_0);
		assertEquals("\u2665", first.getText().toString()); // the first symbol of the SymbolConfig asset
		first.performClick();
		// Without pro the tap leaves "Stars" as it was and shows the upgrade dialog instead.
		assertEquals("Stars", field.getText().toString());
		AlertDialog upgrade = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(app.getString(R.string.upgrade_unlock_symbols), shadowOf(upgrade).getMessage().toString());

		ActivateUtil.setProPaid(app);
		// The same symbol view, tapped after pro is set, now appends its symbol to the end of the
		// text.
		first.performClick();
		assertEquals("Stars" + first.getText(), field.getText().toString());
	}

	@Test
	public void sayingTapReplacesTheText() throws Exception {
		open("");
		ListView sayings = (ListView) edit.findViewById(R.id.text_content_list);
		assertEquals(View.INVISIBLE, sayings.getVisibility());
		click(R.id.btnText);
		assertEquals(View.VISIBLE, sayings.getVisibility());
		int count = sayings.getAdapter().getCount();
		// The list holds at least one and at most twenty sayings.
		assertTrue(count > 0 && count <= 20);
		// Row count-1 is matched to the same index in MyApp's saying list, so the adapter keeps
		// that list's order.
		String saying = MyApp.get().getSayingInfos().get(count - 1).getContent();
		assertNotNull(saying);
		// Position and id are both count-1, which taps the last row.
		sayings.performItemClick(sayings.getAdapter().getView(count - 1, null, sayings), count - 1, count - 1);
		assertEquals(saying, field.getText().toString());
		EditorTestSupport.savePng(edit, "textedit_sayings.png");
	}

	@Test
	public void closeKeepsSmallEditsOutAndBackClosesPopupsFirst() {
		open("Rain");
		// Four letters become seven, only three added, so Close drops the change and the write
		// view keeps "Rain".
		field.setText("Rainbow");
		click(R.id.btnClose);
		assertTrue(edit.isFinishing());
		assertEquals("Rain", written());

		// More than 20 letters added: Close keeps them.
		open("Rain");
		// From four to thirty-two letters, which is twenty-eight added.
		field.setText("Rain on a quiet sunday afternoon");
		click(R.id.btnClose);
		assertEquals("Rain on a quiet sunday afternoon", written());

		// Back: first the popups go, then the text is kept and the screen closes.
		open("Snow");
		click(R.id.btnEmoji);
		PopupWindow keyboard = shadowOf(app).getLatestPopupWindow();
		field.setText("Snowman");
		// With the emoji keyboard open, the first Back only dismisses it.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(keyboard.isShowing());
		assertFalse(edit.isFinishing());
		// The second Back keeps "Snowman" although only three letters were added, which Close
		// would have dropped.
		edit.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(edit.isFinishing());
		assertEquals("Snowman", written());
	}
}
