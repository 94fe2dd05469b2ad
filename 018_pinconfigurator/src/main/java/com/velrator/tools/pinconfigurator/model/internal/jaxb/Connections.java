/*
 * Wraps the connections element of a device as a list of Connection objects. The list is created
 * on first access and returned live, so a missing list reads as empty and callers add to it
 * directly.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlType;

// connections 의 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "connections", propOrder = {
    "connection"
})
public class Connections {

    protected List<Connection> connection;

    public List<Connection> getConnection() {
        if (connection == null) {
            connection = new ArrayList<Connection>();
        }
        return this.connection;
    }

}
