package com.brarolia.shb.common.client;

public class SHBClientFactory {

	private static final SHBClient client = new SHBClient();

	public static SHBClient getClient() {
		return client;
	}
}
