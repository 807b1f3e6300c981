/*
 * onCreateView builds alarmHandler and then asks for the selected binding's alarm list. The reply
 * is turned into a mixed list of day strings and alarms for RemindAdapter. Every reply, success or
 * failure, ends in showPage, which sets the title and closes the progress dialog.
 */
package com.brarolia.shb.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.R;
import com.brarolia.shb.base.service.MspBaseHandler;
import com.brarolia.shb.base.ui.MspBaseFragment;
import com.brarolia.shb.common.client.DataManager;
import com.brarolia.shb.common.client.HandlerListener;
import com.brarolia.shb.common.client.ResponseParser;
import com.brarolia.shb.common.client.ResultMsgParser;
import com.brarolia.shb.common.client.SHBClientFactory;
import com.brarolia.shb.common.model.SHBStatus;
import com.brarolia.shb.ui.adaptor.RemindAdapter;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/**
 * The selected watch's alarms, newest first, each day's alarms after a row with its date.
 */
public class RemindListFragment extends MspBaseFragment {

	private ListView listView;
	private TextView noData;
	private Handler alarmHandler;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_remind_list, container, false);
		listView = (ListView) view.findViewById(R.id.remind_list);
		noData = (TextView) view.findViewById(R.id.remind_nodata);
		// Must exist before refreshData, since the request and its error path both post to it.
		alarmHandler = new MspBaseHandler<RemindListFragment>(this) {
			@Override
			public void handleMessage(Message msg) {
				if (msg.what == 0) {
					// The rows mix String day headers with SHBStatus alarms; RemindAdapter gets
					// both kinds.
					List<Object> rows = groupByDay(ResponseParser.parseAlarmList((MspCollection) msg.obj));
					listView.setAdapter(new RemindAdapter(getActivity(), rows));
					// An empty reply shows the no-data text instead of a list.
					noData.setVisibility(rows.isEmpty() ? View.VISIBLE : View.GONE);
				} else if (msg.what == -100) {
					String text = ResultMsgParser.parseResultForServer("GetAlarmList", msg.arg1, msg.arg2);
					showToast(TextUtils.isEmpty(text) ? getString(R.string.msg_unknowerror) : text);
				} else {
					showToast(R.string.msg_network_exception);
				}
				// Runs on every outcome, so the progress dialog is closed after failures too.
				MainMapFragment.showPage(RemindListFragment.this, R.string.text_reminders, null);
			}
		};
		refreshData();
		return view;
	}

	public void refreshData() {
		try {
			// A null selected binding throws here; the catch turns that into -102 and so into the
			// network toast.
			SHBClientFactory.getClient().getAlarmList(DataManager.getInstance().getLoginInfo(),
					DataManager.getInstance().getSelectedBinding().getTermId(), new HandlerListener(alarmHandler));
		} catch (Exception e) {
			alarmHandler.sendEmptyMessage(-102);
		}
	}

	/**
	 * Adds a header only when an alarm's day differs from the one before it, so it relies on the
	 * input being in order. For days A, A, B the rows are A, alarm, alarm, B, alarm; for days A,
	 * B, A, header A appears twice.
	 */
	private static List<Object> groupByDay(List<SHBStatus> alarms) {
		List<Object> rows = new ArrayList<Object>();
		// Locale.US keeps the digits in ASCII, and the day is taken in the device's default time
		// zone.
		SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		String day = null;
		for (SHBStatus alarm : alarms) {
			// The Date constructor treats the report time as milliseconds since the epoch.
			String alarmDay = format.format(new Date(alarm.getReportTime()));
			if (!alarmDay.equals(day)) {
				rows.add(alarmDay);
				day = alarmDay;
			}
			rows.add(alarm);
		}
		return rows;
	}
}
