/*
 * Customises SnakeYAML output for the pin model. Sequences whose first element is a string print
 * inline, and a one-element list wrapping a string list is flattened to that inner list and
 * printed inline. All other sequences print as block. The two dictionary properties get snake_case
 * keys, other null bean properties are left out, and Setting, SignalConfiguration and Signal print
 * as single-key maps instead of beans. All remaining beans are tagged as plain maps so no class
 * tag is written.
 */
package com.velrator.tools.pinconfigurator.model.internal.yml;

import java.util.List;
import java.util.Map;
import java.util.Set;

import org.yaml.snakeyaml.DumperOptions;
import org.yaml.snakeyaml.introspector.Property;
import org.yaml.snakeyaml.nodes.MappingNode;
import org.yaml.snakeyaml.nodes.Node;
import org.yaml.snakeyaml.nodes.NodeTuple;
import org.yaml.snakeyaml.nodes.ScalarNode;
import org.yaml.snakeyaml.nodes.Tag;
import org.yaml.snakeyaml.representer.Representer;

/**
 * Yaml Representer
 *
 */
public class YamlRepresenter extends Representer {

	public YamlRepresenter(DumperOptions options) {
		super(options);
	}

	@Override
	protected Node representSequence(Tag tag, Iterable<?> sequence, DumperOptions.FlowStyle flowStyle) {
		if (sequence instanceof List<?> list && !list.isEmpty()) {
			// Example: [["a","b"]] prints as the flow list [a, b] rather than as a nested
			// sequence.
			if (list.get(0) instanceof List && list.size() == 1) {
				List<?> innerList = (List<?>) list.get(0);
				if (!innerList.isEmpty() && innerList.get(0) instanceof String) {
					return super.representSequence(tag, innerList, DumperOptions.FlowStyle.FLOW);
				}
			}
			// Only the first element is checked, so a mixed list that starts with a string is also
			// printed inline.
			if (list.get(0) instanceof String) {
				return super.representSequence(tag, sequence, DumperOptions.FlowStyle.FLOW);
			}
		}
		return super.representSequence(tag, sequence, DumperOptions.FlowStyle.BLOCK);
	}

	@Override
	protected NodeTuple representJavaBeanProperty(Object javaBean, Property property, Object propertyValue, Tag customTag) {
		String newName = null;
		// The renamed properties are written even when their value is null, because the null check
		// below is never reached for them.
		if ("portPinDict".equals(property.getName())) {
			newName = "port_pin_dict";
		} else if ("peripheralChannelDict".equals(property.getName())) {
			newName = "peripheral_channel_dict";
		}

		if (newName != null) {
			NodeTuple tuple = super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
			Node keyNode = tuple.getKeyNode();
			// The new key keeps the original key's start and end marks and scalar style; only the
			// text changes.
			if (keyNode instanceof ScalarNode) {
				keyNode = new ScalarNode(Tag.STR, newName, ((ScalarNode) keyNode).getStartMark(), ((ScalarNode) keyNode).getEndMark(), ((ScalarNode) keyNode).getScalarStyle());
			}
			return new NodeTuple(keyNode, tuple.getValueNode());
		}

		if (propertyValue == null) {
			return null;
		}
		return super.representJavaBeanProperty(javaBean, property, propertyValue, customTag);
	}

	@Override
	protected MappingNode representJavaBean(Set<Property> properties, Object javaBean) {
		if (javaBean instanceof Setting setting) {
			return (MappingNode) representMapping(Tag.MAP, Map.of(setting.getName(), setting.getSettingValues()), DumperOptions.FlowStyle.BLOCK);
		} else if (javaBean instanceof SignalConfiguration signalGroup) {
			return (MappingNode) representMapping(Tag.MAP, Map.of(signalGroup.getName(), signalGroup.getSignals()), DumperOptions.FlowStyle.BLOCK);
		} else if (javaBean instanceof Signal signal) {
			return (MappingNode) representMapping(Tag.MAP, Map.of(signal.getUsageType().value(), signal.getPins()), DumperOptions.FlowStyle.BLOCK);
		}
		// Registering Tag.MAP for the class makes the bean print without a class-name tag.
		// computeIfAbsent leaves any tag already registered for that class unchanged.
		classTags.computeIfAbsent(javaBean.getClass(), clazz -> Tag.MAP);
		return super.representJavaBean(properties, javaBean);
	}
}
