/*
 * Comparator over DOM elements from a pin configuration file, with named LESS, EQUAL and GREATER
 * results and predicates that recognise element kinds by tag name. isTargetElements lets an
 * implementation check that all the elements being compared are of one kind before ordering them.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import java.util.Comparator;
import java.util.function.Predicate;

import org.w3c.dom.Element;

public interface IPinConfigurationComparator extends Comparator<Element> {
    public static final int LESS = -1;

    public static final int EQUAL = 0;

    public static final int GREATER = 1;

    /**
     * getTagName returns the qualified name, so a prefixed element such as v1:symbolicName does
     * not match this or the other predicates.
     */
    public static final Predicate<Element> SYMNAME = node -> "symbolicName".equals(node.getTagName());

    public static final Predicate<Element> COMMENT = node -> "comment".equals(node.getTagName());

    public static final Predicate<Element> NODRIVER = node -> "noDriverPinFunc".equals(node.getTagName());

    public static final Predicate<Element> PINCFG = node -> "pincfg".equals(node.getTagName());

    public static final Predicate<Element> CONFIG_SETTING = node -> "configSetting".equals(node.getTagName());

    public static final Predicate<Element> IMPORTED_CONFIG_SETTING = node -> "importedConfigSetting"
            .equals(node.getTagName());

    public static final Predicate<Element> PROP_SETTING = node -> "propertySetting".equals(node.getTagName());

    public static final Predicate<Element> PINNUM_SETTING = node -> "pinNumberSetting".equals(node.getTagName());

    public static final Predicate<Element> PINLOCK_SETTING = node -> "lockSetting".equals(node.getTagName());

    /**
     * Returns true only when every given element passes the predicate, and true for an empty
     * argument list. The &= keeps calling test on each remaining element even after one has
     * failed.
     */
    default boolean isTargetElements(Predicate<Element> predicate, Element... nodes) {

        boolean isTargetElements = true;
        for (Element node : nodes) {
            isTargetElements &= predicate.test(node);
        }
        return isTargetElements;
    }
}
