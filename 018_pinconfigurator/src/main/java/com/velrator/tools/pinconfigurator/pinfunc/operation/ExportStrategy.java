/*
 * Narrows the inherited XML save: only the chosen pin configs are written, and symbolic names and
 * comments are written only when requested. Each overridden hook defers to SaveStrategy when its
 * condition holds. Otherwise it returns null for a config, or an empty list for names and
 * comments.
 */
package com.velrator.tools.pinconfigurator.pinfunc.operation;

import com.velrator.tools.pinconfigurator.model.serialize.support.SaveStrategy;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfigurationSetting;

import java.util.Collections;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Set;

import org.w3c.dom.Document;
import org.w3c.dom.Element;

public class ExportStrategy extends SaveStrategy {

	private final Set<PinConfig> pinCfgs;
	private final boolean exportSymName;
	private final boolean exportComment;

	public ExportStrategy(Set<PinConfig> pinCfgs, boolean exportSymName, boolean exportComment) {
		// A null set becomes an empty set, so saveConfig returns null for every pin config.
		// Otherwise the set is copied, so later changes to the caller's set have no effect, and
		// membership depends on PinConfig's equals and hashCode.
		this.pinCfgs = (pinCfgs == null) ? Collections.<PinConfig> emptySet() : new LinkedHashSet<PinConfig>(pinCfgs);
		this.exportSymName = exportSymName;
		this.exportComment = exportComment;
	}

	@Override
	protected Element saveConfig(PinConfig pinCfg, Document doc) {
		if (pinCfgs.contains(pinCfg)) {
			return super.saveConfig(pinCfg, doc);
		} else {
			return null;
		}
	}

	@Override
	protected List<Element> saveSymbolicName(PinConfigurationSetting setting, Document doc) {
		if (exportSymName) {
			return super.saveSymbolicName(setting, doc);
		} else {
			return Collections.emptyList();
		}
	}

	@Override
	protected List<Element> saveComment(PinConfigurationSetting setting, Document doc) {
		if (exportComment) {
			return super.saveComment(setting, doc);
		} else {
			return Collections.emptyList();
		}
	}

}
