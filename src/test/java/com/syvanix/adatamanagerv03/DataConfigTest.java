/*
 * Tests of the data-file screen. They cover creating CSV files and Excel sheets from chosen items,
 * refusing a missing name, sheet or item list, and refusing an existing file. They also check that
 * the form survives recreation and a lost process, and that stored files and configuration lines
 * can be removed. openWithItems first defines items A and B so they can be chosen. signFile finds
 * the shared-preferences XML that holds a file's item signs.
 */
package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.Spinner;

import java.io.File;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

import jxl.Sheet;
import jxl.Workbook;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

@RunWith(RobolectricTestRunner.class)
public class DataConfigTest {

	/** Defines items A (String) and B (Integer, a must field), then opens the data-file screen. */
	static Activity openWithItems() {
		Activity items = Screens.openFromMenu(R.string.btn_item_config, ItemConfigUIActivity.class);
		Screens.defineItem(items, "A", R.string.it_string, "a", false);
		Screens.defineItem(items, "B", R.string.it_integer, "", true);
		return Screens.openFromMenu(R.string.btn_data_config, DataConfigUIActivity.class);
	}

	private static File signFile(Activity a, String name) {
		// Preferences opened under a file's name are stored as shared_prefs/<name>.xml in the app
		// data folder, so removing the file has to delete this one too.
		return new File(a.getApplicationInfo().dataDir, "shared_prefs/" + name + ".xml");
	}

	@Test
	public void csvAndExcelFilesAreCreatedWithHeaderAndSign() throws Exception {
		File folder = Storage.dataFolder(true);
		Activity a = openWithItems();
		Screens.createFile(a, "CSV", "run1", null, "A", "B");
		// The CSV format has no sheet, so the sheet field is hidden.
		assertEquals(View.GONE, a.findViewById(R.id.txtNewSheet).getVisibility());
		// The header ends with a comma after the last item.
		assertEquals("A,B,", Storage.read(new File(folder, "run1.csv")));
		assertEquals(a.getString(R.string.csv_created), Screens.text(a, R.id.viewMsg));
		// The sign is a preferences set named after the file. Each key is the item name, a tilde
		// and its 1-based column. Each value copies the item's stored type, default and must flag.
		SharedPreferences sign = a.getSharedPreferences("run1.csv", Context.MODE_PRIVATE);
		assertEquals("Type:2|Default:a|Must:false", sign.getString("A~1", null));
		assertEquals("Type:3|Default:|Must:true", sign.getString("B~2", null));
		// After a create, the form is cleared: the name is empty and no items are listed.
		assertEquals("", Screens.text(a, R.id.txtNewFile));
		assertEquals(0, ((Spinner) a.findViewById(R.id.selDCItem)).getCount());

		// The items are chosen as B then A, so B lands in column 0 and gets the key B~1.
		Screens.createFile(a, "Excel", "book", "Week1", "B", "A");
		Sheet sheet = Workbook.getWorkbook(new File(folder, "book.xls")).getSheet("Week1");
		assertEquals("B", sheet.getCell(0, 0).getContents());
		assertEquals("A", sheet.getCell(1, 0).getContents());
		assertEquals(a.getString(R.string.exl_created), Screens.text(a, R.id.viewMsg));
		assertEquals("Type:3|Default:|Must:true",
				a.getSharedPreferences("book.xls", Context.MODE_PRIVATE).getString("B~1", null));
	}

	@Test
	public void creatingIsRefusedWithoutNameSheetOrItemsAndForAnExistingFile() throws Exception {
		File folder = Storage.dataFolder(true);
		Activity a = openWithItems();
		Screens.createFile(a, "CSV", "", null, "A");
		assertEquals(a.getString(R.string.no_file), Screens.text(a, R.id.viewMsg));
		Screens.createFile(a, "Excel", "book", "", "A");
		assertEquals(a.getString(R.string.no_sheet), Screens.text(a, R.id.viewMsg));
		Screens.createFile(a, "CSV", "run1", null);
		assertEquals(a.getString(R.string.no_items), Screens.text(a, R.id.viewMsg));
		// Each refused create leaves the data folder empty.
		assertEquals(0, folder.list().length);

		Screens.createFile(a, "CSV", "run1", null, "A");
		Screens.createFile(a, "CSV", "run1", null, "B");
		// A second create with the same name and format is refused.
		assertEquals(a.getString(R.string.err_file_exist), Screens.text(a, R.id.viewMsg));
		Screens.createFile(a, "Excel", "book", "S", "A");
		Screens.createFile(a, "Excel", "book", "S", "B");
		assertEquals(a.getString(R.string.err_file_exist), Screens.text(a, R.id.viewMsg));
		// The first run1.csv is kept unchanged.
		assertEquals("A,", Storage.read(new File(folder, "run1.csv")));
	}

