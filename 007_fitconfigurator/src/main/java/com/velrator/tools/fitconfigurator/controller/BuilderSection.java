/*
 * Holds one linker option entry: a comma-separated list of section names placed at one address.
 */
package com.velrator.tools.fitconfigurator.controller;

public class BuilderSection {
	private String sections;
	private String address;
	
	public BuilderSection(String sections, String address)
	{
		this.sections = sections;
		this.address = address;
	}
	public String getSection()
	{
		return this.sections;
	}
	public String getAddress()
	{
		return this.address;
	}
	public void setSection(String sections)
	{
		this.sections = sections;
	}
}
