/*
 * Runs the main screen: a sliding left menu beside a content frame whose pages are fragments, each
 * created on its first visit and afterwards hidden or shown again, while also tracking the binding
 * state of the selected terminal. queryBindingState records the terminal id, shows a status popup
 * and starts QueryStatusTask, whose task calls getMyBindingDetail. Each network call (detail,
 * force binding, unbinding, binding list) posts its reply to its own handler as what 0 for
 * success, -100 for a server result, -101 for an empty reply and -102 for a thrown call. The
 * detail handler keeps a StatusTime per terminal in SHBConstants and ends the polling once the
 * status is "0" or a minute has passed. initQueryBindingState must run before any popup call,
 * since it creates the popup and all four handlers.
 */
package com.brarolia.shb.ui;

import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Canvas;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.herily.dialog.HerilyAlertDialog;
import com.herily.dialog.HerilyAlertDialog.Builder;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.action.MspActionResult;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.R;
import com.brarolia.shb.SHBConstants;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragmentActivity;
import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu;
import com.brarolia.shb.base.ui.slidingmenu.SlidingMenu.CanvasTransformer;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.StatusTime;
import com.brarolia.shb.common.utils.CommTools;
import com.brarolia.shb.ui.fragment.FamilyNoFragment;
import com.brarolia.shb.ui.fragment.LeftMenuFragment;
import com.brarolia.shb.ui.fragment.MainMapFragment;
import com.brarolia.shb.ui.fragment.MainMapGoogleFragment;
import com.brarolia.shb.ui.fragment.MybabyFragment;
import com.brarolia.shb.ui.fragment.RegionListFragment;
import com.brarolia.shb.ui.fragment.RemindListFragment;
import com.brarolia.shb.ui.service.QueryStatusTask;
import com.brarolia.shb.ui.service.QueryStatusTask.QueryTask;

import java.util.Date;
import java.util.List;

public class MainActivity extends MspBaseFragmentActivity implements OnClickListener {

	private SlidingMenu leftMenu;
	private ImageButton leftMenuBtn;
	/**
	 * Time in ms of the last back press that showed the quit toast; 0 means none is pending, so
	 * the next back press with the menu open shows the toast again.
	 */
	private long oldTime = 0;
	private Toast toast;
	private FragmentManager fragmentManager;
	/**
	 * Pixel values of 10 dp and 50 dp, set in initContent and passed with the map view to
	 * addIgnoredView.
	 */
	private int custX;
	private int custY;

	private LeftMenuFragment leftMenuFragment;
	private MainMapFragment mapFragment;
	private MainMapGoogleFragment googleMapFragment;
	private RemindListFragment remindFragment;
	private RegionListFragment regionFragment;
	private FamilyNoFragment familyNoFragment;
	private MybabyFragment babyFragment;
	/**
	 * Preferences file read by isBindBaby under the key last_selected_baby; the binding-list
	 * handler clears it after a list change.
	 */
	private SharedPreferences selectBaby;

	private PopupWindow popup = null;
	private View windowBindState;
	/**
	 * Terminal being watched, set by queryBindingState; getMyBindingDetail, forceBinding and the
	 * detail handler all read this field rather than taking a parameter.
	 */
	private String termId;
	/**
	 * The same object is stored in SHBConstants, so the rebind listener's changes to count, flag
	 * and date are seen by later replies.
	 */
	private StatusTime statusTime = null;
	private ScaleAnimation animation = null;
	private HerilyAlertDialog dialog;

