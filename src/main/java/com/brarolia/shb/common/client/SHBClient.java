package com.brarolia.shb.common.client;

import com.brarolia.sdk.action.MspActionClient;
import com.brarolia.sdk.action.MspActionListener;
import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.sdk.utils.SecurityUtils;
import com.brarolia.shb.common.model.SHBBinding;

/**
 * The watch platform's actions. Each answer reaches the listener on the transport's thread.
 */
public class SHBClient {

	private MspActionClient transport;

	public void setServer(String host, int port) {
		transport = new MspActionClient(host, port);
	}

	private long send(String action, LoginInfo login, MspActionListener listener, String... params) {
		MspCollection collection = new MspCollection();
		for (int i = 0; i < params.length; i += 2) {
			collection.put(params[i], params[i + 1]);
		}
		return transport.send(action, login, collection, listener);
	}

	public long getAppProfile(MspActionListener listener) {
		return send("GetAppProfile", null, listener);
	}

	public long login(LoginInfo login, MspActionListener listener) {
		return send("Login", login, listener);
	}

	public long logout(LoginInfo login, MspActionListener listener) {
		return send("Logout", login, listener);
	}

	public long changeMyPassword(LoginInfo login, String newPassword, MspActionListener listener) {
		return send("ChangeMyPassword", login, listener, "NewPassword", SecurityUtils.MD5.encrypt(newPassword));
	}

	public long getMyBindingList(LoginInfo login, MspActionListener listener) {
		return send("GetMyBindingList", login, listener);
	}

	public long binding(LoginInfo login, SHBBinding binding, MspActionListener listener) {
		return send("Binding", login, listener, "TermId", binding.getTermId(), "Imei", binding.getImei(), "Phone",
				binding.getPhone(), "Relation", binding.getRelation(), "Nickname", binding.getBaby().getNickname());
	}

	public long getMyBindingDetail(LoginInfo login, String termId, MspActionListener listener) {
		return send("GetMyBindingDetail", login, listener, "TermId", termId);
	}

	public long forceBinding(LoginInfo login, String termId, MspActionListener listener) {
		return send("ForceBinding", login, listener, "TermId", termId);
	}

	public long unbinding(LoginInfo login, SHBBinding binding, MspActionListener listener) {
		return send("Unbinding", login, listener, "TermId", binding.getTermId());
	}

	public long getTermParams(LoginInfo login, String termId, MspActionListener listener) {
		return send("GetTermParams", login, listener, "TermId", termId);
	}

	public long setTermParams(LoginInfo login, String termId, String familyNumbers, MspActionListener listener) {
		return send("SetTermParams", login, listener, "TermId", termId, "FamilyNumbers", familyNumbers);
	}

	public long resetSosPhone(LoginInfo login, String termId, MspActionListener listener) {
		return send("ResetSosPhone", login, listener, "TermId", termId);
	}

	public long getAlarmList(LoginInfo login, String termId, MspActionListener listener) {
		return send("GetAlarmList", login, listener, "TermId", termId);
	}
}
