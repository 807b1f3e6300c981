// Stand-in for the maker's SDK: an account and its MD5 hex password.
package com.brarolia.sdk.base;

public class LoginInfo implements Cloneable {
	private String account;
	private String password;

	public LoginInfo(String account, String password) {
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

	@Override
	public LoginInfo clone() {
		try {
			return (LoginInfo) super.clone();
		} catch (CloneNotSupportedException e) {
			throw new AssertionError(e);
		}
	}
}
