/*
 * Describes one column as eight strings plus a List of TcolumnListItems, forming a two-level tree
 * that AppConfigInfo stores under Columns. It is Serializable, so its items travel with it; that
 * works because TcolumnListItems is Serializable and the List implementation in use must be too.
 */
package com.selmevia.appbuilder.pojo;

import java.io.Serializable;
import java.util.List;

public class TcolumnList implements Serializable {
	/**
	 * A fixed serialVersionUID keeps earlier serialized forms readable across compatible field
	 * changes; changing it makes old streams fail to deserialize.
	 */
	private static final long serialVersionUID = 7285454499534641216L;
	private String Id;
	private String PId;
	private String PicName;
	private String Name;
	private String Type;
	private String OrderId;
	private String Memo;
	private String Baoliu;
	private List<TcolumnListItems> List;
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
	public List<TcolumnListItems> getList() {
		return List;
	}
	public void setList(List<TcolumnListItems> value) {
		this.List = value;
	}
}
