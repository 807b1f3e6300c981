package com.brarolia.shb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.R;

/**
 * Why a binding can fail.
 */
public class CheckQuesItemActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_check_ques);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_reason);
	}

	@Override
	public void onClick(View v) {
		finish();
	}
}
