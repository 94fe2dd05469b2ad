package com.velrator.tools.pinconfigurator.api.internal.serialize;

import org.w3c.dom.Node;

/**
 * XMLデータをモデルに読み込むための実装
 *
 */
public interface ILoadStrategy<T, R> {

  /**
   * XMLデータをモデルに読み込む
   * @param root ルート要素
   * @param model モデル
   * @return 読み込み結果
   */
  R load(Node root, T model);
}
