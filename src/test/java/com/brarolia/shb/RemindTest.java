/*
 * Tests the reminders page against alarms stored on the server for the bound watch. alarm posts a
 * TermAlarm with a type code, a description and a report time. The test then reads the page's
 * list, where each day's header precedes its alarms, newest day first, and checks each row's type
 * text, icon, description and time.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.brarolia.shb.ui.MainActivity;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.shadows.ShadowToast;

import java.util.GregorianCalendar;
import java.util.Map;

public class RemindTest extends AppTest {

	private static final String WATCH = "13900000001";
	private MainActivity main;

	@Before
	public void signInWithAWatch() {
		bindWatch(PARENT, WATCH);
		main = openMain(PARENT);
	}

	private void alarm(String type, String desc, int day, int hour) {
		// GregorianCalendar months count from 0, so 11 is the twelfth month, and the time is
		// hour:05 local time; ReportTime goes as epoch milliseconds in a string.
		server.handle("TermAlarm", Map.of("TermId", WATCH, "AlarmType", type, "AlarmDesc", desc, "ReportTime",
				String.valueOf(new GregorianCalendar(2026, 11, day, hour, 5).getTimeInMillis())));
	}

	@Test
	public void alarmsShowNewestFirstUnderTheirDay() {
		alarm("6", "SOS pressed", 14, 9);
		alarm("1", "Battery\nlow", 15, 18);
		openPage(main, R.id.menu_remind);
		ListView list = (ListView) main.findViewById(R.id.remind_list);
		ListAdapter rows = list.getAdapter();
		// Two alarms on two days give four rows, each alarm preceded by its day header, with the
		// later day first.
		assertEquals(4, rows.getCount());
		assertEquals("2026-12-15", rows.getItem(0));
		assertEquals("2026-12-14", rows.getItem(2));
		View low = rows.getView(1, null, list);
		assertEquals("Low battery", text(low, R.id.remind_type_text));
		// The newline in the description is shown as a space.
		assertEquals("Battery low", text(low, R.id.remind_desc_text));
		assertEquals("18:05", text(low, R.id.remind_time_text));
		ImageView icon = (ImageView) low.findViewById(R.id.remind_type_img);
		assertEquals(R.drawable.icon_remind_lowpower, shadowOf(icon.getBackground()).getCreatedFromResId());
		assertEquals("SOS", text(rows.getView(3, null, list), R.id.remind_type_text));
	}

	@Test
	public void noAlarmsOrNoAnswerAreSaid() {
		openPage(main, R.id.menu_remind);
		assertEquals(View.VISIBLE, main.findViewById(R.id.remind_nodata).getVisibility());
		// With the server stopped, leaving the page and opening it again reloads it, and the
		// failed request is reported in a toast.
		server.stop();
		openPage(main, R.id.menu_map);
		openPage(main, R.id.menu_remind);
		assertEquals("Network error, please try again", ShadowToast.getTextOfLatestToast());
	}
}