	@Test
	public void theFormSurvivesStopAndRestore() throws Exception {
		File folder = Storage.dataFolder(true);
		openWithItems();
		// A second screen is built under its own controller so it can be recreated and torn down.
		ActivityController<DataConfigUIActivity> c = Robolectric.buildActivity(DataConfigUIActivity.class).setup();
		Activity a = c.get();
		Screens.click(a, R.id.btnClearDC);
		Screens.select(a, R.id.selDCFormat, "CSV");
		Screens.type(a, R.id.txtNewFile, "kept");
		for (String item : new String[] {"B", "A"}) { // an order that a HashSet does not keep
			Screens.select(a, R.id.txtNewItem, item);
			Screens.click(a, R.id.btnNewItem);
		}
		// Recreating runs the save and restore of the instance state.
		a = c.recreate().get();
		assertEquals("kept", Screens.text(a, R.id.txtNewFile));
		assertEquals("CSV", ((Spinner) a.findViewById(R.id.selDCFormat)).getSelectedItem());
		// Position 1 holds A, so the chosen order B, A has been kept.
		assertEquals("A", ((Spinner) a.findViewById(R.id.selDCItem)).getItemAtPosition(1));

		// As in a new process, the static item list starts empty.
		Bundle saved = new Bundle();
		// The state is saved into a bundle before the screen is destroyed.
		c.pause().saveInstanceState(saved).stop().destroy();
		// The static item list is cleared by reflection.
		Field items = LocalDataConfig.class.getDeclaredField("items");
		items.setAccessible(true);
		((List<?>) items.get(null)).clear();
		// The new screen is restored from the saved bundle alone.
		a = Robolectric.buildActivity(DataConfigUIActivity.class).setup(saved).get();
		Screens.click(a, R.id.btnCreateDC);
		// The file gets B,A in the order they were chosen, so the item list came back from the
		// bundle.
		assertEquals("B,A,", Storage.read(new File(folder, "kept.csv")));
	}

	@Test
	public void storedFileIsRemovedWithItsSign() throws Exception {
		File folder = Storage.dataFolder(true);
		Activity a = openWithItems();
		Screens.createFile(a, "Excel", "one", "S", "A");
		Screens.createFile(a, "Excel", "two", "S", "A");
		Screens.createFile(a, "CSV", "three", null, "A");
		assertTrue(signFile(a, "two.xls").exists());

		Screens.select(a, R.id.selDCXConfig, "EXCEL");
		Spinner detail = (Spinner) a.findViewById(R.id.selDCXDetail);
		// Listing EXCEL shows only the two .xls files, not three.csv.
		assertEquals(2, detail.getCount());
		Screens.select(a, R.id.selDCXDetail, "two.xls");
		Screens.click(a, R.id.btnRemove);
		assertFalse(new File(folder, "two.xls").exists());
		assertFalse(signFile(a, "two.xls").exists());
		// The detail spinner is refilled without the removed file.
		assertEquals(1, detail.getCount());
		assertEquals("one.xls", detail.getItemAtPosition(0));
		assertEquals("two.xls is deleted", Screens.text(a, R.id.viewMsg));

		Screens.select(a, R.id.selDCXConfig, "CSV");
		// Changing the listing to CSV shows the CSV file.
		assertEquals("three.csv", detail.getSelectedItem());
	}

	@Test
	public void configurationLineIsRemoved() throws Exception {
		File folder = Storage.dataFolder(true);
		Activity a = openWithItems();
		File configs = new File(folder, a.getString(R.string.configname_file));
		// Each line begins with a configuration name, and its fields are split by '='; the Excel
		// line carries one field more, the sheet.
		Files.write(configs.toPath(), "cfgA=CSV=run1.csv=A\r\ncfgB=Excel=book.xls=S=B\r\n".getBytes(StandardCharsets.UTF_8));

		// The fourth entry of the struct array lists the configuration names.
		Screens.select(a, R.id.selDCXConfig, a.getResources().getStringArray(R.array.struct)[3]);
		Spinner detail = (Spinner) a.findViewById(R.id.selDCXDetail);
		assertEquals(2, detail.getCount());
		Screens.select(a, R.id.selDCXDetail, "cfgB");
		Screens.click(a, R.id.btnRemove);
		List<String> left = Files.readAllLines(configs.toPath());
		// Only cfgB's line is removed, and the other line is kept as it was.
		assertArrayEquals(new String[] {"cfgA=CSV=run1.csv=A"}, left.toArray());
		assertEquals(1, detail.getCount());
		assertEquals("cfgB removed", Screens.text(a, R.id.viewMsg));
	}
}
