/*
 * Drives the item definition screen of a host activity by looking up that activity's views, so the
 * content view holding these ids must be set before construction. Item definitions are stored in
 * the private SharedPreferences file "UserItems", one entry per item name. Each value reads
 * "Type:<code>|Default:<value>|Must:<true|false>", the same format FileAccess.ReadFirstRowAsTitle
 * builds. Saving adds only new names, removing deletes one entry or all of them, and each of these
 * button actions rebuilds the existing-items spinner from the stored keys.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class ItemConfig {
	private Spinner itemtypes;
	private EditText txtItemName;
	private EditText defaultval;
	private CheckBox cMust;
	private Button btnSave;
	private Button btnClear;
	private Button btnRemove;
	private Button btnRemoveAll;
	private Spinner existitems;
	private Activity activity;
	private SharedPreferences globalsh;
	private ArrayAdapter<String> dataAdapter;
	private MsgWnd msg;
	
	/**
	 * The spinners are filled before the buttons are looked up. CreateUIEvents comes last because
	 * it dereferences every view field.
	 */
	ItemConfig(Activity activity)
	{
		this.activity = activity;        
        this.globalsh = activity.getSharedPreferences("UserItems", Context.MODE_PRIVATE);
        this.msg = MsgWnd.getInstance(activity);
		txtItemName = (EditText) activity.findViewById(R.id.txtNewItemName);		
		itemtypes = (Spinner)activity.findViewById(R.id.selITCTypes);
		RefreshDropdownList(itemtypes,new ArrayList<String>(Arrays.asList(activity.getResources().getStringArray(R.array.datatypes))));
		defaultval = (EditText) activity.findViewById(R.id.txtDefValue);
		cMust = (CheckBox) activity.findViewById(R.id.cboxMustField);
		existitems = (Spinner)activity.findViewById(R.id.selExistItem);
		RefreshExistingItems();
		btnSave = (Button) activity.findViewById(R.id.btnSaveITC);
		btnClear = (Button) activity.findViewById(R.id.btnClearITC);
		btnRemove = (Button) activity.findViewById(R.id.btnItemRemove);
		btnRemoveAll = (Button) activity.findViewById(R.id.btnItemRemoveAll);
		CreateUIEvents();
	}
	
	/**
	 * getIdentifier returns 0 when the package has no view id of that name.
	 */
	private int FindIdByName(String name)
	{
		return activity.getResources().getIdentifier(name, "id", activity.getPackageName());
	}
	
	/**
	 * dataAdapter is overwritten on each call, so afterwards it belongs to whichever spinner was
	 * filled last.
	 */
	public void RefreshDropdownList(Spinner cBoxObj,List<String> vals)
	{
		
	    // Creating adapter for spinner
	    dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, vals);
	 
	    // Drop down layout style - list view with radio button
	    dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
	 
	    // attaching data adapter to spinner
	    cBoxObj.setAdapter(dataAdapter);	   
		// Preselects the last entry, for example index 2 of three types.
		cBoxObj.setSelection(cBoxObj.getCount()-1);
	}
	
	private void RefreshExistingItems()
	{
		List<String> keys = new ArrayList<String>();
		// Keys follow the iteration order of the map returned by getAll; the stored values are
		// ignored here.
		Map<String,?> allentries = globalsh.getAll();
	      for (Map.Entry<String, ?> entry : allentries.entrySet())
	       keys.add(entry.getKey());
		RefreshDropdownList(existitems,keys);
	}
	
	private void CreateUIEvents()
	{
		itemtypes.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
	           @Override
	           public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

	        	   defaultval.setText("");
	        	   // Each new type clears the default. A result of 0 hides the default field and
	        	   // the Must box; any other result becomes the field's raw input type.
	        	   int v = DataTypeCode.OnDefaultValue(parent.getSelectedItem().toString());
	        	   if(v==0)
	        	   {
	        		   defaultval.setVisibility (View.GONE);
	        		   cMust.setVisibility (View.GONE);
	        	   }
	        	   else
	        	   {
	        		   defaultval.setVisibility (View.VISIBLE);
	        		   cMust.setVisibility (View.VISIBLE);
	        		   defaultval.setRawInputType(v);
	        	   }
	           }
	           @Override
	           public void onNothingSelected(AdapterView<?> parent) {
	           }
	       });
		
		btnClear.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				txtItemName.setText("");
				defaultval.setText("");
				cMust.setChecked(false);								
			}
		});
		
		// Removing the selected key also clears the form through btnClear's listener before the
		// list is rebuilt.
		btnRemove.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(existitems.getSelectedItem()!=null)
				{
				  SharedPreferences.Editor edit = globalsh.edit();
				  String s = existitems.getSelectedItem().toString();
				  edit.remove(s);
				  edit.commit();
				  btnClear.performClick();
				  RefreshExistingItems();
				  msg.showtitlemessage(s+activity.getString(R.string.is_remove),MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
				}
			}
		});
		
		// Deletes every stored item, not only the selected one, with no confirmation.
		btnRemoveAll.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {

					SharedPreferences.Editor edit = globalsh.edit();
					edit.clear();
					edit.commit();
				
                  RefreshExistingItems();
			}
		
		});
		
		btnSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				//Validate input
				if(itemtypes.getSelectedItem()==null
						|| itemtypes.getSelectedItem().toString().length()==0
						|| txtItemName.getText().toString().length()==0)
				{					
					msg.showtitlemessage(activity.getString(R.string.err_no_input) , MsgWnd.ERR_MSG,MsgWnd.LONG_MSG);							
				}
				else
				{										
					SharedPreferences.Editor edit = globalsh.edit();
					// An existing name is refused, so a stored definition is never overwritten
					// here; to change one, remove it and save it again.
					if(!globalsh.contains(txtItemName.getText().toString()))
					{
                       // For date, time and datetime types, the Default part holds a DataTypeCode
                       // ID instead of the typed text.
                       edit.putString(txtItemName.getText().toString(),
                    		   		"Type:"+DataTypeCode.getCodeIdByValue(itemtypes.getSelectedItem().toString())+ "|Default:"+ 
                    			   DefaultValueDateTime(itemtypes.getSelectedItem().toString()) + "|Must:"+String.valueOf(cMust.isChecked()));
                       // commit writes synchronously, so the list rebuilt below already includes
                       // the new key.
                       edit.commit();
                       RefreshExistingItems();
                       txtItemName.setText("");
                       defaultval.setText("");
                       msg.showtitlemessage(activity.getString(R.string.it_created),MsgWnd.INFO_MSG,MsgWnd.SHORT_MSG);
					}
					else
					{
						msg.showtitlemessage(activity.getString(R.string.it_duplicate),MsgWnd.ERR_MSG,MsgWnd.SHORT_MSG);
					}
				}
			}
		});
		
		
	}
	
	/**
	 * Returns the typed default unless the type name equals the it_datetime, it_date or it_time
	 * string. In those cases it returns the matching DataTypeCode ID as text.
	 */
	private String DefaultValueDateTime(String datatype)
	{
		String ret = defaultval.getText().toString();
		
		if(datatype.equals(activity.getString(R.string.it_datetime)))
		{
			ret = String.valueOf(DataTypeCode.ID_DEF_DATETIME);
		}
		else if(datatype.equals(activity.getString(R.string.it_date)))
		{
			ret = String.valueOf(DataTypeCode.ID_DEF_DATE);
		}
		else if(datatype.equals(activity.getString(R.string.it_time)))
		{
			ret = String.valueOf(DataTypeCode.ID_DEF_TIME);
		}
		
		return ret;
	}

	/**
	 * Clears all entries like the Remove All button, but leaves the spinner with no adapter
	 * instead of an empty list.
	 */
	public void RemoveAllItems()
	{
		SharedPreferences.Editor edit = globalsh.edit();
		edit.clear();
		edit.commit();
		existitems.setAdapter(null);
	}

	public void SaveState()
	{
		
		
	}
	
	public void RetrieveState()
	{
		
	}
}
