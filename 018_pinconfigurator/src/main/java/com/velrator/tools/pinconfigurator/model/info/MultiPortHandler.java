/*
 * Merges a sub device into its super device. The constructor walks the sub device first: it
 * collects each node whose id has the form original@replacement, renames it to the replacement id,
 * queues it under the original id and its class, and keeps the sub device's group allocations. As
 * a handler walking the super device, handle swaps each matching node for the next queued one
 * inside the container seen last. performFinish then merges the group allocations into the super
 * device.
 */
package com.velrator.tools.pinconfigurator.model.info;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.Alt;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Configuration;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connection;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSets;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Connections;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependencies;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Dependency;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Device;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.GroupAllocations;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.ObjectFactory;
import com.velrator.tools.pinconfigurator.model.parser.support.DepthFirstTraverser;
import com.velrator.tools.pinconfigurator.model.parser.support.HandlerUtil;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstHandler;
import com.velrator.tools.pinconfigurator.model.parser.support.IDepthFirstTraverser;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import javax.xml.bind.JAXBElement;

public class MultiPortHandler implements IDepthFirstHandler {
    /**
     * Greedy match: "a@b@c" splits into original "a@b" and replacement "c"; ids without '@' are
     * left alone.
     */
    private static final Pattern REPLACEMENT_ID_PATTERN = Pattern.compile("(.+)@(.+)");
    /**
     * Keyed by original id, then node class, holding sub-device nodes in the order found; a super
     * node is replaced only when both its id and class match.
     */
    private Map<String, Map<Class<?>, Queue<Object>>> replacements;
    private Device superDevice;
    private GroupAllocations superDevAllocations;
    private GroupAllocations subDevAllocations;
    /**
     * Last container node seen; handle requires each container to reach it before its children,
     * and index must be the child's position in that container's list.
     */
    private Object parent;

    public MultiPortHandler(Device superDevice, Device subDevice) {
        this.superDevice = superDevice;
        this.replacements = new HashMap();
        IDepthFirstTraverser traverser = new DepthFirstTraverser();
        // The last GroupAllocations met in the sub device is the one kept.
        traverser.addHandler((node, depth, index) -> {
            if (node instanceof GroupAllocations) {
                this.subDevAllocations = (GroupAllocations)node;
            }

            String id = this.getId(node);
            if (id == null) {
                return;
            }
            Matcher matcher = REPLACEMENT_ID_PATTERN.matcher(id);
            if (!matcher.matches()) {
                return;
            }
            String originalId = matcher.group(1);
            String replacementId = matcher.group(2);
            // The queued node already carries its new id when it is put into the super device.
            this.setId(node, replacementId);
            this.replacements.computeIfAbsent(originalId, (key) -> {
                return new HashMap();
            }).computeIfAbsent(node.getClass(), (key) -> {
                return new LinkedList();
            });
            this.replacements.get(originalId).get(node.getClass()).add(node);
        });
        traverser.traverse(subDevice);
    }

    public void handle(Object node, int depth, int index) {
        String id = this.getId(node);
        if (this.replacements.containsKey(id) && this.replacements.get(id).containsKey(node.getClass())) {
            Queue<Object> queue = this.replacements.get(id).get(node.getClass());
            // Queued nodes are consumed first in, first out; an emptied queue is removed, so later
            // nodes of that id and class stay untouched.
            this.replaceChild(this.parent, index, queue.poll());
            if (queue.isEmpty()) {
                this.replacements.get(id).remove(node.getClass());
            }
        } else if (HandlerUtil.isConnectionConfig(node) || HandlerUtil.isConnections(node) || HandlerUtil.isDependencies(node) || HandlerUtil.isConnectionSet(node)) {
            this.parent = node;
        }

        if (node instanceof GroupAllocations) {
            this.superDevAllocations = GroupAllocations.class.cast(node);
        }

    }

