/*
 * Static helpers for the YAML export. They hold a shared model wrapper and read settings through
 * it, evaluate an alt's dependencies, and parse a pin-mappings XML file against its schema. They
 * also normalise names into keys and values, and prune strings from nested lists. The wrapper is
 * one static field set by setPinConfigurationSetting, so that call must come before any getter,
 * and a later call replaces it for every caller.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import com.velrator.tools.pinconfigurator.PinConfigurator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependency;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumDependenciesOperator;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;
import com.velrator.tools.pinconfigurator.model.parser.Parser;
import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncComboItemSetting;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.io.File;
import java.net.URL;
import java.util.List;
import java.util.Locale;

import javax.xml.bind.JAXBElement;

/**
 * Yaml Utils
 *
 */
public class YamlUtils {

	private static final String REGEX_DELIMITERS = "[\\s\\-\\\\/:()]+";

	private static ModelWrapper modelWrapper;

	private YamlUtils() {
		// private constructor to prevent instantiation
	}

	public static void setPinConfigurationSetting(Object key) {
		YamlUtils.modelWrapper = PinConfigurator.getInstance(key).getModelWrapper();
	}

	public static ModelWrapper getModelWrapper() {
		return YamlUtils.modelWrapper;
	}

	public static PinConfigurationSetting getPinConfigurationSetting() {
		// Throws NullPointerException if no wrapper has been set yet.
		return modelWrapper.getPinConfigSet();
	}

	public static FuncModelInfo getFuncModelInfo() {
		return modelWrapper.getPinConfigSet().getSelectedPinConfig().getPinfuncModelSetting().getFuncModelInfo();
	}

	/**
	 * Returns the value of the first element whose declared type is Dependencies, or null when
	 * there is none.
	 */
	public static Dependencies extractDependencies(Alt alt) {
		for (JAXBElement<?> element : alt.getRegisterSettingOrConnectionSetRefOrPortConfigSetRef()) {
			if (element.getDeclaredType() == Dependencies.class) {
				return Dependencies.class.cast(element.getValue());
			}
		}
		return null;
	}

	/**
	 * Returns false when the alt has no dependencies or an empty dependency list.
	 */
	public static boolean isShouldHideItem(Alt alt) {
		Dependencies dependencies = YamlUtils.extractDependencies(alt);
		boolean hasDependency = (dependencies != null) && !dependencies.getDependency().isEmpty();
		if (!hasDependency) {
			return false;
		}

		List<Dependency> listDependencies = dependencies.getDependency();
		boolean isSatisfy = false;
		// Example with refs A (unselected) and B (selected): under OR the loop reaches B and
		// returns false, while under any other operator it returns true because A set isSatisfy.
		// Refs with no combo setting are ignored, so if every ref is unknown the result is false.
		for (int i = 0; i < listDependencies.size(); i++) {
			FuncComboItemSetting checkingAlt = YamlUtils.getPinConfigurationSetting().getComboItemSetting(listDependencies.get(i).getAltRef());
			if (checkingAlt == null) {
				continue;
			}

			if (!checkingAlt.isSelected()) {
				isSatisfy = true;
				continue;
			}

			if (dependencies.getOperator() == EnumDependenciesOperator.OR) {
				return false;
			}
		}
		return isSatisfy;
	}

	public static PinMappings jaxbXMLFileToObject(File mappingFile) {
		URL mapperSchemaFile = PinConfiguratorUtil.getResourceFile("/resources/schema/pinmappings.xsd");
		return Parser.parseXml(mappingFile, mapperSchemaFile, PinMappings.class);
	}

	/**
	 * Example: "Mode (A/B)" is lowercased to "mode (a/b)", each delimiter run becomes "_" to give
	 * "mode_a_b_", and stripping the non-alphanumeric ends leaves "mode_a_b".
	 */
	public static String refactorKey(String key) {
		key = key.toLowerCase(Locale.ENGLISH);
		key = key.replaceAll(REGEX_DELIMITERS, "_");
		return key.replaceAll("^[^a-zA-Z0-9]+|[^a-zA-Z0-9]+$", "");
	}

	/**
	 * Unlike refactorKey, this trims only underscores at the ends and collapses repeated
	 * underscores, so other characters survive. For example, "Pull-up." becomes "pull_up.", where
	 * refactorKey would give "pull_up".
	 */
	public static String refactorValue(String value) {
		value = value.toLowerCase(Locale.ENGLISH);
		value = value.replaceAll(REGEX_DELIMITERS, "_");
		value = value.replaceAll("^_+|_+$", "");
		return value.replaceAll("__+", "_");
	}

	/**
	 * Recurses depth-first into every nested list. A list whose first element is a string then has
	 * the given string removed. Lists that start with any other type are left unchanged at their
	 * own level, and the lists must be mutable.
	 */
	@SuppressWarnings("unchecked")
	public static void removeStringFromNestedList(Object object, String stringToRemove) {
		if (!(object instanceof List<?>)) {
			return;
		}

		List<?> list = (List<?>) object;
		for (Object item : list) {
			removeStringFromNestedList(item, stringToRemove);
		}

		if (!list.isEmpty() && list.get(0) instanceof String) {
			List<String> stringList = (List<String>) list;
			// List.remove(Object) drops only the first matching occurrence, so duplicates of the
			// string remain.
			stringList.remove(stringToRemove);
		}
	}
}
