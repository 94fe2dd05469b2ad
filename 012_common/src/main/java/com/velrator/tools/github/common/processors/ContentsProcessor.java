/*
 * Parses a contents XML file, validated against a bundled schema, into a map from each entry's
 * type to its data. The JAXB context and validating unmarshaller are static, built lazily once and
 * shared by all instances. readStream unmarshals under a class-level lock, then replaces this
 * instance's map, which getContents exposes read-only.
 */
package com.velrator.tools.github.common.processors;

import com.velrator.tools.github.common.jaxb.contents.ContentType;
import com.velrator.tools.github.common.jaxb.contents.Contents;
import com.velrator.tools.github.common.jaxb.contents.ObjectFactory;
import com.sun.xml.bind.v2.ContextFactory;

import java.io.InputStream;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.Collections;
import java.util.Map;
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
 * Reads the contents search information
 */
public class ContentsProcessor {

  private static final String SCHEMA_URI = "platform:/plugin/com.velrator.tools.github.common/schemas/contents.xsd"; //$NON-NLS-1$
  private static Unmarshaller fUnmarshaller;
  private static JAXBContext fJaxbContext;
  /**
   * Replaced wholesale on each successful read. A failed read keeps the previous map.
   */
  private Map<String, String> fContents;

  /**
   * Constructs the processor
   */
  public ContentsProcessor() {
    // Empty until the first successful read.
    fContents = Collections.emptyMap();
  }

  /**
   * Returns the contents map
   * 
   * @return an immutable map of contents
   */
  public Map<String, String> getContents() {
    return Collections.unmodifiableMap(fContents);
  }

  /**
   * Reads a contents.xml description file and extracts contents information
   * 
   * @param stream
   *        an <code>InputStream</code> opened on a contents.xml file
   * @exception CoreException
   *              in case of reading issues
   */
  public void readStream(InputStream stream) throws CoreException {
    try {
      Contents contents;
      // JAXB unmarshallers are not thread-safe, and this one is shared by every instance, so use
      // is serialized on the class.
      synchronized (ContentsProcessor.class) {
        Unmarshaller unmarshaller = getUnmarshaller();
        contents = (Contents) unmarshaller.unmarshal(stream);
      }
      // Runs outside the lock because it touches only this instance's map.
      extractContents(contents);
    } catch (MalformedURLException | JAXBException | SAXException e) {
      // Turns parse, schema and validation errors into a CoreException carrying the plugin id.
      throw new CoreException(new Status(IStatus.ERROR, "com.velrator.tools.github.common", //$NON-NLS-1$
        "Error reading SMC contents", e)); //$NON-NLS-1$
    }
  }

  private void extractContents(Contents contents) {
    // A repeated type, such as two entries typed "a", makes toMap throw IllegalStateException.
    // That exception escapes readStream uncaught and leaves the old map in place.
    fContents = contents.getContent().stream()
      .collect(Collectors.toMap(ContentType::getType, ContentType::getData));
  }

  private synchronized JAXBContext getJaxbContext() throws JAXBException {
    if (fJaxbContext == null) {
      // Bound through the generated ObjectFactory, with no extra properties.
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
      // The platform: scheme resolves only where the Eclipse runtime registers its URL handler;
      // otherwise a MalformedURLException results.
      URL schemaUrl = new URL(SCHEMA_URI);
      Schema schema = xmlSchemaFactory.newSchema(schemaUrl);
      // With the schema set, documents that violate it fail during unmarshal.
      unmarshaller.setSchema(schema);
      // Assigned only after full setup, so a failure leaves it null and the next call retries.
      fUnmarshaller = unmarshaller;
    }
    return fUnmarshaller;
  }
}
