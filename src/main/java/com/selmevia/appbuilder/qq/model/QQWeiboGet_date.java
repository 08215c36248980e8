/*
 * Holds three Integer values and a list of QQWeiboGet_date_info items, each with a plain getter
 * and setter. There are no checks, so any field may be null, and setInfo keeps the given list
 * reference as is.
 */
package com.selmevia.appbuilder.qq.model;

import java.util.List;

public class QQWeiboGet_date {

	private Integer hasnext;
	private Integer timestamp;
	private Integer totalnum;
	private List<QQWeiboGet_date_info> info;

	
	public Integer getHasnext() {
		return hasnext;
	}
	public void setHasnext(Integer hasnext) {
		this.hasnext = hasnext;
	}
	public Integer getTimestamp() {
		return timestamp;
	}
	public void setTimestamp(Integer timestamp) {
		this.timestamp = timestamp;
	}
	public Integer getTotalnum() {
		return totalnum;
	}
	public void setTotalnum(Integer totalnum) {
		this.totalnum = totalnum;
	}
	public List<QQWeiboGet_date_info> getInfo() {
		return info;
	}
	public void setInfo(List<QQWeiboGet_date_info> info) {
		this.info = info;
	}
	
	
}
