/*
 * Holds one cell of the grid: a fixed row, column and name, its selectable function options, and
 * observable display state that the controller sets and listens to for redraws. The label starts
 * as the name, the category color as BLUE, the scheme as NONE and the selection as false, while
 * the fill color starts as null. The tooltip is a plain string, so changing it triggers no redraw.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

import javafx.beans.property.SimpleBooleanProperty;
import javafx.beans.property.SimpleIntegerProperty;
import javafx.beans.property.SimpleObjectProperty;
import javafx.beans.property.SimpleStringProperty;
import javafx.scene.paint.Color;

public class Pin {

	private int row;
	private int column;
	private String name;

	/**
	 * Kept in insertion order, which is the order of the menu items; callers get a read-only view.
	 */
	private List<Option> options;

	private SimpleStringProperty label;
	private SimpleObjectProperty<Color> color;
	private SimpleObjectProperty<Color> categoryColor; 
	private SimpleIntegerProperty scheme;
	private SimpleBooleanProperty selected;

	/**
	 * Null until setTooltip is called.
	 */
	private String tooltip;

	public Pin(int row, int column, String name) {
		this.row = row;
		this.column = column;
		this.name = name;

		label = new SimpleStringProperty(name);
		color = new SimpleObjectProperty<Color>();
		categoryColor = new SimpleObjectProperty<Color>(BgaColorScheme.BLUE);
		selected = new SimpleBooleanProperty(false);
		scheme = new SimpleIntegerProperty(BgaColorScheme.NONE);
		options = new ArrayList<Option>();
	}

	public int getRow() {
		return row;
	}

	public int getColumn() {
		return column;
	}

	public String getName() {
		return name;
	}

	public void addOption(String optionName, String optionId) {
		options.add(new Option(optionName, optionId));
	}

	public List<Option> getOptions() {
		return Collections.unmodifiableList(options);
	}

	public SimpleStringProperty getLabel() {
		return label;
	}

	public SimpleObjectProperty<Color> getColor() {
		return color;
	}

	public SimpleObjectProperty<Color> getCategoryColor() {
		return categoryColor;
	}

	public SimpleIntegerProperty getScheme() {
		return scheme;
	}

	public SimpleBooleanProperty getSelected() {
		return selected;
	}

	public String getTooltip() {
		return tooltip;
	}

	public void setTooltip(String tooltip) {
		this.tooltip = tooltip;
	}
}
