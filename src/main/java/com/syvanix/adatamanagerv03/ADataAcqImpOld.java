/*
 * Drives the data-acquisition screen of the hosting activity through widget references looked up
 * once by id. A settings switch toggles between entry mode, where the value field and the save and
 * scan buttons work, and configuration mode, where the format, file, sheet and item spinners and
 * the config-name field work. In configuration mode, selection listeners chain format, then file,
 * then sheet, then item, each asking LocalDataConfig to fill the next spinner, but only while the
 * switch is on. A spinner of saved configurations, filled from the configuration file, restores a
 * stored selection. SaveGotValue writes the typed or scanned value through LocalDataConfig.facc,
 * and SaveState/RetrieveState keep the widgets in the activity's private preferences.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.Editable;
import android.text.TextWatcher;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

public class ADataAcqImpOld {

	private Activity activity;
	private LocalDataConfig ldc;
	private EditText txtValue;
	private Button btnSave, btnScan;
	private CheckBox cTime, cAuto;
	private Spinner spSelFormat, spSelFile;
	private TextView labelSheet;
	private Spinner spSelSheet, spSelItem;
	private EditText txtconfigname;
	private Spinner spConfignames;
	private Button btnDoSave;
	private Switch swSetting;
	private CheckBox cScanAutoSave;
	
	/**
	 * The activity's content view must already contain every id used here, since each findViewById
	 * result is cast and used without a null check.
	 */
	ADataAcqImpOld(Activity context, LocalDataConfig ldc)
	{
		this.activity = context;
		this.ldc = ldc;
		
		this.txtValue=(EditText)activity.findViewById(R.id.txtGet);
		btnSave=(Button)activity.findViewById(R.id.btnSave);
		btnScan=(Button)activity.findViewById(R.id.btnScanv);
		this.cTime=(CheckBox)activity.findViewById(R.id.cboxTime);
		this.cAuto=(CheckBox)activity.findViewById(R.id.cboxAutoSave);
		spSelFormat=(Spinner)activity.findViewById(R.id.selFormat);
		spSelFile=(Spinner)activity.findViewById(R.id.selFile);
		labelSheet =  (TextView)activity.findViewById(R.id.textView4);
		spSelSheet=(Spinner)activity.findViewById(R.id.selSheet);
		spSelItem=(Spinner)activity.findViewById(R.id.selItem);
		txtconfigname=  (EditText)activity.findViewById(R.id.txtConfigfile);
		spConfignames=(Spinner)activity.findViewById(R.id.selOthers);
		btnDoSave=(Button)activity.findViewById(R.id.btnSaveConfig);
		swSetting=(Switch)activity.findViewById(R.id.swOpenSet);
		cScanAutoSave=(CheckBox)activity.findViewById(R.id.cboxScanAutoSave);
		
		// PrepareLoadConfig runs first so that the switch listener and the filled config spinner
		// exist before DisableControls puts the screen into entry mode.
		PrepareLoadConfig();
		DisableControls();
	}
	
	/**
	 * Preference keys are the field names, and spSelSheetVisibility for the sheet spinner's
	 * visibility; they must match those read in RetrieveState.
	 */
	public void SaveState(){
		SharedPreferences sharedPref = activity.getPreferences(Context.MODE_PRIVATE);
    	SharedPreferences.Editor state = sharedPref.edit();
    	state.putString("txtValue", this.txtValue.getText().toString());
    	state.putBoolean("cTime", this.cTime.isChecked());
    	state.putBoolean("cAuto", this.cAuto.isChecked());
    	state.putInt("spSelFormat", this.spSelFormat.getSelectedItemPosition());
    	state.putInt("spSelFile", this.spSelFile.getSelectedItemPosition());
    	state.putInt("label4", this.labelSheet.getVisibility()); //0-may be visible, 8-invisible/gone
    	state.putInt("spSelSheetVisibility", this.spSelSheet.getVisibility());
    	// The sheet position is stored only while the sheet spinner is visible.
    	if(this.spSelSheet.getVisibility()==View.VISIBLE) state.putInt("spSelSheet", this.spSelSheet.getSelectedItemPosition());
    	state.putInt("spSelItem", this.spSelItem.getSelectedItemPosition());
    	state.putString("txtconfigname", this.txtconfigname.getText().toString());
    	state.putInt("spConfignames", this.spConfignames.getSelectedItemPosition());
    	state.putBoolean("swSetting", this.swSetting.isChecked());
    	state.putBoolean("cScanAutoSave", this.cScanAutoSave.isChecked());
    	
    	// commit() writes the preferences synchronously before returning.
    	state.commit();
	}
	
	/**
	 * Missing keys fall back to empty text, unchecked boxes, position 0 and visibility 0, which is
	 * View.VISIBLE. A stored spinner position is applied only when that spinner already has an
	 * adapter; otherwise it is dropped. Because SaveState stores the sheet position only while the
	 * sheet spinner is visible, it may be absent here and then defaults to 0.
	 */
	public void RetrieveState(){
		SharedPreferences state = activity.getPreferences(Context.MODE_PRIVATE);
		
    	this.txtValue.setText(state.getString("txtValue", "")); 
    	this.cTime.setChecked(state.getBoolean("cTime", false));
    	this.cAuto.setChecked(state.getBoolean("cAuto", false));
    	if(this.spSelFormat.getAdapter()!=null) this.spSelFormat.setSelection(state.getInt("spSelFormat", 0)) ;
    	if(this.spSelFile.getAdapter()!=null) this.spSelFile.setSelection(state.getInt("spSelFile", 0)) ;
    	this.labelSheet.setVisibility(state.getInt("label4", 0));
    	if(this.spSelSheet.getAdapter()!=null) this.spSelSheet.setSelection(state.getInt("spSelSheet", 0));
    	this.spSelSheet.setVisibility(state.getInt("spSelSheetVisibility", 0));
    	if(this.spSelItem.getAdapter()!=null) this.spSelItem.setSelection(state.getInt("spSelItem", 0));
    	this.txtconfigname.setText(state.getString("txtconfigname", ""));
    	// The stored config position is applied only when it is not greater than the spinner's
    	// item count.
    	if(this.spConfignames.getAdapter()!=null) if(state.getInt("spConfignames", 0)<=this.spConfignames.getCount()) this.spConfignames.setSelection(state.getInt("spConfignames", 0));
    	// When this changes the switch state, its listener runs. Restoring true calls
    	// EnableControls, which resets the config spinner to position 0 and rebuilds the format
    	// list after the positions above were applied.
    	this.swSetting.setChecked(state.getBoolean("swSetting", false));
    	this.cScanAutoSave.setChecked(state.getBoolean("cScanAutoSave", false));
    	
	}

	/**
	 * Entry mode. Only the config spinner and the save and scan buttons stay enabled. Unchecking
	 * the switch fires its listener, which calls this method again only if the switch was on; the
	 * nested call finds it already off, so the recursion stops.
	 */
	public void DisableControls() {
		this.spConfignames.setEnabled(true);
		this.spConfignames.setSelection(0);	

		this.swSetting.setChecked(false);
		this.spSelFormat.setEnabled(false);
		this.spSelFile.setEnabled(false);
		this.spSelSheet.setEnabled(false);
		this.spSelItem.setEnabled(false);
		this.txtconfigname.setEnabled(false);
		this.btnDoSave.setEnabled(false);
		this.btnSave.setEnabled(true);
		this.btnScan.setEnabled(true);
	}

	/**
	 * Configuration mode, the reverse of DisableControls. The config spinner is set back to the
	 * "-" entry and locked, and value saving and scanning are disabled while selections are
	 * edited.
	 */
	private void EnableControls() {
		this.spConfignames.setSelection(0);
		this.spConfignames.setEnabled(false);
		
		this.spSelFormat.setEnabled(true);
		this.spSelFile.setEnabled(true);
		this.spSelSheet.setEnabled(true);
		this.spSelItem.setEnabled(true);
		this.txtconfigname.setEnabled(true);
		this.btnDoSave.setEnabled(true);
		this.btnSave.setEnabled(false);
		this.btnScan.setEnabled(false);

		// The format list and all three selection listeners are rebuilt each time configuration
		// mode is entered.
		this.prepareBaseInfo();
	}

	private void prepareBaseInfo(){
		
		// The format spinner is emptied before RefreshDropdownList refills it from
		// LocalDataConfig.GetMediaType().
		this.spSelFormat.setAdapter(null);

		List<String> datamediatype = new ArrayList<String>(LocalDataConfig.GetMediaType());
		ldc.RefreshDropdownList(this.spSelFormat, datamediatype);
		this.spSelFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
			    @Override
			    public void onItemSelected(AdapterView<?> parent, View view,
			    		int position, long id) {
			    	if (parent.getAdapter()!=null){
				    	// Media type index 1 lists csv files and hides the sheet label and
				    	// spinner, because CSV has no sheet level. Any other entry shows them and
				    	// lists xls files.
				    	if(parent.getItemAtPosition(position).toString().equals(LocalDataConfig.GetMediaType().get(1))){
				    		labelSheet.setVisibility(View.GONE);
							spSelSheet.setVisibility(View.GONE);
							///only when opening setting switch, can load data
							if(swSetting.isChecked()){ ldc.LoadAvailableFileNames(spSelFile, "csv");}
				    	}else{
							labelSheet.setVisibility(View.VISIBLE);
							spSelSheet.setVisibility(View.VISIBLE);
							///only when opening setting switch, can load data
							if(swSetting.isChecked()) { ldc.LoadAvailableFileNames(spSelFile, "xls");}
				    	}
			    	}
			    }
			    @Override
			    public void onNothingSelected(AdapterView<?> parent) {
			    }
			});
		
		this.spSelFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		    		int position, long id) {
		    	if (parent.getAdapter()!=null){
		    		// These literals must equal the media type entries compared by index
		    		// elsewhere. A failure to load the sheets is shown and empties the sheet
		    		// spinner.
		    		if(spSelFormat.getSelectedItem().toString().equals("Excel")) try{
		    			if(swSetting.isChecked()){ ldc.LoadExcelSheets(spSelSheet, spSelFile.getSelectedItem().toString()); }
		    		}catch(Exception e){
		    			ldc.PresentMessage(activity.getString(R.string.err_load_ctrls), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
		    			ldc.RefreshDropdownList(spSelSheet, new ArrayList<String>());
		    		}
		    		// For CSV the item spinner is filled straight from the file, since there is no
		    		// sheet to choose.
		    		if(spSelFormat.getSelectedItem().toString().equals("CSV")&&swSetting.isChecked())  { 
		    			ldc.LoadItemCSVFile(spSelItem, spSelFile.getSelectedItem().toString()); 
		    		}
		    	}
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		this.spSelSheet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		    		int position, long id) {
		    	// A chosen Excel sheet fills the item spinner from that sheet. On an exception the
		    	// error is shown, and the item spinner is left as it was.
		    	if (parent.getAdapter()!=null) try{ if(swSetting.isChecked()){
		    		ldc.LoadItemExcelSheet(spSelItem, spSelFile.getSelectedItem().toString(), spSelSheet.getSelectedItem().toString());
		    	} }catch(Exception e){ ldc.PresentMessage(activity.getString(R.string.err_load_ctrls), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG); }
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
	}
	
	/**
	 * Installs the value watcher, fills the saved-configuration spinner and installs the config
	 * and switch listeners. The constructor calls it once.
	 */
	private void PrepareLoadConfig()
	{
		this.txtValue.addTextChangedListener(new TextWatcher(){

			@Override
			public void beforeTextChanged(CharSequence s, int start,
					int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if((!txtValue.getText().toString().equals("")) && cAuto.isChecked()){ 
				}
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
			
		});
		
		//fill the spinner with the names of the saved configurations from the configuration file

		List<String> savedconfig = new ArrayList<String>();
		// "-" at position 0 is a placeholder, so saved configuration names start at position 1.
		savedconfig.add("-");
		// The file content is split on "/" into entries, and each entry on "="; the text before
		// the first "=" is taken as the name, and empty names are skipped. For example,
		// "cfgA=x/cfgB=y" yields the list "-", "cfgA", "cfgB".
		String[] ss = LocalDataConfig.facc.read_content(ldc.GetSavePath()+activity.getString(R.string.configname_file)).split("/");
		for(String s1:ss){ 
			String ss1[] = s1.split("=");
			if(ss1[0].length()>0) savedconfig.add(ss1[0]);
		}
		ldc.RefreshDropdownList(this.spConfignames, savedconfig);
		this.spConfignames.setSelection(0);

		this.spConfignames.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
		    @Override
		    public void onItemSelected(AdapterView<?> parent, View view,
		    		int position, long id) {
		    	// This runs on every selection, including programmatic setSelection calls. It
		    	// loads the chosen entry, resets the title bar message and clears the value field.
		    	// The cast requires the hosting activity to be a MainActivity; any other activity
		    	// throws ClassCastException here.
		    	if (parent.getAdapter()!=null){
		    		String name = parent.getItemAtPosition(position).toString();
		    		LoadSavedConfig(name, position);
		    		((MainActivity)activity).getMyTitle().ResetMessage();
		    		txtValue.setText("");
		    	}
		    }
		    @Override
		    public void onNothingSelected(AdapterView<?> parent) {
		    }
		});
		
		this.swSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
		    @Override
		    public void onCheckedChanged(CompoundButton buttonView,
		      boolean isChecked) 
		    {
		     // Turning the switch on enters configuration mode, and turning it off returns to
		     // entry mode.
		     if(isChecked)
		     {
		    	 EnableControls();
		     }else
		     {
		    	 DisableControls();
		     }

		    }
		});
	}
	
	/**
	 * The matching entry is split on "=": ss[1] is the media type and ss[2] the file. For media
	 * type index 1, ss[3] is the item. For index 0, ss[3] is the sheet and ss[4] the item. For
	 * example, "cfg=<type1>=data.csv=price" selects that format, the file data.csv and the item
	 * price, and hides the sheet controls. An empty result returns silently, and any other media
	 * type shows no_config_fnd.
	 */
	private void LoadSavedConfig(String name, int pos) {
		String retstr = LocalDataConfig.facc.read_content(ldc.GetSavePath()+activity.getString(R.string.configname_file), name,pos);
		if(retstr.equals(""))return;
		String ss[] = retstr.split("=");
		
		if((LocalDataConfig.GetMediaType().get(1)).equals(ss[1])){
			labelSheet.setVisibility(View.GONE);
			spSelSheet.setVisibility(View.GONE);
			
			ldc.SetSpinText(spSelFormat, ss[1]);
			ldc.SetSpinText(spSelFile, ss[2]);
			ldc.SetSpinText(spSelItem, ss[3]);
		}else if((LocalDataConfig.GetMediaType().get(0)).equals(ss[1])){
			labelSheet.setVisibility(View.VISIBLE);
			spSelSheet.setVisibility(View.VISIBLE);
			
			ldc.SetSpinText(spSelFormat, ss[1]);
			ldc.SetSpinText(spSelFile, ss[2]);
			ldc.SetSpinText(spSelSheet, ss[3]);
			ldc.SetSpinText(spSelItem, ss[4]);
		}else ldc.PresentMessage(activity.getString(R.string.no_config_fnd), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
	}
	
	/**
	 * Checks run in this order: a format is selected, then the value is non-empty, then the
	 * optional time prefix is added, then the write is dispatched by media type. Only a write that
	 * returns true clears the field, so the text stays after a rejected or failed save.
	 */
	public void SaveGotValue() {
		boolean ret = false;
		String s = this.txtValue.getText().toString();
		
		if(spSelFormat.getSelectedItem()==null){  
			ldc.PresentMessage(activity.getString(R.string.err_no_init), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG); 
		}else{
			
			if(s.length()==0){
				ldc.PresentMessage(activity.getString(R.string.err_no_input), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
			}else{//s.length()>0
		
				if(cTime.isChecked()) {
					// "HH" is the 24-hour field, so morning and afternoon times differ.
					CharSequence t = DateFormat.format("yyyy-MM-dd_HH:mm:ss",new Date());
					s = "("+t.toString()+")"+txtValue.getText().toString();
				}
				
				// The CSV branch needs a non-empty file and item. cAuto's state is passed through
				// to append_csvvalues.
				if(spSelFormat.getSelectedItem().toString().equals((LocalDataConfig.GetMediaType()).get(1))){
					
					if((this.spSelFile.getSelectedItem()==null)||(this.spSelFile.getSelectedItem().toString().length()<=0)||
							(this.spSelItem.getSelectedItem()==null)||(this.spSelItem.getSelectedItem().toString().length()<=0) ){
						ldc.PresentMessage(activity.getString(R.string.na_save_csv), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
					}else ret = LocalDataConfig.facc.append_csvvalues(ldc.GetSavePath(), spSelFile.getSelectedItem().toString(), spSelItem.getSelectedItem().toString(), s, cAuto.isChecked());
				}
				// The Excel branch, media type index 0, also needs a non-empty sheet.
				if(spSelFormat.getSelectedItem().toString().equals((LocalDataConfig.GetMediaType()).get(0))){
					
					if((this.spSelFile.getSelectedItem()==null)||(this.spSelFile.getSelectedItem().toString().length()<=0)||
							(this.spSelSheet.getSelectedItem()==null)||(this.spSelSheet.getSelectedItem().toString().length()<=0)||
							(this.spSelItem.getSelectedItem()==null)||(this.spSelItem.getSelectedItem().toString().length()<=0) ){
						ldc.PresentMessage(activity.getString(R.string.na_save_exl), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
					}else ret = LocalDataConfig.facc.modify_excelshtvalues(ldc.GetSavePath(), spSelFile.getSelectedItem().toString(), spSelSheet.getSelectedItem().toString(), spSelItem.getSelectedItem().toString(), s, cAuto.isChecked());
				}
				if(ret) this.txtValue.setText("");
			}
		}
	}

	/**
	 * Placeholders in the configuration_template are filled in order: ° with the name, ! with the
	 * format and " with the file. For CSV, § takes the item. For Excel, § takes the sheet and $
	 * the item, which matches the field order LoadSavedConfig splits out. Each accepted entry is
	 * written with a trailing "\r\n".
	 */
	public void SaveConfiguration() {
		String val = this.activity.getString(R.string.configname_template);
		///create the configuration file if it does not exist yet
		if(!LocalDataConfig.facc.check_fileexisting(ldc.GetSavePath()+activity.getString(R.string.configname_file))) 
				LocalDataConfig.facc.create_file(ldc.GetSavePath()+activity.getString(R.string.configname_file));

		// The configuration file has already been created at this point, even when the name is
		// empty and the save is rejected.
		if(this.txtconfigname.getText().toString().equals("")){
			ldc.PresentMessage(activity.getString(R.string.no_config_nm), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
		}else{
			val = val.replace("°", this.txtconfigname.getText().toString());
			
			if(spSelFormat.getSelectedItem().toString().equals((LocalDataConfig.GetMediaType()).get(1))){//CSV
				if((this.spSelFile.getSelectedItem()==null)||(this.spSelFile.getSelectedItem().toString().length()<=0)||
						(this.spSelItem.getSelectedItem()==null)||(this.spSelItem.getSelectedItem().toString().length()<=0) ){
					ldc.PresentMessage(activity.getString(R.string.csv_config_nf), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
				}else{
					val = val.replace("!", this.spSelFormat.getSelectedItem().toString());
					val = val.replace("\"", this.spSelFile.getSelectedItem().toString());
					val = val.replace("§", this.spSelItem.getSelectedItem().toString());
					val = val + "\r\n";
					LocalDataConfig.facc.write_content(ldc.GetSavePath()+activity.getString(R.string.configname_file), val);
				}
			}
			//Excel
			if(spSelFormat.getSelectedItem().toString().equals((LocalDataConfig.GetMediaType()).get(0))){
				if((this.spSelFile.getSelectedItem()==null)||(this.spSelFile.getSelectedItem().toString().length()<=0)||
						(this.spSelSheet.getSelectedItem()==null)||(this.spSelSheet.getSelectedItem().toString().length()<=0)||
						(this.spSelItem.getSelectedItem()==null)||(this.spSelItem.getSelectedItem().toString().length()<=0) ){
					ldc.PresentMessage(activity.getString(R.string.exl_config_nf), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
				}else{
					val = val.replace("!", this.spSelFormat.getSelectedItem().toString());
					val = val.replace("\"", this.spSelFile.getSelectedItem().toString());
					val = val.replace("§", this.spSelSheet.getSelectedItem().toString());
					val = val.replace("$", this.spSelItem.getSelectedItem().toString());
					val = val + "\r\n";
					LocalDataConfig.facc.write_content(ldc.GetSavePath()+activity.getString(R.string.configname_file), val);
				}
			}
		}
	}
	
	public boolean FindValue() {
		boolean ret = false;
		ldc.PresentMessage(activity.getString(R.string.no_val_fnd), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
		
		return ret;
	}
	
	/**
	 * Scanned text goes into the value field and is saved at once, through the same checks as a
	 * manual save.
	 */
	public void LoadScannedValue(String val){
		this.txtValue.setText(val);
		this.SaveGotValue();
	}
}
