package com.brarolia.shb.common.client;

import android.util.SparseArray;

import com.brarolia.rpc.core.common.StringUtils;
import com.brarolia.sdk.base.MspCollection;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.model.SHBBinding;
import com.brarolia.shb.common.model.SHBStatus;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns the parameters of successful answers into the app's models.
 */
public class ResponseParser {

	private static int toInt(String value) {
		try {
			return Integer.parseInt(value);
		} catch (NumberFormatException e) {
			return 0;
		}
	}

	public static AppProfile parseAppProfile(MspCollection params) {
		return new AppProfile(params.getString("OperateBy"), params.getString("DevelopeBy"),
				toInt(params.getString("NewVersionId")), params.getString("DownloadPageUrl"),
				params.getString("HttpProxy"), params.getString("DownloadUrl"));
	}

	public static List<SHBBinding> parseBindingList(MspCollection params) {
		List<SHBBinding> list = new ArrayList<SHBBinding>();
		int count = toInt(params.getString("Count"));
		for (int i = 0; i < count; i++) {
			SHBBinding binding = new SHBBinding();
			binding.setTermId(params.getString("TermId" + i));
			binding.setImei(params.getString("Imei" + i));
			binding.setPhone(params.getString("Phone" + i));
			binding.setRelation(params.getString("Relation" + i));
			binding.setMainAccount(params.getString("MainAccount" + i));
			binding.setMainRelation(params.getString("MainRelation" + i));
			binding.setStatus(params.getString("Status" + i));
			binding.getBaby().setNickname(params.getString("Nickname" + i));
			binding.getBaby().setHeadImageUrl(params.getString("HeadImageUrl" + i));
			list.add(binding);
		}
		return list;
	}

	/**
	 * Key 0 is the main account's entry {number, relation, ""}; the FamilyNumbers entries
	 * ("number:relation:number2", joined by commas) with another number follow as keys 1 to n.
	 */
	public static SparseArray<String[]> decodeKinShip(MspCollection params, String[] main) {
		SparseArray<String[]> result = new SparseArray<String[]>();
		result.put(0, new String[] { main[0], main[1], "" });
		String numbers = params.getString("FamilyNumbers");
		if (StringUtils.isNotEmpty(numbers)) {
			for (String entry : numbers.split(",")) {
				String[] parts = entry.split(":", -1);
				String[] kinship = new String[3];
				for (int i = 0; i < 3; i++) {
					kinship[i] = i < parts.length ? parts[i] : "";
				}
				if (StringUtils.isNotEmpty(kinship[0]) && !kinship[0].equals(main[0])) {
					result.put(result.size(), kinship);
				}
			}
		}
		return result;
	}

	/**
	 * Alarms in the order the server gives them, newest first.
	 */
	public static List<SHBStatus> parseAlarmList(MspCollection params) {
		List<SHBStatus> list = new ArrayList<SHBStatus>();
		int count = toInt(params.getString("Count"));
		for (int i = 0; i < count; i++) {
			list.add(new SHBStatus(toInt(params.getString("AlarmType" + i)), params.getString("AlarmDesc" + i),
					Long.parseLong(params.getString("ReportTime" + i))));
		}
		return list;
	}
}
