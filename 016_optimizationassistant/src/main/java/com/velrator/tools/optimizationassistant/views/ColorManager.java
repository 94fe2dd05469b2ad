/*
 * A lazily created singleton keeps one SWT Color per palette slot in a map. getColor folds any
 * int, negative ones included, onto a slot and builds that slot's Color on first use or after it
 * was disposed. disposeColors releases every cached Color and empties the map.
 */
package com.velrator.tools.optimizationassistant.views;

import java.util.HashMap;
import java.util.Map;

import org.eclipse.swt.graphics.Color;
import org.eclipse.swt.graphics.RGB;
import org.eclipse.swt.widgets.Display;

/**
 * Hands out the colors that mark the compared configurations (check boxes, bars, table cells).
 * An index past the end of the palette wraps around. Colors are created once and kept until
 * disposeColors.
 */
public class ColorManager {
	// light colors, so that black text stays readable on them
	private static final RGB[] PALETTE = { new RGB(255, 204, 153), new RGB(153, 204, 255), new RGB(204, 255, 153),
			new RGB(255, 153, 204), new RGB(204, 153, 255), new RGB(255, 255, 153), new RGB(153, 255, 230),
			new RGB(230, 200, 170), new RGB(200, 200, 200), new RGB(255, 180, 180) };

	/**
	 * Created by the first getInstance call and shared by every caller after that.
	 */
	private static ColorManager instance;

	private final Map<Integer, Color> colors = new HashMap<>();

	private ColorManager() {
	}

	public static ColorManager getInstance() {
		if (instance == null) {
			instance = new ColorManager();
		}
		return instance;
	}

	public Color getColor(Display display, int index) {
		// floorMod keeps the slot in 0..9 for negative indexes as well: -1 gives 9 and 12 gives 2,
		// whereas -1 % 10 would give -1.
		int i = Math.floorMod(index, PALETTE.length);
		Color c = colors.get(i);
		// A Color disposed elsewhere is replaced rather than handed out again.
		if (c == null || c.isDisposed()) {
			// The display is used only when a color is created here. A cached color is returned
			// whatever display the caller passes.
			c = new Color(display, PALETTE[i]);
			colors.put(i, c);
		}
		return c;
	}

	public void disposeColors() {
		for (Color c : colors.values()) {
			c.dispose();
		}
		// After clearing, the next getColor for any slot builds a new Color.
		colors.clear();
	}
}
