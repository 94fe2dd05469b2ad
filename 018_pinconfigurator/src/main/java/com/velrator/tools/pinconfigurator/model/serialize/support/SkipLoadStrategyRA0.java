/*
 * Extends the skip strategy by repairing the altId attributes of gpio_irq configSetting elements
 * before validation. Every configSetting is first indexed by configurationId. Each one whose altId
 * is not a known combo item and whose id ends in ".gpio_irq" then looks up its port's own
 * configSetting and takes the irq suffix from that altId. It swaps its altId between the enabled
 * form and the irq-specific form, and falls back to the first non-default combo item when that
 * fails.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncComboItem;
import com.velrator.tools.pinconfigurator.pinfunc.model.FuncConfiguration;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;

import java.util.HashMap;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;

public class SkipLoadStrategyRA0 extends SkipLoadStrategy {

	@Override
	protected void validateConfigSettings(Element root, PinConfig pinCfg) {
		FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();
		NodeList configNodes = getElement(root, "configSetting");
		Map<String, Element> configById = new HashMap<>();
		for (int i = 0; i < configNodes.getLength(); i++) {
			Element e = (Element) configNodes.item(i);
			// A later element with the same configurationId replaces an earlier one in the map.
			configById.put(getAttribute(e, "configurationId"), e);
		}
		for (int i = 0; i < configNodes.getLength(); i++) {
			Element configSetting = (Element) configNodes.item(i);
			validateConfigSetting(configSetting, funcModelInfo, configById);
		}
	}

	private void validateConfigSetting(Element configSetting, FuncModelInfo funcModelInfo, Map<String, Element> configById) {
		String altId = getAttribute(configSetting, "altId");
		String configurationId = getAttribute(configSetting, "configurationId");

		// "P1.gpio_irq" matches, but "a.b.gpio_irq" does not, because the part before the suffix
		// may not contain a dot.
		if (funcModelInfo.getComboItem(altId) == null && configurationId.matches("^[^.]+\\.gpio_irq$")) {
			FuncConfiguration funcConfig = funcModelInfo.getConfiguration(configurationId);
			if (funcConfig == null) {
				return;
			}
			String portId = funcConfig.getParentComponent().getId();
			Node node = configById.get(portId);
			if (node == null) {
				return;
			}
			// For portId "P1" and a port altId of "P1.irq.irq3", group 1 is "irq3".
			Pattern irqPattern = Pattern.compile("^" + portId + "\\.irq\\.([^\\.]+)$");
			Matcher matcher = irqPattern.matcher(getAttribute(node, "altId"));
			String newAltId = matcher.matches() ? migrateAltId(portId, altId, matcher.group(1)) : null;
			if (newAltId != null) {
				// Valid
				configSetting.setAttribute("altId", newAltId);
			}
			else {
				// Invalid, use the first non-default item
				FuncComboItem firstItem = funcConfig.getComboItemMap().values()
					.stream().filter(item -> !item.equals(funcConfig.getDefaultItem()))
					.findFirst().orElse(null);
				// The candidate is the first in the map's iteration order; if every item is the
				// default or the map is empty, altId stays unchanged.
				if (firstItem != null) {
					configSetting.setAttribute("altId", firstItem.getId());
				}
			}
		}
	}

	/**
	 * With prefix "P1.gpio_irq.gpio_irq_" and irqId "irq3", "…_enabled" becomes "…_irq3" and
	 * "…_irq3" becomes "…_enabled". Any other value, or a null argument, gives null and triggers
	 * the fallback.
	 */
	private String migrateAltId(String portId, String gpioAltId, String irqId) {
		if (gpioAltId == null || portId == null || irqId == null) {
			return null;
		}
		String prefix = portId + ".gpio_irq.gpio_irq_";
		if (gpioAltId.equals(prefix + "enabled")) {
			return prefix + irqId;
		}
		else if (gpioAltId.equals(prefix + irqId)) {
			return prefix + "enabled";
		}
		else {
			return null;
		}
	}

}
