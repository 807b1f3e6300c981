package com.brarolia.shb.base.ui;

import android.app.ProgressDialog;
import android.support.v4.app.Fragment;
import android.widget.Toast;

public class MspBaseFragment extends Fragment {

	private ProgressDialog progressDialog;

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String msg) {
		Toast.makeText(getActivity(), msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		progressDialog = MspBaseActivity.showProgress(getActivity(), progressDialog);
	}

	public void dismissProgressDialog() {
		MspBaseActivity.dismissProgress(progressDialog);
	}

	/**
	 * Replaces the container's fragment, with no back stack entry.
	 */
	public void switchContent(int containerId, Fragment fragment) {
		getFragmentManager().beginTransaction().replace(containerId, fragment).commit();
	}
}
