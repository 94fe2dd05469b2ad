/*
 * Value pair built once in the constructor and only read through its getters; neither field
 * changes afterwards.
 */
package com.velrator.tools.pinconfigurator.ui.view.hugetop;

/**
 * One function a BGA pin can be set to: its display name and the function id; a null id means
 * "not assigned".
 */
public class Option {

	private final String name;

	private final String id;

	public Option(String name, String id) {
		this.name = name;
		this.id = id;
	}

	public String getName() {
		return name;
	}

	public String getId() {
		return id;
	}
}
