package com.brarolia.shb.common.client;

import com.brarolia.shb.R;
import com.brarolia.shb.app.SHBApplication;

/**
 * Messages for failed answers: StatusCode 1 means the account was not accepted, a Result other
 * than 0 is the action's own code.
 */
public class ResultMsgParser {

	private static String get(int resId) {
		return SHBApplication.getInstance().getString(resId);
	}

	private static String orUnknown(String msg) {
		return msg.isEmpty() ? get(R.string.msg_unknowerror) : msg;
	}

	/**
	 * The message for an action's answer, "" when there is none for it.
	 */
	public static String parseResultForServer(String action, int status, int result) {
		if (status == 1) {
			return get("ChangeMyPassword".equals(action) ? R.string.msg_old_pwd_wrong : R.string.msg_account_or_pwd_wrong);
		}
		if (result == 1 && "Binding".equals(action)) {
			return get(R.string.msg_already_bound);
		}
		if (result == 1 && !"GetMyBindingList".equals(action)) {
			return get(R.string.msg_not_bound);
		}
		if (result == 2 && "SetTermParams".equals(action)) {
			return get(R.string.msg_not_main_account);
		}
		return "";
	}

	public static String parseResetPasswordResult(int status, int result) {
		return orUnknown(parseResultForServer("ChangeMyPassword", status, result));
	}

	public static String parseSetTermParamsResult(int status, int result) {
		return orUnknown(parseResultForServer("SetTermParams", status, result));
	}

	public static String parseResetSosPhoneResult(int status, int result) {
		return orUnknown(parseResultForServer("ResetSosPhone", status, result));
	}

	public static String parseUnbindingResult(int status, int result) {
		return orUnknown(parseResultForServer("Unbinding", status, result));
	}

	public static String parseGetMyBindingListResult(int status, int result) {
		return orUnknown(parseResultForServer("GetMyBindingList", status, result));
	}

	/**
	 * The alarm type's name; types without one are named as type 0.
	 */
	public static String parseRemindType(int type) {
		String[] types = SHBApplication.getInstance().getResources().getStringArray(R.array.remind_types);
		return types[type >= 0 && type < types.length ? type : 0];
	}
}
