package com.velrator.tools.github.common.processors;

import com.velrator.tools.github.common.jaxb.boards.BoardType;
import com.velrator.tools.github.common.jaxb.boards.Boards;
import com.velrator.tools.github.common.jaxb.boards.DownloadType;
import com.velrator.tools.github.common.jaxb.boards.ObjectFactory;
import com.sun.xml.bind.v2.ContextFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URI;
import java.net.URISyntaxException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Optional;
import java.util.Set;
import java.util.stream.Collectors;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.Unmarshaller;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;

import org.eclipse.core.runtime.CoreException;
import org.eclipse.core.runtime.IStatus;
import org.eclipse.core.runtime.Status;
import org.xml.sax.SAXException;

/**
 * Reads an SMC boards definition file and can return some information contained within.
 */
public class BoardsProcessor {

  /**
   * The platform: scheme resolves only inside a running Eclipse platform. Elsewhere new URL throws
   * MalformedURLException, which is reported as CoreException.
   */
  private static final String SCHEMA_URI = "platform:/plugin/com.velrator.tools.github.common/schemas/boards.xsd"; //$NON-NLS-1$
  /**
   * These fields are static, so the context and unmarshaller are built once and shared by all
   * processors.
   */
  private static Unmarshaller fUnmarshaller;
  private static JAXBContext fJaxbContext;

  /**
   * Reference to a Tornado document for a board
   */
  public static class TornadoReference {
    private String fDocumentNo;
    private String fRev;

    /**
     * Constructs a Tornado reference
     * 
     * @param documentNo
     *        the document number
     * @param rev
     *        the version number
     */
    public TornadoReference(String documentNo, String rev) {
      fDocumentNo = documentNo;
      fRev = rev;
    }

    /**
     * Returns the document's number
     * 
     * @return the document number
     */
    public String getDocumentNo() {
      return fDocumentNo;
    }

    /**
     * Returns the version number
     * 
     * @return the version number
     */
    public String getRev() {
      return fRev;
    }
  }

  /**
   * A board definition
   */
  public static class Board {
    private String fId;
    private String fVersion;
    private String fDescription;
    private Set<String> fKeys;
    private List<URI> fDownloadUris;
    /**
     * Empty unless the board had a tornado element.
     */
    private Optional<TornadoReference> fTornadoReference;

    /**
     * Constructs the board
     * 
     * @param id
     *        the id
     * @param version
     *        the version
     * @param description
     *        the description
     * @param keys
     *        a list of all the keys used to search for this board
     */
    public Board(String id, String version, String description, String keys) {
      fId = id;
      fVersion = version;
      fDescription = description;
      // Splits on commas without trimming. Duplicates collapse and trailing empty entries are
      // dropped, so "a,b,a," gives {a, b} and "a, b" gives {"a", " b"}. A null keys string throws
      // NullPointerException.
      fKeys = Arrays.stream(keys.split(",")).collect(Collectors.toSet()); //$NON-NLS-1$
      fDownloadUris = new ArrayList<>();
      fTornadoReference = Optional.empty();
    }

    /**
     * Adds a URI to the list of download locations
     * 
     * @param uri
     *        the URI to add
     */
    public void addDownloadUri(URI uri) {
      fDownloadUris.add(uri);
    }

    /**
     * Associates the board with a tornado document
     * 
     * @param documentNo
     *        the document number
     * @param rev
     *        the version
     */
    public void setTornadoReference(String documentNo, String rev) {
      // Replaces any earlier reference; rev may be null.
      fTornadoReference = Optional.of(new TornadoReference(documentNo, rev));
    }

    /**
     * Returns the id
     * 
     * @return the id
     */
    public String getId() {
      return fId;
    }

    /**
     * Returns the description
     * 
     * @return the description
     */
    public String getDescription() {
      return fDescription;
    }

