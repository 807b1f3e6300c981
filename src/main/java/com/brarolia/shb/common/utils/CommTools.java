package com.brarolia.shb.common.utils;

import android.content.Context;

public class CommTools {

	public static int dip2px(Context context, float dp) {
		return (int) (dp * context.getResources().getDisplayMetrics().density + 0.5f);
	}

	/**
	 * The text on one line: line breaks and tabs become spaces.
	 */
	public static String replaceSpeChar(String text) {
		return text == null ? "" : text.replaceAll("[\\r\\n\\t]+", " ").trim();
	}

	/**
	 * The number to show and dial for a terminal or account id: its digits, with a leading "+"
	 * kept.
	 */
	public static String getItermIDNumber(String id) {
		return id == null ? "" : id.replaceAll("(?!^\\+)[^0-9]", "");
	}
}