    public void performFinish() {
        // With no allocations in the super device, the sub device's whole GroupAllocations object
        // is appended to it.
        if (this.superDevAllocations == null && this.subDevAllocations != null) {
            this.superDevice.getPackageOrComponentsOrConnections().add(this.subDevAllocations);
        } else if (this.superDevAllocations != null && this.subDevAllocations != null) {
            this.subDevAllocations.getGroupAllocation().forEach((allocation) -> {
                this.superDevAllocations.getGroupAllocation().stream().filter((alloc) -> {
                    return alloc.getGroup().equals(allocation.getGroup());
                }).findFirst().ifPresentOrElse((alloc) -> {
                    alloc.getAltRef().addAll(allocation.getAltRef());
                }, () -> {
                    this.superDevAllocations.getGroupAllocation().add(allocation);
                });
            });
        }

    }

    /**
     * Reads the id through the first public getId found by reflection, so any node class works; no
     * such method, or a failed call, gives null, and a failed call is logged.
     */
    private String getId(Object obj) {
        for(Method method : obj.getClass().getMethods()) {
            if ("getId".equals(method.getName())) {
                try {
                    return (String)method.invoke(obj);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    PinConfiguratorUtil.logException(e);
                    return null;
                }
            }
        }

        return null;
    }

    /**
     * Calls the first public setId found; a failed call is logged and the id stays unchanged.
     */
    private void setId(Object obj, String id) {
        for(Method method : obj.getClass().getMethods()) {
            if ("setId".equals(method.getName())) {
                try {
                    method.invoke(obj, id);
                } catch (IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
                    PinConfiguratorUtil.logException(e);
                }
                break;
            }
        }

    }

    /**
     * Dispatches on the replacement's simple class name, so an Alt goes to replaceAlt and a
     * Connection to replaceConnection; a class without such a method is logged and nothing
     * changes.
     */
    private void replaceChild(Object parent, int index, Object replacement) {
        try {
            Method method = this.getClass().getDeclaredMethod("replace" + replacement.getClass().getSimpleName(), Object.class, Integer.TYPE, Object.class);
            method.invoke(this, parent, index, replacement);
        } catch (NoSuchMethodException | SecurityException | IllegalAccessException | IllegalArgumentException | InvocationTargetException e) {
            PinConfiguratorUtil.logException(e);
        }

    }

    /**
     * Keeps the existing Alt object and copies only the replacement's id and name into it; the
     * parent must be a Configuration.
     */
    void replaceAlt(Object parent, int index, Object replacement) {
        Alt replacementAlt = (Alt)replacement;
        List<Object> children = ((Configuration)parent).getAltOrRegisterSettingOrDependencies();
        Alt alt = (Alt)children.get(index);
        alt.setId(replacementAlt.getId());
        alt.setName(replacementAlt.getName());
    }

    void replaceConnection(Object parent, int index, Object replacement) {
        Connections conns = Connections.class.cast(parent);
        List<Connection> children = conns.getConnection();
        children.set(index, (Connection)replacement);
    }

    void replaceDependency(Object parent, int index, Object replacement) {
        Dependencies deps = Dependencies.class.cast(parent);
        List<Dependency> children = deps.getDependency();
        children.set(index, (Dependency)replacement);
    }

    /**
     * Nested sets are stored as JAXB elements and must be wrapped through ObjectFactory, whereas
     * the ConnectionSets list holds plain objects.
     */
    void replaceConnectionSet(Object parent, int index, Object replacement) {
        if (ConnectionSet.class.isInstance(parent)) {
            ConnectionSet connSet = ConnectionSet.class.cast(parent);
            List<JAXBElement<?>> children = connSet.getAltRefOrConfigRefOrConnectionRef();
            ObjectFactory factory = new ObjectFactory();
            children.set(index, factory.createConnectionSetConnectionSet((ConnectionSet)replacement));
        } else {
            ConnectionSets connSet = ConnectionSets.class.cast(parent);
            List<ConnectionSet> children = connSet.getConnectionSet();
            children.set(index, (ConnectionSet)replacement);
        }

    }
}