    /**
     * Returns the set of keys used to search for this board
     * 
     * @return the keys
     */
    public Set<String> getKeys() {
      return Collections.unmodifiableSet(fKeys);
    }

    /**
     * Returns the list of download locations
     * 
     * @return the list of locations
     */
    public List<URI> getDownloadUris() {
      // An unmodifiable view of the live list, so URIs added later still appear.
      return Collections.unmodifiableList(fDownloadUris);
    }

    /**
     * Returns the tornado reference if there is one
     * 
     * @return the tornado reference
     */
    public Optional<TornadoReference> getTornadoReference() {
      return fTornadoReference;
    }

    /**
     * Returns the version
     * 
     * @return the version
     */
    public String getVersion() {
      return fVersion;
    }
  }

  /**
   * Boards accumulate across readStream calls, because this list is never cleared.
   */
  private List<Board> fBoards;

  /**
   * Constructs the processor
   */
  public BoardsProcessor() {
    fBoards = new ArrayList<>();
  }

  /**
   * Returns the boards defined by the file. The returned list is immutable and reflects the state
   * of the processor as of the last call to {@link #readStream(InputStream)}.
   * 
   * @return an immutable list of board entries
   */
  public List<Board> getBoards() {
    return Collections.unmodifiableList(fBoards);
  }

  /**
   * Reads a boards.xml description file and extracts board information
   * 
   * @param stream
   *        an <code>InputStream</code> opened on a boards.xml file
   * @exception CoreException
   *              in case of reading issues
   */
  public void readStream(InputStream stream) throws CoreException {
    try {
      Boards contents;
      synchronized (BoardsProcessor.class) {
        Unmarshaller unmarshaller = getUnmarshaller();
        // The unmarshaller validates against boards.xsd, so a document that breaks the schema fails
        // here as JAXBException before any board is added.
        contents = (Boards) unmarshaller.unmarshal(stream);
      }
      extractBoards(contents);
    } catch (MalformedURLException | JAXBException | SAXException | URISyntaxException e) {
      throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", //$NON-NLS-1$
        "Error reading SMC boards", e)); //$NON-NLS-1$
    }
  }

  /**
   * Boards are added one at a time. If a later download URI is malformed, the boards added before
   * it stay in the list.
   */
  private void extractBoards(Boards boards) throws URISyntaxException {
    for (BoardType board : boards.getBoard()) {

      Board newBoard = new Board(board.getId(), board.getVersion(), board.getDescription(), //
        board.getKeys());

      // tornado is optional, so the reference is set only when the element is present.
      Optional.ofNullable(board.getTornado()).ifPresent( //
        t -> newBoard.setTornadoReference(t.getDocumentNo(), t.getRev()));

      for (DownloadType download : board.getDownload()) {
        // The URI list keeps the order of the download elements.
        newBoard.addDownloadUri(new URI(download.getUri()));
      }

      fBoards.add(newBoard);
    }
  }

  /**
   * Created once and reused. The boards ObjectFactory determines which classes are bound.
   */
  private synchronized JAXBContext getJaxbContext() throws JAXBException {
    if (fJaxbContext == null) {
      fJaxbContext = ContextFactory.createContext(new Class[] { ObjectFactory.class }, null);
    }
    return fJaxbContext;
  }

  private synchronized Unmarshaller getUnmarshaller() throws MalformedURLException, JAXBException,
      SAXException {
    if (fUnmarshaller == null) {
      Unmarshaller unmarshaller = getJaxbContext().createUnmarshaller();
      SchemaFactory xmlSchemaFactory =
          SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      URL schemaUrl = new URL(SCHEMA_URI);
      Schema schema = xmlSchemaFactory.newSchema(schemaUrl);
      // Attaching the schema makes every unmarshal validate, including the required attributes and
      // the at-least-one download rule.
      unmarshaller.setSchema(schema);
      fUnmarshaller = unmarshaller;
    }
    return fUnmarshaller;
  }

}
