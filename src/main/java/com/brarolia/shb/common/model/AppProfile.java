package com.brarolia.shb.common.model;

public class AppProfile {

	private String operateBy;
	private String developeBy;
	private int newVersionId;
	private String downloadPageUrl;
	private String httpProxy;
	private String downloadUrl;

	public AppProfile(String operateBy, String developeBy, int newVersionId, String downloadPageUrl,
			String httpProxy, String downloadUrl) {
		this.operateBy = operateBy;
		this.developeBy = developeBy;
		this.newVersionId = newVersionId;
		this.downloadPageUrl = downloadPageUrl;
		this.httpProxy = httpProxy;
		this.downloadUrl = downloadUrl;
	}

	public String getOperateBy() {
		return operateBy;
	}

	public String getDevelopeBy() {
		return developeBy;
	}

	public int getNewVersionId() {
		return newVersionId;
	}

	public String getDownloadPageUrl() {
		return downloadPageUrl;
	}

	public String getHttpProxy() {
		return httpProxy;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}
}