	Handler popupHandler = new Handler();
	/**
	 * Posted 1700 ms after a successful status; it hides the popup and puts back the waiting text
	 * so the next query starts from it.
	 */
	Runnable resetPopup = new Runnable() {
		public void run() {
			try {
				cancelPopWindow();// 绑定成功后，消息框消失
				popupHandler.removeCallbacks(resetPopup);
				if (popupText != null) {
					popupText.setText(R.string.text_isbinging_waiting);
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	};
	private TextView popupText;
	private Handler getBindingDetailHandler;
	private Handler forceBindingHandler;
	private Handler getBindingListHandler;
	private Handler deleteBabyHandler;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_main);
		// Order matters: initView sets fragmentManager used by initLeftMenu and initContent, and
		// initQueryBindingState creates the popup that showPopWindow later shows or dismisses.
		initView();
		initLeftMenu();
		initContent();
		initQueryBindingState();// 初始化绑定设定
	}

	private void initView() {
		selectBaby = getSharedPreferences("selected_baby", MODE_PRIVATE);
		leftMenuBtn = (ImageButton) findViewById(R.id.ivTitleBtnLeft);
		leftMenuBtn.setOnClickListener(this);
		fragmentManager = getSupportFragmentManager();
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus) {
		super.onWindowFocusChanged(hasFocus);
		String termId = DataManager.getInstance().getSelectedBinding().getTermId();
		if (SHBConstants.getStatusMap().get(termId) != null) {
			queryBindingState(termId);
		}
	}

	private void initContent() {
		custX = CommTools.dip2px(this, 10);
		custY = CommTools.dip2px(this, 50);
		// Page 0 is the map, so the screen opens on it.
		switchContent(0);
	}

	@SuppressWarnings("deprecation")
	private void initLeftMenu() {
		setBehindContentView(R.layout.main_left_layout);
		leftMenuFragment = new LeftMenuFragment();
		fragmentManager.beginTransaction().replace(R.id.main_left_fragment, leftMenuFragment, LeftMenuFragment.class.getName())
				.commit();

		leftMenu = getSlidingMenu();
		leftMenu.setMode(0);
		leftMenu.setBehindOffsetRes(R.dimen.slidingmenu_offset);
		leftMenu.setTouchModeAbove(1);
		leftMenu.setFadeEnabled(false);
		leftMenu.setBehindScrollScale(0.333f);
		leftMenu.setBackgroundImage(R.drawable.img_frame_background);
		leftMenu.setBehindCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The menu grows from scale 0.75 when closed to 1.0 when fully open; at
				// percentOpen 0.5 it is 0.875. The pivot x lies half a width left of the canvas.
				float scale = (float) (percentOpen * 0.25 + 0.75);
				canvas.scale(scale, scale, -canvas.getWidth() / 2, canvas.getHeight() / 2);
			}
		});
		leftMenu.setAboveCanvasTransformer(new CanvasTransformer() {
			@Override
			public void transformCanvas(Canvas canvas, float percentOpen) {
				// The content shrinks the other way, from 1.0 closed to 0.75 open, pivoting on its
				// left edge at mid height.
				float scale = (float) (1 - percentOpen * 0.25);
				canvas.scale(scale, scale, 0, canvas.getHeight() / 2);
			}
		});
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back with the menu closed opens the menu. With it open, a press more than 3000 ms after
		// the last toast shows the toast, and a second press within 3000 ms logs out; for example
		// presses at 0 ms and 1200 ms quit. A gap of exactly 3000 ms matches neither branch and
		// falls through to super.onKeyDown, as do other keys.
		boolean result = true;
		if (keyCode == KeyEvent.KEYCODE_BACK && (!leftMenu.isMenuShowing())) {
			showMenu();
		} else {
			long newTime = System.currentTimeMillis();
			if (keyCode == KeyEvent.KEYCODE_BACK && ((newTime - oldTime) > 3000)) {
				toast = Toast.makeText(this, R.string.msg_pressagain_quitapp, Toast.LENGTH_SHORT);
				toast.show();
				oldTime = System.currentTimeMillis();
			} else if (keyCode == KeyEvent.KEYCODE_BACK && ((newTime - oldTime) < 3000)) {
				oldTime = 0;
				logout();
				if (toast != null) {
					toast.cancel();
				}
			} else {
				result = super.onKeyDown(keyCode, event);
			}
		}
		return result;
	}

	/**
	 * The logout reply is ignored and any exception is swallowed, so the home screen is started
	 * and the activity finished whether or not the call succeeds.
	 */
	private void logout() {
		try {
			SHBClientFactory.getClient().logout(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
				}
			});
		} catch (Exception e) {
		}
		Intent intent = new Intent(Intent.ACTION_MAIN);
		intent.addCategory(Intent.CATEGORY_HOME);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		startActivity(intent);
		finish();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.ivTitleBtnLeft:
			leftMenu.showMenu();
			break;
		}
	}

	/**
	 * Positions 0 to 4 are map, reminders, regions, family numbers and my baby; any other value
	 * just hides every page. A page is added on its first visit and later shown with refreshData,
	 * so each fragment instance is kept for the activity's life.
	 */
	public void switchContent(int position) {
		showProgressDialog();
		FragmentTransaction transaction = fragmentManager.beginTransaction();
		// Hiding every existing page first leaves only the chosen one visible once the transaction
		// commits.
		hideFragments(transaction);
		// 激活指定的Fragment
		switch (position) {
		case 0:// 地图
			// The same config flag chooses the map fragment here, in hideFragments and in
			// showPopWindow, so these must agree on which map fragment exists.
			if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
				if (googleMapFragment == null) {
					googleMapFragment = new MainMapGoogleFragment();
					transaction.add(R.id.content_frame, googleMapFragment, googleMapFragment.getClass().getName());
				} else {
					transaction.show(googleMapFragment);
					googleMapFragment.refreshData();
				}
			} else {
				if (mapFragment == null) {
					mapFragment = new MainMapFragment();
					transaction.add(R.id.content_frame, mapFragment, mapFragment.getClass().getName());
				} else {
					transaction.show(mapFragment);
					mapFragment.refreshData();
				}
			}

			// The map view is excluded from the menu's swipe so dragging the map does not open the
			// menu. Every other page clears this. Posted, as a new page has its view only later.
			leftMenu.post(() -> {
				View ignoredView = findViewById(R.id.main_map_mapview);
				leftMenu.addIgnoredView(ignoredView, custX, custY);
			});
			break;
		case 1:// 提醒
			if (remindFragment == null) {
				remindFragment = new RemindListFragment();
				transaction.add(R.id.content_frame, remindFragment, remindFragment.getClass().getName());
			} else {
				transaction.show(remindFragment);
				remindFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		case 2:// 禁区
			if (regionFragment == null) {
				regionFragment = new RegionListFragment();
				transaction.add(R.id.content_frame, regionFragment, regionFragment.getClass().getName());
			} else {
				transaction.show(regionFragment);
				regionFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		case 3:// 亲情号码

			if (familyNoFragment == null) {
				familyNoFragment = new FamilyNoFragment();
				familyNoFragment.setFromMenu(true);
				transaction.add(R.id.content_frame, familyNoFragment, familyNoFragment.getClass().getName());
			} else {
				transaction.show(familyNoFragment);
				familyNoFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		case 4:// 我的宝贝
			if (babyFragment == null) {
				babyFragment = new MybabyFragment();
				transaction.add(R.id.content_frame, babyFragment, babyFragment.getClass().getName());
			} else {
				transaction.show(babyFragment);
				babyFragment.refreshData();
			}
			leftMenu.clearIgnoredViews();
			break;
		}
		// commitAllowingStateLoss lets a switch go through even after the activity state was
		// saved, at the cost of the change not being restored with that state.
		transaction.commitAllowingStateLoss();
	}

	/**
	 * 隐藏Fragment
	 * 
	 * @param transaction
	 */
	private void hideFragments(FragmentTransaction transaction) {
		// Only the map fragment that matches the current config flag is hidden.
		if (DataManager.getInstance().getAppConfig().isGoogleMap()) {
			if (googleMapFragment != null) {
				transaction.hide(googleMapFragment);
			}

		} else {
			if (mapFragment != null) {
				transaction.hide(mapFragment);
			}
		}
		if (remindFragment != null) {
			transaction.hide(remindFragment);
		}
		if (regionFragment != null) {
			transaction.hide(regionFragment);
		}
		if (familyNoFragment != null) {
			transaction.hide(familyNoFragment);
		}
		if (babyFragment != null) {
			transaction.hide(babyFragment);
		}
	}

	public SlidingMenu getLeftMenu() {
		return leftMenu;
	}

	/**
	 * Does nothing when the terminal has no status entry. Status "0" or a cleared flag hides the
	 * popup; otherwise it is shown 90 dp below the top, using the current map fragment's view as
	 * the window anchor.
	 */
	public void showPopWindow(String termId) {
		StatusTime statusTimeTemp = SHBConstants.getStatusMap(termId);
		if (statusTimeTemp != null) {
			String status = statusTimeTemp.getStatus();
			boolean flag = statusTimeTemp.isFlag();
			if ("0".equals(status) || !flag) {
				popup.dismiss();
			} else {
				// 使用当前地图的Fragment作为锚点
				View anchor = DataManager.getInstance().getAppConfig().isGoogleMap() ? googleMapFragment.getView() : mapFragment.getView();
				popup.showAtLocation(anchor, Gravity.TOP, 0, CommTools.dip2px(this, 90));
			}
		}
	}

	private SHBBinding getBinding() {
		return DataManager.getInstance().getSelectedBinding();
	}

	private void initQueryBindingState() {
		// Every run of the task fetches the binding detail for the current termId field.
		QueryStatusTask.getInstance().setQueryTask(new QueryTask() {
			@Override
			public void execute() {
				getMyBindingDetail();
			}
		});
		// The icon grows from its centre, from 0 to 1.4 times, over 2000 ms.
		animation = new ScaleAnimation(0.0F, 1.4F, 0.0F, 1.4F, Animation.RELATIVE_TO_SELF, 0.5F,
				Animation.RELATIVE_TO_SELF, 0.5F);
		animation.setDuration(2000);
		// The inflated view is kept so the detail handler can look up and change the popup's text
		// later; the popup is 250 by 80 dp.
		windowBindState = getLayoutInflater().inflate(R.layout.window_bindstate, null);
		popup = new PopupWindow(windowBindState, CommTools.dip2px(this, 250), CommTools.dip2px(this, 80));

		// ===========获取绑定设备的Handler===========================
		getBindingDetailHandler = new MspBaseHandler<MainActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// Stores the returned Status in the terminal's StatusTime, creating one dated now
				// with flag true if none exists. The date comes from creation or the last rebind,
				// so the 60 s limit counts from there, not from this reply.
				case 0: {
					MspCollection parameters = (MspCollection) msg.obj;
					statusTime = SHBConstants.getStatusMap(termId);
					if (statusTime == null) {
						statusTime = new StatusTime(parameters.getString("Status"), new Date(), true);
					} else {
						statusTime.setStatus(parameters.getString("Status"));
					}
					SHBConstants.putStatusMap(termId, statusTime);

					popupText = (TextView) windowBindState.findViewById(R.id.msg_bing_popmsg);
					// Status "0" shows the success text, stops polling and hides the popup 1700 ms
					// later through resetPopup.
					if ("0".equals(SHBConstants.getStatusMap(termId).getStatus())) {
						popupText.setText(getString(R.string.msg_binding_success_txt, termId));
						QueryStatusTask.getInstance().removeCallbacks(false);
						popupHandler.postDelayed(resetPopup, 1700);
					} else {
						long currTime = new Date().getTime();
						long setTime = SHBConstants.getStatusMap(termId).getDate().getTime();
						// Example: entry dated at 0 ms, reply at 65000 ms, gap 65000 is at least
						// 60000, so the failure path runs; at 40000 ms nothing happens and polling
						// goes on.
						if ((currTime - setTime) >= 60000) {// 一分钟内未收到内容，
							// The flag lets the failure dialog appear once; it is cleared below
							// even when no dialog is shown, so later replies do nothing until a
							// rebind sets it again.
							if (statusTime.isFlag()) {// 每次只发一次任务
								Builder builder = new Builder(MainActivity.this);
								builder.setTitle(R.string.text_remind);// 提示标签
								View view = LayoutInflater.from(MainActivity.this).inflate(R.layout.dialog_bind_failed,
										null);
								TextView failedText = (TextView) view.findViewById(R.id.failed_textmessage);
								failedText.setText(getString(R.string.msg_failed_mess, termId));

								View reason = view.findViewById(R.id.bingding_faild_reason);// 原因
								View rebind = view.findViewById(R.id.bingding_faild_rebing);// 重新绑定
								View cancelbind = view.findViewById(R.id.bingding_faild_cancelbind);// 取消绑定
								ImageView imgview = (ImageView) view.findViewById(R.id.icon_failed_bq_id);
								imgview.setAnimation(animation);
								animation.startNow();
								// Each rebind raises count by one, and once count is above 1 the
								// rebind button is hidden, which limits how often a user can
								// retry.
								if (statusTime.getCount() > 1) {
									rebind.setVisibility(View.GONE);
								} else {
									rebind.setOnClickListener(new OnClickListener() {
										@Override
										public void onClick(View v) {
											// Forces binding, restarts polling and resets flag and
											// date, so the next minute is timed afresh and
											// showPopWindow shows the popup again.
											forceBinding();
											QueryStatusTask.getInstance().runTask();
											statusTime.setCount((statusTime.getCount() + 1));
											statusTime.setFlag(true);
											statusTime.setDate(new Date());
											showPopWindow(termId);
											dialog.dismiss();
										}
									});
								}
								View cancel = view.findViewById(R.id.dialog_button_cancel);// 取消提示框
								reason.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										Intent intent = new Intent(MainActivity.this, CheckQuesItemActivity.class);
										startActivity(intent);
									}
								});
								cancel.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										dialog.dismiss();
									}
								});
								cancelbind.setOnClickListener(new OnClickListener() {
									@Override
									public void onClick(View v) {
										unbindingBaby();
										dialog.dismiss();
									}
								});
								builder.setView(view);
								dialog = builder.create();
								dialog.setCanceledOnTouchOutside(false);
								dialog.show();
								// Polling stops and the popup hides while the failure dialog is
								// up.
								QueryStatusTask.getInstance().removeCallbacks(false);
								cancelPopWindow();
							}
							statusTime.setFlag(false);
						}
					}
					break;
				}
				// A server error on the detail query shows nothing to the user.
				case -100: {
					break;
				}
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default: {

					showToast(R.string.msg_unknown_exception);
				}
					break;
				}
			}
		};

		// ============强制绑定的Handler===========================
		forceBindingHandler = new MspBaseHandler<MainActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0: {
					showToast(getString(R.string.text_changewatch_success2));
					break;
				}
				case -100: {
					showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
					break;
				}
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};

		// ======================解除绑定
		deleteBabyHandler = new MspBaseHandler<MainActivity>(this) {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					// Refetches the list with flag 1 so the list handler picks a new selection or
					// opens the first-binding screen. The status entry removed below belongs to
					// the selection still current here, since the new list is handled in a later
					// message.
					getBindingList(1);
					showToast(getString(R.string.text_unbindwatch_success));
					if (getBinding() != null) {
						if (getBinding().getTermId() != null) {
							SHBConstants.getStatusMap().remove(getBinding().getTermId());
						}
					}
					QueryStatusTask.getInstance().removeCallbacks(false);
					break;
				case -100:
					showToast(ResultMsgParser.parseUnbindingResult(msg.arg1, msg.arg2));
					break;
				case -101:
					showToast(R.string.msg_network_exception);
					break;
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};

		// ====================获取宝贝列表的Handler==========================
		getBindingListHandler = new MspBaseHandler<MainActivity>(this) {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 0:
					Integer flag = (Integer) msg.obj;
					// Only flag 1 triggers the refresh; the saved selection is cleared first, so
					// isBindBaby falls back to the first binding in the list.
					if (1 == flag) {// 绑定或删除宝贝成功时 更新宝贝列表
						selectBaby.edit().clear().commit();
						if (isBindBaby()) {
							if (leftMenuFragment != null) {
								leftMenuFragment.showAllBabyView();
								leftMenuFragment.changeBaby();
							}
						} else {
							// =======如果第一次绑定宝贝时的操作
							Intent intent = new Intent(MainActivity.this, BindingActivity.class);
							intent.putExtra("FIRST_BINDING", true);
							MainActivity.this.startActivity(intent);
						}
					}
					break;
				case -100:
					showToast((String) msg.obj);
					break;
				case -101:
				case -102:
					showToast(R.string.msg_network_exception);
					break;
				default:
					showToast(R.string.msg_unknown_exception);
					break;
				}
			}
		};
	}

	/**
	 * Returns false for a null or empty list. Otherwise it selects the binding whose termId
	 * matches the saved key, defaulting to the first entry's termId; if none matches, the previous
	 * selection stays and true is still returned.
	 */
	private boolean isBindBaby() {
		List<SHBBinding> bindingList = DataManager.getInstance().getBindingList();

		if (bindingList == null || bindingList.isEmpty()) {// 判断是否有绑定
			return false;
		} else {
			String termId = selectBaby.getString("last_selected_baby", bindingList.get(0).getTermId());
			for (SHBBinding binding : bindingList) {
				if (termId.equals(binding.getTermId())) {
					DataManager.getInstance().setSelectedBinding(binding);
					break;
				}
			}
		}
		return true;
	}

	/**
	 * termId must be stored before execTask, because the polled getMyBindingDetail reads the
	 * field, not an argument.
	 */
	public void queryBindingState(String termId) {
		this.termId = termId;
		showPopWindow(termId);
		execTask();
	}

	private void execTask() {
		QueryStatusTask.getInstance().runTask();
	}

	private void getMyBindingDetail() {
		try {
			// The reply arrives in a listener, so the result goes to getBindingDetailHandler as a
			// message: what 0 carries the parameters, -100 carries status code and result in arg1
			// and arg2, -101 marks a null reply and -102 a thrown call.
			SHBClientFactory.getClient().getMyBindingDetail(DataManager.getInstance().getLoginInfo(), termId, new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult() == 0) {
							getBindingDetailHandler.sendMessage(
									getBindingDetailHandler.obtainMessage(0, resp.getParameters()));
						} else {
							getBindingDetailHandler.sendMessage(getBindingDetailHandler.obtainMessage(
									-100, resp.getStatusCode(), resp.getResult()));
						}
					} else {
						getBindingDetailHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			getBindingDetailHandler.sendEmptyMessage(-102);
		}
	}

	private void forceBinding() {
		try {
			// Same reply pattern as the detail query, with no payload on success.
			SHBClientFactory.getClient().forceBinding(DataManager.getInstance().getLoginInfo(), termId, new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult() == 0) {
							forceBindingHandler.sendMessage(forceBindingHandler.obtainMessage(0));
						} else {
							forceBindingHandler.sendMessage(forceBindingHandler.obtainMessage(-100,
									resp.getStatusCode(), resp.getResult()));
						}
					} else {
						forceBindingHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			forceBindingHandler.sendEmptyMessage(-102);
		}
	}

	private void cancelPopWindow() {
		popup.dismiss();
	}

	private void unbindingBaby() {
		try {
			// Unbinds the current selection; on success the message carries that binding, though
			// its handler does not read msg.obj.
			SHBClientFactory.getClient().unbinding(DataManager.getInstance().getLoginInfo(), getBinding(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult() == 0) {
							deleteBabyHandler.sendMessage(
									deleteBabyHandler.obtainMessage(0, getBinding()));
						} else {
							deleteBabyHandler.sendMessage(deleteBabyHandler.obtainMessage(-100,
									resp.getStatusCode(), resp.getResult()));
						}
					} else {
						deleteBabyHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			deleteBabyHandler.sendEmptyMessage(-102);
		}

	}

	private void getBindingList(Integer flag) {
		try {
			// The parsed list is stored in DataManager before posting, so the handler's isBindBaby
			// sees the new list; flag travels as msg.obj.
			SHBClientFactory.getClient().getMyBindingList(DataManager.getInstance().getLoginInfo(), new MspActionListener() {
				@Override
				public void onResult(long seq, MspActionResult resp) {
					if (resp != null) {
						if (resp.getResult() == 0) {
							DataManager.getInstance().setBindingList(ResponseParser.parseBindingList(resp.getParameters()));
							getBindingListHandler.sendMessage(getBindingListHandler.obtainMessage(0, flag));
						} else {
							// Unlike the other calls, the failure text is built here and sent as a
							// String, which the handler shows as it is.
							String resultMsg = ResultMsgParser.parseGetMyBindingListResult(resp.getStatusCode(),
									resp.getResult());
							getBindingListHandler
									.sendMessage(getBindingListHandler.obtainMessage(-100, resultMsg));
						}
					} else {
						getBindingListHandler.sendEmptyMessage(-101);
					}
				}
			});
		} catch (Exception e) {
			getBindingListHandler.sendEmptyMessage(-102);
		}

	}
}
