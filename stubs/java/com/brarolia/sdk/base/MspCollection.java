// Stand-in for the maker's SDK: named string parameters of an action.
package com.brarolia.sdk.base;

import java.util.LinkedHashMap;

public class MspCollection extends LinkedHashMap<String, String> {
	public String getString(String key) {
		return get(key);
	}
}
