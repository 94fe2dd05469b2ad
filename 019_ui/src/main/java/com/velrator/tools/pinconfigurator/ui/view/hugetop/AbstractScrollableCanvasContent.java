/*
 * Base for content drawn onto a JavaFX canvas with a scroll offset and a zoom scale. initialize
 * must be called before draw, because it captures the canvas's graphics context into gc. The
 * setters only store the offsets and scale, which subclasses are left to read when they draw.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import javafx.scene.canvas.Canvas;
import javafx.scene.canvas.GraphicsContext;

/**
 * abstract class
 */
public abstract class AbstractScrollableCanvasContent {

	protected GraphicsContext gc;

	protected double xOffset;
	protected double yOffset;

	protected double scale;
	public abstract double getTopInforHeight();
	public void initialize(final Canvas canvas) {
		gc = canvas.getGraphicsContext2D();
	}

	public void setScale(final double scale) {
		this.scale = scale;
	}

	public void setHorizontalOffset(final double xOffset) {
		this.xOffset = xOffset;
	}

	public void setVerticalOffset(final double yOffset) {
		this.yOffset = yOffset;
	}

	public abstract void draw(double width, double height);

	public abstract double getWidth();

	public abstract double getHeight();
	/**
	 * correction value for zoom to fit
	 */
	public abstract double getZoomFitCorrectionHeight();
}
