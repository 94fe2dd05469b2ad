/*
 * Base for save strategies; its only helper, getDocument, returns the node itself when it is a
 * Document, otherwise its owner document, for creating elements.
 */
package com.velrator.tools.pinconfigurator.api.internal.serialize;

import org.w3c.dom.Document;
import org.w3c.dom.Node;

/**
 * ISaveStrategyを実装するbaseクラス
 *
 */
public abstract class AbstractSaveStrategy<T> implements ISaveStrategy<T> {

  /**
   * Constructor
   */
  protected AbstractSaveStrategy() {
  }

  protected Document getDocument(Node node) {
    short nodeType = node.getNodeType();
    if (nodeType == Node.DOCUMENT_NODE) {
      return (Document) node;
    }
    else {
      return node.getOwnerDocument();
    }
  }
}
