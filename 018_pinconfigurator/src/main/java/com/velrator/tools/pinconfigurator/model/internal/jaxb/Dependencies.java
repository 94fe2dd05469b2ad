/*
 * Holds a <dependencies> element: a list of dependency children plus an operator attribute that is
 * either AND or OR. An absent operator reads as AND.
 */
package com.velrator.tools.pinconfigurator.model.internal.jaxb;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

// <alt> <alias> 의 설정의존적 설정값들을 가지고 있다.
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "dependencies", propOrder = {
    "dependency"
})
public class Dependencies {

    protected List<Dependency> dependency;
    @XmlAttribute(name = "operator")
    protected EnumDependenciesOperator operator;

    public List<Dependency> getDependency() {
        if (dependency == null) {
            dependency = new ArrayList<Dependency>();
        }
        return this.dependency;
    }

    // A null operator (attribute absent) reads as AND, so getOperator never returns null. The list
    // getter likewise creates an empty list on first use.
    public EnumDependenciesOperator getOperator() {
        if (operator == null) {
            return EnumDependenciesOperator.AND;
        } else {
            return operator;
        }
    }

    public void setOperator(EnumDependenciesOperator value) {
        this.operator = value;
    }

}
