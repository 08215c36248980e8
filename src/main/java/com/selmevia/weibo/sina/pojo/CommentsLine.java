/*
 * Holds a list of PingLun under the comments property, null until setComments is called.
 */
package com.selmevia.weibo.sina.pojo;

import java.util.List;

public class CommentsLine {
	private List<PingLun>comments;

	public List<PingLun> getComments() {
		return comments;
	}

	public void setComments(List<PingLun> comments) {
		this.comments = comments;
	}
	
}
