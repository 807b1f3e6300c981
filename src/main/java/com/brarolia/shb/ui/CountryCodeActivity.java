package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.MspBaseActivity;

/**
 * Picks a country from "name:code" entries and answers its name and calling code.
 */
public class CountryCodeActivity extends MspBaseActivity implements AdapterView.OnItemClickListener {

	private String[][] countries;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String[] entries = getResources().getStringArray(R.array.country_codes);
		countries = new String[entries.length][];
		String[] names = new String[entries.length];
		for (int i = 0; i < entries.length; i++) {
			countries[i] = entries[i].split(":");
			names[i] = countries[i][0] + " +" + countries[i][1];
		}
		ListView list = new ListView(this);
		list.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, names));
		list.setOnItemClickListener(this);
		setContentView(list);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent();
		intent.putExtra("RESULT_COUNTRYNAME", countries[position][0]);
		intent.putExtra("RESULT_COUNTRYCODE", countries[position][1]);
		setResult(3005, intent);
		finish();
	}
}
