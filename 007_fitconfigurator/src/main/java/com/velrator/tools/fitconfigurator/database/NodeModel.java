/*
 * Builds a tree over conflict-model objects: constructing a node with data recursively creates
 * children, a module getting one per peripheral, a peripheral one per channel followed by one per
 * pin, and a channel one per pin, while a pin gets none. toString gives the label for whichever of
 * the four kinds the node wraps. The tree is built once; setData changes the wrapped object
 * without rebuilding children.
 */
package com.velrator.tools.fitconfigurator.database;

import com.velrator.tools.conflictschecker.model.IModulePeripheralChannelInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralInfo;
import com.velrator.tools.conflictschecker.model.IModulePeripheralPinInfo;
import com.velrator.tools.fitconfigurator.Messages;
import com.velrator.tools.fitconfigurator.database.conflicts.ChannelInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.ModuleInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PeripheralInfo;
import com.velrator.tools.fitconfigurator.database.conflicts.PinInfo;

import java.util.ArrayList;
import java.util.List;

public class NodeModel {
    public NodeModel parent;
    /**
     * The wrapped model object; it is null for nodes made with the no-argument constructor, whose
     * toString then returns an empty string.
     */
    private NodeModel node;
    public List<NodeModel> child = new ArrayList<>();

    public NodeModel() {
        /* empty */}

    public NodeModel(NodeModel parent, NodeModel data) {
        this.parent = parent;
        this.node = data;

        if (data instanceof ModuleInfo) {
            if (((ModuleInfo) data).hasPeripherals()) {
                for (IModulePeripheralInfo item : ((ModuleInfo) data).getPeripheralInfo()) {
                    // Each item must itself be a NodeModel or this cast throws ClassCastException;
                    // the child is built with this same constructor, so recursion continues down
                    // to the pins.
                    NodeModel childNode = new NodeModel(this, (NodeModel) item);
                    this.child.add(childNode);
                }
            }
        } else if (data instanceof PeripheralInfo) {
            if (((PeripheralInfo) data).hasChannels()) {
                for (IModulePeripheralChannelInfo item : ((PeripheralInfo) data).getChannelInfo()) {
                    NodeModel childNode = new NodeModel(this, (NodeModel) item);
                    this.child.add(childNode);
                }
            }

            if (((PeripheralInfo) data).hasPins()) {
                for (IModulePeripheralPinInfo item : ((PeripheralInfo) data).getPinInfo()) {
                    NodeModel childNode = new NodeModel(this, (NodeModel) item);
                    this.child.add(childNode);
                }
            }
        } else if (data instanceof ChannelInfo) {
            if (((ChannelInfo) data).hasPins()) {
                for (IModulePeripheralPinInfo item : ((ChannelInfo) data).getPinInfo()) {
                    NodeModel childNode = new NodeModel(this, (NodeModel) item);
                    this.child.add(childNode);
                }
            }
        } else if (data instanceof PinInfo) {

        }
    }

    @Override
    public String toString() {
        String rv = ""; //$NON-NLS-1$

        if (node instanceof ModuleInfo) {
            rv = rv + ((ModuleInfo) node).getModuleName();
        } else if (node instanceof PeripheralInfo) {
            rv = rv + ((PeripheralInfo) node).getPeripheralName();
        } else if (node instanceof ChannelInfo) {
            // A null channel number makes this throw NullPointerException.
            rv = rv + ((ChannelInfo) node).getChannelNumber().toString();
        } else if (node instanceof PinInfo) {
            rv = rv + ((PinInfo) node).getPinName();
            rv = rv + Messages.NodeModel_1;
        }

        return rv;
    }

    /**
     * @return the data
     */
    public NodeModel getData() {
        return node;
    }

    /**
     * @param data the data to set
     */
    public void setData(NodeModel data) {
        // Only the wrapped object changes; child and parent stay as built from the earlier data.
        this.node = data;
    }
}
