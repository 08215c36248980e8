/*
 * Holds one catalog entry as eight strings: Id, PId, PicName, Name, Type, OrderId, Memo and
 * Baoliu, the same set TcolumnList has without its child list. Every value is stored and returned
 * unchanged. Because OrderId is a string, sorting on it compares text, so "10" sorts before "9"
 * unless it is parsed first.
 */
package com.selmevia.appbuilder.pojo;

public class CataLogModel {

	private String Id;
	private String PId;
	private String PicName;	
	private String Name;
	private String Type;
	private String OrderId;
	private String Memo;
	private String Baoliu;
	public String getId() {
		return Id;
	}
	public void setId(String value) {
		this.Id = value;
	}
	public String getPId() {
		return PId;
	}
	public void setPId(String value) {
		this.PId = value;
	}
	public String getPicName() {
		return PicName;
	}
	public void setPicName(String value) {
		this.PicName = value;
	}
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
	public String getOrderId() {
		return OrderId;
	}
	public void setOrderId(String value) {
		this.OrderId = value;
	}
	public String getMemo() {
		return Memo;
	}
	public void setMemo(String value) {
		this.Memo = value;
	}
	public String getBaoliu() {
		return Baoliu;
	}
	public void setBaoliu(String value) {
		this.Baoliu = value;
	}
}
