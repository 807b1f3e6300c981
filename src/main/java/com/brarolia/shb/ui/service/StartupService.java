/*
 * startup reads a host and port from the shb_config preferences, using built-in defaults when they
 * are missing. It gives them to the shared client and requests the app profile. The reply is moved
 * to the main thread, where a success stores the profile before the listener is told which way it
 * went. showExitDialog is the failure path, and getAccountDao gives a new helper on each call.
 */
package com.brarolia.shb.ui.service;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.R;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.ui.dao.AccountDao;
import com.herily.dialog.HerilyAlertDialog;

/**
 * Points the client at the server that shb_config names and loads the app profile from it.
 */
public class StartupService {

	public interface OnStartupListener {
		void onStarted();

		void onStartFail();
	}

	private final Context context;
	/**
	 * May stay null; a profile reply is then still stored, but nobody is told.
	 */
	private OnStartupListener startupListener;

	public StartupService(Context context) {
		this.context = context;
	}

	public void setStartupListener(OnStartupListener startupListener) {
		this.startupListener = startupListener;
	}

	public void startup() {
		SharedPreferences config = context.getSharedPreferences("shb_config", Context.MODE_PRIVATE);
		// Keys written by the server dialog on the About screen override these defaults.
		SHBClientFactory.getClient().setServer(config.getString("remote_domain", "server.example"),
				config.getInt("remote_port", 5080));
		// Created before the request so the callback is always handed to the main thread, whatever
		// thread onResult runs on.
		final Handler handler = new Handler(Looper.getMainLooper());
		SHBClientFactory.getClient().getAppProfile(new MspActionListener() {
			@Override
			public void onResult(long seq, final MspActionResult resp) {
				handler.post(new Runnable() {
					@Override
					public void run() {
						// A null response and a nonzero result both count as a failed start.
						boolean started = resp != null && resp.getResult() == 0;
						if (started) {
							// Stores the profile before notifying, so the listener already sees
							// it.
							DataManager.getInstance().setAppProfile(ResponseParser.parseAppProfile(resp.getParameters()));
						}
						if (startupListener != null) {
							if (started) {
								startupListener.onStarted();
							} else {
								startupListener.onStartFail();
							}
						}
					}
				});
			}
		});
	}

	/**
	 * Says the server can't be reached; its button closes the screen.
	 */
	public void showExitDialog() {
		HerilyAlertDialog dialog = new HerilyAlertDialog.Builder(context).setTitle(R.string.text_dialog_title)
				.setMessage(R.string.msg_startup_failed)
				.setPositiveButton(R.string.text_exit, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						// With a Context that is not an Activity, the button only closes the
						// dialog.
						if (context instanceof Activity) {
							((Activity) context).finish();
						}
					}
				}).create();
		// Not cancelable, so Back cannot dismiss it; the exit button is the only way out.
		dialog.setCancelable(false);
		dialog.show();
	}

	public AccountDao getAccountDao() {
		// Each call gives a separate helper; AccountDao closes its database after every operation.
		return new AccountDao(context);
	}
}
