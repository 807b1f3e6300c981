/*
 * Builds the menu. Baby rows come from DataManager's binding list, with the selected binding in
 * yellow. Tapping a baby makes it the selected binding, saves its termId for LoginActivity's next
 * sign-in and redraws. Page taps record the index in page and switch MainActivity to it, and
 * changeBaby reuses that index. A watch added through BindingActivity is recorded in the status
 * map and queried.
 */
package com.brarolia.shb.ui.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.brarolia.shb.R;
import com.brarolia.shb.SHBConstants;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.StatusTime;
import com.brarolia.shb.ui.AboutActivity;
import com.brarolia.shb.ui.BindingActivity;
import com.brarolia.shb.ui.ChangePasswordActivity;
import com.brarolia.shb.ui.MainActivity;

import java.util.Date;
import java.util.List;

/**
 * The main screen's menu: the babies, the five pages, adding a watch, About and the password.
 */
public class LeftMenuFragment extends MspBaseFragment implements View.OnClickListener {

	/**
	 * The array order fixes the page index given to switchContent: 0 is the map and 4 is the baby
	 * page.
	 */
	private static final int[] PAGES = { R.id.menu_map, R.id.menu_remind, R.id.menu_region, R.id.menu_familyno,
			R.id.menu_mybaby };

	private LinearLayout babies;
	/**
	 * Starts at 0, the map page, until a page is tapped.
	 */
	private int page;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_left_menu, container, false);
		babies = (LinearLayout) view.findViewById(R.id.left_menu_babies);
		for (int id : PAGES) {
			view.findViewById(id).setOnClickListener(this);
		}
		view.findViewById(R.id.menu_addwatch).setOnClickListener(this);
		view.findViewById(R.id.menu_about).setOnClickListener(this);
		view.findViewById(R.id.menu_changepwd).setOnClickListener(this);
		showAllBabyView();
		return view;
	}

	private MainActivity main() {
		return (MainActivity) getActivity();
	}

	public void showAllBabyView() {
		// Clears the rows before the null check, so a null binding list leaves the menu empty.
		babies.removeAllViews();
		List<SHBBinding> bindings = DataManager.getInstance().getBindingList();
		SHBBinding selected = DataManager.getInstance().getSelectedBinding();
		if (bindings == null) {
			return;
		}
		for (final SHBBinding binding : bindings) {
			TextView row = new TextView(getActivity());
			row.setText(binding.getBaby().getNickname() + " " + binding.getTermId());
			row.setPadding(24, 16, 24, 16);
			// Compares by termId, so a different object for the same watch is still marked.
			row.setTextColor(selected != null && binding.getTermId().equals(selected.getTermId()) ? Color.YELLOW
					: Color.WHITE);
			row.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					DataManager.getInstance().setSelectedBinding(binding);
					// Uses the same file and key that LoginActivity reads to preselect the baby.
					getActivity().getSharedPreferences("selected_baby", Context.MODE_PRIVATE).edit()
							.putString("last_selected_baby", binding.getTermId()).commit();
					changeBaby();
				}
			});
			babies.addView(row);
		}
	}

	/**
	 * Marks the selected baby and shows the current page again for it.
	 */
	public void changeBaby() {
		showAllBabyView();
		// Shows again whichever page was last chosen from the menu.
		main().switchContent(page);
	}

	@Override
	public void onClick(View v) {
		for (int i = 0; i < PAGES.length; i++) {
			if (PAGES[i] == v.getId()) {
				page = i;
				// Switches the page, then closes the sliding menu to show it.
				main().switchContent(i);
				main().getLeftMenu().showContent();
				return;
			}
		}
		switch (v.getId()) {
		case R.id.menu_addwatch:
			Intent intent = new Intent(getActivity(), BindingActivity.class);
			intent.putExtra("clickAddButton", true);
			// Request code 100 is for BindingActivity; onActivityResult only checks the result
			// code.
			startActivityForResult(intent, 100);
			break;
		case R.id.menu_about:
			startActivity(new Intent(getActivity(), AboutActivity.class));
			break;
		case R.id.menu_changepwd:
			startActivity(new Intent(getActivity(), ChangePasswordActivity.class));
			break;
		}
	}

	/**
	 * A watch was added: its binding attempt starts now and is followed until the watch confirms.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only result code 200 with data counts as a newly added watch.
		if (resultCode == 200 && data != null) {
			String termId = data.getStringExtra("currentTermID");
			// Stores a status for this termId, stamped with the current time, before MainActivity
			// starts querying it.
			SHBConstants.putStatusMap(termId, new StatusTime("1", new Date(), true));
			main().queryBindingState(termId);
			changeBaby();
		}
	}
}
