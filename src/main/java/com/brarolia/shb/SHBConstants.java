package com.brarolia.shb;

import com.brarolia.shb.common.model.StatusTime;

import java.util.HashMap;
import java.util.Map;

/**
 * Binding attempts in progress, by terminal id.
 */
public class SHBConstants {

	private static final Map<String, StatusTime> statusMap = new HashMap<String, StatusTime>();

	public static Map<String, StatusTime> getStatusMap() {
		return statusMap;
	}

	public static StatusTime getStatusMap(String termId) {
		return statusMap.get(termId);
	}

	public static void putStatusMap(String termId, StatusTime statusTime) {
		statusMap.put(termId, statusTime);
	}
}
