/*
 * Holds one named, optionally editable property of a component with a style string and a default
 * value. Everything except the parent is fixed at construction. The parent starts null and can
 * only be set by code in this package.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

public class FuncProperty {

	private String id;

	private String name;

	private boolean isEditable;

	private String style;

	private String defaultValue;

	/* a parent node of property, it can be null */
	private PeripheralComponent parent;

	public FuncProperty(String id, String name, boolean isEditable, String style, String defaultValue) {
		this.id = id;
		this.name = name;
		this.isEditable = isEditable;
		this.style = style;
		this.defaultValue = defaultValue;
		this.parent = null;
	}

	public final String getId() {
		return id;
	}

	public final String getName() {
		return name;
	}

	public final boolean isEditable() {
		return isEditable;
	}

	public final String getStyle() {
		return style;
	}

	public String getDefaultValue() {
		return defaultValue;
	}

	/**
	 * Named parent rather than getParent. It returns null until setParent has been called.
	 */
	public final PeripheralComponent parent() {
		return parent;
	}

	void setParent(PeripheralComponent parent) {
		this.parent = parent;
	}
}
