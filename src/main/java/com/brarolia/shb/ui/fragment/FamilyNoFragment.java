/*
 * Shows the selected binding's baby header (head image, nickname, watch number, main account
 * number) and a list of kinship phone numbers loaded from the server. On view creation, the
 * handlers are built first, then the layout is inflated, the title bar and header are set up, and
 * getFamilyNo requests the terminal parameters. The request callback only decodes results into
 * kinShipNums and bindingAccounts and posts a code; handleMessage then fills the adapter or shows
 * a toast. Only the main account holder sees the add and refresh controls. Adding launches a
 * settings screen, and its result triggers a reload.
 */
package com.brarolia.shb.ui.fragment;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.herily.dialog.HerilyAlertDialog;
import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.shb.R;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.FamilynoSettingActivity;
import com.brarolia.shb.ui.MainActivity;
import com.brarolia.shb.ui.adaptor.OtherFamilyNoAdapter;
import com.nostra13.universalimageloader.core.ImageLoader;

public class FamilyNoFragment extends MspBaseFragment implements
		View.OnClickListener {

	private View mainView;

	private View textAdd;

	private View refreshNo;

	private TextView firstKinshipNo;

	private TextView mywatchnum;

	private TextView searchListNodata;

	private ListView listView;

	private ImageView babyHead;

	private TextView babyNick;

	/**
	 * Decoded kinship entries, each a String[] whose index 0 and index 2 hold numbers. It stays
	 * null until the first successful fetch, and the callback writes it before the handler reads
	 * it.
	 */
	private SparseArray<String[]> kinShipNums;

	private OtherFamilyNoAdapter otherFamilyNoAdapter;

	private Handler getFamilyNoHandler;

	private Handler resetSosPhoneHandler;

	private ImageButton rightBtn;

	/**
	 * Colon and comma joined text rebuilt in setValueToView and handed to the settings screen as
	 * ACCOUNT_ALLINFO.
	 */
	private String allAccountInfo;

	/**
	 * Replaced only when a response carries a non-empty BindingAccounts value, so otherwise it
	 * keeps its previous contents, which is null at first.
	 */
	private String[] bindingAccounts;

	/**
	 * Count of non-empty numbers recomputed by getAllFamilyInfo; the add button compares it
	 * against a limit of 10.
	 */
	int phoneNums = 0;

	private MybabyFragment mybabyFragment;

	/**
	 * Set by the host before the view is built; it chooses the title bar variant and whether
	 * MainActivity's progress dialog is dismissed after a fetch.
	 */
	private boolean isFromMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Handlers must exist before initViews, because getFamilyNo can post to getFamilyNoHandler
		// straight away from its catch path.
		initHandlers();
		return initViews(inflater, container);
	}

	private View initViews(LayoutInflater inflater, ViewGroup container) {

		mybabyFragment = new MybabyFragment();
		mainView = inflater.inflate(R.layout.fragment_familyno, container,
				false);
		// Must follow inflation, since initTitleBar looks up views in mainView and creates the
		// adapter that setValueToView uses.
		initTitleBar();
		getFamilyNo();
		return mainView;
	}

	private boolean checkIsMainAccount() {
		// True only when the logged-in account equals the binding's main account; assumes a
		// binding is selected.
		return DataManager.getInstance().getLoginInfo().getAccount()
				.equals(getBinding().getMainAccount());
	}

	private SHBBinding getBinding() {
		return DataManager.getInstance().getSelectedBinding();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/**
	 * Runs only on a success message; when kinShipNums is still null nothing changes.
	 */
	private void setValueToView() {
		if (kinShipNums != null) {
			if (kinShipNums.size() == 0) {
				searchListNodata.setText(R.string.msg_nofamilynum_mess);
				searchListNodata.setVisibility(View.VISIBLE);
			} else {
				listView.setVisibility(View.VISIBLE);
				searchListNodata.setVisibility(View.GONE);
			}
			// Computed before setPhoneNums because getAllFamilyInfo resets and recounts phoneNums.
			allAccountInfo = getAllFamilyInfo();
			otherFamilyNoAdapter.setMainAccount(checkIsMainAccount());
			otherFamilyNoAdapter.setKinShipNums(kinShipNums);
			otherFamilyNoAdapter.setBindingAccounts(bindingAccounts);
			otherFamilyNoAdapter.notifyDataSetChanged();
			otherFamilyNoAdapter.setAllAccountInfo(allAccountInfo);
			otherFamilyNoAdapter.setPhoneNums(phoneNums);
			listView.setAdapter(otherFamilyNoAdapter);
		}
	}

	/**
	 * Builds the string passed as ACCOUNT_ALLINFO and recounts phoneNums. Entries are read by keys
	 * 0 to size-1, so the array is expected to be keyed densely from 0. Only index 0 and index 2
	 * of each entry count as numbers. Example: {"a","x",""} and {"b","y","c"} give phoneNums 3 and
	 * "a:x:,b:y:c".
	 */
	private String getAllFamilyInfo() {
		String result = "";
		phoneNums = 0;
		if (kinShipNums != null) {
			int len = kinShipNums.size();
			for (int i = 0; i < len; i++) {
				String[] arrs = kinShipNums.get(i);
				if (arrs != null) {
					if (StringUtils.isNotEmpty(arrs[0])) {
						phoneNums = phoneNums + 1;
					}
					if (StringUtils.isNotEmpty(arrs[2])) {
						phoneNums = phoneNums + 1;
					}
				}
				result = result + TextUtils.join(":", arrs);
				// A comma goes between entries, not after the last.
				if (i < len - 1) {
					result = result + ",";
				}
			}
		}
		return result;

	}

	@SuppressWarnings("deprecation")
	private void initTitleBar() {
		// The title bar views belong to the host activity, so they are looked up there rather than
		// in mainView.
		rightBtn = (ImageButton) getActivity().findViewById(
				R.id.navbar_right_btn);
		// From the menu the title goes into ivTitleName and the right button is hidden; otherwise
		// the button shows the complete icon and opens the baby fragment.
		if (isFromMenu) {
			TextView tvTitle = (TextView) getActivity().findViewById(
					R.id.ivTitleName);
			tvTitle.setText(R.string.text_kinshipnum);
			rightBtn.setVisibility(View.GONE);
		} else {

			TextView title = (TextView) getActivity().findViewById(
					R.id.navbar_title_text);
			if (title != null) {
				title.setText(R.string.text_kinshipnum);
			}
			rightBtn.setBackgroundResource(R.drawable.icon_complete);
			rightBtn.setOnClickListener(this);
			rightBtn.setVisibility(View.VISIBLE);
		}
		Intent intent = getActivity().getIntent();
		if (intent != null) {
			// An intent flagged clickAddButton hides the back button.
			boolean clickAddButton = intent.getBooleanExtra(
					"clickAddButton", false);
			if (clickAddButton) {
				getActivity().findViewById(R.id.navbar_back_btn).setVisibility(
						View.GONE);
			}
		}

		babyNick = (TextView) mainView.findViewById(R.id.text_baby_nick);
		mywatchnum = (TextView) mainView.findViewById(R.id.text_watch_number);
		firstKinshipNo = (TextView) mainView
				.findViewById(R.id.text_baby_firstskinshipno);
		textAdd = mainView.findViewById(R.id.familyno_goto_add);
		refreshNo = mainView.findViewById(R.id.familyno_refresh_familyno);

		textAdd.setOnClickListener(this);
		refreshNo.setOnClickListener(this);
		View linearLayout = mainView.findViewById(R.id.linear_bottom_layout);
		// Non-main accounts cannot add or refresh numbers, so both controls and the bottom layout
		// are hidden.
		if (!checkIsMainAccount()) {
			textAdd.setVisibility(View.GONE);
			refreshNo.setVisibility(View.GONE);
			linearLayout.setVisibility(View.GONE);
		} else {
			textAdd.setVisibility(View.VISIBLE);
			refreshNo.setVisibility(View.VISIBLE);
			linearLayout.setVisibility(View.VISIBLE);
		}
		mywatchnum.setOnClickListener(this);
		firstKinshipNo.setOnClickListener(this);

		searchListNodata = (TextView) mainView
				.findViewById(R.id.search_list_nodata_view);
		listView = (ListView) mainView.findViewById(R.id.otherskinshipno_list);
		// A new adapter is created on every call, including each refreshData.
		otherFamilyNoAdapter = new OtherFamilyNoAdapter(this);

		babyHead = (ImageView) mainView.findViewById(R.id.headImageView);

		initHeaderViewData();
	}

	private void initHeaderViewData() {
		// 设置婴儿头像昵称及终端号
		if (!TextUtils.isEmpty(getBinding().getBaby().getHeadImageUrl())) {
			// The default image name maps to the bundled drawable instead of a download.
			if (getBinding().getBaby().getHeadImageUrl()
					.contains("default_baby_headimage.png")) {
				babyHead.setImageResource(R.drawable.baby_head_default);
			} else {
				// The stored URL is relative, so it is prefixed with the profile's HTTP proxy
				// before loading.
				final String url = DataManager.getInstance().getAppProfile()
						.getHttpProxy()
						+ getBinding().getBaby().getHeadImageUrl();
				ImageLoader.getInstance().displayImage(url, babyHead,
						SHBApplication.getInstance().getOptionsImage());
			}
		}
		babyNick.setText(getBinding().getBaby().getNickname());
		mywatchnum.setText(getString(R.string.text_mywatchnum,
				CommTools.getItermIDNumber(getBinding().getTermId())));
		String num = CommTools.getItermIDNumber(getBinding().getMainAccount());
		firstKinshipNo.setText(getString(R.string.text_firstskinshipno, num));
	}

	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		// Opens the baby fragment in the activity_bingding container, marked as coming from the
		// menu.
		case R.id.navbar_right_btn:
			mybabyFragment.setFromMenu(true);
			switchContent(R.id.activity_bingding, mybabyFragment);
			break;
		case R.id.text_watch_number:
			// ACTION_DIAL only pre-fills the dialer; the user still places the call.
			Intent intent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
					+ CommTools.getItermIDNumber(getBinding().getTermId())));
			startActivity(intent);
			break;
		case R.id.text_baby_firstskinshipno:
			Intent intentFirst = new Intent(Intent.ACTION_DIAL,
					Uri.parse("tel:"
							+ CommTools.getItermIDNumber(getBinding()
									.getMainAccount())));
			startActivity(intentFirst);
			break;
		case R.id.familyno_goto_add:

			// Example: five entries each with both numbers give phoneNums 10, so the add screen is
			// blocked with a toast.
			if (phoneNums >= 10) {
				showToast(getString(R.string.msg_familynum_limit, "10"));
				return;
			}
			Intent addIntent = new Intent(getActivity(),
					FamilynoSettingActivity.class);
			addIntent.putExtra("ACCOUNT_ALLINFO",
					allAccountInfo);
			addIntent.putExtra("ACCOUNT_ACTION",
					"add");
			addIntent.putExtra("phoneNums", phoneNums);
			// Keys are dense from 0, so the next index equals the current size; 1 is sent when
			// nothing has loaded yet.
			addIntent.putExtra("ACCOUNT_INDEX",kinShipNums!=null?kinShipNums.size():1);
			// Request code 1012 is matched in onActivityResult.
			startActivityForResult(addIntent,
					1012);
			break;
		case R.id.familyno_refresh_familyno:
			resetSosPhone();
			break;

		default:
			break;
		}

	}

	public boolean isFromMenu() {
		return isFromMenu;
	}

	public void setFromMenu(boolean isFromMenu) {
		this.isFromMenu = isFromMenu;
	}

	// Message codes: 0 success, -100 function error, -101 no response, -102 request exception
	private void initHandlers() {
		getFamilyNoHandler = new MspBaseHandler<FamilyNoFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					// arg1 carries the status code and arg2 the result code, as packed in
					// getFamilyNo.
					showToast(ResultMsgParser.parseSetTermParamsResult(msg.arg1, msg.arg2));
					break;
				case 0:
					// The message object is ignored; the view reads the fields the callback
					// already set.
					setValueToView();
					break;
				default:
					showToast(R.string.msg_unknown_exception);
				}
				// Only a menu-launched fragment is inside MainActivity, whose dialog is dismissed
				// here.
				if (isFromMenu) {
					((MainActivity) getActivity()).dismissProgressDialog();
				}
			}
		};

		resetSosPhoneHandler = new MspBaseHandler<FamilyNoFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case -102:
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -100:
					showToast(ResultMsgParser.parseResetSosPhoneResult(msg.arg1, msg.arg2));
					break;
				case 0:
					showMessageDialog(R.string.msg_refreshfamilyno_success);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
				}
				// Dismisses after every outcome, pairing with showProgressDialog in resetSosPhone.
				dismissProgressDialog();
			}
		};
	}

	private void showMessageDialog(int messageId) {
		// A single confirm button, set as the negative button, only dismisses the dialog.
		AlertDialog dialog = new HerilyAlertDialog.Builder(this.getActivity())
				.setTitle(R.string.text_dialog_title)
				.setMessage(messageId)
				.setNegativeButton(R.string.text_confirm,
						new DialogInterface.OnClickListener() {

							@Override
							public void onClick(DialogInterface dialog,
									int which) {
								dialog.dismiss();
							}
						}).create();

		dialog.show();
	}

	private void getFamilyNo() {
		final SHBBinding binding = DataManager.getInstance().getSelectedBinding();
		if (binding == null) {
			showToast(R.string.msg_params_invalid);
			return;
		}
		try {
			SHBClientFactory
					.getClient()
					.getTermParams(
							DataManager.getInstance().getLoginInfo(),
							binding.getTermId(),
							new MspActionListener() {
								@Override
								public void onResult(long seq,
										MspActionResult resp) {
									if (resp != null) {
										if (resp.getResult().intValue() == 0) {

											// Label for the default first entry: the binding's own
											// relation for the main account; for others, the main
											// relation or a fallback string when it is empty.
											String relation = getBinding()
													.getRelation();

											if (!checkIsMainAccount()) {
												if (StringUtils
														.isEmpty(binding
																.getMainRelation())) {
													relation = getString(R.string.text_mainskinshipnumber);
												} else {
													relation = binding
															.getMainRelation();
												}
											}
											String accounts = resp
													.getParameters().getString(
															"BindingAccounts");
											if (StringUtils
													.isNotEmpty(accounts)) {
												bindingAccounts = accounts
														.split(",");
											}
											// The default entry passed to decodeKinShip holds the
											// formatted main account number and that relation; the
											// layout of the result is decided by ResponseParser.
											kinShipNums = ResponseParser
													.decodeKinShip(
															resp.getParameters(),
															new String[] {
																	CommTools
																			.getItermIDNumber(getBinding()
																			.getMainAccount()),
																	relation });
											// Fields are written before posting so that
											// handleMessage sees the new data.
											getFamilyNoHandler
													.sendMessage(getFamilyNoHandler
															.obtainMessage(
																	0,
																	resp.getParameters()));
										} else {
											getFamilyNoHandler
													.sendMessage(getFamilyNoHandler
															.obtainMessage(
																	-100,
																	resp.getStatusCode(),
																	resp.getResult()));
										}
									} else {
										getFamilyNoHandler
												.sendEmptyMessage(-101);
									}
								}
							});
		} catch (Exception e) {
			// Only exceptions thrown while issuing the request land here and map to -102.
			getFamilyNoHandler.sendEmptyMessage(-102);
		}
	}

	private void resetSosPhone() {
		// The progress dialog is shown before the binding check.
		showProgressDialog();
		SHBBinding binding = DataManager.getInstance().getSelectedBinding();
		if (binding == null) {
			showToast(R.string.msg_params_invalid);
			return;
		}
		try {
			SHBClientFactory.getClient().resetSosPhone(
					DataManager.getInstance().getLoginInfo(),
					binding.getTermId(), new MspActionListener() {
						@Override
						public void onResult(long seq, MspActionResult resp) {
							if (resp != null) {
								if (resp.getResult().intValue() == 0) {

									// The parameters object is not read by the handler; success
									// only shows a dialog.
									resetSosPhoneHandler.sendMessage(resetSosPhoneHandler
											.obtainMessage(
													0,
													resp.getParameters()));
								} else {
									resetSosPhoneHandler.sendMessage(resetSosPhoneHandler
											.obtainMessage(
													-100,
													resp.getStatusCode(),
													resp.getResult()));
								}
							} else {
								resetSosPhoneHandler
										.sendEmptyMessage(-101);
							}
						}
					});
		} catch (Exception e) {
			resetSosPhoneHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * Re-applies the title bar and header for the current binding, then fetches again;
	 * initTitleBar also calls initHeaderViewData itself.
	 */
	public void refreshData() {
		initTitleBar();
		initHeaderViewData();
		getFamilyNo();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Reloads only for request 1012 returning result code 1034 with a non-null intent.
		if (1012 == requestCode
				&& 1034 == resultCode) {
			if (data != null) {
				getFamilyNo();
			}
		}
	}
}
