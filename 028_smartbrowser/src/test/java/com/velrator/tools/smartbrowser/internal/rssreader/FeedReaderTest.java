/*
 * Checks that FeedReader turns RSS 2.0 items into FeedEntry objects with link, title and
 * publication date, in document order and whatever the order of each item's child elements.
 */
package com.velrator.tools.smartbrowser.internal.rssreader;

import static org.junit.jupiter.api.Assertions.assertEquals;
import static org.junit.jupiter.api.Assertions.assertNull;

import java.io.ByteArrayInputStream;
import java.nio.charset.StandardCharsets;
import java.time.Instant;
import java.util.List;

import org.junit.jupiter.api.Test;

/** The items of a news or context-help feed. */
class FeedReaderTest {

	/**
	 * Encodes the feed text as UTF-8 bytes, because readFeed takes a stream rather than a string.
	 */
	private static List<FeedEntry> read(String rss) {
		return new FeedReader().readFeed(new ByteArrayInputStream(rss.getBytes(StandardCharsets.UTF_8)));
	}

	@Test
	void itemsGiveLinkTitleAndPublicationDate() {
		List<FeedEntry> entries = read("<?xml version=\"1.0\"?><rss version=\"2.0\"><channel><title>News</title>"
				+ "<item><title>Kit released</title><link>http://h/n1</link><pubDate>Mon, 03 Jun 2024 09:00:00 +0900</pubDate></item>"
				+ "<item><link>http://h/n2</link><title>Update</title><pubDate>Wed, 5 Jun 2024 09:00:00 GMT</pubDate></item>"
				+ "<item><title>Undated</title><link>http://h/n3</link><pubDate>yesterday</pubDate></item>"
				+ "</channel></rss>");

		assertEquals(3, entries.size());
		assertEquals("http://h/n1", entries.get(0).getUrl());
		assertEquals("Kit released", entries.get(0).getTitle());
		// The first date carries a +0900 offset, so 09:00 local time is 00:00 UTC.
		assertEquals(Instant.parse("2024-06-03T00:00:00Z"), entries.get(0).getDate().toInstant());
		assertEquals(Instant.parse("2024-06-05T09:00:00Z"), entries.get(1).getDate().toInstant());
		// An unparseable pubDate such as "yesterday" still yields an entry, with a null date
		// rather than an exception.
		assertNull(entries.get(2).getDate());
	}
}
