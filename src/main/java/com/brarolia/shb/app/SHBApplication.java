package com.brarolia.shb.app;

import android.app.Application;

import com.brarolia.shb.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

public class SHBApplication extends Application {

	private static SHBApplication instance;

	private DisplayImageOptions optionsImage;

	public static SHBApplication getInstance() {
		return instance;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		instance = this;
		ImageLoader.getInstance().init(ImageLoaderConfiguration.createDefault(this));
		optionsImage = new DisplayImageOptions.Builder().showImageOnLoading(R.drawable.baby_head_default)
				.showImageForEmptyUri(R.drawable.baby_head_default).showImageOnFail(R.drawable.baby_head_default)
				.cacheInMemory(true).build();
	}

	public DisplayImageOptions getOptionsImage() {
		return optionsImage;
	}
}
