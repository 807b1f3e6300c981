package com.brarolia.shb.common.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.brarolia.shb.R;
import com.herily.dialog.HerilyAlertDialog;

public class AppUtil {

	public static boolean checkNetWork(Context context) {
		ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		NetworkInfo info = manager == null ? null : manager.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static void showNetworkDialog(Context context) {
		new HerilyAlertDialog.Builder(context).setTitle(R.string.text_dialog_title)
				.setMessage(R.string.msg_network_unavailable).setNegativeButton(R.string.text_confirm, null).show();
	}
}
