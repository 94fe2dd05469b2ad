package com.velrator.tools.pinconfigurator.model.parser;

import com.velrator.tools.pinconfigurator.api.internal.PinXMLFilter;
import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;
import com.sun.xml.bind.v2.ContextFactory;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.URL;

import javax.xml.XMLConstants;
import javax.xml.bind.JAXBContext;
import javax.xml.bind.JAXBException;
import javax.xml.bind.JAXBIntrospector;
import javax.xml.bind.Unmarshaller;
import javax.xml.stream.FactoryConfigurationError;
import javax.xml.transform.Source;
import javax.xml.transform.sax.SAXSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.xml.sax.InputSource;
import org.xml.sax.SAXException;
import org.xml.sax.XMLReader;
import org.xml.sax.helpers.XMLReaderFactory;

/**
 * The Parser class provides static functions for parsing and validating XML
 * files.
 */
public class Parser {

  private Parser() {
    // No instances
  }

  /**
   * Validate the File's content against passed XML Schema and then unmarshalling
   * file into parent class object. XML namespace aware.
   *
   * @param input - input XML file
   * @param xsd - input XML Schema file
   * @param parentClass - parent class of XML file
   * @return object the root element of the parsed XML instance document.
   */
  public static <T> T parseXmlNS(final File input, final URL xsd, final Class<T> parentClass) {
    T retVal = null;
    // The stream is closed on every path. Any failure (missing file, bad schema, invalid or
    // unmappable XML) is logged and null is returned.
    try (InputStream inputStream = new BufferedInputStream(new FileInputStream(input))) {
      final SAXSource source = new SAXSource(getReader(true), new InputSource(inputStream));
      // A null xsd yields a null schema, and the content is then unmarshalled without schema
      // validation.
      final Schema schema = getSchema(xsd);
      retVal = unmarshal(source, schema, parentClass);
    } catch (Exception e) {
      PinConfiguratorUtil.logException(e);
    }
    return retVal;
  }

  /**
   * Validate the File's content against passed XML Schema and then unmarshalling
   * file into parent class object.
   *
   * @param input - input XML file
   * @param xsd - input XML Schema file
   * @param parentClass - parent class of XML file
   * @return object the root element of the parsed XML instance document.
   */
  public static <T> T parseXml(final File input, final URL xsd, final Class<T> parentClass) {
    T retVal = null;
    try (InputStream inputStream = new BufferedInputStream(new FileInputStream(input))) {
      // These non-namespace-aware variants read through PinXMLFilter; parseXmlNS and validateNS
      // get the bare reader.
      final SAXSource source = new SAXSource(getReader(false), new InputSource(inputStream));
      final Schema schema = getSchema(xsd);
      retVal = unmarshal(source, schema, parentClass);
    } catch (Exception e) {
      PinConfiguratorUtil.logException(e);
    }
    return retVal;
  }

  /**
   * Validate the URL's content against passed XML Schema and then unmarshalling
   * file into parent class object.
   *
   * @param input - input URL with XML file content
   * @param xsd - input XML Schema file
   * @param parentClass - parent class of XML file
   * @return object the root element of the parsed XML instance document.
   */
  public static <T> T parseXml(final URL input, final URL xsd, final Class<T> parentClass) {
    T retVal = null;
    try (InputStream inputStream = new BufferedInputStream(input.openStream())) {
      final SAXSource source = new SAXSource(getReader(false), new InputSource(inputStream));
      final Schema schema = getSchema(xsd);
      retVal = unmarshal(source, schema, parentClass);
    } catch (Exception e) {
      PinConfiguratorUtil.logException(e);
    }
    return retVal;
  }

  /**
   * Validate the File's content against passed XML Schema. XML namespace aware.
   *
   * @param input - input XML file
   * @param xsd - XML Schema file
   * @return true if validation is successful
   */
  public static boolean validateNS(final File input, final URL xsd) {
    // Returns false when xsd is null, because no validation took place. It also returns false on
    // any exception, which is logged.
    try (InputStream inputStream = new BufferedInputStream(new FileInputStream(input))) {
      final Schema schema = getSchema(xsd);
      if (schema != null) {
        final SAXSource source = new SAXSource(getReader(true), new InputSource(inputStream));
        final Validator validator = schema.newValidator();
        validator.validate(source);
        return true;
      }
    } catch (Exception e) {
      // Catch SAXException or IOException
      PinConfiguratorUtil.logException(e);
    }
    return false;
  }

  /**
   * Validate the File's content against passed XML Schema.
   *
   * @param input - input XML file
   * @param xsd - XML Schema file
   * @return true if validation is successful
   */
  public static boolean validate(final File input, final URL xsd) {
    try (InputStream inputStream = new BufferedInputStream(new FileInputStream(input));) {
      final Schema schema = getSchema(xsd);
      if (schema != null) {
        final SAXSource source = new SAXSource(getReader(false), new InputSource(inputStream));
        final Validator validator = schema.newValidator();
        validator.validate(source);
        return true;
      }
    } catch (Exception e) {
      // Catch SAXException or IOException
      PinConfiguratorUtil.logException(e);
    }
    return false;
  }

  /**
   * External general and parameter entities are switched off for both variants. Only the
   * non-namespace-aware reader is wrapped in PinXMLFilter.
   */
  private static XMLReader getReader(final boolean namespaceAware)
      throws SAXException, FactoryConfigurationError {
    final XMLReader reader = XMLReaderFactory.createXMLReader();
    // Do not resolve external entities
    reader.setFeature("http://xml.org/sax/features/external-general-entities", false);
    reader.setFeature("http://xml.org/sax/features/external-parameter-entities", false);
    return namespaceAware ? reader : new PinXMLFilter(reader);
  }

  /**
   * Returns null for a null xsd, and callers treat that as "no schema". A schema that cannot be
   * loaded throws SAXException.
   */
  private static Schema getSchema(final URL xsd) throws SAXException {
    Schema schema = null;
    if (xsd != null) {
      final SchemaFactory factory = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI);
      schema = factory.newSchema(xsd);
    }
    return schema;
  }

  private static <T> T unmarshal(final Source xmlSource, final Schema schema,
      final Class<T> parentClass) throws JAXBException {
    // A new context bound to parentClass is built on every call, so nothing is cached between
    // parses.
    final JAXBContext jc = ContextFactory.createContext(new Class<?>[] {parentClass}, null);
    final Unmarshaller unmarshaller = jc.createUnmarshaller();
    unmarshaller.setSchema(schema);
    // JAXBIntrospector.getValue unwraps a JAXBElement root, so the cast works for wrapped and
    // unwrapped roots alike. A root of another type throws ClassCastException, which the public
    // callers log before returning null.
    return parentClass.cast(JAXBIntrospector.getValue(unmarshaller.unmarshal(xmlSource)));
  }
}
