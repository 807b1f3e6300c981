package com.brarolia.shb.ui.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.CallActivity;

/**
 * The map page. The map itself is drawn by a map SDK that is not part of this build: its place is
 * the plain view main_map_mapview.
 */
public class MainMapFragment extends MspBaseFragment implements View.OnClickListener {

	private TextView babyName;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_main_map, container, false);
		babyName = (TextView) view.findViewById(R.id.page_baby_name);
		view.findViewById(R.id.map_call_btn).setOnClickListener(this);
		refreshData();
		return view;
	}

	public void refreshData() {
		showPage(this, R.string.text_map, babyName);
	}

	@Override
	public void onClick(View v) {
		startActivity(new Intent(getActivity(), CallActivity.class));
	}

	/**
	 * Titles the main screen for a page, shows the selected baby's name on it and closes the
	 * progress dialog that switching pages opened.
	 */
	static void showPage(Fragment page, int titleId, TextView babyName) {
		TextView title = (TextView) page.getActivity().findViewById(R.id.ivTitleName);
		if (title != null) {
			title.setText(titleId);
		}
		if (babyName != null && DataManager.getInstance().getSelectedBinding() != null) {
			babyName.setText(DataManager.getInstance().getSelectedBinding().getBaby().getNickname());
		}
		if (page.getActivity() instanceof MspBaseActivity) {
			((MspBaseActivity) page.getActivity()).dismissProgressDialog();
		}
	}
}
