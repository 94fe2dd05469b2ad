// Stand-in for Eclipse CDT's org.eclipse.cdt.core.settings.model.extension.CBuildData: the build data
// of a configuration (its output folders).
package org.eclipse.cdt.core.settings.model.extension;

import org.eclipse.cdt.core.settings.model.ICOutputEntry;

/**
 * A concrete class here, while CDT's CBuildData is abstract.
 */
public class CBuildData {
	private final ICOutputEntry[] outputs;

	public CBuildData(ICOutputEntry[] outputs) {
		this.outputs = outputs.clone();
	}

	public ICOutputEntry[] getOutputDirectories() {
		return outputs.clone();
	}
}
