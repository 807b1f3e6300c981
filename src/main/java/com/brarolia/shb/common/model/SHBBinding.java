package com.brarolia.shb.common.model;

public class SHBBinding {

	private String termId;
	private String imei;
	private String phone;
	private String relation;
	private String mainAccount;
	private String mainRelation;
	private String status;
	private final SHBBaby baby = new SHBBaby();

	public String getTermId() {
		return termId;
	}

	public void setTermId(String termId) {
		this.termId = termId;
	}

	public String getImei() {
		return imei;
	}

	public void setImei(String imei) {
		this.imei = imei;
	}

	public String getPhone() {
		return phone;
	}

	public void setPhone(String phone) {
		this.phone = phone;
	}

	public String getRelation() {
		return relation;
	}

	public void setRelation(String relation) {
		this.relation = relation;
	}

	public String getMainAccount() {
		return mainAccount;
	}

	public void setMainAccount(String mainAccount) {
		this.mainAccount = mainAccount;
	}

	public String getMainRelation() {
		return mainRelation;
	}

	public void setMainRelation(String mainRelation) {
		this.mainRelation = mainRelation;
	}

	public String getStatus() {
		return status;
	}

	public void setStatus(String status) {
		this.status = status;
	}

	public SHBBaby getBaby() {
		return baby;
	}
}
