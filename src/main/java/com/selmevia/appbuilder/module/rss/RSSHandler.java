/*
 * Builds an RSSFeed from an RSS document through SAX callbacks. startElement picks, by local name,
 * which item field the following text belongs to. characters appends that text to the current
 * RSSItem, and the end of each item element adds it to the feed. Channel text before the first
 * item lands in the RSSItem made at startDocument, and an image element copies that title and date
 * to the feed.
 */
package com.selmevia.appbuilder.module.rss;

import org.xml.sax.Attributes;
import org.xml.sax.SAXException;
import org.xml.sax.helpers.DefaultHandler;

public class RSSHandler extends DefaultHandler {
	RSSFeed _feed;
	RSSItem _item;
	String _lastElementName = "";
	boolean bFoundChannel = false;

	final int RSS_TITLE = 1;
	final int RSS_LINK = 2;
	final int RSS_DESCRIPTION = 3;
	final int RSS_CATEGORY = 4;
	final int RSS_PUBDATE = 5;
	final int RSS_AUTHOR = 6;

	int depth = 0;
	/**
	 * Holds one of the RSS_ constants, or 0 when text is dropped; channel and unrecognised
	 * elements reset it to 0.
	 */
	int currentstate = 0;

	public RSSFeed getFeed() {
		return this._feed;
	}

	@Override
	public void startDocument() throws SAXException {
		this._feed = new RSSFeed();
		this._item = new RSSItem();
	}

	@Override
	public void endDocument() throws SAXException {
	}

	@Override
	public void startElement(String namespaceURI, String localName, String qName, Attributes atts) throws SAXException {
		depth++;
		if (localName.equals("channel")) {
			currentstate = 0;
			return;
		}
		if (localName.equals("image")) {
			_feed.setTitle(_item.getTitle());
			_feed.setPubDate(_item.getPubDate());
		}
		if (localName.equals("item")) {
			_item = new RSSItem();
		} else if (localName.equals("title")) {
			currentstate = RSS_TITLE;
		} else if (localName.equals("description")) {
			currentstate = RSS_DESCRIPTION;
		} else if (localName.equals("link")) {
			currentstate = RSS_LINK;
		} else if (localName.equals("category")) {
			currentstate = RSS_CATEGORY;
		} else if (localName.equals("pubDate")) {
			currentstate = RSS_PUBDATE;
		} else if (localName.equals("author")) {
			currentstate = RSS_AUTHOR;
		} else {
			currentstate = 0;
		}
	}

	@Override
	public void endElement(String namespaceURI, String localName, String qName) throws SAXException {
		depth--;
		if (localName.equals("item")) {
			_feed.addItem(_item);
			return;
		}
	}

	@Override
	public void characters(char ch[], int start, int length) {
		String theString = new String(ch, start, length);
		switch (currentstate) {
		case RSS_TITLE:
			// Appending rather than replacing is needed because a SAX parser may deliver one text
			// node in several chunks.
			_item.setTitle(_item.getTitle() + theString);
			break;
		case RSS_LINK:
			_item.setLink(_item.getLink() + theString);
			break;
		case RSS_DESCRIPTION:
			_item.setDescription(_item.getDescription() + theString);
			break;
		case RSS_CATEGORY:
			_item.setCategory(_item.getCategory() + theString);
			break;
		case RSS_PUBDATE:
			_item.setPubDate(_item.getPubDate() + theString);
			break;
		case RSS_AUTHOR:
			_item.setAuthor(_item.getAuthor() + theString);
			break;
		default:
			currentstate = 0;
			break;
		}
	}
}
