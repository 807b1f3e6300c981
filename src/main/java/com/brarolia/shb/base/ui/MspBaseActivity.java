package com.brarolia.shb.base.ui;

import android.app.ProgressDialog;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.Toast;

import com.brarolia.shb.R;

public class MspBaseActivity extends FragmentActivity {

	private ProgressDialog progressDialog;

	public void showToast(int resId) {
		showToast(getString(resId));
	}

	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_SHORT).show();
	}

	public void showProgressDialog() {
		progressDialog = showProgress(this, progressDialog);
	}

	public void dismissProgressDialog() {
		dismissProgress(progressDialog);
	}

	public void goActivity(Class<?> cls) {
		startActivity(new Intent(this, cls));
	}

	static ProgressDialog showProgress(android.content.Context context, ProgressDialog dialog) {
		if (dialog == null) {
			dialog = new ProgressDialog(context);
			dialog.setMessage(context.getString(R.string.msg_loading));
			dialog.setCancelable(false);
		}
		if (!dialog.isShowing()) {
			dialog.show();
		}
		return dialog;
	}

	static void dismissProgress(ProgressDialog dialog) {
		if (dialog != null && dialog.isShowing()) {
			dialog.dismiss();
		}
	}
}
