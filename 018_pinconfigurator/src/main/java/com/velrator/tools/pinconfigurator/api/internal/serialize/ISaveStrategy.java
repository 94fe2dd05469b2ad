package com.velrator.tools.pinconfigurator.api.internal.serialize;

import org.w3c.dom.Node;

/**
 * モデルをXMLデータに保存するための実装
 *
 */
public interface ISaveStrategy<T> {
  /**
   * 指定したモデルをXMLデータとして保存する
   * @param object モデル
   * @param root 出力先の要素
   */
  void save(final T object, final Node root);
}
