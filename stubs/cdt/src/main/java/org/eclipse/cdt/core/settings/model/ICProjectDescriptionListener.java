// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.ICProjectDescriptionListener.
package org.eclipse.cdt.core.settings.model;

public interface ICProjectDescriptionListener {
	void handleEvent(CProjectDescriptionEvent event);
}
