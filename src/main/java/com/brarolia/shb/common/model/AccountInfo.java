package com.brarolia.shb.common.model;

public class AccountInfo {

	private String account;
	private String password;

	public AccountInfo(String account, String password) {
		this.account = account;
		this.password = password;
	}

	public String getAccount() {
		return account;
	}

	public String getPassword() {
		return password;
	}

	public void setPassword(String password) {
		this.password = password;
	}
}
