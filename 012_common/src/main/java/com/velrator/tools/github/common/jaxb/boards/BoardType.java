package com.velrator.tools.github.common.jaxb.boards;

import java.util.ArrayList;
import java.util.List;

import javax.xml.bind.annotation.XmlAccessType;
import javax.xml.bind.annotation.XmlAccessorType;
import javax.xml.bind.annotation.XmlAttribute;
import javax.xml.bind.annotation.XmlElement;
import javax.xml.bind.annotation.XmlType;

/**
 * <p>
 * Java class for boardType complex type.
 * 
 * <p>
 * The following schema fragment specifies the expected content contained within this class.
 * 
 * <pre>
 * &lt;complexType name="boardType">
 *   &lt;complexContent>
 *     &lt;restriction base="{http://www.w3.org/2001/XMLSchema}anyType">
 *       &lt;sequence>
 *         &lt;element ref="{}download" maxOccurs="unbounded"/>
 *         &lt;element ref="{}tornado" minOccurs="0"/>
 *       &lt;/sequence>
 *       &lt;attribute name="description" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="id" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="keys" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *       &lt;attribute name="version" use="required" type="{http://www.w3.org/2001/XMLSchema}string" />
 *     &lt;/restriction>
 *   &lt;/complexContent>
 * &lt;/complexType>
 * </pre>
 * 
 * 
 */
@XmlAccessorType(XmlAccessType.FIELD)
@XmlType(name = "boardType", propOrder = {
  "download",
  "tornado"
})
public class BoardType {

  // The schema requires at least one download element. getDownload never returns null and creates
  // an empty list on first access.
  @XmlElement(required = true)
  protected List<DownloadType> download;
  // Optional in the schema, so this is null when the element is absent.
  protected TornadoType tornado;
  // All four attributes are required. A missing one fails only when the unmarshaller has a schema
  // attached, as BoardsProcessor does.
  @XmlAttribute(name = "description", required = true)
  protected String description;
  @XmlAttribute(name = "id", required = true)
  protected String id;
  // A single comma-separated string; BoardsProcessor splits it into a set of search keys.
  @XmlAttribute(name = "keys", required = true)
  protected String keys;
  @XmlAttribute(name = "version", required = true)
  protected String version;

  /**
   * Gets the value of the download property.
   * 
   * <p>
   * This accessor method returns a reference to the live list, not a snapshot. Therefore any modification you make to the returned list will be present inside the JAXB object. This is why there is not a <CODE>set</CODE> method for the download property.
   * 
   * <p>
   * For example, to add a new item, do as follows:
   * 
   * <pre>
   *    getDownload().add(newItem);
   * </pre>
   * 
   * 
   * <p>
   * Objects of the following type(s) are allowed in the list {@link DownloadType }
   * 
   * 
   */
  public List<DownloadType> getDownload() {
    // Created lazily so callers can add items even when no element was unmarshalled.
    if (download == null) {
      download = new ArrayList<DownloadType>();
    }
    return this.download;
  }

  /**
   * Gets the value of the tornado property.
   * 
   * @return possible object is {@link TornadoType }
   * 
   */
  public TornadoType getTornado() {
    return tornado;
  }

  /**
   * Sets the value of the tornado property.
   * 
   * @param value allowed object is {@link TornadoType }
   * 
   */
  public void setTornado(TornadoType value) {
    this.tornado = value;
  }

  /**
   * Gets the value of the description property.
   * 
   */
  public String getDescription() {
    return description;
  }

  /**
   * Sets the value of the description property.
   *
   */
  public void setDescription(String value) {
    this.description = value;
  }

  /**
   * Gets the value of the id property.
   * 
   */
  public String getId() {
    return id;
  }

  /**
   * Sets the value of the id property.
   *
   */
  public void setId(String value) {
    this.id = value;
  }

  /**
   * Gets the value of the keys property.
   * 
   */
  public String getKeys() {
    return keys;
  }

  /**
   * Sets the value of the keys property.
   *
   */
  public void setKeys(String value) {
    this.keys = value;
  }

  /**
   * Gets the value of the version property.
   * 
   */
  public String getVersion() {
    return version;
  }

  /**
   * Sets the value of the version property.
   *
   */
  public void setVersion(String value) {
    this.version = value;
  }

}
