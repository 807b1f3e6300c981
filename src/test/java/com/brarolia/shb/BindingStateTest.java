/*
 * Tests the wait that follows adding a watch from the menu. Setup binds the watch on the server,
 * opens the main screen, clicks add-watch and gives MainActivity a 200 result carrying
 * currentTermID; MainActivity then shows a popup while it polls the watch's status. Tests either
 * have the server confirm the watch, or backdate the attempt in SHBConstants' status map so the
 * next poll treats it as timed out. They then check the popup, the failure dialog, and the status
 * and count stored for the watch.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Looper;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Date;

public class BindingStateTest extends AppTest {

	private static final String WATCH = "13900000001";
	private MainActivity main;
	private PopupWindow popup;

	/** The watch was just added from the menu: the binding screen answered 200. */
	@Before
	public void addAWatchFromTheMenu() {
		bindWatch(PARENT, WATCH);
		main = openMain(PARENT);
		main.findViewById(R.id.menu_addwatch).performClick();
		Intent binding = shadowOf(main).getNextStartedActivity();
		// 200 is the code BindingActivity returns on a menu binding that succeeds, as BindingTest
		// checks; the extra names the watch to wait for.
		shadowOf(main).receiveResult(binding, 200, new Intent().putExtra("currentTermID", WATCH));
		// Taken right after the result, so the tests inspect the popup this result opened.
		popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
		waitFor(() -> !ShadowAlertDialog.getLatestDialog().isShowing());
	}

	private String popupText() {
		return ((TextView) popup.getContentView().findViewById(R.id.msg_bing_popmsg)).getText().toString();
	}

	private static void poll() {
		// Moving the looper clock on five seconds lets a scheduled status poll run, and the idle
		// that follows runs whatever the poll posted.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
		shadowOf(Looper.getMainLooper()).idle();
	}

	/** The attempt started over a minute ago; the next poll finds it unconfirmed. */
	private static AlertDialog failAfterAMinute() {
		// Starting the attempt 61 seconds in the past puts it over a minute, so the next poll
		// reports failure without the test waiting a real minute. Resetting the shadow dialogs
		// makes the wait match only the dialog this poll opens.
		SHBConstants.getStatusMap(WATCH).setDate(new Date(System.currentTimeMillis() - 61000));
		ShadowAlertDialog.reset();
		poll();
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	@Test
	public void theWatchConfirmingEndsTheWait() {
		assertTrue(popup.isShowing());
		assertEquals("Waiting for the watch to confirm the binding…", popupText());
		// Only the server learns of the confirmation here; the app sees it through the poll that
		// follows.
		server.handle("TermConfirm", java.util.Map.of("TermId", WATCH));
		poll();
		waitFor(() -> popupText().equals("Watch " + WATCH + " is bound"));
		// After 1.7 s of looper time the bound message has been hidden and the popup reset to its
		// waiting text, with status "0" stored for the watch.
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1700));
		assertFalse(popup.isShowing());
		assertEquals("Waiting for the watch to confirm the binding…", popupText());
		assertEquals("0", SHBConstants.getStatusMap(WATCH).getStatus());
	}

	@Test
	public void noConfirmationInAMinuteOffersRebindOnceThenUnbind() {
		AlertDialog dialog = failAfterAMinute();
		TextView message = (TextView) dialog.findViewById(R.id.failed_textmessage);
		assertEquals("Watch " + WATCH + " did not confirm the binding", message.getText().toString());
		assertEquals(Color.WHITE, message.getCurrentTextColor());
		assertFalse(popup.isShowing());
		ShadowToast.reset();
		dialog.findViewById(R.id.bingding_faild_rebing).performClick();
		waitFor(() -> "Binding sent again".equals(ShadowToast.getTextOfLatestToast()));
		assertTrue(popup.isShowing());
		// Rebinding raises the attempt count to 2; at that count the next failure dialog hides
		// rebind and offers only unbind.
		assertEquals(2, SHBConstants.getStatusMap(WATCH).getCount());
		dialog = failAfterAMinute();
		assertEquals(View.GONE, dialog.findViewById(R.id.bingding_faild_rebing).getVisibility());
		dialog.findViewById(R.id.bingding_faild_cancelbind).performClick();
		// Unbinding removes the watch's status entry and opens BindingActivity with FIRST_BINDING
		// set. The server then answers the detail query with Result "1", not the "0" seen after a
		// successful binding.
		waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
		Intent first = shadowOf(main).getNextStartedActivity();
		assertEquals(BindingActivity.class.getName(), first.getComponent().getClassName());
		assertTrue(first.getBooleanExtra("FIRST_BINDING", false));
		assertNull(SHBConstants.getStatusMap(WATCH));
		assertEquals("1", call(PARENT, "GetMyBindingDetail", "TermId", WATCH).get("Result"));
	}
}
