package com.velrator.tools.pinconfigurator.ui.common;

import javafx.embed.swt.FXCanvas;

import org.eclipse.swt.SWT;
import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Event;

/**
 * FXCanvas with extra mouse-up handling on GTK.
 */
public class PinConFXCanvas extends FXCanvas {

  /**
   * @param parent the parent composite.
   * @param style the swt style.
   */
  public PinConFXCanvas(Composite parent, int style) {
    super(parent, style);

    // On GTK, forward a mouse-up as a synthetic event to the canvas listeners.
    if ("gtk".equalsIgnoreCase(SWT.getPlatform())) {
      this.addListener(SWT.MouseUp, event -> {
        // The synthetic event carries only the detail value. The original event's fields are not
        // copied.
        Event e = new Event();
        e.detail = SWT.GESTURE_END;
        this.notifyListeners(SWT.Gesture, e);
      });
    }
  }

}
