/*
 * Ranks root children as follows: symbolic names first, then comments, then NODRIVER elements,
 * then the single PINCFG element. Elements of the same kind are compared by their propertyId or id
 * attribute. Any element outside these four kinds makes compare throw ClassCastException.
 */
package com.velrator.tools.pinconfigurator.model.serialize.support;

import org.w3c.dom.Element;

/**
 * Orders the child elements of the pin configuration root node.
 */
public class PinConfigRootComparator implements IPinConfigurationComparator {

    @Override
    public int compare(Element node1, Element node2) {
    
        if (!isTargetElements(PINCFG.or(SYMNAME).or(COMMENT).or(NODRIVER), node1, node2)) {
            throw new ClassCastException();
        }

        // elements of the same kind are ordered by their identifying attribute
        if (isTargetElements(SYMNAME, node1, node2) || isTargetElements(COMMENT, node1, node2)) {
            return node1.getAttribute("propertyId")
                    .compareTo(node2.getAttribute("propertyId"));
        } else if (isTargetElements(PINCFG, node1, node2)) {
            // this element is unique in root node
            return EQUAL;
        } else if (isTargetElements(NODRIVER, node1, node2)) {
            return node1.getAttribute("id")
                    .compareTo(node2.getAttribute("id"));
        } else if (isTargetElements(COMMENT, node1) && isTargetElements(SYMNAME, node2)) {
            return GREATER;
        } else if (isTargetElements(SYMNAME, node1) && isTargetElements(COMMENT, node2)) {
            return LESS;
        } else if (isTargetElements(SYMNAME, node1) || isTargetElements(COMMENT, node1)) {
            return LESS;
        } else if (isTargetElements(NODRIVER, node1) && isTargetElements(PINCFG, node2)) {
            return LESS;
        }
        return GREATER;
    }
}
