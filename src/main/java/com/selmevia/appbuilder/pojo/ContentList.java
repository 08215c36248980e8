/*
 * Carries one content item as six plain strings with no checks; TestXinxiList keeps a list of
 * these.
 */
package com.selmevia.appbuilder.pojo;

public class ContentList {
	private String Id;
	private String Type;
	private String ItemValue;
	private String InfoId;
	private String OrderId;
	private String Memo;

	public String getId() {
		return Id;
	}

	public void setId(String value) {
		this.Id = value;
	}

	public String getType() {
		return Type;
	}

	public void setType(String value) {
		this.Type = value;
	}

	public String getItemValue() {
		return ItemValue;
	}

	public void setItemValue(String value) {
		this.ItemValue = value;
	}

	public String getInfoId() {
		return InfoId;
	}

	public void setInfoId(String value) {
		this.InfoId = value;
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

	@Override
	public String toString() {
		// toString prints all six fields in declaration order. A null field shows as the text
		// null, because string concatenation converts it that way.
		return "ContentList [Id=" + Id + ", Type=" + Type + ", ItemValue="
				+ ItemValue + ", InfoId=" + InfoId + ", OrderId=" + OrderId
				+ ", Memo=" + Memo + "]";
	}
}
