/*
 * Tests the main screen's family-number page and FamilynoSettingActivity. familyNumbers binds the
 * watch to both accounts, stores a FamilyNumbers string on the server, signs one account in and
 * opens the page. save fills and submits the setting screen, and saved reads the string back from
 * the server. The string is a comma-separated list of number:relation:third-field entries. The
 * tests check how the page splits it, how adding, editing or emptying a row rewrites it, the
 * ten-number limit, the read-only view for the second account, and ResponseParser.decodeKinShip on
 * its own.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.util.SparseArray;
import android.view.View;
import android.widget.ListView;

import com.brarolia.sdk.base.MspCollection;
import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

public class FamilyNoTest extends AppTest {

	private static final String WATCH = "13900000001";

	private MainActivity familyNumbers(String account, String numbers) {
		bindWatch(PARENT, WATCH);
		bindWatch(OTHER, WATCH);
		// PARENT sets the numbers; the page is then opened as the account under test.
		call(PARENT, "SetTermParams", "TermId", WATCH, "FamilyNumbers", numbers);
		MainActivity main = openMain(account);
		openPage(main, R.id.menu_familyno);
		return main;
	}

	private static ListView list(MainActivity main) {
		return (ListView) main.findViewById(R.id.otherskinshipno_list);
	}

	private String saved() {
		return call(PARENT, "GetTermParams", "TermId", WATCH).get("FamilyNumbers");
	}

	private static FamilynoSettingActivity save(Intent intent, String number) {
		FamilynoSettingActivity setting = Robolectric.buildActivity(FamilynoSettingActivity.class, intent).setup().get();
		type(setting, R.id.familyno_number, number);
		type(setting, R.id.familyno_relation, "Aunt");
		ShadowToast.reset();
		setting.findViewById(R.id.navbar_right_btn).performClick();
		// A saved number finishes the setting screen and a rejected one shows a toast; either ends
		// the wait.
		waitFor(() -> setting.isFinishing() || ShadowToast.shownToastCount() > 0);
		return setting;
	}

	@Test
	public void anAddedNumberIsSentAndTheListReloads() {
		MainActivity main = familyNumbers(PARENT, "13800000001:Mum:,13700000000:Dad:13600000000,13800000002:Gran:");
		assertEquals("My watch number: " + WATCH, text(main, R.id.text_watch_number));
		// The entry matching PARENT is shown apart as the first family number, so three entries
		// leave two rows in the list.
		assertEquals("First family number: " + PARENT, text(main, R.id.text_baby_firstskinshipno));
		assertEquals(2, list(main).getAdapter().getCount());
		View gran = list(main).getAdapter().getView(1, null, list(main));
		// Row 1 is the 13800000002 entry, and it shows the mark.
		assertEquals(View.VISIBLE, gran.findViewById(R.id.familyno_item_mark).getVisibility());
		main.findViewById(R.id.familyno_goto_add).performClick();
		Intent add = shadowOf(main).getNextStartedActivity();
		// The add screen receives the whole current string; saving appends "13500000000:Aunt:",
		// with an empty third field, to the end.
		assertEquals("13800000001:Mum:,13700000000:Dad:13600000000,13800000002:Gran:", add.getStringExtra("ACCOUNT_ALLINFO"));
		FamilynoSettingActivity setting = save(add, "13500000000");
		assertEquals("13800000001:Mum:,13700000000:Dad:13600000000,13800000002:Gran:,13500000000:Aunt:", saved());
		// The setting screen's result is handed back to the page, which reloads and shows three
		// rows.
		shadowOf(main).receiveResult(add, shadowOf(setting).getResultCode(), shadowOf(setting).getResultIntent());
		waitFor(() -> list(main).getAdapter().getCount() == 3);
		main.findViewById(R.id.familyno_refresh_familyno).performClick();
		// Refresh sends the numbers to the watch; the wait looks for the HerilyAlertDialog that
		// reports it.
		waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() instanceof HerilyAlertDialog);
		assertEquals("Family numbers sent to the watch", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage());
	}

	@Test
	public void aRowIsEditedAndAnEmptyNumberRemovesIt() {
		MainActivity main = familyNumbers(PARENT, "13800000001:Mum:,13700000000:Dad:");
		list(main).getAdapter().getView(0, null, list(main)).performClick();
		Intent edit = shadowOf(main).getNextStartedActivity();
		// Tapping row 0 edits entry 1, since slot 0 belongs to the main number, as decodeKinShip
		// also orders them.
		assertEquals(1, edit.getIntExtra("ACCOUNT_INDEX", 0));
		// An invalid number leaves the string unchanged. Saving an empty number deletes entry 1,
		// leaving only the main entry.
		save(edit, "12ab");
		assertEquals("The phone number is not valid", ShadowToast.getTextOfLatestToast());
		save(edit, "");
		assertEquals("13800000001:Mum:", saved());
	}

	@Test
	public void noMoreThanTenNumbers() {
		// Six entries hold ten numbers once the four non-empty third fields are counted, so the
		// limit is already reached and add opens nothing.
		MainActivity main = familyNumbers(PARENT, "13800000001:Mum:,1:a:2,3:b:4,5:c:6,7:d:8,9:e:");
		main.findViewById(R.id.familyno_goto_add).performClick();
		assertEquals("At most 10 family numbers", ShadowToast.getTextOfLatestToast());
		assertNull(shadowOf(main).getNextStartedActivity());
	}

	@Test
	public void aSecondaryAccountOnlyReads() {
		MainActivity main = familyNumbers(OTHER, "13800000001:Mum:,13700000000:Dad:");
		assertEquals(View.GONE, main.findViewById(R.id.familyno_goto_add).getVisibility());
		assertEquals(View.GONE, main.findViewById(R.id.linear_bottom_layout).getVisibility());
		assertEquals("First family number: " + PARENT, text(main, R.id.text_baby_firstskinshipno));
		// For OTHER the same two entries give only one row, and the add button and bottom bar are
		// hidden.
		assertEquals(1, list(main).getAdapter().getCount());
	}

	@Test
	public void theMainNumberComesFirstAndOthersArePadded() {
		MspCollection params = new MspCollection();
		// The main pair passed in goes to slot 0 with an empty third field. "137:Dad" is padded to
		// three fields with "". The repeated main number, the empty entry and ":x:" are all
		// dropped, leaving size 2.
		params.put("FamilyNumbers", "137:Dad,13800000001:Mum:,,:x:");
		SparseArray<String[]> numbers = ResponseParser.decodeKinShip(params, new String[] { "13800000001", "Main" });
		assertEquals(2, numbers.size());
		assertArrayEquals(new String[] { "13800000001", "Main", "" }, numbers.get(0));
		assertArrayEquals(new String[] { "137", "Dad", "" }, numbers.get(1));
	}
}
