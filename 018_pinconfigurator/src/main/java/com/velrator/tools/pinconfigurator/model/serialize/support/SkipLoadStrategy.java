/*
 * Loads settings from an XML node without overwriting what the model already holds. Pin
 * configurations whose name already exists are skipped, and a global property is loaded only when
 * it is absent or empty. The set of known names is rebuilt only when a different wrapper is
 * passed. It then grows as configurations are accepted, so repeated loads into one wrapper also
 * skip names added by earlier calls.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.model.setting.FuncPropertySetting;

import java.util.Collections;
import java.util.HashSet;
import java.util.Objects;
import java.util.Set;

import org.w3c.dom.Element;
import org.w3c.dom.Node;

public class SkipLoadStrategy extends LoadStrategy {

	protected Set<String> existingNames = new HashSet<>();
	protected ModelWrapper modelWrapper;

	@Override
	public Set<String> load(Node node, ModelWrapper modelWrapper) {
		// Objects.equals also covers the first call, when the stored wrapper is still null.
		if (!Objects.equals(this.modelWrapper, modelWrapper)) {
			existingNames.clear();
			modelWrapper.getPinConfigSet().getPinConfigs().stream().map(PinConfig::getName).forEach(existingNames::add);
			this.modelWrapper = modelWrapper;
		}
		return super.load(node, modelWrapper);
	}

	@Override
	protected boolean isLoadingProperty(String id, ModelWrapper modelWrapper) {
		// A property that already has a non-empty value is kept; missing or empty ones are loaded
		// from the node.
		FuncPropertySetting setting = modelWrapper.getPinConfigSet().globalProperties().get(id);
		if (setting != null && !setting.getValue().isEmpty()) {
			return false;
		}
		return true;
	}

	@Override
	protected Set<String> processConfigurations(Element root, ModelWrapper modelWrapper) {
		String name = getAttribute(root, "name");
		if (existingNames.contains(name)) {
			return Collections.emptySet();
		}
		// Recording the name before delegating means a second element with the same name in the
		// same document is skipped.
		existingNames.add(name);
		return super.processConfigurations(root, modelWrapper);
	}

}
