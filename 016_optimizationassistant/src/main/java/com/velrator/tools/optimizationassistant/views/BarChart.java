/*
 * A canvas that paints a list of bars filled through clear, setDeviceRomSize and add. These
 * methods only change state and do not redraw, so their changes show at the next paint. Each bar's
 * fill color comes from ColorManager by the bar's color index.
 */
package com.velrator.tools.optimizationassistant.views;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.GC;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Canvas;
import org.eclipse.swt.widgets.Composite;

/**
 * Horizontal bar chart of the ROM sizes (KiB) of the compared configurations, one bar a row in the
 * configuration's color, scaled against the device ROM size, which is drawn as a line.
 */
public class BarChart extends Canvas {
	private static final int ROW_HEIGHT = 22;
	private static final int MARGIN = 6;
	private static final int NAME_WIDTH = 160;
	private static final int VALUE_WIDTH = 110;

	private static class Bar {
		int colorIndex;
		String name;
		double kib;
	}

	private final List<Bar> bars = new ArrayList<>();

	// device ROM size in KiB; zero or less is unknown
	private double deviceRomSize;

	public BarChart(Composite parent, int style) {
		// Double buffering is added to any style given, since every paint redraws the whole chart.
		super(parent, style | SWT.DOUBLE_BUFFERED);
		setBackground(getDisplay().getSystemColor(SWT.COLOR_WHITE));
		addPaintListener(e -> paint(e.gc));
	}

	public void clear() {
		bars.clear();
		deviceRomSize = 0;
	}

	public void setDeviceRomSize(double kib) {
		deviceRomSize = kib;
	}

	public void add(int colorIndex, String name, double kib) {
		Bar bar = new Bar();
		bar.colorIndex = colorIndex;
		bar.name = name;
		bar.kib = kib;
		bars.add(bar);
	}

	@Override
	public Point computeSize(int wHint, int hHint, boolean changed) {
		int width = wHint == SWT.DEFAULT ? NAME_WIDTH + VALUE_WIDTH + 300 : wHint;
		// The default height is one header row plus one row per bar (at least one), plus top and
		// bottom margins, e.g. 3 bars give 4 × 22 + 12 = 100 pixels.
		int height = hHint == SWT.DEFAULT ? (Math.max(bars.size(), 1) + 1) * ROW_HEIGHT + 2 * MARGIN : hHint;
		return new Point(width, height);
	}

	private void paint(GC gc) {
		int width = getClientArea().width;
		// This is the width left for bars after the name and value columns, never below 10 pixels,
		// so a narrow canvas still draws.
		int barArea = Math.max(width - NAME_WIDTH - VALUE_WIDTH - 2 * MARGIN, 10);
		// The scale covers both the device size and the largest bar, so no bar runs past the bar
		// area.
		double max = deviceRomSize;
		for (Bar bar : bars) {
			max = Math.max(max, bar.kib);
		}
		int y = MARGIN;
		String header = deviceRomSize > 0 ? String.format(Messages.BarChart_0, deviceRomSize) : Messages.BarChart_1;
		gc.drawString(header, MARGIN, y, true);
		y += ROW_HEIGHT;
		int top = y;
		for (Bar bar : bars) {
			gc.drawString(bar.name, MARGIN, y + 3, true);
			// A bar's length is its share of the maximum, e.g. 300 pixels at 64 KiB with a maximum
			// of 256 KiB gives 75. Negative sizes draw as zero length, and a zero maximum draws no
			// bars.
			int length = max > 0 ? (int) Math.round(barArea * Math.max(bar.kib, 0) / max) : 0;
			gc.setBackground(ColorManager.getInstance().getColor(getDisplay(), bar.colorIndex));
			gc.fillRectangle(NAME_WIDTH, y + 2, length, ROW_HEIGHT - 4);
			gc.drawRectangle(NAME_WIDTH, y + 2, length, ROW_HEIGHT - 4);
			gc.drawString(String.format(Messages.BarChart_2, bar.kib), NAME_WIDTH + length + MARGIN, y + 3, true);
			y += ROW_HEIGHT;
		}
		if (deviceRomSize > 0 && !bars.isEmpty()) {
			// max is at least deviceRomSize, so the red line stays within the bar area; it runs
			// from just above the first bar down past the last row.
			int x = NAME_WIDTH + (int) Math.round(barArea * deviceRomSize / max);
			gc.setForeground(getDisplay().getSystemColor(SWT.COLOR_RED));
			gc.drawLine(x, top - 2, x, y);
		}
	}
}
