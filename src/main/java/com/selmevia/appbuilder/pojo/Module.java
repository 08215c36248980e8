/*
 * Describes one module by name, type and version, all strings stored as given. AppConfigInfo keeps
 * a list of these, and its toString relies on this toString to print each entry.
 */
package com.selmevia.appbuilder.pojo;

public class Module {
	private String Name;
	private String Type;
	private String Version;

	public String getName() {
		return Name;
	}

	public void setName(String value) {
		this.Name = value;
	}

	public String getType() {
		return Type;
	}

	public void setType(String value) {
		this.Type = value;
	}

	public String getVersion() {
		return Version;
	}

	public void setVersion(String value) {
		this.Version = value;
	}

	@Override
	public String toString() {
		return "Module [Name=" + Name + ", Type=" + Type + ", Version="
				+ Version + "]";
	}
	
}
