/*
 * Tests of the item-definition screen. They cover saving, refusing and removing items in the
 * UserItems preferences. They check that the date-like types and auto-id hide the default and
 * must-field inputs. They also check how the title bar's message view shows info and errors and
 * clears them later. open empties the data folder before opening the screen from the menu.
 */
package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.CheckBox;
import android.widget.Spinner;
import android.widget.TextView;

import java.util.concurrent.TimeUnit;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class ItemConfigTest {

	private static Activity open() {
		Storage.dataFolder(true);
		return Screens.openFromMenu(R.string.btn_item_config, ItemConfigUIActivity.class);
	}

	private static SharedPreferences userItems(Activity a) {
		// Items are stored here, with one key per item name.
		return a.getSharedPreferences("UserItems", Context.MODE_PRIVATE);
	}

	@Test
	public void itemsAreSavedRefusedAndRemoved() {
		Activity a = open();
		Screens.defineItem(a, "Temp", R.string.it_integer, "20", true);
		Screens.defineItem(a, "When", R.string.it_datetime, null, false);
		assertEquals("Type:3|Default:20|Must:true", userItems(a).getString("Temp", null));
		// A datetime item stores a fixed default even though none was typed.
		assertEquals("Type:8|Default:100|Must:false", userItems(a).getString("When", null));
		assertEquals(2, ((Spinner) a.findViewById(R.id.selExistItem)).getCount());

		Screens.defineItem(a, "Temp", R.string.it_string, "x", false);
		assertEquals(a.getString(R.string.it_duplicate), Screens.text(a, R.id.viewMsg));
		// The duplicate name is refused, and the first definition is kept.
		assertEquals("Type:3|Default:20|Must:true", userItems(a).getString("Temp", null));
		Screens.defineItem(a, "", R.string.it_string, "x", false);
		assertEquals(a.getString(R.string.err_no_input), Screens.text(a, R.id.viewMsg));
		// The empty name is refused too, so only the two items remain.
		assertEquals(2, userItems(a).getAll().size());

		Screens.select(a, R.id.selExistItem, "Temp");
		Screens.click(a, R.id.btnItemRemove);
		assertFalse(userItems(a).contains("Temp"));
		// The removal message is the item name followed by " removed".
		assertEquals("Temp removed", Screens.text(a, R.id.viewMsg));

		Screens.defineItem(a, "Code", R.string.it_string, "", false);
		Screens.click(a, R.id.btnItemRemoveAll);
		// Remove-all clears both the preferences and the spinner.
		assertTrue(userItems(a).getAll().isEmpty());
		assertEquals(0, ((Spinner) a.findViewById(R.id.selExistItem)).getCount());
	}

	@Test
	public void dateTypesHideDefaultAndMustAndClearEmptiesTheForm() {
		Activity a = open();
		View def = a.findViewById(R.id.txtDefValue);
		CheckBox must = (CheckBox) a.findViewById(R.id.cboxMustField);
		// Each of these four types hides both the default input and the must box.
		for (int type : new int[] {R.string.it_date, R.string.it_time, R.string.it_datetime, R.string.it_autoid}) {
			Screens.select(a, R.id.selITCTypes, a.getString(type));
			assertEquals(View.GONE, def.getVisibility());
			assertEquals(View.GONE, must.getVisibility());
		}
		Screens.select(a, R.id.selITCTypes, a.getString(R.string.it_double));
		assertEquals(View.VISIBLE, def.getVisibility());

		Screens.defineItem(a, "Day", R.string.it_date, null, false);
		Screens.defineItem(a, "Hour", R.string.it_time, null, false);
		// Date and time each store their own fixed default.
		assertEquals("Type:6|Default:101|Must:false", userItems(a).getString("Day", null));
		assertEquals("Type:7|Default:102|Must:false", userItems(a).getString("Hour", null));

		Screens.type(a, R.id.txtNewItemName, "Left");
		Screens.type(a, R.id.txtDefValue, "1.5");
		must.setChecked(true);
		// Clear resets the name, the default and the must box together.
		Screens.click(a, R.id.btnClearITC);
		assertEquals("", Screens.text(a, R.id.txtNewItemName));
		assertEquals("", Screens.text(a, R.id.txtDefValue));
		assertFalse(must.isChecked());
	}

	@Test
	public void titleBarShowsInfoAndErrorsAndClearsThemAfterTheDelay() {
		Activity a = open();
		TextView msg = (TextView) a.findViewById(R.id.viewMsg);
		Screens.defineItem(a, "Name", R.string.it_string, "", false);
		assertEquals(a.getString(R.string.it_created), msg.getText().toString());
		// An info message uses the msg_view drawable as its background.
		assertEquals(R.drawable.msg_view, shadowOf(msg.getBackground()).getCreatedFromResId());
		// After 3 seconds the info message has had time to go.
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);

		Screens.defineItem(a, "", R.string.it_string, "", false);
		// An error message gets the err_msgbg colour as its background instead.
		assertEquals(a.getResources().getColor(R.color.err_msgbg), ((ColorDrawable) msg.getBackground()).getColor());
		ShadowLooper.idleMainLooper(3, TimeUnit.SECONDS);
		// The error is still shown after 3 seconds.
		assertEquals(a.getString(R.string.err_no_input), msg.getText().toString());
		ShadowLooper.idleMainLooper(MsgWnd.LONG_MSG, TimeUnit.MILLISECONDS);
		// After a further MsgWnd.LONG_MSG milliseconds the text is cleared and the normal
		// background returns.
		assertEquals("", msg.getText().toString());
		assertEquals(R.drawable.msg_view, shadowOf(msg.getBackground()).getCreatedFromResId());

		a.findViewById(R.id.btnHome).performClick();
		// Home starts the menu.
		Screens.next(a, MenuActivity.class);
	}
}
