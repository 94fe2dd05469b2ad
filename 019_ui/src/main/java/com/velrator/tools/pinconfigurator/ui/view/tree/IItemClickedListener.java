/*
 * Callback that receives a clicked tree row's data and the clicked column index.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree;

public interface IItemClickedListener {
  void itemClicked(Object data, int columnIndex);
}
