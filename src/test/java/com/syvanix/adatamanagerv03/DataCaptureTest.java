/*
 * Tests of the data-capture screen, run the way a user would work it. prepareFiles defines four
 * items on the item screen, then creates a CSV file and an Excel sheet that use them. choose picks
 * a file through the swOpenSet switch and its spinners. input finds a row's EditText by that row's
 * label. The tests check what Save writes to each file, when saving is refused, what stays in the
 * inputs after a failed write, and which input a scan result fills.
 */
package com.syvanix.adatamanagerv03;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import jxl.Sheet;
import jxl.Workbook;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowLooper;

@RunWith(RobolectricTestRunner.class)
public class DataCaptureTest {

	/** Defines four items and makes log.csv and book.xls (sheet S1) with them, as a user does. */
	private static File prepareFiles() {
		// The folder is emptied first, so both files are new, hold only their header, and their
		// first Id is 1.
		File folder = Storage.dataFolder(true);
		Activity items = Screens.openFromMenu(R.string.btn_item_config, ItemConfigUIActivity.class);
		Screens.defineItem(items, "Id", R.string.it_autoid, null, false);
		Screens.defineItem(items, "Name", R.string.it_string, "n", false);
		// Count is the only must field and has an empty default, so a save with Count left blank
		// is refused.
		Screens.defineItem(items, "Count", R.string.it_integer, "", true);
		Screens.defineItem(items, "When", R.string.it_datetime, null, false);
		Activity files = Screens.openFromMenu(R.string.btn_data_config, DataConfigUIActivity.class);
		Screens.createFile(files, "CSV", "log", null, "Id", "Name", "Count", "When");
		Screens.createFile(files, "Excel", "book", "S1", "Id", "Name", "Count", "When");
		return folder;
	}

	/** Switches the file choice on, chooses format and file, and switches it off again. */
	private static void choose(Activity a, String format, String file) {
		Switch sw = (Switch) a.findViewById(R.id.swOpenSet);
		sw.setChecked(true);
		// The looper is idled after each switch change so the switch listener has run before the
		// spinners are set or the table is read.
		ShadowLooper.idleMainLooper();
		Screens.select(a, R.id.selFormat, format);
		Screens.select(a, R.id.selFile, file);
		sw.setChecked(false);
		ShadowLooper.idleMainLooper();
	}

	/** The input of the table row whose label is item. */
	private static EditText input(Activity a, String item) {
		TableLayout table = (TableLayout) a.findViewById(R.id.tableCollectData);
		for (int i = 0; i < table.getChildCount(); i++) {
			TableRow row = (TableRow) table.getChildAt(i);
			// Column 0 of a row is the item label and column 1 its input; a third column holds the
			// type note checked below.
			if (((TextView) row.getChildAt(0)).getText().toString().equals(item)) {
				return (EditText) row.getChildAt(1);
			}
		}
		throw new AssertionError("no row " + item);
	}

	@Test
	public void rowsAreSavedToTheCsvFileAndTheExcelSheet() throws Exception {
		File folder = prepareFiles();
		Activity a = Screens.openFromMenu(R.string.btn_data_acq, MainActivity.class);
		choose(a, "CSV", "log.csv");
		TableRow first = (TableRow) ((TableLayout) a.findViewById(R.id.tableCollectData)).getChildAt(0);
		// The third child of the first row names the auto-id type in parentheses.
		assertEquals("(" + a.getString(R.string.it_autoid) + ")", ((TextView) first.getChildAt(2)).getText().toString());
		assertEquals("1", input(a, "Id").getText().toString());
		// An auto-id input is filled by the screen and can't be edited.
		assertFalse(input(a, "Id").isEnabled());
		assertEquals("n", input(a, "Name").getText().toString());
		// A must field is marked by tagging its input with the must_field colour resource id.
		assertEquals(R.color.must_field, input(a, "Count").getTag());
		String when = input(a, "When").getText().toString();
		assertFalse(when.isEmpty());

		input(a, "Name").setText("fir,\"st\"");
		input(a, "Count").setText("7");
		Screens.click(a, R.id.btnSave);
		// a field with a comma or a quote is quoted, so the row keeps its columns
		assertEquals("Id,Name,Count,When,\r\n1,\"fir,\"\"st\"\"\",7,\"" + when + "\"", Storage.read(new File(folder, "log.csv")));
		// After a good save the Id moves on to 2, Name returns to its default "n", and Count
		// returns to its empty default.
		assertEquals("2", input(a, "Id").getText().toString());
		assertEquals("n", input(a, "Name").getText().toString());
		assertEquals("", input(a, "Count").getText().toString());

		choose(a, "Excel", "book.xls");
		// Changing to the Excel sheet starts Id at 1 again, because that sheet has only its header
		// row.
		assertEquals("1", input(a, "Id").getText().toString());
		input(a, "Count").setText("8");
		// An input left empty is written to the sheet as "-".
		input(a, "When").setText("");
		Screens.click(a, R.id.btnSave);
		Sheet sheet = Workbook.getWorkbook(new File(folder, "book.xls")).getSheet("S1");
		// The sheet holds the header row plus the single saved row.
		assertEquals(2, sheet.getRows());
		String[] row = {"1", "n", "8", "-"};
		for (int c = 0; c < row.length; c++) {
			assertEquals(row[c], sheet.getCell(c, 1).getContents());
		}
		assertEquals("2", input(a, "Id").getText().toString());
	}

