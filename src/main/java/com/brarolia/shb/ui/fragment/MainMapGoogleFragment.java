package com.brarolia.shb.ui.fragment;

/**
 * The map page when the app is configured for Google maps.
 */
public class MainMapGoogleFragment extends MainMapFragment {
}
