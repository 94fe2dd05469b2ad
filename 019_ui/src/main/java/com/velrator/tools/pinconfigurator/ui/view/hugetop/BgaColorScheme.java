/*
 * Gathers named JavaFX colours and three int constants as static fields for shared use. Each
 * colour is parsed from a hex web string once, when the class is initialised. Because every member
 * is static and the constructor is private, the class is never instantiated.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import javafx.scene.paint.Color;

/**
 * color scheme for BGA
 */
public class BgaColorScheme {
	public static final Color BLACK = Color.web("#000000");
	public static final Color GRAY = Color.web("#cccccc"); // port
	public static final Color BLUE = Color.web("#8ab6d0"); // direction
	public static final Color RED = Color.web("#ff0000"); // pin_number
	public static final Color LIGHT_GRAY = Color.web("#f2eeee");
	public static final Color LIGHT_BLUE = Color.web("#c1d8e6");
	public static final Color LIGHT_GREEN = Color.web("#a1eaa1");
	public static final Color LIGHT_RED = Color.web("#ff9a88");
	public static final Color LIGHT_YELLOW = Color.web("#ffff66"); //selected
	public static final Color DARK_GRAY = Color.web("#666666"); // body
	public static final Color SYSTEM = Color.web("#f2f2f2");    // background
	public static final Color WHITE = Color.web("#ffffff");

	public static final int NONE = 0;
	public static final int LINES = 4;
	public static final int CIRCLE = 2;

	private BgaColorScheme() {
	}

}
