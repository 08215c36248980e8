/*
 * Builds one RSS item row in code: a 16dip title above a horizontal strip with the 8dip date and
 * author, each single-line, black and ellipsized at the end. setData copies an RSSItem's three
 * fields into them.
 */
package com.selmevia.appbuilder.module.rss;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils.TruncateAt;
import android.util.TypedValue;
import android.widget.LinearLayout;
import android.widget.TextView;

class ItemView extends LinearLayout {
	private TextView title = null;
	private TextView pubDate = null;
	private TextView author = null;

	public ItemView(Context context) {
		super(context);
		setOrientation(LinearLayout.VERTICAL);

		title = new TextView(context);
		title.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16f);
		title.setSingleLine(true);
		title.setEllipsize(TruncateAt.END);
		title.setTextColor(Color.BLACK);

		pubDate = new TextView(context);
		pubDate.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
		pubDate.setSingleLine(true);
		pubDate.setEllipsize(TruncateAt.END);
		pubDate.setTextColor(Color.BLACK);

		author = new TextView(context);
		author.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 8f);
		author.setSingleLine(true);
		author.setEllipsize(TruncateAt.END);
		author.setTextColor(Color.BLACK);

		addView(title);
		LinearLayout layout = new LinearLayout(context);
		layout.addView(pubDate);
		layout.addView(author);
		// These values are pixels, not dip, so the gap is physically smaller on denser screens.
		layout.setPadding(0, 8, 0, 8);
		addView(layout);
	}

	public void setData(RSSItem rssitem) {
		title.setText(rssitem.getTitle());
		pubDate.setText(rssitem.getPubDate());
		// The leading space separates the author from the date, which sit side by side with no
		// margin.
		author.setText(" " + rssitem.getAuthor());
	}
}
