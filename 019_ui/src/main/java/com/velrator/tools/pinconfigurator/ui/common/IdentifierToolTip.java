/*
 * Wraps an SWT balloon tooltip that reports an invalid or duplicate identifier at a chosen point.
 * setLocation converts a control-relative point to display coordinates and must be called before
 * show, which applies that location along with the info's title and message. The tooltip lives
 * only as long as its parent control.
 */
package com.velrator.tools.pinconfigurator.ui.common;

import com.velrator.tools.pinconfigurator.ui.international.Messages;

import java.util.List;

import org.eclipse.swt.SWT;
import org.eclipse.swt.graphics.Point;
import org.eclipse.swt.widgets.Control;
import org.eclipse.swt.widgets.Listener;
import org.eclipse.swt.widgets.ToolTip;

public class IdentifierToolTip {

  public static final IdentifierToolTipInfo INFO_INVALID = new IdentifierToolTipInfo(Messages.Pins_InvalidIdentifier,
      Messages.Pins_EnterValidIdentifier);
  public static final IdentifierToolTipInfo INFO_DUPLICATE = new IdentifierToolTipInfo(
      Messages.Pins_DuplicatedIdentifier, Messages.Pins_IdentifierNotUnique);

  private ToolTip toolTip;

  private Point location;

  private Control parent;

  public IdentifierToolTip(Control parent, int style) {
    this.parent = parent;
    this.toolTip = new ToolTip(parent.getShell(), SWT.BALLOON | style);

    // Disposing the parent disposes the tooltip, which in turn removes the display filters added
    // below.
    parent.addDisposeListener((l) -> {
      this.toolTip.dispose();
    });

    this.toolTip.setVisible(false);
    Listener eventListener = event -> {
      IdentifierToolTip.this.hide();
    };
    // hide the tool tip whenever the display moves or scrolls
    for (int eventType : List.of(SWT.Move, SWT.MouseHorizontalWheel, SWT.MouseWheel)) {
      this.toolTip.getDisplay().addFilter(eventType, eventListener);
      // Each filter is removed when the tooltip is disposed, so the display stops calling hide on
      // a disposed widget.
      this.toolTip.addDisposeListener(l -> {
        this.toolTip.getDisplay().removeFilter(eventType, eventListener);
      });
    }
  }

  public void setLocation(Point point) {
    this.location = this.parent.toDisplay(point);
  }

  public void setLocation(Control parent, Point point) {
    this.location = parent.toDisplay(point);
  }

  public void show(IdentifierToolTipInfo info) {
    this.toolTip.setLocation(this.location);
    this.toolTip.setText(info.getTitle());
    this.toolTip.setMessage(info.getMessage());
    this.toolTip.setVisible(true);
  }

  public void hide() {
    this.toolTip.setVisible(false);
  }
}
