/*
 * Reads a C source file and turns its pin configuration array into a map from pin name to the
 * macro names OR-ed into that pin's setting. parseCCode reads the whole file, getConfigs cuts out
 * the body of the first ioport_pin_cfg_t data array, extractValues splits it into per-pin brace
 * groups, and getPinMap builds the map with getPinName and getMacros. A failed read or a thrown
 * parse error is logged and yields an empty result.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.IOException;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Parse C code to collect pin configuration data
 */
public final class PinDataParser {
	private static final String PIN_CONFIG_START = "const ioport_pin_cfg_t";
	private static final String PIN_CONFIG_DATA = "_data[]";
	private static final String LEFT_CURLY_BRACKET = "{";
	private static final String SEMICOLON = ";";
	private static final String PIN = ".pin";
	private static final String PIN_CFG = ".pin_cfg";
	/**
	 * Escaped because String.split takes a regex and a bare pipe would match the empty string.
	 */
	private static final String MACRO_SEPARATOR = "\\|";
	/**
	 * Regex alternation that strips '=', the word uint32_t and every parenthesis.
	 */
	private static final String MACRO_REMOVAL_PATTERN = "=|(uint32_t)|[()]";

	private PinDataParser() {

	}

	/**
	 * Parse from code (pins data)
	 */
	public static Map<String, List<String>> parseCCode(String filePath) {
		try {
			// Decodes with the platform default charset.
			String data = new String(Files.readAllBytes(Paths.get(filePath)));
			List<String> configList = getConfigs(data);
			return getPinMap(configList);
		} catch (IOException e) {
			PinConfiguratorUtil.logException(e);
		}
		return new HashMap<>();
	}

	private static LinkedHashMap<String, List<String>> getPinMap(List<String> configList) {
		LinkedHashMap<String, List<String>> pinMap = new LinkedHashMap<>();
		for (String config : configList) {
			String pinName = getPinName(config);
			List<String> macros = getMacros(config);
			// Entries sharing a pin name append to one list, and the LinkedHashMap keeps
			// first-seen order.
			pinMap.computeIfAbsent(pinName, k -> new ArrayList<>()).addAll(macros);
		}
		return pinMap;
	}

	private static List<String> getMacros(String config) {
		List<String> macros = new ArrayList<>();
		int start = config.indexOf(PIN_CFG);
		// Everything after ".pin_cfg" is taken, e.g. "= ((uint32_t) IOPORT_CFG_A | (uint32_t)
		// IOPORT_CFG_B)" becomes "IOPORT_CFG_A" and "IOPORT_CFG_B" after stripping, splitting and
		// trimming.
		String macrosStr = config.substring(start + PIN_CFG.length());
		macrosStr = macrosStr.replaceAll(MACRO_REMOVAL_PATTERN, "");
		String[] macroArray = macrosStr.split(MACRO_SEPARATOR);
		for (String macro : macroArray) {
			macros.add(macro.trim());
		}
		return macros;
	}

	private static String getPinName(String config) {
		// Relies on the first ".pin" being the pin field, which it is when ".pin" comes before
		// ".pin_cfg"; the name ends at the next comma.
		int start = config.indexOf(PIN) + PIN.length();
		int end = config.indexOf(",", start);
		String name = config.substring(start, end).trim();
		return name.replaceAll(MACRO_REMOVAL_PATTERN, "").trim();
	}

	private static List<String> getConfigs(String content) {
		try {
			int statingConfigDataIndex = content.indexOf(PIN_CONFIG_START);
			if (statingConfigDataIndex == -1) {
				return Collections.emptyList();
			}

			int endingConfigDataIndex = content.indexOf(PIN_CONFIG_DATA) + PIN_CONFIG_DATA.length();
			String firstStatement = content.substring(statingConfigDataIndex, endingConfigDataIndex);
			int configIndex = content.indexOf(firstStatement);
			int statingConfigIndex = content.indexOf(LEFT_CURLY_BRACKET, configIndex) + 1;
			// Stopping one character before the first semicolon drops the array's closing brace.
			int endingConfigIndex = content.indexOf(SEMICOLON, configIndex) - 1;
			String configsContent = content.substring(statingConfigIndex, endingConfigIndex);
			return extractValues(configsContent);
		} catch (Exception e) {
			PinConfiguratorUtil.logException(e);
		}
		return Collections.emptyList();
	}

	private static List<String> extractValues(String input) {
		List<String> values = new ArrayList<>();
		// Captures each '{' up to the next '}', so only the innermost groups are returned, without
		// their braces.
		Pattern pattern = Pattern.compile("\\{([^}]*)\\}");
		Matcher matcher = pattern.matcher(input);

		while (matcher.find()) {
			String match = matcher.group(1);
			values.add(match);
		}
		return values;
	}
}
