/*
 * A mutable record describing one manual entry: its name, bookmark, caption, module, appearance
 * time and search key, plus optional page, y coordinate, bit table caption, secret bookmark and
 * position values. It is built through one of two constructors and then read or changed through
 * plain getters and setters. getSearchString is the only derived value: it joins the name and
 * module into one label.
 */
package com.velrator.tools.smartmanual.model;

public class ManualInfo {

	private String name;

	private String bookmark;

	private String caption;

	private String module;

	private int appearanceTime;

	private String searchKey;

	private int page;

	private int yCoordinate;

	private String bitTableCaption;

	private String secretBookmark;

	private int position; 
	
	
	/**
	 * Short form: page, yCoordinate and position stay 0, and bitTableCaption and secretBookmark
	 * stay null. Here appearanceTime comes before module, while the full constructor takes module
	 * first, so check the argument order when switching between the two.
	 */
	public ManualInfo(String name, String bookmark, String caption, int appearanceTime, String module, String searchKey){
		
		this.name = name;
		this.bookmark = bookmark;
		this.caption = caption;
		this.appearanceTime = appearanceTime;
		this.module = module;
		this.searchKey = searchKey;
	}
	
	/**
	 * Full form that sets all eleven fields; super() only runs the Object constructor.
	 */
	public ManualInfo(String name, String bookmark, String caption, String module, int appearanceTime, String searchKey,
			int page, int yCoordinate, String bitTableCaption, String secretBookmark, int position) {
		super();
		this.name = name;
		this.bookmark = bookmark;
		this.caption = caption;
		this.module = module;
		this.appearanceTime = appearanceTime;
		this.searchKey = searchKey;
		this.page = page;
		this.yCoordinate = yCoordinate;
		this.bitTableCaption = bitTableCaption;
		this.secretBookmark = secretBookmark;
		this.position = position;
	}

	public String getName() {
		return this.name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public String getBookmark() {
		return this.bookmark;
	}

	public void setBookmark(String bookmark) {
		this.bookmark = bookmark;
	}

	public String getCaption() {
		return this.caption;
	}

	public void setCaption(String caption) {
		this.caption = caption;
	}

	public String getModule() {
		return this.module;
	}

	public void setModule(String module) {
		this.module = module;
	}

	public int getAppearanceTime() {
		return this.appearanceTime;
	}

	public void setAppearanceTime(int appearanceTime) {
		this.appearanceTime = appearanceTime;
	}

	public String getSearchKey() {
		return this.searchKey;
	}

	public void setSearchKey(String searchKey) {
		this.searchKey = searchKey;
	}

	public int getPage() {
		return this.page;
	}

	public void setPage(int page) {
		this.page = page;
	}

	public int getyCoordinate() {
		return this.yCoordinate;
	}

	public void setyCoordinate(int yCoordinate) {
		this.yCoordinate = yCoordinate;
	}

	public String getBitTableCaption() {
		return this.bitTableCaption;
	}

	public void setBitTableCaption(String bitTableCaption) {
		this.bitTableCaption = bitTableCaption;
	}

	public String getSecretBookmark() {
		return this.secretBookmark;
	}

	public void setSecretBookmark(String secretBookmark) {
		this.secretBookmark = secretBookmark;
	}

	public int getPosition() {
		return this.position;
	}

	public void setPosition(int position) {
		this.position = position;
	}
	
	/**
	 * Returns the name alone when module is empty, else the name followed by the module in
	 * parentheses: name "ADC" and module "A/D" give "ADC (A/D)". module must not be null, since
	 * isEmpty is called on it directly; a null name becomes "null" when a module is appended.
	 */
	public String getSearchString() {
		String searchString = this.name;
		if (!module.isEmpty()) {
			searchString += " (" + module + ")";
		} 
		return searchString;
	}
}
