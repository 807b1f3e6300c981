package com.brarolia.shb.common.client;

import com.brarolia.sdk.base.LoginInfo;
import com.brarolia.shb.app.SHBApplication;
import com.brarolia.shb.common.model.AppConfig;
import com.brarolia.shb.common.model.AppProfile;
import com.brarolia.shb.common.model.SHBBinding;

import java.util.List;

/**
 * What the app holds between screens: the server's profile, who is signed in, their bindings and
 * the one selected.
 */
public class DataManager {

	private static final DataManager instance = new DataManager();

	private AppProfile appProfile;
	private LoginInfo loginInfo;
	private List<SHBBinding> bindingList;
	private SHBBinding selectedBinding;
	private AppConfig appConfig;

	public static DataManager getInstance() {
		return instance;
	}

	public AppProfile getAppProfile() {
		return appProfile;
	}

	public void setAppProfile(AppProfile appProfile) {
		this.appProfile = appProfile;
	}

	public LoginInfo getLoginInfo() {
		return loginInfo;
	}

	public void setLoginInfo(LoginInfo loginInfo) {
		this.loginInfo = loginInfo;
	}

	public List<SHBBinding> getBindingList() {
		return bindingList;
	}

	public void setBindingList(List<SHBBinding> bindingList) {
		this.bindingList = bindingList;
	}

	public SHBBinding getSelectedBinding() {
		return selectedBinding;
	}

	public void setSelectedBinding(SHBBinding selectedBinding) {
		this.selectedBinding = selectedBinding;
	}

	/**
	 * Read from the app's resources unless one was set.
	 */
	public AppConfig getAppConfig() {
		if (appConfig == null) {
			appConfig = AppConfig.read(SHBApplication.getInstance());
		}
		return appConfig;
	}

	public void setAppConfig(AppConfig appConfig) {
		this.appConfig = appConfig;
	}
}
