/*
 * Names the two pin setting generation styles a module can use.
 */
package com.velrator.tools.fitconfigurator.controller;

/**
 * How a module's pin settings are generated: TYPEONE rewrites the module's reference header,
 * TYPETWO renders the r_pinset templates.
 */
public enum TemplateType {
	TYPEONE,
	TYPETWO
}
