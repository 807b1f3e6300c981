/*
 * Shows every entry of kinShipNums except key 0, row N taking key N+1. The setters only store
 * values, so they must be called before the list draws. A row shows three fields and a mark when
 * its first number is in bindingAccounts. Only for the main account does a tap open
 * FamilynoSettingActivity in edit mode with request code 1012, sent through the fragment.
 */
package com.brarolia.shb.ui.adaptor;

import android.content.Intent;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.fragment.FamilyNoFragment;

import java.util.Arrays;

/**
 * The family numbers after the first (key 0, shown in the header). For the main account a row
 * opens the number to edit.
 */
public class OtherFamilyNoAdapter extends BaseAdapter {

	private final FamilyNoFragment fragment;
	private boolean mainAccount;
	/**
	 * The row mapping depends on the keys running from 0 without gaps.
	 */
	private SparseArray<String[]> kinShipNums;
	private String[] bindingAccounts;
	private String allAccountInfo;
	private int phoneNums;

	public OtherFamilyNoAdapter(FamilyNoFragment fragment) {
		this.fragment = fragment;
	}

	public void setMainAccount(boolean mainAccount) {
		this.mainAccount = mainAccount;
	}

	public void setKinShipNums(SparseArray<String[]> kinShipNums) {
		this.kinShipNums = kinShipNums;
	}

	public void setBindingAccounts(String[] bindingAccounts) {
		this.bindingAccounts = bindingAccounts;
	}

	public void setAllAccountInfo(String allAccountInfo) {
		this.allAccountInfo = allAccountInfo;
	}

	public void setPhoneNums(int phoneNums) {
		this.phoneNums = phoneNums;
	}

	@Override
	public int getCount() {
		// Excludes the first entry, so 0 or 1 entries give no rows and 4 entries give 3 rows.
		return kinShipNums == null ? 0 : Math.max(kinShipNums.size() - 1, 0);
	}

	@Override
	public String[] getItem(int position) {
		// Row 0 reads key 1; SparseArray.get gives null for a missing key.
		return kinShipNums.get(position + 1);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View row = convertView != null ? convertView
				: LayoutInflater.from(fragment.getActivity()).inflate(R.layout.item_familyno, parent, false);
		// Each entry needs at least three elements, one for each text view below.
		String[] entry = getItem(position);
		((TextView) row.findViewById(R.id.familyno_item_number)).setText(entry[0]);
		((TextView) row.findViewById(R.id.familyno_item_relation)).setText(entry[1]);
		((TextView) row.findViewById(R.id.familyno_item_number2)).setText(entry[2]);
		boolean bound = bindingAccounts != null && Arrays.asList(bindingAccounts).contains(entry[0]);
		row.findViewById(R.id.familyno_item_mark).setVisibility(bound ? View.VISIBLE : View.GONE);
		// Passing null clears a listener left on a recycled row by a main-account draw.
		row.setOnClickListener(!mainAccount ? null : new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(fragment.getActivity(), FamilynoSettingActivity.class);
				intent.putExtra("ACCOUNT_ALLINFO", allAccountInfo);
				intent.putExtra("ACCOUNT_ACTION", "edit");
				// Adds 1 so the index counts from the start of ACCOUNT_ALLINFO, which still
				// includes the header entry.
				intent.putExtra("ACCOUNT_INDEX", position + 1);
				intent.putExtra("phoneNums", phoneNums);
				// Starting through the fragment delivers the result to it; FamilynoSettingActivity
				// returns 1034 after a successful save.
				fragment.startActivityForResult(intent, 1012);
			}
		});
		return row;
	}
}
