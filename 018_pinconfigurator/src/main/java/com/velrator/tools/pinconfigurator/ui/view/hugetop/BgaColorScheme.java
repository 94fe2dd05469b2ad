/*
 * Shared constants only: fixed colours parsed once from hex strings, plus three integer codes, all
 * static final, so there is no mutable state or call order to respect.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import javafx.scene.paint.Color;

public class BgaColorScheme {
	/**
	 * Private so the class is never instantiated; members are reached statically.
	 */
	private BgaColorScheme() {
	}
	
	public static final Color BLACK = Color.web("#000000");
	public static final Color GRAY = Color.web("#cccccc");
	public static final Color BLUE = Color.web("#8ab6d0");
	public static final Color RED = Color.web("#ff0000");
	public static final Color LIGHT_GRAY = Color.web("#f2eeee");
	public static final Color LIGHT_BLUE = Color.web("#c1d8e6");
	public static final Color LIGHT_GREEN = Color.web("#a1eaa1");
	public static final Color LIGHT_RED = Color.web("#ff9a88");
	public static final Color LIGHT_YELLOW = Color.web("#ffff66");
	public static final Color DARK_GRAY = Color.web("#666666");
	public static final Color SYSTEM = Color.web("#f2f2f2");
	/**
	 * These three are plain ints with distinct values, not colours.
	 */
	public static final int NONE = 0;
	public static final int CIRCLE = 2;
	public static final int LINES = 4;
}
