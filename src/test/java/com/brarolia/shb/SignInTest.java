/*
 * Checks the sign-in screen against the inherited server: which screen follows a successful
 * sign-in, which watch ends up selected, what the next sign-in screen shows, and what happens on
 * bad input or when the server is down. Each test drives the screen through inherited helpers such
 * as bindWatch, openSignIn and signIn. It then reads the result from the returned Intent, the
 * latest toast or dialog, or the shared DataManager singleton. As these asserts use it, signIn
 * gives the Intent of the next screen, or null when sign-in stays on the current screen.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.AlertDialog;
import android.content.Intent;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.MainActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class SignInTest extends AppTest {

	@Test
	public void signInOpensTheMainScreenWithTheLastSelectedWatch() {
		bindWatch(PARENT, "13900000001");
		bindWatch(PARENT, "13900000002");
		Intent next = signIn(PARENT, PASSWORD);
		assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
		// After the first sign-in, the selection is the watch bound first, not the one bound last.
		assertEquals("13900000001", DataManager.getInstance().getSelectedBinding().getTermId());
		// commit() writes synchronously, so the stored id is in place before the next signIn reads
		// it. The following assert shows that a stored choice takes precedence over binding order.
		org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("selected_baby", 0).edit()
				.putString("last_selected_baby", "13900000002").commit();
		signIn(PARENT, PASSWORD);
		assertEquals("13900000002", DataManager.getInstance().getSelectedBinding().getTermId());
	}

	@Test
	public void theAccountIsRememberedForTheNextSignIn() {
		signIn(OTHER, PASSWORD);
		// A fresh sign-in screen, opened after OTHER has signed in, must show both the account and
		// the password already filled in.
		LoginActivity again = openSignIn();
		assertEquals(OTHER, text(again, R.id.login_account));
		assertEquals(PASSWORD, text(again, R.id.login_password));
	}

	@Test
	public void anAccountWithNoWatchIsSentToBinding() {
		// OTHER has no watch bound in this test, so sign-in leads to the binding screen, with
		// FIRST_BINDING set to true.
		Intent next = signIn(OTHER, PASSWORD);
		assertEquals(BindingActivity.class.getName(), next.getComponent().getClassName());
		assertTrue(next.getBooleanExtra("FIRST_BINDING", false));
	}

	@Test
	public void wrongOrMissingInputStaysOnTheSignInScreen() {
		LoginActivity activity = openSignIn();
		// Each bad attempt returns null instead of a next-screen Intent and shows its own toast.
		// The wrong password also leaves DataManager with no login info.
		assertNull(signIn(activity, PARENT, "wrong"));
		assertEquals("Account or password is wrong", ShadowToast.getTextOfLatestToast());
		assertNull(DataManager.getInstance().getLoginInfo());
		assertNull(signIn(activity, "", PASSWORD));
		assertEquals("Account cannot be empty", ShadowToast.getTextOfLatestToast());
		assertNull(signIn(activity, PARENT, ""));
		assertEquals("Password cannot be empty", ShadowToast.getTextOfLatestToast());
		// After all three failures, the activity is still not finishing.
		assertFalse(activity.isFinishing());
	}

	@Test
	public void anUnreachableServerOffersToExit() {
		// The server is stopped before the screen opens, so the dialog checked next can only come
		// from a request that fails to reach it.
		server.stop();
		LoginActivity activity = openSignIn();
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertTrue(dialog.isShowing());
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// waitFor waits for isFinishing instead of asserting it once, so the test allows time for
		// the activity to finish after the click.
		waitFor(activity::isFinishing);
	}
}
