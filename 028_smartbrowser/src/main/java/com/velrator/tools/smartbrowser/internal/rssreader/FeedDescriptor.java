package com.velrator.tools.smartbrowser.internal.rssreader;

/**
 * Class holding information about RSS feeds
 *
 */
public class FeedDescriptor {

	/** Url of the rss feed */
	private String feedUrl;
	/** Identifier of the category associated with the url */
	private String categoryId;

	/**
	 * Constructor
	 *
	 * @param feedUrl the feed url
	 * @param categoryId the category identifier
	 */
	public FeedDescriptor(String feedUrl, String categoryId) {
		// Pairs a feed URL with the category it belongs to. Both are stored exactly as passed,
		// with no null check.
		this.feedUrl = feedUrl;
		this.categoryId = categoryId;
	}

	/**
	 * @return the feedUrl
	 */
	public String getUrl() {
		return feedUrl;
	}

	/**
	 * @return the categoryId
	 */
	public String getCategoryId() {
		return categoryId;
	}
}
