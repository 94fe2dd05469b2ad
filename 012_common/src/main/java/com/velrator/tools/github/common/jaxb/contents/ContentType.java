package com.velrator.tools.github.common.jaxb.contents;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for contentType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="contentType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;attribute name="type" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="data" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "contentType")
public class ContentType {

  /**
   * ContentsProcessor uses type as the map key, so two content elements with the same type make
   * its map collection throw IllegalStateException.
   */
  @XmlAttribute(name = "type", required = true)
  protected String type;
  /**
   * Becomes the map value. Both attributes are required, so a document that passes schema
   * validation always supplies it.
   */
  @XmlAttribute(name = "data", required = true)
  protected String data;

  /**
   * Gets the value of the type property.
   * 
   */
  public String getType() {
    return type;
  }

  /**
   * Sets the value of the type property.
   *
   */
  public void setType(String value) {
    this.type = value;
  }

  /**
   * Gets the value of the data property.
   * 
   */
  public String getData() {
    return data;
  }

  /**
   * Sets the value of the data property.
   *
   */
  public void setData(String value) {
    this.data = value;
  }

}
