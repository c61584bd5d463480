/*
 * Start menu. On creation it checks for the app folder on external storage and, if it is missing,
 * asks yes/no whether to create it. LanguageChanged, the method name given to MsgWnd, acts on a
 * yes answer. The button handlers open the other activities or switch the UI language, which
 * restarts this Activity so its layout is rebuilt with the new locale's resources.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;

import java.util.Locale;

public class MenuActivity extends Activity {
	private MsgWnd msg = null;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_menu);
		// listen to language resource change
		
		msg = MsgWnd.getInstance(this, "LanguageChanged");
			
		// check root path existing
		String rt = Environment.getExternalStorageDirectory().getAbsolutePath();
		// The folder path is the external storage root followed by the extern_path string
		// resource, and LanguageChanged builds it the same way.
		String s = rt + getString(R.string.extern_path);
		if (!FileAccess.CheckStoragePath(this, s)) {
			// alert to create path
			msg.display(getString(R.string.info),
					getString(R.string.info_creating_root), MsgWnd.MsgYesNo);			
		}	
	}

	public void eventOpenDataAcq(View view) {
		Intent i = new Intent(this, MainActivity.class);
		startActivity(i);
	}
	public void eventOpenDataConfig(View view) {
		Intent i = new Intent(this, DataConfigUIActivity.class);
		startActivity(i);
	}
	
	public void eventLanGerman(View view) {
		ChangeLanguage("de");
	}
	
	public void eventLanChina(View view) {
		ChangeLanguage("zh");
	}
	
	public void eventLanUSA(View view) {
		ChangeLanguage("en");
	}
	
	public void eventOpenHelp(View view) {
		Intent i = new Intent(this, HelpActivity.class);
		startActivity(i);
	}
	
	public void eventOpenAdvanceConfig(View view) {
		Intent i = new Intent(this, ItemConfigUIActivity.class);
		startActivity(i);
	}
	
    private void ChangeLanguage(String newLocale)
    {
          // Locale.setDefault also changes the default for the whole process, not only for
          // resources.
          Locale locale = new Locale(newLocale);
          Locale.setDefault(locale);
          Configuration config = new Configuration();
          config.locale = locale;
          getResources().updateConfiguration(config, getResources().getDisplayMetrics());
          restartActivity();
    }
    public void LanguageChanged(Integer changed){
    	// Only a yes answer creates the folder; any other result leaves it absent.
    	if (changed.intValue() == MsgWnd.YES_PRESSED){
    		FileAccess fc = FileAccess.getInstance(MenuActivity.this);
    		String rt = Environment.getExternalStorageDirectory().getAbsolutePath();
    		String s = rt + getString(R.string.extern_path);
    		// An error dialog follows only when create_folder reports failure.
    		if (!fc.create_folder(s)){
    			// a new builder, so that the prompt's No button is not shown beside OK
    			msg = MsgWnd.getInstance(this, "LanguageChanged");
    			msg.display(getString(R.string.info),
    					getString(R.string.err_creating_root), MsgWnd.MsgOK);
    		}
		}
    }
    
    private void restartActivity()
    {
          Intent intent = getIntent();
          // The same Intent is started after finish, so a new instance inflates the layout with
          // the updated configuration.
          finish();
          startActivity(intent);
    }

}
