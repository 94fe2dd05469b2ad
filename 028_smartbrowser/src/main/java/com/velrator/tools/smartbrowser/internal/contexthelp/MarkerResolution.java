/*
 * Offers a quick fix whose label is set at construction and which, when run, opens the stored site
 * with the platform's program launcher, ignoring the marker passed in.
 */
package com.velrator.tools.smartbrowser.internal.contexthelp;

import org.eclipse.core.resources.IMarker;
import org.eclipse.swt.program.Program;
import org.eclipse.ui.IMarkerResolution;

public class MarkerResolution implements IMarkerResolution {

	private String label;
	private String site;

	public MarkerResolution(String label, String site) {
		super();
		this.label = label;
		this.site = site;
	}

	@Override
	public String getLabel() {
		return label;
	}

	@Override
	public void run(IMarker marker) {
		Program.launch(site);
	}

}
