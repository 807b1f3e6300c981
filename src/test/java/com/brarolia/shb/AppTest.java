/*
 * Base class for the app's Robolectric tests. Before each test it starts a WatchServer with port 0
 * and writes the loopback address and server.port() into the app's shb_config preferences. It also
 * clears the DataManager singleton's cached data, the status map and the QueryStatusTask
 * callbacks, so every test starts signed out with no binding. After each test it stops the server.
 * Subclasses drive screens through these helpers, which click views and then pump the main looper
 * with waitFor until a dialog, toast or finish appears; call and bindWatch reach the server
 * directly to set up or check data without the UI.
 */
package com.brarolia.shb;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;


import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.service.QueryStatusTask;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;
import java.util.HashMap;
import java.util.Map;
import java.util.function.BooleanSupplier;

import server.WatchServer;

/**
 * Runs the app under Robolectric against the stand-in server started in this JVM.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTest {

	/**
	 * Most tests sign in as PARENT, and OTHER is a second account; both use PASSWORD, which call
	 * and the UI send as its MD5 hash.
	 */
	protected static final String PARENT = "13800000001";
	protected static final String OTHER = "13800000002";
	protected static final String PASSWORD = "123456";

	protected WatchServer server;

	@Before
	public void startServer() throws Exception {
		// The actual port is read back from server.port(), so the preferences can only be written
		// after start returns.
		server = WatchServer.start(0, "stubs/server/watch-data.properties");
		// commit writes synchronously, so the address and port are stored before any activity
		// built later reads shb_config.
		RuntimeEnvironment.getApplication().getSharedPreferences("shb_config", Context.MODE_PRIVATE).edit()
				.putString("remote_domain", InetAddress.getLoopbackAddress().getHostAddress())
				.putInt("remote_port", server.port()).commit();
		// Without these resets, a login, profile or binding cached by one test would still be
		// visible to the next.
		DataManager data = DataManager.getInstance();
		data.setLoginInfo(null);
		data.setAppProfile(null);
		data.setBindingList(null);
		data.setSelectedBinding(null);
		data.setAppConfig(null);
		SHBConstants.getStatusMap().clear();
		QueryStatusTask.getInstance().removeCallbacks(true);
	}

	@After
	public void stopServer() {
		server.stop();
	}

	/** Lets the main thread handle what arrives until the condition holds. */
	protected static void waitFor(BooleanSupplier condition) {
		// Each pass runs the main-thread tasks that are due, checks the condition, then sleeps 10
		// ms so work finishing on other threads can post to the main looper before the next pass;
		// there is a ten-second wall-clock limit.
		long end = System.currentTimeMillis() + 10000;
		while (System.currentTimeMillis() < end) {
			shadowOf(Looper.getMainLooper()).idle();
			if (condition.getAsBoolean()) {
				return;
			}
			try {
				Thread.sleep(10);
			} catch (InterruptedException e) {
				throw new RuntimeException(e);
			}
		}
		// Reached only when ten seconds pass with the condition still false, which fails the test.
		fail("condition not met");
	}

	/** An action sent to the server as the account, as the app sends it. */
	protected Map<String, String> call(String account, String action, String... params) {
		// The password is always the hash of PASSWORD, whatever the account. params must come in
		// name, value pairs, so "TermId", "139" adds TermId=139.
		Map<String, String> in = new HashMap<String, String>();
		in.put("Account", account);
		in.put("Password", SecurityUtils.MD5.encrypt(PASSWORD));
		for (int i = 0; i < params.length; i += 2) {
			in.put(params[i], params[i + 1]);
		}
		return server.handle(action, in);
	}

	protected void bindWatch(String account, String termId) {
		// The same number serves as TermId, Imei and Phone, with a fixed relation and nickname;
		// the server's answer is ignored.
		call(account, "Binding", "TermId", termId, "Imei", termId, "Phone", termId, "Relation", "Mum", "Nickname",
				"Lily");
	}

	protected static void type(Activity activity, int id, String text) {
		((TextView) activity.findViewById(id)).setText(text);
	}

	protected static String text(Activity activity, int id) {
		// Searching from the window's decor view lets this overload share the View lookup below.
		return text(activity.getWindow().getDecorView(), id);
	}

	protected static String text(View view, int id) {
		return ((TextView) view.findViewById(id)).getText().toString();
	}

	/** The sign-in screen once the client has started. */
	protected static LoginActivity openSignIn() {
		LoginActivity activity = Robolectric.buildActivity(LoginActivity.class).setup().get();
		// Startup counts as ended when the app profile has loaded or a dialog has appeared, so the
		// wait also ends if startup shows a dialog instead.
		waitFor(() -> DataManager.getInstance().getAppProfile() != null || ShadowDialog.getLatestDialog() != null);
		return activity;
	}

	/** Signs in as a user would; answers the screen it opens, null when it stays. */
	protected static Intent signIn(LoginActivity activity, String account, String password) {
		type(activity, R.id.login_account, account);
		type(activity, R.id.login_password, password);
		// Reset so that the wait below counts only a toast raised by this click.
		ShadowToast.reset();
		activity.findViewById(R.id.login_button).performClick();
		// If the activity is finishing, sign-in moved on and the started Intent is returned; a
		// toast means the screen stayed, and getNextStartedActivity then gives null.
		waitFor(() -> activity.isFinishing() || ShadowToast.shownToastCount() > 0);
		return shadowOf(activity).getNextStartedActivity();
	}

	protected Intent signIn(String account, String password) {
		return signIn(openSignIn(), account, password);
	}

	/** The main screen after signing in, its first page loaded. */
	protected MainActivity openMain(String account) {
		// The Intent started by sign-in becomes MainActivity's intent. The wait treats the loading
		// dialog's dismissal as the first page having loaded, so a dialog must already exist when
		// it runs or getLatestDialog returns null.
		MainActivity main = Robolectric.buildActivity(MainActivity.class, signIn(account, PASSWORD)).setup().get();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
		return main;
	}

	/** Opens a page from the menu and waits until it has loaded. */
	protected static void openPage(MainActivity main, int menuItem) {
		// As in openMain, the click must show a loading dialog; its dismissal ends the wait.
		main.findViewById(menuItem).performClick();
		waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
	}
}
