// Stand-in for the maker's SDK: callback for an action's answer (null when it failed).
package com.brarolia.sdk.action;

public interface MspActionListener {
	void onResult(long seq, MspActionResult resp);
}
