package com.velrator.tools.github.common.jaxb.contents;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.velrator.tools.github.common.jaxb.contents package.
 * 
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.velrator.tools.github.common.jaxb.contents
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link Contents }
   * 
   */
  public Contents createContents() {
    // ContentsProcessor builds its JAXB context from this class alone, so each bound type must
    // have a factory method here.
    return new Contents();
  }

  /**
   * Create an instance of {@link ContentType }
   * 
   */
  public ContentType createContentType() {
    return new ContentType();
  }

}
