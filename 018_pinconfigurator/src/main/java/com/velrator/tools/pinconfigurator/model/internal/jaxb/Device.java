/*
 * Holds one device element for JAXB. It has a required id and name and optional description,
 * abstract, super and default attributes. Its child sections, of seven kinds such as package,
 * components, connections and connectionSets, are kept in one mixed list. The abstract and default
 * flags read as false when absent.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlElements;
import javax.xml.bind.annotation.XmlType;

// device 에 대한 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "device", propOrder = {
    "packageOrComponentsOrConnections"
})
public class Device {

    // All seven section kinds share one list in document order. Each entry is an instance of its
    // mapped class, so callers find a section with instanceof. This class puts no limit on how
    // often a section appears, so a section may appear more than once or not at all.
    @XmlElements({
        @XmlElement(name = "package", type = Package.class),
        @XmlElement(name = "components", type = Components.class),
        @XmlElement(name = "connections", type = Connections.class),
        @XmlElement(name = "connectionSets", type = ConnectionSets.class),
        @XmlElement(name = "portConfigSets", type = PortConfigSets.class),
        @XmlElement(name = "rotationGroups", type = RotationGroups.class),
        @XmlElement(name = "groupAllocations", type = GroupAllocations.class)
    })
    protected List<Object> packageOrComponentsOrConnections;
    @XmlAttribute(name = "id", required = true)
    protected String id;
    @XmlAttribute(name = "name", required = true)
    protected String name;
    @XmlAttribute(name = "description")
    protected String description;
    // The underscore names avoid the Java keywords abstract, super and default.
    @XmlAttribute(name = "abstract")
    protected Boolean _abstract;
    // Kept as raw text; this class does not resolve it to another Device.
    @XmlAttribute(name = "super")
    protected String _super;
    @XmlAttribute(name = "default")
    protected Boolean _default;

    // Created on the first call and returned live. There is no setter, so sections are added
    // through this list.
    public List<Object> getPackageOrComponentsOrConnections() {
        if (packageOrComponentsOrConnections == null) {
            packageOrComponentsOrConnections = new ArrayList<Object>();
        }
        return this.packageOrComponentsOrConnections;
    }

    public String getId() {
        return id;
    }

    public void setId(String value) {
        this.id = value;
    }

    public String getName() {
        return name;
    }

    public void setName(String value) {
        this.name = value;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String value) {
        this.description = value;
    }

    // A null value reads as false, and so does a null default in isDefault below.
    public boolean isAbstract() {
        if (_abstract == null) {
            return false;
        } else {
            return _abstract;
        }
    }

    public void setAbstract(Boolean value) {
        this._abstract = value;
    }

    public String getSuper() {
        return _super;
    }

    public void setSuper(String value) {
        this._super = value;
    }

    public boolean isDefault() {
        if (_default == null) {
            return false;
        } else {
            return _default;
        }
    }

    public void setDefault(Boolean value) {
        this._default = value;
    }

}
