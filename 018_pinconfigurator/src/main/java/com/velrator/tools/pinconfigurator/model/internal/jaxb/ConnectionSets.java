/*
 * Wraps the connectionSets element of a device, which holds only a list of connectionSet children.
 * The list is created on first access and returned live, so callers add to it directly.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// connectionSets 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connectionSets", propOrder = {
    "connectionSet"
})
public class ConnectionSets {

    protected List<ConnectionSet> connectionSet;

    public List<ConnectionSet> getConnectionSet() {
        if (connectionSet == null) {
            connectionSet = new ArrayList<ConnectionSet>();
        }
        return this.connectionSet;
    }

}
