/*
 * Controls named by a string key can be fetched, moved into another parent composite and restored.
 */
package com.velrator.tools.pinconfigurator.ui.api.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IExtractableControl {

    public Control getControl(String key);

    public void extract(Composite parent, String key);

    public void restore(String key);
}
