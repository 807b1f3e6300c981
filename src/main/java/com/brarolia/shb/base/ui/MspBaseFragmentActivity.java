package com.brarolia.shb.base.ui;

import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;

/**
 * An activity whose content slides aside to show a menu behind it.
 */
public class MspBaseFragmentActivity extends MspBaseActivity {

	private SlidingMenu slidingMenu;

	public SlidingMenu getSlidingMenu() {
		if (slidingMenu == null) {
			slidingMenu = new SlidingMenu(this);
			super.setContentView(slidingMenu);
		}
		return slidingMenu;
	}

	@Override
	public void setContentView(int layoutResID) {
		getSlidingMenu().setContent(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void setBehindContentView(int layoutResID) {
		getSlidingMenu().setMenu(getLayoutInflater().inflate(layoutResID, getSlidingMenu(), false));
	}

	public void showMenu() {
		getSlidingMenu().showMenu();
	}
}
