/*
 * Holds the total count, page count, page size and current page as strings. Arithmetic such as
 * computing an offset needs parsing first, and nothing keeps the four values consistent with each
 * other.
 */
package com.selmevia.appbuilder.pojo;

public class PagerInfo {
	private String TotalCount;
	private String PageCount;
	private String PageSize;
	private String CurrentPage;
	public String getTotalCount() {
		return TotalCount;
	}
	public void setTotalCount(String value) {
		this.TotalCount = value;
	}
	public String getPageCount() {
		return PageCount;
	}
	public void setPageCount(String value) {
		this.PageCount = value;
	}
	public String getPageSize() {
		return PageSize;
	}
	public void setPageSize(String value) {
		this.PageSize = value;
	}
	public String getCurrentPage() {
		return CurrentPage;
	}
	public void setCurrentPage(String value) {
		this.CurrentPage = value;
	}
}
