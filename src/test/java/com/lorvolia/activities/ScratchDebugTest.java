package com.lorvolia.activities;

import android.view.View;
import android.view.ViewGroup;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ScratchDebugTest {
	@Test
	public void debug() throws Exception {
		LauncherActivity editor = EditorTestSupport.startEditor();
		View tools = EditorTestSupport.openCutify(editor);
		ViewGroup bottom = (ViewGroup) editor.findViewById(R.id.bottomToolLinear);
		System.out.println("DBG children=" + bottom.getChildCount());
		for (int i = 0; i < bottom.getChildCount(); i++) {
			View c = bottom.getChildAt(i);
			System.out.println("DBG child " + c + " vis=" + c.getVisibility() + " anim=" + c.getAnimation() + " h=" + c.getHeight() + " y=" + c.getY() + " tools=" + (c == tools));
		}
		System.out.println("DBG bottom " + bottom.getTop() + " " + bottom.getHeight() + " disappearing? tools parent=" + tools.getParent());
		EditorTestSupport.savePng(editor, "dbg.png");
		for (int i = 0; i < bottom.getChildCount(); i++) {
			View c = bottom.getChildAt(i);
			System.out.println("DBG2 child " + c + " vis=" + c.getVisibility() + " anim=" + c.getAnimation() + " h=" + c.getHeight() + " tools=" + (c == tools));
		}
	}
}
