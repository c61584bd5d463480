/*
 * Shows the info_help string resource, rendered as HTML, under the app's custom title bar, with a
 * button that leads to the menu.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

public class HelpActivity extends Activity {

	private Button btnHome;
	private TextView vhtml ;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// The custom title feature must be requested before setContentView, and the title layout
		// can only be set after it.
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		setContentView(R.layout.activity_help);
		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.title_bar);
		btnHome = (Button) findViewById(R.id.btnHome);
		btnHome.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v) {
					// Starts a new MenuActivity and does not finish this one.
					Intent i = new Intent(getApplicationContext(),
							MenuActivity.class);
					startActivity(i);

			}
		});
		
		vhtml = (TextView) findViewById(R.id.viewHelp);
	       vhtml.setText(
	    		   Html.fromHtml(

	    				   getString(R.string.info_help)));

		
	}
	
}
