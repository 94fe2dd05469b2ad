/*
 * Holds one feed item, filled through setters while a feed is read; the date arrives as text and
 * is parsed here, so callers only ever see a Date or null.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/**
 * One item of an RSS 2.0 feed: its link, title and publication date.
 */
public class FeedEntry {

	/** RFC 822 date of an RSS 2.0 pubDate, e.g. "Tue, 10 Jun 2025 09:00:00 +0900" or "... GMT". */
	private static final String PUB_DATE_FORMAT = "EEE, d MMM yyyy HH:mm:ss z"; //$NON-NLS-1$

	private String url;
	private String title;
	private Date date;

	public String getUrl() {
		return url;
	}

	public void setUrl(String url) {
		this.url = url;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}

	/**
	 * @return the publication date, null when the feed gave none or none that could be read
	 */
	public Date getDate() {
		return date;
	}

	/**
	 * @param pubDate the text of the item's pubDate element
	 */
	public void setDate(String pubDate) {
		// A new formatter is made on each call, since a SimpleDateFormat keeps state while
		// parsing; the English locale lets day and month names such as "Tue" and "Jun" parse
		// whatever the default locale is, and trim drops whitespace around the element text.
		try {
			this.date = new SimpleDateFormat(PUB_DATE_FORMAT, Locale.ENGLISH).parse(pubDate.trim());
		} catch (ParseException e) {
			// This also clears any date set earlier, so an unreadable pubDate never leaves an old
			// value behind.
			this.date = null;
		}
	}
}
