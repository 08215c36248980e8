/*
 * Gathers an app's settings in one mutable bean: strings for identity, images, versions, paths and
 * URLs, a list of Module entries, a list of TcolumnList columns and a nested AboutUsInfo. Each
 * accessor stores or returns the value as given with no checks, so lists and nested objects are
 * shared by reference and unset fields stay null.
 */
package com.selmevia.appbuilder.pojo;

import java.util.List;

public class AppConfigInfo {

	private String Id;
	private String CompanyName;
	private String Icon;
	private String Background;
	private String Logo;
	/**
	 * Both version values are strings, so comparing versions numerically needs parsing first.
	 */
	private String VersionCode;
	private String VersionName;
	private String DownloadUrl;
	private String FrameType;
	private String Template;
	private String WebUrl;
	private String ServerPath;
	private String ImagePath;
	private String API;
	private String AgentName;
	/**
	 * AgentName is set and read like the other strings but is not part of toString.
	 */
	public String getAgentName() {
		return AgentName;
	}
	public void setAgentName(String agentName) {
		AgentName = agentName;
	}

	/**
	 * The field and its element type share the name Module, which is legal because Java keeps
	 * field names and type names apart. The element type therefore still resolves to the Module
	 * class.
	 */
	private List<Module> Module;
	private List<TcolumnList> Columns;
	private AboutUsInfo AboutUsInfo;
	
	
	public AboutUsInfo getAboutUsInfo() {
		return AboutUsInfo;
	}
	public void setAboutUsInfo(AboutUsInfo aboutUsInfo) {
		AboutUsInfo = aboutUsInfo;
	}
	public String getWebUrl() {
		return WebUrl;
	}
	public void setWebUrl(String value) {
		this.WebUrl = value;
	}
	public String getServerPath() {
		return ServerPath;
	}
	public void setServerPath(String value) {
		this.ServerPath = value;
	}
	public String getImagePath() {
		return ImagePath;
	}
	public void setImagePath(String value) {
		this.ImagePath = value;
	}
	public String getAPI() {
		return API;
	}
	public void setAPI(String value) {
		this.API = value;
	}
	public String getId() {
		return Id;
	}
	public void setId(String value) {
		this.Id = value;
	}
	public String getCompanyName() {
		return CompanyName;
	}
	public void setCompanyName(String value) {
		this.CompanyName = value;
	}
	public String getIcon() {
		return Icon;
	}
	public void setIcon(String value) {
		this.Icon = value;
	}
	public String getBackground() {
		return Background;
	}
	public void setBackground(String value) {
		this.Background = value;
	}
	public String getLogo() {
		return Logo;
	}
	public void setLogo(String value) {
		this.Logo = value;
	}
	public String getVersionCode() {
		return VersionCode;
	}
	public void setVersionCode(String value) {
		this.VersionCode = value;
	}
	public String getVersionName() {
		return VersionName;
	}
	public void setVersionName(String value) {
		this.VersionName = value;
	}
	public String getDownloadUrl() {
		return DownloadUrl;
	}
	public void setDownloadUrl(String value) {
		this.DownloadUrl = value;
	}
	public String getFrameType() {
		return FrameType;
	}
	public void setFrameType(String value) {
		this.FrameType = value;
	}
	public String getTemplate() {
		return Template;
	}
	public void setTemplate(String value) {
		this.Template = value;
	}
	public List<Module> getModule() {
		return Module;
	}
	public void setModule(List<Module> value) {
		this.Module = value;
	}
	public List<TcolumnList> getColumns() {
		return Columns;
	}
	public void setColumns(List<TcolumnList> value) {
		this.Columns = value;
	}
	@Override
	public String toString() {
		// toString covers ten strings and both lists but leaves out WebUrl, ServerPath, ImagePath,
		// API, AgentName and AboutUsInfo. Module elements print through their own toString, while
		// TcolumnList has none, so columns print as class name and hash.
		return "AppConfigInfo [Id=" + Id + ", CompanyName=" + CompanyName
				+ ", Icon=" + Icon + ", Background=" + Background + ", Logo="
				+ Logo + ", VersionCode=" + VersionCode + ", VersionName="
				+ VersionName + ", DownloadUrl=" + DownloadUrl
				+ ", FrameType=" + FrameType + ", Template=" + Template
				+ ", Module=" + Module + ", Columns=" + Columns + "]";
	}
	
}