	@Test
	public void savingIsRefusedWithoutMustValueOrFileAndAHeaderOnlyFileStillTakesRows() throws Exception {
		// Nothing has been defined or chosen, so Save has no file to write to.
		File folder = Storage.dataFolder(true);
		Activity a = Screens.openFromMenu(R.string.btn_data_acq, MainActivity.class);
		Screens.click(a, R.id.btnSave);
		assertEquals(a.getString(R.string.no_file), Screens.text(a, R.id.viewMsg));

		folder = prepareFiles();
		a = Screens.openFromMenu(R.string.btn_data_acq, MainActivity.class);
		choose(a, "CSV", "log.csv");
		Screens.click(a, R.id.btnSave);
		// The refusal message is no_must_value followed by the name of the empty must item.
		assertEquals(a.getString(R.string.no_must_value) + "Count", Screens.text(a, R.id.viewMsg));
		choose(a, "Excel", "book.xls");
		Screens.click(a, R.id.btnSave);
		assertEquals(a.getString(R.string.no_must_value) + "Count", Screens.text(a, R.id.viewMsg));
		// The refused saves have left both files with only their header.
		assertEquals("Id,Name,Count,When,", Storage.read(new File(folder, "log.csv")));
		assertEquals(1, Workbook.getWorkbook(new File(folder, "book.xls")).getSheet("S1").getRows());

		// This file is written outside the app, with no trailing comma and no line break; its two
		// names still become two table rows.
		Files.write(new File(folder, "plain.csv").toPath(), "X,Y".getBytes(StandardCharsets.UTF_8));
		choose(a, "CSV", "plain.csv");
		assertEquals(2, ((TableLayout) a.findViewById(R.id.tableCollectData)).getChildCount());
		input(a, "X").setText("1");
		Screens.click(a, R.id.btnSave);
		// The row is appended after a CR LF, and the empty Y is written as "-".
		assertEquals("X,Y\r\n1,-", Storage.read(new File(folder, "plain.csv")));

		// a row that can't be written stays in the inputs
		choose(a, "Excel", "book.xls");
		input(a, "Count").setText("8");
		// The workbook is deleted after it was chosen, so the write has to fail.
		new File(folder, "book.xls").delete();
		Screens.click(a, R.id.btnSave);
		assertEquals(a.getString(R.string.err_app_exl), Screens.text(a, R.id.viewMsg));
		// The value the user typed is kept, so the row can be saved again.
		assertEquals("8", input(a, "Count").getText().toString());
	}

	@Test
	public void scannedValueLandsInTheFocusedInput() {
		prepareFiles();
		// a phone's screen, in touch mode: a tapped input keeps the focus, buttons take none
		InstrumentationRegistry.getInstrumentation().setInTouchMode(true);
		Activity a = Screens.openFromMenu(R.string.btn_data_acq, MainActivity.class);
		choose(a, "CSV", "log.csv");
		EditText name = input(a, "Name");
		// In touch mode an EditText can take focus, so this has to succeed.
		assertTrue(name.requestFocus());
		Screens.click(a, R.id.btnScanv);
		ShadowActivity scanner = shadowOf(a);
		// The shadow records the intent that the Scan button started for a result.
		Intent scan = scanner.getNextStartedActivityForResult().intent;
		assertEquals("com.google.zxing.client.android.SCAN", scan.getAction());
		// receiveResult sends the answer back through onActivityResult with the same request code.
		scanner.receiveResult(scan, Activity.RESULT_OK, new Intent().putExtra("SCAN_RESULT", "4711"));
		assertEquals("4711", name.getText().toString());

		name.clearFocus();
		Screens.click(a, R.id.btnScanv);
		scanner.receiveResult(scanner.getNextStartedActivityForResult().intent, Activity.RESULT_OK,
				new Intent().putExtra("SCAN_RESULT", "4712"));
		// When no input has focus, the scanned value goes nowhere and err_no_focus is shown.
		assertEquals(a.getString(R.string.err_no_focus), Screens.text(a, R.id.viewMsg));
	}
}
