/*
 * Shows the call screen with the default baby head image in its rounded avatar view.
 */
package com.brarolia.shb.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;

import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.view.RoundedImageView;

public class CallActivity extends Activity implements View.OnClickListener{
	
	// 婴儿头像
	private RoundedImageView roundedImageView;
	
	@Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_call);
        roundedImageView = (RoundedImageView) findViewById(R.id.babyPhopo);
        roundedImageView.setImageResource(R.drawable.baby_head_default);
	}

	@Override
	public void onClick(View v) {
		// Only the navbar back id is handled, finishing the activity; other clicks do nothing.
		switch (v.getId()) {
		case R.id.navbar_back_btn: {
    		finish();
    		break;
    	}
		}
	}

}
