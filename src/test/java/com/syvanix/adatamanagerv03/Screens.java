package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowLooper;

/** Works the app's screens as a user does: from the menu, through their views. */
final class Screens {
	private Screens() {}

	/** The menu button that shows the given text. */
	static Button menuButton(Activity menu, String text) {
		ViewGroup buttons = (ViewGroup) ((ViewGroup) menu.findViewById(android.R.id.content)).getChildAt(0);
		for (int i = 0; i < buttons.getChildCount(); i++) {
			Button b = (Button) buttons.getChildAt(i);
			if (b.getText().toString().equals(text)) {
				return b;
			}
		}
		throw new AssertionError("no menu button " + text);
	}

	static void clickMenu(Activity menu, int textId) {
		menuButton(menu, menu.getString(textId)).performClick();
	}

	/** The activity that the given one started last, built as Android would. */
	static <T extends Activity> T next(Activity from, Class<T> screen) {
		Intent next = shadowOf(from).getNextStartedActivity();
		assertEquals(screen.getName(), next.getComponent().getClassName());
		return Robolectric.buildActivity(screen, next).setup().get();
	}

	static <T extends Activity> T openFromMenu(int textId, Class<T> screen) {
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		clickMenu(menu, textId);
		return next(menu, screen);
	}

	static void click(Activity a, int id) {
		a.findViewById(id).performClick();
		ShadowLooper.idleMainLooper();
	}

	static void type(Activity a, int id, String text) {
		((EditText) a.findViewById(id)).setText(text);
	}

	static String text(Activity a, int id) {
		return ((TextView) a.findViewById(id)).getText().toString();
	}

	/** Chooses the entry in a spinner and lets its listener run. */
	static void select(Activity a, int id, String entry) {
		Spinner sp = (Spinner) a.findViewById(id);
		for (int i = 0; i < sp.getCount(); i++) {
			if (sp.getItemAtPosition(i).toString().equals(entry)) {
				sp.setSelection(i);
				ShadowLooper.idleMainLooper();
				return;
			}
		}
		throw new AssertionError("no entry " + entry);
	}

	/** Saves an item on the item screen; def is null for types without a default. */
	static void defineItem(Activity items, String name, int typeId, String def, boolean must) {
		type(items, R.id.txtNewItemName, name);
		select(items, R.id.selITCTypes, items.getString(typeId));
		if (def != null) {
			type(items, R.id.txtDefValue, def);
		}
		((CheckBox) items.findViewById(R.id.cboxMustField)).setChecked(must);
		click(items, R.id.btnSaveITC);
	}

	/** Fills the data-file form from a cleared one and presses Create; sheet is null for CSV. */
	static void createFile(Activity files, String format, String name, String sheet, String... items) {
		click(files, R.id.btnClearDC);
		select(files, R.id.selDCFormat, format);
		type(files, R.id.txtNewFile, name);
		if (sheet != null) {
			type(files, R.id.txtNewSheet, sheet);
		}
		for (String item : items) {
			select(files, R.id.txtNewItem, item);
			click(files, R.id.btnNewItem);
		}
		click(files, R.id.btnCreateDC);
	}
}
