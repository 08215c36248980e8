/*
 * Holds six text fields for one feed entry. Every field starts as an empty string, so a getter
 * returns "" rather than null until a setter supplies a value. Each setter replaces the whole
 * value, so appending text means reading the current value, concatenating, and setting the result.
 */
package com.selmevia.appbuilder.module.rss;

/**
 * 一条RSS条目。字段初始为空串，RSSHandler按段追加文本。
 */
public class RSSItem {
	private String title = "";
	private String link = "";
	private String description = "";
	private String category = "";
	private String pubDate = "";
	private String author = "";

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	public String getLink() {
		return link;
	}

	public void setLink(String link) {
		this.link = link;
	}

	public String getDescription() {
		return description;
	}

	public void setDescription(String description) {
		this.description = description;
	}

	public String getCategory() {
		return category;
	}

	public void setCategory(String category) {
		this.category = category;
	}

	public String getPubDate() {
		return pubDate;
	}

	public void setPubDate(String pubDate) {
		this.pubDate = pubDate;
	}

	public String getAuthor() {
		return author;
	}

	public void setAuthor(String author) {
		this.author = author;
	}
}
