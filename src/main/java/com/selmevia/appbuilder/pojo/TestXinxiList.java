/*
 * Represents one listed entry as ten strings plus a list of ContentList items. TextXinxi holds a
 * list of these alongside a CataLogModel and a PagerInfo. Accessors store and return values
 * unchanged, so the content list is shared with whoever set it.
 */
package com.selmevia.appbuilder.pojo;

import java.io.Serializable;
import java.util.List;

public class TestXinxiList implements Serializable{
	/**
	 * An explicit serialVersionUID keeps serialized forms readable across compatible field
	 * changes.
	 */
	private static final long serialVersionUID = -7788347043582915454L;
	private String Id;
	private String CatId;
	private String OrderId;
	private String Title;
	private String TitlePic;
	/**
	 * PublishDate is kept as a string, so ordering by date depends on its text format.
	 */
	private String PublishDate;
	private String Type;
	private String Memo;
	private String Keyword;
	private String Baoliu1;
	/**
	 * The field ContentList has the same name as its element type; setContentList assigns it
	 * without this. because the parameter is spelled contentList.
	 */
	private List<ContentList> ContentList;
	
	

    @Override
	public String toString() {
		// toString prints the ten string fields but not ContentList, so printed entries show no
		// content items.
		return "TestXinxiList [Id=" + Id + ", CatId=" + CatId + ", OrderId="
				+ OrderId + ", Title=" + Title + ", TitlePic=" + TitlePic
				+ ", PublishDate=" + PublishDate + ", Type=" + Type + ", Memo="
				+ Memo + ", Keyword=" + Keyword + ", Baoliu1=" + Baoliu1 + "]";
	}

	public String getId() {
        return Id;
    }

    public void setId(String value) {
        this.Id = value;
    }


    public List<ContentList> getContentList() {
		return ContentList;
	}

	public void setContentList(List<ContentList> contentList) {
		ContentList = contentList;
	}

	public String getCatId() {
        return CatId;
    }

    public void setCatId(String value) {
        this.CatId = value;
    }

    public String getOrderId() {
        return OrderId;
    }

    public void setOrderId(String value) {
        this.OrderId = value;
    }

    public String getTitle() {
        return Title;
    }

    public void setTitle(String value) {
        this.Title = value;
    }

    public String getTitlePic() {
        return TitlePic;
    }

    public void setTitlePic(String value) {
        this.TitlePic = value;
    }

    public String getPublishDate() {
        return PublishDate;
    }

    public void setPublishDate(String value) {
        this.PublishDate = value;
    }

    public String getType() {
        return Type;
    }

    public void setType(String value) {
        this.Type = value;
    }

    public String getMemo() {
        return Memo;
    }

    public void setMemo(String value) {
        this.Memo = value;
    }

    public String getKeyword() {
        return Keyword;
    }

    public void setKeyword(String value) {
        this.Keyword = value;
    }

    public String getBaoliu1() {
        return Baoliu1;
    }

    public void setBaoliu1(String value) {
        this.Baoliu1 = value;
    }
}
