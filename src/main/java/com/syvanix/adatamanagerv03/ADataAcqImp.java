/*
 * Builds and runs a data-entry form whose rows are defined per data file, and writes each filled
 * form to a CSV file or an Excel sheet. A switch moves the screen between setting mode and input
 * mode. In setting mode the format, file and sheet spinners are enabled, and picking one of them
 * rebuilds the input table. Row definitions come from a SharedPreferences store named after the
 * chosen file. When that store is empty, they come from the file's first row through
 * LocalDataConfig.facc. Saving walks the generated rows in order, matching label and editor by
 * view ids above 1000, writes the values, and then resets the editors to their defaults.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.SharedPreferences;
import android.text.InputType;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Switch;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * Holds the views found in the activity's layout plus the state shared by the rebuild, save and
 * scan paths: the id counter, the default-value map and the remembered spinner positions.
 */
public class ADataAcqImp {
    private Activity activity;
    private Spinner spSelFormat , spSelFile , spSelSheet ;
    private Button btnSave , btnScan;
    private Switch swSetting;
    private TextView labelSheet;
    private TableLayout tcollect;
    /**
     * Supplies the save folder, fills spinners with file or sheet names, and shows the error and
     * info messages.
     */
    private LocalDataConfig ldc;

    /**
     * Maps a row's label text to the default value from its definition. It is cleared and refilled
     * on every rebuild, and SetUserDefaultValue reads it when a field has no date or time default.
     */
    private Map<String , String> defvalpair ;
 
    /**
     * Generated views take ids counting up from here, and the count restarts at 1000 on each
     * rebuild. The save, clear and scan code tells generated views apart from layout views only by
     * an id above 1000.
     */
    private int baseid = 1000;
    /**
     * The last file and sheet positions picked in setting mode, where -1 means none.
     * ResumeInputArea restores them only while they fall inside the spinner's current item count.
     */
    private int fileposition = -1 ,
                sheetposition = -1;


    /**
     * Views are looked up first, because prepareBaseInfo and DisableControls both use them.
     * DisableControls runs last, so the screen starts with the switch off and the selection
     * spinners locked.
     */
    ADataAcqImp(Activity context , LocalDataConfig ldc) {
        activity = context;
        this.ldc = ldc;
        defvalpair = new HashMap<String , String>();

        tcollect = (TableLayout)activity.findViewById(R.id.tableCollectData);

        btnSave = (Button)activity.findViewById(R.id.btnSave);
        btnScan = (Button)activity.findViewById(R.id.btnScanv);
        spSelFormat = (Spinner)activity.findViewById(R.id.selFormat);
        spSelFile = (Spinner)activity.findViewById(R.id.selFile);
        labelSheet = (TextView) activity.findViewById(R.id.textView4);
        spSelSheet = (Spinner)activity.findViewById(R.id.selSheet);
        swSetting = (Switch)activity.findViewById(R.id.swOpenSet);

        prepareBaseInfo();

        DisableControls(); //default disabled
    }


