package com.velrator.tools.smartbrowser.internal.rssreader;

/**
 * Constants for RSS reading and notification
 * 
 */
public class RssConstants {
	/** URL structure for renesasnews rss feed */
	public static final String RENESASNEWS_SITE_STRUCTURE = "%s%s/VelratorNews/rss.xml";
	/** URL structure for communitynews rss feed */
	public static final String COMMUNITYNEWS_SITE_STRUCTURE =
			"%s%s/CommunityNews/%s/rss.xml";
	/**
	 * Common rss for tooltopics with e2studio content
	 */
	public static final String TOOLTOPICS_SITE_STRUCTURE_COMMON =
			"%s%s/ToolNews/Common/rss.xml";
	/*
	 * Tool News for e2s/Common.
	 */
	public static final String TOOLTOPICS_SITE_STRUCTURE_E2S_COMMON =
			"%s%s/ToolNews/e2s/Common/rss.xml";
	/**
	 * Rss for tooltopics with e2studio content for mcu
	 */
	public static final String TOOLTOPICS_SITE_STRUCTURE_DEVICE_SPECIFIC =
			"%s%s/ToolNews/e2s/%s/rss.xml";

	/** Number of days a topic is valid */
	public static final int VALID_DAY = 15;

	/** Category identifier for Tool Topics */
	public static final String CATEGORIY_ID_TOOLTOPICS =
			"com.velrator.tools.smartbrowser.category.tooltopics";
	/** Category identifier for Community News */
	public static final String CATEGORIY_ID_COMMUNITYNEWS =
			"com.velrator.tools.smartbrowser.category.communitynews";
	/** Category identifier for Velrator News */
	public static final String CATEGORIY_ID_RENESASNEWS =
			"com.velrator.tools.smartbrowser.category.renesasnews";

	/** Action identifier for Open */
	public static final String ACTION_ID_OPEN =
			"com.velrator.tools.smartbrowser.action.open";

	/**
	 * It is prohibited to create the instance of this class
	 */
	private RssConstants() {
		// Each site structure takes format arguments in slot order: two for the common patterns,
		// three for community news and device-specific tool news, where the third names the folder
		// before rss.xml. For example, formatting TOOLTOPICS_SITE_STRUCTURE_COMMON with "a" and
		// "b" gives "ab/ToolNews/Common/rss.xml".
		super();
	}
}
