package com.velrator.tools.github.common.jaxb.boards;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for tornadoType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="tornadoType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="documentNo" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="rev" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "tornadoType")
public class TornadoType {

  /**
   * documentNo is required by the schema, while rev is optional.
   */
  @XmlAttribute(name = "documentNo", required = true)
  protected String documentNo;
  /**
   * Null when the attribute is absent. BoardsProcessor passes it on unchanged, so
   * TornadoReference.getRev can return null.
   */
  @XmlAttribute(name = "rev")
  protected String rev;

  /**
   * Gets the value of the documentNo property.
   * 
   */
  public String getDocumentNo() {
    return documentNo;
  }

  /**
   * Sets the value of the documentNo property.
   *
   */
  public void setDocumentNo(String value) {
    this.documentNo = value;
  }

  /**
   * Gets the value of the rev property.
   * 
   */
  public String getRev() {
    return rev;
  }

  /**
   * Sets the value of the rev property.
   *
   */
  public void setRev(String value) {
    this.rev = value;
  }

}
