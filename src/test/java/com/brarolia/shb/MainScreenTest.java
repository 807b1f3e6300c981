/*
 * Tests MainActivity's sliding left menu and back key after signing in with a bound watch. drag
 * sends a down, two moves and an up straight to the SlidingMenu at a fixed height. With it the
 * tests check that a drag from the left edge opens the menu, that a tap or a drag back closes it,
 * and that on the map page a drag starting at x 100 leaves it shut. The tests also cover switching
 * pages from the menu, the call screen reached from the map, and the back key's sequence of
 * opening the menu, warning, then quitting.
 */
package com.brarolia.shb;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;
import com.brarolia.shb.ui.CallActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.fragment.MainMapFragment;
import com.brarolia.shb.ui.fragment.RemindListFragment;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

public class MainScreenTest extends AppTest {

	private MainActivity main;
	private SlidingMenu menu;

	@Before
	public void signInToTheMainScreen() {
		bindWatch(PARENT, "13900000001");
		main = openMain(PARENT);
		menu = main.getLeftMenu();
	}

	private void drag(float fromX, float toX) {
		long t = SystemClock.uptimeMillis();
		int[] actions = { MotionEvent.ACTION_DOWN, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_MOVE, MotionEvent.ACTION_UP };
		// The points are the start, the midpoint, the end, and the lift at the end; drag(20, 300)
		// passes through 160 and 300, with each event 10 ms after the one before.
		float[] xs = { fromX, (fromX + toX) / 2, toX, toX };
		for (int i = 0; i < 4; i++) {
			menu.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, actions[i], xs[i], 300, 0));
		}
	}

	@Test
	public void theMenuOpensPagesAndFollowsDragsAndTaps() {
		main.findViewById(R.id.ivTitleBtnLeft).performClick();
		assertTrue(menu.isMenuShowing());
		openPage(main, R.id.menu_remind);
		assertFalse(menu.isMenuShowing());
		assertEquals("Reminders", text(main, R.id.ivTitleName));
		View content = (View) main.findViewById(R.id.content_frame).getParent();
		assertEquals(Color.WHITE, ((ColorDrawable) content.getBackground()).getColor());
		// Pages are fragments tagged with their class names and switched by hiding, so the map
		// fragment remains but is hidden.
		assertTrue(main.getSupportFragmentManager().findFragmentByTag(MainMapFragment.class.getName()).isHidden());
		assertFalse(main.getSupportFragmentManager().findFragmentByTag(RemindListFragment.class.getName()).isHidden());
		drag(20, 300);
		assertTrue(menu.isMenuShowing());
		// A drag from 300 to 300 does not move and acts as a tap on the open content, which closes
		// the menu; dragging back from 300 to 20 closes it as well.
		drag(300, 300);
		assertFalse(menu.isMenuShowing());
		drag(20, 300);
		drag(300, 20);
		assertFalse(menu.isMenuShowing());
	}

	@Test
	public void dragsThatStartOnTheMapLeaveTheMenuShut() {
		// A drag starting at x 100 on the map page does not open the menu, and the same holds
		// after switching to reminders and back.
		drag(100, 300);
		assertFalse(menu.isMenuShowing());
		openPage(main, R.id.menu_remind);
		openPage(main, R.id.menu_map);
		assertEquals("Map", text(main, R.id.ivTitleName));
		drag(100, 300);
		assertFalse(menu.isMenuShowing());
		main.findViewById(R.id.map_call_btn).performClick();
		Intent call = shadowOf(main).getNextStartedActivity();
		CallActivity callActivity = Robolectric.buildActivity(CallActivity.class, call).setup().get();
		assertNotNull(((ImageView) callActivity.findViewById(R.id.babyPhopo)).getDrawable());
		callActivity.findViewById(R.id.navbar_back_btn).performClick();
		assertTrue(callActivity.isFinishing());
	}

	@Test
	public void backOpensTheMenuThenQuitsOnASecondPress() {
		KeyEvent back = new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK);
		// The first press opens the menu, the second only shows a toast, and the third starts the
		// home screen and finishes the activity.
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(menu.isMenuShowing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertEquals("Press again to quit", ShadowToast.getTextOfLatestToast());
		assertFalse(main.isFinishing());
		main.onKeyDown(KeyEvent.KEYCODE_BACK, back);
		assertTrue(shadowOf(main).getNextStartedActivity().hasCategory(Intent.CATEGORY_HOME));
		assertTrue(main.isFinishing());
	}
}
