/*
 * Runs the data-configuration screen. CreateConfigUIEvents finds the spinners, text fields and
 * buttons on the host Activity, fills them, and attaches the click and selection listeners. Item
 * names picked from the UserItems preferences collect in the static items list. The create button
 * writes them as the header of a new CSV file, or as row 0 of a new Excel sheet, under savepath,
 * then records each item's type in a preferences file named after the new file. The remove button
 * deletes such files or config entries together with that preferences file. CreateConfigUIEvents
 * must run before SaveState, RetrieveState or any other method that uses the view fields.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;
import jxl.read.biff.BiffException;
import jxl.write.Label;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class LocalDataConfig {
	private Context context = null;
	private ArrayAdapter<String> dataAdapter;
	/**
	 * The order matters: index 1 ("CSV") is the entry that hides the sheet-name field in
	 * MediaTypeUI.
	 */
	private static final List<String> datamediatype = new ArrayList<String>(Arrays.asList("Excel", "CSV"));
	private static List<String> workbks = new ArrayList<String>();
	private static List<String> workshts = new ArrayList<String>();
	/**
	 * Static, so one list is shared by every instance and outlives a recreated LocalDataConfig;
	 * the add button keeps it free of duplicates.
	 */
	private static List<String> items = new ArrayList<String>();
	private String savepath = null;
	public static FileAccess facc = null;
	private MsgWnd msg = null;
	private Spinner cboxMediaType, cboxItemName, cboxNewItem, spStruct, spDetail;
	private EditText txtFileName, txtSheetName;
	private Button btnCreating, btnClearing, btnAddItemName, btnRemove;
	private TextView LabelSheetName, txtTitle;
	private SharedPreferences global_sh;

	/**
	 * c must be an Activity, because it is cast to Activity here and for every view lookup.
	 */
	public LocalDataConfig(Context c, String savepath) {
		this.context = c;
		this.savepath = savepath;
		facc = FileAccess.getInstance(c);
		msg = MsgWnd.getInstance((Activity) context);
	}

	public void CreateConfigUIEvents() {
		CreateConfigUIs();
	}

	private void CreateConfigUIs() {
		// create instance of spinner
		cboxMediaType = (Spinner) ((Activity) context).findViewById(R.id.selDCFormat);
		txtFileName = (EditText) ((Activity) context)
				.findViewById(R.id.txtNewFile);
		LabelSheetName = (TextView) ((Activity) context)
				.findViewById(R.id.textDCView4);
		txtSheetName = (EditText) ((Activity) context)
				.findViewById(R.id.txtNewSheet);

		cboxItemName = (Spinner) ((Activity) context)
				.findViewById(R.id.selDCItem);
		cboxNewItem = (Spinner) ((Activity) context)
				.findViewById(R.id.txtNewItem);
		// add from sharedpreference
		SharedPreferences sh = context.getSharedPreferences("UserItems", Context.MODE_PRIVATE);
		// Only the keys of UserItems become selectable item names; their values are the item types
		// that CreateFileSign copies.
		List<String> keys = new ArrayList<String>();
		Map<String, ?> allentries = sh.getAll();
		for (Map.Entry<String, ?> entry : allentries.entrySet()) {
			keys.add(entry.getKey());
		}
		RefreshDropdownList(cboxNewItem, keys);
		btnAddItemName = (Button) ((Activity) context)
				.findViewById(R.id.btnNewItem);
		btnCreating = (Button) ((Activity) context)
				.findViewById(R.id.btnCreateDC);
		btnClearing = (Button) ((Activity) context)
				.findViewById(R.id.btnClearDC);
		spStruct = (Spinner) ((Activity) context)
				.findViewById(R.id.selDCXConfig);
		spDetail = (Spinner) ((Activity) context)
				.findViewById(R.id.selDCXDetail);
		btnRemove = (Button) ((Activity) context).findViewById(R.id.btnRemove);
		// layout the view
		MediaTypeUI();
		WorkbookUI();
		WorkSheetUI();
		GeneralItemUI();
		// command create
		CommandCreate();
	}

	/**
	 * Builds a fresh adapter on each call and selects the last entry, so three values leave
	 * position 2 selected.
	 */
	public void RefreshDropdownList(Spinner cBoxObj, List<String> vals) {
		dataAdapter = new ArrayAdapter<String>(context,
				android.R.layout.simple_spinner_item, vals);
		// Drop down layout style - list view with radio button
		dataAdapter
				.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		// attaching data adapter to spinner
		cBoxObj.setAdapter(dataAdapter);
		// set last item as default
		cBoxObj.setSelection(cBoxObj.getCount() - 1);
	}

	private void CommandCreate() {
		btnCreating.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				boolean blCreate = true;
				// reset structure selection
				spStruct.setSelection(0);
				// Checks run in order (file name, then sheet name if its field is shown, then at
				// least one item), and only the first failure is reported.
				if (txtFileName.getText().toString().length() == 0) {
					msg.showtitlemessage(context.getString(R.string.no_file),
							MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
					blCreate = false;
				} else if (txtSheetName.getVisibility() == View.VISIBLE && txtSheetName.getText().toString().length()==0){
					msg.showtitlemessage(context.getString(R.string.no_sheet),
							MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
					blCreate = false;
				} else if (items.isEmpty()){
					msg.showtitlemessage(context.getString(R.string.no_items),
							MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
					blCreate = false;
				}
				if (blCreate) {
					String compfile;
					// create CSV file
					if (txtFileName.getText().toString().length() > 0
							&& txtSheetName.getVisibility()==View.GONE) {
						try {
							compfile = savepath
									+ txtFileName.getText().toString() + ".csv";
							if (facc.check_fileexisting(compfile)) {
								msg.showtitlemessage(
										context.getString(R.string.err_file_exist),
										MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
							} else {
								// create file
								if (facc.create_file(compfile)) {
									// Each item is followed by a comma, so the items [Temp, Humid]
									// give the header "Temp,Humid,".
									String itemsstr = "";
									for (String s : items) {
										itemsstr = itemsstr + s + ",";
									}
									facc.write_content(compfile, itemsstr);
									// created file sign
									CreateFileSign(txtFileName.getText().toString()+".csv", items);
									msg.showtitlemessage(
											context.getString(R.string.csv_created),
											MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);
									// Reuses the clear button's listener to empty both text fields
									// and the items list.
									btnClearing.performClick();
								} else{
									msg.showtitlemessage(
											context.getString(R.string.err_create_file),
											MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
								}
							}

						} catch (Exception e) {
							msg.showtitlemessage(
									context.getString(R.string.err_create_file),
									MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
						}
					}
					// Create Excel file
					if (txtFileName.getText().toString().length() > 0
							&& txtSheetName.getVisibility()==View.VISIBLE) {
						// Same naming rule as the CSV branch: savepath + file name + ".xls".
						compfile = savepath
								+ txtFileName.getText().toString() + ".xls";
						if (facc.check_fileexisting(compfile)) {
							msg.showtitlemessage(
									context.getString(R.string.err_file_exist),
									MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
						} else {
							// remove file
							facc.remove_file(compfile);
							// create new file
							try {
								WritableWorkbook wkb = Workbook
										.createWorkbook(new File(compfile));
								// The sheet is created at index 0, and the workbook is written
								// only inside this check.
								if (txtSheetName.getText().toString().length() > 0) {
									WritableSheet sheet = wkb.createSheet(
											txtSheetName.getText().toString(),
											0);
									int cnt = 0;
									for (String s : items) {
										// Label takes column, then row, so [Temp, Humid] fill A1
										// and B1 of the first row.
										Label label = new Label(cnt++, 0, s);
										sheet.addCell(label);
									}
									wkb.write();
									wkb.close();
								}
								msg.showtitlemessage(
										context.getString(R.string.exl_created),
										MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);
								// Runs only when no exception was thrown above; the sign file is
								// keyed by name plus extension.
								CreateFileSign(txtFileName.getText().toString()+".xls", items);
								btnClearing.performClick();
							} catch (Exception e) {
								msg.showtitlemessage(
										context.getString(R.string.err_crt_exl),
										MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
							}
						}

					}
				}
			}
		});
		btnAddItemName.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// getSelectedItem returns null while the spinner is empty, so a click then does
				// nothing.
				if (cboxNewItem.getSelectedItem() != null ) {
					// prevent from reduplication
					if (!items.contains(cboxNewItem.getSelectedItem().toString())) {
						items.add(cboxNewItem.getSelectedItem().toString());
						RefreshDropdownList(cboxItemName,items);	
						msg.showtitlemessage(
								context.getString(R.string.it_created),
								MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);		
					} else {
							msg.showtitlemessage(context.getString(R.string.it_duplicate),
								MsgWnd.ERR_MSG, MsgWnd.SHORT_MSG);		
					}
				}
			}
		});

		btnClearing.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				txtFileName.setText("");
				txtSheetName.setText("");
				items.clear();
				RefreshDropdownList(cboxItemName,items);				
			}
		});
		// Position 0 of the struct array triggers no loading; positions 1, 2 and 3 list xls files,
		// csv files and config names.
		String[] ss = context
				.getResources().getStringArray(R.array.struct);
		List<String> str = new ArrayList<String>(Arrays.asList(ss));
		RefreshDropdownList(spStruct, str);
		spStruct.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				String[] ss = context
						.getResources().getStringArray(
								R.array.struct);
				if (parent.getItemAtPosition(position).toString()
						.equals(ss[2])) {

					LoadAvailableFileNames(spDetail, "csv");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals(ss[1])) {

					LoadAvailableFileNames(spDetail, "xls");
				}
				if (parent.getItemAtPosition(position).toString()
						.equals(ss[3])) {
					LoadConfigNames(spDetail);
				}
			}

			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		btnRemove.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				String[] ss = context
						.getResources()
						.getStringArray(R.array.struct);
				// Nothing happens when spDetail has no selection.
				if (spDetail.getSelectedItem()!= null){
					String fname = spDetail.getSelectedItem().toString(); 
					// remove file
					if (!spStruct.getSelectedItem().toString()
							.equals(ss[3])) {
						// For file entries, the spinner text is the bare file name, so it is
						// joined with savepath to form the path.
						facc.remove_file(savepath + spDetail.getSelectedItem().toString());
						// remove file sign
						RemoveFileSign(spDetail.getSelectedItem().toString());
						if (spStruct.getSelectedItem().toString().equals("CSV")) {
							LoadAvailableFileNames(spDetail, "csv");
						}
						if (spStruct.getSelectedItem().toString().equals("EXCEL")) {
							LoadAvailableFileNames(spDetail, "xls");
						}
						msg.showtitlemessage(
								fname
								+context.getString(R.string.is_deleted)
								, MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);
					} else {
						// For config entries, the selected position and name are passed to
						// facc.remove_line, and the names are then reread from the config file.
						facc.remove_line(spDetail.getSelectedItemPosition(), spDetail.getSelectedItem().toString());
						// remove file sign
						RemoveFileSign(spDetail.getSelectedItem().toString());
						LoadConfigNames(spDetail);
						msg.showtitlemessage(
								fname
								+context.getString(R.string.is_remove)
								, MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);
					}
				}
			}
		});
	}

	/**
	 * Writes one key per item, "name~position" with 1-based positions, to a preferences file named
	 * like the data file, so the item order is kept.
	 */
	private void CreateFileSign(String filename, List<String> items){
		global_sh = context.getSharedPreferences(filename,
				Context.MODE_MULTI_PROCESS);
		SharedPreferences.Editor edit = global_sh.edit();
		// get item type
		SharedPreferences its = context.getSharedPreferences("UserItems", Context.MODE_PRIVATE);
		Map<String, ?> allitems = its.getAll();
		
		int index = 0;
		for (String s : items){
			boolean found = false;
			for (Map.Entry<String, ?> pair : allitems.entrySet()) {
				if (s.equals(pair.getKey())){
					found = true;
					// If UserItems maps Temp to a type, the items [Temp, Humid] store "Temp~1"
					// with that type.
					edit.putString(s + "~" + String.valueOf(++index), pair.getValue().toString());
					edit.commit();
					break;
				}				
			}	
			if (!found){
				// Items missing from UserItems still get a key, holding "Unknow", so the positions
				// stay continuous.
				edit.putString(s + "~" + String.valueOf(++index), "Unknow");
				edit.commit();
			}
		}
		
	}
	
	/**
	 * Derives the shared_prefs folder from the files folder, e.g. ".../files" becomes
	 * ".../shared_prefs/", and deletes filename + ".xml", the file that CreateFileSign's
	 * preferences are stored in.
	 */
	private void RemoveFileSign(String filename) {
		String path = context.getApplicationContext().getFilesDir().toString();
		path = path.replace("files", "shared_prefs/"); 
		File deletePrefFile = new File(path+filename+".xml");
		deletePrefFile.delete();
	}

	public static List<String> GetMediaType() {
		return datamediatype;
	}

	public String GetSavePath() {
		return savepath;
	}

	public void PresentMessage(String s, int type, long t) {
		msg.showtitlemessage(s, type, t);
	}
	private void MediaTypeUI() {
		RefreshDropdownList(cboxMediaType, datamediatype);
		// disable sheet name
		cboxMediaType.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				// The adapter holds datamediatype itself, so the item at a position is the same
				// String object as get(1), and the identity test matches the "CSV" entry.
				if (parent.getItemAtPosition(position).toString() == datamediatype
						.get(1)) {

					LabelSheetName.setVisibility(View.GONE);
					txtSheetName.setVisibility(View.GONE);
				} else {
					LabelSheetName.setVisibility(View.VISIBLE);
					txtSheetName.setVisibility(View.VISIBLE);
				}

			}

			public void onNothingSelected(AdapterView<?> parent) {
			}

		});
	}


	private void WorkbookUI() {

	}


	private void WorkSheetUI() {

	}

	private void GeneralItemUI() {

	}
	
	/**
	 * Lists plain files in savepath whose names end with ftype; the test has no dot, so "xls" also
	 * matches any name ending in those letters.
	 */
	public void LoadAvailableFileNames(Spinner sp, String ftype) {
		List<String> fnames = new ArrayList<String>();
		final File[] files = new File(savepath).listFiles();
		// listFiles returns null when savepath is not a readable directory; an error is shown and
		// the spinner keeps its old entries.
		if (files != null) {
			for (File file : files) {
				if (!file.isDirectory()) {
					if (file.getName().endsWith(ftype)){
						fnames.add(file.getName());
					}
				}
			}
			RefreshDropdownList(sp, fnames);
		} else {
			msg.showtitlemessage(
					context.getString(R.string.err_no_root),
					MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
		}
	}

	private void LoadConfigNames(Spinner sp) {
		List<String> configs = new ArrayList<String>();
		// The config file holds entries separated by "/", each shaped "name=value", so "a=1/b=2"
		// yields [a, b].
		String[] ss2 = facc.read_content(
				savepath
						+ context.getResources()
								.getString(R.string.configname_file))
				.split("/");
		for (String s : ss2) {
			String[] tmpss = s.split("=");
			configs.add(tmpss[0]);
		}
		RefreshDropdownList(sp, configs);
	}

	public void LoadExcelSheets(Spinner sp, String wkb) throws BiffException,
			IOException {
		// The workbook is closed before the spinner is filled, so only the sheet names stay in
		// memory.
		Workbook workbook = Workbook.getWorkbook(new File(savepath+wkb));
		List<String> shtnames = new ArrayList<String>();
		for (Sheet sht : workbook.getSheets()) {
			shtnames.add(sht.getName());
		}
		workbook.close();
		RefreshDropdownList(sp, shtnames);
	}

	public void LoadItemExcelSheet(Spinner sp, String wkb,String sht) throws BiffException, IOException{
		sp.setAdapter(null);
		Workbook workbook = Workbook.getWorkbook(new File(savepath + "/"	+ wkb));
		Sheet sheet = workbook.getSheet(sht);
		List<String> items = new ArrayList<String>();
		// Reads the first row across every column, the row that the create button fills with item
		// names.
		for (int i=0; i<sheet.getColumns(); i++){
			Cell c = sheet.getCell(i,0);
			items.add(c.getContents());
		}
		workbook.close();
		RefreshDropdownList(sp, items);
	}
	
	
	public void LoadItemCSVFile(Spinner sp, String csvfile){
		sp.setAdapter(null);
		List<String> items = new ArrayList<String>();
		// String.split drops trailing empty strings, so the header "Temp,Humid," gives [Temp,
		// Humid] with no empty item.
		String[] list = facc.read_csvtitle(savepath + "/" + csvfile).split(",");
		for (String s : list){
			items.add(s);
		}
		RefreshDropdownList(sp, items);
	}
	
	
	/**
	 * Replaces the spinner's contents with the single text and selects it.
	 */
	public void SetSpinText(Spinner spin, String text){
		spin.setAdapter(null);
		List<String> lst = new ArrayList<String>(Arrays.asList(text));
		RefreshDropdownList(spin, lst);
		spin.setSelection(0);
	}

	/**
	 * Items are saved as one comma-separated string, in the order they were added.
	 */
	public void SaveState() {
		SharedPreferences sharedPref = ((Activity) context)
				.getPreferences(Context.MODE_PRIVATE);
		SharedPreferences.Editor state = sharedPref.edit();
		// Keys are per-Activity preferences, read back under the same names by RetrieveState.
		state.putInt("cboxMediaType", cboxMediaType.getSelectedItemPosition());
		state.putString("txtFileName", txtFileName.getText().toString());
		state.putString("txtSheetName", txtSheetName.getText().toString());
		// store items in their order, as the CSV header does
		state.putString("cboxItemNames", TextUtils.join(",", items));
		// apply the edits !
		state.commit();
	}

	public void RetrieveState() {
		SharedPreferences state = ((Activity) context)
				.getPreferences(Context.MODE_PRIVATE);
		cboxMediaType.setSelection(state
				.getInt("cboxMediaType", 0));
		txtFileName.setText(state.getString("txtFileName", ""));
		txtSheetName.setText(state.getString("txtSheetName", ""));
		// Refills the new-item spinner from UserItems before the saved item list is restored.
		LoadItems();
		// The items list that Create uses and its dropdown are both refilled.
		items.clear();
		String saveditems = state.getString("cboxItemNames", "");
		if (saveditems.length() > 0){
			// Splitting on "," means a saved item name that contains a comma comes back as two
			// items.
			items.addAll(Arrays.asList(saveditems.split(",")));
		}
		RefreshDropdownList(cboxItemName, items);
	}

	private void LoadItems() {
		// add from sharedpreference
		SharedPreferences sh = context.getSharedPreferences("UserItems", Context.MODE_PRIVATE);
		List<String> keys = new ArrayList<String>();
		Map<String, ?> allentries = sh.getAll();
		for (Map.Entry<String, ?> entry : allentries.entrySet()) {
			keys.add(entry.getKey());
		}
		RefreshDropdownList(cboxNewItem, keys);		
	}

}
