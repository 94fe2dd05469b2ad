package com.velrator.tools.github.common.jaxb.boards;

import javax.xml.bind.annotation.XmlRegistry;

/**
 * This object contains factory methods for each Java content interface and Java element interface generated in the com.velrator.tools.github.common.jaxb.boards package.
 * 
 * <p>
 * An ObjectFactory allows you to programatically construct new instances of the Java representation for XML content. The Java representation of XML content can consist of schema derived interfaces and classes representing the binding of schema type definitions, element declarations and model groups. Factory methods for each of these are provided in this class.
 * 
 */
@XmlRegistry
public class ObjectFactory {

  /**
   * Create a new ObjectFactory that can be used to create new instances of schema derived classes for package: com.velrator.tools.github.common.jaxb.boards
   * 
   */
  public ObjectFactory() {
  }

  /**
   * Create an instance of {@link Boards }
   * 
   */
  public Boards createBoards() {
    // BoardsProcessor builds its JAXB context from this class alone, so every bound type in the
    // package must be reachable through a factory method here.
    return new Boards();
  }

  /**
   * Create an instance of {@link BoardType }
   * 
   */
  public BoardType createBoardType() {
    return new BoardType();
  }

  /**
   * Create an instance of {@link DownloadType }
   * 
   */
  public DownloadType createDownloadType() {
    return new DownloadType();
  }

  /**
   * Create an instance of {@link TornadoType }
   * 
   */
  public TornadoType createTornadoType() {
    return new TornadoType();
  }

}
