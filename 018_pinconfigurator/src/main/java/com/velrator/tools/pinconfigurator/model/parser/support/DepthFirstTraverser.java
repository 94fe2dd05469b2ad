/*
 * Walks a tree of unmarshalled pin-mapping objects depth first in pre-order. Every registered
 * handler is called on each node with its depth and its index among its siblings, and once the
 * walk ends performFinish is called on each handler. Which types have children, and how to reach
 * them, lives in a table keyed by class and built in the constructor; an object whose exact class
 * is not in the table is treated as a leaf. All handlers run for a node, in registration order,
 * before its children are visited.
 */
package com.velrator.tools.pinconfigurator.model.parser.support;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Component;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Components;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configurations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connection;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSets;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connections;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Family;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations.GroupAllocation;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Package;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pin;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinLayout;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PinMappings;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Pins;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PortConfigSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.PortConfigSets;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;

public class DepthFirstTraverser implements IDepthFirstTraverser {

  /**
   * Returns the direct children of one node, in document order, as seen by the walk.
   */
  private interface IChildrenGetter {
    List<Object> getChildren(Object obj);
  }

  /**
   * Lookups use getClass(), so only exact classes match; a subclass of a listed type has no entry
   * and is walked as a leaf.
   */
  private Map<Class<?>, IChildrenGetter> getters;
  /**
   * Kept in insertion order and duplicates are allowed, so a handler added twice is called twice
   * per node, and removeHandler takes out only the first match.
   */
  private List<IDepthFirstHandler> handlers = new LinkedList<>();

  public DepthFirstTraverser() {
    getters = new HashMap<>();

    getters.put(PinMappings.class,
        (obj) -> Collections.unmodifiableList(((PinMappings) obj).getFamilyOrDevice()));

    getters.put(Family.class,
        (obj) -> Collections.unmodifiableList(((Family) obj).getFamilyOrDevice()));

    getters.put(Device.class, (obj) -> Collections
        .unmodifiableList(((Device) obj).getPackageOrComponentsOrConnections()));

    // A Package has at most one child, its pin layout, so this list holds zero or one element.
    getters.put(Package.class, (obj) -> {
      final List<Object> children = new ArrayList<>();
      final PinLayout pl = ((Package) obj).getPinLayout();
      if (pl != null) {
        children.add(pl);
      }
      return Collections.unmodifiableList(children);
    });

    getters.put(PinLayout.class,
        (obj) -> Collections.unmodifiableList(((PinLayout) obj).getPin()));

    getters.put(Components.class, (obj) -> Collections
        .unmodifiableList(((Components) obj).getComponentsOrComponent()));

    getters.put(Component.class, (obj) -> Collections
        .unmodifiableList(((Component) obj).getConstraintOrPropertyOrConfigurations()));

    getters.put(Pins.class, (obj) -> Collections.unmodifiableList(((Pins) obj).getPinOrSignalPath()));

    getters.put(Pin.class, (obj) -> Collections
        .unmodifiableList(((Pin) obj).getPropertyOrConfigurationsOrAlias()));

    getters.put(Configurations.class,
        (obj) -> Collections.unmodifiableList(((Configurations) obj).getConfiguration()));

    getters.put(Configuration.class, (obj) -> Collections.unmodifiableList(
        ((Configuration) obj).getAltOrRegisterSettingOrDependencies()));

    getters.put(Alt.class, (obj) -> Collections.unmodifiableList(
        ((Alt) obj).getRegisterSettingOrConnectionSetRefOrPortConfigSetRef()));

    getters.put(Dependencies.class,
        (obj) -> Collections.unmodifiableList(((Dependencies) obj).getDependency()));

    getters.put(Connections.class,
        (obj) -> Collections.unmodifiableList(((Connections) obj).getConnection()));

    getters.put(Connection.class,
        (obj) -> Collections.unmodifiableList(((Connection) obj).getAltRef()));

    getters.put(ConnectionSets.class,
        (obj) -> Collections.unmodifiableList(((ConnectionSets) obj).getConnectionSet()));

    // Each entry is replaced by its getValue() result, so the wrapped values, not the entries
    // themselves, are handed to handlers and walked further; collecting into an ArrayList keeps
    // their order.
    getters.put(ConnectionSet.class,
        (obj) -> Collections.unmodifiableList(((ConnectionSet) obj).getAltRefOrConfigRefOrConnectionRef()
            .stream().collect(ArrayList::new, (l, i) -> l.add(i.getValue()), ArrayList::addAll)));

    getters.put(PortConfigSets.class,
        (obj) -> Collections.unmodifiableList(((PortConfigSets) obj).getPortConfigSet()));

    getters.put(PortConfigSet.class,
        (obj) -> Collections.unmodifiableList(((PortConfigSet) obj).getAltRef()));

    getters.put(GroupAllocations.class,
        (obj) -> Collections.unmodifiableList(((GroupAllocations) obj).getGroupAllocation()));

    getters.put(GroupAllocation.class,
        (obj) -> Collections.unmodifiableList(((GroupAllocation) obj).getAltRef()));

  }

  @Override
  public void traverse(final Object obj) {
    // If the root's class has no table entry, nothing happens: no handler sees the root and
    // performFinish is not called. The root is reported at level 0 with child index 0.
    if (getters.containsKey(obj.getClass())) {
      traverse(obj, 0, 0);
      handlers.forEach(IDepthFirstHandler::performFinish);
    }
  }

  /**
   * Recursion depth equals tree depth. Example: a PinMappings root whose first child is a Family
   * gives handle(root, 0, 0), then handle(family, 1, 0), then the family's own children at level
   * 2, before the root's second child at (1, 1).
   */
  private void traverse(final Object obj, final int level, final int childIndex) {
    handlers.forEach(h -> h.handle(obj, level, childIndex));

    final List<Object> children = getChildren(obj);
    for (int i = 0; i < children.size(); i++) {
      traverse(children.get(i), level + 1, i);
    }
  }

  @Override
  public void addHandler(final IDepthFirstHandler handler) {
    handlers.add(handler);
  }

  @Override
  public boolean removeHandler(final IDepthFirstHandler handler) {
    return handlers.remove(handler);
  }

  /**
   * Leaves get an empty list, so the loop in traverse does nothing for them and the recursion
   * stops there.
   */
  private List<Object> getChildren(final Object obj) {
    if (getters.containsKey(obj.getClass())) {
      return Collections.unmodifiableList(getters.get(obj.getClass()).getChildren(obj));
    }
    return Collections.emptyList();
  }

}
