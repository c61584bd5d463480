package com.syvanix.adatamanagerv03;

import android.app.Activity;
import android.os.Bundle;

/**
 * Hosts the item-definition screen; ItemConfig keeps all UI state.
 */
public class ItemConfigUIActivity extends Activity {
	private ItemConfig ic;
	protected TitleBar tb;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		this.tb = new TitleBar(this, R.layout.activity_item_config_ui);

		this.ic = new ItemConfig(this);
	}
}
