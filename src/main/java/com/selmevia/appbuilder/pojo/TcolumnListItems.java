/*
 * Holds one leaf entry of a column with the same eight strings as TcolumnList but no child list,
 * so the tree stops at this level. It is Serializable so it can be written out inside a serialized
 * TcolumnList.
 */
package com.selmevia.appbuilder.pojo;

import java.io.Serializable;

public class TcolumnListItems implements Serializable {
	/**
	 * Keep this serialVersionUID unchanged while the fields stay compatible, or streams written
	 * earlier will be rejected.
	 */
	private static final long serialVersionUID = -752427169584448825L;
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

	@Override
	public String toString() {
		// toString prints all eight fields, which gives these items a readable form that their
		// parent TcolumnList, lacking its own toString, does not have.
		return "TcolumnListItems [Id=" + Id + ", PId=" + PId + ", PicName="
				+ PicName + ", Name=" + Name + ", Type=" + Type + ", OrderId="
				+ OrderId + ", Memo=" + Memo + ", Baoliu=" + Baoliu + "]";
	}

}