    /**
     * Rebuilds the whole input table for the named file. It reads definitions of the form key
     * "label~order" and value "type|default|must", where each of the three pipe-separated parts is
     * split on a colon and the text after the colon is used. If reading the first row fails, an
     * error is shown and the table is left empty.
     */
    private void DynAddItemCtrls(String filename){
        tcollect.removeAllViews();
        defvalpair.clear();

        boolean newact = false;
        Button btn = null;
        baseid = 1000;

        SharedPreferences shs = activity.getSharedPreferences(filename, Activity.MODE_PRIVATE);
        int totalcnt = 0;
        // Starts as a writable LinkedHashMap so that ReadFirstRowAsTitle has a map to fill when
        // the preferences store holds no entries.
        Map<String , ?> allentries = new LinkedHashMap<String, String>();

        totalcnt = shs.getAll().size();
        if(totalcnt>0){
            allentries = shs.getAll();
        }else {
            String shtname = "";
            if(spSelSheet.getSelectedItem()==null){shtname = "";}else{
                shtname = spSelSheet.getSelectedItem().toString();}

            try{
                LocalDataConfig.facc.ReadFirstRowAsTitle(spSelFormat.getSelectedItem().toString() ,
                        (ldc.GetSavePath() + spSelFile.getSelectedItem().toString()),
                        shtname , (Map<String, String>) allentries);

            }catch (Exception e){
                ldc.PresentMessage(activity.getString(R.string.err_read_coltitle), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
                return;
            }
            totalcnt = allentries.size();
        }

        // Reorders the entries by the number after "~", running orders 1 through totalcnt.
        // Example: keys "Name~2" and "Id~1" come out as Id, then Name. Every key must contain "~"
        // followed by an integer. An entry whose order is outside 1..totalcnt is left out, and
        // entries sharing an order are all kept in the order they are found.
        Map<String , String> newmaps = new LinkedHashMap<String , String>();
        for(int i=1; i<=totalcnt; i++){
            for(Map.Entry<String , ?> pair: allentries.entrySet()){
                if(i==Integer.valueOf(pair.getKey().split("~")[1]).intValue()){
                    newmaps.put(pair.getKey(), pair.getValue().toString());
                }
            }
        }


        for(Map.Entry<String , ?> pair: newmaps.entrySet()){
            // Each row holds three views: the label, an EditText 255 pixels wide, and a caption
            // giving the type name in brackets.
            TableRow tr = new TableRow(activity);
            tr.setLayoutParams(new TableRow.LayoutParams(TableRow.LayoutParams.WRAP_CONTENT,
                    TableRow.LayoutParams.WRAP_CONTENT));

            String[] ss = pair.getKey().split("~");
            TextView v = new TextView(activity);
            v.setText(ss[0]);
            // Ids go label, then editor, so the first row gets 1001 and 1002 and the second gets
            // 1003 and 1004. The type caption gets no id, which keeps it out of every
            // id-above-1000 check.
            v.setId(++baseid);
            EditText t = new EditText(activity);
            t.setId(++baseid);
            t.setWidth(255);

            // The default stays "-" unless the default part has text after its colon. For example,
            // "default:" splits into one element only, so no defvalpair entry is made either.
            String defstr = "-";
            String[] fields = pair.getValue().toString().split("\\|"); {
                String[] typeField = fields[0].split(":");
                String[] defaultField = fields[1].split(":");
                if(defaultField.length==2){ defstr =defaultField[1]; defvalpair.put(ss[0] , defaultField[1]);} // put user default value
                String[] mustField = fields[2].split(":");

                TextView y = new TextView(activity);
                // The type part after the colon must parse as an integer code known to
                // DataTypeCode, which maps it to the string resource shown in the caption.
                y.setText("("+activity.getString(DataTypeCode.getRIdbyCode(Integer.valueOf(typeField[1])))+")");

                // Passes the label so that SetUserDefaultValue can look up the stored default for
                // this row.
                SetInputType(t, typeField[1], defstr, mustField[1] , ss[0]); //now set the definition.

                tr.addView(v);
                tr.addView(t);
                tr.addView(y);

                if (newact) {tr.addView(btn); newact=false;}
            }
            tcollect.addView(tr);
        }
    }

    /**
     * Turns a resource name into its id within this package's "id" type, then returns the view
     * with that id from the activity's layout.
     */
    private View FindViewByName(String name){
        int id = activity.getResources().getIdentifier(name, "id", activity.getPackageName());
        View view = activity.findViewById(id);
        return view;
    }

    /**
     * Sets input mode: the switch goes off, the format, file and sheet spinners are locked, and
     * save and scan are enabled.
     */
    public void DisableControls(){
        swSetting.setChecked(false);
        spSelFormat.setEnabled(false);
        spSelFile.setEnabled(false);
        spSelSheet.setEnabled(false);
        btnSave.setEnabled(true);
        btnScan.setEnabled(true);
    }

    /**
     * Sets setting mode, the reverse of DisableControls: the spinners are unlocked, and save and
     * scan are disabled so no data is written while the definition source is changing.
     */
    private void EnableControls(){
        spSelFormat.setEnabled(true);
        spSelFile.setEnabled(true);
        spSelSheet.setEnabled(true);
        btnScan.setEnabled(false);
        btnSave.setEnabled(false);
    }
    
    /**
     * Accepts defval in two forms: a numeric default code from the definitions, or a bracketed
     * type caption as passed by DoClearInput. Date, time and datetime forms fill in the current
     * moment in the device's default format. Any other value falls back to the label's entry in
     * defvalpair, or to empty text when there is none.
     */
    private void SetUserDefaultValue(String defval , EditText t  , String itemname){
        if(defval.equals(String.valueOf(DataTypeCode.ID_DEF_DATETIME)) || defval.equals("("+activity.getString(R.string.it_datetime)+")")) {t.setText(DateFormat.getDateTimeInstance().format(Calendar.getInstance().getTime()));return;}
        if(defval.equals(String.valueOf(DataTypeCode.ID_DEF_DATE)) || defval.equals("("+activity.getString(R.string.it_date)+")")) {t.setText(DateFormat.getDateInstance().format(Calendar.getInstance().getTime())); return;}
        if(defval.equals(String.valueOf(DataTypeCode.ID_DEF_TIME)) || defval.equals("("+activity.getString(R.string.it_time)+")")) {t.setText(DateFormat.getTimeInstance().format(Calendar.getInstance().getTime())); return;}

        if(defvalpair.get(itemname)==null){
            t.setText("");
        }else{
            t.setText(defvalpair.get(itemname));
        }
    }

    /**
     * Fills in the default first, then marks required fields, then picks the keyboard type from
     * the type code. A code that matches none of the branches keeps the EditText's own input type.
     */
    private void SetInputType(EditText t , String ty , String defval , String must , String itemname){
        SetUserDefaultValue(defval , t  , itemname); //default value

        if(String.valueOf(true).equalsIgnoreCase(must)){
            t.setBackgroundResource(R.drawable.must_field);
            // The tag holds the colour resource id, and CheckExcelMustField and SaveCSVValue
            // compare its string form to spot required fields.
            t.setTag(R.color.must_field);
        } //must field

        // Auto-id fields start at the file's current maximum count, from the CSV or the Excel
        // helper depending on the format. They are disabled so the user cannot edit the number.
        if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_autoid))){
            t.setInputType(InputType.TYPE_CLASS_NUMBER);
            // As in SaveCollection and ResumeInputArea, media type index 1 is handled as CSV and
            // index 0 as Excel.
            if(spSelFormat.getSelectedItem().toString().equals(LocalDataConfig.GetMediaType().get(1)))
            {t.setText(LocalDataConfig.facc.get_csvmaxcount(ldc.GetSavePath()+spSelFile.getSelectedItem().toString()).toString());}
            if(spSelFormat.getSelectedItem().toString().equals(LocalDataConfig.GetMediaType().get(0)))
            {t.setText(LocalDataConfig.facc.get_excelmaxcount(ldc.GetSavePath() , spSelFile.getSelectedItem().toString() , spSelSheet.getSelectedItem().toString()).toString());}
            t.setEnabled(false);
        } //auto increase identify
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_string))){
            t.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_boolean))){
            t.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_integer))){
            t.setRawInputType(InputType.TYPE_CLASS_NUMBER);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_float))){
            t.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_double))){
            t.setRawInputType(InputType.TYPE_CLASS_NUMBER|InputType.TYPE_NUMBER_FLAG_SIGNED|InputType.TYPE_NUMBER_FLAG_DECIMAL);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_date))){
            t.setRawInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_DATE);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_time))){
            t.setRawInputType(InputType.TYPE_CLASS_DATETIME|InputType.TYPE_DATETIME_VARIATION_TIME);
        }
        else if(ty.equalsIgnoreCase(DataTypeCode.getTypeCode(R.string.it_datetime))){
            t.setRawInputType(InputType.TYPE_CLASS_DATETIME); }
        else if(ty.equalsIgnoreCase("Unknow")){
            t.setRawInputType(InputType.TYPE_CLASS_TEXT);
        }
    }


    /**
     * Runs once from the constructor. The sheet label and spinner start hidden because only Excel
     * needs them, and ResumeInputArea shows them again.
     */
    private void prepareBaseInfo(){
        labelSheet.setVisibility(View.GONE);
        spSelSheet.setVisibility(View.GONE);

        swSetting.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if(isChecked){
                    // The input area is reloaded before the spinners are unlocked, so the table
                    // matches the current format when setting mode begins.
                    ResumeInputArea(spSelFormat.getSelectedItemPosition());
                    EnableControls();
                }else{
                    DisableControls();
                }
            }
        });

        // The adapter is cleared before RefreshDropdownList fills the spinner, and the listener
        // ignores calls made while the adapter is null.
        spSelFormat.setAdapter(null);
        List<String> datamediatype = new ArrayList<String>(LocalDataConfig.GetMediaType());
        ldc.RefreshDropdownList(spSelFormat, datamediatype);
        spSelFormat.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getAdapter()!=null) {
                    ResumeInputArea(position);}
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        spSelFile.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if(parent.getAdapter()!=null){
                    // Compares against the literal "Excel" here, not GetMediaType. Files and rows
                    // are only reloaded while the switch is on, so a selection made in input mode
                    // leaves the table as it is.
                    if(spSelFormat.getSelectedItem().toString().equals("Excel")){
                        try {
                            if(swSetting.isChecked()) {
                                ldc.LoadExcelSheets(spSelSheet, parent.getSelectedItem().toString());
                                DynAddItemCtrls(parent.getSelectedItem().toString());
                                fileposition = position;
                            }
                        }catch (Exception e){
                            ldc.PresentMessage(activity.getString(R.string.err_load_ctrls) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
                            tcollect.removeAllViews();
                            ldc.RefreshDropdownList(spSelSheet , new ArrayList<String>());
                            fileposition = -1;
                        }
                    }
                    if(spSelFormat.getSelectedItem().toString().equals("CSV")){
                        try {
                            if(swSetting.isChecked()) {
                                DynAddItemCtrls(parent.getSelectedItem().toString());
                                fileposition = position;
                            }
                        }catch (Exception e){
                            ldc.PresentMessage(activity.getString(R.string.err_load_ctrls) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
                            fileposition = -1;
                        }
                    }
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

        // Rebuilds the rows for the selected file whether or not the switch is on, and remembers
        // the sheet for later restores.
        spSelSheet.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                DynAddItemCtrls(spSelFile.getSelectedItem().toString());
                sheetposition = position;
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });

    }

    /**
     * Does nothing while the switch is off. For CSV it lists .csv files and hides the sheet
     * controls. Otherwise it lists .xls files, reloads that file's sheets and restores the
     * remembered sheet. Either way it restores the remembered file while it is still in range,
     * then rebuilds or empties the table.
     */
    private void ResumeInputArea(int position){
        if(spSelFormat.getItemAtPosition(position).toString().equals(LocalDataConfig.GetMediaType().get(1)))
        {
            if(swSetting.isChecked()){
                labelSheet.setVisibility(View.GONE);
                spSelSheet.setVisibility(View.GONE);
                ldc.LoadAvailableFileNames(spSelFile , "csv");
                // Example: fileposition 3 with only 2 files listed fails the range check, so the
                // spinner keeps its own selection.
                if((fileposition>=0) && (fileposition<spSelFile.getCount())){spSelFile.setSelection(fileposition);}
                if(spSelFile.getSelectedItem()!=null){
                    DynAddItemCtrls(spSelFile.getSelectedItem().toString());
                }else{
                    tcollect.removeAllViews();
                }
            }
        }else{
            if(swSetting.isChecked()){
                labelSheet.setVisibility(View.VISIBLE);
                spSelSheet.setVisibility(View.VISIBLE);
                ldc.LoadAvailableFileNames(spSelFile , "xls");
                if((fileposition>=0) && (fileposition<spSelFile.getCount())){spSelFile.setSelection(fileposition);}
                try {
                    if(spSelFile.getSelectedItem()!=null){
                        ldc.LoadExcelSheets(spSelSheet , spSelFile.getSelectedItem().toString());
                        if((sheetposition>=0)&&(sheetposition < spSelSheet.getCount())){spSelSheet.setSelection(sheetposition);}
                        DynAddItemCtrls(spSelFile.getSelectedItem().toString());
                    }else{
                        tcollect.removeAllViews();
                    }
                }catch (Exception e){
                    ldc.PresentMessage(activity.getString(R.string.err_load_ctrls) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);
                    tcollect.removeAllViews();
                    ldc.RefreshDropdownList(spSelSheet , new ArrayList<String>());
                }
            }
        }
    }

    //----------------------------------------
    public void SaveCollection(){
        // Public entry point for saving. Without a selected file nothing is written, and the
        // format picks the CSV or the Excel writer.
        if(spSelFile.getSelectedItem()==null){ldc.PresentMessage(activity.getString(R.string.no_file), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG); return;}
        if(spSelFormat.getSelectedItem().toString().equals(LocalDataConfig.GetMediaType().get(1))){
            SaveCSVValue();
        }else{
            SaveExcelValue();
        }
    }

    /**
     * Required fields are checked first, and nothing is written if any is empty. Values are
     * collected in row order, with empty ones stored as "-", and handed as one list to
     * modify_excelline for the selected sheet. The inputs are then reset only if that call
     * succeeded.
     */
    private void SaveExcelValue(){
        boolean result = true;
        activity.getSharedPreferences(spSelFile.getSelectedItem().toString(), Activity.MODE_PRIVATE);
        int cnt = 0;
        String iname = "" ,
               value = "";
        List<String> values = new ArrayList<String>();

        if(CheckExcelMustField()) {
            for (int i = 0; i < tcollect.getChildCount(); i++) {
                TableRow tr = (TableRow) tcollect.getChildAt(i);
                for (int j = 0; j < tr.getChildCount(); j++) { //Col
                    View v = tr.getChildAt(j);
                    // cnt works as a small state machine: 0 waits for a label, 1 waits for its
                    // editor, and 2 stores the value and starts over. EditText extends TextView,
                    // so the cnt==0 guard keeps an editor from being taken as a label.
                    if ((v instanceof TextView) && (v.getId() > 1000) && (cnt == 0)) {
                        iname = ((TextView) v).getText().toString();
                        cnt++;
                    }

                    if ((v instanceof EditText) && (v.getId() > 1000) && (cnt == 1)) {
                        value = ((EditText) v).getText().toString();
                        cnt++;
                    }

                    if (cnt == 2) {
                        if (value.length() == 0) {
                            value = "-";
                        }

                        values.add(value);
                        cnt = 0;
                    }
                }
            }

            // A sheet must be selected here, since its name is read straight from the sheet
            // spinner.
            result = LocalDataConfig.facc.modify_excelline(ldc.GetSavePath(), spSelFile.getSelectedItem().toString(), spSelSheet.getSelectedItem().toString(), values);
            if (result) {
                ldc.PresentMessage(activity.getString(R.string.md_exl_ok), MsgWnd.INFO_MSG, MsgWnd.SHORT_MSG);
            }

            DoClearInput(result);
        }
    }

    /**
     * Returns false at the first required field that is empty and names that field's label in the
     * error message. The break leaves the column loop, and the check after the row loop returns at
     * once.
     */
    private boolean CheckExcelMustField() {
        boolean ret = true;
        int cnt = 0;
        String iname = "";
        for (int i = 0; i < tcollect.getChildCount(); i++) {
            TableRow tr = (TableRow) tcollect.getChildAt(i);
            for (int j = 0; j < tr.getChildCount(); j++) { //Col
                View v = tr.getChildAt(j);
                if ((v instanceof TextView) && (v.getId() > 1000) && (cnt == 0)) {
                    iname = ((TextView) v).getText().toString();
                    cnt++;
                }

                if ((v instanceof EditText) && (v.getId() > 1000) && (cnt == 1)) {
                    if(((EditText) v).getTag()!=null && ((EditText) v).getTag().toString().equals(String.valueOf(R.color.must_field)) && ((EditText) v).getText().length()==0){
                        ldc.PresentMessage(activity.getString(R.string.no_must_value) + iname, MsgWnd.ERR_MSG, MsgWnd.LONG_MSG); ret = false; break;
                    }
                   cnt++;
                }

                if (cnt == 2) {
                    cnt = 0;
                }
            }

            if(!ret){ return ret; }
        }
        return ret;
    }

    /**
     * Checks required fields while building the line and returns before any write when one is
     * empty. Values are joined with commas, the last comma is cut, and the line is prefixed with
     * CRLF so the record starts on a new line. Example: "1" and "abc" become "\r\n1,abc".
     */
    private void SaveCSVValue(){
        boolean result = true;
        activity.getSharedPreferences(spSelFile.getSelectedItem().toString(), Activity.MODE_PRIVATE);
        int cnt = 0;
        String iname = "" ,
               values = "";

        for(int i=0 ; i<tcollect.getChildCount(); i++) {
            TableRow tr = (TableRow) tcollect.getChildAt(i);
            for(int j=0; j<tr.getChildCount(); j++){
                View v = tr.getChildAt(j);
                if((v instanceof TextView) && (v.getId()>1000) && (cnt==0))
                {iname = ((TextView)v).getText().toString(); cnt++;}

                if((v instanceof EditText) && (v.getId()>1000) && (cnt==1)){
                    if(((EditText) v).getTag()!=null && ((EditText) v).getTag().toString().equals(String.valueOf(R.color.must_field)) && ((EditText) v).getText().length()==0){
                        ldc.PresentMessage(activity.getString(R.string.no_must_value) + iname ,MsgWnd.ERR_MSG , MsgWnd.LONG_MSG); return ;
                    }

                    // Resetting cnt straight to 0 here makes the next row's label start a new
                    // pair. csv_field quotes a value that holds a comma, a quote or a line break.
                    values = (values) + LocalDataConfig.facc.csv_field(((EditText) v).getText().toString()) + ","; cnt=0;
                }
            }
        }

        // With no rows, nothing is written and result stays true, so the success message still
        // shows and the inputs are reset.
        if(values.length()>0){
            values = "\r\n"+ values.substring(0, values.length()-1);
            result = LocalDataConfig.facc.write_content(ldc.GetSavePath()+spSelFile.getSelectedItem().toString(), values);
        }

        if(result){ ldc.PresentMessage(activity.getString(R.string.md_csv_ok) , MsgWnd.INFO_MSG , MsgWnd.SHORT_MSG);}

        DoClearInput(result);
    }

    /**
     * Works only after a successful save, because result is part of the loop condition. Each
     * editor is found through the same label-then-editor pairing as the save code, and the caption
     * after it decides how the field is reset.
     */
    private void DoClearInput(boolean result){
        int cnt = 0;
        for(int i=0; result&&(i<tcollect.getChildCount()); i++){
            TableRow tr = (TableRow)tcollect.getChildAt(i);
            for(int j=0; j<tr.getChildCount(); j++){
                View v = tr.getChildAt(j);
                if((v instanceof TextView) && (v.getId()>1000) && (cnt==0)){cnt++;}
                if((v instanceof EditText) && (v.getId()>1000) && (cnt==1)) {
                    cnt=0;
                    // An auto-id field, recognised by its caption, moves to the next number: its
                    // own text plus one, so "7" becomes "8". Its text must parse as an integer.
                    if(((TextView)tr.getChildAt(j+1)).getText().toString().equals("("+activity.getString(R.string.it_autoid)+")")){
                        ((EditText) v).setText(String.valueOf(Integer.valueOf(((TextView)tr.getChildAt(j)).getText().toString()).intValue()+1));
                    }else{
                        ((EditText) v).setText("");  //判断类型 再给值　date , time , datetime
                        // The caption text goes in as defval, so date and time fields get the
                        // current moment from SetUserDefaultValue. Other fields get the label's
                        // stored default, or stay empty.
                        SetUserDefaultValue(((TextView)tr.getChildAt(j+1)).getText().toString() , (EditText)v, ((TextView)tr.getChildAt(j-1)).getText().toString()); //default value
                    }
                }
                if(cnt==2){cnt=0;}
            }
        }
    }


    /**
     * Saves one named item to the selected CSV file or Excel sheet. It returns false when no
     * format or file is selected, when the file name is empty, or when the format matches neither
     * media type.
     */
    private boolean SaveGotValue(String iname , String value){
        boolean ret= false;
        if((spSelFormat.getSelectedItem()==null)||(spSelFile.getSelectedItem()==null)) {ldc.PresentMessage(activity.getString(R.string.err_no_init) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG); return ret;}

        if(spSelFormat.getSelectedItem().toString().equals(LocalDataConfig.GetMediaType().get(1)))
        {
            if(spSelFile.getSelectedItem().toString().length()>0)
            {ret= LocalDataConfig.facc.append_csvvalues(ldc.GetSavePath(), spSelFile.getSelectedItem().toString() , iname , value , false);}
            else
            {ldc.PresentMessage(activity.getString(R.string.na_save_csv) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);}
        }

        if(spSelFormat.getSelectedItem().toString().equals(LocalDataConfig.GetMediaType().get(0)))
        {
            if(spSelFile.getSelectedItem()!=null&&(spSelFile.getSelectedItem().toString().length() > 0))
            {ret= LocalDataConfig.facc.modify_excelshtvalues(ldc.GetSavePath(), spSelFile.getSelectedItem().toString() , spSelSheet.getSelectedItem().toString() , iname , value , false);}
            else
            {ldc.PresentMessage(activity.getString(R.string.na_save_exl) , MsgWnd.ERR_MSG , MsgWnd.LONG_MSG);}
        }

        return ret;
    }


    /**
     * Public entry point for scanner results. Without a selected file the value is refused with an
     * error message.
     */
    public void LoadScannedValue(String val){
        if(spSelFile.getSelectedItem()==null){ldc.PresentMessage(activity.getString(R.string.no_file), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG); return;}
        if(activity.getWindow().getCurrentFocus()!=null) {
            View v = activity.getWindow().getCurrentFocus();
            // Only a generated input (an EditText with id above 1000) receives the scanned text.
            // Without a focused view, the user is told to pick a field.
            if ((v instanceof EditText) && (v.getId() > 1000)) {
                ((EditText) v).setText(val);
            }
        }else{
            ldc.PresentMessage(activity.getString(R.string.err_no_focus), MsgWnd.ERR_MSG, MsgWnd.LONG_MSG);
        }
    }

    public void SaveState(){

    }

    public void RetrieveState(){

    }
}
