/*
 * Tests ChangePasswordActivity after signing in as PARENT. save fills the old, new and confirm
 * fields, submits and waits for a toast. A successful change is checked on the server with
 * loginWith, which logs in directly with an MD5 hash. It is also checked in the app: the in-memory
 * login info holds the new hash, the stored account's password is emptied, and sign-in opens with
 * a blank password field. Other tests check that missing or mismatched fields are reported one at
 * a time before any request, and that a wrong old password changes nothing.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;


import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.ui.ChangePasswordActivity;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.service.StartupService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

public class ChangePasswordTest extends AppTest {

	private ChangePasswordActivity openAfterSignIn() {
		signIn(PARENT, PASSWORD);
		return Robolectric.buildActivity(ChangePasswordActivity.class).setup().get();
	}

	private static void save(ChangePasswordActivity activity, String oldPwd, String newPwd, String confirm) {
		type(activity, R.id.system_changepwd_oldpwd, oldPwd);
		type(activity, R.id.system_changepwd_newpwd, newPwd);
		type(activity, R.id.system_changepwd_confim_newpwd, confirm);
		ShadowToast.reset();
		activity.findViewById(R.id.navbar_right_btn).performClick();
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	private Map<String, String> loginWith(String password) {
		// The tests read StatusCode "0" as a login the server accepted and "1" as one it refused,
		// pairing them with the new and old passwords.
		return server.handle("Login", Map.of("Account", PARENT, "Password", SecurityUtils.MD5.encrypt(password)));
	}

	@Test
	public void changingThePasswordSignsInAgainWithTheNewOne() {
		ChangePasswordActivity activity = openAfterSignIn();
		save(activity, PASSWORD, "654321", "654321");
		assertEquals("Password changed", ShadowToast.getTextOfLatestToast());
		assertEquals(SecurityUtils.MD5.encrypt("654321"), DataManager.getInstance().getLoginInfo().getPassword());
		// Read through StartupService's account store: the saved password is now "", so the next
		// sign-in needs it typed again.
		assertEquals("", new StartupService(activity).getAccountDao().loadByAccount(PARENT).getPassword());
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
		assertEquals("", text(openSignIn(), R.id.login_password));
		assertEquals("0", loginWith("654321").get("StatusCode"));
		assertEquals("1", loginWith(PASSWORD).get("StatusCode"));
	}

	@Test
	public void eachMissingFieldIsAskedForInOrderAndNothingIsSent() {
		ChangePasswordActivity activity = openAfterSignIn();
		save(activity, "", "", "");
		// Fields are checked in order (old, new, confirm, then equality), stopping at the first
		// problem. The old password still logging in shows no attempt reached the server.
		assertEquals("Please enter the old password", ShadowToast.getTextOfLatestToast());
		save(activity, PASSWORD, "", "");
		assertEquals("Please enter the new password", ShadowToast.getTextOfLatestToast());
		save(activity, PASSWORD, "654321", "");
		assertEquals("Please confirm the new password", ShadowToast.getTextOfLatestToast());
		save(activity, PASSWORD, "654321", "654322");
		assertEquals("The two new passwords differ", ShadowToast.getTextOfLatestToast());
		assertEquals("0", loginWith(PASSWORD).get("StatusCode"));
		assertNull(shadowOf(activity).getNextStartedActivity());
	}

	@Test
	public void aWrongOldPasswordChangesNothing() {
		ChangePasswordActivity activity = openAfterSignIn();
		save(activity, "wrong", "654321", "654321");
		assertEquals("The old password is wrong", ShadowToast.getTextOfLatestToast());
		assertEquals("0", loginWith(PASSWORD).get("StatusCode"));
		assertEquals(SecurityUtils.MD5.encrypt(PASSWORD), DataManager.getInstance().getLoginInfo().getPassword());
		// A failed change keeps the screen open; the back button is the way out.
		assertFalse(activity.isFinishing());
		activity.findViewById(R.id.navbar_back_btn).performClick();
		assertTrue(activity.isFinishing());
	}
}
