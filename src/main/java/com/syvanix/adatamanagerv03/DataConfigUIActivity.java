/*
 * Hosts the data-configuration screen. onCreate shows the layout through a TitleBar, creates
 * LocalDataConfig rooted at external storage plus extern_path, wires its events and restores saved
 * widget state. State is saved in onSaveInstanceState and onStop, and restored again in
 * onRestoreInstanceState.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.os.Bundle;
import android.os.Environment;
import android.widget.Button;

public class DataConfigUIActivity extends Activity {
	private LocalDataConfig ldc;
	private Button btnHome;
	protected TitleBar tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.tb = new TitleBar(this, R.layout.activity_data_config_ui);

		this.ldc = new LocalDataConfig(this, Environment.getExternalStorageDirectory().getAbsolutePath()+ getString(R.string.extern_path));
		this.ldc.CreateConfigUIEvents();
		
		ldc.RetrieveState();
	}
	
	protected void onSaveInstanceState(Bundle outState) 
    {
		super.onSaveInstanceState(outState);
		ldc.SaveState();
    }
 
	protected void onRestoreInstanceState(Bundle savedState) 
    {
          super.onRestoreInstanceState(savedState);
          ldc.RetrieveState();
    }
	protected void onStop() 
    {
          super.onStop();
          ldc.SaveState();
    }
	
	/**
	 * Returns the title bar created in onCreate; it is null before onCreate runs.
	 */
	public TitleBar getMyTitle() {
		return tb;
	}

}
