/*
 * Wires the launcher layout: the quick search button starts QuickSearchService, which decides
 * whether the dialog opens, and the checkbox mirrors the stored auto-speak preference in both
 * directions.
 */
package com.melronor.dict;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;

import app.free.dictionaryen_ma.R;

import com.melronor.dict.quicksearch.QuickSearchService;
import com.melronor.dict.util.AppSettings;

/**
 * The launcher screen: opens the quick search dialog and holds the auto-speak setting.
 */
public class MainActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main);

		findViewById(R.id.btn_quick_search).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The service is started rather than the dialog, so a dialog already in front is
				// not opened a second time.
				startService(new Intent(MainActivity.this, QuickSearchService.class));
			}
		});

		CheckBox autoSpeak = findViewById(R.id.cb_auto_speak);
		// The stored value is set before the listener is attached, so building the screen does not
		// write the preference back.
		autoSpeak.setChecked(AppSettings.isAutoSpeakEnabled(this));
		autoSpeak.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				AppSettings.setAutoSpeakEnabled(MainActivity.this, isChecked);
			}
		});
	}
}
