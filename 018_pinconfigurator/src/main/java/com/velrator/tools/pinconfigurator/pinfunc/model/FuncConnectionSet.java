/*
 * Copies a parsed connection set into a node of a tree and checks its references for problems. The
 * constructor copies the element list reference, id, description, lock flag and operator, then
 * starts with no parent and no children. Both check methods take the configuration lookup from the
 * given pin configuration. For each Reference element they pass the matching configuration, or the
 * matching combo item if no configuration has that id, to the checker chosen by this set's
 * operator. They then repeat on each child, so the whole subtree is walked depth-first, parent
 * before children. Tree links are set by package code through setParent and addChild.
 */
package com.velrator.tools.pinconfigurator.pinfunc.model;

import com.velrator.tools.pinconfigurator.model.internal.jaxb.ConnectionSet;
import com.velrator.tools.pinconfigurator.model.internal.jaxb.Reference;
import com.velrator.tools.pinconfigurator.model.setting.common.PinConfig;
import com.velrator.tools.pinconfigurator.pinfunc.operation.FuncModelInfo;
import com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset.ConnectionCheckingFactory;
import com.velrator.tools.pinconfigurator.pinfunc.problemchecking.connectionset.IConnectionSetProblemChecking;

import java.util.Collections;
import java.util.LinkedList;
import java.util.List;

public class FuncConnectionSet extends ConnectionSet {

    private FuncConnectionSet parent;

    private List<FuncConnectionSet> children;

    public FuncConnectionSet(ConnectionSet connectionSet) {
        // The element list is taken by reference from the source set, so both objects share it.
        this.altRefOrConfigRefOrConnectionRef = connectionSet.getAltRefOrConfigRefOrConnectionRef();
        this.id = connectionSet.getId();
        this.description = connectionSet.getDescription();
        this.lock = connectionSet.isLock();
        this.operator = connectionSet.getOperator();

        // parent and children
        this.parent = null;
        this.children = new LinkedList<>();
    }

    /**
     * Check connection errors of this connection set and its children.
     *
     * @param pinCfg
     *
     */
    public void checkConnectionError(PinConfig pinCfg) {
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        // check the first level of FuncConnectionSet
        getAltRefOrConfigRefOrConnectionRef().forEach(element -> {
            // The checker is looked up again for every element, although it depends only on this
            // set's operator.
            IConnectionSetProblemChecking checker = ConnectionCheckingFactory.getProblemChecking(this.operator);

            // Elements whose value is not a Reference are skipped here and are not checked in this
            // pass.
            if (element.getValue() instanceof Reference) {
                Reference reference = (Reference) element.getValue();

                // A configuration match takes priority: if an id names both a configuration and a
                // combo item, only the configuration is checked. An id that matches neither is
                // silently ignored.
                if (funcModelInfo.getConfiguration(reference.getRefId()) != null) {
                    checker.checkConnectionSetProblem(
                            funcModelInfo.getConfiguration(reference.getRefId()), this, pinCfg);
                } else if (funcModelInfo.getComboItem(reference.getRefId()) != null) {
                    checker.checkConnectionSetProblem(
                            funcModelInfo.getComboItem(reference.getRefId()), this, pinCfg);
                }
            }
        });

        // check the sub tree from the current one
        children.forEach(connectionSet -> connectionSet.checkConnectionError(pinCfg));
    }

    /**
     * Check connection error for loading process
     * 
     * @param pinCfg
     */
    public void checkConnectionErrorForLoading(PinConfig pinCfg) {
        // Same lookup and priority as checkConnectionError, but it calls the checker's loading
        // variant instead.
        FuncModelInfo funcModelInfo = pinCfg.getPinfuncModelSetting().getFuncModelInfo();

        // check the first level of FuncConnectionSet
        getAltRefOrConfigRefOrConnectionRef().forEach(element -> {
            if (element.getValue() instanceof Reference) {
                Reference reference = (Reference) element.getValue();

                if (funcModelInfo.getConfiguration(reference.getRefId()) != null) {
                    ConnectionCheckingFactory.getProblemChecking(this.operator).checkConnectionSetProblemForLoading(
                            funcModelInfo.getConfiguration(reference.getRefId()), this, pinCfg);
                } else if (funcModelInfo.getComboItem(reference.getRefId()) != null) {
                    ConnectionCheckingFactory.getProblemChecking(this.operator).checkConnectionSetProblemForLoading(
                            funcModelInfo.getComboItem(reference.getRefId()), this, pinCfg);
                }
            }
        });

        // check the sub tree from the current one
        children.forEach(connectionSet -> connectionSet.checkConnectionErrorForLoading(pinCfg));
    }

    public FuncConnectionSet getParent() {
        return this.parent;
    }

    void setParent(FuncConnectionSet connectionSet) {
        // Setting the parent does not add this set to the parent's children; addChild must be
        // called on the parent separately.
        this.parent = connectionSet;
    }

    public List<FuncConnectionSet> getChildren() {
        return Collections.unmodifiableList(this.children);
    }

    void addChild(FuncConnectionSet connectionSet) {
        this.children.add(connectionSet);
    }
}
