/*
 * Builds the data-capture screen around one LocalDataConfig, rooted at the app folder on external
 * storage, and the ADataAcqImp that works from it. Save calls SaveCollection. Scan starts the
 * scanner intent for a result. onActivityResult hands the returned text to LoadScannedValue, but
 * only when the request code and the result code both match.
 */
package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.view.View;
import android.widget.Button;

/**
 * Hosts the data-capture screen; ADataAcqImp builds the input table and saves the rows, and the
 * barcode scanner app fills the focused input.
 */
public class MainActivity extends Activity {
	/**
	 * onActivityResult compares against this code, so results from any other started activity are
	 * ignored.
	 */
	private static final int SCAN_REQUEST = 0;
	private LocalDataConfig ldc;
	private ADataAcqImp acq;
	private Button btnSave, btnScan;
	protected TitleBar tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.tb = new TitleBar(this, R.layout.activity_main);

		// The folder path is joined by plain string concatenation, so extern_path has to supply
		// its own leading separator.
		this.ldc = new LocalDataConfig(this, Environment.getExternalStorageDirectory().getAbsolutePath()+ getString(R.string.extern_path));
		this.acq = new ADataAcqImp(this, ldc);

		btnSave = (Button) findViewById(R.id.btnSave);
		btnSave.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				acq.SaveCollection();
			}
		});
		btnScan = (Button) findViewById(R.id.btnScanv);
		btnScan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent i = new Intent("com.google.zxing.client.android.SCAN");
				startActivityForResult(i, SCAN_REQUEST);
			}
		});
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled scan comes back with a code other than RESULT_OK, and the inputs are left as
		// they were.
		if (requestCode == SCAN_REQUEST && resultCode == RESULT_OK) {
			acq.LoadScannedValue(data.getStringExtra("SCAN_RESULT"));
		}
	}

	public TitleBar getMyTitle() {
		return tb;
	}

}
