/*
 * Orders pin-configuration child elements so that serialized output comes out in a fixed order.
 * Two elements of the same kind are compared by their identifying attribute, and elements of
 * different kinds are compared by tag name. Any element outside the five accepted kinds makes
 * compare throw ClassCastException.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import com.velrator.tools.pinconfigurator.api.PinNameComparator;

import org.w3c.dom.Element;

public class PinConfigChildComparator implements IPinConfigurationComparator {

    @Override
    public int compare(Element node1, Element node2) {
        // Both arguments must belong to the accepted kinds. Anything else is rejected with
        // ClassCastException, which is how a Comparator reports arguments it cannot compare.
        if (!isTargetElements(PINNUM_SETTING.or(CONFIG_SETTING).or(IMPORTED_CONFIG_SETTING).or(PROP_SETTING).or(PINLOCK_SETTING), node1, node2)) {
            throw new ClassCastException();
        }

        // elements of the same kind are ordered by their identifying attribute
        if (isTargetElements(CONFIG_SETTING, node1, node2)) {
            return node1.getAttribute("configurationId")
                    .compareTo(node2.getAttribute("configurationId"));
        } else if (isTargetElements(IMPORTED_CONFIG_SETTING, node1, node2)) {
            // This uses plain String.compareTo, which is lexicographic, so "P10" sorts before "P2"
            // here.
            return node1.getAttribute("pinNumber")
                    .compareTo(node2.getAttribute("pinNumber"));
        } else if (isTargetElements(PROP_SETTING, node1, node2)) {
            return node1.getAttribute("propertyId")
                    .compareTo(node2.getAttribute("propertyId"));
        } else if (isTargetElements(PINNUM_SETTING, node1, node2)) {
            return PinNameComparator.compareLetterNumber2(
                    node1.getAttribute("pinNumber"),
                    node2.getAttribute("pinNumber"));
        } else if (isTargetElements(PINLOCK_SETTING, node1, node2)) {
            return node1.getAttribute("id")
                    .compareTo(node2.getAttribute("id"));
        }
        // Mixed kinds fall back to tag-name order, which keeps each kind grouped together.
        return node1.getTagName().compareTo(node2.getTagName());
    }
}
