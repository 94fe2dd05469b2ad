/*
 * Tree view wrapper over a ModelWrapper whose context menu is emptied each time it opens and gets
 * no entries. The selected elements serve as its root component.
 */
package com.velrator.tools.pinconfigurator.ui.view.tree;

import com.velrator.tools.pinconfigurator.model.setting.common.ModelWrapper;

import org.eclipse.jface.action.IMenuListener;
import org.eclipse.jface.action.IMenuManager;
import org.eclipse.jface.action.MenuManager;
import org.eclipse.swt.widgets.Menu;

public class LockedTreeViewWrapper extends AbstractTreeViewWrapper {

  public LockedTreeViewWrapper(ModelWrapper modelWrapper) {
    super(modelWrapper);
  }

  @Override
  protected void createContextMenu() {
    MenuManager contextMenu = new MenuManager("ViewerMenu");
    // Removes all entries before each showing, and the listener adds none, so the menu opens
    // empty.
    contextMenu.setRemoveAllWhenShown(true);
    contextMenu.addMenuListener(new IMenuListener() {
      @Override
      public void menuAboutToShow(IMenuManager mgr) {
      }
    });

    Menu menu = contextMenu.createContextMenu(treeViewer.getControl());
    treeViewer.getControl().setMenu(menu);

  }

  @Override
  protected Object getRootComponent() {
    // Returns every selected element as a list, which is empty when nothing is selected.
    return treeViewer.getStructuredSelection().toList();
  }
}
