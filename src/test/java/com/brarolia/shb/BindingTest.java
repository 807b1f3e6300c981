/*
 * Tests BindingActivity, where a watch number is bound to the signed-in account. openNumberScreen
 * plays the timed instruction steps by advancing the looper clock and clicks through to the number
 * form. complete types a number, submits it and waits for a toast. The tests cover step timing on
 * a first binding, checks made on the number before anything is sent, messages for server and
 * network failures, and the menu path: there a code picked in CountryCodeActivity is prefixed to
 * the number sent, and the result goes back to the caller.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.AppConfig;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.CountryCodeActivity;
import com.brarolia.shb.ui.LoginActivity;
import com.brarolia.shb.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

public class BindingTest extends AppTest {

	private static void idleFor(int seconds) {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(seconds));
	}

	private static BindingActivity openNumberScreen(Intent intent) {
		BindingActivity activity = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
		// Ten seconds covers the steps, whose next button becomes visible nine seconds in (see the
		// first test), so the click finds it shown.
		idleFor(10);
		activity.findViewById(R.id.gopoweronnext_button).performClick();
		// idleFor(0) runs tasks already due without moving the clock, letting the click's posted
		// work finish.
		idleFor(0);
		return activity;
	}

	private static void complete(BindingActivity activity, String number) {
		type(activity, R.id.addwatch_edittext_watchno, number);
		ShadowToast.reset();
		activity.findViewById(R.id.navbar_right_btn).performClick();
		// Success and failure both end in a toast, so the toast count signals that the attempt is
		// over; resetting before the click stops an earlier toast from ending the wait.
		waitFor(() -> ShadowToast.shownToastCount() > 0);
	}

	@Test
	public void aFirstBindingShowsTheStepsThenBindsAndOpensTheMainScreen() {
		// OTHER has no binding, so sign-in starts BindingActivity, and that same Intent launches
		// it here, with no back button.
		Intent intent = signIn(OTHER, PASSWORD);
		BindingActivity activity = Robolectric.buildActivity(BindingActivity.class, intent).setup().get();
		assertEquals(View.GONE, activity.findViewById(R.id.navbar_back_btn).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.textView02).getVisibility());
		// Timeline: the second text is visible after 2 s and the next button after 2 + 7 = 9 s;
		// after 4 s more nothing is scheduled, so the steps stop there.
		idleFor(2);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.textView02).getVisibility());
		assertEquals(View.INVISIBLE, activity.findViewById(R.id.gopoweronnext_button).getVisibility());
		idleFor(7);
		assertEquals(View.VISIBLE, activity.findViewById(R.id.gopoweronnext_button).getVisibility());
		idleFor(4);
		assertEquals(Duration.ZERO, shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime());
		activity.findViewById(R.id.gopoweronnext_button).performClick();
		idleFor(0);
		complete(activity, "13900000001");
		assertEquals("Binding sent, waiting for the watch to confirm", ShadowToast.getTextOfLatestToast());
		// Result "0" confirms the binding reached the server; the screen also selects the new
		// binding in DataManager and moves on to MainActivity.
		assertEquals("0", call(OTHER, "GetMyBindingDetail", "TermId", "13900000001").get("Result"));
		assertEquals("13900000001", DataManager.getInstance().getSelectedBinding().getTermId());
		assertEquals(MainActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertTrue(activity.isFinishing());
	}

	@Test
	public void theNumberIsCheckedBeforeAnythingIsSent() {
		BindingActivity activity = openNumberScreen(signIn(PARENT, PASSWORD));
		type(activity, R.id.addwatch_edittext_watchno, "12a34");
		assertEquals("12", text(activity, R.id.addwatch_edittext_watchno));
		complete(activity, "");
		assertEquals("Please enter the phone number", ShadowToast.getTextOfLatestToast());
		// The checks come in order: an empty field, then a seven-digit number rejected as invalid,
		// then the account's own number. Count "0" afterwards shows none of them was sent.
		complete(activity, "1390000");
		assertEquals("The phone number is not valid", ShadowToast.getTextOfLatestToast());
		complete(activity, PARENT);
		assertEquals(PARENT + " is your own number", ShadowToast.getTextOfLatestToast());
		assertEquals("0", call(PARENT, "GetMyBindingList").get("Count"));
		// With no binding, back leads to LoginActivity.
		activity.onBackPressed();
		assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void failuresSayWhyAndCloseTheProgressDialog() {
		bindWatch(PARENT, "13900000001");
		signIn(PARENT, PASSWORD);
		// Sign-in here only fills DataManager; the screen gets a plain intent marked
		// clickAddButton, as the menu opens it.
		BindingActivity activity = openNumberScreen(new Intent().putExtra("clickAddButton", true));
		complete(activity, "13900000001");
		assertEquals("This watch is already bound to your account", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		// With the server stopped, the next submission fails on the network. In both failures the
		// progress dialog is dismissed and the screen stays open for another try.
		server.stop();
		complete(activity, "13900000002");
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
		assertFalse(ShadowDialog.getLatestDialog().isShowing());
		assertFalse(activity.isFinishing());
	}

	@Test
	public void fromTheMenuWithCountriesTheCodeIsPartOfTheNumberAndTheResultGoesBack() {
		// This config makes the screen offer a country code, which the layout_country_code click
		// below relies on.
		DataManager.getInstance().setAppConfig(new AppConfig(false, true));
		signIn(PARENT, PASSWORD);
		BindingActivity activity = Robolectric.buildActivity(BindingActivity.class,
				new Intent().putExtra("clickAddButton", true)).setup().get();
		assertEquals(View.VISIBLE, activity.findViewById(R.id.navbar_back_btn).getVisibility());
		idleFor(10);
		activity.findViewById(R.id.gopoweronnext_button).performClick();
		idleFor(0);
		activity.findViewById(R.id.layout_country_code).performClick();
		// The picker is started for a result, so the test builds CountryCodeActivity from that
		// intent and hands its result back itself.
		Intent pick = shadowOf(activity).getNextStartedActivityForResult().intent;
		CountryCodeActivity countries = Robolectric.buildActivity(CountryCodeActivity.class, pick).setup().get();
		ListView list = (ListView) ((ViewGroup) countries.findViewById(android.R.id.content)).getChildAt(0);
		shadowOf(list).performItemClick(0);
		// Tapping the first row finishes the picker with code 3005 and an intent that sets the
		// country name to China.
		assertEquals(3005, shadowOf(countries).getResultCode());
		Intent answer = shadowOf(countries).getResultIntent();
		shadowOf(activity).receiveResult(pick, 3005, answer);
		assertEquals("China", text(activity, R.id.text_country_name));
		// Clearing the code field leaves "+", so the prefix cannot be erased. "+86" then becomes
		// part of the number sent, as the server's TermId "+8613900000001" shows.
		type(activity, R.id.editview_countrycode, "");
		assertEquals("+", text(activity, R.id.editview_countrycode));
		type(activity, R.id.editview_countrycode, "+86");
		complete(activity, "13900000001");
		assertEquals("0", call(PARENT, "GetMyBindingDetail", "TermId", "+8613900000001").get("Result"));
		// On the menu path, success returns 200 with currentTermID holding the number without the
		// code, which BindingStateTest feeds to MainActivity. The picker was the only activity
		// started.
		assertEquals(200, shadowOf(activity).getResultCode());
		assertEquals("13900000001", shadowOf(activity).getResultIntent().getStringExtra("currentTermID"));
		assertTrue(activity.isFinishing());
		assertEquals(CountryCodeActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());
		assertNull(shadowOf(activity).getNextStartedActivity());
	}
}
