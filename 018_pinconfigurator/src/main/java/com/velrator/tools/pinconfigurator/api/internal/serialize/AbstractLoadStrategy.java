/*
 * Base for XML load strategies, giving subclasses namespace and root-name fields, optional schema
 * validation and DOM helpers. The constructor calls initialize, where a subclass sets these fields
 * and may call setSchema to load a schema resource. validate then checks a node against that
 * schema. getElement finds descendant elements by tag name, and getAttribute reads one attribute
 * value.
 */
package com.velrator.tools.pinconfigurator.api.internal.serialize;

import com.velrator.tools.pinconfigurator.util.PinConfiguratorUtil;

import javax.xml.XMLConstants;
import javax.xml.transform.dom.DOMSource;
import javax.xml.validation.Schema;
import javax.xml.validation.SchemaFactory;
import javax.xml.validation.Validator;

import org.w3c.dom.Document;
import org.w3c.dom.Element;
import org.w3c.dom.Node;
import org.w3c.dom.NodeList;
import org.xml.sax.SAXException;

/**
 * ILoadStrategyを実装するbaseクラス
 *
 */
public abstract class AbstractLoadStrategy<T, R> implements ILoadStrategy<T, R> {
  protected String elementNSUri;
  protected String attributeNSUri;
  protected String rootName;
  private Schema schema;

  /**
   * Constructor
   * サブクラスが実装するinitializeを呼び出し
   */
  protected AbstractLoadStrategy() {
    // initialize runs inside the super constructor, before subclass field initializers and
    // constructor bodies; a subclass field with its own initializer is reassigned after initialize
    // has set it.
    initialize();
  }

  /**
   * pinconfig用の各パーサーのメンバ値を設定する
   */
  protected abstract void initialize();

  /**
   * スキーマの設定
   * @param url String
   */
  protected void setSchema(final String url) {
    try {
      // On SAXException the error is only logged and the schema keeps its previous value, null if
      // never loaded.
      schema = SchemaFactory.newInstance(XMLConstants.W3C_XML_SCHEMA_NS_URI).newSchema(PinConfiguratorUtil.getResourceFile(url));
    }
    catch (SAXException e) {
      PinConfiguratorUtil.logException(e);
    }
  }

  /**
   * スキーマ validate
   * @param root 対象XMLのroot
   * @return validate結果
   */
  protected Boolean validate(Node root) {
    // Three outcomes: null when no schema was loaded, true when validation passes, false when any
    // exception is thrown, after logging it.
    if (schema == null) {
      return null;
    }
    try {
      Validator validator = schema.newValidator();
      validator.validate(new DOMSource(root));
      return true;
    }
    catch (Exception e) {
      PinConfiguratorUtil.logException(e);
      return false;
    }
  }

  /**
   * 要素の取得 (子孫階層も含む)
   * @param parent Node
   * @param name 要素名
   * @return node
   */
  protected NodeList getElement(Node parent, String name) {
    NodeList list;
    // Only element and document nodes are searched; any other node type yields an empty list
    // rather than null.
    switch (parent.getNodeType()) {
      case Node.ELEMENT_NODE:
        list = getElement((Element) parent, name);
        break;
      case Node.DOCUMENT_NODE:
        list = getElement((Document) parent, name);
        break;
      default:
        list = new EmptyNodeList();
        break;
    }
    return list;
  }

  /**
   * 属性値取得
   * @param node
   * @param name 属性名
   * @return 属性値
   */
  protected String getAttribute(Node node, String name) {
    // The lookup uses getNamedItem with the name as given; a missing attribute gives null, not an
    // empty string.
    Node attr = node.getAttributes().getNamedItem(name);
    if (attr == null) {
      return null;
    }
    return attr.getNodeValue();
  }

  /**
   * 要素の取得 (子孫階層も含む)
   * @param parent
   * @param name
   * @return node list
   */
  protected NodeList getElement(Element parent, String name) {
    return parent.getElementsByTagName(name);
  }

  /**
   * 要素の取得 (子孫階層も含む)
   * @param doc
   * @param name
   * @return node list
   */
  protected NodeList getElement(Document doc, String name) {
    return doc.getElementsByTagName(name);
  }

  /**
   * Zero-length list that returns null for every index; getElement returns it for nodes it cannot
   * search.
   */
  protected class EmptyNodeList implements NodeList {

    @Override
    public Node item(int index) {
      return null;
    }

    @Override
    public int getLength() {
      return 0;
    }

  }
}
