package com.velrator.tools.sc.common.sdm.core.model;

/**
 * An alternative pin configuration that must be applied together with a peripheral
 * configuration: a port configuration dependency.
 */
public class DmPeripheralPinDependencyConfig extends DmPortConfigurationDependency {
}
