/*
 * Tests of the menu screen. They check that each button opens its screen, and that a missing data
 * folder brings up a dialog offering to make it. They check the error dialog shown when making the
 * folder fails. They check that the language buttons restart the menu in that language, and that
 * help shows its HTML text as rendered text.
 */
package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.text.Html;
import android.view.View;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class MenuActivityTest {

	@Test
	public void eachMenuButtonOpensItsScreen() {
		Storage.dataFolder(true);
		// Each screen is recognised by a view that only its layout holds.
		assertNotNull(Screens.openFromMenu(R.string.btn_data_acq, MainActivity.class).findViewById(R.id.tableCollectData));
		assertNotNull(Screens.openFromMenu(R.string.btn_data_config, DataConfigUIActivity.class).findViewById(R.id.btnCreateDC));
		assertNotNull(Screens.openFromMenu(R.string.btn_item_config, ItemConfigUIActivity.class).findViewById(R.id.btnSaveITC));
		assertNotNull(Screens.openFromMenu(R.string.btn_help, HelpActivity.class).findViewById(R.id.viewHelp));
	}

	@Test
	public void missingDataFolderIsMadeOnYes() {
		// The data folder is removed before the menu starts, so the menu has to ask.
		File folder = Storage.dataFolder(false);
		Robolectric.buildActivity(MenuActivity.class).setup();
		AlertDialog ask = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(ask.isShowing());
		// The positive button makes the folder.
		ask.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertTrue(folder.isDirectory());

		Robolectric.buildActivity(MenuActivity.class).setup();
		// With the folder present, a new menu opens no dialog, so the latest dialog is still the
		// first one.
		assertSame(ask, ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void failingToMakeTheFolderShowsTheError() {
		// External storage points at a folder that does not exist, and the data folder inside it
		// is expected not to be made.
		File folder = Storage.dataFolder(new File(System.getenv("SECONDARY_STORAGE"), "absent"), false);
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		ShadowLooper.idleMainLooper();
		assertFalse(folder.exists());
		AlertDialog error = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(error.isShowing());
		assertEquals(menu.getString(R.string.err_creating_root), shadowOf(error).getMessage().toString());
		// The error dialog shows no negative button.
		assertEquals(View.GONE, error.getButton(DialogInterface.BUTTON_NEGATIVE).getVisibility());
	}

	@Test
	public void languageButtonsRestartTheMenuInThatLanguage() {
		Storage.dataFolder(true);
		Activity menu = Robolectric.buildActivity(MenuActivity.class).setup().get();
		Screens.clickMenu(menu, R.string.btn_german);
		menu = Screens.next(menu, MenuActivity.class);
		// The restarted menu finds a button with the text "Hilfe".
		Screens.menuButton(menu, "Hilfe");

		Screens.clickMenu(menu, R.string.btn_chinese);
		menu = Screens.next(menu, MenuActivity.class);
		Screens.clickMenu(menu, R.string.btn_item_config);
		Spinner types = (Spinner) Screens.next(menu, ItemConfigUIActivity.class).findViewById(R.id.selITCTypes);
		assertEquals("自动递增号", types.getItemAtPosition(0));
		// The item-type spinner lists its entries in the chosen language.
		assertEquals("日期和时间", types.getItemAtPosition(7));

		Screens.clickMenu(menu, R.string.btn_english);
		menu = Screens.next(menu, MenuActivity.class);
		Screens.menuButton(menu, "Help");
	}

	@Test
	public void helpShowsTheFormattedTextAndHomeOpensTheMenu() {
		Storage.dataFolder(true);
		Activity help = Screens.openFromMenu(R.string.btn_help, HelpActivity.class);
		String shown = ((TextView) help.findViewById(R.id.viewHelp)).getText().toString();
		// The shown text equals the parsed HTML, so the tags are rendered rather than printed.
		assertEquals(Html.fromHtml(help.getString(R.string.info_help)).toString(), shown);
		assertTrue(shown.contains("Data capture"));
		assertFalse(shown.contains("<b>"));
		help.findViewById(R.id.btnHome).performClick();
		Screens.next(help, MenuActivity.class);
	}
}
