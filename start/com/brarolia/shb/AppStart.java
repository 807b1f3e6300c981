/*
 * Runs the app by hand and prints what it shows, without checking anything. It opens the sign-in
 * screen and prints its visible text. When the account property is set, it signs in, builds
 * whichever activity the returned Intent names, and prints that screen as well. The two print
 * overloads walk the view tree down from each window's decor view, and they also walk the latest
 * dialog if it is still showing.
 */
package com.brarolia.shb;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * Starts the program: the stand-in server, then the sign-in screen under Robolectric, and prints
 * what it shows. With -Daccount and -Dpassword it signs in and prints the screen reached. Not a
 * test: only run when named (see the README).
 */
public class AppStart extends AppTest {

	@Test
	public void start() throws Exception {
		System.out.println("Stand-in server on port " + server.port());
		Activity screen = openSignIn();
		print(screen);
		String account = System.getProperty("account");
		if (account != null) {
			// screen still holds the sign-in activity here, so the cast holds. A missing password
			// property is sent as an empty string.
			Intent next = signIn((com.brarolia.shb.ui.LoginActivity) screen, account, System.getProperty("password", ""));
			// A null Intent means sign-in stayed on the screen, and the latest toast gives the
			// reason.
			if (next == null) {
				System.out.println("Message: " + ShadowToast.getTextOfLatestToast());
				return;
			}
			// The activity is built from the class named in the Intent, and the Intent itself is
			// passed so its extras reach the new screen. setup() takes the activity through
			// create, start and resume.
			screen = Robolectric.buildActivity(Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
			// 100 rounds of idling plus a 20 ms sleep, about two seconds in all, give results
			// posted back from background threads time to reach the screen before it is printed.
			for (int i = 0; i < 100; i++) {
				shadowOf(Looper.getMainLooper()).idle();
				Thread.sleep(20);
			}
			print(screen);
		}
	}

	private static void print(Activity activity) {
		System.out.println("== " + activity.getClass().getSimpleName());
		print(activity.getWindow().getDecorView(), "  ");
		// Only the most recent dialog is looked at, and only while it is showing.
		Dialog dialog = ShadowDialog.getLatestDialog();
		if (dialog != null && dialog.isShowing()) {
			System.out.println("  dialog:");
			print(dialog.getWindow().getDecorView(), "    ");
		}
	}

	private static void print(View view, String indent) {
		// A view that is hidden or gone is skipped together with all of its children.
		if (view.getVisibility() != View.VISIBLE) {
			return;
		}
		// Buttons and edit fields are TextView subclasses, so they print here. An empty field
		// prints its hint in brackets, which becomes "(null)" when there is no hint either.
		if (view instanceof TextView) {
			TextView text = (TextView) view;
			String shown = text.getText().length() > 0 ? text.getText().toString() : "(" + text.getHint() + ")";
			System.out.println(indent + view.getClass().getSimpleName() + ": " + shown);
		} else if (view instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
				print(((ViewGroup) view).getChildAt(i), indent);
			}
		}
	}
}
