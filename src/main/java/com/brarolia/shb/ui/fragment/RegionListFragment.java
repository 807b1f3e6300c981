/*
 * Uses the same baby-page layout as the baby screen under the regions title. Both creation and
 * refreshData go through MainMapFragment.showPage, which also closes the progress dialog.
 */
package com.brarolia.shb.ui.fragment;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.MspBaseFragment;

/**
 * The regions page of the selected baby.
 */
public class RegionListFragment extends MspBaseFragment {

	private TextView babyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_baby_page, container, false);
		babyName = (TextView) view.findViewById(R.id.page_baby_name);
		// Runs after babyName is found, so the name is filled in on the first draw.
		refreshData();
		return view;
	}

	public void refreshData() {
		MainMapFragment.showPage(this, R.string.text_region, babyName);
	}
}
