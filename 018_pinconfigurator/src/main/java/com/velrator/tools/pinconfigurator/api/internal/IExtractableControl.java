/*
 * Contract for a UI part that can move a control, looked up by ID, into another parent composite
 * and later put it back.
 */
package com.velrator.tools.pinconfigurator.api.internal;

import org.eclipse.swt.widgets.Composite;
import org.eclipse.swt.widgets.Control;

public interface IExtractableControl {
	public Control getControl(String id);
	public void extract(Composite parent, String id);
	public void restore(String id);
}
