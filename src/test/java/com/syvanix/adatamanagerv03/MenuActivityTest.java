package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	/** Clicks the menu button whose text is the given string resource. */
	static void clickMenu(Activity menu, int textId) {
		ViewGroup root = (ViewGroup) menu.findViewById(android.R.id.content);
		ViewGroup buttons = (ViewGroup) root.getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(menu.getString(textId))) {
				b.performClick();
				return;
			}
		}
		throw new AssertionError("no menu button " + menu.getString(textId));
	}

	static <T extends Activity> T openFromMenu(int textId, Class<T> screen) {
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		clickMenu(menu, textId);
		Intent next = shadowOf(menu).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	@Test
	public void eachMenuButtonOpensItsScreen() {
		assertNotNull(openFromMenu(R.string.btn_data_acq, MainActivity.class).findViewById(R.id.tableCollectData));
		assertNotNull(openFromMenu(R.string.btn_data_config, DataConfigUIActivity.class).findViewById(R.id.btnCreateDC));
		assertNotNull(openFromMenu(R.string.btn_item_config, ItemConfigUIActivity.class).findViewById(R.id.btnSaveITC));
		assertNotNull(openFromMenu(R.string.btn_help, HelpActivity.class).findViewById(R.id.viewHelp));
	}
}
