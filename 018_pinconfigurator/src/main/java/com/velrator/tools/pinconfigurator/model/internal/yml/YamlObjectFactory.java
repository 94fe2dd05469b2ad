/*
 * Holds one set of dump options (two-space indent, pretty flow, block style by default) and one
 * YamlRepresenter built from them. Every Yaml it creates shares that representer.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.Yaml;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Yaml Object Factory
 *
 */
public class YamlObjectFactory {

	private static final int INDENT = 2;
	private DumperOptions options;
	private Representer representer;

	public YamlObjectFactory() {
		options = new DumperOptions();
		options.setIndent(INDENT);
		options.setPrettyFlow(true);
		options.setDefaultFlowStyle(DumperOptions.FlowStyle.BLOCK);

		representer = new YamlRepresenter(options);
	}

	public Yaml createYaml() {
		return new Yaml(representer);
	}
}
