/*
 * Plain data holder for an id plus comment and transmit counts, set and read only through its
 * accessors; the counts are boxed Integers and stay null until a setter assigns them.
 */
package com.selmevia.appbuilder.sohu.model;

/**
 * 搜狐微博评论
 */
public class SohoWeiBoPinglun {
	private String id;
	private Integer comments_count;
	private Integer transmit_count;
	public String getId() {
		return id;
	}
	public void setId(String id) {
		this.id = id;
	}
	public Integer getComments_count() {
		return comments_count;
	}
	public void setComments_count(Integer comments_count) {
		this.comments_count = comments_count;
	}
	public Integer getTransmit_count() {
		return transmit_count;
	}
	public void setTransmit_count(Integer transmit_count) {
		this.transmit_count = transmit_count;
	}
}
