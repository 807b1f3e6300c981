/*
 * Hosts a ConfirmWatchFragment for adding a watch under the msg_addwatch title. onCreate creates
 * the fragment and fragment manager before initView, which replaces the activity_bingding
 * container with it. Back both leaves the screen and, unless the launching intent set
 * clickAddButton to true, starts LoginActivity.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.View;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.ui.fragment.ConfirmWatchFragment;

public class BindingActivity extends FragmentActivity implements View.OnClickListener{

	private TextView titletextView;
	
	private FragmentManager fragmentManager;
	private Fragment fragment;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_binding);
		titletextView = (TextView) findViewById(R.id.navbar_title_text);
		titletextView.setText(R.string.msg_addwatch);
		fragment = new ConfirmWatchFragment();
		fragmentManager =  getSupportFragmentManager();
    	initView();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		// An intent without the clickAddButton extra counts as false, so it also leads to the
		// login screen.
		if(!getIntent().getBooleanExtra("clickAddButton", false)) {
			Intent intent = new Intent(BindingActivity.this, LoginActivity.class);
			startActivity(intent);
		}
	}
	
	
	private void initView() {
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		transaction.replace(R.id.activity_bingding, fragment).commit();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.navbar_back_btn: {
    		finish();
    		break;
    	}
		}
	}

}
