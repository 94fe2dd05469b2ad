/*
 * Carries the filter text down the layer stack; an empty text clears the filter at the data layer.
 */
package com.velrator.tools.pinconfigurator.ui.view.list.matrix;

import org.eclipse.nebula.widgets.nattable.command.AbstractContextFreeCommand;

public class FilterCommand extends AbstractContextFreeCommand {

  private String filterText;

  public FilterCommand(String filterText) {
    this.filterText = filterText;
  }

  public String getFilterText() {
    return filterText;
  }
  
}
