/*
 * Static type tests sort objects from the model classes of the internal jaxb package, such as pin
 * layouts, package pins, pins, connections and dependency nodes, using instanceof and, for
 * components, alts and configurations, also their enum type field. Each test takes a plain Object
 * and returns false for null or for any other class. validateDepth takes the same current-depth
 * and traversal-depth pair that IDepthFirstHandler.handle receives and turns it into either a
 * depth or -1.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connection;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connections;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumAltType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumComponentType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.EnumConfigurationType;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PackagePin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinLayout;

/**
 * @brief Utility for Handlers
 *
 */
public class HandlerUtil {

    private HandlerUtil() {
        //Empty
    }

    public static boolean isPinLayout(Object node) {
        return node instanceof PinLayout;
    }

    public static boolean isPackagePin(Object node) {
        return node instanceof PackagePin;
    }

    public static boolean isPort(Object node) {
        // A Component only counts as a port when its type equals PORT; a PERIPHERAL component, or
        // one with a null type, returns false.
        if (node instanceof Component && EnumComponentType.PORT.equals((((Component) node).getType()))) {
            return true;
        }
        return false;
    }

    public static boolean isPeripheral(Object node) {
        if (node instanceof Component && EnumComponentType.PERIPHERAL.equals((((Component) node).getType()))) {
            return true;
        }
        return false;
    }

    public static boolean isPin(Object node) {
        return node instanceof Pin;
    }

    public static boolean isTargetAlt(Object node) {
        // The test is negated, so an Alt whose type is null also counts as a target; only an
        // explicit NONE type is excluded.
        if (node instanceof Alt && !EnumAltType.NONE.equals(((Alt) node).getType())) {
            return true;
        }
        return false;
    }

    public static boolean isConnectionConfig(Object node) {
        if (node instanceof Configuration
                && EnumConfigurationType.CONNECTION.equals((((Configuration) node).getType()))) {
            return true;
        }
        return false;
    }

    public static boolean isConnection(Object node) {
        return node instanceof Connection;
    }

    public static boolean isGroupAllocation(Object node) {
        return node instanceof GroupAllocations.GroupAllocation;
    }

    public static boolean isDependencies(Object node) {
        return node instanceof Dependencies;
    }

    public static boolean isConnections(Object node) {
        return node instanceof Connections;
    }

    public static boolean isConnectionSet(Object node) {
        return node instanceof ConnectionSet;
    }

    /**
     * Returns -1 once the node has reached the traversal limit, and otherwise the current depth
     * unchanged. For example, current 2 with limit 3 gives 2, while current 3 with limit 3 gives
     * -1.
     */
    public static int validateDepth(int currentNodeDepth, int traversalDepth) {
        if (traversalDepth <= currentNodeDepth) {
            return -1;
        }
        return currentNodeDepth;
    }
}
