/*
 * Holds five strings for the service phone, email, official website and two bottom labels. Each
 * string is read and written through a plain getter and setter with no checks, so any of them
 * stays null until set.
 */
package com.selmevia.appbuilder.pojo;

public class AboutUsInfo {
	private String ServiceTel;
	private String Email;
	private String OfficialWebsite;
	/**
	 * BottomLable1 and BottomLable2 are independent, and nothing requires both to be set.
	 */
	private String BottomLable1;
	private String BottomLable2;
	public String getServiceTel() {
		return ServiceTel;
	}
	public void setServiceTel(String value) {
		this.ServiceTel = value;
	}
	public String getEmail() {
		return Email;
	}
	public void setEmail(String value) {
		this.Email = value;
	}
	public String getOfficialWebsite() {
		return OfficialWebsite;
	}
	public void setOfficialWebsite(String value) {
		this.OfficialWebsite = value;
	}
	public String getBottomLable1() {
		return BottomLable1;
	}
	public void setBottomLable1(String value) {
		this.BottomLable1 = value;
	}
	public String getBottomLable2() {
		return BottomLable2;
	}
	public void setBottomLable2(String value) {
		this.BottomLable2 = value;
	}

	
}
