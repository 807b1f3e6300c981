/*
 * Robolectric tests of AboutActivity, using server, openSignIn, waitFor and text from AppTest.
 * They cover the profile texts and the update link, the hidden fields when the profile is missing
 * or has no developer, the five-tap server dialog with its input checks, and an unreachable server
 * leading to an alert dialog.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.ui.AboutActivity;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.view.InputTextDialog;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.net.InetAddress;

public class AboutTest extends AppTest {

	private static AboutActivity openAbout() {
		// setup drives the activity through create, start and resume before it is returned.
		return Robolectric.buildActivity(AboutActivity.class).setup().get();
	}

	@Test
	public void aboutShowsTheProfileAndOffersTheNewVersion() {
		// The values asserted below depend on the state openSignIn leaves behind.
		openSignIn();
		AboutActivity about = openAbout();
		assertEquals("1.0", text(about, R.id.system_about_appVersion_text));
		assertEquals("Brarolia Operations", text(about, R.id.system_about_operator_text));
		assertEquals("Brarolia Studio", text(about, R.id.system_about_developer_text));
		assertEquals(View.VISIBLE, about.findViewById(R.id.system_about_new).getVisibility());
		assertNotNull(((ImageView) about.findViewById(R.id.system_about_appdown_qrcode)).getDrawable());
		about.findViewById(R.id.system_about_appVersion_layout).performClick();
		// Confirming the update dialog leads to a VIEW intent; waitFor is needed because that
		// intent arrives later.
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		Intent update = shadowOf(about).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, update.getAction());
		assertEquals("http://download.example/shb.apk", update.getDataString());
		about.findViewById(R.id.navbar_back_btn).performClick();
		assertTrue(about.isFinishing());
	}

	@Test
	public void noNewerVersionAndNoDeveloperAreNotShown() {
		// Without openSignIn first, the version row is not clickable.
		assertFalse(openAbout().findViewById(R.id.system_about_appVersion_layout).isClickable());
		// A profile with an empty developer must hide the developer row and make the new-version
		// marker INVISIBLE rather than GONE.
		DataManager.getInstance().setAppProfile(new AppProfile("Op", "", 1, "", "", ""));
		AboutActivity about = openAbout();
		assertEquals(View.GONE, about.findViewById(R.id.system_about_developer_layout).getVisibility());
		assertEquals(View.INVISIBLE, about.findViewById(R.id.system_about_new).getVisibility());
		assertFalse(about.findViewById(R.id.system_about_appVersion_layout).isClickable());
	}

	private static InputTextDialog tapDeveloperFiveTimes(AboutActivity about) {
		for (int i = 0; i < 5; i++) {
			about.findViewById(R.id.system_about_developer_layout).performClick();
		}
		// The fifth tap is the one that opens the dialog, which the test reads back as the latest
		// one shown.
		return (InputTextDialog) ShadowDialog.getLatestDialog();
	}

	private static void enter(InputTextDialog dialog, String text) {
		dialog.getTextView().setText(text);
		// Clicking OK calls the listener directly; the dialog stays open unless the listener
		// closes it.
		dialog.findViewById(R.id.input_dialog_ok).performClick();
	}

	@Test
	public void fiveTapsOnTheDeveloperChangeTheServer() {
		openSignIn();
		AboutActivity about = openAbout();
		String host = InetAddress.getLoopbackAddress().getHostAddress();
		InputTextDialog dialog = tapDeveloperFiveTimes(about);
		// The dialog starts with the current host and the test server's port.
		assertEquals(host + ":" + server.port(), dialog.getTextView().getText().toString());
		enter(dialog, "");
		assertEquals("Server cannot be empty", ShadowToast.getTextOfLatestToast());
		enter(dialog, "nocolon");
		assertEquals("Domain or port is wrong", ShadowToast.getTextOfLatestToast());
		// Reset so the next identical message is known to come from the "host:port" entry and not
		// from the earlier one.
		ShadowToast.reset();
		enter(dialog, "host:port");
		assertEquals("Domain or port is wrong", ShadowToast.getTextOfLatestToast());
		// Rejected input leaves the dialog open.
		assertTrue(dialog.isShowing());
		// Clearing the profile means the assertNotNull below can only pass if the server change
		// loaded it again.
		DataManager.getInstance().setAppProfile(null);
		enter(dialog, "localhost:" + server.port());
		assertFalse(dialog.isShowing());
		// The domain is saved in shb_config, the same preferences StartupService.startup reads.
		assertEquals("localhost", about.getSharedPreferences("shb_config", Context.MODE_PRIVATE).getString("remote_domain", ""));
		waitFor(() -> shadowOf(about).peekNextStartedActivity() != null);
		assertEquals(LoginActivity.class.getName(), shadowOf(about).getNextStartedActivity().getComponent().getClassName());
		assertNotNull(DataManager.getInstance().getAppProfile());
	}

	@Test
	public void aServerThatDoesNotAnswerOffersToExit() {
		openSignIn();
		AboutActivity about = openAbout();
		// With the server stopped, the restart cannot get a profile, so an alert must appear and
		// no activity may start.
		server.stop();
		enter(tapDeveloperFiveTimes(about), InetAddress.getLoopbackAddress().getHostAddress() + ":" + server.port());
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing());
		assertEquals(null, shadowOf(about).getNextStartedActivity());
	}
}
