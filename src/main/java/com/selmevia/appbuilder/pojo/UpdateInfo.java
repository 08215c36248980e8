/*
 * Holds an Id, a VersionCode and a VewsionName as strings. The accessor names follow the field
 * spelling: getVewsionName and setVewsionName.
 */
package com.selmevia.appbuilder.pojo;

public class UpdateInfo {
	private String Id;
	private String VersionCode;
	private String VewsionName;

	public String getVersionCode() {
		return VersionCode;
	}

	public void setVersionCode(String value) {
		this.VersionCode = value;
	}

	public String getVewsionName() {
		return VewsionName;
	}

	public void setVewsionName(String value) {
		this.VewsionName = value;
	}

	public String getId() {
		return Id;
	}

	public void setId(String value) {
		this.Id = value;
	}
}
