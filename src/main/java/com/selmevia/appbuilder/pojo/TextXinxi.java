/*
 * Bundles a Name, a list of TestXinxiList entries, one CataLogModel and one PagerInfo in one
 * object, all stored by reference and returned as set. Unlike the other list holders here, it
 * defines no toString and is not Serializable.
 */
package com.selmevia.appbuilder.pojo;

import java.util.List;

public class TextXinxi {
	private String Name;
	private List<TestXinxiList> List;
	
	private CataLogModel cataLogModel;
	
	private PagerInfo PagerInfo;
	
	
	
	
	public PagerInfo getPagerInfo() {
		return PagerInfo;
	}

	public void setPagerInfo(PagerInfo pagerInfo) {
		PagerInfo = pagerInfo;
	}

	public CataLogModel getCataLogModel() {
		return cataLogModel;
	}

	public void setCataLogModel(CataLogModel cataLogModel) {
		this.cataLogModel = cataLogModel;
	}

	public String getName() {
        return Name;
    }

    public void setName(String value) {
        this.Name = value;
    }

    public List<TestXinxiList> getList() {
        return List;
    }

    public void setList(List<TestXinxiList> value) {
        this.List = value;
    }

}
