/*
 * Builds the watch's whole family-number list as comma-separated "number:relation:number2"
 * entries, taken from the ACCOUNT_ALLINFO extra. In edit mode it fills the form from one entry.
 * Saving changes the in-memory list and sends all of it, joined again, through setTermParams for
 * the selected binding's terminal. The reply reaches setTermParamsHandler, which closes the
 * progress dialog and then either returns result 1034 and finishes, or shows a toast.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.shb.R;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.HandlerListener;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Adds a family number ("add") or edits entry ACCOUNT_INDEX of ACCOUNT_ALLINFO ("edit"; an empty
 * number removes it), then sends the whole list to the watch.
 */
public class FamilynoSettingActivity extends MspBaseActivity implements View.OnClickListener {

	private EditText txtNumber;
	private EditText txtRelation;
	private EditText txtNumber2;
	private String action;
	private int index;
	/**
	 * Holds the entries in list order, so an ACCOUNT_INDEX value is a position in this list.
	 */
	private final List<String> entries = new ArrayList<String>();
	private Handler setTermParamsHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_familyno_setting);
		((TextView) findViewById(R.id.navbar_title_text)).setText(R.string.text_kinshipnum);
		View saveBtn = findViewById(R.id.navbar_right_btn);
		saveBtn.setBackgroundResource(R.drawable.icon_complete);
		saveBtn.setVisibility(View.VISIBLE);
		saveBtn.setOnClickListener(this);
		txtNumber = (EditText) findViewById(R.id.familyno_number);
		txtRelation = (EditText) findViewById(R.id.familyno_relation);
		txtNumber2 = (EditText) findViewById(R.id.familyno_number2);
		Intent intent = getIntent();
		action = intent.getStringExtra("ACCOUNT_ACTION");
		// A missing index extra becomes 0, the first entry.
		index = intent.getIntExtra("ACCOUNT_INDEX", 0);
		String allInfo = intent.getStringExtra("ACCOUNT_ALLINFO");
		if (StringUtils.isNotEmpty(allInfo)) {
			// String.split drops trailing empty strings but keeps empty ones in the middle, so
			// "a,,b" gives three entries.
			entries.addAll(Arrays.asList(allInfo.split(",")));
		}
		// An index past the end leaves the form empty, and onClick then treats the save as an add.
		if ("edit".equals(action) && index < entries.size()) {
			// Appending "::" and splitting with limit -1 guarantees at least three fields. For
			// example, "123:Mom" becomes "123:Mom::", which gives "123", "Mom", "" and "".
			String[] entry = (entries.get(index) + "::").split(":", -1);
			txtNumber.setText(entry[0]);
			txtRelation.setText(entry[1]);
			txtNumber2.setText(entry[2]);
		}
		setTermParamsHandler = new MspBaseHandler<FamilynoSettingActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				dismissProgressDialog();
				// A what of 0 is success, and -100 is a server result decoded from arg1 and arg2.
				// Anything else, including the -102 that onClick posts on an exception, shows the
				// network toast.
				if (msg.what == 0) {
					setResult(1034, new Intent());
					finish();
				} else if (msg.what == -100) {
					showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
				} else {
					showToast(R.string.msg_network_exception);
				}
			}
		};
	}

	@Override
	public void onClick(View v) {
		// Every view other than the back button is treated as the save button.
		if (v.getId() == R.id.navbar_back_btn) {
			finish();
			return;
		}
		String number = txtNumber.getText().toString().trim();
		String number2 = txtNumber2.getText().toString().trim();
		// Uses the same rule as onCreate, so a bad index falls back to adding.
		boolean edit = "edit".equals(action) && index < entries.size();
		// Clearing the number of an existing entry deletes that entry and skips the checks below;
		// the other two fields are ignored.
		if (edit && number.isEmpty()) {
			entries.remove(index);
		} else if (number.isEmpty()) {
			showToast(R.string.msg_phone_number);
			return;
		} else if (!number.matches("\\+?[0-9]+") || !number2.matches("(\\+?[0-9]+)?")) {
			showToast(R.string.msg_phone_formatter);
			return;
		} else {
			// Uses the same colon layout that onCreate splits; the relation is trimmed but not
			// checked.
			String entry = number + ":" + txtRelation.getText().toString().trim() + ":" + number2;
			if (edit) {
				entries.set(index, entry);
			} else {
				entries.add(entry);
			}
		}
		// The list has already changed at this point, so the request always carries the result of
		// this edit.
		showProgressDialog();
		try {
			// A null selected binding or any other exception is caught, which turns into the
			// network toast through the -102 message.
			SHBClientFactory.getClient().setTermParams(DataManager.getInstance().getLoginInfo(),
					DataManager.getInstance().getSelectedBinding().getTermId(), TextUtils.join(",", entries),
					new HandlerListener(setTermParamsHandler));
		} catch (Exception e) {
			setTermParamsHandler.sendEmptyMessage(-102);
		}
	}
}
