package com.brarolia.shb.common.model;

import android.content.Context;

import com.brarolia.shb.R;

public class AppConfig {

	private final boolean googleMap;
	private final boolean countryEnabled;

	public AppConfig(boolean googleMap, boolean countryEnabled) {
		this.googleMap = googleMap;
		this.countryEnabled = countryEnabled;
	}

	public static AppConfig read(Context context) {
		return new AppConfig(context.getResources().getBoolean(R.bool.google_map),
				context.getResources().getBoolean(R.bool.country_enabled));
	}

	public boolean isGoogleMap() {
		return googleMap;
	}

	public boolean isCountryEnabled() {
		return countryEnabled;
	}
}
