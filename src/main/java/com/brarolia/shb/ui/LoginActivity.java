/*
 * Fills the fields from the held login and its remembered password, then starts StartupService; a
 * failed start shows its exit dialog. A tap validates both fields, hashes the password with MD5
 * and calls login. Success stores the login and the plain password, then requests the binding
 * list, and that reply chooses the first screen. Both handlers send errors to failed, and they
 * must exist before any click, because onClick passes loginHandler.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.R;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseActivity;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.HandlerListener;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.AccountInfo;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.ui.dao.AccountDao;
import com.brarolia.shb.ui.service.StartupService;

import java.util.List;

/**
 * The launcher: starts the client, then signs in and opens the main screen, or the binding
 * screen for an account with no watch.
 */
public class LoginActivity extends MspBaseActivity implements View.OnClickListener {

	private EditText txtAccount;
	private EditText txtPassword;
	private StartupService startupService;
	/**
	 * Set on each sign-in tap and read by both handlers, so the binding-list request uses the same
	 * credentials as the login.
	 */
	private LoginInfo loginInfo;
	private Handler loginHandler;
	private Handler bindingListHandler;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);
		txtAccount = (EditText) findViewById(R.id.login_account);
		txtPassword = (EditText) findViewById(R.id.login_password);
		findViewById(R.id.login_button).setOnClickListener(this);
		startupService = new StartupService(this);
		LoginInfo held = DataManager.getInstance().getLoginInfo();
		if (held != null) {
			// Every getAccountDao call gives a new helper that opens and closes the database for
			// this one lookup.
			AccountInfo saved = startupService.getAccountDao().loadByAccount(held.getAccount());
			txtAccount.setText(held.getAccount());
			// Fills in the stored plain-text password, or leaves the field empty when none was
			// saved for this account.
			txtPassword.setText(saved == null ? "" : saved.getPassword());
		}
		// Creates the handlers before startup, because loginHandler must exist before the first
		// click.
		initHandlers();
		startupService.setStartupListener(new StartupService.OnStartupListener() {
			@Override
			public void onStarted() {
			}

			// Only the failure case does anything; on success the user still signs in by hand.
			@Override
			public void onStartFail() {
				startupService.showExitDialog();
			}
		});
		startupService.startup();
	}

	@Override
	public void onClick(View v) {
		// The account is trimmed but the password is not, so spaces count as part of the password.
		String account = txtAccount.getText().toString().trim();
		String password = txtPassword.getText().toString();
		if (StringUtils.isEmpty(account)) {
			showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_account)));
		} else if (StringUtils.isEmpty(password)) {
			showToast(getString(R.string.msg_cannot_be_empty, getString(R.string.text_password)));
		} else {
			showProgressDialog();
			// Only the MD5 hash is sent; the plain text is kept locally by signedIn.
			loginInfo = new LoginInfo(account, SecurityUtils.MD5.encrypt(password));
			SHBClientFactory.getClient().login(loginInfo, new HandlerListener(loginHandler));
		}
	}

	private void initHandlers() {
		loginHandler = new MspBaseHandler<LoginActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				// The progress dialog stays open between the two requests; only the binding-list
				// success or failed closes it.
				if (msg.what == 0) {
					signedIn();
					SHBClientFactory.getClient().getMyBindingList(loginInfo, new HandlerListener(bindingListHandler));
				} else {
					failed(msg, "Login");
				}
			}
		};
		bindingListHandler = new MspBaseHandler<LoginActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					dismissProgressDialog();
					List<SHBBinding> bindings = ResponseParser.parseBindingList((MspCollection) msg.obj);
					DataManager.getInstance().setBindingList(bindings);
					openFirstScreen(bindings);
				} else {
					failed(msg, "GetMyBindingList");
				}
			}
		};
	}

	/**
	 * The action name selects the server message text, and an empty text falls back to the
	 * unknown-error string.
	 */
	private void failed(Message msg, String action) {
		dismissProgressDialog();
		if (msg.what == -100) {
			String text = ResultMsgParser.parseResultForServer(action, msg.arg1, msg.arg2);
			showToast(TextUtils.isEmpty(text) ? getString(R.string.msg_unknowerror) : text);
		} else {
			showToast(R.string.msg_network_exception);
		}
	}

	private void signedIn() {
		DataManager.getInstance().setLoginInfo(loginInfo);
		AccountDao dao = startupService.getAccountDao();
		// Saves the field's plain text as it is when the reply arrives, not the hash that was
		// sent.
		AccountInfo info = new AccountInfo(loginInfo.getAccount(), txtPassword.getText().toString());
		// The table is keyed by account, so this chooses update over a second insert.
		if (dao.loadByAccount(info.getAccount()) == null) {
			dao.insert(info);
		} else {
			dao.update(info);
		}
	}

	private void openFirstScreen(List<SHBBinding> bindings) {
		Intent intent;
		// An account with no bindings goes to BindingActivity with FIRST_BINDING set.
		if (bindings.isEmpty()) {
			intent = new Intent(this, BindingActivity.class);
			intent.putExtra("FIRST_BINDING", true);
		} else {
			SharedPreferences selectBaby = getSharedPreferences("selected_baby", MODE_PRIVATE);
			// LeftMenuFragment writes this termId under the same preference file and key when a
			// baby is tapped.
			String termId = selectBaby.getString("last_selected_baby", null);
			SHBBinding selected = bindings.get(0);
			// Starts with the first binding and keeps the last one whose termId matches, so with
			// no match or no saved id the first binding is used.
			for (SHBBinding binding : bindings) {
				if (binding.getTermId().equals(termId)) {
					selected = binding;
				}
			}
			DataManager.getInstance().setSelectedBinding(selected);
			intent = new Intent(this, MainActivity.class);
		}
		startActivity(intent);
		// Finishes so that Back from the next screen does not return to the sign-in screen.
		finish();
	}
}
