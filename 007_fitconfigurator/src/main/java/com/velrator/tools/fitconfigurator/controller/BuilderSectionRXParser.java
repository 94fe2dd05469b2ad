/*
 * Converts the linker section option string, a comma-joined list of names/address entries, to
 * BuilderSection objects and back.
 */
package com.velrator.tools.fitconfigurator.controller;

import java.util.ArrayList;
import java.util.List;

public class BuilderSectionRXParser {
	private BuilderSectionRXParser(){}
	/**
	 * Splits at the first slash and then at the first comma after it: the text before that comma
	 * is the address, and the rest starts the next entry. For A,B/0x100,C/0x200 this yields A,B at
	 * 0x100 and C at 0x200. Entries with an empty name list or address are dropped, and remaining
	 * text without a slash ends parsing.
	 */
	public static List<BuilderSection> readSection(String rawSections) {
		
		List<BuilderSection> builderSections = new ArrayList<>();
		if(rawSections == null || rawSections.isEmpty())
		{
			return builderSections;
		}
		String[] splitedSections = rawSections.split("/",2);
		while(splitedSections.length == 2)
		{
			String sections = splitedSections[0];
			// splited address in case 0x12345,next0x....
			String[] splitedAddress = splitedSections[1].split(",",2);
			String address = splitedAddress[0];
			if (!sections.isEmpty() && !address.isEmpty()) {
				builderSections.add(new BuilderSection(sections,address));
			}

			//end section
			if( splitedAddress.length == 1)
			{
				break;
			}
			rawSections = splitedAddress[1];
			splitedSections = rawSections.split("/",2);									
		}	
		return builderSections;
	}

	public static String writeSection(List<BuilderSection> builderSections) {
		StringBuilder ret = new StringBuilder();
		if(builderSections == null || builderSections.isEmpty())
		{
			return ret.toString();
		}
		// Join as sections/address entries separated by commas
		for(BuilderSection builderSection: builderSections)
		{
			ret.append(builderSection.getSection());
			ret.append("/");
			ret.append(builderSection.getAddress());
			ret.append(",");
		}
		// Drops the final comma, so the example above comes back unchanged.
		return ret.substring(0, ret.length() - 1);
	}
}
